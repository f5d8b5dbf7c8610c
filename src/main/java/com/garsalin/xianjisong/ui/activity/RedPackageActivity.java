/*
 * Shows the user's red packages as a paged list. Pulling down reloads it, and while the server
 * reports more pages, pulling up loads the next one. getData checks for a stored session key and
 * either opens login or requests page curPage. The response clears the shared list on page 1,
 * appends the page's items, updates the expiring-coupon banner and sets the pull mode from
 * hasmore.
 */
package com.garsalin.xianjisong.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.RedPackage;
import com.garsalin.xianjisong.http.Bean.RedPackageList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.RedPackageAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 我的红包
 */
public class RedPackageActivity extends BaseActivity {
    private PullToRefreshScrollView mScrollView;
    private ExpandListView expandListView;
    private RedPackageAdatper adatper;
    private TextView tvGuoqiNum;
    private RelativeLayout rlGuoqiNum;
    private View emptyView;
    /**
     * Pull-down resets this to 1 and pull-up increments it before requesting, and a failed later
     * page rolls it back.
     */
    private int curPage = 1;

    /**
     * The adapter displays this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<RedPackage> list = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_red_package);
        setTitleText("我的红包");
        EventBus.getDefault().register(this);
        rlGuoqiNum = (RelativeLayout) findViewById(R.id.rl_guoqi_num);
        tvGuoqiNum = (TextView) findViewById(R.id.tv_guoqi_num);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Pull-up stays off until a response reports hasmore.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adatper = new RedPackageAdatper(context, list);
        expandListView = (ExpandListView) findViewById(R.id.elv_goods_discuss);
        expandListView.setAdapter(adatper);

        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无红包信息");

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
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        // Without a stored session key, no request is made and the login screen opens instead.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getOrders(userKey);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Refurbish restarts from page 1, again passing through the session check.
     */
    @Subscribe
    public void onEventMainThread(EventBusBody eventBusBody) {
        if (eventBusBody.fromActivity.equals("Refurbish")) {
            curPage=1;
            getData();
        }

    }
    private void getOrders(String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("cur_page", curPage);
            // Only a first-page load shows the loading overlay; both callbacks end the pull
            // indicator through onRefreshComplete.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Bonus/getBonusList", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    mScrollView.onRefreshComplete();
                    // A failed later page undoes the increment from onPullUpToRefresh. For
                    // example, a failure on page 3 sets curPage back to 2, so the next pull-up
                    // asks for page 3 again.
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
                    // Page 1 replaces the list rather than appending, so a refresh does not
                    // duplicate items.
                    if (curPage == 1) {
                        hudDismiss();
                        list.clear();
                    }
                    Result<RedPackageList> result = JSON.parseObject(response,
                            new TypeReference<Result<RedPackageList>>() {
                            }.getType());

                    if (result.code == 200) {
                        // The banner shows only when the count object exists and is above zero;
                        // otherwise it is hidden.
                        if (result.data.num != null && result.data.num.num > 0) {
                            rlGuoqiNum.setVisibility(View.VISIBLE);
                            tvGuoqiNum.setText("您有" + result.data.num.num + "张券即将过期！");
                        } else {
                            rlGuoqiNum.setVisibility(View.GONE);
                        }

                        list.addAll(result.data.list);

                        // No empty placeholder is attached until a successful response has filled
                        // the list.
                        expandListView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }

                    // Pull-up is offered only while the response says another page exists;
                    // otherwise only pull-down remains.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Runs after every response, including one that only cleared the list on page
                    // 1.
                    adatper.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            // If building the JSON body or starting the call throws, the error is only printed.
            e.printStackTrace();
        }
    }

}
