/*
 * Lists the logged-in user's dividend sources, 20 per page, in a pull-to-refresh list. getFirst
 * resets curPage to 1, while a pull-up increments it. Both then call getList, which needs the
 * stored session key and otherwise opens the login screen. The callback clears the list on page 1,
 * appends the returned items and sets the pull mode from hasmore. A failed later page lowers
 * curPage again.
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
import com.garsalin.xianjisong.http.Bean.RedLaiYuan;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.RedLaiYuanAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class RedLaiYuanFragment extends BaseFragment {
    private int curPage = 1;
    private RedLaiYuanAdatper adapter;
    /**
     * Backing list for RedLaiYuanAdatper. It is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<RedLaiYuan> arrayList=new ArrayList<>();
    private PullToRefreshListView mScrollView;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_red_laiyuan;
    }

    @Override
    public void initView(View view) {
        adapter=new RedLaiYuanAdatper(getActivity(),arrayList);
        mScrollView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
        // Both directions start enabled. A response with hasmore false limits the list to
        // pull-down refresh.
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mScrollView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无分红来源");

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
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
     * Restarts paging from page 1. It is used by initData and by pull-down.
     */
    public void getFirst(){
        curPage = 1;
        getList();
    }

    private void getList() {
        // An empty session key sends the user to login and skips the request.
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", curPage);
                jsonObject.put("key",userKey);
                jsonObject.put("per_page", 20);

                if (curPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/dividend/dividend_from_list", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        mScrollView.onRefreshComplete();
                        // After a failure, page 1 only hides the HUD. Any later page lowers
                        // curPage, so a failed page 2 leaves it at 1 for the next pull-up.
                        if (curPage == 1) {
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
                        // On a page-1 response the old rows are dropped before the new ones are
                        // appended.
                        if (curPage == 1) {
                            hudDismiss();
                            arrayList.clear();
                        }
                        // Here data is the array of sources itself, with no wrapper object, so it
                        // is appended directly.
                        Result<ArrayList<RedLaiYuan>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<RedLaiYuan>>>() {
                        }.getType());
                        if (result.code == 200) {
                            arrayList.addAll(result.data);
                            mScrollView.setEmptyView(emptyView);
                        } else {
                            errorMsg(result);
                        }
                        // When hasmore is true, a pull-up fetches curPage + 1. Otherwise only
                        // pull-down refresh remains.
                        if (result.hasmore)
                            mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        else
                            mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
