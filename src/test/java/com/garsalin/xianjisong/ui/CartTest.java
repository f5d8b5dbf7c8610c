/*
 * Drives the cart, checkout, pickup-point and address screens end to end under Robolectric,
 * against the in-memory store of the base class's server. Each test seeds rows with cartLine or
 * address, opens a screen, and taps through its views. It then checks both the texts left on
 * screen and the rows the screens wrote back to server.store. The static helpers find a view by
 * its shown text and climb to the list row that holds it. They then either click a view inside
 * that row or fire the row's own item click, and every action ends with settle() before anything
 * is asserted. Money figures in a test are chained, so each one follows from the one before it
 * plus the step taken between them.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.AddAddressActivity;
import com.garsalin.xianjisong.ui.activity.AddressCityActivity;
import com.garsalin.xianjisong.ui.activity.AddressDistrictActivity;
import com.garsalin.xianjisong.ui.activity.AddressListActivity;
import com.garsalin.xianjisong.ui.activity.AddressProvinceActivity;
import com.garsalin.xianjisong.ui.activity.AddressStreetActivity;
import com.garsalin.xianjisong.ui.activity.FaPiaoActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.JieSuanActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MineSetActivity;
import com.garsalin.xianjisong.ui.activity.OrderPayActivity;
import com.garsalin.xianjisong.ui.activity.PickUpAddressActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Rows seeded here carry user_id "1" and are read back as the logged-in user's, while loginAs and
 * user() find that user by the mobile in USER.
 */
public class CartTest extends ShopTestBase {
    static final String USER = "13800000000";
    /**
     * S1 is the shop whose row lists goods 3; line() and the edit and delete steps locate that
     * shop's row by this text.
     */
    static final String S1 = "南国果园旗舰店";

    /** Screens of earlier tests stay registered on the app's bus: each test starts with a fresh one. */


    private JSONObject user() {
        // Looked up again on every call, so the balance checks after checkout read what the order
        // wrote, not a value captured before it.
        return server.store.row("users", "mobile_phone", USER);
    }

    /** A cart line of the demo user, as adding to the cart leaves it. */
    private void cartLine(String recId, String goodsId, int num, String attrId, String attr) {
        // Supplier and price are copied from the goods row, so goodsId must exist in the goods
        // table, or getString fails on a null row.
        JSONObject goods = server.store.row("goods", "goods_id", goodsId);
        // goods_number here is the cart quantity; the stock is the goods row's goods_number, which
        // the tests change separately. Pass empty attrId and attr for goods without a spec.
        server.store.table("cart").add(JSONObject.parseObject("{\"user_id\":\"1\",\"is_exchange\":0}").fluentPut("rec_id", recId)
                .fluentPut("goods_id", goodsId).fluentPut("supplier_id", goods.getString("supplier_id"))
                .fluentPut("goods_attr_id", attrId).fluentPut("goods_attr", attr).fluentPut("goods_number", num)
                .fluentPut("goods_price", goods.getDoubleValue("shop_price")).fluentPut("add_time", server.store.now()));
    }

    private void address(String id, String consignee, String p, String c, String d, String s, String detail, int isDefault) {
        // new JSONObject(true) keeps insertion order; province, city, district and township take
        // region codes, and every address shares one mobile.
        server.store.table("addresses").add(new JSONObject(true).fluentPut("address_id", id).fluentPut("user_id", "1")
                .fluentPut("consignee", consignee).fluentPut("mobile", "13900001111").fluentPut("province", p)
                .fluentPut("city", c).fluentPut("district", d).fluentPut("township", s).fluentPut("address", detail)
                .fluentPut("is_default", isDefault));
    }

