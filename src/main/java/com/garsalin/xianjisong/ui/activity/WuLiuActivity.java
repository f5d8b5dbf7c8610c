/*
 * Shows the delivery-tracking screen for one order. It is keyed by order id, order type and
 * delivery id taken from the launching intent. A header with three text views sits above a
 * ListView whose adapter reads wuLiuString. Data loads once in initData and again whenever a
 * "Refurbish" EventBusBody arrives. Each load first needs a stored "sesskey"; without one the
 * login screen opens instead. Otherwise a request goes to the order_delivery endpoint under a
 * loading hud, and the list is redrawn when it answers.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.InvoiceContent;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.WuLiu;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.WuLiuAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class WuLiuActivity extends BaseActivity {

    /**
     * Built over wuLiuString, so it only redraws what that list holds when notifyDataSetChanged is
     * called.
     */
    private WuLiuAdatper adatper;
    private View emptyView;
    private ListView lvWuLiu;
    private TextView tvWuliuSate, tvWuliuShop, tvWuliuNo;

    public static String ORDER_ID = "orderId";
    private String orderId = "";

    public static String ORDER_TYPE = "ORDER_TYPE";
    /**
     * The adapter keeps this same list instance, so it must be changed in place rather than
     * replaced.
     */
    private ArrayList<InvoiceContent> wuLiuString = new ArrayList<>();

    public static String DELIVERY_ID = "DELIVERY_ID";
    /**
     * Sent as the request's "type"; stays 1 when the ORDER_TYPE extra is missing.
     */
    private int type = 1;
    private String delivery_id = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wuliu);
        Intent intent = getIntent();
        orderId = intent.getStringExtra(ORDER_ID);
        type = intent.getIntExtra(ORDER_TYPE, 1);
        delivery_id = intent.getStringExtra(DELIVERY_ID);
        // Registered here and unregistered in onDestroy; both calls must stay paired or a finished
        // screen keeps receiving events.
        EventBus.getDefault().register(this);

        setTitleText("物流详情");

        emptyView = findViewById(R.id.rl_empty);
        TextView textView = (TextView) findViewById(R.id.tv_empty_view);
        textView.setText("暂无物流信息");

        View viewHead = View.inflate(context, R.layout.view_head_wuliu, null);
        tvWuliuSate = (TextView) viewHead.findViewById(R.id.tv_wuliu_sate);
        tvWuliuShop = (TextView) viewHead.findViewById(R.id.tv_wuliu_shop);
        tvWuliuNo = (TextView) viewHead.findViewById(R.id.tv_wuliu_no);

        lvWuLiu = (ListView) findViewById(R.id.lv_wuliu);
        // The header is added before setAdapter, which older ListView versions require.
        lvWuLiu.addHeaderView(viewHead);
        adatper = new WuLiuAdatper(context, wuLiuString);
        lvWuLiu.setAdapter(adatper);
    }


    @Override
    protected void initData() {
        getData();
    }

    /**
     * Every load checks the session key first, so a logged-out user is sent to UserLoginActivity
     * and no request is made.
     */
    private void getData() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getWuliu(userKey);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * No threadMode is given, so EventBus calls this on the posting thread; the method name does
     * not change that.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // Only the "Refurbish" tag reloads. For example, the event XiuGoodsActivity posts carries
        // its class name and is ignored here.
        if (event.fromActivity.equals("Refurbish")) {
            getData();
        }
    }

    /**
     * Sends the session key, order id, type and delivery id as query data. The hud stays up until
     * either callback dismisses it.
     */
    private void getWuliu(String key) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("order_id", orderId);
            jsonObject.put("type", type);
            jsonObject.put("delivery_id", delivery_id);

            loadingHud();
            String path = "https://shop.example/shopapi/index.php/order/order_delivery";
            ShopHttpClient.getOnUi(path, jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException ex) {
                    TLog.e("VersonInfo", "onFailure " + ex.toString());
                    hudDismiss();
                    // A failed request shows a network hint; the list keeps its previous rows.
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    hudDismiss();

                    // The anonymous TypeReference keeps the generic Result<WuLiu> type so fastjson
                    // can build the nested WuLiu.
                    Result<WuLiu> result = JSON.parseObject(jsonString, new TypeReference<Result<WuLiu>>() {
                    }.getType());

                    // The adapter redraws from wuLiuString.
                    adatper.notifyDataSetChanged();


                }
            });

        } catch (Exception e) {
            // A JSONException from put or anything thrown while starting the request is only
            // printed.
            e.printStackTrace();
        }


    }

}
