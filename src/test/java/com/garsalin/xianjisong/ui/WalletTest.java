/*
 * Robolectric tests for the wallet area of the Mine tab: balance ledger, withdrawals, value card,
 * coupons, dividends and messages. Every test starts logged in as the demo user through loggedIn.
 * Screens are reached from the Mine tab or opened directly, and list pages are loaded by simulated
 * pulls. Server state is set up by writing into server.store, or by server actions such as
 * payWithdrawal, confirmPayment and placeOrder. Both the UI and the store are then checked,
 * including the balance and frozen amounts that a withdrawal moves back and forth.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.AccoutMXActivity;
import com.garsalin.xianjisong.ui.activity.ArticleDetailActivity;
import com.garsalin.xianjisong.ui.activity.ChuZhiActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MineMessageActivity;
import com.garsalin.xianjisong.ui.activity.MineMessageDetailActivity;
import com.garsalin.xianjisong.ui.activity.MoneyActivity;
import com.garsalin.xianjisong.ui.activity.OrderAcitvity;
import com.garsalin.xianjisong.ui.activity.RedPackMoreActivity;
import com.garsalin.xianjisong.ui.activity.RedPackageActivity;
import com.garsalin.xianjisong.ui.activity.TiXianActivity;
import com.garsalin.xianjisong.ui.activity.TiXianDetailActivity;
import com.garsalin.xianjisong.ui.activity.TiXianListActivity;
import com.garsalin.xianjisong.ui.activity.UserPassWordSetActivity;
import com.garsalin.xianjisong.ui.activity.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.simcpux.MD5Util;

/** Balance, withdrawals, value card, coupons, dividends and messages. */
public class WalletTest extends ShopTestBase {
    /**
     * The demo user's phone; its rows are found by mobile_phone here, while dividend rows use
     * user_id "1".
     */
    private static final String PHONE = "13800000000";

    /**
     * Runs before each test, so every screen opens for the demo user.
     */
    @Before
    public void loggedIn() {
        loginAs(PHONE);
    }

    private JSONObject demoUser() {
        return server.store.row("users", "mobile_phone", PHONE);
    }

    /** The Mine tab's entry opens its screen. */
    private <A extends Activity> A fromMine(int entry, Class<A> cls) {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        tap(main, entry);
        return follow(main, cls);
    }

    /**
     * Unwraps a pull-to-refresh wrapper to its ListView, otherwise casts the view itself.
     */
    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshBase ? (ListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (ListView) v;
    }

