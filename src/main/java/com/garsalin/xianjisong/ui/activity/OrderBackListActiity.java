/*
 * Shows the user's return and after-sales requests in a paged pull-to-refresh list. curPage drives
 * paging: page 1 shows the hud and replaces the list, later pages append, and a failed later page
 * steps curPage back. The server's hasmore flag turns pull-up loading on or off. The adapter's
 * cancel hook asks for confirmation and then calls cancel, which removes the row on success. While
 * registered on EventBus, a delivery event hides the delivery option on the matching row, and a
 * "Refurbish" event reloads from page 1.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.DialogInterface;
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
import com.garsalin.xianjisong.http.Bean.OrderBack;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.OrderBackListAdapter;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class OrderBackListActiity extends BaseActivity {
    private OrderBackListAdapter adapter;
    private PullToRefreshListView mScrollView;
    private View emptyView;
    /**
     * One-based page number shared by the refresh listener, getOrders and the event handler.
     */
    private int curPage = 1;
    /**
     * The adapter is given this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<OrderBack> orderArrayList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_back_list);
        setTitleText("退货/售后");
        // The anonymous subclass supplies the cancel behaviour, routing the adapter's request
        // through a confirmation dialog to cancel.
        adapter = new OrderBackListAdapter(context, orderArrayList) {
            @Override
            public void cancleOrder(final OrderBack item) {
                DialogUtils.getAlertDialog(OrderBackListActiity.this.context, "是否取消该申请？").setPositiveButton("取消申请", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OrderBackListActiity.this.cancel(item);
                    }
                }).setNegativeButton("不取消", null).show();
            }
        };
        // Registered here and unregistered in onDestroy, so events are received only while this
        // screen exists.
        EventBus.getDefault().register(this);
        mScrollView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Pull-up starts off; getOrders turns it on only when the server reports more pages.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setAdapter(adapter);
        emptyView = findViewById(R.id.rl_empty);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty_view);
        tvEmpty.setText("暂无退货售后信息");
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; onFailure undoes this if the load
                // fails.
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
        // Without a stored session key, the login screen opens instead of a request.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getOrders(userKey);
        }
    }


    private void getOrders(String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("cur_page", curPage);

            // Only a full reload blocks with the hud; paging relies on the list's own footer
            // indicator.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/back/back_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    mScrollView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        // For example, if page 2 fails, curPage returns to 1, so the next pull-up
                        // asks for page 2 again.
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    mScrollView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    if (curPage == 1) {
                        hudDismiss();
                        // Clearing only on page 1 makes a pull-down replace the list while later
                        // pages append to it.
                        orderArrayList.clear();
                    }
                    Result<ArrayList<OrderBack>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<OrderBack>>>() {
                    }.getType());
                    if (result.code == 200) {
                        orderArrayList.addAll(result.data);
                        // The empty view is attached only after a successful load, so it does not
                        // flash before data arrive.
                        mScrollView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }

                    // hasmore is read whether or not the code was 200.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels one request on the server and, on success, drops that row locally without a reload.
     */
    private void cancel(final OrderBack orderBack) {
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("back_id", orderBack.back_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/back/cancel_back_order", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<Integer> result = JSON.parseObject(jsonString, new TypeReference<Result<Integer>>() {
                        }.getType());
                        if (result.code == 200) {
                            // Removes the exact item the adapter passed in, so no further lookup
                            // by id is needed.
                            orderArrayList.remove(orderBack);
                            adapter.notifyDataSetChanged();
                            showSuccessMessage(result.msg);
                        } else {
                            errorMsg(result);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // Rows are matched by back_id, and every matching row has its delivery option hidden.
        if (event.fromActivity.equals(OrderBackDeliveryActivity.Tag)) {
            for (int i = 0; i < orderArrayList.size(); i++) {
                if (orderArrayList.get(i).back_id.equals(event.id)) {
                    orderArrayList.get(i).show_delivery = false;
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (event.fromActivity.equals("Refurbish")) {
            curPage = 1;
            getData();
        }
    }
}
