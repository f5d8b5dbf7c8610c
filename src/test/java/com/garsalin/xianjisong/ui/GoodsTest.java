/*
 * Runs the goods detail screen and the screens around it under Robolectric. The tests cover
 * opening goods from the home tab, choosing a spec and a quantity, the cart, buy-now and points
 * exchange, favourites, reviews, photo preview, sharing, the chat, the login checks and the
 * quantity limits. Each test opens activities through the ShopTestBase helpers (open, follow, tap,
 * settle), works the real views, and then checks the rendered text and the rows left in
 * server.store. Where a test changes server.store, it does so before opening the page, so the
 * page's first load sees the change. The private helpers find views by their visible text, fake a
 * pull-up drag, count lit stars, filter store rows and read which resource an ImageView was built
 * from.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.http.Bean.GoodsComment;
import com.garsalin.xianjisong.http.Bean.OrderConfirm;
import com.garsalin.xianjisong.http.Bean.Supplier;
import com.garsalin.xianjisong.ui.activity.CollectListActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.JieSuanActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.PingJiaListActivity;
import com.garsalin.xianjisong.ui.activity.PreviewPhotoActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.WebViewKeFuActivity;
import com.garsalin.xianjisong.ui.fragment.CollectShopFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Every test relies on ShopTestBase for app(), open, follow, tap, text, toast, settle, idleFor,
 * waitUntil, loginAs and server.
 */
public class GoodsTest extends ShopTestBase {

