/*
 * Shows the account's earnings total and a paged list of balance changes, with a title button for
 * the withdrawal list and a row that opens the withdrawal screen. getData sends the session key,
 * the page and a page size of 20. Its callback writes the total through setTextSize and fills the
 * list shared with MoneyListAdapter. Pull-down, initData and the "Refurbish" event reload page 1,
 * and pull-up, allowed only while the server reports more rows, loads the next page. Tapping a row
 * packs its amount, formatted time and description into an AccoutMX extra for AccoutMXActivity.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.AccoutMX;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Money;
import com.garsalin.xianjisong.http.Bean.MoneyList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.MoneyListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 我的 账户余额
 */

public class MoneyActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView lvJiFen;
    private MoneyListAdapter adapter;
    private TextView tvTotal;
    /**
     * Page number counted from 1; pull-up increments it and onFailure rolls it back for pages
     * after the first.
     */
    private int currPage = 1;
    public ArrayList<MoneyList> list = new ArrayList<>();
    /**
     * Pattern used to format a row's change time when the detail screen is opened.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private View emptyView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_money);
        setTitleText("总收益");
        EventBus.getDefault().register(this);

        findViewById(R.id.rl_tixian).setOnClickListener(this);
        titleRightClick("提现明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TiXianListActivity.class);
                startActivity(intent);
            }
        });
        emptyView = findViewById(R.id.rl_empty);
        TextView emptyTv = (TextView) findViewById(R.id.tv_empty_view);
        emptyTv.setText("暂无收益记录");
        tvTotal = (TextView) findViewById(R.id.tv_total);
        lvJiFen = (PullToRefreshListView) findViewById(R.id.lv_jifen);
        adapter = new MoneyListAdapter(context, list);
        lvJiFen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage++;
                getData();
            }
        });
        // Starts as pull-down only; onResponse switches to BOTH while hasmore is true.
        lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvJiFen.setAdapter(adapter);
        lvJiFen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the data index, so position 1 maps to
                // list.get(0).
                MoneyList moneyList = list.get(position - 1);
                Intent intent = new Intent(MoneyActivity.this, AccoutMXActivity.class);
                AccoutMX account = new AccoutMX();
                account.money = moneyList.user_money;
                // change_time is scaled by 1000L in long arithmetic before formatting, so a value
                // like 1600000000 becomes 1600000000000 without int overflow.
                account.time = TimeUtils.getTime(moneyList.change_time * 1000L, dateFormat);
                account.yuanyin = moneyList.change_desc;
                intent.putExtra("AccoutMX", account);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        currPage = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody b) {
        if (b.fromActivity.equals("Refurbish")) {
            currPage = 1;
            getData();
        }
    }

    private void getData() {
        final String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // Without a session key the user goes straight to login and no request is sent.
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            JSONObject joj = new JSONObject();
            try {
                joj.put("cur_page", currPage);
                joj.put("key", userKey);
                joj.put("per_page", 20);
                // Only the first page shows the blocking hud.
                if (currPage == 1) {
                    loadingHud();
                }

                ShopHttpClient.getOnUi("https://shop-api.example/shopapi/index.php/Account/getAccountDetail?", joj, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        lvJiFen.onRefreshComplete();
                        if (currPage == 1) {
                            hudDismiss();
                        } else {
                            currPage--;
                        }
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String result) {
                        lvJiFen.onRefreshComplete();
                        TLog.e("getGoodsAttrParam", "onResponse " + result);
                        // A page 1 response replaces the rows; later pages append to them.
                        if (currPage == 1) {
                            hudDismiss();
                            list.clear();
                        }
                        Result<Money> allJFErrorMorny = JSON.parseObject(result, new TypeReference<Result<Money>>() {
                        }.getType());

                        if (allJFErrorMorny.code == 200) {
                            // The total is turned into a string and shown with a smaller decimal
                            // part.
                            setTextSize(tvTotal, "" + allJFErrorMorny.data.total);
                            list.addAll(allJFErrorMorny.data.list);
                            lvJiFen.setEmptyView(emptyView);
                        } else {
                            errorMsg(allJFErrorMorny);
                        }
                        // Pull-up stays allowed only while the server says more rows exist.
                        if (allJFErrorMorny.hasmore) {
                            lvJiFen.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The first character keeps scale 1.0, and when the text has a decimal point the last three
     * characters shrink to 70%. For "128.50", of length 6, ".50" at 3..6 is shrunk.
     */
    private void setTextSize(TextView tvTotal, String morny) {
        SpannableString msp = new SpannableString(morny);
        msp.setSpan(new RelativeSizeSpan(1.0f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (morny.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f), morny.length() - 3, morny.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvTotal.setText(msp);
    }

    @Override
    public void onClick(View v) {
        // The withdrawal row is the only view given this listener.
        switch (v.getId()) {
            case R.id.rl_tixian:
                Intent TiXianActivity = new Intent(context, TiXianActivity.class);
                startActivity(TiXianActivity);
                break;
        }
    }
}
