/*
 * Robolectric tests for the team and referral screens: the team summary, member lists by level,
 * team orders in a date range, rebates, commissions, earnings and the invitation QR code. Each
 * test logs in first, then moves through the UI from the Mine tab or opens a screen directly. It
 * checks what is shown against the test server's seeded rows. Several tests write rows into
 * server.store, or run server actions such as confirmPayment, and then reload a screen to see the
 * change. The private helpers read list rows without scrolling, fake finger drags, pick dates
 * through the date dialog and build month boundaries that several tests compare against.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MineQRCode2Activity;
import com.garsalin.xianjisong.ui.activity.MineTeamActivity;
import com.garsalin.xianjisong.ui.activity.MineTeamListActivity;
import com.garsalin.xianjisong.ui.activity.PersonalOrderActivity;
import com.garsalin.xianjisong.ui.activity.RedPackMoreActivity;
import com.garsalin.xianjisong.ui.activity.ShouYiActivity;
import com.garsalin.xianjisong.ui.activity.ShouYiListActivity;
import com.garsalin.xianjisong.ui.activity.ShouYiRuleProtocolActivity;
import com.garsalin.xianjisong.ui.activity.TeamBuinessFinishActivity;
import com.garsalin.xianjisong.ui.activity.TuanDuiOrdersActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.ZhiJianJiangActivity;
import com.garsalin.xianjisong.ui.fragment.ShouYiRightFragment;
import com.garsalin.xianjisong.ui.fragment.ZhiJianJiangRightFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The seeded team of the demo user (see shop-data.json): 李果果 (V1) and 王小鲜 invited by it, 赵甜甜 and 周大福 (V2)
 * by 李果果, 孙满仓 by 赵甜甜; their paid orders of this month and last month, and the demo user's own.
 */
public class TeamTest extends ShopTestBase {
    /**
     * The demo user's login phone; the tests treat this user as user_id "1", which is the
     * parent_id a new invitee gets and the id the balance checks read.
     */
    private static final String DEMO = "13800000000";

