/*
 * Drives the shop's payment screens end to end against the in-process test server and checks both
 * what the screens show and what the server's store rows hold afterwards. Each test logs in as the
 * same user, seeds the store tables it needs, opens a screen, taps through it with helpers shared
 * from CartTest and ShopTestBase, and then reads rows back through user() and server.store.
 * payWith and weChatAnswers factor out the select-method-then-pay step and the WeChat round trip
 * through WXPayEntryActivity. The tests cover checkout with card, balance and password, exchanging
 * a points goods, and paying an existing order or a VIP grade by WeChat or Alipay.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garsalin.xianjisong.ui.CartTest.checkoutAll;
import static com.garsalin.xianjisong.ui.CartTest.click;
import static com.garsalin.xianjisong.ui.CartTest.positive;
import static com.garsalin.xianjisong.ui.CartTest.root;
import static com.garsalin.xianjisong.ui.CartTest.rowWith;
import static com.garsalin.xianjisong.ui.CartTest.toggle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.http.Bean.Grade;
import com.garsalin.xianjisong.http.Bean.Payment;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.JieSuanActivity;
import com.garsalin.xianjisong.ui.activity.OrderListActivty;
import com.garsalin.xianjisong.ui.activity.OrderPayActivity;
import com.garsalin.xianjisong.ui.activity.PayWaySelectActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.VipDetailActivity;
import com.garsalin.xianjisong.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Paying: the card, balance and password at checkout, points, and the WeChat / Alipay stand-ins. */
public class PayTest extends ShopTestBase {

    /** A fresh app bus, and WeChat's API made again for this test's screens (the app keeps both in statics). */


    private JSONObject user() {
        // Returns the live store row for user 1, so a test can change it before opening a screen
        // or read what an order did to it afterwards.
        return server.store.row("users", "user_id", "1");
    }

    /** Taps the method's row (微信 / 支付宝) and then "pay". */
    private static void payWith(Activity a, String method) {
        // Only the list's current children are searched, so the wanted row must already be laid
        // out on screen.
        ListView list = a.findViewById(R.id.lv_select);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose visible text contains the method name is clicked, not only the
            // first, and if no row matches, the commit below still runs with nothing selected.
            if (visibleTexts(list.getChildAt(i)).contains(method)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        tap(a, R.id.tv_commit);
    }

    /** WeChat answers by starting the app's WXPayEntryActivity, which hands the result to the paying screen. */
    private static void weChatAnswers(Activity paying) {
        // follow brings up the WXPayEntryActivity that the paying screen started, and settle then
        // lets its hand-back to the paying screen finish before the test reads the toast.
        follow(paying, WXPayEntryActivity.class);
        settle();
    }

    @Test
    public void checkoutAsksThePaymentPasswordWhenCardOrBalanceIsOnAndShowsWhatIsLeftToPay() {
        loginAs("13800000000");
        // Turning the balance on and storing a pay password makes checkout ask for that password,
        // and the password is also why ll_open0 is hidden below.
        user().fluentPut("is_surplus_open", 1).put("pay_password", "e14fcd72fc01736928c70c08a0328de5"); // 123456
        server.store.table("addresses").add(JSONObject.parseObject("{\"address_id\":\"102\",\"user_id\":\"1\",\"consignee\":\"李四\","
                + "\"mobile\":\"13900001111\",\"province\":\"430000\",\"city\":\"430100\",\"district\":\"430104\","
                + "\"township\":\"\",\"address\":\"麓山南路 932 号\",\"is_default\":1}"));
        server.store.table("cart").add(JSONObject.parseObject("{\"rec_id\":\"101\",\"user_id\":\"1\",\"goods_id\":\"3\",\"supplier_id\":\"1\","
                + "\"goods_attr_id\":\"21\",\"goods_attr\":\"数量:10枚\",\"goods_number\":2,\"goods_price\":29.9,\"is_exchange\":0}"));
        JieSuanActivity pay = checkoutAll(open(ShopCarActivity.class));
        // The goods total is 2 × 29.9 = 59.80, and the 12.00 shipping fee brings it to 71.80.
        assertEquals("71.80", text(pay, R.id.tv_dai_money));                            // 59.80 + 12.00 shipping
        toggle(pay, R.id.button_valuecard_switch);
        // Switching the card on takes 50 off, 71.80 − 50 = 21.80, and the card is left empty, as
        // the valuecard_money check at the end shows.
        assertEquals("¥21.80", text(pay, R.id.tv_dai_money));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_open0).getVisibility());      // a password is set
        toggle(pay, R.id.button_surplus_switch);
        // The balance then covers all 21.80 still due, which moves to tv_pay_surplus, and
        // switching it off again restores the amount due.
        assertEquals("¥0.00", text(pay, R.id.tv_dai_money));
        assertEquals("21.80", text(pay, R.id.tv_pay_surplus));
        toggle(pay, R.id.button_surplus_switch);
        assertEquals("¥21.80", text(pay, R.id.tv_dai_money));
        click(rowWith(root(pay), "南国果园旗舰店"), R.id.rl_quan_click);
        // Picking the 满50减10 coupon in the store's coupon dialog takes 10 off, so 21.80 − 10 =
        // 11.80.
        assertTrue(rowWith(ShadowDialog.getLatestDialog().findViewById(R.id.lv_bonus), "满50减10").performClick());
        settle();
        assertEquals("¥11.80", text(pay, R.id.tv_dai_money));                           // 59.80 - 10 + 12 - 50

