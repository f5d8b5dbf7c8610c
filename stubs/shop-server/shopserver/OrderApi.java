// Shop server stand-in (see ShopServer): the user's orders (list by state, detail, cancel, confirm receipt,
// logistics), order reviews, and after-sale requests (refund / return / repair of a goods line, refund of a whole
// order, the return shipment) — and what the shop does to them (ship, finish, agree to a request, receive returned
// goods), which tests ask for through ShopServer.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class OrderApi {
    /** A shipped order is taken as received this long after shipping. */
    static final long AUTO_CONFIRM = 7 * 86400;
    private static final int PER_PAGE = 10;
    /** back_type as the app sends it. */
    static final String RETURN = "1", REFUND = "4", REPAIR = "3";
    /** backs.status */
    static final String PENDING = "pending", AGREED = "agreed", RETURNING = "returning", DONE = "done", CANCELLED = "cancelled";
    private static final String[] STATES = {Orders.AWAIT_PAY, Orders.AWAIT_SHIP, Orders.AWAIT_RECEIPT, Orders.AWAIT_COMMENT,
            Orders.FINISHED, Orders.CANCELLED, Orders.AWAIT_TEAM};
    private static final String[] STATE_NAMES = {"待付款", "待发货", "待收货", "待评价", "已完成", "已取消", "待成团"};
    private final Store store;

    OrderApi(ShopServer server) {
        store = server.store;
        server.on("order/order_list", this::orderList);
        server.on("order/order_info", r -> StartApi.obj("order_detail", view(store, order(r))));
        server.on("order/cancel_order", this::cancel);
        server.on("order/received", this::received);
        server.on("order/order_delivery", this::delivery);
        server.on("comment/order_comment_detail", this::commentDetail);
        server.on("comment/order_comment_add", this::commentAdd);
        server.on("back/back_goods_detail", r -> lineDetail(r, false));
        server.on("back/back_repair_detail", r -> lineDetail(r, true));
        server.on("back/back_goods_add", this::lineBackAdd);
        server.on("back/back_order_detail", this::orderBackDetail);
        server.on("back/back_order_add", this::orderBackAdd);
        server.on("back/back_list", this::backList);
        server.on("back/cancel_back_order", this::backCancel);
        server.on("back/back_info", this::backInfo);
        server.on("back/get_delivery_list", r -> store.table("back_shippings"));
        server.on("back/back_delivery_add", this::backDelivery);
    }

    // ---- orders ----

    /** The key's user's order of order_id (auto-confirmed when its time has come). */
    private JSONObject order(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject o = store.find("orders", "order_id", r.param("order_id"));
        if (o == null || !o.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("订单不存在");
        }
        PintuanApi.refresh(store);
        autoConfirm(store, o);
        return o;
    }

    private static boolean in(JSONObject o, String... states) {
        for (String s : states) {
            if (s.equals(o.getString("state"))) {
                return true;
            }
        }
        return false;
    }

    /** A shipped order whose AUTO_CONFIRM time has passed is received. */
    static void autoConfirm(Store store, JSONObject o) {
        if (in(o, Orders.AWAIT_RECEIPT) && store.now() >= o.getLongValue("shipping_time") + AUTO_CONFIRM) {
            receive(store, o);
        }
    }

    /** Every order of the user brought up to date: group-buy teams, receipts due (the user centre's counts call this too). */
    static void autoConfirmAll(Store store, String userId) {
        PintuanApi.refresh(store);
        for (JSONObject o : store.where("orders", "user_id", userId)) {
            autoConfirm(store, o);
        }
    }

    /** Receipt confirmed: requests for goods not yet agreed to are cancelled ("正在退货的申请将被取消"). */
    private static void receive(Store store, JSONObject o) {
        o.put("receive_time", store.now());
        for (JSONObject b : store.where("backs", "order_id", o.getString("order_id"))) {
            if (PENDING.equals(b.getString("status")) && !REPAIR.equals(b.getString("back_type"))) {
                b.put("status", CANCELLED);
                log(store, b, "申请已取消", "买家已确认收货", 0);
            }
        }
        Orders.setState(store, o, Orders.AWAIT_COMMENT);
    }

    private static double paid(JSONObject o) {
        return Orders.money(o.getDoubleValue("valuecard") + o.getDoubleValue("surplus")
                + (o.getLongValue("pay_time") > 0 ? o.getDoubleValue("order_amount") : 0));
    }

    /** Money that can still go back to the user: what was paid, less shipping and earlier refunds. */
    private static double refundable(JSONObject o) {
        return Math.max(0, Orders.money(paid(o) - o.getDoubleValue("shipping_fee") - o.getDoubleValue("refunded_card")
                - o.getDoubleValue("refunded_money")));
    }

    /** The order's open (not cancelled) after-sale request for the whole order, or for the goods line (rec_id). */
    private static JSONObject openBack(Store store, JSONObject o, String recId) {
        JSONObject found = null;
        for (JSONObject b : store.where("backs", "order_id", o.getString("order_id"))) {
            if (CANCELLED.equals(b.getString("status"))) {
                continue;
            }
            if (b.getIntValue("whole") == 1) {
                found = b;
            }
            for (Object g : b.getJSONArray("goods_list")) {
                if (recId != null && recId.equals(((JSONObject) g).getString("rec_id"))) {
                    found = b;
                }
            }
        }
        return found;
    }

    /** What the goods line offers: 1 return button, 2 repair button, 3 return asked for, 4 repair asked for. */
    private static int returnState(Store store, JSONObject o, JSONObject line) {
        JSONObject b = openBack(store, o, line.getString("rec_id"));
        if (b != null) {
            return REPAIR.equals(b.getString("back_type")) ? 4 : 3;
        }
        return in(o, Orders.AWAIT_RECEIPT, Orders.AWAIT_COMMENT) ? 1 : in(o, Orders.FINISHED) ? 2 : 0;
    }

    /** An order as the app's Order bean reads it (list row and detail). */
    static JSONObject view(Store store, JSONObject o) {
        int state = 0;
        for (int i = 0; i < STATES.length; i++) {
            state = STATES[i].equals(o.getString("state")) ? i : state;
        }
        boolean exchange = o.getIntValue("is_exchange") == 1;
        JSONObject whole = openBack(store, o, null);
        String name = STATE_NAMES[state];
        if (in(o, Orders.CANCELLED) && o.getLongValue("refund_time") > 0) {
            name = "已退款";
        } else if (in(o, Orders.AWAIT_SHIP) && whole != null) {
            name = "退款中";
        }
        List<JSONObject> goods = new ArrayList<>();
        for (Object x : o.getJSONArray("goods_list")) {
            JSONObject g = (JSONObject) x;
            goods.add(StartApi.obj("goods_id", g.getString("goods_id"), "product_id", g.getString("rec_id"),
                    "goods_name", g.getString("goods_name"), "goods_attr", g.getString("goods_attr"),
                    "goods_price", exchange ? g.getString("exchange_integral") : Orders.text(g.getDoubleValue("goods_price")),
                    "goods_number", g.getString("goods_number"), "goods_img", store.img("goods_" + g.getString("goods_id")),
                    "supplier_id", o.getString("supplier_id"), "return_goods_state", returnState(store, o, g)));
        }
        double total = Orders.money(o.getDoubleValue("goods_amount") - o.getDoubleValue("bonus")
                + o.getDoubleValue("shipping_fee") + o.getDoubleValue("tax"));
        JSONObject point = store.find("pickups", "id", o.getString("pickup_id"));
        JSONObject v = StartApi.obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"),
                "log_id", o.getString("log_id"), "user_id", o.getString("user_id"), "supplier_id", o.getString("supplier_id"),
                "supplier_name", Orders.shopName(store, o.getString("supplier_id")), "order_state", state, "order_state_name", name,
                "is_exchange", exchange, "total_fee", exchange ? o.getString("integral") : Orders.text(total), "goods_list", goods,
                "goods_amount", o.getDoubleValue("goods_amount"), "shipping_fee", o.getDoubleValue("shipping_fee"),
                "bonus", o.getDoubleValue("bonus"), "valuecard", o.getDoubleValue("valuecard"), "surplus", o.getDoubleValue("surplus"),
                "tax", o.getDoubleValue("tax"), "intergral", o.getIntValue("integral"), "real_fee", paid(o),
                "order_amount", in(o, Orders.AWAIT_PAY) ? o.getDoubleValue("order_amount") : 0.0,
                "add_time", o.getLongValue("add_time"), "pay_time", o.getLongValue("pay_time"),
                "shipping_time", o.getLongValue("shipping_time"),
                "receive_time_left", in(o, Orders.AWAIT_RECEIPT) ? o.getLongValue("shipping_time") + AUTO_CONFIRM - store.now() : 0,
                "if_pay", in(o, Orders.AWAIT_PAY), "if_cancel", in(o, Orders.AWAIT_PAY), "if_receive", in(o, Orders.AWAIT_RECEIPT),
                "if_deliver", o.get("delivery") != null, "if_comment", in(o, Orders.AWAIT_COMMENT),
                "if_return_money", in(o, Orders.AWAIT_SHIP) && whole == null,
                "consignee", o.getString("consignee"), "mobile", o.getString("mobile"), "rec_name", o.getString("consignee"),
                "rec_mobile", o.getString("mobile"), "rec_address", o.getString("address"), "is_pickup", o.getIntValue("is_pickup"),
                "pickup_num", o.getString("pickup_num"), "pickup_status", in(o, Orders.AWAIT_COMMENT, Orders.FINISHED) ? 1 : 0,
                "pick_name", point == null ? "" : point.getString("shop_name"), "pick_add", point == null ? "" : point.getString("address"),
                "pick_mobile", point == null ? "" : point.getString("phone"),
                "group_id", o.getString("group_id"), "if_pintuan", o.getString("group_id") != null && !o.getString("group_id").isEmpty());
        if (o.getString("team_id") != null && !o.getString("team_id").isEmpty()) {
            v.put("team_id", o.getString("team_id"));
        }
        return v;
    }

    /** The user's orders of a state (type "all": every one), newest first, a page at a time. */
    private Object orderList(Req r) throws Refused {
        JSONObject user = r.needUser();
        String type = r.param("type");
        autoConfirmAll(store, user.getString("user_id"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : store.where("orders", "user_id", user.getString("user_id"))) {
            if (type.isEmpty() || "all".equals(type) || type.equals(o.getString("state"))) {
                list.add(o);
            }
        }
        list.sort((a, b) -> a.getLongValue("add_time") != b.getLongValue("add_time")
                ? Long.compare(b.getLongValue("add_time"), a.getLongValue("add_time"))
                : Integer.compare(b.getIntValue("order_id"), a.getIntValue("order_id")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list) {
            rows.add(view(store, o));
        }
        Paged page = Paged.of(rows, r.page(), PER_PAGE);
        return new Paged(StartApi.obj("order_list", page.data), page.hasmore);
    }

    private static void restoreStock(Store store, JSONObject o) {
        for (Object x : o.getJSONArray("goods_list")) {
            JSONObject goods = store.find("goods", "goods_id", ((JSONObject) x).getString("goods_id"));
            goods.put("goods_number", goods.getIntValue("goods_number") + ((JSONObject) x).getIntValue("goods_number"));
        }
    }

    /**
     * Cancels an unpaid order: the value card and balance it took go back (ledger rows), its points and coupon too,
     * the stock is put back and its pay_log asks that much less.
     */
    private Object cancel(Req r) throws Refused {
        JSONObject o = order(r);
        if (!in(o, Orders.AWAIT_PAY)) {
            throw new Refused("该订单不能取消");
        }
        JSONObject user = store.find("users", "user_id", o.getString("user_id"));
        giveBack(store, user, o, o.getDoubleValue("valuecard"), o.getDoubleValue("surplus"), o.getIntValue("integral"),
                "取消订单 " + o.getString("order_sn"));
        JSONObject bonus = store.find("bonus", "bonus_id", o.getString("bonus_id"));
        if (bonus != null) {
            bonus.put("order_id", "");
        }
        restoreStock(store, o);
        JSONObject log = store.find("pay_logs", "log_id", o.getString("log_id"));
        if (log != null) {
            log.put("amount", Orders.money(log.getDoubleValue("amount") - o.getDoubleValue("order_amount")));
        }
        Orders.setState(store, o, Orders.CANCELLED);
        r.msg = "订单已取消";
        return StartApi.obj("order_detail", view(store, o));
    }

    /** Money to the value card and the balance (valuecard_log / account_log rows, change_type 99) and points back. */
    private static void giveBack(Store store, JSONObject user, JSONObject o, double card, double balance, int points, String desc) {
        if (card > 0) {
            user.put("valuecard_money", Orders.text(user.getDoubleValue("valuecard_money") + card));
            store.table("valuecard_log").add(StartApi.obj("user_id", user.getString("user_id"), "valuecard_money", card,
                    "change_desc", desc, "change_type", 99, "change_time", store.now()));
            o.put("refunded_card", Orders.money(o.getDoubleValue("refunded_card") + card));
        }
        if (balance > 0) {
            user.put("user_money", Orders.text(user.getDoubleValue("user_money") + balance));
            store.table("account_log").add(StartApi.obj("user_id", user.getString("user_id"), "user_money", balance,
                    "frozen_money", 0, "change_desc", desc, "change_type", 99, "change_time", store.now()));
            o.put("refunded_money", Orders.money(o.getDoubleValue("refunded_money") + balance));
        }
        if (points > 0) {
            Points.change(store, user, points, desc);
        }
    }

    private Object received(Req r) throws Refused {
        JSONObject o = order(r);
        if (!in(o, Orders.AWAIT_RECEIPT)) {
            throw new Refused("该订单不能确认收货");
        }
        receive(store, o);
        r.msg = "已确认收货";
        return StartApi.obj("order_detail", view(store, o));
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** The order's shipment with its trace, newest first. */
    private Object delivery(Req r) throws Refused {
        JSONObject o = "2".equals(r.param("type")) ? MemberApi.giftOrder(r) : order(r); // type 2: a monthly gift
        List<JSONObject> list = new ArrayList<>();
        JSONObject d = o.getJSONObject("delivery");
        if (d != null) {
            List<JSONObject> trace = new ArrayList<>();
            for (Object t : d.getJSONArray("trace")) {
                trace.add(0, StartApi.obj("time", time(((JSONObject) t).getLongValue("time")), "context", ((JSONObject) t).getString("content")));
            }
            list.add(StartApi.obj("shipping_name", d.getString("shipping_name"), "invoice_no", d.getString("invoice_no"),
                    "invoice_content", trace));
        }
        return StartApi.obj("delivery_list", list);
    }

    // ---- reviews ----

    /** The goods of an order awaiting review, one entry a goods. */
    private Object commentDetail(Req r) throws Refused {
        JSONObject o = order(r);
        if (!in(o, Orders.AWAIT_COMMENT)) {
            throw new Refused("该订单不能评价");
        }
        List<JSONObject> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Object x : o.getJSONArray("goods_list")) {
            JSONObject g = (JSONObject) x;
            if (!seen.contains(g.getString("goods_id"))) {
                seen.add(g.getString("goods_id"));
                list.add(StartApi.obj("goods_id", g.getString("goods_id"), "goods_name", g.getString("goods_name"),
                        "goods_img", store.img("goods_" + g.getString("goods_id")), "goods_price", Orders.text(g.getDoubleValue("goods_price")),
                        "supplier_id", o.getString("supplier_id"), "photos", new ArrayList<>()));
            }
        }
        return list;
    }

    /** Files prefix0..prefix(n-1) of the request, stored as uploads name_0.jpg…; their paths on this server. */
    private List<String> uploads(Req r, String prefix, int n, String name) throws Refused {
        if (n > 3) {
            throw new Refused("最多上传3张图片");
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            byte[] file = r.files.get(prefix + i);
            if (file == null) {
                throw new Refused("图片上传失败");
            }
            store.uploads.put(name + "_" + i + ".jpg", file);
            paths.add("/upload/" + name + "_" + i + ".jpg");
        }
        return paths;
    }

    /**
     * Reviews every goods of the order (rank 1–5, text, up to 3 photos each: parts back_image{goods_id}{i}) and the shop
     * (three scores 1–5): comments rows the goods page lists, a shop_ranks row; the order is then finished.
     */
    private Object commentAdd(Req r) throws Refused {
        JSONObject o = order(r);
        JSONObject user = r.needUser();
        if (!in(o, Orders.AWAIT_COMMENT)) {
            throw new Refused("该订单不能评价");
        }
        JSONArray ranks = r.param("rank_info").isEmpty() ? new JSONArray() : JSON.parseArray(r.param("rank_info"));
        List<String> ids = new ArrayList<>();
        for (Object x : o.getJSONArray("goods_list")) {
            if (!ids.contains(((JSONObject) x).getString("goods_id"))) {
                ids.add(((JSONObject) x).getString("goods_id"));
            }
        }
        for (Object x : ranks) {
            JSONObject g = (JSONObject) x;
            if (g.getIntValue("goods_rank") < 1 || g.getIntValue("goods_rank") > 5) {
                throw new Refused("请给商品打分！");
            }
            if (g.getString("content") == null || g.getString("content").trim().isEmpty()) {
                throw new Refused("请给每个商品填写评价内容！");
            }
            ids.remove(g.getString("goods_id"));
        }
        if (!ids.isEmpty() || ranks.isEmpty()) {
            throw new Refused("请评价订单中的每个商品");
        }
        String[] shopRanks = {"server_rank", "send_rank", "shipping_rank"};
        for (String rank : shopRanks) {
            if (r.intParam(rank, 0) < 1 || r.intParam(rank, 0) > 5) {
                throw new Refused("请给店铺打分！");
            }
        }
        boolean hide = r.intParam("hide_username", 0) == 1;
        for (Object x : ranks) {
            JSONObject g = (JSONObject) x;
            JSONObject c = store.insert("comments", "comment_id", StartApi.obj("goods_id", g.getString("goods_id"),
                    "user_id", user.getString("user_id"), "user_name", hide ? "匿名用户" : user.getString("user_name"),
                    "rank", g.getIntValue("goods_rank"), "content", g.getString("content").trim(), "add_time", store.now(),
                    "order_id", o.getString("order_id"), "hide_username", hide ? 1 : 0));
            c.put("pics", uploads(r, "back_image" + g.getString("goods_id"), g.getIntValue("image_num"),
                    "comment_" + c.getString("comment_id")));
        }
        store.table("shop_ranks").add(StartApi.obj("order_id", o.getString("order_id"), "supplier_id", o.getString("supplier_id"),
                "user_id", user.getString("user_id"), "server_rank", r.intParam("server_rank", 0),
                "send_rank", r.intParam("send_rank", 0), "shipping_rank", r.intParam("shipping_rank", 0), "add_time", store.now()));
        o.put("comment_time", store.now());
        Orders.setState(store, o, Orders.FINISHED);
        r.msg = "评价成功";
        return StartApi.obj("order_detail", view(store, o));
    }

    // ---- after-sale ----

    /** The order's goods line: product_id is its rec_id (else the first line of goods_id). */
    private static JSONObject line(JSONObject o, String recId, String goodsId) throws Refused {
        for (Object x : o.getJSONArray("goods_list")) {
            JSONObject g = (JSONObject) x;
            if (recId.isEmpty() ? g.getString("goods_id").equals(goodsId) : g.getString("rec_id").equals(recId)) {
                return g;
            }
        }
        throw new Refused("商品不存在");
    }

    /** Returns and refunds while the goods are on the way or received; repairs once the order is finished. */
    private void checkLine(JSONObject o, JSONObject line, boolean repair) throws Refused {
        if (openBack(store, o, line.getString("rec_id")) != null) {
            throw new Refused("该商品已申请售后");
        }
        if (repair && !in(o, Orders.FINISHED)) {
            throw new Refused("订单完成后才能申请维修");
        }
        if (!repair && !in(o, Orders.AWAIT_RECEIPT, Orders.AWAIT_COMMENT)) {
            throw new Refused("该订单当前不能退货");
        }
    }

    /** Unit price of the line: money, or points for points goods. */
    private static double unitPrice(JSONObject o, JSONObject line) {
        return o.getIntValue("is_exchange") == 1 ? line.getIntValue("exchange_integral") : line.getDoubleValue("goods_price");
    }

    private Object lineDetail(Req r, boolean repair) throws Refused {
        JSONObject o = order(r);
        JSONObject line = line(o, r.param("product_id"), r.param("goods_id"));
        checkLine(o, line, repair);
        JSONObject afterSale = store.seed.getJSONObject("after_sale");
        return StartApi.obj("back_info", StartApi.obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"),
                "goods_number", line.getIntValue("goods_number"), "goods_price", unitPrice(o, line),
                "is_exchange", o.getIntValue("is_exchange") == 1,
                "back_reason_option", repair ? new JSONArray() : afterSale.getJSONArray("reasons"),
                "goods_state", afterSale.getJSONArray("goods_states")));
    }

    private static void log(Store store, JSONObject b, String title, String message, int actionUser) {
        b.getJSONArray("log").add(StartApi.obj("back_title", title, "back_message", message, "back_time", store.now(),
                "action_user", actionUser));
    }

    private JSONObject newBack(JSONObject user, JSONObject o, String type, List<JSONObject> goods, double money, int points,
                               String option, String reason) {
        return store.insert("backs", "back_id", StartApi.obj("user_id", user.getString("user_id"), "order_id", o.getString("order_id"),
                "supplier_id", o.getString("supplier_id"), "back_type", type, "whole", 0, "goods_list", goods,
                "is_exchange", o.getIntValue("is_exchange") == 1, "refund_money_1", money, "refund_money_2", 0.0,
                "integral", points, "back_reason_option", option, "back_reason", reason, "pics", new ArrayList<>(),
                "status", PENDING, "add_time", store.now(), "shipping_id", "", "shipping_name", "", "invoice_no", "",
                "message", "", "log", new JSONArray()));
    }

    private static String typeName(JSONObject b) {
        return b.getIntValue("whole") == 1 ? "整单退款" : RETURN.equals(b.getString("back_type")) ? "退货退款"
                : REPAIR.equals(b.getString("back_type")) ? "维修" : "仅退款";
    }

    /** A goods line's request: back_type 1 return and refund, 4 refund only, 3 repair; back_num of the line's number. */
    private Object lineBackAdd(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject o = order(r);
        JSONObject line = line(o, r.param("back_product_id"), r.param("back_goods_id"));
        String type = r.param("back_type");
        if (!RETURN.equals(type) && !REFUND.equals(type) && !REPAIR.equals(type)) {
            throw new Refused("请选择服务类型");
        }
        checkLine(o, line, REPAIR.equals(type));
        int num = r.intParam("back_num", 0);
        if (num < 1 || num > line.getIntValue("goods_number")) {
            throw new Refused("数量应在1到" + line.getIntValue("goods_number") + "之间");
        }
        String option = r.param("back_reason_option");
        if (!REPAIR.equals(type) && !store.seed.getJSONObject("after_sale").getJSONArray("reasons").contains(option)) {
            throw new Refused("请选择退货原因");
        }
        boolean exchange = o.getIntValue("is_exchange") == 1;
        double price = unitPrice(o, line);
        List<JSONObject> goods = Collections.singletonList(StartApi.obj("rec_id", line.getString("rec_id"),
                "goods_id", line.getString("goods_id"), "goods_name", line.getString("goods_name"), "goods_attr", line.getString("goods_attr"),
                "back_goods_number", String.valueOf(num), "back_goods_price", exchange ? String.valueOf((int) price) : Orders.text(price)));
        double money = REPAIR.equals(type) || exchange ? 0 : Math.min(Orders.money(price * num), refundable(o));
        JSONObject b = newBack(user, o, type, goods, money, REPAIR.equals(type) || !exchange ? 0 : (int) price * num,
                option, r.param("back_reason"));
        b.put("pics", uploads(r, "back_image", r.intParam("image_num", 0), "back_" + b.getString("back_id")));
        log(store, b, "提交申请", typeName(b) + " " + line.getString("goods_name") + " x" + num
                + (option.isEmpty() ? "" : "，原因：" + option) + (r.param("back_reason").isEmpty() ? "" : "，说明：" + r.param("back_reason")), 0);
        r.msg = "申请已提交，请等待商家处理";
        return b.getIntValue("back_id");
    }

    /** A paid order not yet shipped can be refunded whole (shipping excepted); a points order gives its points back. */
    private JSONObject checkWhole(JSONObject o) throws Refused {
        if (!in(o, Orders.AWAIT_SHIP)) {
            throw new Refused("该订单当前不能退款");
        }
        if (openBack(store, o, null) != null) {
            throw new Refused("该订单已申请退款");
        }
        return o;
    }

    private Object orderBackDetail(Req r) throws Refused {
        JSONObject o = checkWhole(order(r));
        return StartApi.obj("back_info", StartApi.obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"),
                "is_exchange", o.getIntValue("is_exchange") == 1, "integral", o.getString("integral"),
                "total_price", Orders.text(refundable(o)), "shipping_fee", Orders.text(o.getDoubleValue("shipping_fee"))));
    }

    private Object orderBackAdd(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject o = checkWhole(order(r));
        List<JSONObject> goods = new ArrayList<>();
        for (Object x : o.getJSONArray("goods_list")) {
            JSONObject g = (JSONObject) x;
            double price = unitPrice(o, g);
            goods.add(StartApi.obj("rec_id", g.getString("rec_id"), "goods_id", g.getString("goods_id"),
                    "goods_name", g.getString("goods_name"), "goods_attr", g.getString("goods_attr"),
                    "back_goods_number", g.getString("goods_number"),
                    "back_goods_price", o.getIntValue("is_exchange") == 1 ? String.valueOf((int) price) : Orders.text(price)));
        }
        JSONObject b = newBack(user, o, REFUND, goods, refundable(o), o.getIntValue("integral"), "", r.param("back_reason"));
        b.put("whole", 1);
        b.put("pics", uploads(r, "back_image", r.intParam("image_num", 0), "back_" + b.getString("back_id")));
        log(store, b, "提交申请", "整单退款" + (r.param("back_reason").isEmpty() ? "" : "，说明：" + r.param("back_reason")), 0);
        r.msg = "退款申请已提交，请等待商家处理";
        return StartApi.obj("order_detail", view(store, o));
    }

    private JSONObject back(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject b = store.find("backs", "back_id", r.param("back_id"));
        if (b == null || !b.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("售后申请不存在");
        }
        return b;
    }

    private static String stateText(JSONObject b) {
        switch (b.getString("status")) {
            case PENDING: return "待商家处理";
            case AGREED: return "商家已同意，请寄回商品";
            case RETURNING: return "商品已寄回，待商家收货";
            case CANCELLED: return "已取消";
            default: return REPAIR.equals(b.getString("back_type")) ? "维修完成" : "退款完成";
        }
    }

    private static boolean showDelivery(JSONObject b) {
        return AGREED.equals(b.getString("status")) && !REFUND.equals(b.getString("back_type"));
    }

    /** The user's requests (cancelled ones left out), newest first, 10 a page. */
    private Object backList(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : store.where("backs", "user_id", user.getString("user_id"))) {
            if (CANCELLED.equals(b.getString("status"))) {
                continue;
            }
            List<JSONObject> goods = new ArrayList<>();
            for (Object x : b.getJSONArray("goods_list")) {
                JSONObject g = (JSONObject) ((JSONObject) x).clone();
                g.put("supplier_id", b.getString("supplier_id"));
                g.put("goods_thumb_url", store.img("goods_" + g.getString("goods_id")));
                goods.add(g);
            }
            list.add(0, StartApi.obj("back_id", b.getString("back_id"), "shop_name", Orders.shopName(store, b.getString("supplier_id")),
                    "state", stateText(b), "back_type", b.getString("back_type"),
                    "refund_state", PENDING.equals(b.getString("status")) ? "0" : "1",
                    "refund_money_1", b.getDoubleValue("refund_money_1"),
                    "refund_money_2", PENDING.equals(b.getString("status")) ? 0.0 : b.getDoubleValue("refund_money_1"),
                    "integral", b.getString("integral"), "is_exchange", b.getBooleanValue("is_exchange"), "goods_list", goods,
                    "show_delivery", showDelivery(b), "if_cancel", PENDING.equals(b.getString("status"))));
        }
        return Paged.of(list, r.page(), PER_PAGE);
    }

    private Object backCancel(Req r) throws Refused {
        JSONObject b = back(r);
        if (!PENDING.equals(b.getString("status"))) {
            throw new Refused("该申请已处理，不能取消");
        }
        b.put("status", CANCELLED);
        log(store, b, "申请已取消", "买家取消了申请", 0);
        r.msg = "已取消申请";
        return 1;
    }

    /** A request's state, the return shipment and its history, newest first. */
    private Object backInfo(Req r) throws Refused {
        JSONObject b = back(r);
        List<Object> history = new ArrayList<>(b.getJSONArray("log"));
        Collections.reverse(history);
        return StartApi.obj("back_type", b.getString("back_type"), "back_type_text", typeName(b) + "：" + stateText(b),
                "shipping_id", b.getString("shipping_id"), "shipping_name", b.getString("shipping_name"),
                "invoice_no", b.getString("invoice_no"), "show_delivery", showDelivery(b) ? "1" : "0", "back_info", history);
    }

    /** The return shipment of an agreed return or repair: carrier (back_shippings), waybill number, message. */
    private Object backDelivery(Req r) throws Refused {
        JSONObject b = back(r);
        if (!showDelivery(b)) {
            throw new Refused("该申请当前无需寄回商品");
        }
        JSONObject carrier = store.find("back_shippings", "shipping_id", r.param("shipping_id"));
        if (carrier == null) {
            throw new Refused("请选择物流公司");
        }
        String no = r.need("invoice_no", "请填写快递单号");
        b.put("shipping_id", carrier.getString("shipping_id"));
        b.put("shipping_name", carrier.getString("shipping_name"));
        b.put("invoice_no", no);
        b.put("message", r.param("message"));
        b.put("status", RETURNING);
        log(store, b, "买家已寄回商品", carrier.getString("shipping_name") + " " + no
                + (r.param("message").isEmpty() ? "" : "，留言：" + r.param("message")), 0);
        r.msg = "提交成功";
        return 1;
    }

    // ---- the shop's side (test hooks through ShopServer) ----

    /** The phone's user checks out num of the goods (each attribute's first value) to the default address, unpaid. */
    static String place(Store store, String phone, String goodsId, int num) {
        try {
            JSONObject user = store.find("users", "mobile_phone", phone);
            JSONObject goods = store.find("goods", "goods_id", goodsId);
            StringBuilder ids = new StringBuilder();
            JSONArray attrs = goods.getJSONArray("attrs");
            for (int i = 0; attrs != null && i < attrs.size(); i++) {
                ids.append(i > 0 ? "," : "").append(attrs.getJSONObject(i).getJSONArray("values").getJSONObject(0).getString("id"));
            }
            List<JSONObject> values = Goods.values(goods, ids.toString());
            JSONObject line = store.insert("cart", "rec_id", StartApi.obj("user_id", user.getString("user_id"), "goods_id", goodsId,
                    "supplier_id", goods.getString("supplier_id"), "goods_attr_id", ids.toString(), "goods_attr", Goods.attrText(values),
                    "goods_number", num, "goods_price", Goods.price(store, goods, values), "add_time", store.now()));
            store.table("cart").remove(line);
            JSONObject address = Orders.defaultAddress(store, user);
            JSONObject o = Orders.newOrder(store, user, goods.getString("supplier_id"), Collections.singletonList(line), false);
            JSONObject shipping = Orders.shipping(store, goods.getString("supplier_id"), o.getDoubleValue("goods_amount"), address);
            o.put("shipping_id", shipping.getString("shipping_id"));
            o.put("shipping_name", shipping.getString("shipping_name"));
            o.put("shipping_fee", shipping.getDoubleValue("shipping_fee"));
            Orders.shipTo(store, o, address);
            Orders.place(store, user, Collections.singletonList(o), false, false);
            return o.getString("order_id");
        } catch (Refused e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static JSONObject need(Store store, String table, String field, String id, String... states) {
        JSONObject row = store.find(table, field, id);
        String state = row == null ? null : row.getString(table.equals("orders") ? "state" : "status");
        for (String s : states) {
            if (s.equals(state)) {
                return row;
            }
        }
        throw new IllegalStateException(table + " " + id + " is " + state);
    }

    /** The shop ships a paid order: the trace starts; a pickup order gets its pickup code instead. */
    static void ship(Store store, String orderId, String carrier, String waybill) {
        JSONObject o = need(store, "orders", "order_id", orderId, Orders.AWAIT_SHIP);
        o.put("shipping_time", store.now());
        if (o.getIntValue("is_pickup") == 1) {
            o.put("pickup_num", store.randomDigits(6));
        } else {
            JSONArray trace = new JSONArray();
            trace.add(StartApi.obj("time", store.now(), "content", "商家已发货，" + carrier + " 运单号 " + waybill));
            o.put("delivery", StartApi.obj("shipping_name", carrier, "invoice_no", waybill, "trace", trace));
        }
        Orders.setState(store, o, Orders.AWAIT_RECEIPT);
    }

    /** The shop closes a shipped or received order: finished (returns are over; repairs may be asked for). */
    static void finish(Store store, String orderId) {
        JSONObject o = need(store, "orders", "order_id", orderId, Orders.AWAIT_RECEIPT, Orders.AWAIT_COMMENT);
        if (o.getLongValue("receive_time") == 0) {
            o.put("receive_time", store.now());
        }
        Orders.setState(store, o, Orders.FINISHED);
    }

    /** Pays a request's refund back: to the value card up to what it paid of the order, the rest to the balance. */
    private static void refund(Store store, JSONObject b) {
        JSONObject o = store.find("orders", "order_id", b.getString("order_id"));
        JSONObject user = store.find("users", "user_id", b.getString("user_id"));
        double money = Math.min(b.getDoubleValue("refund_money_1"), refundable(o));
        double card = Math.min(money, Orders.money(o.getDoubleValue("valuecard") - o.getDoubleValue("refunded_card")));
        giveBack(store, user, o, card, Orders.money(money - card), b.getIntValue("integral"), "订单退款 " + o.getString("order_sn"));
        b.put("refund_money_2", money);
        b.put("status", DONE);
        log(store, b, "退款完成", (money > 0 ? "¥" + Orders.text(money) + " 已退回账户余额/储值卡" : "")
                + (b.getIntValue("integral") > 0 ? b.getIntValue("integral") + " 积分已退回" : ""), 1);
        if (b.getIntValue("whole") == 1) {
            restoreStock(store, o);
            o.put("refund_time", store.now());
            Orders.setState(store, o, Orders.CANCELLED);
        }
    }

    /** The shop agrees to a pending request: a refund only is paid back at once; a return or repair awaits the goods. */
    static void agreeBack(Store store, String backId) {
        JSONObject b = need(store, "backs", "back_id", backId, PENDING);
        if (REFUND.equals(b.getString("back_type"))) {
            log(store, b, "商家同意退款", "", 1);
            refund(store, b);
        } else {
            b.put("status", AGREED);
            JSONObject shop = store.find("shops", "supplier_id", b.getString("supplier_id"));
            log(store, b, "商家同意申请", "请将商品寄回：" + (shop == null ? store.seed.getJSONObject("after_sale").getString("return_address")
                    : shop.getString("supplier_address") + " " + shop.getString("supplier_tel")), 1);
        }
    }

    /** The shop receives the goods sent back: a return is refunded; a repair is done and sent back. */
    static void receiveBack(Store store, String backId) {
        JSONObject b = need(store, "backs", "back_id", backId, RETURNING);
        log(store, b, "商家已收货", "", 1);
        if (REPAIR.equals(b.getString("back_type"))) {
            b.put("status", DONE);
            log(store, b, "维修完成", "商品已修好并寄回", 1);
        } else {
            refund(store, b);
        }
    }
}
