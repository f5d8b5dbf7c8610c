/*
 * Fetches the help article list once when the screen opens and shows it in a ListView, with a
 * placeholder when it is empty. initView sets up the adapter over news_list and the click handler,
 * and initData calls getList. getList's callback appends the returned articles and refreshes the
 * adapter. Tapping a row opens ArticleDetailActivity for that row's article_id.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.HelpList;
import com.garsalin.xianjisong.http.Bean.NewsList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.HelpListAdatper;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {


    private ListView listView;
    private HelpListAdatper adatper;

    /**
     * The adapter holds this same list, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<NewsList> news_list = new ArrayList<>();
    private View emptyView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_help);
        setTitleText("帮助");
        listView = (ListView) findViewById(R.id.lv_help);
        emptyView=findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无使用帮助");
        adatper = new HelpListAdatper(context, news_list);
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                // position indexes straight into news_list, because the adapter is backed by that
                // same list.
                intent.putExtra("article_id", news_list.get(position).article_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        getList();
    }


    private void getList() {
        try {

            // The HUD is dismissed in both callbacks.
            loadingHud();
            // Sends no request body; the endpoint takes no parameters here.
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/user/help_list", null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<HelpList> result = JSON.parseObject(jsonString, new TypeReference<Result<HelpList>>() {
                    }.getType());
                    if (result.code == 200) {

                        // Appends to the list rather than replacing it, which is enough because
                        // getList only runs from initData.
                        news_list.addAll(result.data.list);
                        // The placeholder is attached only after a successful response, so it does
                        // not show while loading.
                        listView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }


    }
}
