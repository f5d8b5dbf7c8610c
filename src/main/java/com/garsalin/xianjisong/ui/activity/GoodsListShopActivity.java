/*
 * Shows one supplier's goods in a pull-to-refresh grid, loaded 12 per page, with sort tabs, a one-
 * or two-column switch and a min/max price filter dialog. initView wires the views and listeners,
 * registers with EventBus and builds the filter dialog, and initData then makes the first
 * getGoodsList call. Every tab, filter button, pull gesture and event handler changes the shared
 * request state (ORDER, keyword, price_min, price_max, curPage) and then calls getGoodsList. Its
 * callback replaces or extends goodsDetailList and refreshes the adapter. Events from other
 * screens set a new keyword, force a reload, or flip one item's collect flag.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.GoodsDetail;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.GoodsListAdater;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.view.ExpandGridView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single switch in onClick handles the search box, the cart
 * button and the five tab layouts.
 */
public class GoodsListShopActivity extends BaseActivity implements View.OnClickListener {

    public static final String Tag = GoodsListShopActivity.class.getSimpleName();
    private EditText editSearch;
    private PullToRefreshScrollView mScrollView;
    private ExpandGridView mExpandGridView;
    private View emptyView;
    private GoodsListAdater goodsListAdater;

    private String cat_id = "";
    private String keyword = "";
    private Intent mIntent;
    public static final String CAT_ID = "cat_id";
    public static final String SEARCH = "search";
    private LinearLayout llClick1;
    private LinearLayout llClick2;
    private LinearLayout llClick3;
    private LinearLayout llClick4;
    private LinearLayout llClick5;
    /**
     * Sent as "order" in every request. It starts at 4 to match the initial priceIsUp of true, and
     * the tab clicks set it to a value from 1 to 4.
     */
    private int ORDER = 4;
    /**
     * Either 1 or 2. It sets the grid's column count and is copied into the Type field of every
     * loaded item.
     */
    private int numColumns = 1;
    /**
     * Toggled by tab 1. Tabs 2 and 3 reset it to false, so the next tab 1 click flips it to true
     * and gives ORDER 4.
     */
    private boolean priceIsUp = true;
    private boolean xiaoIsUp = true;
    private ImageView imgTab1;
    private ImageView imgTab2;
    private ImageView imgTab3;
    private ImageView imgTab4;
    private ImageView imgTab5;
    private TextView tvTab1;
    private TextView tvTab2;
    private TextView tvTab3;
    private TextView tvTab5;

