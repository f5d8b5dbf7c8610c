// Shop server stand-in (see ShopServer): points (balance and history, the points mall), membership (the grade page,
// the business centres a new member chooses from) and the members' monthly gift: last calendar month's spend against
// the data file's threshold, this month's gift, claiming it to an address as a gift order (gift_orders), the claimed
// gifts, and their shipment (ShopServer.shipGift; order/order_delivery type 2 shows it).
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MemberApi {
    static final int GIFT_NOT_SHIPPED = 1;
    static final int GIFT_SHIPPED = 2;
    private final Store store;

    MemberApi(ShopServer server) {
        store = server.store;
        server.on("account/getpaypoints", this::points);
        server.on("exchange_goods/exchange_goodslist", this::mall);
        server.on("user_grade/grade_buy", this::grades);
        server.on("user_grade/business_center", r -> StartApi.obj("business_list", centres(), "payment", Orders.enabledPayments(store)));
        server.on("user_vip_gift/gift_info", this::giftInfo);
        server.on("user_vip_gift/gift_purchase", this::claimed);
        server.on("user_vip_gift/gift_buy", this::claim);
    }

    /** The user's points and their changes, newest first, 20 a page. */
    private Object points(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : store.where("points_log", "user_id", user.getString("user_id"))) {
            int n = p.getIntValue("pay_points");
            list.add(0, StartApi.obj("pay_points", (n > 0 ? "+" : "") + n, "change_time", p.getLongValue("change_time"),
                    "change_desc", p.getString("change_desc")));
        }
        list.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("change_time")).reversed());
        Paged page = Paged.of(list, r.page(), r.perPage(20));
        return new Paged(StartApi.obj("total", user.getString("pay_points"), "list", page.data), page.hasmore);
    }

    /** Points goods (exchange_integral > 0): order 5 as listed, 7 by sales, 4 by points up, 3 by points down; 12 a page. */
    private Object mall(Req r) {
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : store.table("goods")) {
            if (g.getIntValue("exchange_integral") > 0) {
                goods.add(Goods.brief(store, g, r.user()));
            }
        }
        switch (r.intParam("order", 5)) {
            case 7:
                goods.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed());
                break;
            case 4:
                goods.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("exchange_integral")));
                break;
            case 3:
                goods.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("exchange_integral")).reversed());
                break;
            default:
                break;
        }
        Paged page = Paged.of(goods, r.page(), r.perPage(12));
        return new Paged(StartApi.obj("goods_list", page.data, "ad_list", new ArrayList<>()), page.hasmore);
    }

    /** The membership page: the user's grade and the grades to buy. */
    private Object grades(Req r) throws Refused {
        JSONObject user = r.needUser();
        return StartApi.obj("user_info", StartApi.obj("user_id", user.getString("user_id"), "user_name", user.getString("user_name"),
                "headimg", Users.head(store, user), "user_grade", user.getIntValue("user_grade")),
                "grade_list", store.table("grades"));
    }

    /** The business centres (business_rules rows) a new member opens one of. */
    private List<JSONObject> centres() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : store.table("business_rules")) {
            list.add(StartApi.obj("center_id", c.getString("id"), "center_name", c.getString("center_name"),
                    "prize", c.getString("prize"), "first_limit_num", c.getString("first_limit_num"),
                    "third_need_num", c.getString("third_need_num"), "status", "1"));
        }
        return list;
    }

    /** The calendar month of the server's clock (the same calendar as the team's monthly figures). */
    static YearMonth month(long seconds) {
        return YearMonth.from(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
    }

    /** What the user's paid orders came to in the month `months` from the current one (TeamApi.spent: with the history). */
    private double spend(JSONObject user, int months) {
        long now = store.now();
        return TeamApi.spent(store, user.getString("user_id"), TeamApi.monthStart(store, now, months),
                TeamApi.monthStart(store, now, months + 1));
    }

    /** The gift of the month: the gifts rows take turns, one a calendar month. */
    private JSONObject gift(YearMonth month) {
        List<JSONObject> gifts = store.table("gifts");
        return gifts.get((month.getMonthValue() - 1) % gifts.size());
    }

    /** The user's gift order of that month, or null. */
    private JSONObject claimedIn(JSONObject user, YearMonth month) {
        for (JSONObject g : store.where("gift_orders", "user_id", user.getString("user_id"))) {
            if (month.toString().equals(g.getString("month"))) {
                return g;
            }
        }
        return null;
    }

    private Object giftInfo(Req r) throws Refused {
        JSONObject user = r.needUser();
        YearMonth month = month(store.now());
        double min = store.seed.getJSONObject("vip_gift").getDoubleValue("min_active_amount");
        double last = spend(user, -1);
        double now = spend(user, 0);
        JSONObject gift = gift(month);
        return StartApi.obj("last_month", Orders.text(last), "min_active_amount", Orders.text(min),
                "last_message", last >= min ? "上月消费已达标，本月可领取礼物一份"
                        : "上月消费未满¥" + Orders.text(min) + "，本月不能领取礼物",
                "this_message", now >= min ? "本月消费已达标，下月可领取礼物"
                        : "本月已消费¥" + Orders.text(now) + "，再消费¥" + Orders.text(min - now) + "下月可领取礼物",
                "is_vip", user.getIntValue("user_grade") > 0 ? 1 : 0,
                "is_purchase", claimedIn(user, month) == null ? 0 : 1,
                "last_allow", user.getIntValue("user_grade") > 0 && last >= min ? 1 : 0,
                "gift_info", StartApi.obj("id", gift.getString("id"), "gift_name", gift.getString("gift_name"),
                        "image_url", store.img("gift_" + gift.getString("id")), "goods_id", gift.getString("goods_id"),
                        "content", gift.getString("content")));
    }

    /** Claims this month's gift to an address (the region chain province → city → district → street): a gift order. */
    private Object claim(Req r) throws Refused {
        JSONObject user = r.needUser();
        YearMonth month = month(store.now());
        JSONObject gift = gift(month);
        if (user.getIntValue("user_grade") <= 0) {
            throw new Refused("开通会员后才能领取礼物");
        }
        if (!gift.getString("id").equals(r.param("gift_id"))) {
            throw new Refused("礼物不存在");
        }
        if (claimedIn(user, month) != null) {
            throw new Refused("本月礼物已领取");
        }
        if (spend(user, -1) < store.seed.getJSONObject("vip_gift").getDoubleValue("min_active_amount")) {
            throw new Refused("上月消费未达标，不能领取礼物");
        }
        String consignee = r.need("consignee", "请填写收货人姓名");
        String mobile = r.need("mobile", "请填写收货人电话");
        if (!StartApi.validPhone(mobile)) {
            throw new Refused("手机号码格式不正确");
        }
        String parent = "0";
        for (String level : new String[]{"province", "city", "district", "township"}) {
            JSONObject region = store.find("regions", "region_id", r.param(level));
            if (region == null || !region.getString("parent_id").equals(parent)) {
                throw new Refused(level.equals("township") ? "请选择街道" : "请选择地址");
            }
            parent = region.getString("region_id");
        }
        String detail = r.need("address", "请填写详细地址");
        JSONObject order = store.insert("gift_orders", "order_id", StartApi.obj("user_id", user.getString("user_id"),
                "gift_id", gift.getString("id"), "gift_name", gift.getString("gift_name"), "goods_id", gift.getString("goods_id"),
                "month", month.toString(), "status", GIFT_NOT_SHIPPED, "consignee", consignee, "mobile", mobile, "country", "1",
                "province", r.param("province"), "city", r.param("city"), "district", r.param("district"),
                "township", r.param("township"), "address", detail, "message", r.param("message"),
                "shipping_name", "", "shipping_num", "", "add_time", store.now(), "delivery", null));
        order.put("order_sn", "G" + month.toString().replace("-", "") + String.format("%04d", order.getIntValue("order_id")));
        r.msg = "领取成功，礼物将尽快为您寄出";
        return StartApi.obj("order_id", order.getString("order_id"));
    }

    /** The user's gift orders, newest first, 10 a page. */
    private Object claimed(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : store.where("gift_orders", "user_id", user.getString("user_id"))) {
            JSONObject row = (JSONObject) g.clone();
            row.remove("delivery");
            row.put("image_url", store.img("gift_" + g.getString("gift_id")));
            list.add(row);
        }
        Collections.reverse(list);
        return Paged.of(list, r.page(), r.perPage(10));
    }

    /** The user's gift order of the request's order_id (order/order_delivery with type 2). */
    static JSONObject giftOrder(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject g = r.store.find("gift_orders", "order_id", r.param("order_id"));
        if (g == null || !g.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("订单不存在");
        }
        return g;
    }

    /** The platform sends a claimed gift with the carrier's waybill number (the delivery trace starts). */
    static void ship(Store store, String orderId, String carrier, String waybill) {
        JSONObject g = store.find("gift_orders", "order_id", orderId);
        if (g == null || g.getIntValue("status") != GIFT_NOT_SHIPPED) {
            throw new IllegalStateException("no unshipped gift order " + orderId);
        }
        JSONArray trace = new JSONArray();
        trace.add(StartApi.obj("time", store.now(), "content", "礼物已发出，" + carrier + " 运单号 " + waybill));
        g.put("status", GIFT_SHIPPED);
        g.put("shipping_name", carrier);
        g.put("shipping_num", waybill);
        g.put("delivery", StartApi.obj("shipping_name", carrier, "invoice_no", waybill, "trace", trace));
    }
}
