/*
 * Shows the logged-in user's dividend records in an ExpandListView, loaded when the fragment
 * initialises its data. getFirst resets curPage to 1 and calls getList. getList sends the session
 * key, the page and a page size of 10 as a GET request. On success it refills arrayList and
 * refreshes the adapter. No pull gestures are wired here, and getList is reached only through
 * getFirst, so every request asks for page 1.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.RedLog;
import com.garsalin.xianjisong.http.Bean.RedLogDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.RedLogAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShouYiRightFragment extends BaseFragment {

    private ExpandListView mScrollView;
    private int curPage = 1;
    private View emptyView;
    /**
     * Shared with the adapter. It is edited in place and then followed by notifyDataSetChanged.
     */
    private ArrayList<RedLogDetail> arrayList = new ArrayList<>();
    private RedLogAdatper adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shouyi_right;
    }

    @Override
    public void initView(View view) {
        adapter = new RedLogAdatper(getActivity(),arrayList);
        mScrollView = (ExpandListView) view.findViewById(R.id.refresh_list_view);
        mScrollView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无分红记录");
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }


    /**
     * Reloads from the first page. Because curPage is 1, the reply replaces the list instead of
     * appending to it.
     */
    public void getFirst(){
        curPage = 1;

        getList();
    }

    private void getList() {
        // Without a session key the user is sent to the login screen and no request is made.
        String userKey = SharedPreferenceUtil.getStringData(getActivity(), "sesskey", "");
        if(TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cur_page", curPage);
                jsonObject.put("per_page", 10);
                jsonObject.put("key", userKey);

                ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/dividend/dividend_log_list", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        // The list is cleared before the result code is checked, so an error reply
                        // leaves it empty.
                        if(curPage == 1) {
                            arrayList.clear();
                        }

                        Result<RedLog> result = JSON.parseObject(jsonString, new TypeReference<Result<RedLog>>() {
                        }.getType());
                        if(result.code == 200) {
                            // On success the rows come from the dividend_lit field of the parsed
                            // data.
                            arrayList.addAll(result.data.dividend_lit);
                            // The empty view is attached only after a successful reply, so it is
                            // not shown before the first load finishes.
                            mScrollView.setEmptyView(emptyView);
                        }else {
                            errorMsg(result);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
