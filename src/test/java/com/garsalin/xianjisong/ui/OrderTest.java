/*
 * Tests the order screens end to end against the test server. They cover the five state tabs and
 * their paging, cancelling and paying unpaid orders, logistics and receipt, the detail screen's
 * links, reviews, and return, refund and repair requests. Each test starts logged in, with a
 * default address and four photos on external storage. Orders are built through order(), which
 * places an order on the server and pushes it through payment, shipping, clock time and finishing
 * to the wanted state. Screens are driven by taps and followed into the screens they start,
 * results from the picker and scanner are handed back by handBack, and the server store is checked
 * after each step.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garsalin.xianjisong.ui.CartTest.checkoutAll;
import static com.garsalin.xianjisong.ui.CartTest.click;
import static com.garsalin.xianjisong.ui.CartTest.positive;
import static com.garsalin.xianjisong.ui.CartTest.root;
import static com.garsalin.xianjisong.ui.CartTest.shows;
import static com.garsalin.xianjisong.ui.CartTest.toggle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.GoodsDetailActivity;
import com.garsalin.xianjisong.ui.activity.JieSuanActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.OrderAcitvity;
import com.garsalin.xianjisong.ui.activity.OrderBackActivity;
import com.garsalin.xianjisong.ui.activity.OrderBackDeliveryActivity;
import com.garsalin.xianjisong.ui.activity.OrderBackListActiity;
import com.garsalin.xianjisong.ui.activity.OrderListActivty;
import com.garsalin.xianjisong.ui.activity.OrderPayActivity;
import com.garsalin.xianjisong.ui.activity.PhotoPickerActivity;
import com.garsalin.xianjisong.ui.activity.PingJiaOrderActivity;
import com.garsalin.xianjisong.ui.activity.QRCodeScanActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.activity.ShopDetailNewActivity;
import com.garsalin.xianjisong.ui.activity.TuiGoodsActivity;
import com.garsalin.xianjisong.ui.activity.TuiOrderActivity;
import com.garsalin.xianjisong.ui.activity.WebViewKeFuActivity;
import com.garsalin.xianjisong.ui.activity.XiuGoodsActivity;
import com.garsalin.xianjisong.view.DialogFragmentWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** My orders: the state tabs, cancel, pay, receipt, logistics, detail, reviews and after-sale requests. */
public class OrderTest extends ShopTestBase {
    private static final String USER = "13800000000";