    private void beijingAndChangshaAddresses() {
        // 101 is the only default, so checkout opens with 张三 in Beijing; 102 in Changsha is the
        // one the checkout test switches to.
        address("101", "张三", "110000", "110100", "110105", "110105002", "三里屯路 1 号", 1);
        address("102", "李四", "430000", "430100", "430104", "430104001", "麓山南路 932 号", 0);
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose whole text
     * equals the given text, or null. isShown skips views that are hidden themselves or under a
     * hidden ancestor, so a hidden copy of the text is never matched.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        // The loop condition doubles as the type check: a view that isn't a ViewGroup has no
        // children to search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The list row (of the innermost list) that shows the text. */
    static View rowWith(View root, String text) {
        View v = find(root, text);
        // The failure message lists the visible texts, so a mismatch shows what the screen held
        // instead.
        assertNotNull("no " + text + " in " + visibleTexts(root), v);
        // Stops at the first ancestor whose parent is an AdapterView, so for goods rows nested
        // inside a shop row it returns the inner list's row. The text must lie inside some
        // AdapterView, or the climb runs past the decor view and the cast fails.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void click(View row, int id) {
        // Asserting the result makes a view with no click listener fail here, instead of the test
        // going on as if the tap had worked.
        assertTrue(row.findViewById(id).performClick());
        settle();
    }

    /** Taps the row of the list (the screen's own item click) that shows the text. */
    static void pick(View root, String text) {
        View row = rowWith(root, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position comes from the row itself, so performItemClick reaches the list's
        // OnItemClickListener with the same position and id that a real tap would give.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        settle();
    }

    static boolean shows(Activity a, String text) {
        return visibleTexts(root(a)).contains(text);
    }

    private static int drawable(View image) {
        // The Robolectric shadow reports the resource the drawable was loaded from, which tells
        // check_true_1 apart from check_no_1.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Drags the list up from its end, as a user pulls for the next page. */
    private static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Scrolls to the last item and waits, so the drag starts with the list at its end, where
        // an upward pull asks for the next page.
        list.setSelection(list.getCount() - 1);
        idleFor(java.time.Duration.ofMillis(100));
        // For a height of 800: down at y 600, then moves to 520, 440, 360, 280 and 200, 20 ms
        // apart, and up at 200 after 120 ms.
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * pull.getHeight() / 10f, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - pull.getHeight() / 2f, 0));
        settle();
    }

    /** A switch has no click listener of its own: it only reports the change. */
    static void toggle(Activity a, int id) {
        // The result of performClick isn't asserted, as click() does, because it returns false
        // when the view has no OnClickListener.
        a.findViewById(id).performClick();
        settle();
    }

    /** The i-th goods row of a shop in the cart (in edit mode the rows show no name). */
    private static View line(ShopCarActivity car, String shop, int i) {
        // rowWith on the shop name returns the shop's row in the outer list; its lv_shop_car_item
        // children are the goods lines, indexed from 0 in display order.
        return ((ViewGroup) rowWith(root(car), shop).findViewById(R.id.lv_shop_car_item)).getChildAt(i);
    }

    private static String number(ShopCarActivity car, String shop, int i) {
        // tv_num_bianji is the quantity field of a line in edit mode, which is where the tests
        // read the clamped quantity.
        return ((TextView) line(car, shop, i).findViewById(R.id.tv_num_bianji)).getText().toString();
    }

    static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Every line of the cart checked, then "结算": the checkout screen. */
    static JieSuanActivity checkoutAll(ShopCarActivity car) {
        // rl_select_all toggles, as the first test shows, so this expects nothing to be checked
        // yet. On a cart that is already fully checked it would uncheck every line, and checkout
        // would be refused.
        tap(car, R.id.rl_select_all);
        tap(car, R.id.rl_jiesuan);
        return follow(car, JieSuanActivity.class);
    }