        tap(pay, R.id.rl_commite);
        // Confirming with an empty password is refused, and then the wrong password is refused
        // too, and no order row may exist after either attempt.
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("支付密码不能为空", toast());
        tap(pay, R.id.rl_commite);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.et_dialog_edit)).setText("000000");
        positive(ask);
        assertEquals("支付密码错误", toast());
        assertTrue(server.store.table("orders").isEmpty());
        tap(pay, R.id.rl_commite);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.et_dialog_edit)).setText("123456");
        positive(ask);
        // With the right password the order is placed and the order-pay screen shows the 11.80
        // still due after card and coupon.
        assertEquals("¥11.80", text(follow(pay, OrderPayActivity.class), R.id.tv_commite_price));
        assertEquals("0.00", user().getString("valuecard_money"));
        assertEquals("88.00", user().getString("user_money"));
        // The coupon is bound to the new order, which is the first order in the store and so gets
        // id 1.
        assertEquals("1", server.store.row("bonus", "bonus_id", "1").getString("order_id"));
    }

    @Test
    public void exchangingAPointsGoodsTakesThePointsAndNeedsNoPayment() {
        loginAs("13800000000");
        server.store.table("addresses").add(JSONObject.parseObject("{\"address_id\":\"101\",\"user_id\":\"1\",\"consignee\":\"张三\","
                + "\"mobile\":\"13900001111\",\"province\":\"110000\",\"city\":\"110100\",\"district\":\"110105\","
                + "\"township\":\"\",\"address\":\"三里屯路 1 号\",\"is_default\":1}"));
        // goods_class 1 opens the detail page as a points goods, whose bottom button starts an
        // exchange checkout.
        Intent intent = new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", "10").putExtra("goods_class", 1);
        GoodsDetailActivity page = open(GoodsDetailActivity.class, intent);
        tap(page, R.id.rl_shop_car_jf);
        JieSuanActivity pay = follow(page, JieSuanActivity.class);
        assertEquals("积分200", text(pay, R.id.tv_goods_total_price));
        assertEquals("0.00", text(pay, R.id.tv_dai_money));                             // points goods ship free
        // A points-only order needs no payment step, so committing goes straight to the order list
        // and finishes checkout.
        tap(pay, R.id.rl_commite);
        assertEquals(OrderListActivty.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        JSONObject order = server.store.table("orders").get(0);
        // The order is marked as an exchange of 200 points with nothing to pay, and it is already
        // waiting to ship.
        assertEquals(List.of(1, 200, 0.0, "await_ship"), List.of(order.getIntValue("is_exchange"), order.getIntValue("integral"),
                order.getDouble("order_amount"), order.getString("state")));
        assertEquals(1000, server.store.row("users", "user_id", "1").getIntValue("pay_points"));
        assertEquals(-200, server.store.row("points_log", "user_id", "1").getIntValue("pay_points"));
        // The exchange takes one unit of stock, logs the points spent as −200, marks its pay log
        // paid and clears the cart.
        assertEquals(99, server.store.row("goods", "goods_id", "10").getIntValue("goods_number"));
        assertTrue(server.store.row("pay_logs", "log_id", order.getString("log_id")).getBooleanValue("paid"));
        assertTrue(server.store.table("cart").isEmpty());
    }

    @Test
    public void payAnOrderByAlipayOrWeChatCancelledThenPaidAndTheServiceConfirms() {
        loginAs("13800000000");
        server.store.table("orders").add(JSONObject.parseObject("{\"order_id\":\"901\",\"order_sn\":\"20240101120000901\","
                + "\"user_id\":\"1\",\"supplier_id\":\"1\",\"log_id\":\"901\",\"state\":\"await_pay\",\"order_amount\":53.51,\"pay_time\":0}"));
        server.store.table("pay_logs").add(JSONObject.parseObject("{\"log_id\":\"901\",\"user_id\":\"1\",\"kind\":\"order\","
                + "\"order_ids\":[\"901\"],\"amount\":53.51,\"paid\":false,\"pay_code\":\"\",\"grade_id\":\"\"}"));
        // Only payments whose enabled flag is the string "1" are offered, which is why 银联支付 must
        // not appear below.
        List<JSONObject> enabled = new ArrayList<>();
        for (JSONObject p : server.store.table("payments")) {
            if ("1".equals(p.getString("enabled"))) {
                enabled.add(p);
            }
        }
        // The JSON round trip turns the store rows into Payment beans, and the ArrayList wrapping
        // lets them travel as an intent extra.
        Intent intent = new Intent(app(), OrderPayActivity.class).setAction(JieSuanActivity.Tag).putExtra("LOG_ID", "901")
                .putExtra("MONEY", "53.51").putExtra("PAY_WAY", new ArrayList<>(JSON.parseArray(JSON.toJSONString(enabled), Payment.class)));
        OrderPayActivity pay = open(OrderPayActivity.class, intent);
        assertEquals("¥53.51", text(pay, R.id.tv_commite_price));
        List<String> texts = visibleTexts(pay.findViewById(R.id.lv_select));
        assertTrue(texts.toString(), texts.contains("微信") && texts.contains("支付宝") && !texts.contains("银联支付"));
        tap(pay, R.id.tv_commit);
        // Committing before any method is chosen is refused with a toast.
        assertEquals("请选择支付方式", toast());

        payWith(pay, "支付宝");
        // The Alipay answer arrives asynchronously, so the test waits for the cancel toast rather
        // than checking it at once.
        waitUntil(() -> "支付取消".equals(toast()));
        payWith(pay, "微信");
        weChatAnswers(pay);
        assertEquals("支付取消", toast());
        // A cancelled WeChat payment still records wxapp as the log's pay code, but the order
        // stays unpaid and the screen stays open.
        assertEquals("wxapp", server.store.row("pay_logs", "log_id", "901").getString("pay_code"));
        assertEquals("await_pay", server.store.row("orders", "order_id", "901").getString("state"));
        assertFalse(pay.isFinishing());

        // Result code 0 makes the next WeChat payment succeed.
        WXAPIFactory.setNextPayResult(0);
        payWith(pay, "微信");
        weChatAnswers(pay);
        assertEquals("支付成功", toast());
        Intent list = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderListActivty.class.getName(), list.getComponent().getClassName());
        // On success the screen opens the order list at tab index 2 and finishes.
        assertEquals(2, list.getIntExtra(OrderListActivty.Index, -1));
        assertTrue(pay.isFinishing());
        // The client's success alone does not change the order's state, and only
        // server.confirmPayment moves it to await_ship and marks the log paid.
        assertEquals("await_pay", server.store.row("orders", "order_id", "901").getString("state"));   // until the service says so

        server.confirmPayment("901");
        assertEquals("await_ship", server.store.row("orders", "order_id", "901").getString("state"));
        assertTrue(server.store.row("pay_logs", "log_id", "901").getBooleanValue("paid"));
    }

    @Test
    public void buyAVipGradeByWeChatCancelledThenByAlipayPaid() {
        loginAs("13800000000");
        // Buying grade 2 costs the recharge amount of 299.00, and the user currently holds grade
        // 1.
        Grade grade = JSON.parseObject("{\"grade_id\":2,\"grade_name\":\"V2会员\",\"recharge_amount\":\"299.00\",\"user_grade\":1}", Grade.class);
        VipDetailActivity vip = open(VipDetailActivity.class, new Intent(app(), VipDetailActivity.class).putExtra(VipDetailActivity.VIP, grade));
        tap(vip, R.id.rl_bottom);
        PayWaySelectActivity pay = follow(vip, PayWaySelectActivity.class);
        assertEquals("¥299.00", text(pay, R.id.tv_commite_price));
        tap(pay, R.id.tv_commit);
        assertEquals("请选择支付方式", toast());

        payWith(pay, "微信");
        weChatAnswers(pay);
        assertEquals("支付取消", toast());
        // Even a cancelled grade purchase leaves a pay log of kind grade carrying the grade id,
        // the amount, unpaid, with the wxapp code.
        JSONObject first = server.store.row("pay_logs", "kind", "grade");
        assertEquals(List.of("2", 299.0, false, "wxapp"), List.of(first.getString("grade_id"), first.getDouble("amount"),
                first.getBoolean("paid"), first.getString("pay_code")));

        // Status 9000 is Alipay's success code, so this attempt succeeds and both the pay screen
        // and the VIP page finish.
        PayTask.setNextResultStatus("9000");
        payWith(pay, "支付宝");
        waitUntil(pay::isFinishing);
        assertTrue(vip.isFinishing());
        // The Alipay attempt made a second pay log instead of reusing the first, so it is read by
        // index 1.
        JSONObject paid = server.store.table("pay_logs").get(1);
        assertEquals("alipay_new", paid.getString("pay_code"));
        // The user keeps grade 1 until the service confirms the payment, and only then is raised
        // to grade 2.
        assertEquals(1, server.store.row("users", "user_id", "1").getIntValue("user_grade"));
        server.confirmPayment(paid.getString("log_id"));
        assertEquals(2, server.store.row("users", "user_id", "1").getIntValue("user_grade"));
    }
}
