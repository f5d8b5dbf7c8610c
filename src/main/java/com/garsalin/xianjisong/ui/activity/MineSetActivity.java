/*
 * Settings screen that routes each row tap to another screen or action and keeps a
 * payment-password switch in step with the passed-in User. The switch state comes from the
 * intent's User in initView and is later updated by EventBus events from UserPassWordSetActivity.
 * Registration happens in initView and is undone in onDestroy, together with unbinding the update
 * service if a download was started. The update check and logout each call the shop API, then
 * either show a dialog, bind UpdateService, or clear the stored session and return to
 * MainActivity.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.Update;
import com.garsalin.xianjisong.http.Bean.User;
import com.garsalin.xianjisong.http.Bean.VersonInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.interf.CheckCallPhoneListener;
import com.garsalin.xianjisong.interf.CheckSDListener;
import com.garsalin.xianjisong.service.UpdateService;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.switchbutton.SwitchButton;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MineSetActivity extends BaseActivity implements View.OnClickListener {
	private String userKey;
	/**
	 * Read by the delayed cache-clearing runnable and set false in onDestroy, so a callback firing
	 * after the screen is gone shows nothing.
	 */
	private boolean isLive = true;
	/**
	 * Filled in initData and read for its versionCode when the update row is tapped; it stays null
	 * if the package lookup throws.
	 */
	private PackageInfo pi;
	/**
	 * Set by installApk so onDestroy unbinds only when a bind was actually requested.
	 */
	private boolean isBindService = false;
	private ServiceConnection serviceConnection;
	private String phoneNum;
	private User user;
	private SwitchButton sb1;
	private Context context;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mine_set);
		context = this;
		EventBus.getDefault().register(this);
		((TextView) findViewById(R.id.tv_title_name)).setText("设置");

		sb1 = (SwitchButton) findViewById(R.id.button_switch);

		// When the extra is absent, user stays null: the switch keeps its layout default and both
		// password rows ignore taps.
		user = (User) getIntent().getSerializableExtra("user");
		if (user != null) {
			// Zero means payment password off; any other value shows the switch as checked.
			if (user.is_surplus_open == 0) {
				sb1.setChecked(false);
			} else {
				sb1.setChecked(true);
			}
		}
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.rl_clear).setOnClickListener(this);
		findViewById(R.id.rl_suggestion).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_contact).setOnClickListener(this);
		findViewById(R.id.rl_updata).setOnClickListener(this);
		findViewById(R.id.rl_pwd_zhifu).setOnClickListener(this);
		findViewById(R.id.rl_pwd_denglu).setOnClickListener(this);
		findViewById(R.id.rl_address_click).setOnClickListener(this);
		findViewById(R.id.rl_mine_help).setOnClickListener(this);

	}

	@Subscribe
	public void onEventMainThread(EventBusBody event) {
		// Only events from the password-setting screen are handled, and only the two names below;
		// updating user as well as the switch makes the next tap on rl_pwd_zhifu open the matching
		// screen.
		if (event.fromActivity.equals(UserPassWordSetActivity.Tag)) {
            if ("ZF_PWD_CLOSE".equals(event.name)) {
				if(user != null){
					user.is_surplus_open = 0;
					sb1.setChecked(false);
				}
            } else if ("ZF_PWD_OPEN".equals(event.name)){
                if(user != null){
					user.is_surplus_open = 1;
					sb1.setChecked(true);
				}
            }
		}
	}

	@Override
	protected void initData() {
		try {
			pi = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// As soon as the update service is bound, its binder is cast to
		// UpdateService.DownloadBinder and told to start, so binding in installApk is what
		// triggers the download.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				UpdateService.DownloadBinder downloadBinder = (UpdateService.DownloadBinder) binder;
				downloadBinder.start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_address_click:
				startNewActivity(AddressListActivity.class);
				break;
			case R.id.rl_pwd_zhifu:
				if(user != null){
					// Payment password off opens the set screen, on opens the close screen; both
					// receive the user's mobile phone number.
					if(user.is_surplus_open == 0){
						Intent intent = new Intent(context, UserPassWordSetActivity.class);
						intent.putExtra("phone_num",user.mobile_phone);
						startActivity(intent);
					}else {
						Intent intent = new Intent(context, UserPassWordCloseActivity.class);
						intent.putExtra("phone_num",user.mobile_phone);
						startActivity(intent);
					}
				}
				break;
			case R.id.rl_pwd_denglu:
				if(user != null && !TextUtils.isEmpty(user.mobile_phone)){
					Intent intent = new Intent(context, UserPassWordSet2Activity.class);
					intent.putExtra("phone_num",user.mobile_phone);
					startActivity(intent);
				}
				break;
			case R.id.rl_clear:
				loadingHud("清除缓存");
				// The hud stays for 5 * 1000 = 5000 ms, then is replaced by a success message, but
				// only if the activity has not been destroyed in the meantime.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isLive) {
							hudDismiss();
							showSuccessMessage("清除缓存成功");									}
					}
				}, 5 * 1000);
				break;
			case R.id.rl_suggestion:
				startNewActivity(FeedBackActivity.class);
				break;
			case R.id.rl_about:
				startNewActivity(AboutUsActivity.class);
				break;
			case R.id.rl_contact:
				// The service number is read from shared preferences each time; the empty default
				// leads to the "no service phone" error instead of a dialog.
				phoneNum = SharedPreferenceUtil.getStringData(context, "service_phone", "");
				if (!TextUtils.isEmpty(phoneNum)) {
					DialogUtils.getAlertDialog(context, "\n" + "客服电话：" + phoneNum + "\n").setTitle("联系我们").setPositiveButton("拨打", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The ACTION_CALL intent is built only inside callPhone, which
							// callWithCheck invokes; onFail does nothing.
							callWithCheck(new CheckCallPhoneListener() {
								@Override
								public void callPhone() {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:" + phoneNum));
									startActivity(intent);
								}
								@Override
								public void onFail() {
								}
							});
						}
					}).setNegativeButton("取消", null).show();
				} else {
					showErrorMessage("无客服电话");
				}
				break;
			case R.id.rl_mine_help:
				startNewActivity(HelpActivity.class);
				break;
			case R.id.rl_updata:
				getVersonInfo(pi.versionCode);
				break;
			case R.id.btn_logout:
				// With no stored session key there is nothing to send to the server, so only local
				// user data is cleared.
				userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
				if (TextUtils.isEmpty(userKey)) {
					clearUserInfo();
				} else {
					logout(userKey);
				}
				break;
		}
	}

	/**
	 * Sends the installed version code with app_type "1" to the version endpoint and decides from
	 * the reply. Example: installed 12, server returns version_code 12 gives "no update needed";
	 * 13 with if_update 1 shows an update dialog with a cancel button; 13 with if_update 3 shows
	 * it with no cancel button; any other if_update again reports no update. Both callbacks
	 * dismiss the loading hud first.
	 */
	private void getVersonInfo(final int versonCode) {
		JSONObject josn = new JSONObject();
		try {
			josn.put("version_code", versonCode);
			josn.put("app_type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			loadingHud("正在检查更新");
			ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/first/app_version", josn, new OkHttpCallBack() {
				@Override
				public void onFailure(Request request, ApiException e) {
					TLog.e("VersonInfo", "onFailure " + e.toString());
					hudDismiss();
					showErrorMessage("检查失败");
				}
				@Override
				public void onResponse(String jsonString) {
					hudDismiss();
					TLog.e("VersonInfo", "onResponse " + jsonString);
					final Result<Update> result = JSON.parseObject(jsonString, new TypeReference<Result<Update>>() {
					}.getType());
					if (result.code == 200) {
						final VersonInfo info = result.data.info;
						// Any of a missing info, empty download URL, app type other than 1, or a
						// server version not newer than the installed one ends the check here.
						if (info == null || TextUtils.isEmpty(info.update_url) || (info.app_type != 1) || info.version_code <= versonCode) {
							showSuccessMessage("无需更新");
							return;
						}
						// The dialogs are offered only through sdWithCheck's openSD callback;
						// onFail leaves the check with no message.
						sdWithCheck(new CheckSDListener() {
							@Override
							public void openSD() {
								if (result.data.if_update == 1) {
									DialogUtils.getAlertDialog(context, info.update_intro).setTitle("版本更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											installApk(info.update_url);
										}
									}).setNegativeButton("取消", null).show();
								} else if (result.data.if_update ==3) {
									DialogUtils.getAlertDialog(context, info.update_intro).setTitle("版本更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											installApk(info.update_url);
										}
									}).show();
								} else {
									showSuccessMessage("无需更新");
								}
							}
							@Override
							public void onFail() {

							}
						});
					} else {
						errorMsg(result);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the download URL to UpdateService as an extra and binds with BIND_AUTO_CREATE,
	 * creating the service if needed; the flag is set right after the bind request, whatever its
	 * outcome.
	 */
	public void installApk(String apkPath) {
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("download_url", apkPath);
		bindService(updateIntent, serviceConnection, BIND_AUTO_CREATE);
		isBindService = true;
	}

	@Override
	protected void onDestroy() {
		// Cleared first so a pending cache-clearing runnable sees the activity as gone.
		isLive = false;
		if (isBindService) {
			unbindService(serviceConnection);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Removes stored user data, then starts MainActivity with CLEAR_TOP and CLEAR_TASK and asks
	 * AppManager to finish every other tracked activity, leaving MainActivity as the only screen.
	 */
	private void clearUserInfo() {
		delUseInfo();
		Intent it = new Intent(context,MainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(it);
		AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}

	/**
	 * Posts the session key to the logout endpoint. A network failure keeps the user logged in and
	 * shows an error; any response, whatever its code, clears local user data.
	 */
	private void logout(String userKey) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", userKey);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		try {
			loadingHud("正在退出..");
			ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/logout", jsonObject, new OkHttpCallBack() {
				@Override
				public void onFailure(Request request, ApiException e) {
					hudDismiss();
					showErrorMessage("请检查网络");
				}

				@Override
				public void onResponse(String jsonString) {
					hudDismiss();
					TLog.e("login", "jsonString+" + jsonString.toString());
					Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
					}.getType());
					// The result code only decides whether the returned data is logged; it does
					// not stop the local logout below.
					if (200 == result.code) {
						TLog.e("login", "logout data+" + result.data);
					}
					clearUserInfo();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
