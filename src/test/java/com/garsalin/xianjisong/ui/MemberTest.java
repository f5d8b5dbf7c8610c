/*
 * Tests the member features against the test server's in-memory store. These are the points
 * balance and its paged history, sorting in the points mall and an exchange paid in points,
 * opening and renewing a VIP grade through a business-centre choice and a payment, and the monthly
 * gift that last month's spending earns. Most tests seed rows straight into server.store, log in,
 * and open a screen from the Mine tab or directly. They then check both what the screens show and
 * what the store holds after each step. Paging on the pull-to-refresh lists is driven by drag: an
 * up drag at the end loads the next page, and a down drag at the top reloads the first.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garsalin.xianjisong.ui.CartTest.click;
import static com.garsalin.xianjisong.ui.CartTest.pick;
import static com.garsalin.xianjisong.ui.CartTest.root;
import static com.garsalin.xianjisong.ui.CartTest.rowWith;
import static com.garsalin.xianjisong.ui.CartTest.shows;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.http.Bean.Grade;
import com.garsalin.xianjisong.http.Bean.GoodsJifen;
import com.garsalin.xianjisong.ui.activity.AddressCityActivity;
import com.garsalin.xianjisong.ui.activity.AddressDistrictActivity;
import com.garsalin.xianjisong.ui.activity.AddressListActivity;
import com.garsalin.xianjisong.ui.activity.AddressProvinceActivity;
import com.garsalin.xianjisong.ui.activity.AddressStreetActivity;
import com.garsalin.xianjisong.ui.activity.GiftActivity;
import com.garsalin.xianjisong.ui.activity.GiftListActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.JiFenActivity;
import com.garsalin.xianjisong.ui.activity.JiFenShopNewAcitvity;
import com.garsalin.xianjisong.ui.activity.JieSuanActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MineTeamActivity;
import com.garsalin.xianjisong.ui.activity.PayWaySelectActivity;
import com.garsalin.xianjisong.ui.activity.ShouYiRuleProtocolActivity;
import com.garsalin.xianjisong.ui.activity.SubmitGiftActivity;
import com.garsalin.xianjisong.ui.activity.VipActivity;
import com.garsalin.xianjisong.ui.activity.VipDetailActivity;
import com.garsalin.xianjisong.ui.activity.VipSelectBuyAcitvity;
import com.garsalin.xianjisong.view.DialogFragmentWindow;
import com.garsalin.xianjisong.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Points and the points mall, membership (VIP grades) and the members' monthly gift. */
public class MemberTest extends ShopTestBase {
    /**
     * The phone the tests log in with; the logged-in user is then user_id 1 in the store.
     */
    private static final String PHONE = "13800000000";

