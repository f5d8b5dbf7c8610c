/*
 * Shows the user's rebate records, requested with rebate_type 0, in a pull-to-refresh list of
 * twenty per page. initData and pull-down call getFirst, which resets curPage to 1; pull-up raises
 * curPage and then calls getList. getList needs a saved sesskey and otherwise opens the login
 * screen. A page 1 response replaces listThree, later pages append to it, and hasmore decides
 * whether pull-up stays available. On success the rebate total is also passed to the host activity
 * when that is a ShouYiListActivity.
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

public class ShouYiListLeftFragment extends BaseFragment {

    private PullToRefreshListView mScrollView;
    private ThreeRebateListAdapter adapterThree;
    private ArrayList<ThreeRebate> listThree = new ArrayList<>();
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shouyi_list_left;
    }

    @Override
    public void initView(View view) {
        // The adapter shares listThree, so the callbacks change the view by editing that list and
        // calling notifyDataSetChanged.
        adapterThree = new ThreeRebateListAdapter(getActivity(), listThree);
        mScrollView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
        // Pull-up stays off until a response reports hasmore.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setAdapter(adapterThree);
        emptyView = view.findViewById(R.id.rl_empty);
        TextView tvEmptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        tvEmptyView.setText("暂无普通返利记录");
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; onFailure lowers it again so a retry asks
                // for the same page.
                curPage++;
                getList();
            }
        });

    }

    /**
     * One-based page sent as cur_page and shared by the refresh listeners and both callbacks.
     */
    private int curPage = 1;

    public void getFirst() {
        curPage = 1;
        getList();
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }

    private void getList() {
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", curPage);
                // A fixed page size of 20 is sent with every request, so each page number maps to
                // the next twenty records.
                jsonObject.put("per_page", 20);
                jsonObject.put("rebate_type", 0);
                jsonObject.put("key", userKey);
                // Only page 1 shows the loading overlay, and both callbacks dismiss it under the
                // same curPage test.
                if (curPage == 1) {
                    loadingHud();
                }
                ShopHttpClient.postOnUi("https://api.shop.example/shopapi/index.php/User_three_rebate/user_rebate_order", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        mScrollView.onRefreshComplete();
                        // A failed first page keeps whatever list was shown. A failed later page
                        // steps back; for example, page 3 failing leaves curPage at 2.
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

                        // Page 1 clears the list before the result code is checked, so a
                        // first-page error response leaves it empty.
                        if (curPage == 1) {
                            hudDismiss();
                            listThree.clear();
                        }
                        Result<ThreeList> result = JSON.parseObject(jsonString, new TypeReference<Result<ThreeList>>() {
                        }.getType());
                        if (result.code == 200) {

                            // Only a ShouYiListActivity host receives the total. rebate_total is
                            // parsed as a double and formatted to two decimals, so "12.5" becomes
                            // "12.50".
                            if (getActivity() instanceof ShouYiListActivity) {
                                ((ShouYiListActivity)getActivity()).setMoney(""+ String.format("%.2f", Double.valueOf(result.data.rebate_total)));
                            }
                            listThree.addAll(result.data.rebate_detail);
                            // Attached only after success, so the placeholder appears only when a
                            // good response has no records.
                            mScrollView.setEmptyView(emptyView);
                        } else {
                            errorMsg(result);
                        }
                        // Checked for error responses too, so hasmore alone decides whether
                        // pull-up stays enabled.
                        if (result.hasmore) {
                            mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Called on every response path so the adapter reflects both clearing and
                        // appending.
                        adapterThree.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                // Exceptions from building the body or sending the request are only printed.
                e.printStackTrace();
            }
        }
    }
}