    @Before
    public void loggedInWithAnAddressAndPhotosOnTheDevice() throws Exception {
        loginAs(USER);
        server.store.table("addresses").add(new JSONObject(true).fluentPut("address_id", "101").fluentPut("user_id", "1")
                .fluentPut("consignee", "张三").fluentPut("mobile", "13900001111").fluentPut("province", "430000")
                .fluentPut("city", "430100").fluentPut("district", "430104").fluentPut("township", "")
                .fluentPut("address", "麓山南路 932 号").fluentPut("is_default", 1));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Four copies of one PNG are written to external storage, so the photo picker lists
        // exactly four; pickPhotos waits for that count.
        byte[] png = Files.readAllBytes(new File("stubs/shop-server/placeholder.png").toPath());
        for (String name : new String[]{"Pictures/a.png", "Pictures/b.png", "DCIM/Camera/c.png", "DCIM/Camera/d.png"}) {
            File f = new File(Environment.getExternalStoragePublicDirectory(null), name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), png);
        }
    }

    private JSONObject order(String id) {
        return server.store.row("orders", "order_id", id);
    }

    /** An order of num of the goods, checked out and then moved along as the shop and time would, to the state. */
    private String order(String goodsId, int num, String state) {
        String id = server.placeOrder(USER, goodsId, num);
        // Every state except await_pay starts with the payment confirmed.
        if (!state.equals("await_pay")) {
            server.confirmPayment(order(id).getString("log_id"));
        }
        if (state.matches("await_receipt|await_comment|finished")) {
            // Shipped orders get waybill SF10 plus the order id, which the logistics checks rely
            // on.
            server.ship(id, "顺丰速运", "SF10" + id);
        }
        if (state.equals("await_comment")) {
            server.store.advanceClock(7 * 86400 + 60);   // taken as received a week after shipping, when next read
            // The check below reads the store directly, so it still expects await_receipt, while
            // the screens show the order as to be reviewed.
            state = "await_receipt";
        }
        if (state.equals("finished")) {
            server.finish(id);
        }
        // Fails here if the server did not reach the state, rather than in a later screen check.
        assertEquals(state, order(id).getString("state"));
        return id;
    }

    private static OrderListActivty orders(int index) {
        // index chooses the tab. The tests use 0 for all, 1 for unpaid, 2 for unshipped, 3 for
        // awaiting receipt and 4 for awaiting review.
        return open(OrderListActivty.class, new Intent(app(), OrderListActivty.class).putExtra("index", index));
    }

    private static OrderAcitvity detail(String id) {
        return open(OrderAcitvity.class, new Intent(app(), OrderAcitvity.class).putExtra("orderId", id));
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.refresh_list_view)).getRefreshableView();
    }

    private static int rows(Activity a) {
        return list(a).getAdapter().getCount() - 1;    // the pull header
    }

    private static View row(Activity a, int i) {
        // getChildAt counts visible views, so child 0 is the pull header and data row i is child i
        // + 1. This relies on the list being scrolled to its top.
        return list(a).getChildAt(i + 1);
    }

    private static View row(Activity a, String text) {
        for (int i = 0; i < rows(a); i++) {
            if (visibleTexts(row(a, i)).contains(text)) {
                return row(a, i);
            }
        }
        // A missing row fails the test, naming the text sought.
        throw new AssertionError("no row shows " + text);
    }

    /** The i-th goods line of the order detail. */
    private static View line(OrderAcitvity a, int i) {
        return ((AdapterView<?>) a.findViewById(R.id.elv_orders_item)).getChildAt(i);
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView options = dialog.findViewById(R.id.lv_dialog_list);
        // The position also serves as the row id. settle lets the choice apply before the next
        // check.
        options.performItemClick(options.getChildAt(position), position, position);
        settle();
    }

    /** Drags the list as a user pulls: up at its end for the next page, down at its top to refresh. */
    private static void drag(Activity a, boolean up) {
        PullToRefreshBase<?> pull = a.findViewById(R.id.refresh_list_view);
        // Up selects the last row, so the drag starts at the end; down selects position 0, the
        // header. On a 1000 px list, an up drag runs from y 750 to y 250.
        list(a).setSelection(up ? list(a).getCount() - 1 : 0);
        idleFor(Duration.ofMillis(100));
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * (up ? 3 : 1) / 4f;
        float step = (up ? -1 : 1) * pull.getHeight() / 10f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 5 * step, 0));
        settle();
    }

    /** The screen gets the result of the one it opened, which has finished. */
    private static void handBack(Activity screen, Activity opened) {
        // receiveResult matches the screen's pending request by the intent it started, then
        // delivers the result code and data the opened screen set.
        shadowOf(screen).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        settle();
    }

    /** In the picker the screen opened: taps the photos at the positions and "完成". */
    private static void pickPhotos(Activity screen, int... positions) {
        PhotoPickerActivity picker = follow(screen, PhotoPickerActivity.class);
        AdapterView<?> grid = picker.findViewById(R.id.gv_photos);
        // The grid fills in later, so this waits until all four photos written in setup are
        // listed.
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        for (int p : positions) {
            // Each tap toggles one photo, by its grid position.
            grid.performItemClick(grid.getChildAt(p), p, p);
        }
        tap(picker, R.id.tv_commit);
        handBack(screen, picker);
    }

    /** An after-sale screen's "add" tile, then the photos. */
    private static void addPhotos(Activity screen, int... positions) {
        ((AdapterView<?>) screen.findViewById(R.id.gv_discuss_img)).performItemClick(null, 0, 0);
        // Position 0 of the photo grid is the add tile while there is room, and tapping it opens
        // the picker.
        pickPhotos(screen, positions);
    }

    /** Types the quantity into the screen's number dialog. */
    private static void number(Activity a, String typed) {
        tap(a, R.id.rl_select_5);
        // The dialog is the latest one recorded, which the tap above opened.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.et_dialog_edit)).setText(typed);
        positive(ask);
    }

    private static void stars(View v, int id, int n) {
        ((RatingBar) v.findViewById(id)).setRating(n);
    }

    private static int drawable(Activity a, int id) {
        // The resource id the ImageView's drawable was created from, so icons are compared by id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ordersInTheFiveTabsPageByPageAgreeWithTheMineTab() {
        // Eleven orders are built: 8 unpaid, 1 to ship, 1 whose week has passed so it reads as to
        // be reviewed, and 1 finished.
        for (int i = 0; i < 8; i++) {
            order("3", 1, "await_pay");
        }
        order("5", 2, "await_ship");
        order("4", 1, "await_comment");
        order("2", 1, "finished");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        assertEquals(List.of(R.drawable.icon_pay_msg, R.drawable.icon_fahuo_msg, R.drawable.icon_shouhuo, R.drawable.icon_pingjia_msg),
                List.of(drawable(main, R.id.im_to_pay), drawable(main, R.id.im_to_fahuo), drawable(main, R.id.im_to_receive),
                        drawable(main, R.id.im_to_judge)));

        tap(main, R.id.rl_all_orders);
        OrderListActivty list = follow(main, OrderListActivty.class);
        // The all tab shows 10 orders on the first page, and the 11th after dragging up.
        assertEquals(10, rows(list));
        assertTrue(shows(list, "已完成") && shows(list, "待评价"));
        drag(list, true);
        assertEquals(11, rows(list));
        tap(list, R.id.rl_click1);
        assertEquals(8, rows(list));
        // The 41.90 total is the 29.90 price plus 12.0 shipping.
        assertEquals(List.of("南国果园旗舰店", "待付款", "烟台红富士苹果 10枚", "数量:10枚", "¥29.90", "x1", "共1件商品 合计:",
                "¥41.90", "(含运费:¥12.0)", "取消订单", "付款"), visibleTexts(row(list, 0)));
        tap(list, R.id.rl_click2);
        assertEquals(1, rows(list));
        assertTrue(visibleTexts(row(list, 0)).containsAll(List.of("绿田蔬果铺", "待发货", "有机上海青 500g", "x2", "申请退款")));
        tap(list, R.id.rl_click3);
        // The week-old shipped order reads as to be reviewed, so the receipt tab is empty.
        assertEquals(0, rows(list));
        assertTrue(shows(list, "暂无待收货订单"));
        tap(list, R.id.rl_click4);
        assertEquals(1, rows(list));
        assertTrue(visibleTexts(row(list, 0)).containsAll(List.of("阳光玫瑰葡萄 2串", "待评价", "查看物流", "评价")));
    }

    @Test
    public void cancelAnUnpaidOrderThenPayTheOther() {
        // The first order takes 2 of goods 3, so the test can check that cancelling returns them
        // to stock.
        String first = order("3", 2, "await_pay");
        order("6", 1, "await_pay");
        OrderListActivty list = orders(1);
        click(row(list, "烟台红富士苹果 10枚"), R.id.rl_canlce);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("cancelled", order(first).getString("state"));
        // Cancelling puts the 2 back, restoring 500 in stock, and sets the payment log's amount to
        // zero.
        assertEquals(500, server.store.row("goods", "goods_id", "3").getIntValue("goods_number"));
        assertEquals(0.0, server.store.row("pay_logs", "log_id", order(first).getString("log_id")).getDoubleValue("amount"), 0.001);
        // Only the other unpaid order is left in the tab.
        assertEquals(1, rows(list));

        click(row(list, 0), R.id.rl_fukuan);
        OrderPayActivity pay = follow(list, OrderPayActivity.class);
        assertEquals("¥22.8", text(pay, R.id.tv_commite_price));                        // 12.80 + 10.00 shipping
    }

    @Test
    public void logisticsOfAShippedOrderThenConfirmItsReceipt() {
        String id = order("2", 1, "await_receipt");
        OrderListActivty list = orders(3);
        click(row(list, 0), R.id.tv_wuliu);
        // The logistics dialog is the only fragment, so it sits at index 0.
        DialogFragmentWindow window = (DialogFragmentWindow) list.getSupportFragmentManager().getFragments().get(0);
        List<String> texts = visibleTexts(window.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("物流信息", "待收货", "顺丰速运", "SF10" + id,
                "商家已发货，顺丰速运 运单号 SF10" + id)));
        window.getDialog().findViewById(R.id.rl_close).performClick();
        settle();

        click(row(list, 0), R.id.rl_sure);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("await_comment", order(id).getString("state"));
        // Confirming receipt moves the order to await_comment and out of the receipt tab.
        assertEquals(0, rows(list));

        order("4", 1, "await_receipt");                 // in the 全部 tab the row stays, now to be reviewed
        OrderListActivty all = orders(0);
        click(row(all, "阳光玫瑰葡萄 2串"), R.id.rl_sure);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        // In the all tab, the same row updates in place to the review state.
        assertTrue(visibleTexts(row(all, "阳光玫瑰葡萄 2串")).containsAll(List.of("待评价", "评价")));
    }

    @Test
    public void detailShowsMoneyTimesAndCountdownAndLeadsToChatGoodsAndShop() {
        String id = order("2", 1, "await_receipt");
        OrderListActivty list = orders(0);
        click(row(list, 0), R.id.ll_toOrder);
        OrderAcitvity detail = follow(list, OrderAcitvity.class);
        List<String> texts = visibleTexts(root(detail));
        // 128.00 of goods plus 12.0 shipping gives the 140.00 total.
        assertTrue(texts.toString(), texts.containsAll(List.of("待收货", "收货人:张三", "电话:13900001111",
                "收货地址:湖南省 长沙市 岳麓区 麓山南路 932 号", "南国果园旗舰店", "泰国金枕榴莲 约3kg", "¥128.00", "¥128.0", "¥12.0",
                "¥140.00", "订单编号：" + order(id).getString("order_sn"), "查看物流", "确认收货")));
        // A paid order shows no amount due, no card line and no pay button.
        assertTrue(texts.toString(), !texts.contains("需付款") && !texts.contains("储值卡") && !texts.contains("付款"));
        // Auto-confirm comes 7 days after shipping. With a few seconds passed, the countdown reads
        // 6 days 23 hours 59 minutes and 50-odd seconds.
        waitUntil(() -> text(detail, R.id.tv_order_content).matches("还剩6天23小时59分5\\d秒自动确认"));

        tap(detail, R.id.rl_kefu);
        // Opening the chat creates chat row 1, tied to this order and supplier 1. Its page is the
        // server's chat_1.
        assertEquals(server.base() + "/page/chat_1", follow(detail, WebViewKeFuActivity.class).getIntent().getStringExtra("web_url"));
        JSONObject c = server.store.row("chats", "chat_id", "1");
        assertEquals(List.of("order", id, "1"), List.of(c.getString("type"), c.getString("id"), c.getString("supplier_id")));
        ((AdapterView<?>) detail.findViewById(R.id.elv_orders_item)).performItemClick(line(detail, 0), 0, 0);
        // Tapping a goods line opens that goods' page; tapping the shop name opens the shop.
        assertEquals("2", follow(detail, GoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
        tap(detail, R.id.tv_shop_name);
        assertEquals("1", follow(detail, ShopDetailNewActivity.class).getIntent().getStringExtra("Shop_id"));
    }

    @Test
    public void reviewAnOrderWithStarsTextPhotosAndShopScoresThenTheGoodsPageShowsIt() {
        String id = order("2", 1, "await_comment");
        OrderListActivty list = orders(4);
        click(row(list, 0), R.id.rl_pingjia);
        PingJiaOrderActivity review = follow(list, PingJiaOrderActivity.class);
        View goods = ((ListView) review.findViewById(R.id.lv_goods)).getChildAt(0);
        // Four stars for the goods. Position 0 of the photo grid is the add tile.
        stars(goods, R.id.ratingbar_goods, 4);
        ((EditText) goods.findViewById(R.id.et_commit_content)).setText("榴莲很香，包装结实");
        AdapterView<?> photos = goods.findViewById(R.id.gv_discuss_img);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.riv_photo_item).performClick();
        pickPhotos(review, 0, 2);
        // The row is looked up again, because the list redraws its rows when the photos come back.
        goods = ((ListView) review.findViewById(R.id.lv_goods)).getChildAt(0);
        assertEquals(3, ((AdapterView<?>) goods.findViewById(R.id.gv_discuss_img)).getAdapter().getCount());   // 2 + "add"
        stars(root(review), R.id.ratingbar_shop1, 5);
        stars(root(review), R.id.ratingbar_shop2, 4);
        stars(root(review), R.id.ratingbar_shop3, 5);
        // The anonymous toggle makes the comment's user name 匿名用户.
        tap(review, R.id.img_niming);
        tap(review, R.id.rl_title_right);
        assertEquals("评价成功", toast());
        idleFor(Duration.ofSeconds(1));
        assertTrue(review.isFinishing());

        JSONObject comment = server.store.row("comments", "order_id", id);
        // The comment stores the four stars, the text, the anonymous name and the two photos.
        assertEquals(List.of("2", 4, "榴莲很香，包装结实", "匿名用户", 2), List.of(comment.getString("goods_id"),
                comment.getIntValue("rank"), comment.getString("content"), comment.getString("user_name"), comment.getJSONArray("pics").size()));
        // The three shop ratings 5, 4 and 5 are stored as the server, send and shipping ranks.
        assertTrue(server.store.row("shop_ranks", "order_id", id).toJSONString().contains("\"server_rank\":5,\"send_rank\":4,\"shipping_rank\":5"));
        // Reviewing finishes the order, so the review tab empties.
        assertEquals("finished", order(id).getString("state"));
        assertEquals(0, rows(list));

        GoodsDetailActivity page = open(GoodsDetailActivity.class, new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", "2"));
        tap(page, R.id.ll_select2);
        assertTrue(shows(page, "1人评价") && shows(page, "榴莲很香，包装结实") && shows(page, "匿名用户"));
    }

    @Test
    public void reviewScreenChecks() {
        String id = order("3", 1, "await_comment");
        PingJiaOrderActivity review = open(PingJiaOrderActivity.class, new Intent(app(), PingJiaOrderActivity.class).putExtra("orderId", id));
        View goods = ((ListView) review.findViewById(R.id.lv_goods)).getChildAt(0);
        // Each submit names the first missing field, and the loop fills that field before the next
        // submit, so the five messages come in order. The last pass sets the second shop score
        // again and never the third, so nothing is submitted.
        String[] says = {"请给商品打分！", "请给每个商品填写评价内容！", "请给店铺服务态度打分！", "请给店铺发货速度打分！", "请给店铺物流服务打分！"};
        for (int i = 0; i < says.length; i++) {
            tap(review, R.id.rl_title_right);
            assertEquals(says[i], toast());
            if (i == 0) {
                stars(goods, R.id.ratingbar_goods, 5);
            } else if (i == 1) {
                ((EditText) goods.findViewById(R.id.et_commit_content)).setText("好");
            } else {
                // For i = 2 the first shop score is set; for i = 3 and 4, the second.
                stars(root(review), i == 2 ? R.id.ratingbar_shop1 : R.id.ratingbar_shop2, 3);
            }
        }
        assertTrue(server.store.table("comments").size() == 8 && "await_comment".equals(order(id).getString("state")));
    }

    @Test
    public void returnOneGoodsLineShipItBackAndGetTheRefund() {
        // Three of goods 3, at 29.90 each.
        String id = order("3", 3, "await_comment");
        OrderAcitvity detail = detail(id);
        click(line(detail, 0), R.id.rl_tuikuan);
        TuiGoodsActivity back = follow(detail, TuiGoodsActivity.class);
        tap(back, R.id.rl_select_3);
        // Reason option 0 is 商品质量问题.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
        number(back, "2");
        // Returning 2 of the 3 gives 2 × 29.90 = 59.8.
        assertEquals(List.of("退货退款", "商品质量问题", "2", "59.8"), List.of(text(back, R.id.tv_tuihuo), text(back, R.id.tv_tuihuo_yuanyin),
                text(back, R.id.tv_tuihuo_num), text(back, R.id.tv_money)));
        type(back, R.id.et_commit_content, "有两个磕伤");
        addPhotos(back, 1);
        tap(back, R.id.tv_commit);
        assertEquals("申请已提交，请等待商家处理", toast());
        JSONObject request = server.store.row("backs", "order_id", id);
        // The request is stored with back_type 1, and the quantity is kept per goods line.
        assertEquals(List.of("1", "2", "商品质量问题", "有两个磕伤", 1), List.of(request.getString("back_type"),
                request.getJSONArray("goods_list").getJSONObject(0).getString("back_goods_number"),
                request.getString("back_reason_option"), request.getString("back_reason"), request.getJSONArray("pics").size()));
        idleFor(Duration.ofSeconds(1));
        assertTrue(back.isFinishing());
        assertTrue(shows(detail, "退货退款已申请"));

        OrderListActivty orders = orders(0);
        tap(orders, R.id.rl_title_right);
        OrderBackListActiity requests = follow(orders, OrderBackListActiity.class);
        assertTrue(visibleTexts(row(requests, 0)).containsAll(List.of("南国果园旗舰店", "待商家处理", "最多退款:", "¥59.80", "x2", "取消申请")));
        // After the shop agrees, refreshing the list shows the step that asks for the return
        // shipment.
        server.agreeBack(request.getString("back_id"));
        drag(requests, false);
        assertTrue(visibleTexts(row(requests, 0)).containsAll(List.of("商家已同意，请寄回商品", "退款金额:", "填写物流")));

        click(row(requests, 0), R.id.rl_chakan);
        OrderBackDeliveryActivity shipment = follow(requests, OrderBackDeliveryActivity.class);
        tap(shipment, R.id.rl_select_1);
        // Carrier option 1 is 中通快递. The waybill comes back from the text typed on the scan screen.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
        tap(shipment, R.id.img_scan);
        QRCodeScanActivity scan = follow(shipment, QRCodeScanActivity.class);
        type(scan, R.id.et_scan_text, "ZT7788");
        tap(scan, R.id.tv_scan_ok);
        handBack(shipment, scan);
        type(shipment, R.id.et_commit_content, "已用原箱寄回");
        tap(shipment, R.id.tv_commit);
        assertEquals("提交成功", toast());
        assertEquals(List.of("returning", "中通快递", "ZT7788", "已用原箱寄回"), List.of(request.getString("status"),
                request.getString("shipping_name"), request.getString("invoice_no"), request.getString("message")));
        // Once the shipment is entered, the 填写物流 action is gone.
        assertTrue(!shows(requests, "填写物流"));

        // Receiving the goods refunds 59.80 to the balance and logs it against the order number.
        server.receiveBack(request.getString("back_id"));
        assertEquals("147.80", server.store.row("users", "user_id", "1").getString("user_money"));     // 88.00 + 59.80
        assertEquals("订单退款 " + order(id).getString("order_sn"), server.store.row("account_log", "user_money", 59.8).getString("change_desc"));
        click(row(requests, 0), R.id.ll_toOrder);
        OrderBackActivity info = follow(requests, OrderBackActivity.class);
        assertEquals(List.of("退货退款：退款完成", "承运商家:中通快递", "运单编号:ZT7788"),
                List.of(text(info, R.id.tv_wuliu_sate), text(info, R.id.tv_wuliu_shop), text(info, R.id.tv_wuliu_no)));
        List<String> history = visibleTexts(info.findViewById(R.id.elv_orders_item));
        assertTrue(history.toString(), history.containsAll(List.of("退款完成", "买家已寄回商品", "中通快递 ZT7788，留言：已用原箱寄回")));
    }

    @Test
    public void refundAWholeUnshippedOrderToCardAndBalanceAfterCancellingAFirstRequest() {
        // Two of goods 3 at 29.9 each: 59.80 of goods plus 12.00 shipping makes 71.80.
        server.store.table("cart").add(JSONObject.parseObject("{\"rec_id\":\"101\",\"user_id\":\"1\",\"goods_id\":\"3\",\"supplier_id\":\"1\","
                + "\"goods_attr_id\":\"21\",\"goods_attr\":\"数量:10枚\",\"goods_number\":2,\"goods_price\":29.9,\"is_exchange\":0}"));
        JieSuanActivity checkout = checkoutAll(open(ShopCarActivity.class));
        toggle(checkout, R.id.button_valuecard_switch);                                   // 50.00 of 71.80 from the card
        tap(checkout, R.id.rl_commite);
        JSONObject o = server.store.table("orders").get(0);
        server.confirmPayment(o.getString("log_id"));                                     // the other 21.80 paid online

        OrderListActivty list = orders(2);
        // Two attempts: the first request is cancelled from the request list, and the second is
        // kept.
        for (int attempt = 0; attempt < 2; attempt++) {
            click(row(list, 0), R.id.rl_tuikuan);
            TuiOrderActivity refund = follow(list, TuiOrderActivity.class);
            // The refund is the goods' 59.80, without the 12.00 shipping.
            assertEquals(List.of("¥", "59.80", "(退还至鲜币/V币中，不含发货邮费12.00元)"), List.of(text(refund, R.id.fuhao),
                    text(refund, R.id.tv_money), text(refund, R.id.tv_money_1)));
            type(refund, R.id.et_commit_content, "买错了");
            addPhotos(refund, 3);
            tap(refund, R.id.tv_commit);
            assertEquals("退款申请已提交，请等待商家处理", toast());
            assertEquals("退款中", ((TextView) row(list, 0).findViewById(R.id.tv_order_tag)).getText().toString());
            if (attempt == 0) {
                tap(list, R.id.rl_title_right);
                OrderBackListActiity requests = follow(list, OrderBackListActiity.class);
                click(row(requests, 0), R.id.rl_cancel);
                positive(ShadowAlertDialog.getLatestAlertDialog());
                assertEquals("已取消申请", toast());
                assertEquals(0, rows(requests));
                // Re-selecting the unshipped tab shows the order again for the second attempt.
                tap(list, R.id.rl_click2);
            }
        }
        // backs keeps both requests: index 0 is the cancelled one and index 1 the live one.
        JSONObject request = server.store.table("backs").get(1);
        // A whole-order refund is flagged whole and stored with back_type 4.
        assertEquals(List.of(1, "4", "买错了", 1, "pending"), List.of(request.getIntValue("whole"), request.getString("back_type"),
                request.getString("back_reason"), request.getJSONArray("pics").size(), request.getString("status")));
        assertEquals("cancelled", server.store.table("backs").get(0).getString("status"));

        server.agreeBack(request.getString("back_id"));
        JSONObject user = server.store.row("users", "user_id", "1");
        // The 59.80 is split: 50.00 back to the card and 59.80 − 50.00 = 9.80 to the balance.
        assertEquals(List.of("50.00", "97.80"), List.of(user.getString("valuecard_money"), user.getString("user_money")));
        assertEquals(50.0, server.store.row("valuecard_log", "change_desc", "订单退款 " + o.getString("order_sn")).getDoubleValue("valuecard_money"), 0.001);
        assertEquals(9.8, server.store.row("account_log", "change_desc", "订单退款 " + o.getString("order_sn")).getDoubleValue("user_money"), 0.001);
        // The refunded order is cancelled, and its 2 units go back to stock.
        assertEquals(List.of("cancelled", 500), List.of(o.getString("state"), server.store.row("goods", "goods_id", "3").getIntValue("goods_number")));
        tap(list, R.id.rl_click0);
        // In the all tab the order shows as refunded.
        assertTrue(visibleTexts(row(list, 0)).contains("已退款"));
    }

    @Test
    public void askForARepairOfAFinishedOrdersGoodsWithinItsQuantity() {
        String id = order("4", 2, "finished");
        OrderAcitvity detail = detail(id);
        assertTrue(visibleTexts(line(detail, 0)).contains("申请维修"));
        click(line(detail, 0), R.id.rl_weixiu);
        XiuGoodsActivity repair = follow(detail, XiuGoodsActivity.class);
        // 5 is typed, but the quantity is held to the 2 bought.
        number(repair, "5");
        assertEquals("2", text(repair, R.id.tv_tuihuo_num));                            // no more than bought
        type(repair, R.id.et_commit_content, "一串有破损");
        addPhotos(repair, 0, 1);
        tap(repair, R.id.tv_commit);
        JSONObject request = server.store.row("backs", "order_id", id);
        // A repair is stored with back_type 3.
        assertEquals(List.of("3", "2", "一串有破损", 2, "pending"), List.of(request.getString("back_type"),
                request.getJSONArray("goods_list").getJSONObject(0).getString("back_goods_number"), request.getString("back_reason"),
                request.getJSONArray("pics").size(), request.getString("status")));
        assertTrue(shows(detail, "维修已申请"));
    }

    @Test
    public void afterSaleScreensCheckReasonQuantityPhotosCarrierAndWaybill() {
        String id = order("3", 3, "await_receipt");
        OrderAcitvity detail = detail(id);
        click(line(detail, 0), R.id.rl_tuikuan);
        TuiGoodsActivity back = follow(detail, TuiGoodsActivity.class);
        tap(back, R.id.tv_commit);
        assertEquals("请选择退货原因", toast());
        tap(back, R.id.rl_select_1);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertEquals("仅退款（或按比例退款）", text(back, R.id.tv_tuihuo));
        // The quantity is kept between 1 and the 3 bought: 9 becomes 3, and 0 becomes 1.
        number(back, "9");
        assertEquals("3", text(back, R.id.tv_tuihuo_num));                              // as many as bought
        number(back, "0");
        assertEquals("1", text(back, R.id.tv_tuihuo_num));
        // Four photos are picked. The fourth is refused, and at three the add tile is gone.
        addPhotos(back, 0, 1, 2, 3);
        assertEquals("最多选择3张", toast());
        assertEquals(3, ((AdapterView<?>) back.findViewById(R.id.gv_discuss_img)).getAdapter().getCount());   // no "add" left
        assertTrue(server.store.table("backs").isEmpty());

        // The shipment form is opened directly with a back id, while no request is stored.
        OrderBackDeliveryActivity shipment = open(OrderBackDeliveryActivity.class,
                new Intent(app(), OrderBackDeliveryActivity.class).putExtra("backid", "7"));
        tap(shipment, R.id.tv_commit);
        assertEquals("请选择物流公司", toast());
        tap(shipment, R.id.rl_select_1);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
        tap(shipment, R.id.tv_commit);
        assertEquals("请填写快递单号", toast());
        tap(shipment, R.id.img_scan);
        QRCodeScanActivity scan = follow(shipment, QRCodeScanActivity.class);
        // Confirming the scan with nothing typed returns no waybill.
        tap(scan, R.id.tv_scan_ok);
        handBack(shipment, scan);
        assertEquals("快递单号获取失败！", toast());
        assertTrue(server.store.table("backs").isEmpty());
    }
}