    /**
     * Sends goods_id as a String and goods_class as an int; the tests pass 0 for ordinary goods
     * and 1 for points goods, and get back the opened activity.
     */
    private static GoodsDetailActivity goodsPage(String goodsId, int goodsClass) {
        Intent intent = new Intent(app(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("goods_class", goodsClass);
        return open(GoodsDetailActivity.class, intent);
    }

    /** Taps the clickable view that holds the text (a list row, a tag, a button). */
    private static void tapText(View root, String text) {
        // The search is depth-first and returns only a visible TextView whose whole text equals
        // the target, so "5斤装" does not match "海南贵妃芒 5斤装".
        View v = find(root, text);
        // On failure the message lists every visible text, which shows what was on screen instead.
        assertNotNull("no text " + text + " in " + visibleTexts(root), v);
        // The matched TextView usually has no listener of its own, so this climbs the parents
        // until the row, tag or button that owns the click is reached.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // performClick returns true only when a listener ran; settle then lets the posted work and
        // the server replies finish before the caller checks anything.
        assertTrue(v.performClick());
        settle();
    }

    /**
     * Pre-order depth-first search that returns the first match in child order, or null when
     * nothing visible matches.
     */
    private static View find(View v, String text) {
        // A view that is not VISIBLE cuts off its whole subtree, so text set inside hidden tabs or
        // GONE panels never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so leaf views end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list to its end and drags it up by half its height, as a user pulls for more. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Selecting the last row puts the list at its bottom, the position where a pull up asks
        // for the next page; the 100 ms idle lets that scroll lay out first.
        list.setSelection(list.getCount() - 1);
        idleFor(Duration.ofMillis(100));
        // The drag starts mid-width and three quarters of the way down, so it has room to travel
        // upward.
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart each rise a tenth of the height; for a height of 800 the y values
        // run 600, 520, 440, 360, 280, 200.
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * pull.getHeight() / 10f, 0));
        }
        // The release comes at y minus half the height, which is 200 for a height of 800 and the
        // same point as the last move, so the whole drag is half the view.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - pull.getHeight() / 2f, 0));
        settle();
    }

    /**
     * Counts the children whose text colour equals orange_1, so four lit of five gives 4; every
     * child must be a TextView or the cast throws.
     */
    private static int stars(LinearLayout stars) {
        int lit = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            if (((TextView) stars.getChildAt(i)).getCurrentTextColor() == app().getResources().getColor(R.color.orange_1)) {
                lit++;
            }
        }
        return lit;
    }

    /**
     * Linear scan that keeps the store's row order and compares the field in its string form; rows
     * lacking the field give null and are skipped, and value must not be null.
     */
    private List<JSONObject> rows(String table, String field, String value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : server.store.table(table)) {
            if (value.equals(row.getString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable was created from, which
     * lets a test tell which of two icons is showing.
     */
    private static int drawableOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goodsRowOnTheHomeTabOpensItsPageWithPhotosPriceCountdownAndTabs() {
        // Granted before MainActivity opens, so the home screen starts with fine location already
        // held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class);
        tapText(main.getWindow().getDecorView(), "海南贵妃芒 5斤装");
        GoodsDetailActivity page = follow(main, GoodsDetailActivity.class);
        // The first child of bl_goods is the photo ViewPager; three pages means three photos.
        assertEquals(3, ((ViewPager) ((ViewGroup) page.findViewById(R.id.bl_goods)).getChildAt(0)).getAdapter().getCount());
        assertEquals("29.90", text(page, R.id.tv_new_price));          // the flash-sale price while it runs
        assertEquals("¥59.90", text(page, R.id.tv_old_price));
        assertTrue(text(page, R.id.tv_goods_name).endsWith("海南贵妃芒 5斤装"));
        assertEquals("已售：320件  包邮  坏果包赔", text(page, R.id.tv_goods_else));
        assertEquals("5斤装", text(page, R.id.tv_guige));
        assertEquals(View.GONE, page.findViewById(R.id.rl_shop).getVisibility());  // the platform's own goods
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_time).getVisibility());
        // The countdown fields fill only after the first tick, so this waits until the minutes are
        // shown before reading them.
        waitUntil(() -> !text(page, R.id.tv_min).isEmpty());
        // Converts the countdown to seconds, for example 01:59:30 gives 3600 + 3540 + 30 = 7170,
        // which falls in the window (7100, 7200].
        int left = Integer.parseInt(text(page, R.id.tv_hour)) * 3600 + Integer.parseInt(text(page, R.id.tv_min)) * 60
                + Integer.parseInt(text(page, R.id.tv_sec));
        assertTrue("left " + left, left <= 7200 && left > 7100);   // the sale ends 2 hours after the server's start

        // The description is loaded with loadDataWithBaseURL, and the shadow keeps the HTML of the
        // last such call.
        String html = shadowOf((WebView) page.findViewById(R.id.web_goods_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("海南三亚产区，树上自然成熟"));
        // ll_select1 shows the parameter tab and ll_select2 the review tab; each is filled from
        // the same goods load.
        tap(page, R.id.ll_select1);
        List<String> params = visibleTexts(page.findViewById(R.id.elv_goods_param));
        assertTrue(params.toString(), params.contains("产地") && params.contains("海南三亚") && params.contains("2.5kg"));
        tap(page, R.id.ll_select2);
        // tv_num is looked up inside contentFrame because the page has another tv_num, the
        // quantity label read later.
        assertEquals("7人评价", ((TextView) page.findViewById(R.id.contentFrame).findViewById(R.id.tv_num)).getText().toString());
        assertEquals(4, stars(page.findViewById(R.id.ll_rank_avg)));
        List<String> reviews = visibleTexts(page.findViewById(R.id.elv_goods_discuss));
        assertTrue(reviews.toString(), reviews.contains("芒果很甜，个头大，包装完好。") && reviews.contains("香味很浓。"));

        // a shop's goods shows the shop card
        GoodsDetailActivity apples = goodsPage("3", 0);
        assertEquals(View.VISIBLE, apples.findViewById(R.id.rl_shop).getVisibility());
        assertEquals("南国果园旗舰店", text(apples, R.id.tv_shop_name));
        // The expected figure is the sum of sales over all of supplier 1's goods in the store, so
        // it follows the seed data and not a fixed number.
        int sales = 0;
        for (JSONObject g : rows("goods", "supplier_id", "1")) {
            sales += g.getIntValue("sales");
        }
        assertEquals("销量 " + sales, text(apples, R.id.tv_xiao_liang));
        assertEquals(View.GONE, apples.findViewById(R.id.ll_time).getVisibility());
        assertEquals("¥39.90", text(apples, R.id.tv_old_price));
    }

    @Test
    public void chosenSpecAndQuantitySetThePriceStockAndWhatGoesToTheCart() {
        loginAs("13800000000");
        // Blanks the surcharge of the first value of the first attribute; the page opens after
        // this, so it loads the changed row.
        server.store.row("goods", "goods_id", "1").getJSONArray("attrs").getJSONObject(0)
                .getJSONArray("values").getJSONObject(0).put("price", "");      // a value without a surcharge
        GoodsDetailActivity page = goodsPage("1", 0);
        tap(page, R.id.ll_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View sheet = dialog.findViewById(R.id.ll_body);
        // Before any choice, the sheet shows the goods' own sale price.
        assertEquals("29.90", ((TextView) dialog.findViewById(R.id.tv_newprice)).getText().toString());
        // Choosing 10斤装 moves the price, the stock label and the chosen-spec label together.
        tapText(sheet, "10斤装");
        assertEquals("59.90", ((TextView) dialog.findViewById(R.id.tv_newprice)).getText().toString());
        assertEquals("库存：8件", ((TextView) dialog.findViewById(R.id.tv_dialog_kucun)).getText().toString());
        assertEquals("10斤装", ((TextView) dialog.findViewById(R.id.tv_select_guige)).getText().toString());
        ((EditText) dialog.findViewById(R.id.tv_goods_num)).setText("3");
        // Confirming closes the sheet and copies the price, spec and quantity back onto the page,
        // which is what the cart request then uses.
        dialog.findViewById(R.id.rl_queding).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("59.90", text(page, R.id.tv_new_price));
        assertEquals("10斤装", text(page, R.id.tv_guige));
        assertEquals("3件", text(page, R.id.tv_num));

        tap(page, R.id.rl_add_car);
        assertEquals("加入购物车成功", toast());
        List<JSONObject> cart = rows("cart", "user_id", "1");
        assertEquals(1, cart.size());
        // The cart line carries the chosen value's attribute id and the quantity and unit price as
        // they were confirmed.
        assertEquals("12", cart.get(0).getString("goods_attr_id"));
        assertEquals(3, cart.get(0).getIntValue("goods_number"));
        assertEquals(59.9, cart.get(0).getDoubleValue("goods_price"), 0.001);
        // the stand-in keeps to the chosen value's stock (8): 3 more are taken, 3 after that are not
        tap(page, R.id.rl_add_car);
        tap(page, R.id.rl_add_car);
        assertEquals("库存不足", toast());
        // The first two repeats take the line from 3 to 6, within the stock of 8; the third would
        // make 9, so it is refused and the line stays at 6.
        assertEquals(6, rows("cart", "user_id", "1").get(0).getIntValue("goods_number"));
    }

    @Test
    public void buyNowAddsTheLineAndOpensTheCartAndExchangeOpensCheckout() {
        loginAs("13800000000");
        GoodsDetailActivity page = goodsPage("4", 0);
        // Buy now adds a line with quantity 1 at the goods' price and then starts ShopCarActivity.
        tap(page, R.id.rl_shop_car);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopCarActivity.class.getName(), started.getComponent().getClassName());
        JSONObject line = rows("cart", "goods_id", "4").get(0);
        assertEquals("1", line.getString("user_id"));
        assertEquals(1, line.getIntValue("goods_number"));
        assertEquals(49.9, line.getDoubleValue("goods_price"), 0.001);

        GoodsDetailActivity bag = goodsPage("10", 1);       // a points goods, as the home tab's points row opens it
        assertEquals("200", text(bag, R.id.tv_new_price));
        assertEquals("积分", text(bag, R.id.tv_class));
        assertEquals(View.VISIBLE, bag.findViewById(R.id.ll_boom_jf).getVisibility());
        // The points goods uses the separate bottom bar ll_boom_jf, whose button creates an
        // exchange line and goes straight to checkout.
        tap(bag, R.id.rl_shop_car_jf);
        Intent checkout = shadowOf(bag).getNextStartedActivity();
        assertEquals(JieSuanActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1, checkout.getIntExtra("GOODS_CLASS", -1));
        JSONObject pending = rows("cart", "goods_id", "10").get(0);
        assertEquals(1, pending.getIntValue("is_exchange"));
        // Checkout gets the rec_id of the cart row just made, the goods class and a serialized
        // OrderConfirm holding the goods list and the points cost.
        assertEquals(pending.getString("rec_id"), checkout.getStringExtra("rec_id"));
        OrderConfirm confirm = (OrderConfirm) checkout.getSerializableExtra("jiesuan_data");
        assertEquals("环保购物袋", confirm.cart_list.get(0).goods_list.get(0).goods_name);
        assertEquals(200, confirm.money.exchange_integral);
    }

    @Test
    public void favouriteAndUnfavouriteTheGoods() {
        loginAs("13800000000");
        GoodsDetailActivity page = goodsPage("3", 0);
        // guanzhu_gds_hou is the icon for goods not yet favourited; a tap turns it to
        // guaizhu_gds_qian and adds one collect_goods row.
        assertEquals(R.drawable.guanzhu_gds_hou, drawableOf(page.findViewById(R.id.img_attention)));
        tap(page, R.id.rl_attention);
        assertEquals(R.drawable.guaizhu_gds_qian, drawableOf(page.findViewById(R.id.img_attention)));
        assertEquals(1, rows("collect_goods", "goods_id", "3").size());
        // A fresh page for the same goods shows the favourited icon, so the state comes from the
        // server and not from the first page.
        assertEquals(R.drawable.guaizhu_gds_qian, drawableOf(goodsPage("3", 0).findViewById(R.id.img_attention)));

        // Tapping the icon itself also toggles, and this time the row is removed.
        tap(page, R.id.img_attention);
        assertEquals(R.drawable.guanzhu_gds_hou, drawableOf(page.findViewById(R.id.img_attention)));
        assertTrue(rows("collect_goods", "goods_id", "3").isEmpty());
    }

    @Test
    public void favouritesScreenListsGoodsAndShopsUnfavouritesWithAConfirmAndOpensAGoods() {
        loginAs("13800000000");
        long now = server.store.now();
        for (String goodsId : new String[]{"1", "3", "7"}) {
            // Three favourite goods rows for user 1, all stamped with the store's own clock.
            server.store.table("collect_goods").add(JSONObject.parseObject("{\"user_id\":\"1\",\"goods_id\":\"" + goodsId + "\",\"add_time\":" + now + "}"));
        }
        for (int i = 0; i < 22; i++) {     // 22 shops liked: two pages of 20
            String id = String.valueOf(100 + i);
            server.store.table("shops").add(JSONObject.parseObject("{\"supplier_id\":\"" + id + "\",\"supplier_name\":\"社区小店" + i
                    + "\",\"city\":\"长沙\",\"star\":4,\"tags\":[]}"));
            // add_time falls by i, so shop 0 is the newest; the list then runs 社区小店0 first and
            // 社区小店21 last.
            server.store.table("collect_shops").add(JSONObject.parseObject("{\"user_id\":\"1\",\"supplier_id\":\"" + id + "\",\"add_time\":" + (now - i) + "}"));
        }
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        tap(main, R.id.rl_shoucang_click);
        CollectListActivity favourites = follow(main, CollectListActivity.class);

        PullToRefreshListView goodsList = favourites.findViewById(R.id.lv_tea_distance);
        ListView goods = goodsList.getRefreshableView();
        // Each adapter count includes one extra header entry, which is why one is subtracted and
        // the item positions start at 1.
        assertEquals(3, goods.getAdapter().getCount() - 1);
        List<String> texts = visibleTexts(goods);
        assertTrue(texts.toString(), texts.contains("黑猪五花肉 500g") && texts.contains("¥29.90"));
        // un-favourite the apples, after the confirm
        View applesRow = goods.getChildAt(2);
        assertEquals("烟台红富士苹果 10枚", ((TextView) applesRow.findViewById(R.id.tv_goods_name)).getText().toString());
        // Cancelling opens a confirm first, and nothing is removed until its positive button is
        // pressed.
        applesRow.findViewById(R.id.tv_cancel_collect).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消收藏该商品？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(rows("collect_goods", "goods_id", "3").isEmpty());
        assertEquals(2, goods.getAdapter().getCount() - 1);
        assertFalse(visibleTexts(goods).contains("烟台红富士苹果 10枚"));
        // a row opens its goods
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("goods_id"));

        // shops: a page of 20, pulled up for the other 2, each shop once
        tap(favourites, R.id.ll_select1);
        // Both tabs use the id lv_tea_distance, so the shop list is found inside the second child
        // of contentFrame.
        PullToRefreshListView shopList = (PullToRefreshListView) ((ViewGroup) favourites.findViewById(R.id.contentFrame)).getChildAt(1).findViewById(R.id.lv_tea_distance);
        ListView shops = shopList.getRefreshableView();
        // The first page holds 20 shops; the pull up loads the other 2, and the counts show that
        // no shop appears twice.
        assertEquals(20, shops.getAdapter().getCount() - 1);
        pullUp(shopList);
        assertEquals(22, shops.getAdapter().getCount() - 1);
        assertEquals("社区小店21", ((Supplier) shops.getAdapter().getItem(22)).supplier_name);
        assertEquals("社区小店0", ((Supplier) shops.getAdapter().getItem(1)).supplier_name);
        // getView builds position 1 (社区小店0, supplier 100) afresh, so its cancel button works even
        // when that row is not on screen.
        shops.getAdapter().getView(1, null, shops).findViewById(R.id.tv_cancel_collect).performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消收藏该店铺？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(rows("collect_shops", "supplier_id", "100").isEmpty());
        assertEquals(21, shops.getAdapter().getCount() - 1);

        favourites.onBackPressed();                                     // back undoes the switch to the shops tab
        settle();
        tap(favourites, R.id.ll_select1);                               // and the shops tab opens again
        // Switching tabs hides and shows fragments rather than replacing them, so both stay in the
        // manager with only the shop tab visible.
        List<Fragment> tabs = favourites.getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isHidden() && tabs.get(1) instanceof CollectShopFragment && !tabs.get(1).isHidden());
    }

    @Test
    public void allReviewsPageByPageAndAReviewsPhotosFullScreen() {
        GoodsDetailActivity page = goodsPage("1", 0);
        tap(page, R.id.ll_select2);
        // ll_click on the review tab opens the full review list.
        tap(page, R.id.ll_click);
        PingJiaListActivity reviews = follow(page, PingJiaListActivity.class);
        assertEquals("(7)", text(reviews, R.id.tv_num));
        PullToRefreshListView pull = reviews.findViewById(R.id.refresh_list_view);
        ListView list = pull.getRefreshableView();
        // The first page holds 5 of the 7 reviews and the pull up brings the last 2, the oldest
        // coming last.
        assertEquals(5, list.getAdapter().getCount() - 1);
        pullUp(pull);
        assertEquals(7, list.getAdapter().getCount() - 1);
        assertEquals("孩子很爱吃，最早的一批。", ((GoodsComment) list.getAdapter().getItem(7)).content);

        View first = list.getAdapter().getView(1, null, list);
        assertEquals("芒果很甜，个头大，包装完好。", ((TextView) first.findViewById(R.id.tv_discuss_content)).getText().toString());
        AbsListView photos = first.findViewById(R.id.gridview_discuss);
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping the first photo of the first review opens the preview on that photo, shown as
        // 1/2.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.square_img_shop).performClick();
        PreviewPhotoActivity preview = follow(reviews, PreviewPhotoActivity.class);
        assertEquals("1/2", text(preview, R.id.tv_photo_num));
        ViewPager pager = preview.findViewById(R.id.vp_photo_preview);
        // A leftward swipe from 0.8 to 0.2 of the width in six 0.1 steps over 70 ms; the pager
        // takes it as a fling to the next page.
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.8f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f, y, 0));
        // 500 ms lets the page scroll finish before the current item is read.
        idleFor(Duration.ofMillis(500));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(preview, R.id.tv_photo_num));
        // The delete button stays hidden when the preview is opened from reviews.
        assertEquals(View.GONE, preview.findViewById(R.id.iv_photo_delete).getVisibility());
    }

    @Test
    public void shareTheGoodsAndOpenTheCustomerServiceChat() throws Exception {
        loginAs("13800000000");
        GoodsDetailActivity page = goodsPage("3", 0);
        // getShared records each share opened, so comparing the size before and after shows
        // exactly one share per tap.
        int before = OnekeyShare.getShared().size();
        tap(page, R.id.img_goods_share);
        assertEquals(before + 1, OnekeyShare.getShared().size());
        OnekeyShare shared = OnekeyShare.getShared().get(before);
        assertEquals("烟台红富士苹果 10枚", shared.getTitle());
        assertEquals("脆甜多汁", shared.getText());
        // The shared link is fetched from server, and the page it returns must describe the same
        // goods.
        try (InputStream in = new URL(shared.getUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("山东烟台栖霞红富士"));
        }

        tap(page, R.id.img_goods_kefu);
        WebViewKeFuActivity chat = follow(page, WebViewKeFuActivity.class);
        assertEquals("在线客服", text(chat, R.id.tv_title_name));
        // Opening the chat creates a chats row linking goods 3 with its supplier 1.
        JSONObject row = server.store.table("chats").get(0);
        assertEquals("3", row.getString("id"));
        assertEquals("1", row.getString("supplier_id"));
        String url = shadowOf((WebView) chat.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The WebView loads a page path built from server.base() and the new row's chat_id.
        assertEquals(server.base() + "/page/chat_" + row.getString("chat_id"), url);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("南国果园旗舰店") && html.contains("烟台红富士苹果 10枚"));
        }
    }

    @Test
    public void withoutASessionEachActionSendsTheUserToLogin() {
        GoodsDetailActivity page = goodsPage("3", 0);
        // No loginAs here, so each of the five actions must start the login screen, and follow
        // checks it after every tap.
        for (int id : new int[]{R.id.rl_add_car, R.id.rl_shop_car, R.id.rl_gocar, R.id.img_goods_kefu, R.id.rl_attention}) {
            tap(page, id);
            follow(page, UserLoginActivity.class);
        }
        assertEquals("请登录", toast());
        GoodsDetailActivity bag = goodsPage("10", 1);
        tap(bag, R.id.rl_shop_car_jf);
        follow(bag, UserLoginActivity.class);
        CollectListActivity favourites = open(CollectListActivity.class);
        follow(favourites, UserLoginActivity.class);
        // None of the refused actions left a cart row behind.
        assertTrue(server.store.table("cart").isEmpty());
    }

    @Test
    public void quantityBoundsAndThePointsGoodsOneItemLimit() {
        GoodsDetailActivity page = goodsPage("3", 0);
        tap(page, R.id.ll_select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText num = dialog.findViewById(R.id.tv_goods_num);
        // An empty quantity is reset to 1 on confirm.
        num.setText("");
        dialog.findViewById(R.id.rl_queding).performClick();
        assertEquals("1", num.getText().toString());
        assertEquals("1件", text(page, R.id.tv_num));
        // Zero is refused, and the page keeps its earlier 1件.
        num.setText("0");
        dialog.findViewById(R.id.rl_queding).performClick();
        assertEquals("1件", text(page, R.id.tv_num));
        num.setText("1");
        // Minus at 1 stays at 1, two plus steps give 3, and one minus gives 2.
        dialog.findViewById(R.id.tv_goods_num_jian).performClick();
        assertEquals("1", num.getText().toString());
        dialog.findViewById(R.id.tv_goods_num_jia).performClick();
        dialog.findViewById(R.id.tv_goods_num_jia).performClick();
        assertEquals("3", num.getText().toString());
        dialog.findViewById(R.id.tv_goods_num_jian).performClick();
        assertEquals("2", num.getText().toString());
        // the price follows the chosen value: 20枚 adds 25
        tapText(dialog.findViewById(R.id.ll_body), "20枚");
        // 54.90 is the base 29.90 plus the 25 surcharge of 20枚.
        assertEquals("54.90", ((TextView) dialog.findViewById(R.id.tv_newprice)).getText().toString());
        dialog.findViewById(R.id.rl_queding).performClick();
        assertEquals("2件", text(page, R.id.tv_num));
        assertEquals("54.90", text(page, R.id.tv_new_price));

        GoodsDetailActivity bag = goodsPage("10", 1);
        tap(bag, R.id.ll_select);
        dialog = ShadowDialog.getLatestDialog();
        // For points goods the plus button is refused with a toast, and the field stays at 1.
        dialog.findViewById(R.id.tv_goods_num_jia).performClick();
        assertEquals("此为积分商品，只能兑换一件", toast());
        num = dialog.findViewById(R.id.tv_goods_num);
        assertEquals("1", num.getText().toString());
        // A typed 3 is also refused on confirm, so the page keeps 1件.
        num.setText("3");
        dialog.findViewById(R.id.rl_queding).performClick();
        assertEquals("此为积分商品，只能兑换一件", toast());
        assertEquals("1件", text(bag, R.id.tv_num));
    }
}
