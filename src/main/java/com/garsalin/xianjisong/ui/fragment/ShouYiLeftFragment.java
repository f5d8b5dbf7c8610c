/*
 * Shows one page of rebate records, requested with rebate_type 2 for the logged-in user, in an
 * ExpandListView. initData calls getFirst, which calls getThreeList; without a saved sesskey it
 * opens the login screen instead of sending a request. A successful response replaces listThree,
 * which the adapter shares, and failures are only logged.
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
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.ThreeList;
import com.garsalin.xianjisong.http.Bean.ThreeRebate;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.adapter.ThreeRebateListAdapter;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShouYiLeftFragment extends BaseFragment {

    private ExpandListView expandListView;
    private ThreeRebateListAdapter adapterThree;
    private ArrayList<ThreeRebate> listThree = new ArrayList<>();
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shouyi_left;
    }

    @Override
    public void initView(View view) {
        expandListView = (ExpandListView)view.findViewById(R.id.lv_expand);
        // The adapter wraps listThree itself, so the view updates through the callback's clear and
        // addAll followed by notifyDataSetChanged.
        adapterThree = new ThreeRebateListAdapter(getActivity(), listThree);
        emptyView = view.findViewById(R.id.rl_empty);
        TextView tvEmptyView = (TextView)view.findViewById(R.id.tv_empty_view);
        tvEmptyView.setText("暂无返利记录");
        expandListView.setAdapter(adapterThree);

    }

    @Override
    public void initData(Bundle saveInstanceState) {
        getFirst();
    }

    /**
     * Public reload entry; it always asks for page 1, so calling it again replaces the records
     * instead of appending.
     */
    public void getFirst(){
        getThreeList();
    }

    private void getThreeList(){
        String userKey = SharedPreferenceUtil.getStringData(getActivity(),"sesskey","");
        // An empty or missing session key opens UserLoginActivity, and no request is made.
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // cur_page is fixed at 1 and no per_page is sent, so only the server's first page
                // is ever shown.
                jsonObject.put("cur_page", 1);
                jsonObject.put("key", userKey);
                jsonObject.put("rebate_type", 2);
                ShopHttpClient.postOnUi("https://api.shop.example/shopapi/index.php/User_three_rebate/user_rebate_order", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        // Failure is only logged, so listThree and the view keep their previous
                        // contents.
                        TLog.e("VersonInfo", "onFailure " + e.toString());
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        TLog.e("VersonInfo", "onResponse " + jsonString);
                        // The list is cleared before the result code is checked, so an error
                        // response also empties it.
                        listThree.clear();
                        Result<ThreeList> result = JSON.parseObject(jsonString, new TypeReference<Result<ThreeList>>() {
                        }.getType());
                        if (result.code == 200) {
                            listThree.addAll(result.data.rebate_detail);
                            // Attached only after success, so the placeholder text appears only
                            // when a good response has no records.
                            expandListView.setEmptyView(emptyView);
                        } else {
                            errorMsg(result);
                        }
                        adapterThree.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                // Any exception from building the body or issuing the request is printed, and the
                // screen is left unchanged.
                e.printStackTrace();
            }
        }
    }
}
