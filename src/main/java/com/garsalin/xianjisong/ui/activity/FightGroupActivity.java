/*
 * Shows the signed-in user's group-buy orders as a paged pull-to-refresh list. initView maps the
 * adapter's row actions to other screens and maps the pull gestures to changes in curPage. Every
 * load goes through getData, which checks the stored session key before calling getPintuanList.
 * Page 1 replaces orderArrayList and shows the loading hud; later pages append to the list, and a
 * failed page steps curPage back so the next pull asks for the same page. Two EventBus events
 * reload from page 1, so the activity registers in initView and unregisters in onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.EventBusRefresh;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.OrderList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.PintuanListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的拼团：分页列出自己参加的拼团，每行可看拼团详情、订单详情、商品，拼团中可邀请好友，拼团失败可退款
 */
public class FightGroupActivity extends BaseActivity {
    /**
     * Intent extra key for the status filter that is sent to the server with every request.
     */
    public static final String STATUS = "status";
    private PullToRefreshListView mScrollView;
    private PintuanListAdapter adapter;
    private View emptyView;
    /**
     * One-based number of the last requested page, shared by the pull handlers, both request
     * callbacks and the event handlers.
     */
    private int curPage = 1;
    private int status = 0;
    /**
     * The adapter holds this same list and reads it directly, so the list is changed here and then
     * notifyDataSetChanged is called.
     */
    private ArrayList<Order> orderArrayList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fight_group);
        setTitleText("我的拼团");
        // 筛选状态，调用方传 0（全部）；不传时同样为 0
        status = getIntent().getIntExtra(STATUS, 0);
        // Needed so both onEventMainThread handlers receive events; it must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无拼团信息");

        // The anonymous subclass supplies the adapter's abstract row actions, and each one opens a
        // single screen keyed by fields of the tapped Order.
        adapter = new PintuanListAdapter(context, orderArrayList) {
            @Override
            public void toYaoqing(Order item) {
                Intent intent = new Intent(context, YaoQingFriendActivity.class);
                intent.putExtra(YaoQingFriendActivity.TEAM_ID, item.team_id);
                startActivity(intent);
            }

            @Override
            public void toPintuanDetail(Order item) {
                Intent intent = new Intent(context, PintuanDetailActivity.class);
                intent.putExtra(PintuanDetailActivity.TEAM_ID, item.team_id);
                startActivity(intent);
            }

            @Override
            public void goOrder(Order item) {
                Intent intent = new Intent(context, OrderAcitvity.class);
                intent.putExtra("orderId", item.order_id);
                startActivity(intent);
            }

            @Override
            public void goGoodsDetail(Order item) {
                Intent intent = new Intent(context, GoodsDetailPinActivity.class);
                intent.putExtra(GoodsDetailPinActivity.GOODS_ID, item.goods_id);
                intent.putExtra(GoodsDetailPinActivity.GROUP_ID, item.group_id);
                startActivity(intent);
            }

            @Override
            public void goOrderBack(Order item) {
                Intent intent = new Intent(context, TuiOrderActivity.class);
                intent.putExtra("orderId", item.order_id);
                startActivity(intent);
            }
        };

        mScrollView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Starts with pull-down only; onResponse turns on pull-up once the server reports hasmore.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setAdapter(adapter);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before loading; onFailure or a non-200 reply steps it back.
                curPage++;
                getData();
            }
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // An empty sesskey means no session, so the spinner is stopped and the login screen opens
        // instead of a request; the EventBusBody handler below reloads on "Refurbish".
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            mScrollView.onRefreshComplete();
            startNewActivity(UserLoginActivity.class);
        } else {
            getPintuanList(userKey);
        }
    }

    private void getPintuanList(String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("status", status);
            jsonObject.put("cur_page", curPage);
            // Fixed page size of 10 rows per request.
            jsonObject.put("per_page", 10);
            // Only a first-page load shows the blocking hud, which is why both callbacks dismiss
            // it only when curPage is 1.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_pintuan/pintuan_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("FightGroupActivity", "onFailure " + e.toString());
                    mScrollView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        // Undoes the increment from onPullUpToRefresh so the next pull-up requests
                        // the same page; for example, a failure on page 3 leaves curPage at 2.
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    mScrollView.onRefreshComplete();
                    TLog.e("FightGroupActivity", "onResponse " + jsonString);
                    if (curPage == 1) {
                        hudDismiss();
                        // Page 1 replaces the list, so it is cleared before the reply is parsed
                        // and a reload starts fresh from the server's first page.
                        orderArrayList.clear();
                    }
                    Result<OrderList> result = JSON.parseObject(jsonString, new TypeReference<Result<OrderList>>() {
                    }.getType());
                    if (result.code == 200) {
                        if (result.data != null && result.data.order_list != null) {
                            orderArrayList.addAll(result.data.order_list);
                        }
                        // The empty view is attached only after a successful reply, so the empty
                        // message cannot appear before data has been fetched.
                        mScrollView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                        // Only later pages are rolled back, which keeps curPage at 1 or above.
                        if (curPage > 1) {
                            curPage--;
                        }
                    }
                    // hasmore is read whatever the code is; true offers pull-up as well (BOTH),
                    // false leaves pull-down only.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // JSONObject.put declares JSONException; if it is thrown, the request is never sent
            // and only the trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 从拼团详情返回时刷新
     */
    @Subscribe
    public void onEventMainThread(EventBusRefresh event) {
        // Reloads from page 1 only when the event asks for a refresh.
        if (event.isRresh()) {
            curPage = 1;
            getData();
        }
    }

    /**
     * 登录后刷新
     */
    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // Only the "Refurbish" marker triggers a reload; other EventBusBody posts, such as
        // SearchActivity's, which carry its own Tag, are ignored here.
        if ("Refurbish".equals(event.fromActivity)) {
            curPage = 1;
            getData();
        }
    }
}