    /**
     * Goods 4 is added on its page, so the cart opens with three lines over two shops and nothing
     * checked.
     */
    @Test
    public void buyNowOnAGoodsPageOpensTheCartByShopWhereGoodsShopsAndAllAreCheckedWithTotals() {
        loginAs(USER);
        cartLine("101", "3", 2, "21", "数量:10枚");
        cartLine("102", "5", 3, "", "");
        Intent intent = new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", "4");
        GoodsDetailActivity page = open(GoodsDetailActivity.class, intent);
        tap(page, R.id.rl_shop_car);
        ShopCarActivity car = follow(page, ShopCarActivity.class);
        // The buy-now line takes its price, 49.9, from goods 4.
        assertEquals(49.9, server.store.row("cart", "goods_id", "4").getDoubleValue("goods_price"), 0.001);

        List<String> texts = visibleTexts(root(car));
        assertTrue(texts.toString(), texts.containsAll(List.of(S1, "烟台红富士苹果 10枚", "数量:10枚", "x2",
                "绿田蔬果铺", "有机上海青 500g", "阳光玫瑰葡萄 2串", "满99元包邮，生鲜商品请当面验货签收")));
        assertEquals("¥0.00", text(car, R.id.tv_all_money));
        click(rowWith(root(car), "烟台红富士苹果 10枚"), R.id.rl_select_shop_item);
        // Checking the first line gives 2 × 29.90 = 59.80 and a count of 2.
        assertEquals("¥59.80", text(car, R.id.tv_all_money));
        assertEquals("(2)", text(car, R.id.tv_heji_num));
        click(rowWith(root(car), "绿田蔬果铺"), R.id.rl_select_shop);
        // Checking the second shop adds goods 5 at 3 × 6.80 = 20.40 and goods 4 at 49.90: 59.80 +
        // 20.40 + 49.90 = 130.10, with a count of 2 + 3 + 1 = 6, and with every line checked the
        // all box turns on.
        assertEquals("¥130.10", text(car, R.id.tv_all_money));
        assertEquals("(6)", text(car, R.id.tv_heji_num));
        assertEquals(R.drawable.check_true_1, drawable(car.findViewById(R.id.check_all)));
        // Select-all is a toggle: the first tap clears everything, and the second checks it all
        // again with the same totals.
        tap(car, R.id.rl_select_all);
        assertEquals("¥0.00", text(car, R.id.tv_all_money));
        assertEquals(R.drawable.check_no_1, drawable(car.findViewById(R.id.check_all)));
        tap(car, R.id.rl_select_all);
        assertEquals("¥130.10", text(car, R.id.tv_all_money));
        assertEquals("(6)", text(car, R.id.tv_heji_num));
    }

