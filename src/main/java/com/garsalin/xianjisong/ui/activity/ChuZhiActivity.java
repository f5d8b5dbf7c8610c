/*
 * Shows the user's stored-value card log page by page, with the total above it, and opens a detail
 * screen for a tapped entry. currPage is shared state: pull-down and initData reset it to 1,
 * pull-up raises it, and getData sends it with a page size of 20. Page 1 shows the loading
 * indicator and replaces the list, later pages append, and the server's hasmore flag decides
 * whether pull-up is offered. The activity listens on EventBus from initView to onDestroy and
 * reloads from page 1 on a "Refurbish" event.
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
import com.garsalin.xianjisong.http.Bean.ChuZhiKa;
import com.garsalin.xianjisong.http.Bean.ChuZhiKaList;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.ChuZhiListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ChuZhiActivity extends BaseActivity {

    /**
     * Page last requested; it starts at 1 and is sent as cur_page.
     */
    private int currPage = 1;

    private PullToRefreshListView lvJiFen;
    private TextView tvTotal;
    private View emptyView;
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    public ArrayList<ChuZhiKaList> list = new ArrayList<>();
    private ChuZhiListAdapter adapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void initView() {
        setContentView(R.layout.activity_money1);
        setTitleText("V币");
        EventBus.getDefault().register(this);

        tvTotal = (TextView) findViewById(R.id.tv_total);
        lvJiFen = (PullToRefreshListView) findViewById(R.id.lv_jifen);
        adapter = new ChuZhiListAdapter(context, list);
        emptyView = findViewById(R.id.rl_empty);
        TextView tv = (TextView) findViewById(R.id.tv_empty_view);
        tv.setText("暂无消费记录");
        lvJiFen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request and lowered again on failure, so a failed
                // pull up retries that page next time.
                currPage++;
                getData();
            }
        });
        lvJiFen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions run one ahead of list indexes, so position 1 shows list.get(0).
                ChuZhiKaList moneyList = list.get(position - 1);
                Intent intent = new Intent(ChuZhiActivity.this, AccoutMXActivity.class);
                AccoutMX account = new AccoutMX();
                account.money = moneyList.valuecard_money;
                // change_time is in seconds and is widened to milliseconds with 1000L before
                // formatting.
                account.time = TimeUtils.getTime(moneyList.change_time * 1000L,dateFormat);
                account.yuanyin = moneyList.change_desc;
                intent.putExtra("AccoutMX",account);
                startActivity(intent);
            }
        });
        // Pull-up starts disabled; a response switches to both directions when the server reports
        // more pages.
        lvJiFen.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvJiFen.setAdapter(adapter);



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
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            currPage = 1;
            getData();
        }
    }

    private void getData() {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", currPage);
                jsonObject.put("key", userKey);
                jsonObject.put("per_page", 20);
                // Only a first-page load shows the loading indicator, so its dismissal in the
                // callbacks is also tied to currPage == 1.
                if (currPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://api.shop.example/shopapi/index.php/Valuecard/getValuecardlog", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // The pull gesture is released on failure as on success, so the list does
                        // not stay in its refreshing state.
                        lvJiFen.onRefreshComplete();
                        if (currPage == 1) {
                            hudDismiss();
                        } else {
                            currPage--;
                        }
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        lvJiFen.onRefreshComplete();
                        TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                        if (currPage == 1) {
                            hudDismiss();
                            // Clearing only on page 1 makes a refresh replace the list while later
                            // pages append, e.g. after pages 1 and 2 the list holds up to 40
                            // entries.
                            list.clear();
                        }
                        Result<ChuZhiKa> result = JSON.parseObject(jsonString, new TypeReference<Result<ChuZhiKa>>() {
                        }.getType());
                        if (result.code == 200) {
                            setTextSize(tvTotal, "" + result.data.total);
                            list.addAll(result.data.list);
                            // The empty view is attached only after a successful load, so the
                            // empty state does not show before the first answer arrives.
                            lvJiFen.setEmptyView(emptyView);
                        } else {
                            errorMsg(result);
                        }
                        // hasmore is read even on a non-200 answer; true enables pull-up for the
                        // next page, and false leaves only pull-down.
                        if (result.hasmore) {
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
     * Formats the total. The first character gets a 1x span, which leaves its size unchanged. When
     * the text contains a dot, the last three characters are drawn at 70%, e.g. ".50" in "128.50".
     * This expects two digits after the dot and at least one character of text.
     */
    private void setTextSize(TextView textView, String text) {
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new RelativeSizeSpan(1f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (text.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f), text.length() - 3, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(msp);
    }


}
