/*
 * Shows a paged, sortable and filterable grid of goods loaded from the shop API. initView wires
 * the views, reads the category, keyword and type from the launching Intent, registers for
 * EventBus events and builds the price-filter dialog, and initData loads the first page. Sort
 * tabs, the column toggle, the price filter, search events and pull gestures all change shared
 * fields (ORDER, keyword, price bounds, curPage, numColumns) and then call getGoodsList, which
 * sends them together in one request. Page 1 replaces goodsDetailList, later pages append to it,
 * and the server's hasmore flag decides whether pull-up paging stays enabled.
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
 * 商品列表
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag is sent to the search screen as its "action" extra, and onEventMainThread expects it
     * back as the event name when a search result arrives.
     */
    public final static String Tag = GoodsListActivity.class.getSimpleName();
    /**
     * Extra keys for the launching Intent: CAT_ID and SEARCH fall back to an empty string when
     * absent, while TYPE may stay null.
     */
    public final static String CAT_ID = "cat_id";
    public final static String SEARCH = "search";
    public final static String TYPE = "GOODS_TYPE";
    private Intent mIntent;
    private EditText editSearch;
    private PullToRefreshScrollView mScrollView;
    private ExpandGridView mExpandGridView;
    private GoodsListAdater goodsListAdater;
    private String cat_id = "", keyword = "";
    /**
     * Sent as the "order" field. The price tab sets 4 or 3 by arrow direction, and the other two
     * tabs set 2 and 1; the default of 4 matches the upward price arrow shown at start.
     */
    private int ORDER = 4;
    /**
     * Alternates between 1 and 2 through the layout toggle, and is also written into each loaded
     * item's Type.
     */
    private int numColumns = 1;
    /**
     * Starts true, so the first click on the price tab flips it to false and requests ORDER 3.
     */
    private boolean priceIsUp = true;
    private boolean xiaoIsUp = true;
    /**
     * The adapter is given this same list instance, so it is always cleared and filled in place
     * and never reassigned; the grid only redraws after notifyDataSetChanged.
     */
    private ArrayList<GoodsDetail> goodsDetailList = new ArrayList<>();
    /**
     * Page 1 means the response replaces the list; any higher page is appended.
     */
    private int curPage = 1;//当前页数
    private LinearLayout llClick1, llClick2, llClick3, llClick4, llClick5;
    private TextView tvTab1, tvTab2, tvTab3, tvTab5;
    private ImageView imgTab1, imgTab2, imgTab3, imgTab4, imgTab5;
    /**
     * Holds only the first three tab labels for setCurrentTab; the filter tab's label is coloured
     * by the dialog buttons instead.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    public int displayHeight;
    private int displayWidth;
    private Dialog dialog;//底部呼出视图
    private EditText priceLow, priceHig;
    /**
     * Empty until set. They are copied from the dialog fields only on confirm or reset, so typing
     * in the dialog without confirming changes no request.
     */
    private String price_min = "", price_max = "";
    private String supplier_id = "";
    private String type = "";
    private View emptyView;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodslist);
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Paired with unregister in onDestroy; events are delivered to onEventMainThread.
        EventBus.getDefault().register(this);
        mIntent = getIntent();
        supplier_id = mIntent.getStringExtra("Shop_id");
        cat_id = mIntent.getStringExtra(CAT_ID) == null ? "" : mIntent.getStringExtra(CAT_ID);
        type = mIntent.getStringExtra(TYPE);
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
        // Highlights the first (price) tab to match the default ORDER of 4.
        setCurrentTab(0);
        editSearch = (EditText) findViewById(R.id.et_search);
        editSearch.setOnClickListener(this);
        keyword = mIntent.getStringExtra(SEARCH) == null ? "" : mIntent.getStringExtra(SEARCH);
        editSearch.setText(keyword);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll_view);
        // BOTH enables pull-down refresh and pull-up paging; onResponse narrows it to pull-down
        // only once the server reports no more data.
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
                // With page 1, onResponse clears the list before adding, so a refresh replaces the
                // items instead of duplicating them.
                curPage = 1;
                getGoodsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number is raised before the request; on failure it is lowered again, so
                // the next pull-up asks for the same page.
                curPage++;
                getGoodsList();
            }
        });
        mExpandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TLog.e("GoodsListActivity", "onItemClick:" + goodsDetailList.size());
                // position is used directly as an index into goodsDetailList, and the size check
                // ignores clicks while the list is empty.
                if (position >= 0 && goodsDetailList.size() > 0) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", goodsDetailList.get(position).goods_id);
                    context.startActivity(intent);
                }
            }
        });
        // The dialog is built once here and reused each time the filter tab is tapped.
        createDialog();
        findViewById(R.id.rl_car_click).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getGoodsList();
    }

    /**
     * Colours label i green and the others grey. For example, i = 1 turns tvTab2 green and tvTab1
     * and tvTab3 grey; an index past 2 greys all three.
     */
    private void setCurrentTab(int i) {
        for (int j = 0; j < textViews.size(); j++) {
            if (j == i) {
                textViews.get(j).setTextColor(getResources().getColor(R.color.green_1));
            } else {
                textViews.get(j).setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }

    /**
     * Builds one JSON request from the current category, sort, keyword, page and price bounds. A
     * successful reply either replaces the list (page 1) or appends to it, and also switches the
     * pull mode. JSON building errors are caught and only printed, so no request is sent in that
     * case.
     */
    private void getGoodsList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cat_id", cat_id);//商品分类ID
            jsonObject.put("order", ORDER);//排序规则
            jsonObject.put("keyword", keyword);//搜索关键字
            TLog.e("getGoodsList", "cat_id: " + cat_id);
            TLog.e("getGoodsList", "ORDER: " + ORDER);
            TLog.e("getGoodsList", "keyword: " + keyword);
            // Session key stored in SharedPreferences, or an empty string when none is saved.
            jsonObject.put("key", SharedPreferenceUtil.getStringData(this, "sesskey", ""));
            jsonObject.put("cur_page", curPage);//当前请求页数
            jsonObject.put("price_min", price_min);
            jsonObject.put("price_max", price_max);
            // Fixed page size of 12, so curPage 3 asks for items 25 to 36.
            jsonObject.put("per_page", 12);//每页显示条数
            // type is sent only when the Intent gave a non-empty value; TextUtils.isEmpty treats
            // null as empty.
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }

            // The loading HUD appears only for the first page; later pages rely on the pull-up
            // indicator, which is why both callbacks dismiss it only when curPage is 1.
            if (curPage == 1) {
                loadingHud();
            }
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/Goods_category/goods_list", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    // Stops the pull spinner on failure, as onResponse does on success.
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
                    // The list is cleared only once data arrives, so a failed page-1 request
                    // leaves the previous items on screen.
                    if (curPage == 1) {
                        hudDismiss();
                        goodsDetailList.clear();
                    }
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Result<ArrayList<GoodsDetail>> result = JSON.parseObject(jsonString, new TypeReference<Result<ArrayList<GoodsDetail>>>() {
                    }.getType());
                    // Only code 200 adds data. Any other code hands the result to errorMsg and
                    // leaves the list unchanged, apart from the page-1 clear above.
                    if (result.code == 200) {
                        for (int i = 0; i < result.data.size(); i++) {
                            // Tags every new item with the current column count before it joins
                            // the shared list.
                            result.data.get(i).Type = numColumns;
                        }
                        goodsDetailList.addAll(result.data);
                        // The empty view is attached only after a successful reply, so it cannot
                        // show before the first page loads.
                        mExpandGridView.setEmptyView(emptyView);
                    } else {
                        errorMsg(result);
                    }
                    // hasmore is read whatever the code; false switches off pull-up paging until a
                    // later reply sets BOTH again.
                    if (result.hasmore) {
                        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
                intent.putExtra(SEARCH, editSearch.getText().toString());
                startActivity(intent);
                break;
            case R.id.rl_car_click:
                startNewActivity(ShopCarActivity.class);
                break;
            case R.id.ll_click1:
                // Each tap flips the direction: true gives the up arrow and ORDER 4, false gives
                // the down arrow and ORDER 3.
                priceIsUp = !priceIsUp;
                setCurrentTab(0);
                if (priceIsUp) {
                    imgTab1.setImageResource(R.drawable.sj_shang);
                    ORDER = 4;
                } else {
                    imgTab1.setImageResource(R.drawable.sj_xia);
                    ORDER = 3;
                }
                // Clearing here empties the grid before the reply comes back; onResponse clears
                // again because curPage is 1.
                goodsDetailList.clear();
                curPage = 1;
                getGoodsList();
                break;
            case R.id.ll_click2:
                // Greys the price arrow and sets priceIsUp false, so the next price-tab tap turns
                // it true and requests ORDER 4.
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
                // Toggles between one and two columns and shows the matching icon.
                if (numColumns == 2) {
                    numColumns = 1;
                    imgTab4.setImageResource(R.drawable.list_dan);
                } else {
                    numColumns = 2;
                    imgTab4.setImageResource(R.drawable.list_shuang);
                }
                TLog.e("NumColumns", "：" + mExpandGridView.getNumColumns());
                // The old adapter is notified of the empty list before a new adapter, built on the
                // same list, replaces it with the new column count; the reload then fills it.
                goodsDetailList.clear();
                goodsListAdater.notifyDataSetChanged();
                curPage = 1;
                mExpandGridView.setNumColumns(numColumns);
                goodsListAdater = new GoodsListAdater(context, goodsDetailList);
                mExpandGridView.setAdapter(goodsListAdater);
                getGoodsList();
                break;
            case R.id.ll_click5:
                dialog.show();
                break;
        }
    }

    /**
     * Builds the bottom price-filter sheet: full width, content height, anchored bottom-left. Its
     * left title closes it, its right title resets the filter, and its confirm button applies the
     * filter.
     */
    private void createDialog() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_select_price, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_body);
        priceLow = (EditText) view.findViewById(R.id.ed_price_low);
        priceHig = (EditText) view.findViewById(R.id.ed_price_hight);


        //对话框
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle1);
        dialog.setContentView(view);
        //获取当前Activity所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog内容的填充
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        view.findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        view.findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears both fields and both bounds, greys the filter tab and reloads page
                // 1, but leaves the dialog open.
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
                // When both bounds are given and the lower exceeds the upper, the two fields are
                // swapped, so 50 and 10 become 10 and 50. Double.parseDouble throws on non-numeric
                // text.
                if (!TextUtils.isEmpty(priceLow.getText().toString()) && !TextUtils.isEmpty(priceHig.getText().toString())) {
                    String low = priceLow.getText().toString();
                    String hig = priceHig.getText().toString();
                    if (Double.parseDouble(low) > Double.parseDouble(hig)) {
                        priceLow.setText(hig);
                        priceHig.setText(low);
                    }
                }
                // After the swap, the filter tab is shown as active if either field has text, so a
                // single bound also counts as a filter.
                if (TextUtils.isEmpty(priceLow.getText().toString()) && TextUtils.isEmpty(priceHig.getText().toString())) {
                    tvTab5.setTextColor(getResources().getColor(R.color.text_gray));
                    imgTab5.setImageResource(R.drawable.shaixuan);
                } else {
                    tvTab5.setTextColor(getResources().getColor(R.color.text_deep_green));
                    imgTab5.setImageResource(R.drawable.shaixuan_1);
                }
                // The bounds are copied after the swap, so when both are set the request carries
                // min no greater than max.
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
        // Unregisters the subscription made in initView, so no events reach this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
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
            // Every entry whose goods_id matches is updated, and the adapter is notified once per
            // match.
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(event.name)) {
                    goodsDetailList.get(i).collect = 1;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        } else if (event.fromActivity.equals("GOODS_CANCLE")) {
            for (int i = 0; i < goodsDetailList.size(); i++) {
                if (goodsDetailList.get(i).goods_id.equals(event.name)) {
                    goodsDetailList.get(i).collect = 0;
                    goodsListAdater.notifyDataSetChanged();
                }
            }
        }
    }
}
