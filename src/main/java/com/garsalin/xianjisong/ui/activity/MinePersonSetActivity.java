/*
 * A screen for viewing and editing the signed-in user's profile: avatar, nickname, sex, birthday,
 * signature and address, filled in from a User passed in the launching Intent. A new avatar comes
 * from the camera or the gallery, goes through a square crop into one shared JPEG path, and is
 * rotated and shown. The chosen region IDs arrive back through EventBus. Saving posts the form
 * fields, plus the cropped file when there is one, to the server as multipart data. Several flags
 * track unsaved edits so that leaving the screen can ask for confirmation first.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.User;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.fragment.MineFrgment;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.DateTimePickDialogUtil2;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.PhotoUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.ToastUtils;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the fields, their rows and the title-bar save button all come through the one
 * onClick switch, and the activity also receives EventBusBody events while it is registered.
 */
public class MinePersonSetActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "MinePersonSetActivity";
	public static final String USER = "user";
	private Context context;
	private CircleImageView imgMineHead;
	private EditText tvNick;// 昵称
	private EditText tvSex;// 性别
	private EditText tvBirthday;// 生日
	private EditText tvSay;// 签名
	private EditText tvPhone;// 手机号码
	private EditText tvInvitation;// 邀请码
	private EditText tvAddress;// 地址
	private AlertDialog.Builder imgSelectDialog;// 更改头像
	/**
	 * Set only after a crop decodes to a bitmap; while true, every save attaches the file at
	 * filePath as the "headimg" part.
	 */
	private boolean isPhotoCrop = false;
	/**
	 * Despite its name, this is the general unsaved-edit flag: it is set by a crop, a list pick or
	 * an edit-dialog confirm, and is cleared by a successful save or once the exit prompt is
	 * shown.
	 */
	private boolean isPhotoDialog = false;
	/**
	 * Request codes that onActivityResult uses to tell the crop, gallery and camera results apart.
	 */
	private final static int PHOTO_CROP = 3020;
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	private final static int CAMERA_WITH_DATA = 3023;
	/**
	 * Holds the source image of the crop in progress (the camera file or the gallery URI); the
	 * crop branch refuses to proceed while it is null.
	 */
	private Uri uri = null;
	private String fileName = "temp.jpg";
	/**
	 * The camera output, the crop output and the upload all use this one path, so each new capture
	 * or crop overwrites the previous one.
	 */
	private String filePathDir = Environment.getExternalStorageDirectory() + File.separator + "teamuseum";
	private String filePath = filePathDir + File.separator + fileName;
	public String province;
	public String city;
	public String district;
	public String township;
	private File fileDir;
	private File file;
	private String firstBirthday;// 初始生日值
	private String firstSex;// 初始性别
	private String mobilePhone;
	private Bitmap bitmapMineHead = null;// 头像
	private DateTimePickDialogUtil2 dateTimePicKDialog;
	private Intent intent;
	/**
	 * Saving is only possible when this is non-null, that is, when the launching Intent carried a
	 * User under the USER key.
	 */
	private User user;
	/**
	 * Marks a region picked through the address screens that has not yet been saved; unlike
	 * isPhotoDialog, the exit prompt does not clear it.
	 */
	private boolean addressChange = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mine_person_set);
		((TextView) findViewById(R.id.tv_title_name)).setText("个人信息");
		EventBus.getDefault().register(this);
		TextView tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		tvTitleRight.setText("保存");
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setOnClickListener(this);
		imgMineHead = (CircleImageView) findViewById(R.id.img_mine_head);// 用户头像
		tvSex = (EditText) findViewById(R.id.tv_sex);
		tvNick = (EditText) findViewById(R.id.tv_nick);
		tvBirthday = (EditText) findViewById(R.id.tv_birthday);
		tvSay = (EditText) findViewById(R.id.tv_say);
		tvPhone = (EditText) findViewById(R.id.tv_phone);
		tvAddress = (EditText) findViewById(R.id.tv_address);
		tvInvitation = (EditText) findViewById(R.id.tv_invitation_code);
		tvSex.setOnClickListener(this);
		tvNick.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		tvSay.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		findViewById(R.id.rl_img_select).setOnClickListener(this);
		findViewById(R.id.rl_nick).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		findViewById(R.id.rl_say).setOnClickListener(this);
		findViewById(R.id.rl_say).setOnClickListener(this);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		findViewById(R.id.rl_code).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		context = this;
		intent = getIntent();
		fileDir = new File(filePathDir);
		file = new File(filePath);
		// Every field is left blank when no User extra is present.
		user = (User) intent.getSerializableExtra(USER);
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.headimg_url, imgMineHead, Utils.getOptions(R.drawable.head));
			tvNick.setText(user.user_name);
			tvSex.setText(user.sex_name);
			tvBirthday.setText(user.birthday_name);
			tvSay.setText(user.signature);
			firstBirthday = user.birthday;
			firstSex = user.sex;
			mobilePhone = user.mobile_phone;
			tvPhone.setText(mobilePhone);
			// The empty-string prefix turns the value into text whatever its type, so a null code
			// would show as "null".
			tvInvitation.setText("" + user.invitation_code);
			tvAddress.setText(user.area_name);
			province = user.province;
			city = user.city;
			district = user.district;
			township = user.township;
		}

		// Built once here and reused by every avatar-choice dialog.
		imgSelectDialog = new AlertDialog.Builder(context);
	}

	@Subscribe
	public void onEventMainThread(EventBusBody event) {
		// Only events tagged by the street-selection screen are handled; events with any other
		// tag, including the one this screen posts after saving, pass through unchanged.
		if (event.fromActivity.equals(AddressStreetActivity.Tag)) {
			TLog.e("add", "provinceId:" + event.provinceId + "cityId:" + event.cityId + "districtId:" + event.districtId
					+ event.streetId);
			TLog.e("add", "address:" + event.address);
			// The four IDs are kept in fields and sent as-is on the next save; the text field only
			// shows the readable address.
			province = event.provinceId;
			city = event.cityId;
			district = event.districtId;
			township = event.streetId;
			tvAddress.setText(event.address);
			addressChange = true;
		}
	}

	/**
	 * 设置裁剪的属性
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks an external crop activity for a 1:1, 120x120 JPEG written to filePath; the result
		// is read back from that file, not from the returned Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		// With return-data false the cropped image does not come back in the Intent, so the
		// PHOTO_CROP branch decodes filePath instead.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop step leaves the current avatar and all flags as they
		// were.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case PHOTO_CROP:// 裁剪
				// The crop must follow a camera or gallery step that set uri; without one there is
				// no source, so it fails with a toast.
				if (uri == null) {
					Toast.makeText(context, "剪切头像失败", Toast.LENGTH_SHORT).show();
					break;
				}
				// The old avatar bitmap is freed before decoding the new one; if decoding then
				// fails, bitmapMineHead stays null and the flags are not set.
				recycleBitmap();
				try {
					// The stored rotation of the cropped file is read first, and the decoded
					// bitmap is then rotated by that many degrees, for example 90 for a portrait
					// shot saved sideways.
					int degree = PhotoUtils.readPictureDegree(filePath);
					bitmapMineHead = BitmapUtil.getBitmapByPath(filePath);
					bitmapMineHead = BitmapUtil.scaleBitmap(bitmapMineHead, degree);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmapMineHead != null) {
					Toast.makeText(context, "剪切头像成功", Toast.LENGTH_SHORT).show();
					isPhotoCrop = true;
					isPhotoDialog = true;
					imgMineHead.setImageBitmap(bitmapMineHead);
				}
				break;
			case CAMERA_WITH_DATA:
				if (!Utils.hasSDCard()) {
					Toast.makeText(context, "sdcard不存在或者处于写保护", Toast.LENGTH_SHORT).show();
					return;
				}

				// The camera wrote its photo to file (the EXTRA_OUTPUT given in case 0), so that
				// file is the crop source.
				uri = Uri.fromFile(file);
				startPhotoZoom(uri);
				break;

			case PHOTO_PICKED_WITH_DATA:// 读取相册
				if (data != null) {
					// The gallery returns a content URI for the chosen image, which goes straight
					// into the crop.
					uri = data.getData();
					startPhotoZoom(uri);
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null instead of throwing when the resolver cannot decode the URI.
	 */
	private Bitmap getBitmapFromUri(Uri uri, Context context) {
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 根据获取的相册或相机图片，进行显示，如果压缩了图片需要加入压缩代码
	 * 
	 * @param mImageCaptureUri
	 */
	private void setImage(Uri mImageCaptureUri) {
		// Reads the file path and orientation columns of the first row for the given media URI,
		// then shows a bitmap rotated by that orientation.
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
			TLog.e("orientation", " :" + orientation);
			cursor.close();
			if (path != null) {
				recycleBitmap();
				// The bitmap is loaded from fileName directly under external storage, not from the
				// path read from the cursor; the path only decides whether anything loads at all.
				bitmapMineHead = BitmapUtil.getBitmapByPath(Environment.getExternalStorageDirectory() + "/" + fileName);
				int angle = 0;
				// A missing or empty orientation counts as 0 degrees, and in that case no rotation
				// is done.
				if (orientation != null && !"".equals(orientation)) {
					angle = Integer.parseInt(orientation);
				}
				if (angle != 0) {
					bitmapMineHead = BitmapUtil.scaleBitmap(bitmapMineHead, angle);
				}

				imgMineHead.setImageBitmap(bitmapMineHead);
			}
		}
	}

	/** 拍照 或相册选择图片 */
	private void showTakePhotoDialog() {
		// Item positions map to the switch below: 0 is the camera, 1 the gallery and 2 cancel.
		// setCancelable(false) means the dialog can only be closed by choosing an item.
		imgSelectDialog.setItems(new String[] { "拍照获取图片", "从相册中获取图片", "取消" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 拍照获取图片
					try {
						// The camera writes into filePathDir, so the directory must exist before
						// the capture starts.
						if (!fileDir.exists()) {
							TLog.e("cunzai", "cunzai");
							fileDir.mkdirs();
						}
						file = new File(filePath);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						intent.putExtra("return-data", true);

						// Any exception while starting the capture, for example when no camera app
						// can take the Intent, ends in a toast instead of a crash.
						startActivityForResult(intent, CAMERA_WITH_DATA);
					} catch (Exception e) {
						ToastUtils.showToast(context, "当前设备无法使用拍照功能，请使用其他方式更改头像");
						TLog.e("carameException", e.toString());
						break;
					}
					break;
				case 1:
					// 从相册中获取图片
					if (!fileDir.exists()) {
						TLog.e("cunzai", "cunzai");
						fileDir.mkdirs();
					}
					file = new File(filePath);
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					break;
				case 2:
					break;
				default:
					break;
				}
			}
		}).setCancelable(false).show();
	}

	/** 释放 图片内存 */
	private void recycleBitmap() {
		if (null != bitmapMineHead) {
			// Recycling frees the pixel memory, and nulling the field keeps a recycled bitmap from
			// being drawn or recycled a second time.
			bitmapMineHead.recycle();
			bitmapMineHead = null;
		}
	}

	@Override
	protected void onDestroy() {
		recycleBitmap();
		super.onDestroy();
		// Unregistering balances the register call in initView, so later events no longer reach
		// this finished activity.
		EventBus.getDefault().unregister(this);
	}

	private void setPersonDataWithCheck() {
		// A missing or empty session key sends the user to log in and nothing is posted.
		String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
		if (TextUtils.isEmpty(userKey)) {
			startNewActivity(UserLoginActivity.class);
		} else {
			setPersonData(userKey);
		}
	}

	private void setPersonData(String userKey) {
		JSONObject josn = new JSONObject();
		try {
			josn.put("key", userKey);
			josn.put("user_name", tvNick.getText().toString());
			// The shown label becomes the server's numeric code through getSex, for example "男"
			// becomes 1.
			josn.put("sex", getSex(tvSex.getText().toString()));
			josn.put("signature", tvSay.getText().toString());
			josn.put("birthday", tvBirthday.getText().toString());
			// These four IDs come either from the User at start or from the last address event; a
			// put of a null value leaves that key out of the JSON object.
			josn.put("province", province);
			josn.put("city", city);
			josn.put("district", district);
			josn.put("township", township);
			// session key is masked before logging
			TLog.e("tv_title_right", ":" + josn.toString().replace(userKey, "***"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The loading overlay is shown before the request and dismissed in both callbacks.
		loadingHud();
		try {
			// The form goes out as multipart data; the file part is null unless a crop succeeded.
			ShopHttpClient.postFormData("https://api.example/shopapi/index.php/user/modify_user_info", josn, "headimg",
					isPhotoCrop ? new File(filePath) : null, new OkHttpCallBack() {

						@Override
						public void onFailure(Request request, ApiException e) {
							hudDismiss();
							showErrorMessage("请检查网络");
						}

						@Override
						public void onResponse(String jsonString) {
							TLog.e("MINE", "onResponse+ " + jsonString.toString());
							hudDismiss();
							// A response body that is not Result-shaped JSON makes the parse throw
							// inside this callback.
							Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
							}.getType());
							// Only code 200 counts as success; any other code goes to errorMsg
							// with the parsed result.
							if (result.code == 200) {
								// Clearing the edit flags lets the next back press leave without
								// the prompt.
								isPhotoDialog = false;
								addressChange = false;
								showSuccessMessage(result.msg);
								EventBusBody eventBusBody = new EventBusBody();
								// The event carries the fragment's tag so that the profile list,
								// as its receiver, can refresh.
								eventBusBody.fromActivity = MineFrgment.Tag;
								EventBus.getDefault().post(eventBusBody);
							} else {
								errorMsg(result);
							}
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void back(View v) {
		// The prompt appears when a crop, dialog edit or list pick (isPhotoDialog), a date change,
		// or an address change has not been saved yet.
		if (isPhotoDialog || (dateTimePicKDialog != null && dateTimePicKDialog.isEdit) || addressChange) {
			DialogUtils.getAlertDialog(context, "还未保存个人资料，是否退出").setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			}).setNegativeButton("取消", null).show();
			// The flags are cleared as soon as the prompt is shown, so pressing back again leaves
			// without a prompt unless addressChange is still true.
			isPhotoDialog = false;
			if (dateTimePicKDialog != null) {
				dateTimePicKDialog.isEdit = false;
			}
		} else {
			finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key handler copies back(View) and always consumes BACK, so the default finish never
		// runs; other keys go on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPhotoDialog || (dateTimePicKDialog != null && dateTimePicKDialog.isEdit) || addressChange) {
				DialogUtils.getAlertDialog(context, "还未保存个人资料，是否退出").setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishActivity();
					}
				}).setNegativeButton("取消", null).show();
				isPhotoDialog = false;
				if (dateTimePicKDialog != null) {
					dateTimePicKDialog.isEdit = false;
				}
				return true;
			} else {
				finishActivity();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 0未设置 1男 2女
	 * 
	 * @param sex
	 * @return
	 */
	private int getSex(String sex) {
		// Maps "男" to 1 and "女" to 2; anything else, including "未设置", "保密" and an empty string,
		// gives 0. Surrounding spaces are trimmed first.
		int sexCode = 0;
		if (!sex.trim().equals("未设置")) {
			if (sex.trim().equals("男")) {
				sexCode = 1;
			} else if (sex.trim().equals("女")) {
				sexCode = 2;
			}
		}
		return sexCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_img_select:
			showTakePhotoDialog();
			break;
		case R.id.rl_code:
			Intent qrIntent = new Intent(context, MineQRCode2Activity.class);
			startActivity(qrIntent);
			break;
		case R.id.tv_birthday:
		case R.id.rl_birthday:
			// A new picker is created on each tap, and its isEdit flag is what back() checks for
			// an unsaved date; isPhotoDialog is passed into its constructor.
			dateTimePicKDialog = new DateTimePickDialogUtil2(this, null, "yyyy-MM-dd", false, isPhotoDialog);
			dateTimePicKDialog.dateTimePicKDialog(tvBirthday);
			break;
		case R.id.tv_say:
		case R.id.rl_say:
			showEditDialog(context, tvSay, "请输入您的名言");
			break;
		case R.id.tv_sex:
		case R.id.rl_sex:
			// The three choices are shown as text labels, and getSex later turns the chosen label
			// into a code when saving.
			List<String> list = new ArrayList<String>();
			list.add("保密");
			list.add("男");
			list.add("女");
			showListDialog(context, list, "请输入您的性别", tvSex);
			break;
		case R.id.tv_address:
		case R.id.rl_address:
			// The address is chosen over a chain of screens; its result comes back as an EventBus
			// event, not as an activity result.
			Intent addressIntent = new Intent(context, AddressProvinceActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.tv_nick:
		case R.id.rl_nick:
			showEditDialog(context, tvNick, "请输入昵称");
			break;
		case R.id.tv_title_right:
			// Saving is skipped when no User came with the Intent.
			if (user != null) {
				setPersonDataWithCheck();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a list with no buttons; tapping an item closes the dialog, copies the item's text into
	 * showText and sets the unsaved-edit flag.
	 */
	public void showListDialog(Context context, List<String> list, String title, final EditText showText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_view, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_dialog_list);
		TextView textView = (TextView) view.findViewById(R.id.tv_dialog_list_title);
		textView.setText(title);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_expandable_list_item_1);
		arrayAdapter.addAll(list);
		listView.setAdapter(arrayAdapter);
		builder.setView(view);
		// Passing null text and null listeners leaves the dialog without any buttons, so the list
		// is its only way of interaction.
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				alertDialog.dismiss();
				showText.setText(arrayAdapter.getItem(position));
				isPhotoDialog = true;
			}
		});
	}

	/**
	 * Opens a dialog holding a copy of the field's current text; only "确定" writes the edited text
	 * back and marks the screen as changed, while "取消" discards it.
	 */
	public void showEditDialog(Context context, final EditText editText, String dialogTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(dialogTitle);
		final EditText editText1 = (EditText) v.findViewById(R.id.et_dialog_edit);
		// The shared emoji filters are applied to the dialog input, so filtered characters never
		// reach the profile field.
		editText1.setFilters(DialogUtils.emojiFilters);
		String text = editText.getText().toString();
		editText1.setText(text);
		builder.setView(v);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = editText1.getText().toString();
				if (text != null)
					editText.setText(text);
				isPhotoDialog = true;
			}
		});
		builder.setNegativeButton("取消", null);
		// With setCancelable(false), touching outside or pressing back does not close it; one of
		// the two buttons has to be pressed.
		builder.setCancelable(false).show();
	}
}
