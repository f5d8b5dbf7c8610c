/*
 * Shows a paged list of members recommended by the user and sends the member and supplier totals
 * to the hosting ZhiJianJiangActivity. initData and pull-down call getFirst, which resets curPage
 * to 1; pull-up advances curPage and calls getDate. getDate sends the session key and page as a
 * GET. Its callbacks share curPage and list with the pull handlers: page 1 shows and dismisses the
 * loading HUD and replaces the list, later pages append, and each reply's hasmore decides whether
 * pull-up is enabled.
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
import com.garsalin.xianjisong.http.Bean.ZhiJianJiang;
import com.garsalin.xianjisong.http.Bean.ZjjItem;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.ZhiJianJiangActivity;
import com.garsalin.xianjisong.ui.adapter.ZhiJianJiangAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiJianJiangLeftFragment extends BaseFragment {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Backing list owned by the adapter. It is cleared and appended in place and never reassigned.
     */
    private ArrayList<ZjjItem> list = new ArrayList<>();
    private ZhiJianJiangAdapter adapter;
    /**
     * 1-based page number sent as cur_page. It is reset by getFirst and raised by pull-up.
     */
    private int curPage = 1;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zjj_left;
    }

    @Override
    public void initView(View view) {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        adapter = new ZhiJianJiangAdapter(getActivity(), list);
        pullToRefreshListView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无推荐会员记录");
        // Pull-up starts disabled and is enabled only when a reply reports hasmore.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirst();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage++;
                // curPage is incremented before the request and rolled back on failure, so the
                // page that failed is requested again on the next pull-up.
                getDate();
            }
        });
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }

    public void getFirst() {
        curPage = 1;
        getDate();
    }

    private void getDate() {
        String sesskey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        // With no session key the user is told the login has expired and is sent to login, and no
        // request is made. The HUD is dismissed one second later.
        if(TextUtils.isEmpty(sesskey)){
            showErrorMessage("登录过期");
            // The Handler posts to the looper of the calling thread, which is the UI thread when
            // called from initData or a pull listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hudDismiss();
                }
            },1000);
            startNewActivity(UserLoginActivity.class);
        }else {
            JSONObject jsonObject = new JSONObject();
            // A JSONException here is only printed, and the request still goes out with whatever
            // fields were added.
            try {
                jsonObject.put("key", sesskey);
                // Only key and cur_page are sent; no per_page field is included.
                jsonObject.put("cur_page", curPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if(curPage==1)loadingHud();
                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_team/user_recommend", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                        pullToRefreshListView.onRefreshComplete();
                        // A failed first page dismisses the HUD, and a failed later page steps
                        // curPage back by one.
                        if(curPage==1) hudDismiss();
                        else curPage--;
                        showErrorMessage("请检查网络");

                    }

                    @Override
                    public void onResponse(String jsonString) {
                        pullToRefreshListView.onRefreshComplete();
                        // Page 1 dismisses the HUD and clears the list before the reply is parsed,
                        // so an error reply on page 1 leaves the list empty.
                        if(curPage==1) {
                            hudDismiss();
                            list.clear();
                        }
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                       Result<ZhiJianJiang> result= JSON.parseObject(jsonString, new TypeReference<Result<ZhiJianJiang>>() {}.getType());
                       if(result.code==200) {
                           // Totals get a "¥ " prefix and two decimals, so 8 becomes "¥ 8.00". The
                           // null check skips this when the fragment is detached, and the cast
                           // expects the host to be ZhiJianJiangActivity.
                           if(getActivity()!=null) ((ZhiJianJiangActivity) getActivity()).setVipMoney("¥ "+String.format("%.2f", Double.valueOf(result.data.user_total)));
                           if(getActivity()!=null) ((ZhiJianJiangActivity) getActivity()).setShangJiaMoney("¥ "+String.format("%.2f", Double.valueOf(result.data.supplier_total)));
                           // The empty view is attached only after a successful reply, so it does
                           // not show during the first load.
                           pullToRefreshListView.setEmptyView(emptyView);
                           list.addAll(result.data.list);
                       }else errorMsg(result);
                        // hasmore is read for error replies too. True allows pull-up loading, and
                        // false leaves pull-down only.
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
