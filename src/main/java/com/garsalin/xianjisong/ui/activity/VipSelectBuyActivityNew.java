/*
 * Lets a user pick a business-center type and a payment channel for a membership grade, then runs
 * the purchase. getList loads the business centers and payment codes, turning the supported codes
 * into display rows in listPayWay. On commit, getPayId posts the user key, invitation code, center
 * id and grade id to obtain a payment log id. toPay then exchanges that id plus the chosen pay
 * code for payment parameters, which it hands to the WeChat or Alipay wrapper. Results come back
 * as an EventBus event for WeChat or as a Message to PayHandler for Alipay, and both success paths
 * call startPayResult to close the flow.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Business;
import com.garsalin.xianjisong.http.Bean.BusinessCenter;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Grade;
import com.garsalin.xianjisong.http.Bean.Payment;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.ToPay;
import com.garsalin.xianjisong.http.Bean.ToPayInfo;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.payment.alipay.PayResult;
import com.garsalin.xianjisong.payment.alipay.TeaAliPayment;
import com.garsalin.xianjisong.payment.wxpay.TeaWXPayment;
import com.garsalin.xianjisong.ui.adapter.BussinessListWayAdapter;
import com.garsalin.xianjisong.ui.adapter.PayWayAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.ToastUtils;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 */
public class VipSelectBuyActivityNew extends BaseActivity implements View.OnClickListener{
	
	private TextView tvCommit;
	private EditText tvOrderNo;
	private ExpandListView lvSelect;
	private ExpandListView lvSelectOne;
	private BussinessListWayAdapter adapter;
	private PayWayAdapter adapterOne;
	private ArrayList<Business> business_list = new ArrayList<>();
	private ArrayList<Payment> payment = new ArrayList<>();
	private TextView tvChakan;
	/**
	 * Set by the commit click from the checked business and then sent to getPayId.
	 */
	private Business isCommitBusiness = null;;
	/**
	 * Read from the pay_grade extra in initView. Its recharge_amount labels the commit button and
	 * its grade_id goes into the pay request, so the screen expects that extra to be present.
	 */
	private Grade grade;
	/**
	 * Display rows built in getList, one per supported server payment code; each row's Tag holds
	 * that code.
	 */
	private ArrayList<Payment> listPayWay = new ArrayList<>();
	private String invitation_code = "";
	public static final String BUSSINESS = "bussiness";
	public static final String UNION_PAY = "chinapay";
	/**
	 * ALI_PAY and WX_PAY are the only codes getList turns into rows. toPay also requires the
	 * server's pay_code to equal the selected one.
	 */
	public static final String ALI_PAY = "alipay";
	public static final String WX_PAY = "wxapp";
	public static final String PAYLIST = "pay_list";
	public static final String invitation = "invitation_code";
	public static final String GRADE = "pay_grade";
	/**
	 * Used as fromActivity in the event posted by startPayResult.
	 */
	public static final String TAG = VipSelectBuyActivityNew.class.getSimpleName();
	/**
	 * Tag of the last checked payment row. It is sent as pay_code in toPay and compared with the
	 * server's reply to choose which SDK to launch.
	 */
	private String PayTag;

	/**
	 * Handed to the Alipay wrapper so that its result Message reaches this activity through a weak
	 * reference.
	 */
	private PayHandler aliHandler = new PayHandler(this);
	@Subscribe
	public void onEventMainThread(EventBusBody event) {
		// WeChat results count only when TeaWXPayment.type is 2, which toPay sets just before
		// launching WeChat. event.name carries 0 for success, 1 for cancel and 2 for failure, as
		// the toasts show.
		if(event.fromActivity.equals("MicroMsg.SDKSample.WXPayEntryActivity") && TeaWXPayment.type ==2){
			if ("0".equals(event.name)) {
				TLog.e("PayResult", "支付成功");
				startPayResult(VipSelectBuyActivityNew.this);
			} else if ("1".equals(event.name)) {
				showShortToast("支付取消");
			} else if ("2".equals(event.name)) {
				showShortToast("支付失败");
			}
		}
		// A "Refurbish" event reloads both lists regardless of any payment result.
		if (event.fromActivity.equals("Refurbish")) {
			getList();
		}
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_vip_select);
		setTitleText("会员开通");
		EventBus.getDefault().register(this);
		lvSelect = (ExpandListView) findViewById(R.id.lv_select);
		// Read before the button label is set further down, because that label dereferences grade.
		grade = (Grade) getIntent().getSerializableExtra("pay_grade");

