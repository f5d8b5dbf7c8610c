/*
 * Shows the goods of one topic in a scrolling grid with a banner above it and three sort tabs. The
 * tab row appears twice: once in the page body and once as a pinned copy that shows once the body
 * row scrolls past. getGoods requests one page of 12 items and appends the result. Paging is
 * shared state across all methods: curPage and Order are sent with each request, hasMore is set
 * from the response, and hasMoreScoll blocks further scroll-triggered loads until a callback
 * arrives. A tab click resets curPage to 1 and clears the list before reloading.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Ad;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.GoodsTopicList;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsListNewAdater;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.BannerLayout;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.garsalin.xianjisong.view.ObservableScrollView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicGoodsAcitvity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    /**
     * Shows the banner image list (picutrs), which is rebuilt on every successful response.
     */
    private BannerLayout blTitleHome;
    private GoodsListNewAdater adatper;
    private ExpandGridView expandGridView;
    /**
     * The tab labels in the page body, in tab order 0 to 2, which matches the indexes
     * setCurrentTab uses.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<View> viewLines = new ArrayList<>();

    /**
     * The pinned header copies of the tab labels, kept parallel to textViews so both rows are
     * always recoloured together.
     */
    private ArrayList<TextView> textViews_title = new ArrayList<>();
    private ArrayList<View> viewLines_title = new ArrayList<>();

    private ImageView imageView3_title, imageView3;
    /**
     * The sort direction of the third tab; it flips on each click of that tab and is reset to
     * false when either other tab is chosen.
     */
    private boolean isUp = false;
    private ArrayList<GoodsDetail> goodsJifenArrayList = new ArrayList<>();

    private ObservableScrollView mScrollView;
    /**
     * The 1-based page to request next; page 1 is the only page that shows the loading HUD and
     * clears the list when the response arrives.
     */
    private int curPage = 1;
    /**
     * The sort code sent as "order"; it starts at 5, the same code tab 0 sends.
     */
    private int Order = 5;

    private RelativeLayout rlTitleTab, rlTab;
    private LinearLayout linearTab, llbody, llScroll;

    private View emptyView;
    /**
     * The y offset of the body tab row, measured in onWindowFocusChanged; scrolling past it shows
     * the pinned tab row.
     */
    private int top = 0;
    /**
     * The llbody height minus h_dp_45; onScrollChanged subtracts this from the scroll content
     * height to get the scroll position that loads the next page.
     */
    private float topjuli = 0;

    /**
     * Taken from the last response's hasmore flag; when false, scrolling loads no more pages.
     */
    private boolean hasMore = false;
    /**
     * Cleared just before a scroll-triggered request and set again in both callbacks, so one
     * scroll gesture cannot start several requests for the same page.
     */
    private boolean hasMoreScoll = true;

    private ArrayList<Ad> picutrsAd = new ArrayList<>();
    private ArrayList<String> picutrs = new ArrayList<>();

    public static final String TOPIC_ID = "topic_of_id";
    public static final String TOPIC_NAME = "topic_of_name";
    private String topic_id = "";
    private String topic_name = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_topic_shop);
        titleRightClick(R.drawable.gouwu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored session key means no logged-in user, so the cart button opens
                // login instead of the cart.
                if (TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context, "sesskey", ""))) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    Intent intent = new Intent(context, ShopCarActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Either extra may be absent; the title falls back to a fixed label when the name is
        // empty.
        topic_id = getIntent().getStringExtra(TOPIC_ID);
        topic_name = getIntent().getStringExtra(TOPIC_NAME);

        setTitleText(TextUtils.isEmpty(topic_name) ? "专题商城" : topic_name);

        rlTitleTab = (RelativeLayout) findViewById(R.id.rl_tab_title);
        rlTab = (RelativeLayout) findViewById(R.id.rl_tab);
        llbody = (LinearLayout) findViewById(R.id.ll_body);
        llScroll = (LinearLayout) findViewById(R.id.ll_scroll);

        blTitleHome = (BannerLayout) findViewById(R.id.bl_title_home);
        adatper = new GoodsListNewAdater(context, goodsJifenArrayList);
        expandGridView = (ExpandGridView) findViewById(R.id.gridview_shop);
        emptyView = findViewById(R.id.rl_empty);
        TextView tvNoMsg = (TextView) findViewById(R.id.tv_empty_view);
        tvNoMsg.setText("没有找到专题商品");
        expandGridView.setAdapter(adatper);
        expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // The grid's adapter is built on goodsJifenArrayList, so the clicked position
                // indexes that list directly.
                intent.putExtra("goods_id", goodsJifenArrayList.get(position).goods_id);
                context.startActivity(intent);
            }
        });
        mScrollView = (ObservableScrollView) findViewById(R.id.refresh_scroll_view);
        mScrollView.setScrollViewListener(this);
        blTitleHome.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_bl_title_click);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素）

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams(); // 获取当前控件的布局对象
        // The banner height keeps a 710:260 ratio to the screen width minus two h_dp_6 margins;
        // for example, with a 1080 px width and 18 px margins, (1080 - 36) * 260 / 710 = 382 px.
        // Multiplying before dividing matters, because 260 / 710 alone is 0 in integer arithmetic.
        linearParams.height = (screenWidth - getResources().getDimensionPixelSize(R.dimen.h_dp_6) * 2) * 260 / 710;// 设置当前控件布局的高度
        relativeLayout.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        intTab();
    }


    /**
     * Opens the screen that matches the ad's redirect_type and passes redirect_value as that
     * screen's extra; any other type does nothing.
     */
    private void enter(Ad ad) {
        if ("url".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("web_url", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("goods".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, GoodsDetailActivity.class);
            intent.putExtra("goods_id", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("article".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("article_id", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        } else if ("content".equals(ad.redirect_type)) {
            Intent intent = new Intent(context, WebViewContentActivity.class);
            intent.putExtra("web_content", ad.redirect_value);
            ((BaseActivity) context).startActivity(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs after layout, when getTop and getHeight return real sizes; the values are measured
        // again on every focus change.
        top = rlTab.getTop();
        TLog.e("TAG", "bodyHeight--->" + llbody.getHeight());
        TLog.e("TAG", "mScrollViewHeight--->" + mScrollView.getHeight());
        TLog.e("TAG", "llScrollHeight--->" + llScroll.getHeight());
        topjuli = llbody.getHeight() - getResources().getDimension(R.dimen.h_dp_45);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Once the body tab row has scrolled above the top, the pinned copy shows; scrolling back
        // below it hides the copy again.
        if (y > top) {
            rlTitleTab.setVisibility(View.VISIBLE);
        } else {
            rlTitleTab.setVisibility(View.GONE);
        }
        TLog.e("TAG", "y--->" + y + "    top-->" + (llScroll.getHeight() - topjuli));
        TLog.e("TAG", "llScrollHeight--->" + llScroll.getHeight());
        // The next page loads when the scroll position passes the content height minus topjuli.
        // For example, llScroll 3000, llbody 1200 and h_dp_45 135 give topjuli 1065 and a
        // threshold of 1935. This happens only while the server reports more pages and no scroll
        // load is pending.
        if (y > (int) (llScroll.getHeight() - topjuli) && hasMore && hasMoreScoll) {
            TLog.e("TAG", "还是符合de--->");
            hasMoreScoll = false;
            getGoods(Order);
        }
    }


    /**
     * Collects the tab labels and underlines for both rows in matching order, sends every tab
     * click to onClick, shows the grey sort arrow and selects tab 0.
     */
    private void intTab() {
        TextView textView1 = (TextView) findViewById(R.id.tv_tab1);
        TextView textView2 = (TextView) findViewById(R.id.tv_tab2);
        TextView textView3 = (TextView) findViewById(R.id.tv_tab3);
        textViews.add(textView1);
        textViews.add(textView2);
        textViews.add(textView3);

        TextView textViewTitle1 = (TextView) findViewById(R.id.tv_tab1_title);
        TextView textViewTitle2 = (TextView) findViewById(R.id.tv_tab2_title);
        TextView textViewTitle3 = (TextView) findViewById(R.id.tv_tab3_title);
        textViews_title.add(textViewTitle1);
        textViews_title.add(textViewTitle2);
        textViews_title.add(textViewTitle3);

        View viewLine1 = findViewById(R.id.view_underline_1);
        View viewLine2 = findViewById(R.id.view_underline_2);
        View viewLine3 = findViewById(R.id.view_underline_3);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);
        viewLines.add(viewLine3);

        View viewLineTitle1 = findViewById(R.id.view_underline_1_title);
        View viewLineTitle2 = findViewById(R.id.view_underline_2_title);
        View viewLineTitle3 = findViewById(R.id.view_underline_3_title);
        viewLines_title.add(viewLineTitle1);
        viewLines_title.add(viewLineTitle2);
        viewLines_title.add(viewLineTitle3);
        imageView3 = (ImageView) findViewById(R.id.img_tab3);
        imageView3_title = (ImageView) findViewById(R.id.img_tab3_title);

        findViewById(R.id.ll_click1).setOnClickListener(this);
        findViewById(R.id.ll_click2).setOnClickListener(this);
        findViewById(R.id.ll_click3).setOnClickListener(this);

        findViewById(R.id.ll_click1_title).setOnClickListener(this);
        findViewById(R.id.ll_click2_title).setOnClickListener(this);
        findViewById(R.id.ll_click3_title).setOnClickListener(this);

        imageView3.setImageResource(R.drawable.sj_gray);
        imageView3.setVisibility(View.VISIBLE);
        imageView3_title.setImageResource(R.drawable.sj_gray);
        imageView3_title.setVisibility(View.VISIBLE);
        setCurrentTab(0);
    }


    /**
     * @param index 哪一个被选中
     */
    private void setCurrentTab(int index) {
        // Recolours the label text of both rows; an index outside 0 to 2 leaves every tab grey.
        for (int i = 0; i < viewLines.size(); i++) {
            if (i == index) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.green_1));
                textViews_title.get(i).setTextColor(getResources().getColor(R.color.green_1));
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.text_gray));
                textViews_title.get(i).setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }


    @Override
    protected void initData() {
        // The first load uses the initial values, so it requests page 1 with sort code 5.
        getGoods(Order);
    }


    // 获取商品
    private void getGoods(final int order) {
        try {
            JSONObject jsonObject = new JSONObject();
            String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
            jsonObject.put("topic_id", topic_id);
            jsonObject.put("key", userKey);
            jsonObject.put("order", order);
            jsonObject.put("cur_page", curPage);
            jsonObject.put("per_page", 12);
            // The HUD shows only for a first page, so loading further pages does not block the
            // screen.
            if (curPage == 1) {
                loadingHud();
            }
            // Both callbacks change views and list fields directly.
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/topic/topic_goods_list", jsonObject, new OkHttpCallBack() {

                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    if (curPage == 1) {
                        hudDismiss();
                    }
                    // curPage is left unchanged on failure, so the next scroll or tab action asks
                    // for the same page again.
                    hasMoreScoll = true;
                    if (picutrs.size() > 0) {
                        blTitleHome.setVisibility(View.VISIBLE);
                    } else {
                        blTitleHome.setVisibility(View.GONE);
                    }
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    TLog.e("getGoodsAttrParam", "onResponse " + jsonString);
                    hasMoreScoll = true;
                    // Page 1 clears the list when the response arrives, not when the request is
                    // sent, so the first load keeps any earlier items on screen until they are
                    // replaced.
                    if (curPage == 1) {
                        hudDismiss();
                        goodsJifenArrayList.clear();
                    }
                    Result<GoodsTopicList> result = JSON
                            .parseObject(
                                    jsonString,
                                    new TypeReference<Result<GoodsTopicList>>() {
                                    }.getType());
                    // The banner list is replaced, not appended to, so it always holds just the
                    // banner from the latest successful page.
                    if (result.code == 200) {
                        picutrsAd.clear();
                        picutrs.clear();
                        picutrs.add(result.data.banner);
                        expandGridView.setEmptyView(emptyView);
                        // New items are appended to the end of the list, which keeps earlier pages
                        // above them in the grid.
                        goodsJifenArrayList.addAll(result.data.goods_list);
                    } else {
                        errorMsg(result);
                    }
                    if (picutrs.size() > 0) {
                        blTitleHome.setVisibility(View.VISIBLE);
                        blTitleHome.setViewUrls(picutrs);
                    } else {
                        blTitleHome.setVisibility(View.GONE);
                    }
                    adatper.notifyDataSetChanged();
                    // hasMore is taken from the response even when the code is not 200, so an
                    // error reply can stop scroll loading.
                    hasMore = result.hasmore;
                    // Example: page 1 returns hasmore true, so curPage becomes 2 and the next
                    // scroll load asks for page 2. If that reply has hasmore false, curPage stays
                    // 2 and hasMore stops further loads.
                    if (hasMore && result.code == 200) {
                        ++curPage;
                    }
                }

            });
        } catch (Exception e) {
            // A failure while building the request body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the body and pinned copies of each tab share one case, so either row gives the same
        // result.
        switch (v.getId()) {
            case R.id.ll_click1_title:
            case R.id.ll_click1:
                setCurrentTab(0);
                imageView3.setImageResource(R.drawable.sj_gray);
                imageView3_title.setImageResource(R.drawable.sj_gray);
                isUp = false;
                // Every tab click resets paging to page 1 and empties the grid at once, so the new
                // sort order never mixes with items already loaded.
                Order = 5;
                curPage = 1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
                break;
            case R.id.ll_click2_title:
            case R.id.ll_click2:
                setCurrentTab(1);
                // Choosing tab 0 or 1 resets the arrow and isUp, so the next click on tab 2 always
                // starts with the up arrow and code 4.
                imageView3.setImageResource(R.drawable.sj_gray);
                imageView3_title.setImageResource(R.drawable.sj_gray);
                isUp = false;
                Order = 7;
                curPage = 1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
                break;
            case R.id.ll_click3_title:
            case R.id.ll_click3:
                setCurrentTab(2);
                // Flips the direction on every click: the first click gives the up arrow and code
                // 4, the second gives the down arrow and code 3, and so on.
                isUp = !isUp ? true : false;
                if (isUp) {
                    imageView3.setImageResource(R.drawable.sj_shang);
                    imageView3_title.setImageResource(R.drawable.sj_shang);
                    Order = 4;
                } else {
                    imageView3.setImageResource(R.drawable.sj_xia);
                    imageView3_title.setImageResource(R.drawable.sj_xia);
                    Order = 3;
                }
                curPage = 1;
                goodsJifenArrayList.clear();
                adatper.notifyDataSetChanged();
                getGoods(Order);
                break;
        }
    }


}
