/*
 * Shows one team member's orders, for the user_id in the intent, filtered by a start and end date
 * and loaded page by page. Pull-down and any date change reset curPage to 1 and reload; pull-up
 * advances it. curPage is shared state between these triggers and the response callback, which
 * reads it to choose between replacing and appending, and whether to dismiss the loading
 * indicator. The server receives the texts shown in the two time fields, not the Date objects.
 */
package com.garsalin.xianjisong.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.TimePickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.http.Bean.OrderList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.exception.CipherException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.PersonalOrderAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//团队个人订单
public class PersonalOrderActivity extends BaseActivity implements View.OnClickListener {
    private Calendar calendarSelect;
    private TimePickerView pvTime;
    private int curPage = 1;
    private long orderStartTime = 0, orderEndTime = 0;
    private Calendar calendarStart = Calendar.getInstance();
    private Calendar calendarEnd = Calendar.getInstance();
    /**
     * Picker field flags: year, month and day are shown, and hour, minute and second are hidden.
     */
    private boolean[] type = new boolean[]{true, true, true, false, false, false};
    private ArrayList<Order> orderArrayList = new ArrayList<>();
    private TextView editStartTime;
    private TextView editEndTime;
    /**
     * Null until set from the intent or a picker; each picker compares against the other date to
     * keep start no later than end.
     */
    private Date dateStart, dateEnd;
    private PersonalOrderAdapter adapter;
    private PullToRefreshListView mScrollView;
    private View emptyView;
    private TextView tvEmpty;
    private String user_id;
    public static final String USER_ID = "USER_ID";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal_order);
        setTitleText("团队个人订单");
        user_id = getIntent().getStringExtra(USER_ID);
        editStartTime = (TextView) findViewById(R.id.tv_start_time);
        editStartTime.setOnClickListener(this);
        editEndTime = (TextView) findViewById(R.id.tv_end_time);
        editEndTime.setOnClickListener(this);
        // Values are epoch milliseconds. Zero or a missing extra leaves the field text and the
        // Date unset.
        orderStartTime = getIntent().getLongExtra("ORDER_START_TIME", 0);
        orderEndTime = getIntent().getLongExtra("ORDER_END_TIME", 0);
        TLog.e("TuanDuiOrdersActivity", "orderStartTime: " + orderStartTime);
        TLog.e("TuanDuiOrdersActivity", "orderEndTime: " + orderEndTime);
        if (orderStartTime > 0) {
            dateStart = new Date(orderStartTime);
            editStartTime.setText(TimeUtils.getTime(dateStart.getTime()));
        }
        if (orderEndTime > 0) {
            dateEnd = new Date(orderEndTime);
            editEndTime.setText(TimeUtils.getTime(dateEnd.getTime()));
        }
        TLog.e("TuanDuiOrdersActivity", "dateStart2: " + dateStart);
        TLog.e("TuanDuiOrdersActivity", "dateEnd: " + dateEnd);
        calendarSelect = Calendar.getInstance();
        // Calendar months are zero-based, so the picker range runs from 1 January 2015 to 31
        // December 2100, keeping the time of day of creation.
        calendarStart.set(2015, 0, 1);
        calendarEnd.set(2100, 11, 31);
        emptyView = findViewById(R.id.rl_empty);
        tvEmpty = (TextView) findViewById(R.id.tv_empty_view);
        tvEmpty.setText("暂无订单");
        adapter = new PersonalOrderAdapter(context, orderArrayList);
        mScrollView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Both directions are allowed at first. A response with hasmore false narrows this to
        // pull-down only.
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
                // The page number goes up before the request. It is rolled back on failure, so
                // a retry asks for the same page again.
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
        String key = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(key)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getOrdersList(key);
        }
    }

    private void getOrdersList(String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("cur_page", curPage);
            // The filter values are the current field texts, so a field never set sends whatever
            // text the layout gives it.
            jsonObject.put("startTime", editStartTime.getText().toString());
            jsonObject.put("endTime", editEndTime.getText().toString());
            jsonObject.put("user_id", user_id);
            // The blocking indicator is used only for page 1; later pages show only the list's own
            // refresh indicator.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.postOnUi("https://api.example/shopapi/index.php/User_team/userOrderList", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    // Ends the pull animation on every outcome.
                    mScrollView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String response) {
                    mScrollView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam", "onResponse " + response);
                    // Page 1 replaces the list. It is cleared before the result is checked, so a
                    // non-200 answer on page 1 also leaves it empty.
                    if (curPage == 1) {
                        hudDismiss();
                        orderArrayList.clear();
                    }
                    Result<OrderList> result = JSON.parseObject(response, new TypeReference<Result<OrderList>>() {
                    }.getType());
                    // Attached only after a response, so the empty view does not show while the
                    // first page is loading.
                    mScrollView.setEmptyView(emptyView);
                    if (result.code == 200) {
                        if (result.data.order_list != null) {
                            orderArrayList.addAll(result.data.order_list);
                        }
                    } else {
                        errorMsg(result);
                    }
                    // hasmore decides whether pull-up stays available. For example, an answer with
                    // hasmore false switches to PULL_FROM_START, and a later pull-down answer with
                    // hasmore true restores BOTH. It is read even when code is not 200.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                // Both pickers share calendarSelect. With no start date yet, this picker opens at
                // whatever it last held: the creation time, or dateEnd if the end picker was
                // opened first.
                if (dateStart != null) {
                    calendarSelect.setTime(dateStart);
                }
                pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Date.compareTo gives -1 when dateEnd is before the picked date, so a
                        // start later than the end is rejected and an equal date is accepted.
                        // Example: with end 10 March, picking 11 March as start is rejected.
                        if (dateEnd != null && dateEnd.compareTo(date) == -1) {
                            showErrorMessage("'开始日期'大于'结束日期'，请重新选则 '开始日期'");
                        } else {
                            dateStart = date;
                            editStartTime.setText(TimeUtils.getTime(dateStart.getTime()));
                            // A new date restarts from page 1, so the list is replaced, not
                            // appended.
                            curPage = 1;
                            getData();
                        }
                    }
                }).setRangDate(calendarStart, calendarEnd).setDate(calendarSelect).setLabel("", "", "", "", "", "").setType(type).build();
                pvTime.show();
                break;
            case R.id.tv_end_time:
                if (dateEnd != null) {
                    calendarSelect.setTime(dateEnd);
                }
                pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Mirrors the start check: compareTo returning 1 means the start is after
                        // the picked end, and equal dates pass.
                        if (dateStart != null && dateStart.compareTo(date) == 1) {
                            showErrorMessage("'结束日期'小于'开始日期'，请重新选则 '结束日期'");
                        } else {
                            dateEnd = date;
                            editEndTime.setText(TimeUtils.getTime(dateEnd.getTime()));
                            curPage = 1;
                            getData();
                        }
                    }
                }).setRangDate(calendarStart, calendarEnd).setDate(calendarSelect).setLabel("", "", "", "", "", "").setType(type).build();
                pvTime.show();
                break;
        }
    }
}
