/*
 * Shows a paged, pull-to-refresh list of group-buy goods loaded from the shop API and filtered by
 * a search keyword. initView wires up the list, the adapter and the listeners and registers with
 * EventBus, and initData starts the first fetch. getGoodsList sends keyword, curPage and a page
 * size of 12, then adds the results to goodsDetailList, which the adapter also holds. curPage is
 * shared state: pull-down resets it to 1, pull-up increments it, and a page-1 response replaces
 * the list and dismisses the loading HUD. EventBus events can change the keyword, force a reload,
 * or set the collect flag on matching goods.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsDetailPinTuan;
import com.garsalin.xianjisong.http.Bean.PinTuanList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.PinTuanListAdater;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class GoodsListPinTuanActivity extends BaseActivity implements View.OnClickListener {
    public static final String Tag = GoodsListPinTuanActivity.class.getSimpleName();
    public static final String SEARCH = "search";
    private String cat_id = "";
    private String keyword = "";
    public int displayHeight;
    private int numColumns = 1;
    /**
     * The adapter is built on this same list instance, so it is only ever changed in place with
     * clear and addAll, each change followed by notifyDataSetChanged.
     */
    private ArrayList<GoodsDetailPinTuan> goodsDetailList = new ArrayList<GoodsDetailPinTuan>();
    private PullToRefreshListView mExpandGridView;
    private PinTuanListAdater goodsListAdater;
    private View emptyView;
    private EditText editSearch;

    /**
     * One-based page index sent as cur_page; the value 1 means the response replaces the list
     * instead of being appended to it.
     */
    private int curPage = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodslist_pintuan);
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Registration pairs with the unregister call in onDestroy; events are delivered to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        editSearch = (EditText) findViewById(R.id.et_search);
        editSearch.setOnClickListener(this);
        editSearch.setText(keyword);
        mExpandGridView = (PullToRefreshListView) findViewById(R.id.gridview_shop);
        // BOTH allows pull-down and pull-up; onResponse narrows this to PULL_FROM_START once the
        // server reports no further pages.
        mExpandGridView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListAdater = new PinTuanListAdater(context, goodsDetailList);
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("没有找到商品");
        mExpandGridView.setAdapter(goodsListAdater);
        mExpandGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getGoodsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and is rolled back on failure, so
                // after a failed pull-up the next pull-up requests that page again.
                curPage++;
                getGoodsList();
            }
        });
        mExpandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TLog.e("GoodsListPinTuanActivity", "onItemClick:" + goodsDetailList.size());
                // position 0 is the pull-to-refresh header
                if (position >= 1 && goodsDetailList.size() > 0) {
                    Intent intent = new Intent(context, GoodsDetailPinActivity.class);
                    // Because of the header offset, the row at list position 3 opens
                    // goodsDetailList index 2.
                    intent.putExtra("goods_id", goodsDetailList.get(position - 1).goods_id);
                    intent.putExtra("group_id", goodsDetailList.get(position - 1).group_id);
                    context.startActivity(intent);
                }
            }
        });
        findViewById(R.id.rl_car_click).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getGoodsList();
    }

    private void getGoodsList() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keyword", keyword);
            jsonObject.put("cur_page", curPage);
            jsonObject.put("per_page", 12);
            // The HUD only covers first-page loads, so pulling up for more leaves the visible list
            // uncovered.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("http://api.shop.example/shopapi/index.php/pintuan/pintuan_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // The refresh spinner is stopped on both the failure and success paths,
                    // otherwise the list would stay in its refreshing state.
                    mExpandGridView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        // A failed page-1 load has nothing to roll back and only dismisses the
                        // HUD; for example, curPage 3 after a pull-up becomes 2 again here.
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    mExpandGridView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                        // The list is cleared before the result code is checked, so a page-1
                        // response with a non-200 code leaves the list empty.
                        goodsDetailList.clear();
                    }
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<PinTuanList> result = JSON.parseObject(jsonString, new TypeReference<Result<PinTuanList>>() {
                    }.getType());
                    if (result.code == 200) {
                        if (result.data.list != null) {
                            goodsDetailList.addAll(result.data.list);
                        }
                        ((ListView) mExpandGridView.getRefreshableView()).setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    // hasmore is read whatever the result code was, so it alone decides whether
                    // pull-up stays available.
                    if (result.hasmore) {
                        mExpandGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mExpandGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    goodsListAdater.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("action", Tag);
                // Tag is sent as the action so that the event SearchActivity posts back can be
                // matched against Tag in onEventMainThread.
                intent.putExtra(SEARCH, editSearch.getText().toString());
                startActivity(intent);
                break;
            case R.id.rl_car_click:
                startNewActivity(ShopCarActivity.class);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // A search result clears the old rows at once and restarts from page 1 with the new
        // keyword, so stale results are not shown while the request runs.
        if (SearchActivity.Tag.equals(event.fromActivity) && Tag.equals(event.name)) {
            keyword = event.search;
            editSearch.setText(keyword);
            goodsDetailList.clear();
            goodsListAdater.notifyDataSetChanged();
            curPage = 1;
            getGoodsList();
        } else if (event.fromActivity.equals("Refurbish")) {
            curPage = 1;
            getGoodsList();
        } else if (event.fromActivity.equals("GOODS_ADD")) {
            // event.name carries a goods_id; every row with that id is marked collected, and the
            // adapter is notified once per match.
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(event.name)) {
                    goodsDetailList.get(i).collect = 1;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        } else if (event.fromActivity.equals("GOODS_CANCLE")) {
            // Same id match as above, but clears the collect flag on each matching row.
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(event.name)) {
                    goodsDetailList.get(i).collect = 0;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        }
    }
}
