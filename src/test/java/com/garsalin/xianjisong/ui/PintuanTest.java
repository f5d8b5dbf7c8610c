/*
 * Drives the group-buy screens end to end under Robolectric: each test seeds the server's store
 * tables (users, addresses, pintuan rows, teams made through server.groupBuy), logs in where a
 * session is needed, opens an activity, then taps through the UI and asserts both what the screens
 * show and the rows the server wrote. The helpers here add gestures that the shared helpers from
 * CartTest and ShopTestBase lack: counting data rows under a pull-to-refresh header, pulling a
 * list for its next page, tapping the clickable ancestor of a text, and finding a shown dialog
 * fragment. Time-dependent cases move the store's clock forward with advanceClock instead of
 * waiting, so countdowns and team expiry can be tested in a single run.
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
import static com.garsalin.xianjisong.ui.CartTest.toggle;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.AddressListActivity;
import com.garsalin.xianjisong.ui.activity.FaPiaoActivity;
import com.garsalin.xianjisong.ui.activity.FightGroupActivity;
import com.garsalin.xianjisong.ui.activity.GoodsDetailPinActivity;
import com.garsalin.xianjisong.ui.activity.GoodsListPinTuanActivity;
import com.garsalin.xianjisong.ui.activity.JieSuanPinActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.OrderPayActivity;
import com.garsalin.xianjisong.ui.activity.PickUpAddressActivity;
import com.garsalin.xianjisong.ui.activity.PinTuanActivity;
import com.garsalin.xianjisong.ui.activity.PintuanDetailActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.WebViewKeFuActivity;
import com.garsalin.xianjisong.ui.activity.WelcomeActivity;
import com.garsalin.xianjisong.ui.activity.YaoQingFriendActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.view.DialogEQFragment;
import com.garsalin.xianjisong.view.DialogPinFragmentWindow;
import com.garsalin.xianjisong.view.DialogPinHeadFragment;
import com.garsalin.xianjisong.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import java.time.Duration;
import java.util.List;

/** Group buying: group-buy goods, opening and joining teams, the team page, invitations, my group buys. */
public class PintuanTest extends ShopTestBase {
    /**
     * Phone of the user that loginAs signs in with, also passed to server.groupBuy when that user
     * opens or joins a team; the tests treat rows with user_id "1" as this user's.
     */
    static final String ME = "13800000000";

    @Before
    public void userAllowsLocation() {
        // Runs before every test, so any screen opened later already has the location permission
        // granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);    // the home page waits for it
    }

    /** Other users (phones 13600000901, 902, …) who open and join teams through the stand-in's own call. */
    private void friends(String... names) {
        // Ids and phones come from the position: the second name gets user_id "902" and phone
        // "13600000902", which is the phone later passed to server.groupBuy; both balances start
        // at 0.00.
        for (int i = 0; i < names.length; i++) {
            // JSONObject(true) keeps insertion order, so the row's fields stay in the order they
            // are put.
            server.store.table("users").add(new JSONObject(true).fluentPut("user_id", "90" + (i + 1))
                    .fluentPut("mobile_phone", "1360000090" + (i + 1)).fluentPut("user_name", names[i])
                    .fluentPut("user_money", "0.00").fluentPut("valuecard_money", "0.00"));
        }
    }

    /**
     * Always adds the address to user_id "1" with a fixed mobile and an empty township; the region
     * arguments are codes, and an is_default of 1 is the address that checkout shows first.
     */
    private void address(String id, String consignee, String province, String city, String district, String detail, int isDefault) {
        server.store.table("addresses").add(new JSONObject(true).fluentPut("address_id", id).fluentPut("user_id", "1")
                .fluentPut("consignee", consignee).fluentPut("mobile", "13900001111").fluentPut("province", province)
                .fluentPut("city", city).fluentPut("district", district).fluentPut("township", "").fluentPut("address", detail)
                .fluentPut("is_default", isDefault));
    }

