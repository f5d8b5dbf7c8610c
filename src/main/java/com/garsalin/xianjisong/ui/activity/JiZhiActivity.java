/*
 * Loads a list of GuiZe entries from the server once and shows them in a list. initView binds the
 * adapter to the shared list, and initData calls getData, which shows the loading hud. A 200 reply
 * replaces the list contents, any other code goes to errorMsg, and a network failure only
 * dismisses the hud.
 */
package com.garsalin.xianjisong.ui.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.GuiZe;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.JiZhiAdatper;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class JiZhiActivity extends BaseActivity {


    private PullToRefreshListView pullToRefreshListView;
    private JiZhiAdatper adatper;
    /**
     * The list handed to the adapter; each successful reply clears it and refills it completely.
     */
    private ArrayList<GuiZe> list=new ArrayList<>();

    @Override
    protected void initView() {

        setContentView(R.layout.activity_jizhi);
        setTitleText("商务规则");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_jizhi);
        adatper=new JiZhiAdatper(context, list);
        // No refresh listener is set, so the only load is the one started from initData.
        pullToRefreshListView.setAdapter(adatper);

    }

    @Override
    protected void initData() {
        getData();
    }


    private void getData() {
        try {
            loadingHud();
            // Sent with null parameters, since this request takes no arguments.
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/User_team/business_reward",  null,new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo","onFailure "+e.toString());
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    // The hud is dismissed before parsing, so it is already hidden even if parsing
                    // throws.
                    hudDismiss();
                    TLog.e("VersonInfo","onResponse "+jsonString);
                    Result<ArrayList<GuiZe>> result= JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<GuiZe>>>(){}.getType());
                    if (result.code==200){

                        list.clear();
                        list.addAll(result.data);

                    }else {
                        errorMsg(result);
                    }
                    // Also called for error codes, when the list is left as it was.
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