    /**
     * The adapter holds this same list instance, including the adapter rebuilt on a column switch,
     * so every change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<GoodsDetail> goodsDetailList = new ArrayList<>();
    /**
     * 1-based page number. Page 1 shows the HUD and replaces the list when the response arrives;
     * higher pages append to it.
     */
    private int curPage = 1;
    /**
     * Holds only tabs 1 to 3, in order, because setCurrentTab indexes into this list.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private Dialog dialog;
    private EditText priceLow;
    private EditText priceHig;
    /**
     * An empty string means no lower bound. Only the filter dialog's buttons change these two
     * values.
     */
    private String price_min = "";
    private String price_max = "";
    /**
     * Read from the "Shop_id" extra. Unlike cat_id and keyword it gets no "" default, so it stays
     * null when the extra is absent.
     */
    private String supplier_id = "";
    /**
     * Read in initView before createDialog runs, because createDialog sizes its layout params from
     * these values.
     */
    private int displayWidth;
    public int displayHeight;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodslist);

        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        mIntent = getIntent();
        supplier_id = mIntent.getStringExtra("Shop_id");
        cat_id = mIntent.getStringExtra(CAT_ID) == null ? "" : mIntent.getStringExtra(CAT_ID);
        llClick1 = (LinearLayout) findViewById(R.id.ll_click1);
        llClick1.setOnClickListener(this);
        tvTab1 = (TextView) findViewById(R.id.tv_tab1);
        imgTab1 = (ImageView) findViewById(R.id.img_tab1);

        llClick2 = (LinearLayout) findViewById(R.id.ll_click2);
        llClick2.setOnClickListener(this);
        tvTab2 = (TextView) findViewById(R.id.tv_tab2);
        imgTab2 = (ImageView) findViewById(R.id.img_tab2);

        llClick3 = (LinearLayout) findViewById(R.id.ll_click3);
        llClick3.setOnClickListener(this);
        tvTab3 = (TextView) findViewById(R.id.tv_tab3);
        imgTab3 = (ImageView) findViewById(R.id.img_tab3);

        llClick4 = (LinearLayout) findViewById(R.id.ll_click4);
        llClick4.setOnClickListener(this);
        imgTab4 = (ImageView) findViewById(R.id.img_tab4);

        llClick5 = (LinearLayout) findViewById(R.id.ll_click5);
        llClick5.setOnClickListener(this);
        tvTab5 = (TextView) findViewById(R.id.tv_tab5);
        imgTab5 = (ImageView) findViewById(R.id.img_tab5);

        textViews.add(tvTab1);
        textViews.add(tvTab2);
        textViews.add(tvTab3);
        // Must run after textViews is filled. It highlights tab 1 to match the initial ORDER of 4.
        setCurrentTab(0);

        editSearch = (EditText) findViewById(R.id.et_search);
        editSearch.setOnClickListener(this);
        // Pre-fills the box with a keyword passed in by the caller. Tapping the box opens
        // SearchActivity rather than editing the text here.
        keyword = mIntent.getStringExtra(SEARCH) == null ? "" : mIntent.getStringExtra(SEARCH);
        editSearch.setText(keyword);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // Both pull directions are allowed at first. Each response narrows this to pull-down only
        // when hasmore is false.
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        mExpandGridView = (ExpandGridView) findViewById(R.id.gridview_shop);
        mExpandGridView.setNumColumns(numColumns);
        goodsListAdater = new GoodsListAdater(context, goodsDetailList);
        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("没有找到商品");

        mExpandGridView.setAdapter(goodsListAdater);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down goes back to page 1. The old items stay on screen until the response
                // clears and refills the list.
                curPage = 1;
                getGoodsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number is raised before the request. onFailure lowers it again, so a
                // retry asks for the same page.
                curPage++;
                getGoodsList();

            }
        });

        mExpandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TLog.e("GoodsListActivity", "onItemClick:" + goodsDetailList.size());
                // Ignores taps while the list is empty, for example right after a tab click has
                // cleared it and before the reload arrives.
                if (position >= 0 && goodsDetailList.size() > 0) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", goodsDetailList.get(position).goods_id);
                    context.startActivity(intent);
                }
            }
        });

        // Must come after displayWidth and displayHeight have been read above.
        createDialog();
        findViewById(R.id.rl_car_click).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // First load: page 1 with ORDER 4, the intent's keyword and no price bounds.
        getGoodsList();
    }

    /**
     * Colours the tab at index green and the others gray. An index of 3 or more leaves all three
     * tabs gray.
     */
    private void setCurrentTab(int index) {

        for (int i = 0; i < textViews.size(); i++) {
            if (i == index) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.green_1));
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.text_gray));
            }
        }

    }

    /**
     * Builds the request body from the shared fields and fetches one page of 12 items. The
     * callback then either replaces the list (page 1) or appends to it.
     */
    private void getGoodsList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order", ORDER);
            jsonObject.put("keyword", keyword);
            // The session key is read fresh on every call and defaults to "" when none is stored.
            jsonObject.put("key", SharedPreferenceUtil.getStringData(this, "sesskey", ""));
            jsonObject.put("cur_page", curPage);
            jsonObject.put("price_min", price_min);
            jsonObject.put("price_max", price_max);
            jsonObject.put("supplier_id", supplier_id);
            jsonObject.put("per_page", 12);

            // The blocking HUD is shown only for page 1, so loading more pages does not cover the
            // grid.
            if (curPage == 1) {
                loadingHud();
            }

            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Goods_category/supplier_goods_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // Stops the pull indicator whatever the outcome.
                    mScrollView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                    } else {
                        // Undoes the curPage++ from the pull-up, so a failed page can be requested
                        // again.
                        curPage--;
                    }
                    showErrorMessage("请检查网络");
                }
                @Override
                public void onResponse(String jsonString) {
                    mScrollView.onRefreshComplete();
                    if (curPage == 1) {
                        hudDismiss();
                        // The list is cleared only here, once the page-1 response has arrived, so
                        // a failed refresh keeps the old items on screen.
                        goodsDetailList.clear();
                    }
                    TLog.e("VersonInfo", "onResponse " + jsonString);

                    Result<ArrayList<GoodsDetail>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<GoodsDetail>>>() {
                    }.getType());

                    if (result.code == 200) {

                        for (int i = 0; i < result.data.size(); i++) {

                            // Stamps the current column count into each item. After a column
                            // switch, the reload gives every item the new value.
                            result.data.get(i).Type = numColumns;
                        }
                        goodsDetailList.addAll(result.data);
                        // The empty placeholder is attached only after a successful load, so it
                        // does not appear while the first request is still running.
                        mExpandGridView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    // hasmore is read even when the code is not 200. For example, hasmore false
                    // turns off pull-up until a later response sets it back to true.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    goodsListAdater.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

            // Exceptions thrown while building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.et_search:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("action", Tag);
                // Passes the current text and this screen's Tag. SearchActivity's answer comes
                // back as an EventBus event that the first branch of onEventMainThread matches
                // against Tag.
                intent.putExtra("search", editSearch.getText().toString());
                startActivity(intent);
                break;

            case R.id.rl_car_click:
                startNewActivity(ShopCarActivity.class);
                break;


            case R.id.ll_click1:
                // True gives ORDER 4 and false gives ORDER 3. Starting from true, the first click
                // gives false and ORDER 3, and a second click gives ORDER 4 again.
                priceIsUp = !priceIsUp;
                setCurrentTab(0);
                if (priceIsUp) {
                    imgTab1.setImageResource(R.drawable.sj_shang);
                    ORDER = 4;
                } else {
                    imgTab1.setImageResource(R.drawable.sj_xia);
                    ORDER = 3;
                }
                // Clears the list at once so the old sort order is not shown while the reload
                // runs.
                goodsDetailList.clear();
                curPage = 1;
                getGoodsList();
                break;

            case R.id.ll_click2:
                // Greys out tab 1's arrow and resets its state, so the next tab 1 click starts
                // again from ORDER 4.
                priceIsUp = false;
                imgTab1.setImageResource(R.drawable.sj_gray);
                setCurrentTab(1);
                ORDER = 2;
                goodsDetailList.clear();
                curPage = 1;
                getGoodsList();
                break;

            case R.id.ll_click3:
                imgTab1.setImageResource(R.drawable.sj_gray);
                priceIsUp = false;
                setCurrentTab(2);
                ORDER = 1;
                goodsDetailList.clear();
                curPage = 1;
                getGoodsList();
                break;

            case R.id.ll_click4:
                // Switches the column count between 1 and 2.
                if (numColumns == 2) {
                    numColumns = 1;
                    imgTab4.setImageResource(R.drawable.list_dan);
                } else {
                    numColumns = 2;
                    imgTab4.setImageResource(R.drawable.list_shuang);
                }

                TLog.e("NumColumns", "：" + mExpandGridView.getNumColumns());
                // The list is emptied and the adapter rebuilt over the same list after the column
                // change, and a page-1 reload then refills it with the new Type.
                goodsDetailList.clear();
                goodsListAdater.notifyDataSetChanged();
                curPage = 1;
                mExpandGridView.setNumColumns(numColumns);
                goodsListAdater = new GoodsListAdater(context, goodsDetailList);
                mExpandGridView.setAdapter(goodsListAdater);
                getGoodsList();
                break;

            case R.id.ll_click5:
                // The same dialog, built once in initView, is reused on every open, so the fields
                // keep their last input.
                dialog.show();
                break;
        }
    }

    /**
     * Builds the bottom-anchored price filter dialog once. Its left button closes it, its right
     * button resets the filter, and the confirm area applies the typed bounds.
     */
    private void createDialog() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth,displayHeight);
