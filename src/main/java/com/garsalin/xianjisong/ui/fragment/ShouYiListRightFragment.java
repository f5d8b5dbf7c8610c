/*
 * Shows a paged, pull-to-refresh list of rebate records fetched from the shop API with the stored
 * session key, and passes the reported total to the host activity when it is a ShouYiListActivity.
 * initData and pull-down both go through getFirst, which resets to page 1. Pull-up advances
 * curPage and calls getList directly. Both paths share curPage and listThree: the response handler
 * clears the list only when curPage is 1 and appends otherwise, and the server's hasmore flag
 * decides whether pull-up stays enabled.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.ThreeList;
import com.garsalin.xianjisong.http.Bean.ThreeRebate;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.ShouYiListActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.ThreeRebateListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShouYiListRightFragment extends BaseFragment {
    private PullToRefreshListView mScrollView;
    /**
     * 1-based page number sent as cur_page. A value of 1 means a fresh load, which shows the
     * loading HUD and replaces the list instead of appending to it.
     */
    private int curPage = 1;
    /**
     * Backing list handed to adapterThree. It is cleared and appended in place and followed by
     * notifyDataSetChanged, so it must not be reassigned to a new list.
     */
    private ArrayList<ThreeRebate> listThree = new ArrayList<>();
    private ThreeRebateListAdapter adapterThree;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shouyi_list_left;
    }

    @Override
    public void initView(View view) {
        adapterThree = new ThreeRebateListAdapter(getActivity(), listThree);
        mScrollView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
        // Pull-up starts off disabled and is switched on only after a response reports hasmore.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setAdapter(adapterThree);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无重消返利记录");
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request goes out. A failed load-more steps
                // curPage back, so the next pull-up asks for the same page again.
                curPage++;
                getList();
            }
        });
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }

    /**
     * Resetting the page first is what makes the response clear the list and show the HUD, so the
     * whole list is replaced rather than extended.
     */
    public void getFirst() {
        curPage = 1;

        getList();
    }

    private void getList() {
        // With an empty or missing session key the user is sent to the login screen, no request is
        // made, and curPage keeps whatever the caller set.
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if(TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", curPage);
                // Each request asks for 20 rows of rebate_type 1 for the given page.
                jsonObject.put("per_page", 20);
                jsonObject.put("rebate_type", 1);
                jsonObject.put("key", userKey);
                // Only the first page shows the blocking HUD. Load-more relies on the list's own
                // pull indicator.
                if(curPage == 1) {
                    loadingHud();
                }

                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/User_three_rebate/user_rebate_order", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        // The refresh indicator is ended on both outcomes so the list can be
                        // pulled again.
                        mScrollView.onRefreshComplete();
                        if(curPage == 1) {
                            hudDismiss();
                        } else {
                            curPage--;
                        }
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        mScrollView.onRefreshComplete();
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        if(curPage == 1) {
                            hudDismiss();
                            // The list is cleared before the reply is parsed, so a page-1 reply
                            // with a non-200 code leaves the list empty instead of showing old
                            // rows.
                            listThree.clear();
                        }
                        Result<ThreeList> result = JSON.parseObject(jsonString, new TypeReference<Result<ThreeList>>() {
                        }.getType());
                        if(result.code == 200) {
                            // The total is shown with two decimals, so 12.5 becomes "12.50". It is
                            // set only when the host is a ShouYiListActivity, which also skips it
                            // when getActivity is null.
                            if (getActivity() instanceof ShouYiListActivity) {
                                ((ShouYiListActivity)getActivity()).setMoney("" + String.format("%.2f", Double.valueOf(result.data.rebate_total)));
                            }
                            listThree.addAll(result.data.rebate_detail);
                            // The empty view is attached only after a successful reply, so the
                            // placeholder does not appear during the first load or after an error.
                            mScrollView.setEmptyView(emptyView);
                        }else {
                            errorMsg(result);
                        }
                        // hasmore is read for error replies too. True enables both pull
                        // directions, and false limits the list to pull-down refresh.
                        if(result.hasmore) {
                            mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        }else {
                            mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        adapterThree.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