    @Before
    public void userAllowsLocation() {
        // Granted before every test, so screens that ask for fine location get it without a
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private JSONObject user() {
        // Looked up on each call, so it reflects the latest server-side change. Tests also put
        // into it to set the grade.
        return server.store.row("users", "user_id", "1");
    }

    /** Logged in, the app started on the Mine tab, the entry tapped: the screen it opens. */
    private <A extends Activity> A fromMineTab(int entry, Class<A> screen) {
        // Logs in first, so the Mine tab entries lead to their screens. entry is the view tapped
        // on the Mine tab, and screen is the activity it must start.
        loginAs(PHONE);
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        tap(main, entry);
        return follow(main, screen);
    }

    /**
     * Fakes a finger drag on a pull-to-refresh list. The up gesture starts at three quarters of
     * the height and moves up a tenth of it five times; the down gesture starts at a quarter and
     * moves down. On an 800 px list, an up drag runs from y 600 to y 200 over 120 ms of event
     * time.
     */
    private static void drag(PullToRefreshListView pull, boolean up) {
        ListView list = pull.getRefreshableView();
        // Position 1 is the first data row, because position 0 is the pull header.
        list.setSelection(up ? list.getCount() - 1 : 1);
        idleFor(Duration.ofMillis(100));
        if (!up) {
            list.scrollListBy(-list.getHeight());                                     // up to the pull header too
        }
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * (up ? 3 / 4f : 1 / 4f);
        float step = (up ? -1 : 1) * pull.getHeight() / 10f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 5 * step, 0));
        // Callers count rows right after, so the list has to settle first.
        settle();
    }

    /** Seconds at the given day of the month `months` from now (server clock, the server's calendar). */
    private static long dayOfMonth(int months, int day) {
        // The time is 10:00, which keeps the instant inside that calendar day in the system zone.
        // For example, months -1 and day 10 give 10:00 on the 10th of last month, in epoch
        // seconds.
        return YearMonth.now().plusMonths(months).atDay(day).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The demo user's paid orders are just these: amount (goods + shipping) paid on the 10th of the month `months` on. */
    private void paidOrders(double[] amounts, int[] months) {
        // Both tables are cleared for user 1 first, so only the given orders count toward the
        // monthly totals.
        server.store.table("orders").removeIf(o -> "1".equals(o.getString("user_id")));
        server.store.table("order_history").removeIf(o -> "1".equals(o.getString("user_id")));
        for (int i = 0; i < amounts.length; i++) {
            // Each amount is split into 12.00 shipping and the rest as goods, so 60 becomes 48 +
            // 12. Order ids are "80" plus the index, and every order is finished and paid on the
            // 10th.
            server.store.table("orders").add(new JSONObject(true).fluentPut("order_id", "80" + i).fluentPut("user_id", "1")
                    .fluentPut("supplier_id", "1").fluentPut("state", "finished").fluentPut("goods_amount", amounts[i] - 12)
                    .fluentPut("shipping_fee", 12.0).fluentPut("pay_time", dayOfMonth(months[i], 10)));
        }
    }

    private static List<String> mallNames(JiFenShopNewAcitvity mall) {
        // Position 0 is the pull header, so names are collected from position 1 in the order the
        // list shows them.
        ListView list = ((PullToRefreshListView) mall.findViewById(R.id.gridview_shop)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            names.add(((GoodsJifen) list.getItemAtPosition(i)).goods_name);
        }
        return names;
    }

    private static int rows(PullToRefreshListView pull) {
        return pull.getRefreshableView().getCount() - 1;      // less the pull header
    }

    @Test
    public void pointsBalanceAndHistoryPageByPageAndTheRulesFromTheMineTab() {
        for (int i = 1; i <= 24; i++) {
            // Seeds 24 entries for user 1, one per day, from 29 days ago (i = 1) to 6 days ago (i
            // = 24). Every sixth entry (i = 6, 12, 18, 24) takes 50 points; the others add 25.
            server.store.table("points_log").add(new JSONObject(true).fluentPut("user_id", "1").fluentPut("pay_points", i % 6 == 0 ? -50 : 25)
                    .fluentPut("change_desc", "购物赠送 " + i).fluentPut("change_time", server.store.now() - 86400L * (30 - i)));
        }
        JiFenActivity points = fromMineTab(R.id.ll_title_jifen, JiFenActivity.class);
        // Counted after the screen opened, so it includes any rows that logging in added on top of
        // the 24 seeded.
        int history = (int) server.store.table("points_log").stream().filter(p -> "1".equals(p.getString("user_id"))).count();
        assertEquals(user().getString("pay_points"), text(points, R.id.tv_total));
        // The first page holds 20 entries.
        assertEquals(20, points.list.size());
        assertEquals("购物赠送 24", points.list.get(history - 24).change_desc);            // after today's login points, if any
        assertTrue(shows(points, "-50"));
        // Dragging up at the end loads the rest. The last entry is then the oldest seed, i = 1,
        // shown with a plus sign.
        drag(points.findViewById(R.id.lv_jifen), true);
        assertEquals(history, points.list.size());
        assertEquals("购物赠送 1", points.list.get(history - 1).change_desc);
        assertEquals("+25", points.list.get(history - 1).pay_points);

        tap(points, R.id.rl_title_right);
        ShouYiRuleProtocolActivity rules = follow(points, ShouYiRuleProtocolActivity.class);
        // The rules screen loads its text as HTML data into the WebView, so the check reads that
        // data.
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.web_protocol)).getLastLoadDataWithBaseURL().data.contains("积分商城兑换商品"));
    }

    @Test
    public void pointsMallSortsItsGoodsThenOneIsExchangedAtCheckoutForItsPoints() {
        loginAs(PHONE);
        // Seeds a default address for user 1 before the exchange checkout.
        server.store.table("addresses").add(JSONObject.parseObject("{\"address_id\":\"101\",\"user_id\":\"1\",\"consignee\":\"张三\","
                + "\"mobile\":\"13900001111\",\"province\":\"430000\",\"city\":\"430100\",\"district\":\"430104\","
                + "\"township\":\"430104001\",\"address\":\"麓山南路 1 号\",\"is_default\":1}"));
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rl_jifen_more);
        JiFenShopNewAcitvity mall = follow(main, JiFenShopNewAcitvity.class);
        // The order the mall shows when first opened.
        assertEquals(List.of("环保购物袋", "不锈钢保温杯", "时令水果礼盒兑换券"), mallNames(mall));
        assertTrue(shows(mall, "积分800") && shows(mall, "已兑换300件"));
        tap(mall, R.id.ll_click2);
        assertEquals(List.of("时令水果礼盒兑换券", "环保购物袋", "不锈钢保温杯"), mallNames(mall));
        tap(mall, R.id.ll_click3);
        assertEquals(List.of("环保购物袋", "时令水果礼盒兑换券", "不锈钢保温杯"), mallNames(mall));
        // Tapping the same sort a second time reverses the order it gave.
        tap(mall, R.id.ll_click3);
        assertEquals(List.of("不锈钢保温杯", "时令水果礼盒兑换券", "环保购物袋"), mallNames(mall));

        // Read before the exchange, so the deduction can be checked as exactly 800.
        int before = user().getIntValue("pay_points");
        pick(root(mall), "时令水果礼盒兑换券");
        GoodsDetailActivity page = follow(mall, GoodsDetailActivity.class);
        assertEquals("20", page.getIntent().getStringExtra("goods_id"));
        tap(page, R.id.rl_shop_car_jf);
        JieSuanActivity pay = follow(page, JieSuanActivity.class);
        assertEquals("积分800", text(pay, R.id.tv_goods_total_price));
        tap(pay, R.id.rl_commite);
        // Submitting closes the checkout and opens the order list.
        assertTrue(pay.isFinishing());
        follow(pay, com.garsalin.xianjisong.ui.activity.OrderListActivty.class);
        assertEquals(before - 800, user().getIntValue("pay_points"));
        // The exchange is stored as an order flagged is_exchange. It holds goods 20 and 800 points
        // in integral, and awaits shipment.
        JSONObject order = server.store.row("orders", "is_exchange", 1);
        assertEquals(List.of("20", 800, "await_ship"), List.of(order.getJSONArray("goods_list").getJSONObject(0).getString("goods_id"),
                order.getIntValue("integral"), order.getString("state")));

        pick(root(mall), "不锈钢保温杯");                                               // 1500 points: too many now
        GoodsDetailActivity cup = follow(mall, GoodsDetailActivity.class);
        tap(cup, R.id.rl_shop_car_jf);
        assertEquals("积分不足", toast());
        // The refusal opens no screen.
        assertNull(shadowOf(cup).getNextStartedActivity());
    }

    @Test
    public void membershipIsOpenedWithABusinessCentreAndPaidThenRenewedWithoutOne() {
        loginAs(PHONE);
        // Grade 0 makes user 1 a non-member for this test.
        user().put("user_grade", 0);
        // The gift and team screens are opened now and left open. The checks after payment show
        // that they update while still open.
        GiftActivity gift = open(GiftActivity.class);
        assertEquals("未开通会员", text(gift, R.id.tv_lingqu));
        MineTeamActivity team = open(MineTeamActivity.class);
        VipActivity vip = fromMineTab(R.id.rl_vip_click, VipActivity.class);
        assertEquals(List.of("鲜果达人", "普通"), List.of(text(vip, R.id.tv_nick), text(vip, R.id.img_vip_1)));
        assertTrue(shows(vip, "充值299.00元"));
        pick(root(vip), "V1会员");
        VipDetailActivity detail = follow(vip, VipDetailActivity.class);
        // As a non-member, the V1 detail offers to open the grade at its 99.00 recharge.
        assertEquals(List.of("开　　通", "充值99.00元"), List.of(text(detail, R.id.tv_kaitong), text(detail, R.id.tv_vip_chong)));
        tap(detail, R.id.rl_bottom);
        VipSelectBuyAcitvity centre = follow(detail, VipSelectBuyAcitvity.class);
        assertTrue(shows(centre, "社区服务站") && shows(centre, "城市运营中心"));
        pick(root(centre), "区县服务中心");
        // The invitation code typed here is stored with the payment log below.
        type(centre, R.id.tv_order_no, "100002");
        tap(centre, R.id.tv_commit);
        PayWaySelectActivity pay = follow(centre, PayWaySelectActivity.class);
        assertEquals("¥99.00", text(pay, R.id.tv_commite_price));

        // Sets result 0 for the next WeChat payment the app starts.
        WXAPIFactory.setNextPayResult(0);
        pick(root(pay), "微信");
        tap(pay, R.id.tv_commit);
        JSONObject log = server.store.row("pay_logs", "kind", "grade");
        // The grade log holds grade 1, business centre 2 and the typed code, with WeChat as the
        // channel. It stays unpaid until confirmed.
        assertEquals(List.of("1", "2", "100002", "wxapp", false), List.of(log.getString("grade_id"), log.getString("business_id"),
                log.getString("invitation_code"), log.getString("pay_code"), log.getBooleanValue("paid")));
        server.confirmPayment(log.getString("log_id"));                                  // the payment service's notice
        // The server-side confirmation raises the grade before the app itself is returned to.
        assertEquals(1, user().getIntValue("user_grade"));
        follow(pay, WXPayEntryActivity.class);                                           // then WeChat returns to the app
        settle();
        // Returning from WeChat closes the payment, centre and detail screens. The VIP screen
        // stays open, showing the new grade.
        assertTrue(pay.isFinishing() && centre.isFinishing() && detail.isFinishing());
        assertEquals("V1", text(vip, R.id.img_vip_1));
        assertTrue(ShadowToast.showedToast("温馨提示：充值后，V币余额增加，随时使用V币购物"));
        assertFalse("未开通会员".equals(text(gift, R.id.tv_lingqu)));
        assertEquals("区县服务中心", text(team, R.id.tv_bus_center_name));

        pick(root(vip), "V2会员");
        VipDetailActivity renew = follow(vip, VipDetailActivity.class);
        assertEquals("续　　费", text(renew, R.id.tv_kaitong));
        // Renewing a grade skips the business-centre screen and goes straight to payment at
        // 299.00, with no business extra.
        tap(renew, R.id.rl_bottom);
        PayWaySelectActivity renewPay = follow(renew, PayWaySelectActivity.class);
        assertEquals("¥299.00", text(renewPay, R.id.tv_commite_price));
        assertNull(renewPay.getIntent().getSerializableExtra(PayWaySelectActivity.BUSSINESS));
    }

    @Test
    public void openingAGradeNeedsABusinessCentreAndAKnownInvitationCode() {
        loginAs(PHONE);
        user().put("user_grade", 0);
        // A Grade is built by hand, so the centre screen can be opened directly with the pay_grade
        // extra.
        Grade grade = JSON.parseObject("{\"grade_id\":1,\"grade_name\":\"V1会员\",\"recharge_amount\":\"99.00\",\"user_grade\":0}", Grade.class);
        VipSelectBuyAcitvity centre = open(VipSelectBuyAcitvity.class, new Intent(app(), VipSelectBuyAcitvity.class).putExtra("pay_grade", grade));
        tap(centre, R.id.tv_commit);
        assertEquals("请选择一种商务中心类型", toast());
        // With no centre type chosen, nothing opens.
        assertNull(shadowOf(centre).getNextStartedActivity());
        pick(root(centre), "城市运营中心");
        type(centre, R.id.tv_order_no, "999999");
        tap(centre, R.id.tv_commit);
        PayWaySelectActivity pay = follow(centre, PayWaySelectActivity.class);
        pick(root(pay), "支付宝");
        tap(pay, R.id.tv_commit);
        assertEquals("邀请码不存在", toast());
        // The unknown invitation code is refused before any payment log is written.
        assertTrue(server.store.table("pay_logs").isEmpty());
    }

    /** Province → city → district, then the street, on the claim form. */
    private static void pickAddress(SubmitGiftActivity form, String street) {
        tap(form, R.id.rl_address);
        AddressProvinceActivity p = follow(form, AddressProvinceActivity.class);
        pick(root(p), "湖南省");
        AddressCityActivity c = follow(p, AddressCityActivity.class);
        pick(root(c), "长沙市");
        AddressDistrictActivity d = follow(c, AddressDistrictActivity.class);
        pick(root(d), "岳麓区");
        // A null street leaves the street unset, so the form's street check can be reached.
        if (street != null) {
            tap(form, R.id.rl_address1);
            pick(root(follow(form, AddressStreetActivity.class)), street);
        }
    }

    @Test
    public void aMemberWhoSpentEnoughLastMonthClaimsThisMonthsGiftToAPickedAddress() {
        // Last month's two orders make 60 + 40 = 100, which reaches the 100.00 threshold. This
        // month's 30 leaves 70 to go. The 500 from two months back counts for neither month.
        paidOrders(new double[]{60, 40, 30, 500}, new int[]{-1, -1, 0, -2});
        GiftActivity gift = fromMineTab(R.id.rl_youli_click, GiftActivity.class);
        assertEquals(List.of("¥ 100.00", "¥ 100.00", "¥ 100.00", "上月消费已达标，本月可领取礼物一份", "本月已消费¥30.00，再消费¥70.00下月可领取礼物"),
                List.of(text(gift, R.id.tv_last_money), text(gift, R.id.tv_money_xiao_last), text(gift, R.id.tv_money_xiao_month),
                        text(gift, R.id.tv_last_month_tishi), text(gift, R.id.tv_month_tishi)));
        // The gift shown is found in the gifts table by its name.
        JSONObject present = server.store.row("gifts", "gift_name", text(gift, R.id.goods_name));
        assertNotNull(present);
        tap(gift, R.id.tv_see_goods);
        assertEquals(present.getString("goods_id"), follow(gift, GoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));

        assertEquals("领取礼物", text(gift, R.id.tv_lingqu));
        tap(gift, R.id.tv_lingqu);
        SubmitGiftActivity form = follow(gift, SubmitGiftActivity.class);
        type(form, R.id.ed_name, "王五");
        type(form, R.id.ed_phone, "13600002222");
        pickAddress(form, "橘子洲街道");
        // The region and the street fill separate fields.
        assertEquals(List.of("湖南省 长沙市 岳麓区", "橘子洲街道"), List.of(text(form, R.id.tv_address), text(form, R.id.tv_address1)));
        type(form, R.id.ed_address2, "潇湘中路 8 号");
        type(form, R.id.ed_liuyan, "工作日送达");
        tap(form, R.id.rl_bottom);
        assertEquals("领取成功，礼物将尽快为您寄出", toast());
        // The gift screen already shows the claim while the form is still finishing.
        assertEquals("已领取", text(gift, R.id.tv_lingqu));
        idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
        JSONObject claimed = server.store.table("gift_orders").get(0);
        // The claim stores region codes, not names, and the picked street is stored as its
        // township code.
        assertEquals(List.of(present.getString("id"), "王五", "13600002222", "430000", "430100", "430104", "430104002", "潇湘中路 8 号",
                "工作日送达", 1), List.of(claimed.getString("gift_id"), claimed.getString("consignee"), claimed.getString("mobile"),
                claimed.getString("province"), claimed.getString("city"), claimed.getString("district"), claimed.getString("township"),
                claimed.getString("address"), claimed.getString("message"), claimed.getIntValue("status")));
    }

    @Test
    public void claimedGiftsPageByPageAndAShippedOneShowsItsLogisticsAndGoods() {
        loginAs(PHONE);
        // Seeds 12 claims with ids 1 to 12, for months from 12 months ago (id 1) to last month (id
        // 12). Only id 12 points at goods 3; the rest point at goods 0.
        for (int i = 12; i >= 1; i--) {
            server.store.table("gift_orders").add(new JSONObject(true).fluentPut("order_id", String.valueOf(13 - i)).fluentPut("user_id", "1")
                    .fluentPut("gift_id", "1").fluentPut("gift_name", "礼物 " + (13 - i)).fluentPut("goods_id", i == 1 ? "3" : "0")
                    .fluentPut("month", YearMonth.now().minusMonths(i).toString()).fluentPut("status", 1));
        }
        GiftActivity gift = open(GiftActivity.class);
        tap(gift, R.id.rl_title_right);
        GiftListActivity list = follow(gift, GiftListActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.lv_gift_list);
        // The gift list pages by 10: 10 rows at first, then the remaining 2 after dragging up.
        assertEquals(10, rows(pull));
        drag(pull, true);
        assertEquals(12, rows(pull));
        assertTrue(shows(list, "未发货") && !shows(list, "已发货"));
        server.shipGift("12", "顺丰速运", "SF900012");                                 // the platform sends last month's gift
        // Refreshing reloads only the first page, so there are 10 rows again, now with id 12
        // shipped.
        drag(pull, false);
        assertEquals(10, rows(pull));
        View row = rowWith(root(list), "礼物 12");
        assertEquals(List.of("礼物 12", "x 1", "查看物流", "已发货"), visibleTexts(row));
        assertEquals("未发货", ((TextView) rowWith(root(list), "礼物 11").findViewById(R.id.tv_two)).getText().toString());

        click(row, R.id.tv_one);
        DialogFragmentWindow window = null;
        // Keeps the last DialogFragmentWindow in the manager's fragment list.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            window = f instanceof DialogFragmentWindow ? (DialogFragmentWindow) f : window;
        }
        List<String> texts = visibleTexts(window.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("物流信息", "已发货", "顺丰速运", "SF900012", "礼物已发出，顺丰速运 运单号 SF900012")));
        window.getDialog().findViewById(R.id.rl_close).performClick();
        settle();

        click(row, R.id.tv_gift_name);
        assertEquals("3", follow(list, GoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
        click(rowWith(root(list), "礼物 11"), R.id.tv_gift_name);                          // no shop goods: nothing opens
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theGiftIsForMembersWhoReachedLastMonthsThresholdOncePerMonth() {
        // The 99.99 paid last month falls one cent short of the 100.00 threshold.
        paidOrders(new double[]{99.99}, new int[]{-1});
        loginAs(PHONE);
        user().put("user_grade", 0);
        GiftActivity gift = open(GiftActivity.class);
        // Non-members see 未开通会员, and the button leads to the VIP screen. After raising the grade
        // to 2, reopening shows the spending check instead.
        assertEquals("未开通会员", text(gift, R.id.tv_lingqu));
        tap(gift, R.id.tv_lingqu);
        follow(gift, VipActivity.class);
        user().put("user_grade", 2);
        gift = open(GiftActivity.class);
        assertEquals(List.of("未达标", "上月消费未满¥100.00，本月不能领取礼物"), List.of(text(gift, R.id.tv_lingqu), text(gift, R.id.tv_last_month_tishi)));
        // A claim row for the current month makes the button read 已领取 the next time the screen
        // opens.
        server.store.table("gift_orders").add(new JSONObject(true).fluentPut("order_id", "1").fluentPut("user_id", "1")
                .fluentPut("month", YearMonth.now().toString()).fluentPut("status", 1));
        assertEquals("已领取", text(open(GiftActivity.class), R.id.tv_lingqu));
    }

    @Test
    public void claimFormChecksItsFieldsAndTheServerTheStreetAndPhoneThenAnExistingAddressIsUsed() {
        // 120 paid last month passes the threshold, so the claim form opens.
        paidOrders(new double[]{120}, new int[]{-1});
        loginAs(PHONE);
        server.store.table("addresses").add(JSONObject.parseObject("{\"address_id\":\"101\",\"user_id\":\"1\",\"consignee\":\"张三\","
                + "\"mobile\":\"13900001111\",\"province\":\"110000\",\"city\":\"110100\",\"district\":\"110105\","
                + "\"township\":\"110105002\",\"address\":\"三里屯路 1 号\",\"is_default\":1}"));
        GiftActivity gift = open(GiftActivity.class);
        tap(gift, R.id.tv_lingqu);
        SubmitGiftActivity form = follow(gift, SubmitGiftActivity.class);
        // Each submit reports only the first failing check, in a fixed order: name, phone, region,
        // street, detail address, then phone format.
        tap(form, R.id.rl_bottom);
        assertEquals("请填写收货人姓名", toast());
        type(form, R.id.ed_name, "王五");
        tap(form, R.id.rl_bottom);
        assertEquals("请填写收货人电话", toast());
        // A seven-digit phone passes the empty check but fails the format check at the end.
        type(form, R.id.ed_phone, "1360000");
        tap(form, R.id.rl_bottom);
        assertEquals("请选择地址", toast());
        // The street picker refuses to open before a region is chosen.
        tap(form, R.id.rl_address1);
        assertEquals("请选择地区", toast());
        pickAddress(form, null);
        tap(form, R.id.rl_bottom);
        assertEquals("请选择街道", toast());                                             // the placeholder is no street
        pickAddress(form, "橘子洲街道");
        tap(form, R.id.rl_bottom);
        assertEquals("请填写详细地址", toast());
        type(form, R.id.ed_address2, "潇湘中路 8 号");
        tap(form, R.id.rl_bottom);
        assertEquals("手机号码格式不正确", toast());
        // No claim is written while any check fails.
        assertTrue(server.store.table("gift_orders").isEmpty());

        // Choosing a saved address fills the name, phone, region and detail from it, replacing the
        // bad phone.
        tap(form, R.id.rl_select_exist);
        AddressListActivity addresses = follow(form, AddressListActivity.class);
        pick(root(addresses), "张三");
        assertEquals(List.of("张三", "13900001111", "北京市 北京市 朝阳区", "三里屯路 1 号"), List.of(text(form, R.id.ed_name),
                text(form, R.id.ed_phone), text(form, R.id.tv_address), text(form, R.id.ed_address2)));
        tap(form, R.id.rl_bottom);
        assertEquals("领取成功，礼物将尽快为您寄出", toast());
        JSONObject claimed = server.store.table("gift_orders").get(0);
        // The claim stores the saved address's codes, township included.
        assertEquals(List.of("张三", "110000", "110100", "110105", "110105002"), List.of(claimed.getString("consignee"),
                claimed.getString("province"), claimed.getString("city"), claimed.getString("district"), claimed.getString("township")));
    }
}