// 获取自定义Dialog布局中的控件
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_select_price, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_body);
        priceLow = (EditText) view.findViewById(R.id.ed_price_low);
        priceHig = (EditText) view.findViewById(R.id.ed_price_hight);
// 创建自定义样式dialog
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle1);
// 将布局设置给Dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
// 设置window属性
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Anchors the sheet at the bottom-left of the screen, with full width and a height that
        // wraps its content.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        view.findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without touching price_min or price_max, so any edited text is
                // not applied.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both fields and both bounds, greys tab 5 and reloads page 1. The dialog
                // is left open.
                priceLow.setText("");
                priceHig.setText("");
                price_min = priceLow.getText().toString();
                price_max = priceHig.getText().toString();
                curPage = 1;
                tvTab5.setTextColor(getResources().getColor(R.color.text_gray));
                imgTab5.setImageResource(R.drawable.shaixuan);
                getGoodsList();
            }
        });
        view.findViewById(R.id.rl_queding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the bounds when both are filled and low is greater than high. For example,
                // 50 and 20 become 20 and 50 before they are read below.
                if (!TextUtils.isEmpty(priceLow.getText().toString()) && !TextUtils.isEmpty(priceHig.getText().toString())) {
                    String low = priceLow.getText().toString();
                    String hig = priceHig.getText().toString();
                    if (Double.parseDouble(low) > Double.parseDouble(hig)) {
                        priceLow.setText(hig);
                        priceHig.setText(low);
                    }
                }
                // Tab 5 is highlighted when at least one bound is set and grey when both are
                // empty.
                if (TextUtils.isEmpty(priceLow.getText().toString()) && TextUtils.isEmpty(priceHig.getText().toString())) {
                    tvTab5.setTextColor(getResources().getColor(R.color.text_gray));
                    imgTab5.setImageResource(R.drawable.shaixuan);
                } else {
                    tvTab5.setTextColor(getResources().getColor(R.color.text_price));
                    imgTab5.setImageResource(R.drawable.shaixuan_1);
                }
                // Read after the swap, so the request gets the ordered values. A field left empty
                // sends "" as an open bound.
                price_min = priceLow.getText().toString();
                price_max = priceHig.getText().toString();
                curPage = 1;
                getGoodsList();
                dialog.dismiss();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEventMainThread(EventBusBody event) {

        // Handles a search result meant for this screen. It sets the new keyword, empties the list
        // at once and reloads page 1.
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
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(event.name)) {
                    goodsDetailList.get(i).collect = 1;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        } else if (event.fromActivity.equals("GOODS_CANCLE")) {
            // The reverse of the GOODS_ADD case: it sets collect back to 0 for every matching
            // item.
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(event.name)) {
                    goodsDetailList.get(i).collect = 0;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        }
    }
}
