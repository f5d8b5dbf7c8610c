/*
 * Shows a paged list of suppliers recommended by the user, fetched with the stored session key. It
 * also updates the member and supplier totals on the hosting ZhiJianJiangActivity. Pull-down and
 * initData call getFirst to restart from page 1, while pull-up advances curPage and calls getDate
 * directly. The response handler uses curPage to choose between replacing list, with HUD
 * dismissal, on page 1 and appending to it on later pages. The reply's hasmore flag switches
 * pull-up on or off.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.garsalin.xianjisong.http.Bean.ZhiJianJiangSupplier;
import com.garsalin.xianjisong.http.Bean.ZjjSuplier;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.ZhiJianJiangActivity;
import com.garsalin.xianjisong.ui.adapter.ZhiJianJiangSupplierAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiJianJiangRightFragment extends BaseFragment {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Owned by the adapter. It is mutated in place and followed by notifyDataSetChanged, so it
     * must keep the same instance.
     */
    private ArrayList<ZjjSuplier> list = new ArrayList<>();
    private ZhiJianJiangSupplierAdapter adapter;
    /**
     * Page number starting at 1. getFirst resets it and pull-up raises it.
     */
    private int curPage = 1;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zjj_right;
    }

    @Override
    public void initView(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        adapter = new ZhiJianJiangSupplierAdapter(getActivity(), list);
        pullToRefreshListView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无推荐商家记录");
        // The list starts with pull-down only until a reply reports more pages.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage++;
                // The page is advanced before the request and is restored if the request
                // fails.
                getDate();
            }
        });
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }


    /**
     * Resetting curPage before getDate is what makes the request show the HUD and makes the reply
     * clear the list.
     */
    public void getFirst(){
        curPage = 1;
        getDate();
    }

    private void getDate() {
        String sesskey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        // With a missing session key the expired-login message is shown and HUD dismissal is
        // scheduled 1000 ms later on the calling thread's looper. Login is then opened without
        // sending any request.
        if(TextUtils.isEmpty(sesskey)){
            showErrorMessage("登录过期");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hudDismiss();
                }
            },1000);
            startNewActivity(UserLoginActivity.class);
        }else {
            JSONObject jsonObject = new JSONObject();
            // A failing put is only printed, and the request is still sent.
            try {
                jsonObject.put("key", sesskey);
                jsonObject.put("cur_page", curPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Only the first page shows the blocking HUD.
                if(curPage==1)loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/user_supplier_recommend/recommend_list", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        pullToRefreshListView.onRefreshComplete();
                        // Page 1 dismisses the HUD. A later page steps back once, so a failed
                        // pull-up from page 2 to 3 returns curPage to 2, and the check keeps it
                        // from going below 1.
                        if(curPage==1) hudDismiss();
                        if(curPage>1) curPage--;
                        showErrorMessage("请检查网络");

                    }

                    @Override
                    public void onResponse(String jsonString) {
                        pullToRefreshListView.onRefreshComplete();
                        // The list is cleared before parsing, so a page-1 error reply leaves an
                        // empty list.
                        if(curPage==1) {
                            hudDismiss();
                            list.clear();
                        }
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                       Result<ZhiJianJiangSupplier> result= JSON.parseObject(jsonString, new TypeReference<Result<ZhiJianJiangSupplier>>() {}.getType());
                       if(result.code==200) {
                           // The cast expects the host to be ZhiJianJiangActivity. getActivity
                           // returns null once the fragment is detached, and the check below skips
                           // the update in that case.
                           ZhiJianJiangActivity activity = (ZhiJianJiangActivity) getActivity();
                           if(activity!=null) {
                               // %.2f rounds to two places, so a user_total of 3.456 is shown as
                               // "¥ 3.46".
                               activity.setVipMoney("¥ "+String.format("%.2f", Double.valueOf(result.data.user_total)));
                               activity.setShangJiaMoney("¥ "+String.format("%.2f", Double.valueOf(result.data.supplier_total)));
                           }
                           // The empty view is attached only on success, so it does not appear
                           // during the first load or after an error.
                           pullToRefreshListView.setEmptyView(emptyView);
                           list.addAll(result.data.list);
                       }else errorMsg(result);
                        // This check runs for error replies as well as successful ones. It enables
                        // both pull directions or limits the list to pull-down.
                        if(result.hasmore){
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }else pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
