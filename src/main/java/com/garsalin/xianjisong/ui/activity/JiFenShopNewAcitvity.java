/*
 * Shows a paged list of points-exchange goods fetched from the shop server, with three tabs that
 * pick the order value sent with each request. initView builds the title bar, the list with its
 * adapter and pull listeners, and the tabs, and initData then makes the first request. getGoods
 * sends the current Order and curPage, and its callback either replaces the list (page 1) or
 * appends to it (later pages). curPage, Order and goodsJifenArrayList are shared by the pull
 * listeners, the tab clicks and the response callback. Pull-up paging is only switched on once the
 * server reports more pages.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.GoodsJiFenList;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsJiFenNewAdatper;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class JiFenShopNewAcitvity extends BaseActivity implements View.OnClickListener{

    /**
     * Its mode switches between pull-down only and both directions, depending on the last
     * response's hasmore flag.
     */
    private PullToRefreshListView expandGridView;
    private GoodsJiFenNewAdatper adatper;
    private LinearLayout llbody,llScroll,linearTab;
    /**
     * intTab fills textViews and viewLines in tab order, so index 0 to 2 here matches the argument
     * given to setCurrentTab.
     */
    private ArrayList<TextView> textViews=new ArrayList<>();
    private ArrayList<View> viewLines=new ArrayList<>();
    private ImageView imageView3;
    /**
     * Direction state of the third tab, flipped on each click of it; true sends order 4 with the
     * up arrow, false sends 3 with the down arrow.
     */
    private boolean isUp=false;
    private View emptyView;
    /**
     * The list handed to the adapter; item clicks index into it, and getGoods clears or extends it
     * before calling notifyDataSetChanged.
     */
    private ArrayList<GoodsJifen> goodsJifenArrayList=new ArrayList<>();
    /**
     * 1-based page number; the value 1 means a fresh load, which shows the loading hud and clears
     * the list when the reply arrives.
     */
    private int curPage=1;
    /**
     * Order value sent as "order"; it starts at 5 to match the first tab, which intTab selects.
     */
    private int Order=5;
    /**
     * Last hasmore flag from the server.
     */
    private boolean hasMore=false;
    @Override
    protected void initView() {

        setContentView(R.layout.activity_jifen_shop_new);
        setTitleText("积分商城");

        // The right title button opens the shopping cart.
        titleRightClick(R.drawable.gouwu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopCarActivity.class);
                startActivity(intent);
            }
        });

        llbody = (LinearLayout) findViewById(R.id.ll_body);
        llScroll = (LinearLayout) findViewById(R.id.ll_scroll);

        adatper = new GoodsJiFenNewAdatper(context, goodsJifenArrayList);
        expandGridView = (PullToRefreshListView) findViewById(R.id.gridview_shop);
        ListView mListView = expandGridView.getRefreshableView();
        emptyView=findViewById(R.id.rl_empty);
        TextView textView = (TextView) findViewById(R.id.tv_empty_view);
        textView.setText("没有找到积分商品");
        mListView.setEmptyView(emptyView);
        expandGridView.setAdapter(adatper);
        expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, GoodsDetailActivity.class);
                // the pull-to-refresh header occupies position 0
                intent.putExtra("goods_id",goodsJifenArrayList.get(position-1).goods_id);
                intent.putExtra("goods_class",1);
                context.startActivity(intent);
            }
        });
        // The list starts with pull-down only; onResponse enables pull-up once a successful reply
        // says more pages exist.
        expandGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        expandGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes the response clear the list and replace it, rather
                // than append.
                curPage = 1;
                getGoods(Order);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request is made. A failed request rolls it
                // back, so the next pull-up asks for the same page again.
                curPage++;
                getGoods(Order);
            }

        });

        intTab();



    }

    /**
     * Wires the three tab click areas and highlights the first tab without fetching; the first
     * fetch comes from initData.
     */
    private void intTab() {
        TextView textView1 = (TextView) findViewById(R.id.tv_tab1);
        TextView textView2 = (TextView) findViewById(R.id.tv_tab2);
        TextView textView3 = (TextView) findViewById(R.id.tv_tab3);
        textViews.add(textView1);
        textViews.add(textView2);
        textViews.add(textView3);
        View viewLine1 = findViewById(R.id.view_underline_1);
        View viewLine2 = findViewById(R.id.view_underline_2);
        View viewLine3 = findViewById(R.id.view_underline_3);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);
        viewLines.add(viewLine3);
        imageView3 = (ImageView) findViewById(R.id.img_tab3);
        findViewById(R.id.ll_click1).setOnClickListener(this);
        findViewById(R.id.ll_click2).setOnClickListener(this);
        findViewById(R.id.ll_click3).setOnClickListener(this);
        // The third tab's arrow starts gray until that tab is clicked.
        imageView3.setImageResource(R.drawable.sj_gray);
        imageView3.setVisibility(View.VISIBLE);

        setCurrentTab(0);

    }

    /**
     * Colors only the tab text: the selected index gets green and the rest gray; an index outside
     * 0 to 2 leaves all three gray.
     */
    private void setCurrentTab(int index){
        for (int i=0;i<viewLines.size();i++){
            if (i==index){
                textViews.get(i).setTextColor(getResources().getColor(R.color.green_1));

            }else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.gray_1));
            }
        }
    }

    @Override
    protected void initData() {
        getGoods(Order);
    }


    /**
     * Posts order, cur_page and per_page 12 as JSON. For example, after two pull-ups from the
     * first page, curPage is 3, so the request asks for page 3 with 12 items per page.
     */
    private void getGoods(int order) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("order",order);
            jsonObject.put("cur_page",curPage);
            jsonObject.put("per_page",12);
            // The hud is shown only for a first-page load; pull-up uses the list's own footer
            // indicator.
            if (curPage==1){
                loadingHud();
            }
            ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Exchange_goods/exchange_goodsList?",jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo","onFailure "+e.toString());
                    // The refresh animation has to be stopped on failure too, or the list stays in
                    // its refreshing state.
                    expandGridView.onRefreshComplete();
                    if (curPage==1) {
                        hudDismiss();
                    } else {
                        curPage--;
                    }
                    showErrorMessage("请检查网络");


                }

                @Override
                public void onResponse(String jsonString) {
                    expandGridView.onRefreshComplete();
                    TLog.e("getGoodsAttrParam","onResponse "+jsonString);
                    // On page 1 the list is cleared only when the reply arrives, so a pull-down
                    // keeps the old rows on screen until then.
                    if (curPage==1) {
                        hudDismiss();
                        goodsJifenArrayList.clear();
                    }

                    Result<GoodsJiFenList> result= JSON.parseObject(jsonString, new TypeReference<Result<GoodsJiFenList>>(){}.getType());
                    if (result.code==200){
                        goodsJifenArrayList.addAll(result.data.goods_list);
                    }else {
                        errorMsg(result);
                    }
                    // Notified on error codes too, so a page-1 reply that failed leaves the
                    // cleared, empty list showing the empty view.
                    adatper.notifyDataSetChanged();
                    hasMore=result.hasmore;
                    // Pull-up is enabled only if the reply succeeded and says more pages exist;
                    // otherwise the mode goes back to pull-down only, so no further page can be
                    // requested.
                    if (hasMore&&result.code==200)expandGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    else expandGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);



                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab resets to page 1, then clears and notifies before fetching, so the old rows
        // vanish at once instead of waiting for the reply.
        switch (v.getId()){
            case R.id.ll_click1:{
                setCurrentTab(0);
                // Leaving the third tab greys its arrow and resets isUp, so the next click on tab
                // 3 starts again at order 4.
                imageView3.setImageResource(R.drawable.sj_gray);
                isUp=false;
                Order=5;
                curPage=1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
            }
            break;
            case R.id.ll_click2:{
                setCurrentTab(1);
                imageView3.setImageResource(R.drawable.sj_gray);
                isUp=false;
                Order=7;
                curPage=1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
            }
            break;
            case R.id.ll_click3:{
                setCurrentTab(2);
                // First click on tab 3 makes isUp true, giving order 4 and the up arrow. A second
                // click gives false, order 3 and the down arrow.
                isUp=isUp?false:true;
                if (isUp){
                    imageView3.setImageResource(R.drawable.sj_shang);
                    Order=4;
                }else {
                    imageView3.setImageResource(R.drawable.sj_xia);
                    Order=3;
                }
                curPage=1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
            }
            break;
        }
    }
}
