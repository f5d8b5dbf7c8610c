/*
 * Shows the comments for one goods item in a pull-to-refresh list, one page per server request.
 * initView hands goodsCommentArrayList to the adapter, and initData loads the first page. Each
 * pull runs getList. Its callback either replaces the list (page 1) or appends to it (later
 * pages), updates the total count, and allows pull-up only while the server reports more pages.
 */
package com.garsalin.xianjisong.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.GoodsComment;
import com.garsalin.xianjisong.http.Bean.GoodsCommentData;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsDiscussAdatper;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class PingJiaListActivity extends BaseActivity {
    public static final String GOODS_ID = "goods_id";

    private PullToRefreshListView mScrollView;
    /**
     * One-based page number sent as cur_page. Pull-down resets it to 1, pull-up increments it
     * before the request, and the failure callback decrements it back.
     */
    private int curPage = 1;
    private TextView tvNum;
    private GoodsDiscussAdatper adatper;
    private View emptyView;

    /**
     * Backing list given to the adapter by reference, so getList changes it in place and then
     * calls notifyDataSetChanged to redraw.
     */
    private ArrayList<GoodsComment> goodsCommentArrayList = new ArrayList<>();
    private String goods_id = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pingjia);
        setTitleText("评价");
        tvNum = (TextView) findViewById(R.id.tv_num);

        goods_id = getIntent().getStringExtra(GOODS_ID);

        adatper = new GoodsDiscussAdatper(context, goodsCommentArrayList);
        mScrollView = (PullToRefreshListView) findViewById(R.id.refresh_list_view);
        // Only pull-down is allowed until a response with hasmore switches the mode to BOTH.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("暂无评论内容");
        mScrollView.setAdapter(adatper);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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

        findViewById(R.id.rl_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(ShopCarActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        // Starting from page 1 makes the first response replace the list and dismiss the loading
        // overlay.
        curPage = 1;
        getList();
    }

    private void getList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("goods_id", goods_id);
            jsonObject.put("cur_page", curPage);
            // The loading overlay is shown only for the first page; later pages show only the
            // pull-to-refresh indicator.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods/goods_comment", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    mScrollView.onRefreshComplete();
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
                    // Page 1 replaces the list instead of appending, so a pull-down refresh never
                    // duplicates earlier pages.
                    if (curPage == 1) {
                        hudDismiss();
                        goodsCommentArrayList.clear();
                    }
                    Result<GoodsCommentData> result = JSON.parseObject(jsonString, new TypeReference<Result<GoodsCommentData>>() {
                    }.getType());
                    if (result.code == 200) {
                        // When the total object is missing, the counter shows "(0)" instead of a
                        // count such as "(12)".
                        if (result.data.total != null) {
                            tvNum.setText("(" + result.data.total.total + ")");
                        } else {
                            tvNum.setText("(0)");
                        }
                        goodsCommentArrayList.addAll(result.data.comment_list);
                        // The empty view is attached only after a successful load, so the empty
                        // message stays hidden while the first request is pending.
                        mScrollView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    // hasmore decides whether pull-up is offered, so reaching the last page turns
                    // further loading off.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
