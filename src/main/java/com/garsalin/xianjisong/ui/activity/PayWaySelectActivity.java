/*
 * Lets the user pick WeChat or Alipay to pay for the grade passed in the intent, then runs a
 * two-request payment flow. The commit click needs a stored session key. getPayId posts the grade,
 * optional business id and invitation code and receives an id; toPay sends that id with the chosen
 * pay code and gets back the SDK parameters. WeChat outcomes arrive over EventBus in
 * onEventMainThread and Alipay outcomes through the static PayHandler, and both success paths end
 * in startPayResult. PayTag is the shared selection state: the commit click writes it, and toPay
 * and its callback read it.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Business;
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

public class PayWaySelectActivity extends BaseActivity {
    private ExpandListView lvSelect;
    private PayWayAdapter adapter;
    private Grade grade;
    /**
     * Optional; when the intent carries no Business, getPayId sends an empty business_id.
     */
    private Business isCommitBusiness = null;
    private ArrayList<Payment> listPayWay = new ArrayList<>();
    public static final String GRADE = "pay_grade";
    public static final String BUSSINESS = "bussiness";
    public static final String PAYLIST = "pay_list";
    public static final String TAG = PayWaySelectActivity.class.getSimpleName();
    /**
     * PayTag holds the Tag of the checked row at commit time and is null until a row has been
     * checked. initView overwrites invitation_code with the intent extra.
     */
    private String PayTag, invitation_code = "";
    public static final String UNION_PAY = "chinapay";
    public static final String ALI_PAY = "alipay_new";
    public static final String WX_PAY = "wxapp";
    public static final String invitation = "invitation_code";

    /**
     * Only events whose fromActivity names the WeChat entry activity are handled. The body that
     * startPayResult posts carries TAG instead, so this subscriber ignores its own post.
     * event.name "0", "1" and "2" mean success, cancel and failure; any other value does nothing.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("MicroMsg.SDKSample.WXPayEntryActivity")) {
            // type 2 is set in toPay before a WeChat payment is started from this screen
            if (TeaWXPayment.type == 2) {
                if ("0".equals(event.name)) {
                    TLog.e("PayResult", "支付成功");
                    startPayResult(PayWaySelectActivity.this);
                } else if ("1".equals(event.name)) {
                    showShortToast("支付取消");
                } else if ("2".equals(event.name)) {
                    showShortToast("支付失败");
                }
            }
        }
    }

    /**
     * Common end of the WeChat and Alipay success paths. It is static so that PayHandler, which
     * holds the activity only weakly, can call it. It asks AppManager to finish the two VIP screen
     * classes, posts an EventBusBody whose fromActivity is TAG, then calls the no-argument
     * finishActivity.
     */
    private static void startPayResult(Activity activity) {
        AppManager.getAppManager().finishActivity(VipSelectBuyAcitvity.class);
        AppManager.getAppManager().finishActivity(VipDetailActivity.class);
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = TAG;
        EventBus.getDefault().post(eventBusBody);
        AppManager.getAppManager().finishActivity();
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_select);
        setTitleText("支付方式");
        // Paired with unregister in onDestroy; without that pair the bus keeps a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        lvSelect = (ExpandListView) findViewById(R.id.lv_select);
        grade = (Grade) getIntent().getSerializableExtra(GRADE);
        isCommitBusiness = (Business) getIntent().getSerializableExtra(BUSSINESS);
        invitation_code = getIntent().getStringExtra(invitation);
        // The cast is unchecked because getSerializableExtra returns a plain Serializable. A
        // missing extra leaves listPayWay empty, so no rows are shown.
        @SuppressWarnings("unchecked")
        ArrayList<Payment> payWays = (ArrayList<Payment>) getIntent().getSerializableExtra(PAYLIST);
        if (payWays != null) {
            // Rows are rebuilt from local resources rather than taken from the server's Payment
            // objects. Only pay_code wxapp and alipay_new produce a row, and any other code,
            // UNION_PAY included, is skipped. Order follows the incoming list, a repeated code
            // gives a repeated row, and every row starts unchecked.
            for (int i = 0; i < payWays.size(); i++) {
                Payment payWay = payWays.get(i);
                if (payWay.pay_code.equals(WX_PAY)) {
                    Payment payment = new Payment();
                    payment.img = R.drawable.pay_weix_new;
                    payment.Tag = WX_PAY;
                    payment.pay_name = "微信";
                    payment.pay_desc = "推荐安装微信5.0及以上版本的用户使用";
                    payment.isCheck = false;
                    listPayWay.add(payment);
                } else if (payWay.pay_code.equals(ALI_PAY)) {
                    Payment payment = new Payment();
                    payment.img = R.drawable.pay_zhi_new;
                    payment.Tag = ALI_PAY;
                    payment.pay_name = "支付宝";
                    payment.pay_desc = "推荐有支付宝账号的用户使用";
                    payment.isCheck = false;
                    listPayWay.add(payment);
                }
            }
        }
        TextView tvCommitePrice = (TextView) findViewById(R.id.tv_commite_price);
        // For example, a recharge_amount of 99 shows as "¥99".
        tvCommitePrice.setText("¥" + grade.recharge_amount);
        adapter = new PayWayAdapter(context, listPayWay);
        lvSelect.setAdapter(adapter);
        lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: the tapped row is checked and every other row cleared, so
                // after the first tap exactly one row is checked.
                for (int i = 0; i < listPayWay.size(); i++) {
                    if (position == i) {
                        listPayWay.get(i).isCheck = true;
                    } else {
                        listPayWay.get(i).isCheck = false;
                    }
                }
                //刷新ListView
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty session key sends the user to the login screen, and no
                // request is made.
                String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(key)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    // Takes the Tag of the checked row; the click handler keeps at most one row
                    // checked. If no row was ever tapped, PayTag stays null and the isEmpty check
                    // below stops the request.
                    for (int i = 0; i < listPayWay.size(); i++) {
                        if (listPayWay.get(i).isCheck) {
                            PayTag = listPayWay.get(i).Tag;
                        }
                    }
                    if (TextUtils.isEmpty(PayTag)) {
                        showErrorMessage("请选择支付方式");
                    } else {
                        getPayId(key);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * First step. Code 200 passes the string in data on to toPay as the log id, and any other code
     * goes to errorMsg. The loading indicator shown here is dismissed in both callbacks before
     * toPay shows its own.
     */
    private void getPayId(final String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("invitation_code", invitation_code);
            jsonObject.put("business_id", isCommitBusiness == null ? "" : isCommitBusiness.center_id);
            jsonObject.put("grade_id", grade.grade_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingHud();
        try {
            ShopHttpClient.postOnUi("https://api.example/shopapi/index.php/User_grade/pay", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String response) {
                    TLog.e("msg", "onResponse+ " + response.toString());
                    hudDismiss();
                    Result<String> result = JSON.parseObject(response, new TypeReference<Result<String>>() {
                    }.getType());
                    if (result.code == 200) {
                        toPay(key, result.data);
                    } else {
                        errorMsg(result);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step: sends the key, getPayId's id as log_id and the selected PayTag, and expects a
     * ToPay whose pay_info holds the SDK parameters.
     */
    private void toPay(String key, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("log_id", id);
            jsonObject.put("pay_code", PayTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingHud();
        try {
            ShopHttpClient.getOnUi("https://api.example/shopapi/index.php/payment/pay", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String response) {
                    TLog.e("msg", "onResponse+ " + response.toString());
                    hudDismiss();
                    Result<ToPay> result = JSON.parseObject(response, new TypeReference<Result<ToPay>>() {
                    }.getType());
                    if (result.code == 200) {
                        ToPayInfo payInfo = result.data.pay_info;
                        String pay_code = result.data.pay_code;
                        if (payInfo != null) {
                            // The SDK starts only when the server's pay_code matches the row the
                            // user chose. On a mismatch neither branch runs and no message is
                            // shown, because the indicator is already dismissed.
                            if (PayTag.equals(WX_PAY) && WX_PAY.equals(pay_code)) {
                                TeaWXPayment wxPayment = TeaWXPayment.getInstance(PayWaySelectActivity.this);
                                // Set before toWxPay so onEventMainThread accepts the result
                                // event; while this static holds any other value, WeChat events
                                // are ignored here.
                                TeaWXPayment.type = 2;
                                wxPayment.toWxPay(payInfo.appid, payInfo.partnerid, payInfo.prepayid, payInfo.package_value, payInfo.noncestr, payInfo.timestamp, payInfo.sign);
                            } else if (PayTag.equals(ALI_PAY) && ALI_PAY.equals(pay_code)) {
                                // Alipay results come back as Messages to aliHandler, not through
                                // EventBus.
                                TeaAliPayment payment = TeaAliPayment.getInstance(PayWaySelectActivity.this, aliHandler);
                                payment.toAliPay(payInfo.order_string);
                            }
                        } else {
                            ToastUtils.showToast(context, "无支付数据");
                        }
                    } else {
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

    /**
     * Built during field initialization, so the no-argument Handler constructor binds it to the
     * Looper of the thread constructing the activity.
     */
    private PayHandler aliHandler = new PayHandler(this);

    /**
     * Static, with a WeakReference, so that queued messages do not keep the activity reachable.
     */
    private static class PayHandler extends Handler {
        WeakReference<PayWaySelectActivity> mActivity;

        public PayHandler(PayWaySelectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // This can be null once the activity has been collected. The message is then
            // dropped.
            PayWaySelectActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // The String in obj is parsed by PayResult into a result text and a status.
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    String resultInfo = payResult.getResult();
                    TLog.e("OrderPayActivity", "resultInfo=" + resultInfo);
                    // An empty result text counts as a cancel, before the status is looked at.
                    if (TextUtils.isEmpty(resultInfo)) {
                        activity.showShortToast("支付取消");
                        break;
                    }
                    String resultStatus = payResult.getResultStatus();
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

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
