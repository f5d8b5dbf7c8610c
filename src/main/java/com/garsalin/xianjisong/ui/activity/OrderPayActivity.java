/*
 * Shows the payable amount and the payment methods passed in by the caller, lets the user tick
 * exactly one, and submits the order's log id with the chosen pay code to the server. The server
 * reply starts either the WeChat or the Alipay SDK flow. WeChat results come back through an
 * EventBus event, and Alipay results come back through PayHandler. Both paths end in the static
 * startPayResult, which picks the next screen from static fields set in initView, so initView must
 * run before any result arrives.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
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
import com.garsalin.xianjisong.ui.fragment.MineFrgment;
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

public class OrderPayActivity extends BaseActivity {

    public static final String Tag = OrderPayActivity.class.getSimpleName();
    /**
     * Display rows built in initView, one per supported pay code; the row order here is the
     * position used by the item click listener.
     */
    private ArrayList<Payment> list = new ArrayList<>();
    private ExpandListView lvSelect;
    private PayWayAdapter adapter;
    public static final String MONEY = "MONEY";
    public static final String WAY = "PAY_WAY";
    public static final String LOG_ID = "LOG_ID";
    public static final String IS_PINDAN = "IS_PINDAN";
    public static final String TEAM_ID = "TEAM_ID";

    /**
     * Must match the pay_code the server returns, or no SDK is started in toPay.
     */
    public static final String ALI_PAY = "alipay_new";
    public static final String WX_PAY = "wxapp";
    private Intent intent;
    /**
     * Handed to the Alipay helper so that the asynchronous result is posted back to this screen on
     * the main thread.
     */
    private PayHandler aliHandler = new PayHandler(this);
    /**
     * Holds the Tag of the checked row once commit is clicked; it stays empty until a row is
     * ticked, which blocks the request.
     */
    private String PayTag = "";
    private TextView tvMoney;
    private String logId;
    /**
     * Static so that the static startPayResult and goPinDan can read them; a later instance of
     * this screen overwrites them in its initView.
     */
    private static boolean isPinDan = false;
    private static int teamId = 0;
    private static String fromActivity = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_pay);
        setTitleText("支付");
        intent = getIntent();
        // The caller's action string is used as an origin marker; startPayResult and the back
        // handlers compare it with other screens' Tag values.
        fromActivity = intent.getAction();
        EventBus.getDefault().register(this);
        tvMoney = (TextView) findViewById(R.id.tv_commite_price);
        logId = intent.getStringExtra(LOG_ID);
        tvMoney.setText("¥" + intent.getStringExtra(MONEY));
        isPinDan = intent.getBooleanExtra(IS_PINDAN, false);
        teamId = intent.getIntExtra(TEAM_ID, 0);
        // Only the pay codes "wxapp" and "alipay_new" produce rows; any other code from the caller
        // is dropped, so the list can end up empty.
        ArrayList<Payment> payWays = (ArrayList<Payment>) intent.getSerializableExtra(WAY);
        for (int i = 0; i < payWays.size(); i++) {
            Payment payWay = payWays.get(i);
            if (payWay.pay_code.equals("wxapp")) {
                Payment wxPayWay = new Payment();
                wxPayWay.img = R.drawable.pay_weix_new;
                wxPayWay.Tag = "wxapp";
                wxPayWay.pay_name = "微信";
                wxPayWay.pay_desc = "推荐安装微信5.0及以上版本的用户使用";
                wxPayWay.isCheck = false;
                list.add(wxPayWay);
            } else if (payWay.pay_code.equals("alipay_new")) {
                Payment aliPayWay = new Payment();
                aliPayWay.img = R.drawable.pay_zhi_new;
                aliPayWay.Tag = "alipay_new";
                aliPayWay.pay_name = "支付宝";
                aliPayWay.pay_desc = "推荐有支付宝账号的用户使用";
                aliPayWay.isCheck = false;
                list.add(aliPayWay);
            }
        }
        lvSelect = (ExpandListView) findViewById(R.id.lv_select);
        adapter = new PayWayAdapter(context, list);
        lvSelect.setAdapter(adapter);
        lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the selection single: the clicked position is checked and every other row
                // is unchecked, then the adapter redraws.
                for (int i = 0; i < list.size(); i++) {
                    if (position == i) {
                        list.get(i).isCheck = true;
                    } else {
                        list.get(i).isCheck = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored session key, the user is sent to the login screen and nothing
                // is submitted.
                String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
                if (TextUtils.isEmpty(userKey)) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    // If several rows were checked, the last one would win; the click listener
                    // keeps it to at most one.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isCheck) {
                            PayTag = list.get(i).Tag;
                        }
                    }
                    if (TextUtils.isEmpty(PayTag)) {
                        showErrorMessage("请选择支付方式");
                    } else {
                        toPay(userKey, logId);
                    }
                }
            }
        });
    }

    @Override
    public void back(View v) {
        // From either checkout screen, the user is taken to the order list at tab index 1 before
        // this screen closes, instead of returning to checkout.
        if (JieSuanActivity.Tag.equals(intent.getAction())
                || JieSuanPinActivity.Tag.equals(intent.getAction())) {
            Intent intent = new Intent(context, OrderListActivty.class);
            intent.putExtra(OrderListActivty.Index, 1);
            startActivity(intent);
        }
        finishActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors back() for the hardware back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (JieSuanActivity.Tag.equals(intent.getAction())
                    || JieSuanPinActivity.Tag.equals(intent.getAction())) {
                Intent intent = new Intent(context, OrderListActivty.class);
                intent.putExtra(OrderListActivty.Index, 1);
                startActivity(intent);
            }
            finishActivity();
        }
        // Returns true for every key, so all key events are consumed here, not just back.
        return true;
    }

    /**
     * Sends key, log_id and pay_code as JSON; a JSONException only prints its trace and the
     * request is still sent with whatever fields were set.
     */
    private void toPay(String key, String log_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("log_id", log_id);
            jsonObject.put("pay_code", PayTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading overlay is dismissed in both callbacks; if getOnUi throws before a callback
        // runs, the overlay is not dismissed here.
        loadingHud();
        try {
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/payment/pay", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("msg", "onResponse+ " + jsonString.toString());
                    hudDismiss();
                    // The reply is parsed as Result wrapping ToPay; only code 200 reads data, and
                    // other codes go to errorMsg.
                    Result<ToPay> result = JSON.parseObject(jsonString, new TypeReference<Result<ToPay>>() {
                    }.getType());
                    if (result.code == 200) {
                        ToPayInfo payInfo = result.data.pay_info;
                        String pay_code = result.data.pay_code;
                        if (payInfo != null) {
                            // The SDK is started only when the submitted PayTag and the server's
                            // pay_code agree, for example "wxapp" with "wxapp". A mismatch does
                            // nothing beyond dismissing the overlay.
                            if (PayTag.equals("wxapp") && WX_PAY.equals(pay_code)) {
                                TeaWXPayment wxPayment = TeaWXPayment.getInstance(OrderPayActivity.this);
                                // Marks this WeChat payment as one made from this screen;
                                // onEventMainThread ignores WeChat results unless type is 1.
                                TeaWXPayment.type = 1;
                                wxPayment.toWxPay(payInfo.appid, payInfo.partnerid, payInfo.prepayid, payInfo.package_value, payInfo.noncestr, payInfo.timestamp, payInfo.sign);
                            } else if (PayTag.equals("alipay_new") && ALI_PAY.equals(pay_code)) {
                                // The Alipay helper later posts its raw result string to
                                // aliHandler with what == 1.
                                TeaAliPayment payment = TeaAliPayment.getInstance(OrderPayActivity.this, aliHandler);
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

    // 提示后跳转到订单列表
    private void show(String msg, Activity activity, int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("查看订单列表", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPayResult(activity, index);
            }
        });
        builder.setNegativeButton(null, null);
        builder.setCancelable(false).show();
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // Only events whose fromActivity is the WeChat pay-entry marker are handled; other
        // EventBus posts reach this method and are ignored.
        if (event.fromActivity.equals("MicroMsg.SDKSample.WXPayEntryActivity")) {
            if (TeaWXPayment.type == 1) {
                // The event name carries the WeChat result code: "0" leads to the result screen
                // with index 2, "2" leads to it with index 1, and "1" (cancel) only shows a toast
                // and leaves the user here to choose again.
                if ("0".equals(event.name)) {
                    TLog.e("PayResult", "支付成功");
                    showShortToast("支付成功");
                    startPayResult(OrderPayActivity.this, 2);
                    return;
                }
                if ("1".equals(event.name)) {
                    showShortToast("支付取消");
                    return;
                }
                if ("2".equals(event.name)) {
                    showShortToast("支付失败");
                    startPayResult(OrderPayActivity.this, 1);
                    return;
                }
            }
        }

    }

    /**
     * The activity is held weakly so that a pending Alipay message does not keep a finished screen
     * in memory.
     */
    private class PayHandler extends Handler {
        WeakReference<OrderPayActivity> mActivity;

        public PayHandler(OrderPayActivity activity) {
            mActivity = new WeakReference<OrderPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The screen may already be gone by the time the SDK answers; in that case the message
            // is dropped.
            OrderPayActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // 支付宝支付
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    TLog.e("OrderPayActivity", "resultInfo=" + resultInfo);
                    // An empty result string is treated as a cancel, and the user stays on this
                    // screen.
                    if (TextUtils.isEmpty(resultInfo)) {
                        activity.showShortToast("支付取消");
                        return;
                    }
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        TLog.e("PayResult", "支付成功");
                        activity.showShortToast("支付成功");
                        startPayResult(activity, 2);

                    } else if (TextUtils.equals(resultStatus, "8000")) {// 支付结果确认中
                        TLog.e("PayResult", "支付结果确认中");
                        activity.showShortToast("支付结果确认中");
                        // A pending result still leaves the screen, with index 0 passed to the
                        // order list.
                        startPayResult(activity, 0);
                    } else { // 其他状态为支付失败
                        TLog.e("PayResult", "支付失败");
                        activity.showShortToast("支付失败");
                        startPayResult(activity, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tells MineFrgment listeners to refresh after a payment attempt.
     */
    private static void splashMine() {
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = MineFrgment.Tag;
        EventBus.getDefault().post(eventBusBody);
    }


    /**
     * index is 2 for success, 1 for failure and 0 for pending. Screens from the ordering flow are
     * closed first so that the new screen does not stack on top of them. The screen that opens
     * depends on fromActivity.
     */
    private static void startPayResult(Activity activity, int index) {
        AppManager.getAppManager().finishActivity(PintuanDetailActivity.class);
        AppManager.getAppManager().finishActivity(FightGroupActivity.class);
        AppManager.getAppManager().finishActivity(OrderListActivty.class);
        AppManager.getAppManager().finishActivity(OrderAcitvity.class);
        TLog.e("11startPayResult",":" +fromActivity);
        // Orders from JieSuanActivity always open the order list at the given index. The three
        // other known origins go through goPinDan, and an unknown origin opens nothing before this
        // screen closes.
        if (fromActivity.equals(JieSuanActivity.Tag)) {
            Intent intent1 = new Intent(activity, OrderListActivty.class);
            intent1.putExtra(OrderListActivty.Index, index);
            activity.startActivity(intent1);
        } else if (fromActivity.equals(OrderListActivty.Tag)) {
            goPinDan(activity, index);
        } else if (fromActivity.equals(OrderAcitvity.Tag)) {
            goPinDan(activity, index);
        } else if (fromActivity.equals(JieSuanPinActivity.Tag)){
            goPinDan(activity, index);
        }
        // Runs after navigation in every case, including an unknown origin.
        splashMine();
        AppManager.getAppManager().finishActivity(OrderPayActivity.class);

    }

    /**
     * A successful group order (index 2 with isPinDan true) opens the group screen; anything else
     * opens the order list at index.
     */
    private static void goPinDan(Activity activity,int index){
        if (2 == index && isPinDan) {
            // A positive teamId opens that team's detail, for example teamId 15 sends the string
            // "15" as team_id. Zero opens the group list with status 0.
            if (teamId > 0) {
                Intent intent1 = new Intent(activity, PintuanDetailActivity.class);
                intent1.putExtra("team_id", "" + teamId);
                activity.startActivity(intent1);
            } else {
                Intent intent1 = new Intent(activity, FightGroupActivity.class);
                intent1.putExtra("status", 0);
                activity.startActivity(intent1);
            }
        } else {
            Intent intent1 = new Intent(activity, OrderListActivty.class);
            intent1.putExtra(OrderListActivty.Index, index);
            activity.startActivity(intent1);
        }
    }

}
