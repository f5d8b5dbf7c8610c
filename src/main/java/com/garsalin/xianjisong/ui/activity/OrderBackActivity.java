/*
 * Shows the return and refund detail for one back_id passed as an intent extra: a status line, the
 * carrier and waybill lines, and a list of back_info rows. getData checks the stored session key
 * and either opens login or calls getOrders, which sends the key and back_id and fills the views
 * from the response. Pull-down, initData and the "Refurbish" event all run this same request. Each
 * successful response replaces the row list shared with OrderBackInfoAdatper.
 */
package com.garsalin.xianjisong.ui.activity;

import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.OrderBackDetail;
import com.garsalin.xianjisong.http.Bean.OrderBackInfo;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.OrderBackInfoAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 退货退款详情
 */

public class OrderBackActivity extends BaseActivity {


    private PullToRefreshScrollView mScrollView;
    private int curPage = 1;
    private OrderBackInfoAdatper adatper;
    // 退款状态
    private TextView tvSate;
    // 承运商家
    private TextView tvWuliuShop;
    private ExpandListView elvOrdersItem;
    /**
     * Rows shared with the adapter; they are cleared on every response, so a refresh replaces rows
     * rather than appending.
     */
    public ArrayList<OrderBackInfo> back_info = new ArrayList<>();
    /**
     * Starts empty but is overwritten in initView, and getStringExtra yields null when the extra
     * is absent.
     */
    public String getBackId = "";
    /**
     * Intent extra key carrying the id sent as back_id.
     */
    public static final String BACK_ID = "back_id";

    private TextView tvWuliuNo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_back);
        setTitleText("退货退款详情");
        EventBus.getDefault().register(this);

        tvSate = (TextView) findViewById(R.id.tv_wuliu_sate);
        tvWuliuShop = (TextView) findViewById(R.id.tv_wuliu_shop);
        tvWuliuNo = (TextView) findViewById(R.id.tv_wuliu_no);

        getBackId = getIntent().getStringExtra(BACK_ID);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Only pull-down is allowed and the mode is never changed, so the gesture never reaches
        // onPullUpToRefresh.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                curPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                curPage++;
                getData();
            }
        });
        adatper = new OrderBackInfoAdatper(context, back_info);
        elvOrdersItem = (ExpandListView) findViewById(R.id.elv_orders_item);
        elvOrdersItem.setAdapter(adatper);


    }

    @Override
    protected void initData() {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody b) {
        // A "Refurbish" event reloads the detail.
        if (b.fromActivity.equals("Refurbish")) {
            curPage = 1;
            getData();
        }
    }

    private void getData() {
        final String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getOrders(userKey);
        }

    }

    /**
     * 获取退货退款详情
     */
    private void getOrders(String userKey) {
        try {
            JSONObject joj = new JSONObject();
            joj.put("key", userKey);
            joj.put("back_id", getBackId);
            // The hud is shown for every request, including pull-down refreshes.
            loadingHud();
            ShopHttpClient.getOnUi("https://shop-api.example/shopapi/index.php/back/back_info", joj, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // On failure the refresh and hud simply stop; no message is shown and the
                    // previous content stays.
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    mScrollView.onRefreshComplete();
                    hudDismiss();
                }

                @Override
                public void onResponse(String result) {
                    mScrollView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam", "onResponse " + result);
                    hudDismiss();
                    // The list is cleared before parsing, so it is emptied even when the response
                    // code is not 200.
                    back_info.clear();

                    Result<OrderBackDetail> orederInfo = JSON.parseObject(result, new TypeReference<Result<OrderBackDetail>>() {
                    }.getType());
                    if(orederInfo.code == 200){
                        tvSate.setText(orederInfo.data.back_type_text);
                        // The carrier and waybill lines are written only when their field is
                        // non-empty; otherwise the text already in those views stays.
                        if(!TextUtils.isEmpty(orederInfo.data.shipping_name)){
                            tvWuliuShop.setText("承运商家:"+orederInfo.data.shipping_name);
                        }
                        if(!TextUtils.isEmpty(orederInfo.data.invoice_no)){
                            tvWuliuNo.setText("运单编号:"+orederInfo.data.invoice_no);
                        }
                        back_info.addAll(orederInfo.data.back_info);
                    }else{
                        errorMsg(orederInfo);
                    }
                    // Runs for both outcomes so the adapter sees the cleared or refilled list.
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
