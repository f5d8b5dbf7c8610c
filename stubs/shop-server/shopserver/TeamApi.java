// Shop server stand-in (see ShopServer): the calls of the team, earnings, commission and QR code screens. A user's
// team are the users who registered with their invitation code (parent_id), three levels down. Team figures are
// computed from the users and their paid orders (the orders table and the seeded order_history). Rebates and
// commissions are recorded when an order or a grade purchase is paid (paid(), called by Orders) and credited to the
// earner's balance with an account_log row; those of the seeded history are recorded at start (already in the
// seeded balances).
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopserver.StartApi.obj;

class TeamApi {
    private final Store store;

    TeamApi(ShopServer server) {
        store = server.store;
        seedTimes();
        server.on("user_team/my_team", this::myTeam);
        server.on("user_team/my_team_detail", this::memberList);
        server.on("user_team/team_order", this::teamOrders);
        server.on("user_team/userorderlist", this::memberOrders);
        server.on("user_team/business_finish", this::finishedPeriods);
        server.on("user_three_rebate/user_rebate", this::earnings);
        server.on("user_three_rebate/user_rebate_order", this::rebates);
        server.on("user_team/user_recommend", r -> commissions(r, "user"));
        server.on("user_supplier_recommend/recommend_list", r -> commissions(r, "supplier"));
        server.on("user/share_register", this::shareRegister);
    }

    // ---- seeded data: times given as {months, day, hour} of a month counted from this one; the history's earnings

