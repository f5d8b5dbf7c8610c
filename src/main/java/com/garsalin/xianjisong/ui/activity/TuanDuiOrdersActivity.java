/*
 * Shows a paged, pull-to-refresh list of team orders limited to a chosen start and end date.
 * initView reads an optional date range from the launching intent, and initData loads the first
 * page. Picking a date in either picker, or pulling down, restarts at page 1 through getFirstList,
 * while pulling up moves to the next page; getList posts the session key, page and displayed dates
 * and appends the rows it gets back. curPage and orderList are shared by all these paths, and
 * orderList is the list the adapter draws. Tapping a row opens PersonalOrderActivity for that
 * row's user with the current range.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.TimePickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.TeamOrderList;
import com.garsalin.xianjisong.http.Bean.TeamOrderListItem;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.TeamOrderListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class TuanDuiOrdersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These extra keys are used both to read the incoming range and to pass the range on to
     * PersonalOrderActivity.
     */
    public final static String ORDER_START_TIME = "ORDER_START_TIME";
    public final static String ORDER_END_TIME = "ORDER_END_TIME";

    /**
     * Both values are read from the intent in seconds; 0 means no bound was given, and the
     * matching Date then stays null.
     */
    private long orderStartTime = 0;
    private long orderEndTime = 0;

    private TextView editStartTime, editEndTime;
    /**
     * A null date means that side of the range is open, so the picker checks skip it and no extra
     * is sent for it.
     */
    private Date dateStart, dateEnd;
    /**
     * calendarSelect is shared by both pickers as their opening date, so it may still hold the
     * last date set for the other field.
     */
    private Calendar calendarSelect, calendarStart, calendarEnd;

    private TimePickerView pvTime;
    /**
     * The flags give the picker's visible columns as year, month, day, hour, minute and second, so
     * only the date can be chosen.
     */
    private boolean[] type = {true, true, true, false, false, false};

    private View emptyView;
    private PullToRefreshListView lvPull;
    /**
     * Pages are counted from 1. The value is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int curPage = 1;
    public TeamOrderListAdapter adapter;
    public ArrayList<TeamOrderListItem> orderList = new ArrayList<>();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_tuandui_orders);
        setTitleText("团队订单");

        editStartTime = (TextView) findViewById(R.id.tv_start_time);
        editStartTime.setOnClickListener(this);
        editEndTime = (TextView) findViewById(R.id.tv_end_time);
        editEndTime.setOnClickListener(this);

        // Times arrive in seconds
        orderStartTime = getIntent().getLongExtra(ORDER_START_TIME, 0);
        orderEndTime = getIntent().getLongExtra(ORDER_END_TIME, 0);
        TLog.e("TuanDuiOrdersActivity", "orderStartTime: " + orderStartTime);
        TLog.e("TuanDuiOrdersActivity", "orderEndTime: " + orderEndTime);
        if (orderStartTime > 0) {
            // The value is multiplied as a long, so there is no int overflow; for example,
            // 1500000000 seconds becomes 1500000000000 ms.
            dateStart = new Date(orderStartTime * 1000);
            editStartTime.setText(TimeUtils.getTime(dateStart.getTime()));
        }
        if (orderEndTime > 0) {
            dateEnd = new Date(orderEndTime * 1000);
            editEndTime.setText(TimeUtils.getTime(dateEnd.getTime()));
        }
        TLog.e("TuanDuiOrdersActivity", "dateStart2: " + dateStart);
        TLog.e("TuanDuiOrdersActivity", "dateEnd: " + dateEnd);

        calendarSelect = Calendar.getInstance();
        calendarStart = Calendar.getInstance();
        calendarEnd = Calendar.getInstance();
        // Calendar months count from zero, so the picker range runs from 1 January 2015 to 31
        // December 2100.
        calendarStart.set(2015, 0, 1);
        calendarEnd.set(2100, 11, 31);

        lvPull = (PullToRefreshListView) findViewById(R.id.lv_orders_team);
        lvPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirstList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raising the page first means getList asks for the next page. onFailure undoes
                // this, so the next pull asks for the same page again.
                curPage++;
                getList();
            }
        });

        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无数据");
        // Only pull-down works at first; onResponse turns on pull-up when the server reports
        // hasmore.
        lvPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new TeamOrderListAdapter(context, orderList);
        lvPull.setAdapter(adapter);

        lvPull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the pull-to-refresh header
                TeamOrderListItem orderListItem = orderList.get(position - 1);
                Intent intent = new Intent(context, PersonalOrderActivity.class);
                intent.putExtra("USER_ID", orderListItem.user_id);
                // Only the bounds that have been set are passed, so the next screen gets no extra
                // for an open side.
                if (dateStart != null) intent.putExtra(ORDER_START_TIME, dateStart.getTime());
                if (dateEnd != null) intent.putExtra(ORDER_END_TIME, dateEnd.getTime());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        getFirstList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_start_time:
                // With no start date set, the picker opens on whatever calendarSelect last held,
                // which is now or an earlier end date.
                if (dateStart != null) calendarSelect.setTime(dateStart);

                pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Date.compareTo returns -1 when dateEnd is before the chosen date, so a
                        // start later than the end is refused and the old range is kept. A start
                        // equal to the end is accepted.
                        if (dateEnd != null && dateEnd.compareTo(date) == -1) {
                            showErrorMessage("'开始日期'大于'结束日期'，请重新选则 '开始日期'");
                        } else {
                            dateStart = date;
                            editStartTime.setText(TimeUtils.getTime(dateStart.getTime()));
                            // A new range starts again at page 1, so the response replaces the
                            // list instead of adding to it.
                            getFirstList();
                        }
                    }
                })
                        .setRangDate(calendarStart, calendarEnd)
                        .setDate(calendarSelect)
                        .setLabel("", "", "", "", "", "")
                        .setType(type)
                        .build();

                pvTime.show();
                break;

            case R.id.tv_end_time:
                if (dateEnd != null) calendarSelect.setTime(dateEnd);

                pvTime = new TimePickerView.Builder(TuanDuiOrdersActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // This mirrors the start check: an end before the current start is
                        // refused, and an equal date is accepted.
                        if (dateStart != null && dateStart.compareTo(date) == 1) {
                            showErrorMessage("'结束日期'小于'开始日期'，请重新选则 '结束日期'");
                        } else {
                            dateEnd = date;
                            editEndTime.setText(TimeUtils.getTime(dateEnd.getTime()));
                            getFirstList();
                        }
                    }
                })
                        .setRangDate(calendarStart, calendarEnd)
                        .setDate(calendarSelect)
                        .setLabel("", "", "", "", "", "")
                        .setType(type)
                        .build();

                pvTime.show();

                break;

            default:
                break;

        }

    }

    private void getFirstList() {
        // The list is cleared only when a first-page response arrives, so the old rows stay on
        // screen while the request runs.
        curPage = 1;
        getList();
    }


    private void getList() {
        String sesskey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // Without a session key the user is sent to log in and no request is made.
        if (TextUtils.isEmpty(sesskey)) {
            startNewActivity(UserLoginActivity.class);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("key", sesskey);
            jsonObject.put("cur_page", curPage);
            // The range is sent as the text shown in the fields, as formatted by
            // TimeUtils.getTime, not as the Date values.
            jsonObject.put("startTime", editStartTime.getText().toString());
            jsonObject.put("endTime", editEndTime.getText().toString());

            // The loading HUD is used only for page 1. Load-more relies on the list's pull footer,
            // so onFailure and onResponse dismiss the HUD only on page 1.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.postOnUi("https://api.example/shopapi/index.php/User_team/team_order", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // The refresh spinner is stopped on every result, or the list would stay stuck
                    // in its refreshing state.
                    lvPull.onRefreshComplete();
                    // A failed first load only closes the HUD. A failed load-more rolls curPage
                    // back so the page is not skipped.
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    lvPull.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                        orderList.clear();
                    }
                    TLog.e("VersonInfo", "onResponse " + jsonString);

                    Result<TeamOrderList> result = JSON.parseObject(jsonString, new TypeReference<Result<TeamOrderList>>() {
                    }.getType());
                    // The empty view is set only after a response, so the placeholder does not
                    // flash before the first data arrives.
                    lvPull.setEmptyView(emptyView);
                    if (result.code == 200) {
                        if (result.data.orderList != null) {
                            orderList.addAll(result.data.orderList);
                        }
                    } else {
                        // On a non-200 code the rows already shown are kept, and hasmore below
                        // still decides the pull mode.
                        errorMsg(result);
                    }

                    // hasmore decides whether pull-up stays on, so the last page turns load-more
                    // off.
                    if (result.hasmore) {
                        lvPull.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        lvPull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // This catch covers only building the body and starting the request; exceptions thrown
            // later in the callbacks do not reach it.
            e.printStackTrace();
        }
    }


}