    /**
     * Opens the main screen and switches to its fourth tab, where every entry used by mineTab
     * callers lives.
     */
    private MainActivity mineTab() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        return main;
    }

    /**
     * Builds on mineTab: taps the team entry and returns, through follow, the team screen that the
     * tap started.
     */
    private MineTeamActivity myTeam() {
        MainActivity main = mineTab();
        tap(main, R.id.rl_mine_team);
        return follow(main, MineTeamActivity.class);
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
     * A pull-to-refresh wrapper is unwrapped to the ListView it scrolls. Any other view is cast
     * directly, so an id that is not a list fails the test with a ClassCastException.
     */
    private static ListView list(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof PullToRefreshBase ? (ListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (ListView) v;
    }

    /**
     * Searches the whole window through the decor view, so lists inside fragments of the activity
     * are found as well.
     */
    private static ListView list(Activity a, int id) {
        return list(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns the first attached fragment of the class. The AssertionError makes a missing
     * fragment fail as a test failure rather than a NullPointerException later.
     */
    private static Fragment fragment(FragmentActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Positions count a header row. In teamOrdersInADateRangeThenOneMembersOrders, position 2 is
     * the second member row, whose ¥71.80 is the amount at index 1 of column. settle lets the
     * started work or activity run before the caller checks it.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A finger drag over the view between two fractions of its height. */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() * from, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, v.getHeight() * (from + (to - from) * i / 5), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, v.getHeight() * to, 0));
        settle();
    }

    /** Opens the date dialog of the field and picks the day. */
    private static void pickDay(Activity a, int field, Calendar day) {
        tap(a, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Midnight on the first day of the current month, then moved by whole months: 0 is this
     * month's start, 1 next month's start, -1 last month's start.
     */
    private static Calendar monthStart(int months) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.add(Calendar.MONTH, months);
        return c;
    }

    /**
     * Uses the same yyyy-MM-dd pattern, in the default time zone, as the date fields, so it can be
     * compared with their text.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Where the QR screen saves its image: the app's external files when storage is mounted, else its own files. */
    private static File qrFile(Activity a) {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return new File(mounted ? a.getExternalFilesDir(null) : a.getFilesDir(), "qr_xyg.jpg");
    }

    /**
     * Reads the user's row straight from the server store, bypassing the UI, to check balances
     * after server-side actions.
     */
    private JSONObject user(String id) {
        return server.store.row("users", "user_id", id);
    }

    @Test
    public void myTeamShowsTheInviterLevelsAndBusinessCentreAndGrowsWhenSomeoneRegistersWithMyCode() {
        // Seeded counts: 5 members = 2 on level 1 + 2 on level 2 + 1 on level 3. The business
        // centre still needs 37, which is 10 + 30 required minus the 3 already counted.
        loginAs(DEMO);
        MineTeamActivity team = myTeam();
        assertEquals("您的邀请人:无", text(team, R.id.tv_parent_name));
        assertEquals(Arrays.asList("5", "2", "2", "1"), Arrays.asList(text(team, R.id.tv_total_user), text(team, R.id.tv_first),
                text(team, R.id.tv_second), text(team, R.id.tv_third)));
        assertEquals("社区服务站", text(team, R.id.tv_bus_center_name));
        assertEquals(Arrays.asList("1", "/10", "2", "/30", "3"), Arrays.asList(text(team, R.id.tv_bus_first),
                text(team, R.id.tv_bus_first_limit_num), text(team, R.id.tv_bus_third), text(team, R.id.tv_bus_third_need_num),
                text(team, R.id.tv_bus_total_user)));
        assertEquals("还缺少37人，继续努力", text(team, R.id.rl_chazhi));
        assertEquals(View.GONE, team.findViewById(R.id.rl_kaitong).getVisibility());
        // the countdown to the period's end, against the server's clock
        JSONObject period = server.store.row("business_periods", "period_id", "2");
        // The countdown is filled in after the screen opens, so the test waits for non-empty text.
        waitUntil(() -> text(team, R.id.tv_end_to_time).length() > 0);
        // Splitting on runs of the unit characters leaves days, hours, minutes and seconds. For
        // example, "1天2小时3分4秒" gives ((1·24+2)·60+3)·60+4 = 93784 s. The 5 s tolerance allows for
        // ticks between the server reading and the display.
        String[] left = text(team, R.id.tv_end_to_time).split("[天小时分秒]+");
        long shown = ((Long.parseLong(left[0]) * 24 + Long.parseLong(left[1])) * 60 + Long.parseLong(left[2])) * 60 + Long.parseLong(left[3]);
        assertTrue(Math.abs(period.getLongValue("end_time") - server.store.now() - shown) <= 5);

        // a friend registers on their phone with the demo user's invitation code
        UserLoginActivity login = open(UserLoginActivity.class);
        tap(login, R.id.ll_register);
        type(login, R.id.et_register_phone, "13912340001");
        tap(login, R.id.tv_yanzheng);
        type(login, R.id.ed_register_msg, server.smsCode("13912340001"));
        type(login, R.id.ed_register_passwored, "pass1234");
        // The invitation code that the demo user's QR link also carries (register_100001), so the
        // new account gets parent_id "1".
        type(login, R.id.ed_register_code, "100001");
        tap(login, R.id.btn_register);
        assertEquals("注册成功", toast());
        assertEquals("1", server.store.row("users", "mobile_phone", "13912340001").getString("parent_id"));

        loginAs(DEMO);
        // A downward drag reloads the same team screen: one more level-1 member makes 6 and 3. The
        // business centre goes to 2 and 4, so the shortfall drops from 37 to 36.
        drag(team.findViewById(R.id.refresh_scroll_view), 0.1f, 0.9f);
        assertEquals(Arrays.asList("6", "3"), Arrays.asList(text(team, R.id.tv_total_user), text(team, R.id.tv_first)));
        assertEquals(Arrays.asList("2", "4"), Arrays.asList(text(team, R.id.tv_bus_first), text(team, R.id.tv_bus_total_user)));
        assertEquals("还缺少36人，继续努力", text(team, R.id.rl_chazhi));
    }

    @Test
    public void memberListsByLevelPageByTwenty() {
        loginAs(DEMO);
        MineTeamActivity team = myTeam();
        // This entry opens the list on its level-2 tab. The other two tabs then show the level-1
        // pair and the single level-3 member.
        tap(team, R.id.rl_2);
        MineTeamListActivity members = follow(team, MineTeamListActivity.class);
        assertEquals(Arrays.asList("赵甜甜", "周大福"), column(list(members, R.id.pullToRefreshListView), R.id.tv_name));
        tap(members, R.id.ll_tab_0);
        assertEquals(Arrays.asList("王小鲜", "李果果"), column(list(members, R.id.pullToRefreshListView), R.id.tv_name));
        tap(members, R.id.ll_tab_2);
        assertEquals(Arrays.asList("孙满仓"), column(list(members, R.id.pullToRefreshListView), R.id.tv_name));

        // twenty more join (registering elsewhere with the code)
        for (int i = 1; i <= 20; i++) {
            // The rows are written into the store directly. Each has parent_id "1", so all twenty
            // are level 1. Their reg_time values are spaced one second apart, so "新会员20" is the
            // newest.
            server.store.table("users").add(JSONObject.parseObject("{\"user_id\":\"" + (100 + i) + "\",\"user_name\":\"新会员" + i
                    + "\",\"user_grade\":0,\"parent_id\":\"1\",\"reg_time\":" + (server.store.now() - 100 + i) + "}"));
        }
        // The list opened here shows level 1 newest first, and the first page holds 20, all of
        // them new members. The two seeded level-1 members move to the second page.
        tap(team, R.id.rl_huiyuan_list);
        members = follow(team, MineTeamListActivity.class);
        PullToRefreshListView pull = members.findViewById(R.id.pullToRefreshListView);
        List<String> names = column(pull.getRefreshableView(), R.id.tv_name);
        assertEquals(20, names.size());
        assertEquals("新会员20", names.get(0));
        ListView rows = pull.getRefreshableView();
        // Scrolling to the last row and idling lets the list reach its end before the upward drag,
        // so the drag asks for the next page instead of reloading. That page brings the two older
        // members, making 22.
        rows.setSelection(rows.getCount() - 1);
        idleFor(java.time.Duration.ofMillis(100));
        drag(pull, 0.75f, 0.25f);
        names = column(rows, R.id.tv_name);
        assertEquals(22, names.size());
        assertEquals(Arrays.asList("王小鲜", "李果果"), names.subList(20, 22));
    }

    @Test
    public void teamOrdersInADateRangeThenOneMembersOrders() {
        loginAs(DEMO);
        MainActivity main = mineTab();
        tap(main, R.id.rl_team_click);
        TuanDuiOrdersActivity orders = follow(main, TuanDuiOrdersActivity.class);
        // The default range runs from a fixed start instant to the server's current time; the
        // store keeps seconds, hence the ×1000.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L)), text(orders, R.id.tv_start_time));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(server.store.now() * 1000)), text(orders, R.id.tv_end_time));
        ListView rows = list(orders, R.id.lv_orders_team);
        // Members are ordered by order total, largest first.
        assertEquals(Arrays.asList("李果果", "王小鲜", "周大福", "赵甜甜", "孙满仓"), column(rows, R.id.tv_name));
        assertEquals(Arrays.asList("¥271.40", "¥99.50", "¥57.90", "¥37.80", "¥27.00"), column(rows, R.id.tv_amount));

        // this month only
        pickDay(orders, R.id.tv_end_time, monthStart(1));
        pickDay(orders, R.id.tv_start_time, monthStart(0));
        assertEquals(day(monthStart(0)), text(orders, R.id.tv_start_time));
        assertEquals(Arrays.asList("王小鲜", "李果果", "赵甜甜", "孙满仓"), column(rows, R.id.tv_name));
        // Only the second member's total changes this month: ¥71.80 of its all-time ¥271.40.
        assertEquals("¥71.80", column(rows, R.id.tv_amount).get(1));

        clickRow(rows, 2);
        PersonalOrderActivity member = follow(orders, PersonalOrderActivity.class);
        // The member's order screen inherits the start date chosen on the team screen.
        assertEquals(day(monthStart(0)), text(member, R.id.tv_start_time));
        ListView memberOrders = list(member, R.id.refresh_list_view);
        assertEquals(Arrays.asList("南国果园旗舰店"), column(memberOrders, R.id.tv_shop_name));
        assertEquals(Arrays.asList("¥71.80"), column(memberOrders, R.id.tv_hejiprice));
        assertEquals(Arrays.asList("共1件商品 合计:"), column(memberOrders, R.id.tv_heji));
        // Row 1 of the member's orders carries a nested list of goods, read the same way as the
        // outer list.
        assertEquals(Arrays.asList("烟台红富士苹果"), column(list(memberOrders.getAdapter().getView(1, null, memberOrders),
                R.id.elv_orders_item), R.id.tv_goods_title));
        // Moving the start back one month adds last month's ¥199.60 order; 71.80 + 199.60 =
        // 271.40, the all-time total.
        pickDay(member, R.id.tv_start_time, monthStart(-1));
        assertEquals(Arrays.asList("南国果园旗舰店", "绿田蔬果铺"), column(memberOrders, R.id.tv_shop_name));
        assertEquals(Arrays.asList("¥71.80", "¥199.60"), column(memberOrders, R.id.tv_hejiprice));
    }

    @Test
    public void orderDateRangesMustRunForward() {
        loginAs(DEMO);
        // The extras are in seconds, the same unit as server.store.now().
        Intent intent = new Intent(app(), TuanDuiOrdersActivity.class).putExtra("ORDER_START_TIME", 1700000000L)
                .putExtra("ORDER_END_TIME", server.store.now());
        TuanDuiOrdersActivity orders = open(TuanDuiOrdersActivity.class, intent);
        String end = text(orders, R.id.tv_end_time);
        Calendar late = Calendar.getInstance();
        late.add(Calendar.YEAR, 1);
        // A start a year after today is after the end, so it is refused with a toast and the field
        // keeps the day from ORDER_START_TIME. Only nine characters are compared, so the last
        // digit of the day is not pinned.
        pickDay(orders, R.id.tv_start_time, late);
        assertEquals("'开始日期'大于'结束日期'，请重新选则 '开始日期'", toast());
        assertEquals("2023-11-1", text(orders, R.id.tv_start_time).substring(0, 9));
        Calendar early = Calendar.getInstance();
        early.set(2020, 0, 1);
        // An end date earlier than the start is refused the same way, and the end text must equal
        // the value read before the pick.
        pickDay(orders, R.id.tv_end_time, early);
        assertEquals("'结束日期'小于'开始日期'，请重新选则 '结束日期'", toast());
        assertEquals(end, text(orders, R.id.tv_end_time));
    }

    @Test
    public void finishedBusinessCentrePeriods() {
        loginAs(DEMO);
        TeamBuinessFinishActivity finished = open(TeamBuinessFinishActivity.class);
        ListView rows = list(finished, R.id.lv_business);
        assertEquals(Arrays.asList("社区服务站"), column(rows, R.id.tv_bus_center_name));
        // Only the first finished period is checked, field by field, from the same layout ids as
        // the team screen's live centre.
        assertEquals(Arrays.asList("2", "1", "/10", "1", "/30"), Arrays.asList(column(rows, R.id.tv_bus_total_user).get(0),
                column(rows, R.id.tv_bus_first).get(0), column(rows, R.id.tv_bus_first_limit_num).get(0),
                column(rows, R.id.tv_bus_third).get(0), column(rows, R.id.tv_bus_third_need_num).get(0)));
    }

    @Test
    public void rebateListFromTheMineTab() {
        loginAs(DEMO);
        MainActivity main = mineTab();
        tap(main, R.id.rl_shou_yi);
        ShouYiListActivity rebates = follow(main, ShouYiListActivity.class);
        // The total is the sum of the three rows: 9.95 + 1.89 + 0.54 = 12.38, one for each rebate
        // level.
        assertEquals("¥ 12.38", text(rebates, R.id.tv_total));
        ListView rows = list(rebates, R.id.refresh_list_view);
        assertEquals(Arrays.asList("+¥9.95", "+¥1.89", "+¥0.54"), column(rows, R.id.tv_price));
        assertEquals(Arrays.asList("返利级别：1级", "返利级别：2级", "返利级别：3级"), column(rows, R.id.tv_level));
        assertEquals("订单金额：¥99.50", column(rows, R.id.tv_amount).get(0));
    }

    @Test
    public void aTeamMembersPaidOrderPaysTheRebatesAndTheShopCommissionIntoTheBalances() {
        // 赵甜甜 (level 2 of the demo user, level 1 of 李果果) orders at the shop the demo user recommended, and pays
        server.store.table("orders").add(JSONObject.parseObject("{\"order_id\":\"901\",\"order_sn\":\"20240101120000901\","
                + "\"user_id\":\"4\",\"supplier_id\":\"2\",\"log_id\":\"901\",\"state\":\"await_pay\",\"goods_amount\":50.0,"
                + "\"shipping_fee\":0.0,\"bonus\":0.0,\"tax\":0.0,\"order_amount\":50.0,\"pay_time\":0,\"add_time\":"
                + server.store.now() + ",\"team_id\":\"\",\"group_id\":\"\",\"is_exchange\":0,\"goods_list\":[{\"goods_id\":\"4\","
                + "\"goods_name\":\"阳光玫瑰葡萄 2串\",\"goods_attr\":\"\",\"goods_number\":1,\"goods_price\":50.0}]}"));
        server.store.table("pay_logs").add(JSONObject.parseObject("{\"log_id\":\"901\",\"user_id\":\"4\",\"kind\":\"order\","
                + "\"order_ids\":[\"901\"],\"amount\":50.0,\"paid\":false,\"pay_code\":\"wxapp\",\"grade_id\":\"\"}"));
        server.confirmPayment("901");
        // Seeded balance 88.00 plus the two credits 2.50 + 1.50 on the 50.00 order.
        assertEquals("92.00", user("1").getString("user_money"));      // 5% rebate 2.50 + 3% shop commission 1.50
        assertEquals("69.93", user("2").getString("user_money"));      // 10% rebate
        List<Double> credits = new ArrayList<>();
        // Rows of other users map to -1. The assertion then pins both the order of the rows and
        // that the table holds exactly these three.
        for (JSONObject row : server.store.table("account_log")) {
            credits.add(row.getString("user_id").equals("1") ? row.getDouble("user_money") : -1.0);
        }
        assertEquals(Arrays.asList(-1.0, 2.5, 1.5), credits);       // 李果果's first

        loginAs(DEMO);
        MainActivity main = mineTab();
        assertEquals("92.00", text(main, R.id.tv_zong_money));
        tap(main, R.id.rl_shou_yi);
        ShouYiListActivity rebates = follow(main, ShouYiListActivity.class);
        // The new 2.50 rebate adds to the earlier 12.38 and is listed first.
        assertEquals("¥ 14.88", text(rebates, R.id.tv_total));
        assertEquals("+¥2.50", column(list(rebates, R.id.refresh_list_view), R.id.tv_price).get(0));
    }

    @Test
    public void earningsOverviewWithItsRebateAndDividendTabs() {
        loginAs(DEMO);
        ShouYiActivity earnings = open(ShouYiActivity.class);
        // Last month's 128.90 of spending reached the threshold. This month's 61.70 needs 38.30
        // more, so the threshold is 100.00.
        assertEquals(Arrays.asList("¥22.86", "¥128.90", "已达返利标准,本月可享受返利"), Arrays.asList(text(earnings, R.id.tv_last_money),
                text(earnings, R.id.tv_money_xiao_last), text(earnings, R.id.tv_last_month_tishi)));
        assertEquals(Arrays.asList("¥19.56", "¥61.70", "再消费¥38.30,下月可享受返利"), Arrays.asList(text(earnings, R.id.tv_month_money),
                text(earnings, R.id.tv_money_xiao_month), text(earnings, R.id.tv_month_tishi)));
        // dividends: what the stand-in's dividend rounds paid the user
        double paid = 0;
        List<String> dividendRows = new ArrayList<>();
        // The dividend total is not fixed in the seed, so the expected rows and sum are rebuilt
        // from dividend_log for user "1".
        for (JSONObject d : server.store.table("dividend_log")) {
            if (d.getString("user_id").equals("1")) {
                paid += d.getDoubleValue("dividend_amount");
                dividendRows.add(String.format("分红金额：¥%.2f", d.getDoubleValue("dividend_amount")));
            }
        }
        assertTrue(paid > 0);
        // 42.42 is the six rebate rows below: this month's 7.18 + 9.95 + 1.89 + 0.54 = 19.56 and
        // last month's 2.90 + 19.96 = 22.86. The grand total adds the dividends.
        assertEquals(Arrays.asList("¥42.42", String.format("¥%.2f", paid), String.format("¥%.2f", 42.42 + paid)),
                Arrays.asList(text(earnings, R.id.tv_fan_money), text(earnings, R.id.tv_hong_money), text(earnings, R.id.tv_total_money)));
        assertEquals(R.drawable.v1, shadowOf(((ImageView) earnings.findViewById(R.id.img_yuan)).getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("+¥7.18", "+¥9.95", "+¥1.89", "+¥0.54", "+¥2.90", "+¥19.96"),
                column(list(earnings, R.id.lv_expand), R.id.tv_price));

        tap(earnings, R.id.rl_hong_click);
        Fragment dividends = fragment(earnings, ShouYiRightFragment.class);
        assertTrue(dividends.isAdded() && !dividends.isHidden());
        List<String> shown = column(list(dividends.getView(), R.id.refresh_list_view), R.id.tv_meny);
        // Both lists are sorted because the check is about which rows appear, not their order.
        Collections.sort(shown);
        Collections.sort(dividendRows);
        assertEquals(dividendRows, shown);

        // follow is always called on the earnings screen, because each entry is started from it.
        tap(earnings, R.id.rl_fanli_more);
        follow(earnings, ShouYiListActivity.class);
        tap(earnings, R.id.rl_hong_more);
        follow(earnings, RedPackMoreActivity.class);
        tap(earnings, R.id.rl_title_right);
        ShouYiRuleProtocolActivity rules = follow(earnings, ShouYiRuleProtocolActivity.class);
        // The rules page is loaded as HTML data into the WebView, so its text is read from the
        // last loadDataWithBaseURL call.
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.web_protocol)).getLastLoadDataWithBaseURL().data.contains("三级返利"));
    }

    @Test
    public void theRebateDetailNeedsAMembership() {
        loginAs("13700000003");                                         // 王小鲜, grade 0
        ShouYiActivity earnings = open(ShouYiActivity.class);
        assertEquals(R.drawable.v0, shadowOf(((ImageView) earnings.findViewById(R.id.img_yuan)).getDrawable()).getCreatedFromResId());
        assertEquals("未达返利标准", text(earnings, R.id.tv_last_month_tishi));
        tap(earnings, R.id.rl_fanli_more);
        assertEquals("至少需要开通V1会员", toast());
        // The refused tap must not start any activity.
        assertNull(shadowOf(earnings).getNextStartedActivity());
    }

    @Test
    public void commissionForRecommendedMembersAndShops() {
        loginAs(DEMO);
        MineTeamActivity team = myTeam();
        tap(team, R.id.rl_title_right);
        ZhiJianJiangActivity commission = follow(team, ZhiJianJiangActivity.class);
        // The member commission is 20% of that member's ¥99.00, shown in the single member row.
        assertEquals("¥ 19.80", text(commission, R.id.tv_money_vip));
        assertEquals("¥ 9.79", text(commission, R.id.tv_money_shangjia));
        ListView members = list(commission, R.id.pullToRefreshListView);
        assertEquals(Arrays.asList("李果果"), column(members, R.id.tv_huiyuan));
        assertEquals(Arrays.asList("¥99.00", "¥19.80"), Arrays.asList(column(members, R.id.tv_money0).get(0), column(members, R.id.tv_money1).get(0)));

        tap(commission, R.id.rl_shangjia_click);
        ListView rows = list(fragment(commission, ZhiJianJiangRightFragment.class).getView(), R.id.pullToRefreshListView);
        // Each shop row earns 3%, rounded to cents: 99.50 gives 2.985, shown as 2.99; 27.00 gives
        // 0.81; 199.60 gives 5.988, shown as 5.99. Their sum is 9.79.
        assertEquals(Arrays.asList("绿田蔬果铺", "绿田蔬果铺", "绿田蔬果铺"), column(rows, R.id.tv_huiyuan));
        assertEquals(Arrays.asList("99.50", "27.00", "199.60"), column(rows, R.id.tv_money0));
        assertEquals(Arrays.asList("2.99", "0.81", "5.99"), column(rows, R.id.tv_money1));
    }

    @Test
    public void myQrCodeDrawsTheInviteLinkAndSharesIt() throws Exception {
        loginAs(DEMO);
        // With storage allowed, the screen writes its QR image to qrFile, which the test decodes.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = mineTab();
        tap(main, R.id.rl_code_click);
        MineQRCode2Activity code = follow(main, MineQRCode2Activity.class);
        assertEquals("鲜果达人", text(code, R.id.tv_name));
        File saved = qrFile(code);
        // The image is made after the screen opens. The test waits until the view shows a bitmap,
        // then reads the saved file rather than the view.
        waitUntil(() -> ((ImageView) code.findViewById(R.id.img_code)).getDrawable() instanceof BitmapDrawable);
        BufferedImage image = ImageIO.read(saved);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // ZXing decodes the saved pixels back to the invitation link, proving the image encodes
        // it.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertEquals(server.base() + "/page/register_100001", link);
        // The link is fetched from the test server, whose register page must show the same
        // invitation code.
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("邀请码 <b>100001</b>"));
        }

        // Shares are counted before and after, so earlier shares in the run do not matter. The new
        // entry is at index before.
        int before = OnekeyShare.getShared().size();
        tap(code, R.id.rl_click);
        assertEquals(before + 1, OnekeyShare.getShared().size());
        assertEquals(link, OnekeyShare.getShared().get(before).getUrl());
    }

    @Test
    public void sharingBeforeTheQrCodeIsMadeIsRefused() {
        // Without the storage grant the QR image is never written, so sharing has no image and is
        // refused.
        loginAs(DEMO);                                                  // storage not allowed: no image is made
        MineQRCode2Activity code = open(MineQRCode2Activity.class);
        assertEquals("鲜果达人", text(code, R.id.tv_name));
        int before = OnekeyShare.getShared().size();
        tap(code, R.id.rl_click);
        assertEquals("分享参数获取失败！", toast());
        assertEquals(before, OnekeyShare.getShared().size());
        assertFalse(qrFile(code).exists());
    }
}