    private void seedTimes() {
        for (JSONObject u : store.table("users")) {
            if (u.containsKey("reg_at")) {
                u.put("reg_time", at(u.getJSONObject("reg_at")));
            }
            if (u.containsKey("grade_at")) {
                u.put("grade_time", at(u.getJSONObject("grade_at")));
            }
        }
        for (JSONObject p : store.table("business_periods")) {
            JSONObject centre = store.find("business_rules", "id", p.getString("center_id"));
            p.put("add_time", at(p.getJSONObject("start_at")));
            p.put("end_time", p.getLongValue("add_time") + centre.getIntValue("period_days") * 86400L);
        }
        List<JSONObject> history = store.table("order_history");
        for (JSONObject o : history) {
            long t = at(o.getJSONObject("paid_at"));
            o.put("add_time", t);
            o.put("pay_time", t);
            o.put("state", Orders.FINISHED);
            o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(t * 1000) + "9" + String.format("%03d", Integer.parseInt(o.getString("order_id").substring(1))));
        }
        history.sort(Comparator.comparingLong(o -> o.getLongValue("pay_time")));
        for (JSONObject o : history) {
            credit(store, o, false);
        }
        for (JSONObject u : store.table("users")) {
            if (u.containsKey("grade_time")) {
                JSONObject grade = store.find("grades", "grade_id", u.getString("user_grade"));
                gradeCommission(store, u, grade.getDoubleValue("recharge_amount"), u.getLongValue("grade_time"), "", false);
            }
        }
    }

    /** The time {months, day, hour} names: within its month, and not later than now. */
    private long at(JSONObject spec) {
        long monthStart = monthStart(store, store.now(), spec.getIntValue("months"));
        long t = monthStart + (spec.getIntValue("day") - 1) * 86400L + spec.getIntValue("hour") * 3600L;
        return Math.max(monthStart, Math.min(t, store.now() - 60));
    }

    /** The start (seconds) of the month months away from the one of time t, in the server's time zone. */
    static long monthStart(Store store, long t, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis() / 1000;
    }

    // ---- who is in whose team, and their paid orders

    /** The users the user invited (level 1), they invited (2), and so on. */
    List<JSONObject> members(String userId, int level) {
        List<JSONObject> layer = store.where("users", "parent_id", userId);
        for (int i = 1; i < level; i++) {
            List<JSONObject> next = new ArrayList<>();
            for (JSONObject u : layer) {
                next.addAll(store.where("users", "parent_id", u.getString("user_id")));
            }
            layer = next;
        }
        return layer;
    }

    /** The user's inviter, the inviter's inviter and the one above, as far as there are. */
    static List<JSONObject> inviters(Store store, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject u = user;
        while (list.size() < 3 && u != null) {
            u = store.find("users", "user_id", u.getString("parent_id"));
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    /** Orders paid and not cancelled: the seeded history and the orders placed since. */
    static List<JSONObject> paidOrders(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (String table : new String[]{"order_history", "orders"}) {
            for (JSONObject o : store.table(table)) {
                if (o.getLongValue("pay_time") > 0 && !Orders.CANCELLED.equals(o.getString("state"))) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** What an order cost: its goods less the coupon, with shipping and tax. */
    static double amount(JSONObject o) {
        return Orders.money(o.getDoubleValue("goods_amount") - o.getDoubleValue("bonus") + o.getDoubleValue("shipping_fee")
                + o.getDoubleValue("tax"));
    }

    /** The user's own spending: paid orders with pay_time in [from, to). */
    static double spent(Store store, String userId, long from, long to) {
        double sum = 0;
        for (JSONObject o : paidOrders(store)) {
            if (o.getString("user_id").equals(userId) && o.getLongValue("pay_time") >= from && o.getLongValue("pay_time") < to) {
                sum += amount(o);
            }
        }
        return Orders.money(sum);
    }

    static double standard(Store store) {
        return store.seed.getJSONObject("team").getDoubleValue("rebate_standard");
    }

    /** Rebates are earned in a month by members (grade 1 up) whose own spending the month before reached the standard. */
    static boolean earnsRebates(Store store, JSONObject user, long t) {
        long month = monthStart(store, t, 0);
        return user.getIntValue("user_grade") >= 1 && spent(store, user.getString("user_id"), monthStart(store, t, -1), month) >= standard(store);
    }

    static double share(double amount, String rate) {
        return new BigDecimal(Orders.text(amount)).multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- earning: called by Orders when a pay_log is placed or paid

    /**
     * Each paid order of the log pays, once, the rebates of the buyer's inviters (levels 1–3, at the data file's
     * team.rebate_rates) and the commission of the user who recommended the shop; a paid grade purchase pays the
     * inviter's commission and opens the business centre chosen with it (business_periods).
     */
    static void paid(Store store, JSONObject log) {
        for (Object id : log.getJSONArray("order_ids")) {
            JSONObject o = store.find("orders", "order_id", id);
            if (o != null && o.getLongValue("pay_time") > 0) {
                credit(store, o, true);
            }
        }
        if ("grade".equals(log.getString("kind")) && log.getBooleanValue("paid") && !log.getBooleanValue("team_credited")) {
            log.put("team_credited", true);
            JSONObject user = store.find("users", "user_id", log.getString("user_id"));
            gradeCommission(store, user, log.getDoubleValue("amount"), store.now(), log.getString("log_id"), true);
            JSONObject centre = store.find("business_rules", "id", log.getString("business_id"));
            if (centre != null) {
                store.insert("business_periods", "period_id", obj("user_id", user.getString("user_id"),
                        "center_id", centre.getString("id"), "add_time", store.now(),
                        "end_time", store.now() + centre.getIntValue("period_days") * 86400L));
            }
        }
    }

    private static void credit(Store store, JSONObject order, boolean toBalance) {
        double amount = amount(order);
        if (order.getBooleanValue("team_credited") || amount <= 0) {
            return;
        }
        order.put("team_credited", true);
        JSONObject team = store.seed.getJSONObject("team");
        JSONObject buyer = store.find("users", "user_id", order.getString("user_id"));
        long t = order.getLongValue("pay_time");
        List<JSONObject> inviters = inviters(store, buyer);
        for (int i = 0; i < inviters.size(); i++) {
            JSONObject earner = inviters.get(i);
            if (earnsRebates(store, earner, t)) {
                double price = share(amount, team.getJSONArray("rebate_rates").getString(i));
                store.insert("rebates", "id", obj("parent_user_id", earner.getString("user_id"),
                        "user_id", buyer.getString("user_id"), "parent_level", String.valueOf(i + 1),
                        "order_id", order.getString("order_id"), "order_sn", order.getString("order_sn"),
                        "order_type", buyer.getIntValue("user_grade") >= 1 ? "1" : "0",
                        "real_amount", Orders.text(amount), "price", Orders.text(price), "add_time", t));
                if (toBalance) {
                    earn(store, earner, price, "三级返利 订单 " + order.getString("order_sn"));
                }
            }
        }
        JSONObject shop = store.find("shops", "supplier_id", order.getString("supplier_id"));
        JSONObject earner = shop == null ? null : store.find("users", "user_id", shop.getString("recommend_user_id"));
        if (earner != null && !earner.getString("user_id").equals(buyer.getString("user_id")) && earner.getIntValue("user_grade") >= 1) {
            double commission = share(amount, team.getString("supplier_commission_rate"));
            store.insert("commissions", "id", obj("kind", "supplier", "user_id", earner.getString("user_id"),
                    "supplier_id", shop.getString("supplier_id"), "supplier_name", shop.getString("supplier_name"),
                    "order_id", order.getString("order_id"), "order_sn", order.getString("order_sn"), "order_type", "0",
                    "real_amount", Orders.text(amount), "rebate_amount", Orders.text(commission), "add_time", t));
            if (toBalance) {
                earn(store, earner, commission, "推荐商家佣金 订单 " + order.getString("order_sn"));
            }
        }
    }

    /** The inviter (grade 1 up) of a user who bought a grade earns team.grade_commission_rate of its price. */
    private static void gradeCommission(Store store, JSONObject user, double price, long t, String logId, boolean toBalance) {
        JSONObject earner = store.find("users", "user_id", user.getString("parent_id"));
        if (earner == null || earner.getIntValue("user_grade") < 1) {
            return;
        }
        double commission = share(price, store.seed.getJSONObject("team").getString("grade_commission_rate"));
        store.insert("commissions", "id", obj("kind", "user", "user_id", earner.getString("user_id"),
                "recommend_user_id", earner.getString("user_id"), "referral_user_id", user.getString("user_id"),
                "referral_user_name", user.getString("user_name"), "log_id", logId, "price", Orders.text(price),
                "commission", Orders.text(commission), "add_time", t));
        if (toBalance) {
            earn(store, earner, commission, "推荐会员佣金 " + user.getString("user_name"));
        }
    }

    private static void earn(Store store, JSONObject user, double amount, String desc) {
        user.put("user_money", Orders.text(user.getDoubleValue("user_money") + amount));
        store.table("account_log").add(obj("user_id", user.getString("user_id"), "user_money", amount, "frozen_money", 0,
                "change_desc", desc, "change_type", 99, "change_time", store.now()));
    }

    // ---- my team, its members and their orders

    private Object myTeam(Req r) throws Refused {
        JSONObject user = r.needUser();
        String id = user.getString("user_id");
        int first = members(id, 1).size();
        int second = members(id, 2).size();
        int third = members(id, 3).size();
        JSONObject parent = store.find("users", "user_id", user.getString("parent_id"));
        JSONObject period = null;
        for (JSONObject p : store.where("business_periods", "user_id", id)) {
            if (period == null || p.getLongValue("add_time") >= period.getLongValue("add_time")) {
                period = p;
            }
        }
        JSONObject business = obj("center_name", "");
        if (period != null) {
            JSONObject c = centreFigures(period);
            business = obj("center_name", c.getString("center_name"), "add_time", period.getLongValue("add_time"),
                    "end_time", period.getLongValue("end_time"), "time", store.now(),
                    "total_user", String.valueOf(c.getIntValue("first_num") + c.getIntValue("third_num")),
                    "first", c.getIntValue("first_num"), "first_limit_num", c.getIntValue("first_limit_num"),
                    "third", c.getIntValue("third_num"), "third_need_num", c.getIntValue("third_need_num"),
                    "is_limit", c.getString("is_limit"), "is_done", c.getIntValue("third_num") >= c.getIntValue("third_need_num") ? 1 : 0);
        }
        return obj("user", obj("parent_user_name", parent == null ? "无" : parent.getString("user_name"),
                "total_user", String.valueOf(first + second + third), "first", String.valueOf(first),
                "second", String.valueOf(second), "third", String.valueOf(third)), "business", business);
    }

    /**
     * A business-centre period: who joined the team in it (so far) — first_num at level 1, third_num at levels 2–3 —
     * against the centre's targets; is_limit: the level-1 target is met, is_done: both are.
     */
    private JSONObject centreFigures(JSONObject period) {
        JSONObject centre = store.find("business_rules", "id", period.getString("center_id"));
        String userId = period.getString("user_id");
        long from = period.getLongValue("add_time");
        long to = Math.min(store.now(), period.getLongValue("end_time"));
        int first = joined(members(userId, 1), from, to);
        int third = joined(members(userId, 2), from, to) + joined(members(userId, 3), from, to);
        boolean limit = first >= centre.getIntValue("first_limit_num");
        boolean done = limit && third >= centre.getIntValue("third_need_num");
        return obj("id", period.getString("period_id"), "user_id", userId, "center_id", centre.getString("id"),
                "center_name", centre.getString("center_name"), "first_num", first, "third_num", third,
                "first_limit_num", centre.getIntValue("first_limit_num"), "third_need_num", centre.getIntValue("third_need_num"),
                "is_limit", limit ? "1" : "0", "is_done", done ? "1" : "0", "add_time", from);
    }

    private static int joined(List<JSONObject> users, long from, long to) {
        int n = 0;
        for (JSONObject u : users) {
            if (u.getLongValue("reg_time") >= from && u.getLongValue("reg_time") <= to) {
                n++;
            }
        }
        return n;
    }

    /** The periods that have ended, latest first. */
    private Object finishedPeriods(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> periods = new ArrayList<>();
        for (JSONObject p : store.where("business_periods", "user_id", user.getString("user_id"))) {
            if (p.getLongValue("end_time") <= store.now()) {
                periods.add(p);
            }
        }
        periods.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("end_time")).reversed());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : periods) {
            list.add(centreFigures(p));
        }
        return list;
    }

    /** Members of one level (type 1–3), latest joined first, 20 a page. */
    private Object memberList(Req r) throws Refused {
        JSONObject user = r.needUser();
        String id = user.getString("user_id");
        int type = r.intParam("type", 0);
        if (type < 1 || type > 3) {
            throw new Refused("会员等级不正确");
        }
        List<JSONObject> users = new ArrayList<>(members(id, type));
        users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("reg_time")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : users) {
            rows.add(obj("user_id", u.getString("user_id"), "user_name", u.getString("user_name"),
                    "headimg_url", Users.head(store, u), "user_grade", u.getIntValue("user_grade"), "reg_time", u.getLongValue("reg_time")));
        }
        Paged page = Paged.of(rows, r.page(), r.perPage(20));
        return new Paged(obj("first", String.valueOf(members(id, 1).size()), "second", String.valueOf(members(id, 2).size()),
                "third", String.valueOf(members(id, 3).size()), "list", page.data), page.hasmore);
    }

    /** [from, to) of the days startTime and endTime name ("yyyy-MM-dd", both included; empty: no bound). */
    private static long[] days(Req r) throws Refused {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setLenient(false);
        try {
            long from = r.param("startTime").isEmpty() ? 0 : day.parse(r.param("startTime")).getTime() / 1000;
            long to = r.param("endTime").isEmpty() ? Long.MAX_VALUE : day.parse(r.param("endTime")).getTime() / 1000 + 86400;
            if (from >= to) {
                throw new Refused("开始日期不能晚于结束日期");
            }
            return new long[]{from, to};
        } catch (ParseException e) {
            throw new Refused("日期格式不正确");
        }
    }

    /** The team members (levels 1–3) with paid orders placed in the days, each with their total, largest first. */
    private Object teamOrders(Req r) throws Refused {
        JSONObject user = r.needUser();
        long[] days = days(r);
        Map<String, Double> totals = new LinkedHashMap<>();
        List<JSONObject> team = new ArrayList<>();
        for (int level = 1; level <= 3; level++) {
            team.addAll(members(user.getString("user_id"), level));
        }
        for (JSONObject o : paidOrders(store)) {
            if (o.getLongValue("add_time") >= days[0] && o.getLongValue("add_time") < days[1]) {
                totals.merge(o.getString("user_id"), amount(o), Double::sum);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : team) {
            Double total = totals.get(u.getString("user_id"));
            if (total != null) {
                rows.add(obj("user_id", u.getString("user_id"), "user_name", u.getString("user_name"),
                        "reg_time", u.getString("reg_time"), "user_grade", u.getString("user_grade"),
                        "OrderAmount", Orders.text(total), "headimg_url", Users.head(store, u)));
            }
        }
        rows.sort(Comparator.comparingDouble((JSONObject o) -> o.getDoubleValue("OrderAmount")).reversed());
        Paged page = Paged.of(rows, r.page(), r.perPage(10));
        return new Paged(obj("orderList", page.data), page.hasmore);
    }

    /** One team member's paid orders placed in the days, latest first. */
    private Object memberOrders(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject member = store.find("users", "user_id", r.param("user_id"));
        if (member == null || !inviters(store, member).contains(user)) {
            throw new Refused("该会员不在您的团队中");
        }
        long[] days = days(r);
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : paidOrders(store)) {
            if (o.getString("user_id").equals(member.getString("user_id"))
                    && o.getLongValue("add_time") >= days[0] && o.getLongValue("add_time") < days[1]) {
                orders.add(o);
            }
        }
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("add_time")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            List<JSONObject> goods = new ArrayList<>();
            for (Object g : o.getJSONArray("goods_list")) {
                JSONObject line = (JSONObject) g;
                goods.add(obj("goods_id", line.getString("goods_id"), "goods_name", line.getString("goods_name"),
                        "goods_attr", line.getString("goods_attr"), "goods_price", Orders.text(line.getDoubleValue("goods_price")),
                        "goods_number", line.getString("goods_number"), "goods_img", store.img("goods_" + line.getString("goods_id"))));
            }
            rows.add(obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"), "user_id", o.getString("user_id"),
                    "supplier_id", o.getString("supplier_id"), "supplier_name", Orders.shopName(store, o.getString("supplier_id")),
                    "order_amount", amount(o), "shipping_fee", o.getDoubleValue("shipping_fee"),
                    "is_exchange", o.getIntValue("is_exchange") == 1, "add_time", o.getLongValue("add_time"), "goodsList", goods));
        }
        Paged page = Paged.of(rows, r.page(), r.perPage(10));
        return new Paged(obj("order_list", page.data), page.hasmore);
    }

    // ---- earnings and commission

    private double rebateSum(String userId, long from, long to) {
        double sum = 0;
        for (JSONObject rebate : store.where("rebates", "parent_user_id", userId)) {
            if (rebate.getLongValue("add_time") >= from && rebate.getLongValue("add_time") < to) {
                sum += rebate.getDoubleValue("price");
            }
        }
        return Orders.money(sum);
    }

    /** One month: its rebates, the user's own spending and whether that reached the standard. */
    private JSONObject month(String userId, long from, long to) {
        double own = spent(store, userId, from, to);
        return obj("last_ordinary", rebateSum(userId, from, to), "last_own", own, "active", own >= standard(store) ? 1 : 0,
                "month_difference", Orders.text(Math.max(0, standard(store) - own)));
    }

    private Object earnings(Req r) throws Refused {
        JSONObject user = r.needUser();
        String id = user.getString("user_id");
        long now = store.now();
        double dividend = 0;
        for (JSONObject d : store.where(DIVIDENDS, "user_id", id)) {
            dividend += d.getDoubleValue("dividend_amount");
        }
        return obj("last_month", month(id, monthStart(store, now, -1), monthStart(store, now, 0)),
                "month", month(id, monthStart(store, now, 0), monthStart(store, now, 1)),
                "three_rebate", rebateSum(id, 0, Long.MAX_VALUE), "dividend", Orders.money(dividend),
                "user_grade", user.getIntValue("user_grade"));
    }

    /** The dividend log (user_id, dividend_amount): the earnings page adds its total. */
    static final String DIVIDENDS = "dividend_log";

    /** The user's rebates of rebate_type 0 (from ordinary buyers) or 1 (from members), any other: all; latest first. */
    private Object rebates(Req r) throws Refused {
        JSONObject user = r.needUser();
        String type = r.param("rebate_type");
        List<JSONObject> rows = new ArrayList<>();
        double total = 0;
        for (JSONObject rebate : store.where("rebates", "parent_user_id", user.getString("user_id"))) {
            if (!type.equals("0") && !type.equals("1") || type.equals(rebate.getString("order_type"))) {
                rows.add(rebate);
                total += rebate.getDoubleValue("price");
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("add_time")).reversed());
        Paged page = Paged.of(rows, r.page(), r.perPage(10));
        return new Paged(obj("rebate_total", Orders.money(total), "rebate_detail", page.data), page.hasmore);
    }

    /** The user's commissions of one kind (user: members who bought a grade; supplier: shops recommended), latest first. */
    private Object commissions(Req r, String kind) throws Refused {
        JSONObject user = r.needUser();
        double[] totals = new double[2];
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : store.where("commissions", "user_id", user.getString("user_id"))) {
            boolean ofUser = "user".equals(c.getString("kind"));
            totals[ofUser ? 0 : 1] += c.getDoubleValue(ofUser ? "commission" : "rebate_amount");
            if (kind.equals(c.getString("kind"))) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("add_time")).reversed());
        Paged page = Paged.of(rows, r.page(), r.perPage(10));
        return new Paged(obj("user_total", Orders.money(totals[0]), "supplier_total", Orders.money(totals[1]), "list", page.data),
                page.hasmore);
    }

    // ---- my QR code

    /** The user's invitation: a register page on this server naming the invitation code, and what sharing it shows. */
    private Object shareRegister(Req r) throws Refused {
        JSONObject user = r.needUser();
        String code = user.getString("invitation_code");
        String page = "register_" + code;
        store.seed.getJSONObject("pages").put(page, "<h3>邀请注册</h3><p>" + user.getString("user_name")
                + " 邀请你注册成为会员。</p><p>下载 App，注册时填写邀请码 <b>" + code + "</b>。</p>");
        return obj("user_name", user.getString("user_name"), "headimg_url", Users.head(store, user), "invitation_code", code,
                "share_register_url", store.base + "/page/" + page, "share_image", store.img("share_register"),
                "share_title", user.getString("user_name") + " 邀请你一起买新鲜好货",
                "share_intro", "注册时填写邀请码 " + code + "，加入团队");
    }
}
