/*
 * Android screen for requesting a refund or return on one product of an order. initView reads the
 * order, goods and product ids and the maximum quantity from the launching intent, registers with
 * EventBus, and builds the service and reason dialogs; initData then calls getReason, which loads
 * the reason options and unit price from the server. The user picks a service (which sets type), a
 * reason and a quantity (clamped between 1 and goods_number, which updates the shown amount), and
 * can attach photos through the picker and preview screens. commitGoods posts everything as
 * multipart form data with the image files; on success it broadcasts an EventBusBody and closes
 * the screen. photoList, reasonList and back_reason_option are the same lists the adapters read,
 * so changes to them only appear after the adapter is refreshed.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Back;
import com.garsalin.xianjisong.http.Bean.BackServce;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.ui.adapter.BackListAdatper;
import com.garsalin.xianjisong.ui.adapter.PhotoShowAdapter;
import com.garsalin.xianjisong.ui.adapter.StringListAdatper;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiGoodsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String Tag = TuiGoodsActivity.class.getSimpleName();
	private static final int ADD_PHOTO = 110; //添加图片
	private static final int DEL_PHOTO = 119; //删除图片


	private TextView tvCommit;
	private EditText etCommitContent;
	private TextView fuhao;
	private TextView reason4;
	private TextView tvTuiHuo;
	private TextView tvYuanYin;
	private TextView tvMoney;
	private TextView tvMoney1;
	private TextView tvNum;
	private ExpandGridView gvDiscussImg;

	private PhotoShowAdapter mAdapter;
	/**
	 * Recomputed in photoSelect before each picker launch; it is the picker's max_num.
	 */
	private int photoNum = 3;
	private List<String> photoList = new ArrayList<>();
	private BackListAdatper serviceAdapter;
	private AlertDialog serviceDialog;
	private AlertDialog reasonDialog;
	private StringListAdatper reasonAdapter;
	private String orderId = "";
	private String goodsId = "";
	private String productId = "";
	private ArrayList<BackServce> reasonList = new ArrayList<BackServce>();
	private ArrayList<String> back_reason_option = new ArrayList<>();
	public static final String ORDER = "ORDER";
	public static final String GOODS = "GOODS";
	/**
	 * Upper bound for the return quantity; stays -1 until initView parses the NUM extra.
	 */
	private int goods_number = -1;
	/**
	 * Quantity used to compute the displayed amount; commitGoods sends tvNum's text instead.
	 */
	private int goods_number_back = 1;
	public static final String NUM = "goods_num";
	/**
	 * Sent as back_type; the default "1" matches the id of the second service option built in
	 * creatDialog0.
	 */
	public String type = "1";
	/**
	 * Unit price copied from the getReason response; 0.0 until that response arrives, so quantity
	 * edits before then show 0.0.
	 */
	private double goodsPirce = 0.0;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_tuihuo_goods);
        Intent intent = getIntent();
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the screen exists.
        EventBus.getDefault().register(TuiGoodsActivity.this);
        setTitleText("商品退款/退货");
        orderId = intent.getStringExtra("orderId");
        goodsId = intent.getStringExtra("goods_id");
        productId = intent.getStringExtra("product_id");
        // The NUM extra must be a decimal integer string, since parseInt throws otherwise.
        goods_number = Integer.parseInt(intent.getStringExtra(NUM));
		TLog.e("goods_number", ":" + goods_number);
        tvCommit = ((TextView) findViewById(R.id.tv_commit));
        tvTuiHuo = ((TextView) findViewById(R.id.tv_tuihuo));
        reason4 = ((TextView) findViewById(R.id.reason4));
        fuhao = ((TextView) findViewById(R.id.fuhao));
        tvMoney = ((TextView) findViewById(R.id.tv_money));
        tvMoney1 = ((TextView) findViewById(R.id.tv_money_1));
        tvYuanYin = findViewById(R.id.tv_tuihuo_yuanyin);
        tvNum = findViewById(R.id.tv_tuihuo_num);
        etCommitContent = ((EditText) findViewById(R.id.et_commit_content));
        gvDiscussImg = ((ExpandGridView) findViewById(R.id.gv_discuss_img));
		mAdapter = new PhotoShowAdapter(this, photoList);
		gvDiscussImg.setAdapter(mAdapter);
		gvDiscussImg.setOnItemClickListener(this);
		tvCommit.setOnClickListener(this);
		// Both dialogs and their adapters are built once here; onClick assumes serviceAdapter,
		// serviceDialog, reasonAdapter and reasonDialog are already set.
		creatDialog0(context, "选择服务", tvTuiHuo);
		creatDialog2(context, "请选择退货原因", tvYuanYin);
		findViewById(R.id.rl_select_1).setOnClickListener(this);
		findViewById(R.id.rl_select_3).setOnClickListener(this);
		findViewById(R.id.rl_select_5).setOnClickListener(this);

    }


	@Override
	protected void initData() {
		getReason();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The tap is only acted on inside openSD; when the check fails, onFail does nothing.
		sdWithCheck(new CheckSDListener() {

			@Override
			public void onFail() {

			}

			@Override
			public void openSD() {
				// The "add" entry opens the picker; any other entry is a real image path and opens
				// the preview at that position.
				if ("add".equals(photoList.get(position))) { // add
					photoSelect();
				} else {
					photoPreview(position);
				}
			}
		});
	}

	/**
	 * 相册选取
	 */
	private void photoSelect() {
		int PHOTONUM = 6;
		// For example, with an adapter count of 1 this gives 6 - 0 - 3 = 3 free slots; with a
		// count of 3 it gives 1.
		photoNum = PHOTONUM - (mAdapter.getCount() - 1) - 3; //空余图片数量
		Intent intent = new Intent(context, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true); //出现相机按钮
		intent.putExtra("select_mode", 1);
		intent.putExtra("max_num", photoNum); //图片最大数量
		startActivityForResult(intent, ADD_PHOTO); //进入相册

	}

	/**
	 * 图片预览
	 */
	private void photoPreview(int p) {
		// The "add" entry is removed so that the preview receives only real paths and positions
		// line up with them.
		delAddLogo();

		Intent intent = new Intent(context, PreviewPhotoActivity.class);
		intent.putExtra("photoList", (Serializable) photoList);
		intent.putExtra("currentPosition", p);
		intent.putExtra("previewMode", 120);
		startActivityForResult(intent, DEL_PHOTO);
		overridePendingTransition(R.anim.scale_preview_photo_in, R.anim.alpha_none_anim_out);

	}


	private void delAddLogo() {
		// photoList must be non-empty here, because get(lastPos) with lastPos of -1 throws.
		int lastPos = photoList.size() - 1;
		if ("add".equals(photoList.get(lastPos))) {
			photoList.remove(lastPos);
		}
	}

	@Override
	public void back(View v) {
		AppManager.getAppManager().finishActivity(TuiGoodsActivity.class.getSimpleName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:  //返回键
				AppManager.getAppManager().finishActivity(TuiGoodsActivity.class.getSimpleName());
				break;
		}
		// Returning true marks every key as handled, so only the back key has any effect.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The "add" entry is removed first so the picked paths are appended right after
				// the existing photos.
				ArrayList<String> result = data.getStringArrayListExtra("picker_result");
				delAddLogo();
				photoList.addAll(result);
				mAdapter.adjustDatas(photoList);
			}
		} else if (requestCode == DEL_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The preview returns the photos that remain, and these replace the whole list
				// rather than being merged into it.
				photoList.clear();
				List<String> delRestList = (List<String>) data.getSerializableExtra("restList");
				photoList.addAll(delRestList);
				mAdapter.adjustDatas(photoList);
			}
		}
	}

	private void commitGoods() {
		String content = etCommitContent.getText().toString();
		String backReason = tvYuanYin.getText().toString();
		// The stored session key; when it is empty, the user is sent to log in and nothing is
		// posted.
		String userKey = (String) (SharedPreferenceUtil.getStringData(context, "sesskey", ""));
		if (TextUtils.isEmpty(userKey)) {
			startNewActivity(UserLoginActivity.class);
		} else if (backReason.equals("请选择退货原因")) {
			showErrorMessage("请选择退货原因");
		} else {
			List<File> fileList = new ArrayList<>();
			for (String path : photoList) {
				// The "add" entry is skipped, so only real image paths become upload files and are
				// counted in image_num.
				if (!"add".equals(path)) {
					File file = new File(path);
					fileList.add(file);
					TLog.e("fileUp", "fileUp " + file.getName());
				}
			}

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("key", userKey);
				jsonObject.put("order_id", orderId);
				jsonObject.put("back_goods_id", goodsId);
				jsonObject.put("back_product_id", productId);
				jsonObject.put("back_reason_option", backReason);
				jsonObject.put("back_type", type);
				// The quantity comes from the label text, which showEditDialog keeps within
				// 1..goods_number.
				jsonObject.put("back_num", tvNum.getText().toString());
				jsonObject.put("back_reason", content);
				jsonObject.put("image_num", String.valueOf(fileList.size()));
				// 日志中不输出会话 key
				JSONObject logObject = new JSONObject(jsonObject.toString());
				logObject.remove("key");
				TLog.e("jsonString", "请求:" + logObject.toString());
				loadingHud();
				// The request is sent as form data, and each file is attached under the field name
				// "back_image".
				ShopHttpClient.postFormDataOnUi("https://shop.example/shopapi/index.php/back/back_goods_add", jsonObject, "back_image", fileList, new OkHttpCallBack() {
					@Override
					public void onFailure(Request request, ApiException e) {
						hudDismiss();
						showErrorMessage("请检查网络");
						TLog.e("fileUp", "fileUp failure ApiException:" + e.toString());
						TLog.e("fileUp", "fileUp failure request:" + request.toString());
					}

					@Override
					public void onResponse(String jsonString) {
						hudDismiss();
						TLog.e("photoCommit", jsonString);
						Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
						}.getType());
						// A code of 200 means success; any other code goes to errorMsg.
						if (200 == result.code) {
							//通知刷新订单状态
							refreshOrderState(null, GOODS);
							Utils.clearPhotoCache();
							showSuccessMessage(result.msg);
							// Finishing is delayed by 1000 ms so the success message stays visible
							// before the screen closes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									hudDismiss();
									AppManager.getAppManager().finishActivity(TuiGoodsActivity.class.getSimpleName());
								}
							}, 1000);
						} else {
							errorMsg(result);
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CipherException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过 EventBus 通知刷新订单状态
	 */
	private void refreshOrderState(Order order, String name) {
		EventBusBody eventBusBody = new EventBusBody();
		// Tag identifies the sender; it is not "Refurbish", so this screen's own event never
		// triggers its reload in onEventMainThread.
		eventBusBody.fromActivity = Tag;
		eventBusBody.order = order;
		eventBusBody.name = name;
		EventBus.getDefault().post(eventBusBody);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_commit:
				commitGoods();
				break;
			case R.id.rl_select_1:
				// Refreshing before show makes the list reflect any changes to reasonList.
				serviceAdapter.notifyDataSetChanged();
				serviceDialog.show();
				break;
			case R.id.rl_select_3:
				reasonAdapter.notifyDataSetChanged();
				reasonDialog.show();
				// The reasons are fetched again only when none have loaded yet and both ids are
				// present, which covers a failed first load.
				if (back_reason_option.size() < 1 && !TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(productId))
					getReason();
				break;
			case R.id.rl_select_5:
				showEditDialog(context, tvNum, "请输入退货数量");
				break;
		}
	}

	public void creatDialog0(Context context, String title, final TextView showText) {

		AlertDialog.Builder serviceBuilder = new AlertDialog.Builder(context);

		View view = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_view, null);
		ListView serviceListView = (ListView) view.findViewById(R.id.lv_dialog_list);
		TextView textView = (TextView) view.findViewById(R.id.tv_dialog_list_title);
		textView.setText(title);

		// These ids are what type takes, and commitGoods sends type as back_type.
		BackServce refundOnly = new BackServce();
		refundOnly.id = "4";
		refundOnly.content = "仅退款（或按比例退款）";
		BackServce returnRefund = new BackServce();
		returnRefund.id = "1";
		returnRefund.content = "退货退款";

		// Entries are appended, so each further call to this method would add the two options
		// again; initView calls it once.
		reasonList.add(refundOnly);
		reasonList.add(returnRefund);
		serviceAdapter = new BackListAdatper(context, reasonList);
		serviceListView.setAdapter(serviceAdapter);


		serviceBuilder.setView(view);
		serviceBuilder.setPositiveButton(null, null);
		serviceBuilder.setNegativeButton(null, null);

		serviceDialog = serviceBuilder.create();
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick updates both the visible label and type, the value that is actually
				// submitted.
				showText.setText(reasonList.get(position).content);
				type = reasonList.get(position).id;
				serviceDialog.dismiss();
			}
		});
	}

	public void creatDialog2(Context context, String title, final TextView showText) {

		AlertDialog.Builder reasonBuilder = new AlertDialog.Builder(context);

		View reasonView = LayoutInflater.from(context).inflate(R.layout.common_dialog_list_view, null);
		ListView reasinListView = (ListView) reasonView.findViewById(R.id.lv_dialog_list);
		TextView textView = (TextView) reasonView.findViewById(R.id.tv_dialog_list_title);
		textView.setText(title);

		// The adapter reads back_reason_option directly, so getReason's clear and addAll show up
		// once onClick calls notifyDataSetChanged.
		reasonAdapter = new StringListAdatper(context, back_reason_option);
		reasinListView.setAdapter(reasonAdapter);

		reasonBuilder.setView(reasonView);
		reasonBuilder.setPositiveButton(null, null);
		reasonBuilder.setNegativeButton(null, null);

		reasonDialog = reasonBuilder.create();
		reasinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the label changes; commitGoods reads the chosen reason back from
				// tvYuanYin's text.
				showText.setText(back_reason_option.get(position));
				reasonDialog.dismiss();
			}
		});
	}


	public void showEditDialog(Context context, final TextView editText, String dialogTitle) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_num, null);
		TextView dialogTitleView = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		dialogTitleView.setText(dialogTitle);
		final EditText dialogEditText = (EditText) dialogView.findViewById(R.id.et_dialog_edit);
		// The input is limited by the shared emoji filters from DialogUtils.
		dialogEditText.setFilters(DialogUtils.emojiFilters);
		// The dialog opens with the current quantity already filled in.
		String text = editText.getText().toString();
		dialogEditText.setText(text);
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputText = dialogEditText.getText().toString();
				// Empty input changes nothing. With goods_number 5, an input of 8 becomes 5, an
				// input of 0 becomes 1, and 3 stays 3.
				if (!TextUtils.isEmpty(inputText)) {
					if (Integer.parseInt(inputText) > goods_number) {
						editText.setText(goods_number+"");
					} else if (Integer.parseInt(inputText) < 1) {
						editText.setText("1");
					} else {
						editText.setText(inputText);
					}
					// The clamped value is read back from the label so goods_number_back always
					// matches what is displayed.
					goods_number_back = Integer.parseInt(editText.getText().toString());
					TLog.e("goods_number_back", "goods_number_back:" + goods_number_back);
					// The amount is unit price times quantity as a double, e.g. 12.5 × 3 shows
					// "37.5", with no rounding or formatting.
					tvMoney.setText(goodsPirce*goods_number_back+"");
				}

			}
		});
		builder.setNegativeButton("取消", null);
		// The dialog cannot be cancelled, so only the confirm or cancel button closes it.
		builder.setCancelable(false)
				.show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(TuiGoodsActivity.this);
	}

	@Subscribe
	public void onEventMainThread(EventBusBody event) {
		// Only events from "Refurbish" reload the reason data; all other senders are ignored.
		if (event.fromActivity.equals("Refurbish")) {
			getReason();
		}
	}

	/**
	 * Loads this product's return details, replaces back_reason_option with the server's options,
	 * and sets the amount to goods_price × goods_number_back. It also stores goods_price in
	 * goodsPirce so later quantity edits can recompute the amount.
	 */
	private void getReason() {
		String userKey = (String) (SharedPreferenceUtil.getStringData(context, "sesskey", ""));
		if (TextUtils.isEmpty(userKey)) {
			startNewActivity(UserLoginActivity.class);
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("key", userKey);
				jsonObject.put("order_id", orderId);
				jsonObject.put("goods_id", goodsId);
				jsonObject.put("product_id", productId);
				loadingHud();
				ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/back/back_goods_detail", jsonObject, new OkHttpCallBack() {
					@Override
					public void onFailure(Request request, ApiException e) {
						TLog.e("VersonInfo", "onFailure " + e.toString());
						hudDismiss();
					}

					@Override
					public void onResponse(String jsonString) {
						TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
						hudDismiss();
						Result<Back> result = JSON.parseObject(jsonString, new TypeReference<Result<Back>>() {
						}.getType());
						if (result.code == 200) {
							back_reason_option.clear();
							back_reason_option.addAll(result.data.back_info.back_reason_option);
							// Exchange goods are refunded in points, so the label changes and the
							// currency sign is cleared; otherwise the amount is shown as a maximum
							// refund in yuan.
							if (result.data.back_info.is_exchange) {
								reason4.setText("退还积分");
								fuhao.setText("");
								tvMoney.setText(result.data.back_info.goods_price*goods_number_back+"");
							} else {
								reason4.setText("最多退款");
								fuhao.setText("¥");
								tvMoney.setText(result.data.back_info.goods_price*goods_number_back+"");
							}
							// The stored price is used by showEditDialog whenever the quantity
							// changes.
							goodsPirce = result.data.back_info.goods_price;
							tvMoney1.setText("(退款金额由平台客服参照用户上传图片判定)");
						} else {
							errorMsg(result);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