    @Test
    public void cartFromTheMineTabEditsQuantitiesWithinStockAndDeletesLines() {
        loginAs(USER);
        cartLine("101", "3", 2, "21", "数量:10枚");
        cartLine("102", "2", 1, "", "");
        cartLine("103", "5", 3, "", "");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        tap(main, R.id.rl_car_click);
        ShopCarActivity car = follow(main, ShopCarActivity.class);

        // tv_bianji puts only the S1 shop into edit mode, where each line shows its ll_bianji
        // controls.
        click(rowWith(root(car), S1), R.id.tv_bianji);
        assertEquals(View.VISIBLE, line(car, S1, 0).findViewById(R.id.ll_bianji).getVisibility());
        click(line(car, S1, 0), R.id.rl_jia);
        // Plus writes to the server at once: 2 becomes 3, and minus brings it back to 2.
        assertEquals(3, server.store.row("cart", "rec_id", "101").getIntValue("goods_number"));
        click(line(car, S1, 0), R.id.rl_jian);
        assertEquals("2", number(car, S1, 0));

        click(line(car, S1, 0), R.id.rl_bianji);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_edit)).setText("0");
        positive(dialog);
        // Typing 0 in the quantity dialog is raised to the minimum of 1.
        assertEquals(1, server.store.row("cart", "rec_id", "101").getIntValue("goods_number"));     // below 1 becomes 1
        // With the stock lowered to 4, typing 9 is clamped to 4 with a toast, and both the field
        // and the cart row hold 4.
        server.store.row("goods", "goods_id", "3").put("goods_number", 4);
        click(line(car, S1, 0), R.id.rl_bianji);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_edit)).setText("9");
        positive(dialog);
        assertEquals("库存不足，最多可购买4件", toast());
        assertEquals("4", number(car, S1, 0));
        assertEquals(4, server.store.row("cart", "rec_id", "101").getIntValue("goods_number"));

        server.store.row("goods", "goods_id", "2").put("goods_number", 0);                            // sold out meanwhile
        click(line(car, S1, 1), R.id.rl_jia);
        assertEquals("商品已售罄", toast());
        click(rowWith(root(car), S1), R.id.tv_wancheng);
        assertTrue(shows(car, "商品已售罄"));

        click(rowWith(root(car), S1), R.id.tv_bianji);
        click(line(car, S1, 0), R.id.rl_del_shop);
        assertEquals("删除成功", toast());
        click(line(car, S1, 0), R.id.rl_del_shop);
        assertNull(server.store.row("cart", "rec_id", "101"));
        assertNull(server.store.row("cart", "rec_id", "102"));
        assertFalse(shows(car, S1));
        assertTrue(shows(car, "有机上海青 500g"));
        assertEquals(1, ((ListView) car.findViewById(R.id.lv_shop_car)).getCount());
    }

    @Test
    public void checkoutNeedsCheckedGoodsThatCanBeBought() {
        loginAs(USER);
        cartLine("101", "3", 2, "21", "数量:10枚");
        ShopCarActivity car = open(ShopCarActivity.class);
        // Nothing is checked yet, so checkout is refused with a toast.
        tap(car, R.id.rl_jiesuan);
        assertEquals("请选择商品", toast());
        // A stock of 1 is under the quantity of 2: checkout names the goods, starts no screen, and
        // the reloaded cart shows the stock note.
        server.store.row("goods", "goods_id", "3").put("goods_number", 1);
        tap(car, R.id.rl_select_all);
        tap(car, R.id.rl_jiesuan);
        assertEquals("烟台红富士苹果 10枚：库存不足，仅剩1件", toast());
        assertNull(shadowOf(car).getNextStartedActivity());
        assertTrue(shows(car, "库存不足，仅剩1件"));                                     // the cart was reloaded
    }

    /**
     * Goods total 5 × 29.90 = 149.50 plus 5 × 6.80 = 34.00, which makes 183.50; later steps add
     * fees and tax and take off the coupon, card and balance.
     */
    @Test
    public void checkoutWithCouponChangedAddressInvoiceNoteCardAndBalanceCreatesOneOrderPerShop() {
        loginAs(USER);
        beijingAndChangshaAddresses();
        cartLine("101", "3", 5, "21", "数量:10枚");
        cartLine("102", "5", 5, "", "");
        ShopCarActivity car = open(ShopCarActivity.class);
        JieSuanActivity pay = checkoutAll(car);
        assertEquals("收货人:张三", text(pay, R.id.tv_address_name));
        assertTrue(shows(pay, "顺丰冷链") && shows(pay, "暂不支持该地区配送") && shows(pay, "¥12.0"));
        // In Beijing only the apples ship, for 12.0, and the greens shop can't deliver, so 183.50
        // + 12.0 = 195.50, and submitting is refused.
        assertEquals("195.50", text(pay, R.id.tv_dai_money));
        tap(pay, R.id.rl_commite);
        assertEquals("存在不支持配送的商品！", toast());

        tap(pay, R.id.rl_address_click);
        AddressListActivity addresses = follow(pay, AddressListActivity.class);
        // Picking a row closes the address list and hands the address back; in Changsha the greens
        // ship for 5.0 as well, so 195.50 + 5.0 = 200.50.
        pick(root(addresses), "李四");
        assertTrue(addresses.isFinishing());
        assertEquals("李四", text(pay, R.id.tv_address_name));
        assertEquals("收货地址:湖南省 长沙市 岳麓区 岳麓街道 麓山南路 932 号", text(pay, R.id.tv_address));
        assertTrue(shows(pay, "同城配送") && shows(pay, "¥5.0"));
        assertEquals("¥200.50", text(pay, R.id.tv_dai_money));

        click(rowWith(root(pay), S1), R.id.rl_quan_click);
        Dialog coupons = ShadowDialog.getLatestDialog();
        View list = coupons.findViewById(R.id.lv_bonus);
        // The coupon dialog of S1 lists only coupons still valid that the shop's 149.50 reaches;
        // picking the 100-20 one and closing gives 200.50 − 20 = 180.50.
        assertTrue(visibleTexts(list).containsAll(List.of("不使用优惠券", "满50减10", "南国果园满100减20")));
        assertFalse(visibleTexts(list).contains("满30减5"));                            // expired
        assertTrue(rowWith(list, "南国果园满100减20").performClick());
        coupons.findViewById(R.id.rl_close).performClick();
        settle();
        assertEquals("¥180.50", text(pay, R.id.tv_dai_money));
        assertTrue(shows(pay, "暂无可用优惠券"));                                         // the other shop's 34.00 reaches none

        tap(pay, R.id.rl_fa_piao);
        FaPiaoActivity invoice = follow(pay, FaPiaoActivity.class);
        tap(invoice, R.id.tv_fapiao_person);
        tap(invoice, R.id.rl_commit);
        assertEquals("普通发票（税额:6.0%）", text(pay, R.id.tv_fapiao));
        // The 6% tax is taken on the goods total before the coupon: 6% of 183.50 = 11.01, so
        // 180.50 + 11.01 = 191.51.
        assertEquals("¥191.51", text(pay, R.id.tv_dai_money));                          // + 6% of 183.50
        type(pay, R.id.ed_liuyan, "周末送货");
        toggle(pay, R.id.button_valuecard_switch);
        // The value card takes off 50 (141.51) and the balance 88 (53.51); switching the balance
        // off again leaves only the card deducted. It is switched back on before submitting.
        assertEquals("¥141.51", text(pay, R.id.tv_dai_money));
        toggle(pay, R.id.button_surplus_switch);
        assertEquals("¥53.51", text(pay, R.id.tv_dai_money));
        toggle(pay, R.id.button_surplus_switch);
        assertEquals("¥141.51", text(pay, R.id.tv_dai_money));                          // the card still counts
        toggle(pay, R.id.button_surplus_switch);

        tap(pay, R.id.rl_commite);
        OrderPayActivity payScreen = follow(pay, OrderPayActivity.class);
        assertEquals("¥53.51", text(payScreen, R.id.tv_commite_price));
        // Submitting opens the pay screen and finishes both checkout and cart.
        assertTrue(pay.isFinishing() && car.isFinishing());
        List<JSONObject> orders = server.store.table("orders");
        assertEquals(2, orders.size());
        JSONObject apples = orders.get(0);
        JSONObject greens = orders.get(1);
        // One order per shop, both tied to the same pay log.
        assertEquals(apples.getString("log_id"), greens.getString("log_id"));
        // Apples: 149.5 − 20 + 12 + 8.97 (6% of 149.5) − 50 − 88 = 12.47; card and balance are
        // both charged to the first order.
        assertEquals(List.of(149.5, 20.0, 12.0, 8.97, 50.0, 88.0, 12.47), List.of(apples.getDouble("goods_amount"),
                apples.getDouble("bonus"), apples.getDouble("shipping_fee"), apples.getDouble("tax"),
                apples.getDouble("valuecard"), apples.getDouble("surplus"), apples.getDouble("order_amount")));
        // Greens: 34 + 5 + 2.04 tax = 41.04, and 12.47 + 41.04 = 53.51, the pay log amount.
        assertEquals(41.04, greens.getDoubleValue("order_amount"), 0.001);
        assertEquals("await_pay", greens.getString("state"));
        assertEquals(2, apples.getJSONObject("invoice").getIntValue("leixing"));       // personal, as FaPiao means it
        assertEquals("个人", apples.getJSONObject("invoice").getString("name"));
        assertEquals("周末送货", greens.getString("postscript"));
        assertEquals("430104", greens.getString("district"));
        // Coupon row 2 is bound to the apples order, and the card and balance drop to zero, each
        // with a negative log row.
        assertEquals(apples.getString("order_id"), server.store.row("bonus", "bonus_id", "2").getString("order_id"));
        assertEquals("0.00", user().getString("valuecard_money"));
        assertEquals("0.00", user().getString("user_money"));
        assertEquals(-88.0, server.store.row("account_log", "user_id", "1").getDoubleValue("user_money"), 0.001);
        assertEquals(-50.0, server.store.row("valuecard_log", "user_id", "1").getDoubleValue("valuecard_money"), 0.001);
        assertEquals(495, server.store.row("goods", "goods_id", "3").getIntValue("goods_number"));
        assertTrue(server.store.table("cart").isEmpty());
        JSONObject log = server.store.row("pay_logs", "log_id", apples.getString("log_id"));
        assertEquals(53.51, log.getDoubleValue("amount"), 0.001);
        assertFalse(log.getBooleanValue("paid"));
    }

    @Test
    public void pickupGoodsAreCollectedAtAPickupPointOfTheCityFoundByPagingAndSearch() {
        loginAs(USER);
        // The saved city name is what the pickup-point screen shows in its title.
        SharedPreferenceUtil.saveStringData(app(), "city_name", "长沙");
        cartLine("101", "9", 1, "", "");
        JieSuanActivity pay = checkoutAll(open(ShopCarActivity.class));
        // Goods 9 needs pickup: the pickup section replaces the address row.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_ziti).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.rl_address_click).getVisibility());
        assertEquals("本单商品需到自提点提货，请填写提货人并选择自提点", text(pay, R.id.tv_msg_ziti));
        // Submitting checks the picker's name, then the phone, then the point, one toast at a
        // time.
        tap(pay, R.id.rl_commite);
        assertEquals("请填写自提人姓名", toast());
        type(pay, R.id.edt_ziti_name, "王五");
        tap(pay, R.id.rl_commite);
        assertEquals("请填写自提人电话", toast());
        type(pay, R.id.edt_ziti_phone, "13700002222");
        tap(pay, R.id.rl_commite);
        assertEquals("请选择自提点", toast());

        tap(pay, R.id.ll_pick_up);
        PickUpAddressActivity points = follow(pay, PickUpAddressActivity.class);
        assertEquals("长沙", text(points, R.id.tv_title_right));
        PullToRefreshListView pull = points.findViewById(R.id.lv_tea_distance);
        // The adapter counts one row beyond the points, so 1 is subtracted: the first page holds 5
        // points, and the pull loads a sixth, with a toast that no more remain.
        assertEquals(5, pull.getRefreshableView().getAdapter().getCount() - 1);
        pullUp(pull);
        assertEquals(6, pull.getRefreshableView().getAdapter().getCount() - 1);
        assertEquals("数据加载完毕！", toast());
        tap(points, R.id.et_search);
        SearchActivity search = follow(points, SearchActivity.class);
        // Searching narrows the same list on the points screen to 3 matches, without the one named
        // in the next assertion.
        type(search, R.id.et_search_key, "开福");
        tap(search, R.id.tv_search);
        assertEquals(3, pull.getRefreshableView().getAdapter().getCount() - 1);
        assertFalse(shows(points, "麓谷自提点"));
        // Picking a point closes the screen and shows it on checkout.
        pick(root(points), "月湖自提点");
        assertTrue(points.isFinishing());
        assertEquals("月湖自提点", text(pay, R.id.tv_ziti_shop));

        tap(pay, R.id.rl_commite);
        // The single pickup line costs 89.00, and the order stores the pickup flag, the point id
        // and the picker's name and phone.
        assertEquals("¥89.00", text(follow(pay, OrderPayActivity.class), R.id.tv_commite_price));
        JSONObject order = server.store.table("orders").get(0);
        assertEquals(List.of(1, "5", "王五", "13700002222", "await_pay"), List.of(order.getIntValue("is_pickup"),
                order.getString("pickup_id"), order.getString("consignee"), order.getString("mobile"), order.getString("state")));
    }

    /**
     * Reached from the third tab through settings; 张三 is the default at first.
     */
    @Test
    public void addressesFromTheMineTabSetTheDefaultAndDeleteWithAConfirm() {
        loginAs(USER);
        beijingAndChangshaAddresses();
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        tap(main, R.id.rl_setting);
        MineSetActivity settings = follow(main, MineSetActivity.class);
        tap(settings, R.id.rl_address_click);
        AddressListActivity list = follow(settings, AddressListActivity.class);
        assertTrue(shows(list, "湖南省 长沙市 岳麓区 岳麓街道 麓山南路 932 号"));
        assertEquals("默认地址", ((TextView) rowWith(root(list), "张三").findViewById(R.id.tv_default)).getText().toString());

        // Setting 李四 as default clears the flag on 101 in the store and moves the label on screen.
        click(rowWith(root(list), "李四"), R.id.ll_default);
        assertEquals("设置成功", toast());
        assertEquals(1, server.store.row("addresses", "address_id", "102").getIntValue("is_default"));
        assertEquals(0, server.store.row("addresses", "address_id", "101").getIntValue("is_default"));
        assertEquals("默认地址", ((TextView) rowWith(root(list), "李四").findViewById(R.id.tv_default)).getText().toString());

        // Deleting asks for confirmation first; only the positive button removes row 101 and its
        // list row.
        click(rowWith(root(list), "张三"), R.id.tv_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该地址？", shadowOf(confirm).getMessage().toString());
        positive(confirm);
        assertEquals("删除成功", toast());
        assertNull(server.store.row("addresses", "address_id", "101"));
        assertFalse(shows(list, "张三"));
    }

    /** Province → city → district on the address screen's region row; the street on its own row. */
    private static void pickRegion(AddAddressActivity form, String province, String city, String district) {
        // Each picker opens the next, and once the district is picked all three have finished,
        // leaving the form in front.
        tap(form, R.id.rl_address);
        AddressProvinceActivity p = follow(form, AddressProvinceActivity.class);
        pick(root(p), province);
        AddressCityActivity c = follow(p, AddressCityActivity.class);
        pick(root(c), city);
        AddressDistrictActivity d = follow(c, AddressDistrictActivity.class);
        pick(root(d), district);
        assertTrue(p.isFinishing() && c.isFinishing() && d.isFinishing());
    }

    @Test
    public void addAnAddressWithTheRegionPickersThenEditIt() {
        loginAs(USER);
        AddressListActivity list = open(AddressListActivity.class);
        // With no address, the list shows its empty text; the first address saved is stored as
        // default though the form never sets it.
        assertTrue(shows(list, "暂无收货地址"));
        tap(list, R.id.rl_bottom);
        AddAddressActivity form = follow(list, AddAddressActivity.class);
        type(form, R.id.ed_name, "赵六");
        type(form, R.id.ed_phone, "13600003333");
        pickRegion(form, "湖南省", "长沙市", "岳麓区");
        assertEquals("湖南省 长沙市 岳麓区", text(form, R.id.tv_address));
        // The street row lists the streets of the district just picked.
        tap(form, R.id.rl_address1);
        AddressStreetActivity street = follow(form, AddressStreetActivity.class);
        assertTrue(visibleTexts(root(street)).containsAll(List.of("岳麓街道", "橘子洲街道", "望岳街道")));
        pick(root(street), "橘子洲街道");
        assertEquals("橘子洲街道", text(form, R.id.tv_address1));
        type(form, R.id.ed_address2, "潇湘中路 8 号");
        tap(form, R.id.rl_bottom);
        assertTrue(form.isFinishing());
        JSONObject saved = server.store.table("addresses").get(0);
        assertEquals(List.of("赵六", "430000", "430100", "430104", "430104002", "潇湘中路 8 号", 1), List.of(saved.getString("consignee"),
                saved.getString("province"), saved.getString("city"), saved.getString("district"), saved.getString("township"),
                saved.getString("address"), saved.getIntValue("is_default")));
        assertTrue(shows(list, "湖南省 长沙市 岳麓区 橘子洲街道 潇湘中路 8 号"));

        // The edit form gets a new title and the region already filled in, and saving updates the
        // row rather than adding one.
        click(rowWith(root(list), "赵六"), R.id.tv_edit);
        AddAddressActivity edit = follow(list, AddAddressActivity.class);
        assertEquals("更改收货地址", text(edit, R.id.tv_title_name));
        assertEquals("湖南省 长沙市 岳麓区", text(edit, R.id.tv_address));
        type(edit, R.id.ed_address2, "潇湘中路 10 号");
        tap(edit, R.id.rl_bottom);
        assertEquals(1, server.store.table("addresses").size());
        // saved was read before the edit, so this holds only if the store changes that same row
        // object, which keeps its township.
        assertEquals("潇湘中路 10 号", saved.getString("address"));
        assertEquals("430104002", saved.getString("township"));
        assertTrue(shows(list, "湖南省 长沙市 岳麓区 橘子洲街道 潇湘中路 10 号"));
    }

    @Test
    public void addressFormChecksItsFields() {
        loginAs(USER);
        AddAddressActivity form = open(AddAddressActivity.class);
        // Checks run in a fixed order, one toast each: name, phone present, region, detail, and
        // the phone format last.
        tap(form, R.id.rl_bottom);
        assertEquals("请填写收货人姓名", toast());
        type(form, R.id.ed_name, "赵六");
        tap(form, R.id.rl_bottom);
        assertEquals("请填写收货人电话", toast());
        type(form, R.id.ed_phone, "12345");
        tap(form, R.id.rl_bottom);
        assertEquals("请选择地址", toast());
        // The street row refuses to open before a region is picked.
        tap(form, R.id.rl_address1);
        assertEquals("请选择地区", toast());
        pickRegion(form, "北京市", "北京市", "朝阳区");
        tap(form, R.id.rl_bottom);
        assertEquals("请填写详细地址", toast());
        type(form, R.id.ed_address2, "建国路 1 号");
        tap(form, R.id.rl_bottom);
        assertEquals("手机号码格式不正确", toast());
        // No failed check ever wrote an address.
        assertTrue(server.store.table("addresses").isEmpty());
    }
}
