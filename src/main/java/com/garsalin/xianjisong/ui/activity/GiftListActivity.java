/*
 * Lists, page by page, the gifts the user has already received. initView sets up a list that can
 * be pulled in both directions, with an empty view and an adapter built over giftLists, and
 * initData loads page 1. Pull-down resets curPage to 1 and pull-up increments it, then getList
 * requests that page with the session key. A page-1 response replaces the list and a later page
 * appends to it. The server's hasmore flag decides whether pull-up stays enabled.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.GiftList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GiftListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftListActivity extends BaseActivity {

    private PullToRefreshListView mRefresh;
    private Context context;
    private ListView mListView;
    private GiftListAdapter adapter;
    /**
     * Page number, starting at 1, sent as cur_page. Pull-up increments it before the request, and
     * a failed request for a later page decrements it again.
     */
    private int curPage = 1;
    /**
     * getList changes this list in place and then calls notifyDataSetChanged on the adapter.
     */
    private ArrayList<GiftList> giftLists = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gift_list);
        setTitleText("已领礼物");
        context = this;
        mRefresh = (PullToRefreshListView) findViewById(R.id.lv_gift_list);
        mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mRefresh.getRefreshableView();
        View emptyView = findViewById(R.id.rl_empty);
        // The ListView shows this view whenever the adapter has no items.
        mListView.setEmptyView(emptyView);
        mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage++;
                getList();
            }
        });
        adapter = new GiftListAdapter(context, giftLists);
        mRefresh.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getList();
    }

    /**
     * With no stored session key, opens the login screen instead of requesting. Otherwise it sends
     * the key and curPage, and the callbacks handle the spinner, the HUD and the paging state.
     */
    private void getList() {
        String token = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(token))
            startNewActivity(UserLoginActivity.class);
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", token);
                jsonObject.put("cur_page", curPage);
                // Only the first page shows the loading HUD; later pages rely on the pull spinner.
                // Both callbacks dismiss the HUD under the same curPage == 1 check.
                if (curPage == 1)
                    loadingHud();
                ShopHttpClient.getOnUi("https://api.shop.example/shopapi/index.php/User_vip_gift/gift_purchase", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        mRefresh.onRefreshComplete();
                        // If page 3 fails, for example, curPage goes back to 2, so the next
                        // pull-up asks for page 3 again.
                        if (curPage == 1)
                            hudDismiss();
                        else
                            curPage--;
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        mRefresh.onRefreshComplete();
                        TLog.e("VersonInfo","onResponse "+jsonString);
                        // Clearing on page 1 makes pull-down replace the list rather than append
                        // to it. The clear happens before the code check, so an error response for
                        // page 1 leaves the list empty.
                        if (curPage == 1) {
                            hudDismiss();
                            giftLists.clear();
                        }
                        Result<ArrayList<GiftList>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<GiftList>>>() {
                        }.getType());
                        if (result.code == 200) {
                            // A 200 response with null data adds nothing.
                            if (result.data != null)
                                giftLists.addAll(result.data);
                        } else
                            errorMsg(result);
                        // When hasmore is false, pull-up is disabled until a later response, such
                        // as one from a pull-down, reports true again.
                        if (result.hasmore) {
                            mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                        } else
                            mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
