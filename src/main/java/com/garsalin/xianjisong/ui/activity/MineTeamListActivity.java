/*
 * Shows the signed-in user's team members in a paged pull-to-refresh list split into three tabs.
 * initView reads the starting tab from the "index" extra and wires up the list, the title button
 * and the tabs. initData then loads the first page through getDate, which is also the one path
 * used by pulls, tab clicks and the "Refurbish" event. getDate sends the session key, the page
 * number, a type taken from the tab and a page size of 20. Its callbacks fill the list shared with
 * the adapter, and curPage and mIndex hold the paging and tab state that every request reads.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.TeamDetal;
import com.garsalin.xianjisong.http.Bean.TeamDetalResult;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.TeamListAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队成员
 */

public class MineTeamListActivity extends BaseActivity implements View.OnClickListener {

    private View viewTeamTabLine0, viewTeamTabLine1, viewTeamTabLine2;
    /**
     * Tab containers, tab labels (tViews) and underlines (tabLineViews) are filled in the same
     * order by intTab, so index i in each list refers to the same tab.
     */
    private ArrayList<LinearLayout> views = new ArrayList<>();
    private ArrayList<TextView> tViews = new ArrayList<>();
    /**
     * Intent extra key for the initial tab; its value is expected in 0..2 to match the three tabs.
     */
    public static final String Index = "index";
    /**
     * Selected tab, counted from 0; requests send it as type mIndex + 1, so tab 2 asks for type 3.
     */
    private int mIndex = 0;
    /**
     * Page number counted from 1; it is reset to 1 before any full reload and moved back by one
     * when a later page fails.
     */
    private int curPage = 1;

    private PullToRefreshListView pullToRefreshListView;
    private View emptyView;

    private TeamListAdatper adapter;
    /**
     * Rows shared with the adapter; a page 1 response clears it, later pages append to it.
     */
    private ArrayList<TeamDetal> list = new ArrayList<>();

    private ArrayList<View> tabLineViews = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_team);
        // Registered here and unregistered in onDestroy, so the Refurbish event only reaches a
        // live screen.
        EventBus.getDefault().register(this);
        mIndex = getIntent().getIntExtra(Index, 0);
        adapter = new TeamListAdatper(context, list);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Starts with both pull directions; after each response the mode narrows to pull-down only
        // when the server reports no more pages.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(adapter);
        //初始化空View
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无该等级会员记录");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Increments before the request and onFailure undoes it: a failed load of page 3
                // leaves curPage at 2, so the next pull asks for page 3 again.
                curPage++;
                getDate();
            }
        });
        setTitleText("我的团队成员");
        titleRightClick("推广佣金", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ZhiJianJiangActivity.class);
                startActivity(intent);
            }
        });

        intTab();
    }

    private void intTab() {
        LinearLayout fastView = (LinearLayout) findViewById(R.id.ll_tab_0);
        LinearLayout tuanView = (LinearLayout) findViewById(R.id.ll_tab_1);
        LinearLayout zhiJianView = (LinearLayout) findViewById(R.id.ll_tab_2);
        views.add(fastView);
        views.add(tuanView);
        views.add(zhiJianView);

        TextView fastText = (TextView) findViewById(R.id.tv_tab_0);
        TextView tuanText = (TextView) findViewById(R.id.tv_tab_1);
        TextView zhijianText = (TextView) findViewById(R.id.tv_tab_2);
        tViews.add(fastText);
        tViews.add(tuanText);
        tViews.add(zhijianText);

        viewTeamTabLine0 = findViewById(R.id.view_team_tab_line0);
        viewTeamTabLine1 = findViewById(R.id.view_team_tab_line1);
        viewTeamTabLine2 = findViewById(R.id.view_team_tab_line2);

        tabLineViews.add(viewTeamTabLine0);
        tabLineViews.add(viewTeamTabLine1);
        tabLineViews.add(viewTeamTabLine2);
        fastView.setOnClickListener(this);
        tuanView.setOnClickListener(this);
        zhiJianView.setOnClickListener(this);
        // Applies the highlight for the tab from the intent before any data arrives.
        setCurrentTab(mIndex);
    }


    /**
     * Highlights only the tab equal to index, so an index outside 0..2 leaves every label in the
     * normal colour and every underline hidden. INVISIBLE rather than GONE keeps the tab row from
     * shifting.
     */
    private void setCurrentTab(int index) {
        for (int i = 0; i < views.size(); i++) {
            if (i == index) {
                tViews.get(i).setTextColor(getResources().getColor(R.color.green_1));
                tabLineViews.get(i).setVisibility(View.VISIBLE);
            } else {
                tViews.get(i).setTextColor(getResources().getColor(R.color.main_text));
                tabLineViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        getDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody b) {
        // Only events whose fromActivity is "Refurbish" trigger a reload from page 1; other values
        // are ignored.
        if (b.fromActivity.equals("Refurbish")) {
            curPage = 1;
            getDate();
        }
    }

    private void getDate() {
        final String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        // With no stored session key the user is sent to login; the error hud closes after a 1000
        // ms delay, while the login screen opens at once.
        if (TextUtils.isEmpty(userKey)) {
            showErrorMessage("登录过期");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hudDismiss();
                }
            }, 1000);
            startNewActivity(UserLoginActivity.class);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", userKey);
                jsonObject.put("cur_page", curPage);
                jsonObject.put("type", mIndex + 1);
                jsonObject.put("per_page",20);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The blocking hud is shown only for the first page, so loading more rows does not
                // cover the list.
                if (curPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://shop-api.example/shopapi/index.php/User_team/my_team_detail", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // First-page failures just close the hud; later pages roll curPage back.
                        if (curPage == 1) {
                            hudDismiss();
                        } else {
                            curPage--;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String result) {
                        // Clearing only on page 1 makes a reload replace the rows while later
                        // pages append. Old rows stay visible until this response arrives,
                        // including after a tab switch.
                        if (curPage == 1) {
                            hudDismiss();
                            list.clear();
                        }
                        pullToRefreshListView.onRefreshComplete();
                        TLog.e("VersonInfo", "onResponse " + result);
                        Result<TeamDetalResult> teamDetal = JSON.parseObject(result, new TypeReference<Result<TeamDetalResult>>() {
                        }.getType());
                        if (teamDetal.code == 200) {
                            list.addAll(teamDetal.data.list);
                            // The empty view is attached only after a successful load, so it does
                            // not show before the first result.
                            pullToRefreshListView.setEmptyView(emptyView);
                        } else {
                            errorMsg(teamDetal);
                        }
                        // hasmore is read whatever the code is, so a failed response can still
                        // change the pull mode.
                        if(teamDetal.hasmore){
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }else{
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
    public void onClick(View v) {
        // Each tab click selects its index, highlights it and reloads from page 1 with the new
        // type.
        switch (v.getId()) {
            case R.id.ll_tab_0:
                mIndex = 0;
                setCurrentTab(mIndex);
                curPage = 1;
                getDate();
                break;
            case R.id.ll_tab_1:
                mIndex = 1;
                setCurrentTab(mIndex);
                curPage = 1;
                getDate();
                break;
            case R.id.ll_tab_2:
                mIndex = 2;
                setCurrentTab(mIndex);
                curPage = 1;
                getDate();
                break;
        }
    }


}
