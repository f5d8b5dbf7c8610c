/*
 * Shows the signed-in user's orders in a pull-to-refresh list with five filter tabs. The selected
 * tab index is mapped by juageTape to the server's type filter and empty-list text. getData and
 * getOrders then fetch numbered pages into orderArrayList, which the adapter shares. Adapter row
 * actions open confirmation dialogs that lead to cancleOrder or sureOrder, and their server
 * replies go through splash to update or drop the row. EventBus messages from other order screens
 * patch rows or trigger a reload; registration in initView is paired with unregistration in
 * onDestroy.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.application.AppManager;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.OrderDetail;
import com.garsalin.xianjisong.http.Bean.OrderList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.OrderListAdapter;
import com.garsalin.xianjisong.ui.fragment.MineFrgment;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class OrderListActivty extends BaseActivity implements View.OnClickListener {
    public static final String Tag=OrderListActivty.class.getSimpleName();
    /**
     * Intent extra key under which the current type filter is passed to the order detail screen.
     */
    public static final String TYPE = "Order_type";
    /**
     * Intent extra key read in initView to choose the starting tab; absent means tab 0.
     */
    public static String Index="index";

    private PullToRefreshListView mScrollView;
    private View emptyView;
    private TextView tvEmpty;
    private OrderListAdapter adapter;
    /**
     * Selected tab, 0 to 4 matching rl_click0..rl_click4; juageTape leaves type unchanged for any
     * other value.
     */
    public int index=0;

    /**
     * One-based page sent as cur_page. Page 1 replaces the list and shows the loading HUD, while
     * higher pages append.
     */
    private int curPage = 1;

    /**
     * Filled in tab order 0..4 by intTab, in step with textViews; setCurrentTab indexes both lists
     * with the same i, so their sizes and order must match.
     */
    private ArrayList<View> views=new ArrayList<View>();
    private ArrayList<TextView> textViews=new ArrayList<TextView>();

    /**
     * Filter string sent with every list request; splash also uses it to choose between updating a
     * row in place and removing it.
     */
    private String type="all";

    /**
     * The same instance handed to the adapter, so the list refreshes by mutating this list and
     * calling notify; reassigning it would detach the adapter.
     */
    private ArrayList<Order> orderArrayList = new ArrayList<>();
    /**
     * When true, the next onResume reloads page 1. It starts true so the first resume loads, and
     * opening the refund list sets it again so returning reloads.
     */
    private boolean isRrash=true;

    @Override
    public void back(View view) {
        // Closes this screen through AppManager by its simple class name, the same way the back
        // key does.
        AppManager.getAppManager().finishActivity(OrderListActivty.class.getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(OrderListActivty.class.getSimpleName());
        }
        // Returning true marks the key event as handled, so default processing does not also act
        // on it.
        return true;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order);
        Intent intent=getIntent();
        index=intent.getIntExtra(Index,0);

        // Required for onEventMainThread to receive messages; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setTitleText("我的订单");
        titleRightClick("退款/售后", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, OrderBackListActiity.class);
                startActivity(intent);
                // Forces a fresh page-1 load when the user comes back from the refund list.
                isRrash=true;
            }
        });
        emptyView = findViewById(R.id.rl_empty);
        tvEmpty = (TextView) findViewById(R.id.tv_empty_view);

        // Row actions are routed back to this activity. sure and cancle ask for confirmation
        // first, and their null negative listeners just close the dialog.
        adapter = new OrderListAdapter(context, orderArrayList) {

            @Override
            public void sure(final Order order) {
                DialogUtils.getAlertDialog(OrderListActivty.this.context, "您确认已经收到货物了吗？\n( 注:正在退货的申请将被取消。)")
                        .setPositiveButton("已收到", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sureOrder(order);
                            }
                        })
                        .setNegativeButton("没收到", null)
                        .show();

            }

            @Override
            public void cancle(final Order order) {
                DialogUtils.getAlertDialog(OrderListActivty.this.context, "是否取消该订单？")
                        .setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancleOrder(order);

                            }
                        })
                        .setNegativeButton("不取消", null)
                        .show();
            }

            @Override
            public void goOrder(Order order) {
                Intent intent = new Intent(OrderListActivty.this.context, OrderAcitvity.class);
                intent.putExtra("orderId", order.order_id);
                intent.putExtra(OrderAcitvity.ORDER_STATE, order.order_state);
                // Passes the current filter along with the order id and state.
                intent.putExtra(TYPE, OrderListActivty.this.type);
                OrderListActivty.this.context.startActivity(intent);
            }

            @Override
            public void goOrderBack(Order order) {
                Intent intent = new Intent(OrderListActivty.this.context, TuiOrderActivity.class);
                intent.putExtra("orderId", order.order_id);
                OrderListActivty.this.context.startActivity(intent);
            }
        };
        mScrollView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // BOTH enables pull-down to reload page 1 and pull-up for the next page; getOrders narrows
        // this to PULL_FROM_START when the server reports no more pages.
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mScrollView.setAdapter(adapter);

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; a failure in getOrders steps it back so the same
                // page is requested again on the next pull.
                curPage++;
                getData();
            }
        });
        intTab();

    }


    private void intTab() {
        RelativeLayout rl0 = (RelativeLayout) findViewById(R.id.rl_click0);
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_click1);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_click2);
        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl_click3);
        RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.rl_click4);
        rl0.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);

        View view0 = findViewById(R.id.view_click_0);
        View view1 = findViewById(R.id.view_click_1);
        View view2 = findViewById(R.id.view_click_2);
        View view3 = findViewById(R.id.view_click_3);
        View view4 = findViewById(R.id.view_click_4);
        views.add(view0);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        TextView textView0 = (TextView) findViewById(R.id.txt0);
        TextView textView1 = (TextView) findViewById(R.id.txt1);
        TextView textView2 = (TextView) findViewById(R.id.txt2);
        TextView textView3 = (TextView) findViewById(R.id.txt3);
        TextView textView4 = (TextView) findViewById(R.id.txt4);
        textViews.add(textView0);
        textViews.add(textView1);
        textViews.add(textView2);
        textViews.add(textView3);
        textViews.add(textView4);
        // Must run after both lists are filled, since setCurrentTab indexes into them.
        setCurrentTab(index);
    }

    private void setCurrentTab(int index) {
        // The selected tab's label turns green_1 and the others gray_1.
        for (int i = 0; i < views.size(); i++) {
            if (i == index) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.green_1));
                views.get(i).setVisibility(View.GONE);

            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.gray_1));
                views.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Example: on the first resume the flag is true, so curPage becomes 1, type is derived
        // from index, page 1 loads and the flag clears. Later resumes, such as returning from
        // order detail, do not reload; rows are then kept current through EventBus.
        if (isRrash) {
            curPage = 1;
            // Must run before getData so the request carries the current tab's type.
            juageTape();
            getData();
            isRrash=false;
        }
    }

    private void getData() {
        // An empty session key means not signed in, so the login screen opens instead of a
        // request; curPage keeps whatever the caller set.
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
            jsonObject.put("type", type);
            // The HUD appears only for the first page; pull-up loads rely on the list's own footer
            // indicator.
            if (curPage==1){
                loadingHud();
            }

            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/order/order_list", jsonObject, new OkHttpCallBack() {


                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // Called on both outcomes so the pull indicator never stays spinning.
                    mScrollView.onRefreshComplete();
                    if (curPage==1) {
                        hudDismiss();
                    } else {
                        // Example: a pull-up from page 2 sets curPage to 3; on failure it drops
                        // back to 2, so the next pull asks for page 3 again.
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    mScrollView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    if (curPage==1) {
                        hudDismiss();
                        // Cleared only once a page-1 reply arrives, so the old rows stay visible
                        // during the reload and are dropped even if the reply is an error.
                        orderArrayList.clear();
                    }
                    Result<OrderList> result = (Result<OrderList>) JSON.parseObject(jsonString, new TypeReference<Result<OrderList>>() {
                    }.getType());
                    // A code of 200 means success; any other code is shown through errorMsg, and
                    // the list keeps its rows, or stays empty if this was page 1.
                    if (result.code == 200) {
                        orderArrayList.addAll(result.data.order_list);
                        // The empty view is attached only after a successful load, so it cannot
                        // flash before data arrives.
                        mScrollView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);

                    }
                    // hasmore decides whether pull-up paging stays available.
                    if (result.hasmore)
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    else
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // Notified on every reply, because a page-1 clear happens even when the code
                    // is not 200.
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void juageTape() {
        // Tab 0 requests all orders, 1 awaiting payment, 2 awaiting shipment, 3 awaiting receipt
        // and 4 awaiting comment, each with its own empty-list text.
        if (index==0){
            type="all";
            tvEmpty.setText("暂无订单信息");
        }else if(index==1){
            type="await_pay";
            tvEmpty.setText("暂无待付款订单");
        }else if (index==2){
            type="await_ship";
            tvEmpty.setText("暂无待发货订单");
        }else if (index==3){
            type="await_receipt";
            tvEmpty.setText("暂无待收货订单");
        }else if (index==4){
            type="await_comment";
            tvEmpty.setText("暂无待评价订单");
        }
    }

    /**
     * Runs in this order: highlight the tab, reset to page 1, clear and notify at once so the
     * previous tab's rows disappear, set the new type, then fetch.
     */
    private void tabOnClick(){
        setCurrentTab(index);
        curPage = 1;
        orderArrayList.clear();
        adapter.notifyDataSetChanged();
        juageTape();
        getData();
    }

    @Override
    public void onClick(View v) {
        // Each tab only sets index and then shares tabOnClick.
        switch (v.getId()){
            case R.id.rl_click0:
                index=0;
                tabOnClick();
                break;
            case R.id.rl_click1:
                index=1;
                tabOnClick();
                break;
            case R.id.rl_click2:
                index=2;
                tabOnClick();
                break;
            case R.id.rl_click3:
                index=3;
                tabOnClick();
                break;
            case R.id.rl_click4:
                index=4;
                tabOnClick();
                break;
        }
    }

    /**
     *  取消订单
     * @param order
     */
    private void cancleOrder(final Order order){
        // Uses the same session check as getData. On success the server returns the updated
        // order_detail, which splash merges into the tapped row.
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("order_id", order.order_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/order/cancel_order", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // A failure only hides the HUD; no message is shown and the row is
                        // unchanged.
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderDetail> result = (Result<OrderDetail>) JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                        }.getType());
                        if (result.code == 200) {
                            Order orderTmp= result.data.order_detail;
                            splash(order,orderTmp);
                        } else {
                            errorMsg(result);
                        }
                        // Notified even on error codes; on success this shows the field changes or
                        // the removal made by splash.
                        adapter.notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 确定收货
     * @param order
     */
    private void sureOrder( final Order order){
        // Follows the same flow as cancleOrder but sends the order to the received endpoint.
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("order_id", order.order_id);
                loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/order/received", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        hudDismiss();
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        hudDismiss();
                        Result<OrderDetail> result = (Result<OrderDetail>) JSON.parseObject(jsonString, new TypeReference<Result<OrderDetail>>() {
                        }.getType());
                        if (result.code == 200) {
                            Order orderTmp = result.data.order_detail;
                            splash(order,orderTmp);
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

    /**
     * 刷新订单状态
     * @param order
     * @param orderTmp
     */
    private void splash(Order order, Order orderTmp){

        // On the all tab the row stays and its status fields are copied from the fresh copy, but
        // only when that copy is non-null and has the same order_id.
        if (type.equals("all")) {
            if (orderTmp != null&&order.order_id.equals(orderTmp.order_id)) {
                    order.if_pay = orderTmp.if_pay;
                    order.if_cancel = orderTmp.if_cancel;
                    order.if_receive = orderTmp.if_receive;
                    order.if_deliver = orderTmp.if_deliver;
                    order.if_return_money = orderTmp.if_return_money;
                    order.if_comment = orderTmp.if_comment;
                    order.order_state = orderTmp.order_state;
                    order.order_state_name = orderTmp.order_state_name;
            }
        } else {
            // On a filtered tab a changed order no longer fits the tab, for example a cancelled
            // order on the awaiting-payment tab, so the row is removed and MineFrgment is told
            // through EventBus. Callers must notify the adapter themselves.
            if (orderArrayList.contains(order)) {
                orderArrayList.remove(order);
               splashMine();

            }

        }

    }

    private void splashMine() {
        EventBusBody body = new EventBusBody();
        // Marks the message with MineFrgment.Tag as fromActivity; this activity's own handler has
        // no branch for that value.
        body.fromActivity = MineFrgment.Tag;
        EventBus.getDefault().post(body);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {

        // Messages from OrderAcitvity or PingJiaOrderActivity carry the updated order. Matching
        // rows go through splash, so on a filtered tab they are removed rather than patched.
        if (event.fromActivity.equals(OrderAcitvity.Tag)||event.fromActivity.equals(PingJiaOrderActivity.Tag)) {
            Order orderTmp = event.order;
            TLog.e("onEventMainThread", "list:PingJiaOrderActivity" + orderTmp.order_id);
            if (orderArrayList.size()>0){
                for (int i = 0; i < orderArrayList.size(); i++) {
                    if (orderArrayList.get(i).order_id.equals(orderTmp.order_id)) {
                        splash(orderArrayList.get(i),orderTmp);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }else if(event.fromActivity.equals(TuiHuoActivity.Tag)&&event.name.equals("ORDER")||event.fromActivity.equals(TuiOrderActivity.Tag)) {
            TLog.e("onEventMainThread", "list:ORDER");
            Order orderTmp = event.order;
            if (orderArrayList.size()>0) {
                for (int i = 0; i < orderArrayList.size(); i++) {
                    if (orderArrayList.get(i).order_id.equals(orderTmp.order_id)) {
                        Order order = orderArrayList.get(i);
                        order.if_pay = orderTmp.if_pay;
                        order.if_cancel = orderTmp.if_cancel;
                        order.if_receive = orderTmp.if_receive;
                        order.if_deliver = orderTmp.if_deliver;
                        order.if_return_money = orderTmp.if_return_money;
                        order.if_comment = orderTmp.if_comment;
                        order.order_state = orderTmp.order_state;
                        order.order_state_name = orderTmp.order_state_name;
                        TLog.e("onEventMainThread", "list:ORDER" + orderTmp.order_state_name);
                        adapter.notifyDataSetInvalidated();

                    }


                }
            }
        }else if (event.fromActivity.equals("Refurbish")){
            curPage = 1;
            getData();
        }

    }


}