    /** The texts of one view of every row of a list (a header row has none). */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Position 1 is the first data row, after the header; settle lets the started screen come up.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A finger drag over the pull view: up from its end for the next page, or down from its top to reload. */
    private static void pull(Activity a, int id, boolean up) {
        PullToRefreshBase<?> pull = a.findViewById(id);
        View inner = pull.getRefreshableView();
        if (inner instanceof ListView) {
            if (up) {                                   // (the lists here are at their top when pulled down)
                ((ListView) inner).setSelection(((ListView) inner).getCount() - 1);
            }
        } else {
            // A scroll view scrolls by its child's full height for an up pull; ScrollView clamps
            // this to its bottom. Otherwise it scrolls to the top.
            inner.scrollTo(0, up ? ((ScrollView) inner).getChildAt(0).getHeight() : 0);
        }
        // Idling lets the selection or scroll take effect before the touches arrive.
        idleFor(Duration.ofMillis(100));
        float x = pull.getWidth() / 2f;
        float from = pull.getHeight() * (up ? 0.8f : 0.2f);
        float step = pull.getHeight() * (up ? -0.12f : 0.12f);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, from + 5 * step, 0));
        settle();
    }

    /**
     * The drawable resource behind the image, as Robolectric recorded it, so the state stamps can
     * be compared by id.
     */
    private static int image(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertEntry(AccoutMXActivity entry, String kind, String money, String reason) {
        assertEquals(Arrays.asList(kind, money, reason), Arrays.asList(text(entry, R.id.tv_1), text(entry, R.id.tv_money),
                text(entry, R.id.tv_yuanyou)));
        // The time comes from the clock, so only its format is checked.
        assertTrue(text(entry, R.id.tv_time).matches("交易时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void balanceShowsItsTotalAndPagedLedgerAndOneEntryBySign() {
        MoneyActivity money = fromMine(R.id.rl_money, MoneyActivity.class);
        // The first page has 20 entries, newest first.
        assertEquals("88.00", text(money, R.id.tv_total));
        List<String> amounts = column(list(money, R.id.lv_jifen), R.id.tv_money);
        assertEquals(20, amounts.size());
        assertEquals(Arrays.asList("15.00", "6.20", "11.00", "-9.90"), amounts.subList(0, 4));
        System.setProperty("shop.server", "http://127.0.0.1:1");           // the network is down for one pull-up
        pull(money, R.id.lv_jifen, true);
        // The failed page adds nothing; the retry against the real server brings the last two
        // entries, 22 in all.
        assertEquals("请检查网络", toast());
        System.setProperty("shop.server", server.base());
        pull(money, R.id.lv_jifen, true);
        List<String> reasons = column(list(money, R.id.lv_jifen), R.id.tv_desc);
        assertEquals(22, reasons.size());
        assertEquals("推荐会员佣金 李果果", reasons.get(21));

        clickRow(list(money, R.id.lv_jifen), 1);
        // Row 1 is the +15.00 entry and row 4 the -9.90 one. The sign chooses the label, and the
        // amount is shown without it.
        assertEntry(follow(money, AccoutMXActivity.class), "转入金额", "¥ 15.00", "变更记录：三级返利");
        clickRow(list(money, R.id.lv_jifen), 4);
        assertEntry(follow(money, AccoutMXActivity.class), "支出金额", "¥ 9.90", "变更记录：支付订单");
    }

    @Test
    public void withdrawalIsHeldListedAndCancelledWhileUnpaidGivingTheAmountBack() {
        // Turns on the balance feature and sets the pay password directly in the user's row, so
        // the form opens with its password field shown.
        demoUser().put("is_surplus_open", 1);
        demoUser().put("pay_password", md5("123456"));
        MoneyActivity money = fromMine(R.id.rl_money, MoneyActivity.class);
        tap(money, R.id.rl_tixian);
        TiXianActivity form = follow(money, TiXianActivity.class);
        assertEquals("鲜币与实际金额1：1兑换提现，最低提现额度为50.00币,当前鲜币为88.00币", text(form, R.id.tv_tishi_money));
        assertEquals("提现将扣除的2.0%的手续费,其中包含0.5%的公益基金", text(form, R.id.tv_shouxufei));
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_open).getVisibility());
        type(form, R.id.ed_money, "60");
        // The fee is 2%: 60 × 0.98 = 58.80 received.
        assertEquals("58.80", text(form, R.id.ed_money1));
        type(form, R.id.ed_hank, "建设银行");
        type(form, R.id.ed_hao, "6217000011112222");
        type(form, R.id.ed_name, "鲜果达人");
        type(form, R.id.ed_pwd, "123456");
        tap(form, R.id.rl_commite);
        assertEquals("提现申请已提交", toast());
        // The whole 60.00 leaves the balance (88.00 becomes 28.00) and is held as frozen money
        // until paid or cancelled.
        assertEquals(Arrays.asList("28.00", "60.00"), Arrays.asList(demoUser().getString("user_money"), demoUser().getString("frozen_money")));
        // The form closes itself after a delay, so the clock is moved on before checking.
        idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());

        tap(money, R.id.rl_title_right);
        TiXianListActivity withdrawals = follow(money, TiXianListActivity.class);
        ListView rows = list(withdrawals, R.id.lv_jifen);
        assertEquals(Arrays.asList("¥ 58.80", "待打款", "提现到：建设银行 6217000011112222"), Arrays.asList(column(rows, R.id.tv_money).get(0),
                column(rows, R.id.tv_state).get(0), column(rows, R.id.tv_account).get(0)));
        clickRow(rows, 1);
        TiXianDetailActivity detail = follow(withdrawals, TiXianDetailActivity.class);
        // The 1.20 fee is 2% of 60.00, and its 0.30 is the 0.5% fund share.
        assertEquals(Arrays.asList("58.80", "手续费：1.20(包含公益基金 0.30)", "提现金额：60.00", "状态：待打款"), Arrays.asList(
                text(detail, R.id.tv_money), text(detail, R.id.tv_shouxufei), text(detail, R.id.tv_daozhang), text(detail, R.id.tv_state)));
        tap(detail, R.id.rl_cancle);
        assertEquals("提现已取消", toast());
        // The same list view is refreshed after the cancel, and the only withdrawal is gone.
        assertEquals(0, column(rows, R.id.tv_money).size());
        // Cancelling gives the frozen 60.00 back to the balance.
        assertEquals(Arrays.asList("88.00", "0.00"), Arrays.asList(demoUser().getString("user_money"), demoUser().getString("frozen_money")));
        idleFor(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());

        pull(money, R.id.lv_jifen, false);      // the ledger, reloaded
        // The ledger is newest first: the +60.00 cancel above the -60.00 application.
        assertEquals(Arrays.asList("取消提现 1", "提现申请 1"), column(list(money, R.id.lv_jifen), R.id.tv_desc).subList(0, 2));
        assertEquals(Arrays.asList("60.00", "-60.00"), column(list(money, R.id.lv_jifen), R.id.tv_money).subList(0, 2));
    }

    @Test
    public void withdrawalFormChecksThenTheMinimumGoesThroughAndOncePaidCannotBeCancelled() {
        TiXianActivity form = open(TiXianActivity.class);
        tap(form, R.id.rl_commite);
        assertEquals("请开启支付密码", toast());
        // The password screen is opened from the form and, once confirmed, the form shows its
        // password field.
        tap(form, R.id.rl_open_click);                   // the payment password is turned on from here
        UserPassWordSetActivity on = follow(form, UserPassWordSetActivity.class);
        ((CompoundButton) on.findViewById(R.id.button_switch)).setChecked(true);
        tap(on, R.id.rl_yanzheng);
        type(on, R.id.ed_msg, server.smsCode(PHONE));
        type(on, R.id.ed_pwd_0, "123456");
        type(on, R.id.ed_pwd_1, "123456");
        tap(on, R.id.rl_queding);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_open).getVisibility());
        // A lone decimal point must still compute a received amount, 0.00, and the field is
        // cleared again before the checks.
        type(form, R.id.ed_money, ".");                                   // an amount begun with its decimal point
        assertEquals("0.00", text(form, R.id.ed_money1));
        type(form, R.id.ed_money, "");

        // Each row is the message for the next submit, then the field to fill in after it. So the
        // minimum message comes while the amount is still 40. Then 88.01 gives "余额不足" against the
        // 88.00 balance, and 50 is the amount finally sent.
        Object[][] steps = {{"请填写提现金额", R.id.ed_money, "40"}, {"请填写收款银行", R.id.ed_hank, "工商银行"},
                {"请填写收款账号", R.id.ed_hao, "6222000033334444"}, {"请填写开户人姓名", R.id.ed_name, "鲜果达人"},
                {"请填写支付密码", R.id.ed_pwd, "111111"}, {"支付密码错误", R.id.ed_pwd, "123456"},
                {"提现金额不能低于最低提现额度50.00", R.id.ed_money, "88.01"}, {"余额不足", R.id.ed_money, "50"}};
        for (Object[] step : steps) {        // each check's message, then the field filled in
            tap(form, R.id.rl_commite);
            assertEquals(step[0], toast());
            type(form, (Integer) step[1], (String) step[2]);
        }
        // None of the refused submits created a withdrawal.
        assertTrue(server.store.table("withdrawals").isEmpty());
        tap(form, R.id.rl_commite);
        assertEquals("提现申请已提交", toast());
        // 88.00 - 50.00 = 38.00, with the 50.00 frozen.
        assertEquals("38.00", demoUser().getString("user_money"));

        // Paying releases the frozen 50.00 without returning it, so the balance stays 38.00 and
        // frozen drops to 0.00.
        server.payWithdrawal("1");                                     // the bank transfer is done
        assertEquals(Arrays.asList("38.00", "0.00"), Arrays.asList(demoUser().getString("user_money"), demoUser().getString("frozen_money")));
        TiXianListActivity withdrawals = open(TiXianListActivity.class);
        assertEquals("已打款", column(list(withdrawals, R.id.lv_jifen), R.id.tv_state).get(0));
        clickRow(list(withdrawals, R.id.lv_jifen), 1);
        TiXianDetailActivity detail = follow(withdrawals, TiXianDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_cancle).getVisibility());
        JSONObject message = server.store.table("messages").get(server.store.table("messages").size() - 1);
        // The message received is 50.00 minus the 2% fee, 1.00, giving 49.00.
        assertEquals(Arrays.asList("surplus", "您申请的提现 50.00 元已打款至 工商银行 6222000033334444，到账 49.00 元"),
                Arrays.asList(message.getString("redirect_type"), message.getString("message_body")));
    }

    @Test
    public void valueCardShowsItsTotalAndPagedLogAndOneEntry() {
        ChuZhiActivity card = fromMine(R.id.rl_chuzhika, ChuZhiActivity.class);
        assertEquals("50.00", text(card, R.id.tv_total));
        assertEquals(20, column(list(card, R.id.lv_jifen), R.id.tv_money).size());
        pull(card, R.id.lv_jifen, true);
        List<String> amounts = column(list(card, R.id.lv_jifen), R.id.tv_money);
        // The second page adds one entry. The last, 100.00, is the oldest; row 0, -6.30, is the
        // newest.
        assertEquals(Arrays.asList(21, "-6.30", "100.00"), Arrays.asList(amounts.size(), amounts.get(0), amounts.get(20)));
        clickRow(list(card, R.id.lv_jifen), 1);
        assertEntry(follow(card, AccoutMXActivity.class), "支出金额", "¥ 6.30", "变更记录：支付订单");
    }

    @Test
    public void couponsShowTheirStatesPagedAndHowManyExpireSoon() {
        RedPackageActivity coupons = fromMine(R.id.mine_red_pack, RedPackageActivity.class);
        // Exactly one coupon is close to expiry and is listed first without a stamp; used and
        // expired coupons carry stamps.
        assertEquals("您有1张券即将过期！", text(coupons, R.id.tv_guoqi_num));
        ListView rows = list(coupons, R.id.elv_goods_discuss);
        assertEquals(10, rows.getAdapter().getCount());
        View soon = rows.getAdapter().getView(0, null, rows);
        assertEquals(Arrays.asList("全场通用", "50", "满300立减"), Arrays.asList(((TextView) soon.findViewById(R.id.tv_shop)).getText().toString(),
                ((TextView) soon.findViewById(R.id.tv_money)).getText().toString(), ((TextView) soon.findViewById(R.id.tv_man)).getText().toString()));
        assertEquals(View.GONE, soon.findViewById(R.id.img_yin).getVisibility());
        View used = rows.getAdapter().getView(3, null, rows);               // 绿田蔬果满50减5, on an earlier order
        assertEquals("绿田蔬果铺", ((TextView) used.findViewById(R.id.tv_shop)).getText().toString());
        assertEquals(R.drawable.img_shiyong, image(used, R.id.img_yin));
        assertEquals(R.drawable.img_guoqi, image(rows.getAdapter().getView(6, null, rows), R.id.img_yin));
        // The coupons sit in a scroll view, so pulling up at its end loads the eleventh coupon.
        pull(coupons, R.id.refresh_scroll_view, true);
        assertEquals(11, rows.getAdapter().getCount());

        // Two days and a minute push the soon-expiring coupon past its end. After the reload no
        // coupon is near expiry, so the banner is hidden.
        server.store.advanceClock(2 * 86400 + 60);                     // 满300减50 runs out
        pull(coupons, R.id.refresh_scroll_view, false);
        assertEquals(View.GONE, coupons.findViewById(R.id.rl_guoqi_num).getVisibility());
        assertEquals(R.drawable.img_guoqi, image(rows.getAdapter().getView(5, null, rows), R.id.img_yin));
    }

    @Test
    public void dividendsPaidAndTheirSourceOrders() {
        RedPackMoreActivity dividends = open(RedPackMoreActivity.class);
        assertEquals("¥8.18", text(dividends, R.id.tv_money));          // 2 rounds of 20%: 2.80 + 2.80 + 2.58
        assertEquals(Arrays.asList("分红金额：¥2.58", "分红金额：¥2.80", "分红金额：¥2.80"),
                column(list(dividends, R.id.refresh_list_view), R.id.tv_meny));
        tap(dividends, R.id.rl_hong_click);
        View sources = dividends.getSupportFragmentManager().getFragments().get(1).getView();
        ListView rows = (ListView) ((PullToRefreshBase<?>) sources.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // 2.80 is 20% of 14.00 and was paid twice (5.60); 2.58 is 20% of 12.89. The order
        // predicting 6.17 has not been paid yet.
        assertEquals(Arrays.asList("预计返利：6.17", "预计返利：12.89", "预计返利：14.00"), column(rows, R.id.tv_meny));
        assertEquals(Arrays.asList("已  返  利：0.00", "已  返  利：2.58", "已  返  利：5.60"), column(rows, R.id.tv_meny1));
        // The screen's total must agree with the dividend rows stored for user "1".
        assertEquals(8.18, demoDividends(), 0.001);
    }

    /**
     * Sums every dividend_log amount for user_id "1", whatever the order of the rows.
     */
    private double demoDividends() {
        double sum = 0;
        for (JSONObject d : server.store.table("dividend_log")) {
            sum += d.getString("user_id").equals("1") ? d.getDoubleValue("dividend_amount") : 0;
        }
        return sum;
    }

    @Test
    public void messagesPageAreMarkedReadWhenOpenedAndDeletedOnLongPress() {
        MineMessageActivity messages = fromMine(R.id.rl_msg_click, MineMessageActivity.class);
        ListView rows = list(messages, R.id.lv_mine_msg);
        // The first page holds 8 messages. The pull brings one more and the toast that all are
        // loaded.
        assertEquals(8, column(rows, R.id.tv_content).size());
        assertEquals(Arrays.asList("冷链配送全面升级", "平台资讯"), Arrays.asList(column(rows, R.id.tv_content).get(0), column(rows, R.id.tv_title).get(0)));
        assertEquals(R.drawable.msg_xitong_1_new, image(rows.getAdapter().getView(1, null, rows), R.id.img_msg));   // unread
        pull(messages, R.id.lv_mine_msg, true);
        assertEquals(9, column(rows, R.id.tv_content).size());
        assertEquals("数据加载完毕！", toast());

        clickRow(rows, 1);
        MineMessageDetailActivity detail = follow(messages, MineMessageDetailActivity.class);
        assertEquals("冷链配送全面升级", text(detail, R.id.tv_content));
        // Opening the detail marks the message read on the server, and the rebuilt row then shows
        // the read icon.
        assertEquals(1, server.store.row("messages", "message_id", "8").getIntValue("is_read"));
        assertEquals(R.drawable.msg_xitong_0_new, image(rows.getAdapter().getView(1, null, rows), R.id.img_msg));

        rows.setSelection(0);
        idleFor(Duration.ofMillis(100));
        // getChildAt counts visible children, so adapter position 1 is converted with the first
        // visible position. Scrolling to the top first keeps that child on screen.
        rows.getChildAt(1 - rows.getFirstVisiblePosition()).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog item deletes the message; it goes from the list and from the store.
        shadowOf(dialog).clickOnItem(0);                                  // 删除消息
        settle();
        assertEquals(8, column(rows, R.id.tv_content).size());
        assertNull(server.store.row("messages", "message_id", "8"));
    }

    @Test
    public void aMessageLeadsToItsBalanceValueCardOrderGoodsArticleOrPage() {
        // Gives the demo user a default address for the order placed next.
        server.store.table("addresses").add(new JSONObject(true).fluentPut("address_id", "101").fluentPut("user_id", "1")
                .fluentPut("consignee", "张三").fluentPut("mobile", "13900001111").fluentPut("province", "430000")
                .fluentPut("city", "430100").fluentPut("district", "430104").fluentPut("township", "")
                .fluentPut("address", "麓山南路 932 号").fluentPut("is_default", 1));
        String orderId = server.placeOrder(PHONE, "3", 1);
        // Paying the order writes a new message, which is the last in the table.
        server.confirmPayment(server.store.row("orders", "order_id", orderId).getString("log_id"));   // paid: a message
        JSONObject paid = server.store.table("messages").get(server.store.table("messages").size() - 1);

        // Each case is a message id, the screen its button must open, and an extra name with its
        // expected value. A null name means no extra is checked.
        Object[][] cases = {{"1", MoneyActivity.class, null, null}, {"2", ChuZhiActivity.class, null, null},
                {paid.getString("message_id"), OrderAcitvity.class, "orderId", orderId}, {"3", GoodsDetailActivity.class, "goods_id", "1"},
                {"4", ArticleDetailActivity.class, "article_id", "1"}, {"5", WebViewActivity.class, "web_url", server.base() + "/page/summer"}};
        for (Object[] c : cases) {
            MineMessageDetailActivity detail = open(MineMessageDetailActivity.class,
                    new Intent(app(), MineMessageDetailActivity.class).putExtra("message_id", (String) c[0]));
            assertEquals(server.store.row("messages", "message_id", c[0]).getString("message_body"), text(detail, R.id.tv_content));
            tap(detail, R.id.rl_click);
            @SuppressWarnings("unchecked")
            Activity target = follow(detail, (Class<Activity>) c[1]);
            if (c[2] != null) {
                assertEquals(c[3], target.getIntent().getStringExtra((String) c[2]));
            }
        }
        MineMessageDetailActivity plain = open(MineMessageDetailActivity.class,
                new Intent(app(), MineMessageDetailActivity.class).putExtra("message_id", "6"));
        assertEquals(View.GONE, plain.findViewById(R.id.rl_click).getVisibility());   // a notice leads nowhere
    }

    /**
     * Hashes the password with MD5Util, the form the tests write into pay_password.
     */
    private static String md5(String s) {
        return MD5Util.MD5Encode(s, "UTF-8");
    }
}
