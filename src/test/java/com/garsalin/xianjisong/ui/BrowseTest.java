/*
 * Exercises browsing end to end: category and search lists, topic and flash-sale pages, shops,
 * city choice, news, banners and QR scanning. Tests navigate real screens with ShopTestBase's
 * open, tap and follow, then read results straight from the views, mostly through titles. Server
 * state is checked through server.store. Where a screen would be left behind, started looks at the
 * launched intent without creating the activity. The helpers cover what a plain tap cannot:
 * clickRow for adapter rows, drag for pulls and the letter sidebar, tapBanner for banner pages.
 * The amap system properties supply a device position and are cleared after each test.
 */
package com.garsalin.xianjisong.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.bean.City;
import com.garsalin.xianjisong.ui.activity.ArticleDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.GoodsListActivity;
import com.garsalin.xianjisong.ui.activity.GoodsListShopActivity;
import com.garsalin.xianjisong.ui.activity.JiZhiActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MapActivity;
import com.garsalin.xianjisong.ui.activity.NewsActivity;
import com.garsalin.xianjisong.ui.activity.QRCodeScanActivity;
import com.garsalin.xianjisong.ui.activity.QiangActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.SelectCityActivity;
import com.garsalin.xianjisong.ui.activity.ShopDetailNewActivity;
import com.garsalin.xianjisong.ui.activity.TopicGoodsAcitvity;
import com.garsalin.xianjisong.ui.activity.WebViewActivity;
import com.garsalin.xianjisong.ui.activity.WebViewContentActivity;
import com.garsalin.xianjisong.ui.fragment.ShopFragment;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.view.BannerLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BrowseTest extends ShopTestBase {
    /**
     * Goods titles as the server store lists them, used in several tests' expected orders.
     */
    private static final String APPLE = "烟台红富士苹果 10枚", AKSU = "阿克苏冰糖心苹果 5斤", MANGO = "海南贵妃芒 5斤装",
            GRAPE = "阳光玫瑰葡萄 2串";

    @Before
    public void userAllowsLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void noPosition() {
        // locatedCityIsOfferedAndReachesTheShopsTab sets these. Clearing them leaves every other
        // test with no position.
        System.clearProperty("amap.latitude");
        System.clearProperty("amap.longitude");
        System.clearProperty("amap.city");
    }

    /** The screen the activity started last, without opening it. */
    private static Intent started(Activity from, Class<?> expected) {
        // Takes the next intent from the activity's started queue, so each call sees one later
        // screen, and the screen itself is never created.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The goods titles the grid shows, top to bottom. */
    private static List<String> titles(ViewGroup grid) {
        List<String> titles = new ArrayList<>();
        // Reads the laid-out children rather than the adapter, so only rows the grid has built are
        // counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tv_shop_title);
            titles.add(title.getText().toString().replace(" 自营 ", "")); // the self-run badge
        }
        return titles;
    }

    /**
     * Takes any View, so it can also read texts inside list rows and dialogs.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView shops(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.lv_tea_distance)).getRefreshableView();
    }

    private static int shopCount(MainActivity main) {
        // The adapter count includes header views. With three shops and one header it is 4 - 1 =
        // 3.
        return shops(main).getAdapter().getCount() - shops(main).getHeaderViewsCount();
    }

    private static ViewGroup grid(Activity a) {
        return a.findViewById(R.id.gridview_shop);
    }

    private static void click(View v) {
        // False means no click listener was attached, which fails the test instead of passing
        // silently.
        assertTrue(v.performClick());
        settle();
    }

    private static void clickRow(AdapterView<?> list, int position) {
        // Children are indexed from the first visible row, so the position must be on screen. The
        // item id comes from the adapter, as a real click would supply it.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A finger drag down the view between two fractions of its height. */
    private static void drag(View v, float fromFraction, float toFraction) {
        // All events share one down time t. Moves come 10 ms apart, and the up event comes at t +
        // 60.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() * fromFraction, 0));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves. From 0.9 to 0.1 of the height they land at 0.74, 0.58,
            // 0.42, 0.26 and 0.10.
            float y = v.getHeight() * (fromFraction + (toFraction - fromFraction) * i / 5);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, v.getHeight() * toFraction, 0));
        // Idles afterwards so any load the gesture started has finished.
        settle();
    }

    @SuppressWarnings("unchecked")
    private static void tapBanner(BannerLayout banner, int i) throws Exception {
        // The banner keeps its page views in the private pages field. Clicking the i-th view
        // directly avoids scrolling the banner to it.
        Field pages = BannerLayout.class.getDeclaredField("pages");
        pages.setAccessible(true);
        ((List<ImageView>) pages.get(banner)).get(i).performClick();
        settle();
    }

    private static View fragmentView(MainActivity main, Class<?> cls) {
        // Returns the first attached fragment of the class, and fails if none is attached, for
        // example before its tab has been opened.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static int color(int res) {
        // Resolves a colour resource so it can be compared with a TextView's current text colour.
        return app().getResources().getColor(res);
    }

    private static GoodsListActivity appleListFromCategoriesTab() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab1);
        ListView right = main.findViewById(R.id.lv_classify_right);
        AdapterView<?> leaves = right.getChildAt(1).findViewById(R.id.gv_sub_classify); // 时令鲜果: 苹果, 葡萄
        // The first leaf of that category, the apples.
        clickRow(leaves, 0);
        return follow(main, GoodsListActivity.class);
    }

    @Test
    public void categoryGoodsListSortsAndOpensAGoods() {
        GoodsListActivity list = appleListFromCategoriesTab();
        // The default order puts APPLE before AKSU.
        assertEquals(asList(APPLE, AKSU), titles(grid(list)));
        // The first sort tab reverses its direction on each tap.
        tap(list, R.id.ll_click1);
        assertEquals(asList(AKSU, APPLE), titles(grid(list)));
        tap(list, R.id.ll_click1);
        assertEquals(asList(APPLE, AKSU), titles(grid(list)));
        tap(list, R.id.ll_click3); // 新品
        assertEquals(asList(AKSU, APPLE), titles(grid(list)));
        tap(list, R.id.ll_click2); // 销量: 540 before 380
        assertEquals(asList(APPLE, AKSU), titles(grid(list)));
        // The active sort tab turns green_1.
        assertEquals(color(R.color.green_1), ((TextView) list.findViewById(R.id.tv_tab2)).getCurrentTextColor());

        clickRow((AdapterView<?>) grid(list), 0);
        // The details screen is opened by goods id, and APPLE is goods 3.
        assertEquals("3", started(list, GoodsDetailActivity.class).getStringExtra("goods_id"));
    }

    @Test
    public void goodsListSwitchesColumnsAndTheHeartFavouritesARow() {
        // Favouriting needs a logged-in user.
        loginAs("13800000000");
        GoodsListActivity list = appleListFromCategoriesTab();
        AdapterView<?> grid = (AdapterView<?>) grid(list);
        // In list mode each row is laid out horizontally.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) grid.getChildAt(0)).getOrientation());
        // ll_click4 switches to two columns of vertical cells.
        tap(list, R.id.ll_click4);
        // Fetched again so the checks see the grid as it is after the switch.
        grid = (AdapterView<?>) grid(list);
        assertEquals(2, ((android.widget.GridView) grid).getNumColumns());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) grid.getChildAt(0)).getOrientation());
        assertEquals(2, titles(grid).size());

        click(grid.getChildAt(0).findViewById(R.id.img_shoucang));
        // One tap adds one row holding the goods id.
        assertEquals(1, server.store.table("collect_goods").size());
        assertEquals("3", server.store.table("collect_goods").get(0).getString("goods_id"));
        // Looked up again after the click, since the row may have been rebound.
        ImageView heart = grid.getChildAt(0).findViewById(R.id.img_shoucang);
        assertEquals(R.drawable.shou1, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(heart);
        assertEquals(0, server.store.table("collect_goods").size());
        heart = grid.getChildAt(0).findViewById(R.id.img_shoucang);
        // A second tap removes the row and shows the empty heart again.
        assertEquals(R.drawable.shou0, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchFromHomeThenAnEmptyKeywordPagesThroughAll() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.et_search);
        SearchActivity search = follow(main, SearchActivity.class);
        type(search, R.id.et_search_key, "苹果");
        tap(search, R.id.tv_search);
        GoodsListActivity list = follow(search, GoodsListActivity.class);
        // The list's search box carries the keyword over.
        assertEquals("苹果", text(list, R.id.et_search));
        assertEquals(asList(APPLE, AKSU), titles(grid(list)));

        tap(list, R.id.et_search);
        search = follow(list, SearchActivity.class);
        // Going back to search from the list keeps the keyword, so it is cleared here to search
        // everything.
        assertEquals("苹果", text(search, R.id.et_search_key));
        type(search, R.id.et_search_key, "");
        tap(search, R.id.tv_search);
        // Searching from a list finishes the search screen and reloads that same list instead of
        // opening a new one.
        assertTrue(search.isFinishing());
        assertEquals(12, titles(grid(list)).size()); // all 13 goods for sale, 12 a page
        PullToRefreshBase<?> pull = list.findViewById(R.id.refresh_scroll_view);
        ScrollView scroll = (ScrollView) pull.getRefreshableView();
        // Scrolls to the bottom so that the upward drag counts as a pull to load more.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Dragging from 90% to 10% of the height loads the second page, which holds the thirteenth
        // goods.
        drag(pull, 0.9f, 0.1f);
        assertEquals(13, titles(grid(list)).size());
        assertEquals("没有找到商品", text(list, R.id.tv_empty_view));
    }

    @Test
    public void searchFromTheShopsTabFiltersTheShops() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab2);
        // The shops tab's own views are reached through its fragment's view.
        View shopsTab = fragmentView(main, ShopFragment.class);
        click(shopsTab.findViewById(R.id.et_search));
        SearchActivity search = follow(main, SearchActivity.class);
        type(search, R.id.et_search_key, "绿田");
        tap(search, R.id.tv_search);
        // The result goes back to the shops tab in MainActivity rather than to a new screen, and
        // the keyword stays in the tab's box.
        assertEquals(1, shopCount(main));
        assertTrue(visibleTexts(shops(main)).contains("绿田蔬果铺"));
        assertEquals("绿田", text(shopsTab, R.id.et_search));

        click(shopsTab.findViewById(R.id.et_search));
        search = follow(main, SearchActivity.class);
        type(search, R.id.et_search_key, "");
        tap(search, R.id.tv_search); // an empty keyword: every shop again
        // An empty keyword lists all three shops again.
        assertEquals(3, shopCount(main));
    }

    @Test
    public void homeMoreEntriesListTheirGoods() {
        MainActivity main = open(MainActivity.class);
        ListView recommends = main.findViewById(R.id.gridview_recommend);
        // The more button of the first recommendation section.
        click(recommends.getChildAt(0).findViewById(R.id.rl_more)); // 猜你喜欢
        GoodsListActivity list = follow(main, GoodsListActivity.class);
        assertEquals(asList("有机上海青 500g", "鲜香菇 400g", "东北五常大米 5kg"), titles(grid(list)));

        tap(main, R.id.ll_vb_click);
        list = follow(main, GoodsListActivity.class);
        // The ll_vb_click entry passes GOODS_TYPE 5 to the list.
        assertEquals("5", list.getIntent().getStringExtra("GOODS_TYPE"));
        assertEquals(asList("土鸡蛋 30枚"), titles(grid(list)));
    }

    @Test
    public void priceFilterSwapsReversedBoundsAndResets() {
        GoodsListActivity list = appleListFromCategoriesTab();
        tap(list, R.id.ll_click5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View body = dialog.findViewById(R.id.ll_body);
        // The filter dialog's body view is kept and reused when the dialog is reopened below.
        assertTrue(dialog.isShowing());
        ((EditText) body.findViewById(R.id.ed_price_low)).setText("40");
        ((EditText) body.findViewById(R.id.ed_price_hight)).setText("30");
        click(body.findViewById(R.id.rl_queding));
        // The reversed bounds are swapped into order in the fields themselves.
        assertEquals("30", text(body, R.id.ed_price_low));
        assertEquals("40", text(body, R.id.ed_price_hight));
        assertTrue(!dialog.isShowing());
        // An active price filter turns the tab deep green.
        assertEquals(color(R.color.text_deep_green), ((TextView) list.findViewById(R.id.tv_tab5)).getCurrentTextColor());
        assertEquals(asList(), titles(grid(list))); // 29.9 and 45.9 are outside 30–40
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_empty).getVisibility());

        ((EditText) body.findViewById(R.id.ed_price_hight)).setText("");
        // With only the low bound of 30 left, AKSU at 45.9 passes and APPLE at 29.9 does not.
        click(body.findViewById(R.id.rl_queding)); // one bound alone
        assertEquals(asList(AKSU), titles(grid(list)));

        // Reopens the same dialog, so the body reference from above is still the one on screen.
        tap(list, R.id.ll_click5);
        // Reset clears the fields, greys the tab and reloads both goods.
        click(body.findViewById(R.id.tv_title_right)); // 重置
        assertEquals("", text(body, R.id.ed_price_low));
        assertEquals(color(R.color.text_gray), ((TextView) list.findViewById(R.id.tv_tab5)).getCurrentTextColor());
        assertEquals(2, titles(grid(list)).size());
    }

    @Test
    public void topicPageFromHomeSortsItsGoods() {
        MainActivity main = open(MainActivity.class);
        ListView topics = main.findViewById(R.id.gridview_topic);
        click(topics.getChildAt(0).findViewById(R.id.rl_more));
        TopicGoodsAcitvity topic = follow(main, TopicGoodsAcitvity.class);
        assertEquals("夏日鲜果节", text(topic, R.id.tv_title_name));
        // The topic page shows its own banner.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.bl_title_home).getVisibility());
        assertEquals(asList(MANGO, APPLE, GRAPE), titles(grid(topic)));
        // Self-run goods carry the badge inside their title text.
        assertEquals(" 自营 " + MANGO, text(grid(topic).getChildAt(0), R.id.tv_shop_title));
        tap(topic, R.id.ll_click2); // 销量
        assertEquals(asList(APPLE, MANGO, GRAPE), titles(grid(topic)));
        tap(topic, R.id.ll_click3); // 价格 ↑
        // Price ascending; the next tap reverses it.
        assertEquals(asList(APPLE, MANGO, GRAPE), titles(grid(topic)));
        tap(topic, R.id.ll_click3); // 价格 ↓
        assertEquals(asList(GRAPE, MANGO, APPLE), titles(grid(topic)));
        clickRow((AdapterView<?>) grid(topic), 0);
        // After sorting by price descending, the first row is GRAPE, goods 4.
        assertEquals("4", started(topic, GoodsDetailActivity.class).getStringExtra("goods_id"));
    }

    private static long seconds(String countdown) {
        String[] p = countdown.split(":");
        // Reads a d:h:m:s countdown. For example, "0:01:59:58" gives ((0 × 24 + 1) × 60 + 59) × 60
        // + 58 = 7198 seconds.
        return ((Long.parseLong(p[0]) * 24 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 60 + Long.parseLong(p[3]);
    }

    @Test
    public void flashSaleTabsCountDown() throws Exception {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rl_qiang_shop);
        QiangActivity qiang = follow(main, QiangActivity.class);
        ViewGroup grid = ((PullToRefreshGridView) qiang.findViewById(R.id.gridview_shop)).getRefreshableView();
        assertEquals(asList(MANGO), titles(grid));
        assertEquals("距结束", text(grid.getChildAt(0), R.id.tv_kaishi));
        // 320 of 520 is about 61.5%, shown as 61%, so the fraction is cut down, not rounded.
        assertEquals("61%", text(grid.getChildAt(0), R.id.tv_bili)); // 320 sold of 520
        long left = startedAt() + 7200 - server.store.now(); // the data file: ends 2 h after the server started
        long shown = seconds(text(grid.getChildAt(0), R.id.tv_time));
        // Three seconds of slack cover the time between reading the server clock and the screen
        // drawing its countdown.
        assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 3);
        // A real sleep, because the expected value follows the server's clock. The shown time must
        // then drop by 1 to 5 seconds.
        Thread.sleep(2100);
        settle();
        long later = seconds(text(grid.getChildAt(0), R.id.tv_time));
        assertTrue(shown + " then " + later, later < shown && later >= shown - 5);

        // The upcoming tab counts down to a start one hour after the server began.
        tap(qiang, R.id.rl_click2); // 即将开始
        assertEquals(asList("泰国金枕榴莲 约3kg"), titles(grid));
        assertEquals("距开始", text(grid.getChildAt(0), R.id.tv_kaishi));
        left = startedAt() + 3600 - server.store.now();
        shown = seconds(text(grid.getChildAt(0), R.id.tv_time));
        assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 3);
        clickRow((AdapterView<?>) grid, 0);
        Intent detail = started(qiang, GoodsDetailActivity.class);
        assertEquals("2", detail.getStringExtra("goods_id"));
        // Flash-sale goods are opened with goods_class 2.
        assertEquals(2, detail.getIntExtra("goods_class", 0));
    }

    /** When the stand-in started: the data file's times count from there. */
    private long startedAt() throws Exception {
        // Reads the store's private started field by reflection. It is in the same seconds as
        // store.now(), as the arithmetic in the flash-sale test requires.
        Field f = server.store.getClass().getDeclaredField("started");
        f.setAccessible(true);
        return f.getLong(server.store);
    }

    private ShopDetailNewActivity firstShopFromTheShopsTab(MainActivity main) {
        tap(main, R.id.tab2);
        clickRow(shops(main), 1); // row 0 is the list's header
        return follow(main, ShopDetailNewActivity.class);
    }

    @Test
    public void shopPageShowsTheShopAndFollowsAndUnfollowsIt() {
        MainActivity main = open(MainActivity.class);
        ShopDetailNewActivity shop = firstShopFromTheShopsTab(main);
        assertEquals("南国果园旗舰店", text(shop, R.id.tv_supplier_name));
        assertEquals("长沙市岳麓区麓谷大道 66 号", text(shop, R.id.tv_supplier_address));
        // 128 fans; following and unfollowing move the count by one.
        assertEquals("粉 128", text(shop, R.id.tv_fen_num));
        assertEquals("产品 4", text(shop, R.id.tv_chanpin));
        assertEquals("销量 1266", text(shop, R.id.tv_xiao_liang));
        assertEquals("4.9", text(shop, R.id.tv_fuwu));
        // The rating is drawn as five star views.
        assertEquals(5, ((LinearLayout) shop.findViewById(R.id.ll_stars)).getChildCount());

        tap(shop, R.id.tv_guanzhu); // not logged in
        // Not logged in, following only shows a toast and stores nothing.
        assertEquals("请登录", toast());
        assertEquals(0, server.store.table("collect_shops").size());

        loginAs("13800000000");
        tap(shop, R.id.tv_guanzhu);
        assertEquals("粉 129", text(shop, R.id.tv_fen_num));
        JSONObject follow = server.store.table("collect_shops").get(0);
        // The row pairs the demo user, 1, with shop 1.
        assertEquals("1", follow.getString("user_id"));
        assertEquals("1", follow.getString("supplier_id"));
        tap(shop, R.id.tv_guanzhu);
        assertEquals("粉 128", text(shop, R.id.tv_fen_num));
        assertEquals(0, server.store.table("collect_shops").size());
    }

    @Test
    public void shopPageCallsShowsTheMapHotGoodsAndMore() {
        MainActivity main = open(MainActivity.class);
        ShopDetailNewActivity shop = firstShopFromTheShopsTab(main);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, the phone row dials directly.
        tap(shop, R.id.ll_phone_click);
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0731-88886666", call.getDataString());

        tap(shop, R.id.rl_address_click);
        MapActivity map = follow(shop, MapActivity.class);
        // The map shows the shop's longitude, then its latitude, to four decimals.
        assertEquals("经度：112.8870 纬度：28.2350", text(map, R.id.tv_map_position));

        RecyclerView hot = shop.findViewById(R.id.recyclerview_goods);
        // The hot goods row holds all four of the shop's goods.
        assertEquals(4, hot.getAdapter().getItemCount());
        click(hot.getChildAt(0).findViewById(R.id.view_root)); // the best seller first
        assertEquals("3", started(shop, GoodsDetailActivity.class).getStringExtra("goods_id"));

        tap(shop, R.id.tv_more);
        GoodsListShopActivity goods = follow(shop, GoodsListShopActivity.class);
        // The default order of the shop's full list.
        assertEquals(asList("小台农芒果 3斤", APPLE, AKSU, "泰国金枕榴莲 约3kg"),
                titles(grid(goods)));
        // Sorting by sales puts the two apples first.
        tap(goods, R.id.ll_click2);
        assertEquals(asList(APPLE, AKSU, "小台农芒果 3斤", "泰国金枕榴莲 约3kg"),
                titles(grid(goods)));
    }

    private static SelectCityActivity cityChoiceFromTheShopsTab(MainActivity main) {
        tap(main, R.id.tab2);
        tap(main, R.id.ll_select_city);
        return follow(main, SelectCityActivity.class);
    }

    @Test
    public void chosenCityFromTheListReachesTheShopsTab() {
        MainActivity main = open(MainActivity.class);
        SelectCityActivity select = cityChoiceFromTheShopsTab(main);
        ListView cities = select.findViewById(R.id.lv_all_city);
        // With no position, the first row offers to locate again instead of naming a city.
        assertEquals("重新定位", text(cities.getChildAt(0), R.id.btn_city)); // no position

        View letters = select.findViewById(R.id.lv_pingyin);
        // Equal start and end make a press in place. 3.5/27 is the middle of the fourth of 27
        // equal bands of the sidebar's height.
        drag(letters, 3.5f / 27, 3.5f / 27); // "C"
        // The list jumps so that the first visible item is the first city under that letter.
        City first = (City) cities.getItemAtPosition(cities.getFirstVisiblePosition());
        assertEquals("长春", first.getName());

        int beijing = -1;
        for (int i = 0; i < cities.getCount(); i++) {
            Object item = cities.getItemAtPosition(i);
            // Rows that are not City items, such as letter headers, fail the instanceof test and
            // are skipped.
            if (item instanceof City && ((City) item).getName().equals("北京")) {
                beijing = i;
            }
        }
        // Scrolled there first, since clickRow needs the row on screen.
        cities.setSelection(beijing);
        settle();
        clickRow(cities, beijing);
        assertTrue(select.isFinishing());
        // The choice is saved to preferences and shown on the shops tab, whose list reloads for
        // that city.
        assertEquals("北京", SharedPreferenceUtil.getStringData(app(), "city_name", ""));
        assertEquals("北京", text(main, R.id.tv_select_city));
        assertEquals(1, shopCount(main));
        assertTrue(visibleTexts(shops(main)).contains("京郊生态牧场"));
    }

    @Test
    public void locatedCityIsOfferedAndReachesTheShopsTab() {
        MainActivity main = open(MainActivity.class);
        // Set after MainActivity opens but before the city screen, which reads them to offer a
        // located city.
        System.setProperty("amap.latitude", "28.20");
        System.setProperty("amap.longitude", "112.90");
        System.setProperty("amap.city", "长沙");
        SelectCityActivity select = cityChoiceFromTheShopsTab(main);
        ListView cities = select.findViewById(R.id.lv_all_city);
        TextView located = cities.getChildAt(0).findViewById(R.id.btn_city);
        assertEquals("长沙", located.getText().toString());
        click(located);
        assertTrue(select.isFinishing());
        // 28.20 is saved as 28.2, its plain numeric form.
        assertEquals("28.2", SharedPreferenceUtil.getStringData(app(), "latitude", ""));
        assertEquals(2, shopCount(main));
        List<String> texts = visibleTexts(shops(main));
        // The shop list shows distances from the set position, 4.1km for this shop.
        assertTrue(texts.toString(), texts.contains("南国果园旗舰店") && texts.contains("4.1km"));
    }

    @Test
    public void newsListAndBannerOpenArticles() throws Exception {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.ll_news_click);
        NewsActivity news = follow(main, NewsActivity.class);
        AdapterView<?> list = news.findViewById(R.id.lv_article);
        List<String> texts = visibleTexts(list);
        // The news list holds three articles.
        assertEquals(3, list.getCount());
        assertEquals("夏日鲜果节开幕", text(list.getChildAt(0), R.id.tv_article_title)); // newest first
        assertTrue(texts.contains("栖霞果农的一天：从采摘到装箱。"));

        clickRow(list, 0);
        ArticleDetailActivity article = follow(news, ArticleDetailActivity.class);
        assertEquals("夏日鲜果节开幕", text(article, R.id.tv_article_title));
        // The shown view count matches the click_count the store holds after this open.
        assertEquals("37", text(article, R.id.text_views));
        // The time is shown to the minute, in yyyy-MM-dd HH:mm form.
        assertTrue(text(article, R.id.tv_article_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals(37, server.store.table("news").get(0).getIntValue("click_count"));
        WebView web = article.findViewById(R.id.web_article_context);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("当季鲜果产地直发"));

        // The news page has its own banner, whose first page opens an article.
        tapBanner(news.findViewById(R.id.bl_title_home), 0);
        article = follow(news, ArticleDetailActivity.class);
        assertEquals("走进烟台苹果园", text(article, R.id.tv_article_title));
    }

    @Test
    public void homeBannersOpenTheirPages() throws Exception {
        MainActivity main = open(MainActivity.class);
        BannerLayout banner = main.findViewById(R.id.bl_title_home);
        tapBanner(banner, 0);
        // Page 0 opens goods 1, page 1 a URL, page 2 HTML content and page 3 an article.
        assertEquals("1", started(main, GoodsDetailActivity.class).getStringExtra("goods_id"));
        tapBanner(banner, 1);
        WebViewActivity page = follow(main, WebViewActivity.class);
        // The URL page loads the server base plus its path.
        assertEquals(server.base() + "/page/summer", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        tapBanner(banner, 2);
        WebViewContentActivity content = follow(main, WebViewContentActivity.class);
        WebView web = content.findViewById(R.id.web_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新人专享"));
        tapBanner(banner, 3);
        ArticleDetailActivity article = follow(main, ArticleDetailActivity.class);
        assertEquals("夏日鲜果节开幕", text(article, R.id.tv_article_title));
    }

    @Test
    public void businessRulesPageShowsTheRules() {
        JiZhiActivity rules = open(JiZhiActivity.class);
        // The rules list sits inside a pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) rules.findViewById(R.id.lv_jizhi)).getRefreshableView();
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(asList("社区服务站", "推荐满10位会员",
                "团队订单金额的3%作为奖励", "城市运营中心")));
    }

    @Test
    public void scannedGoodsAndShopCodesOpenTheirPages() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rl_seach);
        QRCodeScanActivity scan = follow(main, QRCodeScanActivity.class);
        // The scan screen accepts text typed into et_scan_text in place of a camera read.
        type(scan, R.id.et_scan_text, "hello");
        tap(scan, R.id.tv_scan_ok);
        // Text that is neither a goods link nor a shop link is refused with a toast.
        assertEquals("无法识别的二维码", toast());
        type(scan, R.id.et_scan_text, server.base() + "/goods?goods_id=5");
        tap(scan, R.id.tv_scan_ok);
        // A goods link opens the details with the goods_id from its query.
        assertEquals("5", started(scan, GoodsDetailActivity.class).getStringExtra("goods_id"));

        tap(main, R.id.rl_seach);
        scan = follow(main, QRCodeScanActivity.class);
        // A shop link opens the shop page by its supplier_id.
        type(scan, R.id.et_scan_text, server.base() + "/shop?supplier_id=2");
        tap(scan, R.id.tv_scan_ok);
        ShopDetailNewActivity shop = follow(scan, ShopDetailNewActivity.class);
        assertEquals("绿田蔬果铺", text(shop, R.id.tv_supplier_name));
    }
}