		tvCommit = (TextView) findViewById(R.id.tv_commit);
		tvOrderNo = (EditText) findViewById(R.id.tv_order_no);
		lvSelectOne = (ExpandListView) findViewById(R.id.lv_select_one);
		tvChakan = (TextView) findViewById(R.id.tv_chakan);
		adapter = new BussinessListWayAdapter(context, business_list);
		lvSelect.setAdapter(adapter);
		lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				for (int i = 0; i < business_list.size(); i++) {
					if(position == i){
						business_list.get(i).isCheck = true;
					}else{
						business_list.get(i).isCheck = false;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		tvCommit.setOnClickListener(this);
		tvChakan.setOnClickListener(this);
		// The label shows the grade's recharge amount, e.g. a value of 100 yields the confirm text
		// followed by ¥ 100.
		tvCommit.setText("确认支付¥ "+grade.recharge_amount);
		
		adapterOne = new PayWayAdapter(context, listPayWay);
		lvSelectOne.setAdapter(adapterOne);
		lvSelectOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same single-choice rule as the business list: only the tapped payment row stays
				// checked.
				for (int i = 0; i < listPayWay.size(); i++) {
					if(position == i){
						listPayWay.get(i).isCheck = true;
					}else{
						listPayWay.get(i).isCheck = false;
					}
				}
				adapterOne.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		getList();
	}
	
	private void getList() {
		String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
		if (TextUtils.isEmpty(userKey)) {
			startNewActivity(UserLoginActivity.class);
		} else {
			try {
				loadingHud();
				ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_grade/business_center", null,
						new OkHttpCallBack() {

							@Override
							public void onFailure(Request request, ApiException e) {
								TLog.e("VersonInfo", "onFailure " + e.toString());
								hudDismiss();
								showErrorMessage("请检查网络");
							}

							@Override
							public void onResponse(String json) {
								hudDismiss();
								TLog.e("VersonInfo", "onResponse " + json);
								Result<BusinessCenter> result = JSON.parseObject(
										json,new TypeReference<Result<BusinessCenter>>(){}.getType());
								if (result.code == 200) {
									business_list.clear();
									business_list.addAll(result.data.business_list);
									//获取支付方式
									{
										// Rebuilt from scratch on each successful load so that
										// repeated refreshes do not duplicate rows.
										listPayWay.clear();
										ArrayList<Payment> pay_way = new ArrayList<Payment>();
										pay_way.clear();
										pay_way.addAll(result.data.payment);
										if(pay_way != null){
											for (int i = 0; i < pay_way.size(); i++) {
												Payment p = pay_way.get(i);
												// Server codes other than WX_PAY and ALI_PAY produce
												// no row, so a reply with wxapp, chinapay and alipay
												// yields two rows.
												if(p.pay_code.equals(WX_PAY)){
													Payment w = new Payment();
													w.img = R.drawable.pay_weix_new;
													w.Tag = WX_PAY;
													// The WeChat row uses a fixed name, while the Alipay
													// row keeps the server's pay_name.
													w.pay_name = "微信支付";
													w.pay_desc = "推荐安装微信5.0及以上版本的用户使用";
													w.isCheck = false;
													listPayWay.add(w);
												}else if(p.pay_code.equals(ALI_PAY)){
													Payment w = new Payment();
													w.img = R.drawable.pay_zhi_new;
													w.Tag = ALI_PAY;
													w.pay_name = p.pay_name;
													w.pay_desc = "推荐有支付宝账号的用户使用";
													w.isCheck = false;
													listPayWay.add(w);
												}
											}
										}
									}
								} else {
									errorMsg(result);
								}
								// Both adapters are refreshed after every response, including
								// error replies.
								adapter.notifyDataSetChanged();
								adapterOne.notifyDataSetChanged();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	private static void startPayResult(Activity activity){
		// Closes VipDetailActivity and posts an event tagged with TAG for other subscribers. It
		// then finishes the current top activity through AppManager.
		AppManager.getAppManager().finishActivity(VipDetailActivity.class);
		EventBusBody event = new EventBusBody();
		event.fromActivity = TAG;
		EventBus.getDefault().post(event);
		AppManager.getAppManager().finishActivity();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// Scans for the checked business. If none is checked and no earlier commit stored one,
			// the selection error is shown.
			for (int i = 0; i < business_list.size(); i++) {
				if(business_list.get(i).isCheck){
					isCommitBusiness = business_list.get(i);
				}
			}
			if(isCommitBusiness != null){
				// An empty key sends the user to login before any payment request is made.
				String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
				if (TextUtils.isEmpty(userKey)) {
					startNewActivity(UserLoginActivity.class);
				}else{
					// PayTag takes the checked row's Tag. With no row checked it keeps its earlier
					// value, initially null, which TextUtils.isEmpty treats as empty.
					for (int i = 0; i < listPayWay.size(); i++) {
						if(listPayWay.get(i).isCheck){
							PayTag = listPayWay.get(i).Tag;
						}
					}
					if(!TextUtils.isEmpty(PayTag)){
						getPayId(userKey,isCommitBusiness);
					}else {
						showErrorMessage("请选择支付方式");
					}
				}
			}else{
				showErrorMessage("请选择一种商务中心类型");
			}
			break;
		// There is no break, so execution falls into default, which only breaks.
		case R.id.tv_chakan:
			Intent intent = new Intent(context, JiZhiActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	
	/**
	 * 获取支付ID
	 * @param userKey
	 * @param bussiness
	 */
	private void getPayId(final String userKey,Business bussiness){
		// First payment step: builds the JSON body, shows the loading indicator and posts the
		// body. A 200 reply carries the payment log id as a string in data, which is passed
		// straight to toPay. A JSONException while filling the body is only printed, so the
		// request is still sent with whatever fields were added.
		JSONObject jsonObject = new JSONObject();
		try {
			invitation_code = tvOrderNo.getText().toString() == null?"":tvOrderNo.getText().toString();
			jsonObject.put("key", userKey);
			jsonObject.put("invitation_code",invitation_code);//邀请码
			// A null business would send an empty business_id, though onClick only calls this with
			// a non-null one.
			jsonObject.put("business_id", bussiness == null?"":bussiness.center_id);//商务中心ID
			// grade comes from the launch Intent, and grade_id identifies the membership level
			// being bought.
			jsonObject.put("grade_id", grade.grade_id);//会员等级ID
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both callbacks dismiss the indicator before handling the reply.
		loadingHud();
		try {
			try {
				ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/User_grade/pay", jsonObject, new OkHttpCallBack() {

					@Override
					public void onFailure(Request request, ApiException e) {
						hudDismiss();
						showErrorMessage("请检查网络");
					}

					@Override
					public void onResponse(String json) {
						TLog.e("msg", "onResponse+ " + json.toString());
						hudDismiss();
						Result<String> result = JSON.parseObject(
								json, new TypeReference<Result<String>>() {
								}.getType());
						if (result.code == 200) {
							toPay(userKey, result.data);
						} else {
							errorMsg(result);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CipherException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 传入支付ID,获取支付详情
	 */
	private void toPay(String userKey,String log_id){
		// Second payment step: sends the user key, the log id and the chosen pay code. The reply's
		// pay_info carries the SDK parameters.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("key", userKey);
			jsonObject.put("log_id", log_id);
			jsonObject.put("pay_code", PayTag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingHud();
		try {
			ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/payment/pay", jsonObject, new OkHttpCallBack() {

				@Override
				public void onFailure(Request request, ApiException e) {
					hudDismiss();
					showErrorMessage("请检查网络");
				}

				@Override
				public void onResponse(String json) {
					TLog.e("msg", "onResponse+ " + json.toString());
					hudDismiss();
					Result<ToPay> result = JSON.parseObject(json,new TypeReference<Result<ToPay>>(){}.getType());
					if(result.code == 200){
						ToPayInfo pay_info = result.data.pay_info;
						String pay_code = result.data.pay_code;
						if (pay_info != null) {
							// An SDK is launched only when the server's pay_code agrees with
							// PayTag. If they differ, nothing is shown and no payment starts.
							if(PayTag.equals(WX_PAY) && WX_PAY.equals(pay_code)){
								TeaWXPayment mInstance = TeaWXPayment.getInstance(VipSelectBuyActivityNew.this);
								// Marks this flow so that onEventMainThread accepts the WeChat
								// result event.
								TeaWXPayment.type = 2;
	                            mInstance.toWxPay(pay_info.appid,
	                            pay_info.partnerid, pay_info.prepayid, pay_info.package_value, pay_info.noncestr, pay_info.timestamp, pay_info.sign);
							}else if(PayTag.equals(ALI_PAY) && ALI_PAY.equals(pay_code)){
								// The Alipay result comes back as a Message to aliHandler rather
								// than through EventBus.
								TeaAliPayment payment = TeaAliPayment.getInstance(VipSelectBuyActivityNew.this,aliHandler);
								payment.toAliPay(pay_info.order_string);
							}
						} else {
							ToastUtils.showToast(context, "无支付数据");
						}
					}else{
						errorMsg(result);
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CipherException e) {
			e.printStackTrace();
		}
	}
	
	private static class PayHandler extends Handler {
		/**
		 * Weak so that a pending result does not keep a finished activity alive; handleMessage
		 * drops the message once the activity is gone.
		 */
		WeakReference<VipSelectBuyActivityNew> mActivity;

		public PayHandler(VipSelectBuyActivityNew activity) {
			mActivity = new WeakReference<VipSelectBuyActivityNew>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final VipSelectBuyActivityNew activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// what 1 is the only message handled; obj is the raw result string, which PayResult
			// parses.
			case 1: {
				PayResult payResult = new PayResult(
						(String) msg.obj);
				String resultInfo = payResult.getResult();
				TLog.e("OrderPayActivity", "resultInfo=" + resultInfo);
				// An empty result is treated as a cancellation.
				if (TextUtils.isEmpty(resultInfo)) {
					activity.showShortToast("支付取消");
					break;
				}
				String resultStatus = payResult.getResultStatus();
				// Going by the log text, 9000 is treated as success and 8000 as still confirming,
				// and both close the flow. Any other status shows a failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					TLog.e("PayResult", "支付成功");
					startPayResult(activity);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					TLog.e("PayResult", "支付结果确认中");
					activity.showShortToast("支付结果确认中");
					startPayResult(activity);
				} else {
					TLog.e("PayResult", "支付失败");
					activity.showShortToast("支付失败");
				}
			}
				break;
			default:
				break;
			}
		}
	}

}
