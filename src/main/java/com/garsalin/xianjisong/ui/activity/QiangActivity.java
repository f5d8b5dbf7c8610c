/*
 * Shows a paged grid of timed-sale goods fetched from the shop API. Two tabs choose the sort order
 * sent as "order" (1 or 2). getGoods requests page curPage with 12 items per page: page 1 shows a
 * loading HUD and clears the list when the reply arrives, while later pages append and step
 * curPage back on failure. Pull-down reloads page 1, and pull-up loads the next page, which is
 * enabled only while the server reports hasmore. Each item's countdowns are computed from server
 * times on arrival, and a Timer started in initView decrements them every second on the UI thread
 * until onDestroy cancels it.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsQiangAdater;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class QiangActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshGridView expandGridView;
    private GoodsQiangAdater adatper;
    /**
     * 1-based page number shared by the request and its callbacks; pull-up increments it before
     * the request, and a failed later page decrements it.
     */
    private int curPage = 1;
    private Timer timer;
    /**
     * Backing list of the adapter, also indexed by item clicks and mutated by the countdown task.
     */
    private ArrayList<GoodsJifen> goodsJifenArrayList = new ArrayList<>();
    private View emptyView;
    /**
     * Paired by index with viewArrayList: entry i is tab i's label and tab i's underline.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<View> viewArrayList = new ArrayList<>();
    /**
     * Current sort code: 1 for the first tab, 2 for the second.
     */
    private int Order = 1;

    @Override protected void initView() {
        setContentView(R.layout.activity_qiang);
        setTitleText("限时抢购");
        titleRightClick(R.drawable.gouwu, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With no stored sesskey the cart icon opens the login screen, otherwise the cart.
                if (TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context, "sesskey", ""))) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    Intent intent = new Intent(context, ShopCarActivity.class);
                    startActivity(intent);
                }


            }
        });
        intTab();
        adatper = new GoodsQiangAdater(context, goodsJifenArrayList);
        expandGridView = (PullToRefreshGridView) this.findViewById(R.id.gridview_shop);
        emptyView = this.findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("没有找到抢购商品");
        expandGridView.setAdapter(adatper);
        expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goods_class", 2);
                // position indexes goodsJifenArrayList directly; goods_class 2 is passed along
                // with the goods id.
                intent.putExtra("goods_id", goodsJifenArrayList.get(position).goods_id);
                context.startActivity(intent);
            }
        });
        expandGridView.setEmptyView(emptyView);
        // Starts with pull-down only; onResponse enables pull-up when more pages exist.
        expandGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        expandGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                curPage = 1;
                getGoods(Order);
            }


            @Override public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                curPage++;
                getGoods(Order);
            }
        });

        timer = new Timer();
        // The first tick comes after one second, then one every second.
        timer.schedule(task, 1000, 1000);


    }

    private void intTab() {
        RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.rl_click1);
        RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.rl_click2);
        relativeLayout1.setOnClickListener(this);
        relativeLayout2.setOnClickListener(this);
        View viewClick1 = findViewById(R.id.view_click_1);
        View viewClick2 = findViewById(R.id.view_click_2);
        viewArrayList.add(viewClick1);
        viewArrayList.add(viewClick2);
        TextView textView1 = (TextView) findViewById(R.id.tv_click1);
        TextView textView2 = (TextView) findViewById(R.id.tv_click2);
        textViews.add(textView1);
        textViews.add(textView2);
        setCurrentTab(0);
    }

    /**
     * Highlights the label and shows the underline for index, and grays and hides the rest; an
     * index outside the list grays every tab.
     */
    private void setCurrentTab(int index) {

        for (int i = 0; i < textViews.size(); i++) {
            if (i == index) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.tab_green_text));
                viewArrayList.get(i).setVisibility(View.VISIBLE);
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.text_gray_class));
                viewArrayList.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override protected void initData() {
      getGoods(Order);
    }

    private void getGoods(final int order) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order", order);
            jsonObject.put("cur_page", curPage);
            jsonObject.put("per_page", 12);
            // The HUD is shown only for first-page loads, matching the dismissals in both
            // callbacks.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods_promote/goods_promote", jsonObject,
                    new OkHttpCallBack() {
                // Restoring curPage means the next pull-up retries the same page; a first-page
                // failure only dismisses the HUD.
                @Override public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    expandGridView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        curPage--;
                    }

                    showErrorMessage("请检查网络");

                }

                @Override public void onResponse(String json) {
                    expandGridView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam", "onResponse " + json);
                    // The old items stay visible until the first page's reply arrives, then they
                    // are cleared.
                    if (curPage == 1) {
                        hudDismiss();
                        goodsJifenArrayList.clear();

                    }
                    Result<ArrayList<GoodsJifen>> result = JSON.parseObject(json,
                            new TypeReference<Result<ArrayList<GoodsJifen>>>() {
                            }.getType());
                    if (result.code == 200) {
                        if (result.data != null && result.data.size() > 0) {
                            for (int i = 0; i < result.data.size(); i++) {
                                // Countdowns are relative to the server's now_time. Example: start
                                // 1000, end 4600 and now 1200 give start -200 (already begun) and
                                // end 3400.
                                result.data.get(i).promote_start_date_time =
                                        result.data.get(i).promote_start_date - result.data.get(i).now_time;
                                result.data.get(i).promote_end_date_time =
                                        result.data.get(i).promote_end_date - result.data.get(i).now_time;
                                // Each item records the sort order it was fetched with.
                                result.data.get(i).order = order;
                            }
                        }
                        if (result.data != null) {
                            goodsJifenArrayList.addAll(result.data);
                        }
                    } else {
                        errorMsg(result);
                    }
                    // hasmore decides whether pull-up stays available for the next page.
                    if (result.hasmore) {
                        expandGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        expandGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    }
                    adatper.notifyDataSetChanged();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onClick(View v) {

        // Switching tabs resets to page 1 and clears the grid at once, so items in the old order
        // disappear before the reload.
        switch (v.getId()) {
            case R.id.rl_click1:
                setCurrentTab(0);
                Order = 1;
                curPage = 1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
                break;
            case R.id.rl_click2:
                setCurrentTab(1);
                Order = 2;
                curPage = 1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
                break;
        }
    }


    // 每秒把各商品的倒计时减一并刷新列表
    private TimerTask task = new TimerTask() {
        // Runs on the Timer thread; the decrements and the adapter notify are posted to the UI
        // thread, where the list is otherwise changed.
        @Override public void run() {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (goodsJifenArrayList != null && goodsJifenArrayList.size() > 0) {
                        for (int i = 0; i < goodsJifenArrayList.size(); i++) {
                            goodsJifenArrayList.get(i).promote_start_date_time = goodsJifenArrayList.get(i)
                                    .promote_start_date_time - 1;
                            goodsJifenArrayList.get(i).promote_end_date_time = goodsJifenArrayList.get(i)
                                    .promote_end_date_time - 1;

                        }
                        adatper.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