    private static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // The adapter count includes the header views the pull-to-refresh list adds, so they are
        // subtracted to count only data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Drags the list up from its end, as a user pulls for the next page. */
    private static void pullUp(PullToRefreshListView pull) {
        // Selecting the last row puts the list at its end, which the library needs before a drag
        // counts as pulling for more; the short idle lets that selection lay out.
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
        idleFor(Duration.ofMillis(100));
        float x = pull.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Seven events 20 ms apart: DOWN at 75% of the height, MOVEs at 65, 55, 45, 35 and 25%, UP
        // at 15%, so the finger travels up 60% of the list.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, pull.getHeight() * (0.75f - i * 0.1f), 0));
        }
        // Lets the load-more request and the adapter update finish before the caller counts rows.
        settle();
    }

    /** Taps the clickable view that holds the text (a spec tag). */
    private static void tapText(View root, String text) {
        // The found view is often a label inside the clickable spec tag, so the loop climbs
        // parents until it reaches one that has a click listener.
        View v = CartTest.find(root, text);
        assertNotNull("no " + text + " in " + visibleTexts(root), v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // performClick returns true only when a listener ran, so this also fails if the climb
        // stopped on the wrong view.
        assertTrue(v.performClick());
        settle();
    }

    /** The dialog fragment of the class that the screen shows. */
    private static <F extends Fragment> F shown(FragmentActivity a, Class<F> cls) {
        // Dialog fragments are added to the support fragment manager, so a scan of its fragments
        // finds them; the first instance of the class wins.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // Failing loudly with the class name makes a dialog that never opened easy to tell apart
        // from a wrong view id.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The list's row at the position (0 is the pull-to-refresh header), as the adapter shows it. */
    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row with no recycled view, so it reflects current data even
        // for rows not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static PinTuanActivity joinPage(String teamId) {
        // Each call starts a new join page that loads the team's state again, which the tests rely
        // on after changing the team on the server.
        return open(PinTuanActivity.class, new Intent(app(), PinTuanActivity.class).putExtra(PinTuanActivity.TEAM_ID, teamId));
    }

    @Test
    public void groupBuyGoodsFromTheHomePagePageBySearchAndOpenTheirPage() {
        // Adds eleven more group buys (group ids 4 to 14) so the list has more than one page: the
        // first load shows 12 and the pull brings it to 14.
        for (int i = 4; i <= 14; i++) {
            server.store.table("pintuan").add(JSONObject.parseObject("{\"goods_id\":\"14\",\"group_price\":15.9,\"group_num\":2,"
                    + "\"single_buy\":1,\"team_hours\":24}").fluentPut("group_id", "" + i).fluentPut("group_name", "巨峰葡萄 拼团" + i));
        }
        MainActivity main = open(MainActivity.class);
        tapText(root(main), "土鸡蛋 30枚 2人团");
        // The tap is only checked through the recorded intent: the egg item carries goods_id "8"
        // and group_id "2" without opening the page.
        Intent eggs = shadowOf(main).getNextStartedActivity();
        assertEquals(List.of(GoodsDetailPinActivity.class.getName(), "8", "2"), List.of(eggs.getComponent().getClassName(),
                eggs.getStringExtra("goods_id"), eggs.getStringExtra("group_id")));
        tap(main, R.id.rl_pin_more);
        GoodsListPinTuanActivity list = follow(main, GoodsListPinTuanActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.gridview_shop);
        assertEquals(12, rows(pull));
        assertTrue(shows(list, "烟台红富士苹果 3人团") && shows(list, "3人团 · 单买价29.9元") && shows(list, "¥19.90"));
        pullUp(pull);
        assertEquals(14, rows(pull));

        tap(list, R.id.et_search);
        SearchActivity search = follow(list, SearchActivity.class);
        // The search screen hands its keyword back to the list page, so the rows counted next are
        // the list's, narrowed to the one apple item.
        type(search, R.id.et_search_key, "苹果");
        tap(search, R.id.tv_search);
        assertEquals(1, rows(pull));
        pick(root(list), "烟台红富士苹果 3人团");
        GoodsDetailPinActivity page = follow(list, GoodsDetailPinActivity.class);
        assertEquals("烟台红富士苹果 3人团", text(page, R.id.tv_goods_name));
        // The same group price shows as "19.90" in one field and "¥19.9" in another, so each is
        // asserted in its own format.
        assertEquals(List.of("19.90", "¥19.9", "¥29.9", "3人成团"), List.of(text(page, R.id.tv_new_price),
                text(page, R.id.tv_pin_price), text(page, R.id.tv_goods_price), text(page, R.id.tv_pin_num)));
    }

    @Test
    public void aGroupBuyPageShowsItsOpenTeamsTabsAndLetsTheUserCollectShareChatAndBuyAlone() {
        loginAs(ME);
        friends("阿果", "小林", "老王");
        // Three friends each open their own team on group 1; the clock moves 60 seconds before the
        // third, so that team is the newest.
        server.groupBuy("13600000901", "1", "0");
        server.groupBuy("13600000902", "1", "0");
        server.store.advanceClock(60);
        String last = server.groupBuy("13600000903", "1", "0");
        Intent intent = new Intent(app(), GoodsDetailPinActivity.class).putExtra("goods_id", "3").putExtra("group_id", "1");
        GoodsDetailPinActivity page = open(GoodsDetailPinActivity.class, intent);
        // The banner's first child is the photo pager; three pages means three goods photos.
        assertEquals(3, ((ViewPager) ((ViewGroup) page.findViewById(R.id.bl_goods)).getChildAt(0)).getAdapter().getCount());  // photos
        assertTrue(shows(page, "3人正在拼单") && shows(page, "已售：43件  包邮"));
        waitUntil(() -> "06".equals(text(page, R.id.tv_day)) && "23".equals(text(page, R.id.tv_hour)));  // the offer's week, a minute gone
        ListView teams = page.findViewById(R.id.elv_team);
        // The page lists only two teams although three are open; the full list is in the dialog
        // opened below.
        assertEquals(2, teams.getChildCount());
        List<String> first = visibleTexts(teams.getChildAt(0));
        assertEquals(List.of("阿果", "去拼单", "剩余"), first.subList(0, 3));
        assertTrue(first.get(3), first.get(3).startsWith("00:23:5"));              // 24 hours from the start, a minute gone

        tap(page, R.id.rl_pintuan_click);
        View allTeams = shown(page, DialogPinFragmentWindow.class).getDialog().findViewById(R.id.elv_pin);
        assertTrue(visibleTexts(allTeams).containsAll(List.of("阿果", "小林", "老王")));
        click(rowWith(allTeams, "老王"), R.id.rl_pin_click);
        // The tapped team's id travels to the next screen under the extra key "TEAD_ID".
        assertEquals(last, shadowOf(page).getNextStartedActivity().getStringExtra("TEAD_ID"));

        // Each tab swaps the lower panel: specs, then reviews, then the HTML description, which
        // the WebView receives through loadDataWithBaseURL.
        tap(page, R.id.ll_select1);
        assertTrue(shows(page, "产地") && shows(page, "山东烟台"));
        tap(page, R.id.ll_select2);
        assertTrue(shows(page, "阿杰") && shows(page, "脆甜，果径和描述一致。"));
        tap(page, R.id.ll_select0);
        WebView desc = page.findViewById(R.id.web_goods_content);
        assertTrue(shadowOf(desc).getLastLoadDataWithBaseURL().data.contains("山东烟台栖霞红富士。"));

        // The collect button toggles: the first tap writes a collect_goods row for goods 3 and the
        // second removes it.
        tap(page, R.id.rl_attention);
        assertNotNull(server.store.row("collect_goods", "goods_id", "3"));
        tap(page, R.id.rl_attention);
        assertNull(server.store.row("collect_goods", "goods_id", "3"));
        // Shares accumulate across the run, so the count taken before the tap is the index of the
        // share this tap makes.
        int before = OnekeyShare.getShared().size();
        tap(page, R.id.img_goods_share);
        assertEquals("烟台红富士苹果 10枚", OnekeyShare.getShared().get(before).getTitle());
        tap(page, R.id.img_goods_kefu);
        follow(page, WebViewKeFuActivity.class);
        assertEquals("3", server.store.table("chats").get(0).getString("id"));
        tap(page, R.id.rl_shop_car);                                                  // single buying is allowed
        follow(page, ShopCarActivity.class);
        JSONObject line = server.store.row("cart", "goods_id", "3");
        // Single buying puts the goods in the cart at the single price 29.9 with attribute "21"
        // and quantity 1.
        assertEquals(List.of("21", 29.9, 1), List.of(line.getString("goods_attr_id"), line.getDouble("goods_price"),
                line.getIntValue("goods_number")));

        intent = new Intent(app(), GoodsDetailPinActivity.class).putExtra("goods_id", "8").putExtra("group_id", "2");
        GoodsDetailPinActivity eggs = open(GoodsDetailPinActivity.class, intent);
        assertEquals("土鸡蛋 30枚 2人团", text(eggs, R.id.tv_goods_name));
        // The egg group buy hides the add-to-cart button, so it can only be bought by joining a
        // team.
        assertEquals(View.GONE, eggs.findViewById(R.id.rl_shop_car).getVisibility());
    }

    @Test
    public void openATeamCollectedAtAPickupPointPaidByCardAndWeChatThenItsTeamPage() {
        loginAs(ME);
        Intent intent = new Intent(app(), GoodsDetailPinActivity.class).putExtra("goods_id", "9").putExtra("group_id", "3");
        GoodsDetailPinActivity page = open(GoodsDetailPinActivity.class, intent);
        tap(page, R.id.rl_go_team);
        JieSuanPinActivity pay = follow(page, JieSuanPinActivity.class);
        // This goods offers self pickup, so the pickup name, phone and point fields are visible.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_ziti).getVisibility());
        assertTrue(shows(pay, "五常大米 5kg 2人团") && shows(pay, "共1件商品") && shows(pay, "¥69.00"));
        type(pay, R.id.edt_ziti_name, "王五");
        type(pay, R.id.edt_ziti_phone, "13700002222");
        tap(pay, R.id.ll_pick_up);
        PickUpAddressActivity points = follow(pay, PickUpAddressActivity.class);
        pick(root(points), "梅溪湖自提点");
        // Using the value card takes 50.00 off the 69.00 total, leaving 19.00 to pay online, as
        // the order row confirms below.
        toggle(pay, R.id.button_valuecard_switch);
        assertEquals("¥19.00", text(pay, R.id.tv_dai_money));
        type(pay, R.id.ed_liuyan, "周六下午来取");
        tap(pay, R.id.rl_commite);
        OrderPayActivity wx = follow(pay, OrderPayActivity.class);
        assertEquals("¥19.00", text(wx, R.id.tv_commite_price));
        // Submitting already creates the team with the user as leader but no members, and an order
        // waiting for payment; membership waits for the payment notice.
        JSONObject order = server.store.row("orders", "group_id", "3");
        JSONObject team = server.store.row("teams", "team_id", order.getString("team_id"));
        assertEquals(List.of("1", "open", 0, "await_pay"), List.of(team.getString("leader"), team.getString("status"),
                team.getJSONArray("members").size(), order.getString("state")));
        assertEquals(List.of(1, "2", "王五", 50.0, 19.0, "周六下午来取"), List.of(order.getIntValue("is_pickup"), order.getString("pickup_id"),
                order.getString("consignee"), order.getDouble("valuecard"), order.getDouble("order_amount"), order.getString("postscript")));

        // Queues the result code the next payment returns, so the payment screen takes its success
        // path.
        WXAPIFactory.setNextPayResult(0);
        pick(wx.findViewById(R.id.lv_select), "微信");
        tap(wx, R.id.tv_commit);
        follow(wx, WXPayEntryActivity.class);
        settle();
        server.confirmPayment(order.getString("log_id"));                               // the payment service's notice
        // order and team are the store's own row objects, so they show the payment notice's
        // changes without being fetched again.
        assertEquals("await_team", order.getString("state"));
        assertEquals("1", team.getJSONArray("members").getJSONObject(0).getString("user_id"));
        PintuanDetailActivity detail = follow(wx, PintuanDetailActivity.class);
        // The detail page shows the leader as the logged-in user and "1" person still needed for
        // the two-person team.
        assertEquals(List.of("鲜果达人", "邀请好友", "1"), List.of(text(detail, R.id.tv_pinzhu_name), text(detail, R.id.tv_yaoqing),
                text(detail, R.id.tv_num_people)));
        assertEquals("订单编号 : " + team.getString("team_sn"), text(detail, R.id.tv_bianhao));
        assertEquals(1, ((GridView) detail.findViewById(R.id.grid_view)).getAdapter().getCount());  // one empty place
    }

    @Test
    public void aSharedLinkOpensTheTeamAndJoiningWithAnAddressInvoiceCardAndBalanceCompletesIt() {
        friends("阿果", "小林");
        // One friend opens a three-person team on group 1 and the other joins, leaving one place.
        String teamId = server.groupBuy("13600000901", "1", "0");
        server.groupBuy("13600000902", "1", teamId);
        loginAs(ME);
        // Marking the app as started before skips the guide, so the welcome screen goes straight
        // to the main screen.
        SharedPreferenceUtil.saveBooleanData(app(), "is_first", true);
        address("101", "张三", "430000", "430100", "430104", "麓山南路 932 号", 1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/mobile/pintuan/join_team?team_id=" + teamId))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The shared link must resolve through the manifest to the welcome screen; it is then
        // started with that same intent.
        List<ResolveInfo> apps = app().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(WelcomeActivity.class.getName(), apps.get(0).activityInfo.name);
        WelcomeActivity welcome = open(WelcomeActivity.class, link.setClassName(app(), apps.get(0).activityInfo.name));
        // The welcome screen waits before moving on, so the test idles two seconds first.
        idleFor(Duration.ofSeconds(2));
        MainActivity main = follow(welcome, MainActivity.class);
        // The main screen reads the team id from the link and forwards to the join page.
        PinTuanActivity join = follow(main, PinTuanActivity.class);
        assertEquals(List.of("阿果", "¥19.9", "拼  单"), List.of(text(join, R.id.tv_tuan_name), text(join, R.id.tv_goods_price),
                text(join, R.id.btn_pindan)));
        assertTrue(text(join, R.id.tv_tuan_time), text(join, R.id.tv_tuan_time).startsWith("还差1人,剩余"));

        tap(join, R.id.btn_pindan);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Choosing the 20-piece spec raises the price in the spec sheet to 44.90 before
        // confirming.
        tapText(sheet.findViewById(R.id.ll_body), "20枚");
        assertEquals("44.90", ((TextView) sheet.findViewById(R.id.tv_newprice)).getText().toString());
        assertTrue(sheet.findViewById(R.id.rl_queding).performClick());
        settle();
        JieSuanPinActivity pay = follow(join, JieSuanPinActivity.class);
        assertTrue(shows(pay, "收货人:张三") && shows(pay, "数量:20枚") && shows(pay, "顺丰冷链"));
        assertEquals("56.90", text(pay, R.id.tv_dai_money));                          // 44.90 + 12.00 shipping
        tap(pay, R.id.rl_fa_piao);
        FaPiaoActivity invoice = follow(pay, FaPiaoActivity.class);
        tap(invoice, R.id.tv_fapiao_person);
        tap(invoice, R.id.rl_commit);
        // 6% of 44.90 is 2.694, rounded to 2.69, so 56.90 becomes 59.59.
        assertEquals("¥59.59", text(pay, R.id.tv_dai_money));                         // + 6% of 44.90
        // The value card covers 50.00 and the balance the remaining 9.59, so nothing is left to
        // pay online and submitting skips the payment screen.
        toggle(pay, R.id.button_valuecard_switch);
        toggle(pay, R.id.button_surplus_switch);
        assertEquals("¥0.00", text(pay, R.id.tv_dai_money));
        tap(pay, R.id.rl_commite);

        PintuanDetailActivity detail = follow(pay, PintuanDetailActivity.class);    // paid in full: straight to the team
        assertEquals("拼团成功", text(detail, R.id.tv_yaoqing));
        assertEquals(2, ((GridView) detail.findViewById(R.id.grid_view)).getAdapter().getCount());
        JSONObject team = server.store.row("teams", "team_id", teamId);
        // The third member fills the team, so it succeeds and every member's order, not only this
        // one, moves to await_ship.
        assertEquals(List.of("success", 3), List.of(team.getString("status"), team.getJSONArray("members").size()));
        for (JSONObject o : server.store.table("orders")) {
            assertEquals("await_ship", o.getString("state"));
        }
        JSONObject mine = server.store.row("orders", "user_id", "1");
        assertEquals(List.of("数量:20枚", 2.69, 50.0, 9.59, 2), List.of(mine.getJSONArray("goods_list").getJSONObject(0).getString("goods_attr"),
                mine.getDouble("tax"), mine.getDouble("valuecard"), mine.getDouble("surplus"), mine.getJSONObject("invoice").getIntValue("leixing")));
        // The balance drops by the 9.59 used: it was 88.00 before, as the last test but one also
        // relies on.
        assertEquals("78.41", server.store.row("users", "user_id", "1").getString("user_money"));
    }

    @Test
    public void theTeamPageShowsItsMembersAndEmptyPlacesAndInvitesFriendsByShareOrQrCode() {
        friends("阿果");
        // The friend leads a three-person team and the logged-in user joins it, so one place is
        // left.
        String teamId = server.groupBuy("13600000901", "1", "0");
        server.groupBuy(ME, "1", teamId);
        loginAs(ME);
        PintuanDetailActivity detail = open(PintuanDetailActivity.class,
                new Intent(app(), PintuanDetailActivity.class).putExtra("team_id", teamId));
        assertEquals(List.of("阿果", "烟台红富士苹果 3人团", "3人拼团 · 单买价29.90元", "¥19.90", "邀请好友", "1"),
                List.of(text(detail, R.id.tv_pinzhu_name), text(detail, R.id.tv_goods_title), text(detail, R.id.tv_goods_guige),
                        text(detail, R.id.tv_goods_price), text(detail, R.id.tv_yaoqing), text(detail, R.id.tv_num_people)));
        waitUntil(() -> text(detail, R.id.tv_end_time).startsWith("23:59:"));            // its 24 hours run
        GridView members = detail.findViewById(R.id.grid_view);
        assertEquals(2, members.getChildCount());                                      // me, and one place to fill
        ImageView empty = members.getChildAt(1).findViewById(R.id.img_pintuan_people_head);
        assertEquals(R.drawable.head_no, shadowOf(empty.getDrawable()).getCreatedFromResId());
        // Tapping a member opens a dialog listing every member's name in the order they joined.
        members.performItemClick(members.getChildAt(0), 0, 0);
        settle();
        View heads = shown(detail, DialogPinHeadFragment.class).getDialog().findViewById(R.id.elv_pin);
        assertEquals(List.of("阿果", "鲜果达人"), visibleTexts(heads));

        tap(detail, R.id.tv_yaoqing);
        YaoQingFriendActivity invite = follow(detail, YaoQingFriendActivity.class);
        // The invite page repeats how many people are still needed.
        assertEquals("1", text(invite, R.id.tv_num));
        String link = "http://shop.example/mobile/pintuan/join_team?team_id=" + teamId;
        int before = OnekeyShare.getShared().size();
        tap(invite, R.id.rl_wx);
        OnekeyShare shared = OnekeyShare.getShared().get(before);
        // The share goes to WeChat friends with the join link, a title built from the goods name
        // and group price, and text built from the places left.
        assertEquals(List.of(Wechat.NAME, link, "烟台红富士苹果 3人团 拼团价¥19.90", "还差1人成团，快来和我一起拼吧！"),
                List.of(shared.getPlatform(), shared.getUrl(), shared.getTitle(), shared.getText()));
        tap(invite, R.id.rl_sm);
        DialogEQFragment qr = shown(invite, DialogEQFragment.class);
        // The QR dialog gets the same join link as its argument and draws the code from it.
        assertEquals(link, qr.getArguments().getString(DialogEQFragment.EQ_STRING));
        ImageView code = qr.getView().findViewById(R.id.img_code);
        // The code image is set after the dialog shows, so the test waits for the drawable.
        waitUntil(() -> code.getDrawable() != null);
    }

    @Test
    public void myGroupBuysFromTheMineTabShowEachTeamsStateAndRefreshAfterTheTeamPage() {
        friends("阿果", "小林", "老王");
        server.groupBuy(ME, "3", "0");                                                  // 48 hours, nobody joins
        // Moving the clock 49 hours past the 48-hour team ends it unfilled, so that order is
        // refunded before the list loads.
        server.store.advanceClock(49 * 3600);
        String open = server.groupBuy("13600000901", "1", "0");
        server.groupBuy(ME, "1", open);
        // The inner call runs first: the logged-in user opens a two-person egg team and the second
        // friend joins it, completing it.
        server.groupBuy("13600000902", "2", server.groupBuy(ME, "2", "0"));
        loginAs(ME);
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        tap(main, R.id.rl_pintuan_click);
        FightGroupActivity mine = follow(main, FightGroupActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // Three orders plus the pull-to-refresh header; the newest team is listed first.
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertEquals(List.of("京郊生态牧场", "土鸡蛋 30枚 2人团", "¥29.90", "x1", "共1件商品 合计:", "¥44.90", "拼团详情", "订单详情"),
                visibleTexts(row(list, 1)));                                            // completed
        assertTrue(visibleTexts(row(list, 2)).containsAll(List.of("拼团中 差1人", "烟台红富士苹果 3人团", "数量:10枚", "邀请好友")));
        assertTrue(visibleTexts(row(list, 3)).containsAll(List.of("平台自营", "拼团中人数不足", " 自营 五常大米 5kg 2人团", "申请退款")));
        JSONObject failed = server.store.row("orders", "group_id", "3");
        // The failed team's order is cancelled and its 79.00 paid online goes back to the balance,
        // logged with the order number.
        assertEquals(List.of("cancelled", 79.0), List.of(failed.getString("state"), failed.getDouble("refunded_money")));
        assertEquals("167.00", server.store.row("users", "user_id", "1").getString("user_money"));  // 88 + 79 paid online
        assertEquals("拼团失败退款 " + failed.getString("order_sn"), server.store.row("account_log", "user_id", "1").getString("change_desc"));

        click(row(list, 3), R.id.rl_pintuanxinxi);
        assertEquals("拼团失败", text(follow(mine, PintuanDetailActivity.class), R.id.tv_yaoqing));
        click(row(list, 2), R.id.rl_pintuanxinxi);
        PintuanDetailActivity detail = follow(mine, PintuanDetailActivity.class);
        assertEquals("邀请好友", text(detail, R.id.tv_yaoqing));
        server.groupBuy("13600000903", "1", open);                                     // the last place is taken meanwhile
        // Going back from the detail page finishes it, and the list page fetches its orders again
        // on return.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(detail.isFinishing());
        assertFalse(visibleTexts(row(list, 2)).contains("邀请好友"));                  // the list was fetched again
        // The third friend filled the team, so the user's apple order is now waiting to ship.
        assertEquals("await_ship", server.store.row("orders", "team_id", open).getString("state"));
    }

    @Test
    public void aTeamCanBeJoinedOnlyWhileItIsOpenAndItsCountdownRuns() {
        friends("阿果", "小林");
        loginAs(ME);
        address("101", "张三", "430000", "430100", "430104", "麓山南路 932 号", 1);
        address("102", "李四", "110000", "110100", "110105", "三里屯路 1 号", 0);
        // The first friend opens a two-person egg team, so one more member fills it.
        String eggs = server.groupBuy("13600000901", "2", "0");
        PinTuanActivity join = joinPage(eggs);
        tap(join, R.id.btn_pindan);                                                    // no specs: straight to checkout
        JieSuanPinActivity pay = follow(join, JieSuanPinActivity.class);
        assertEquals("该地址不在配送范围内，请更换收货地址", toast());                    // the farm delivers in Beijing only
        tap(pay, R.id.rl_address_click);
        pick(root(follow(pay, AddressListActivity.class)), "李四");
        assertEquals("收货地址:北京市 北京市 朝阳区 三里屯路 1 号", text(pay, R.id.tv_address));
        assertEquals("¥44.90", text(pay, R.id.tv_dai_money));                         // 29.90 + 15.00 cold-chain delivery
        // The last place is taken while checkout is open, so submitting is refused with a toast.
        server.groupBuy("13600000902", "2", eggs);                                     // someone else takes the place
        tap(pay, R.id.rl_commite);
        assertEquals("该团已满员", toast());
        join = joinPage(eggs);
        // A new join page shows the full team on a disabled button.
        assertEquals("该团已满员", text(join, R.id.btn_pindan));
        assertFalse(join.findViewById(R.id.btn_pindan).isEnabled());

        String apples = server.groupBuy("13600000901", "1", "0");
        server.groupBuy(ME, "1", apples);
        // A member of the team sees that they already joined instead of the join button.
        assertEquals("您已参加该团", text(joinPage(apples), R.id.btn_pindan));

        String late = server.groupBuy("13600000902", "2", "0");
        join = joinPage(late);
        // Moving the clock a full day ends the team after its page has loaded, so the page still
        // offers to join.
        server.store.advanceClock(24 * 3600);                                          // its day ends before the tap
        tap(join, R.id.btn_pindan);
        // The tap is refused with a toast and the server marks the team failed, so no order is
        // created.
        assertEquals("该团已结束", toast());
        assertEquals("failed", server.store.row("teams", "team_id", late).getString("status"));
        assertEquals("该团已结束", text(joinPage(late), R.id.btn_pindan));
        for (JSONObject o : server.store.table("orders")) {
            assertFalse("2".equals(o.getString("group_id")) && "1".equals(o.getString("user_id")));  // no egg order of mine
        }

        String soon = server.groupBuy("13600000901", "1", "0");
        // Setting end_time one second past now makes the page's countdown run out almost at once,
        // without moving the server clock.
        server.store.row("teams", "team_id", soon).put("end_time", server.store.now() + 1);
        PinTuanActivity ending = joinPage(soon);
        waitUntil(() -> "已结束".equals(text(ending, R.id.btn_pindan)));                 // the page's own countdown
        // When the countdown ends, the page disables the button by itself.
        assertFalse(ending.findViewById(R.id.btn_pindan).isEnabled());
    }
}
