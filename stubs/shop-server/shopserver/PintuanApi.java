// Shop server stand-in (see ShopServer): group buying — the offers (pintuan rows) and their goods pages, teams formed
// from paid joins (teams table), the group-buy checkout and its orders, the team page, invitations and the user's own
// group buys. A team completes at group_num paid members (its orders go on to await_ship) and fails when its end_time
// passes on the server's clock (its orders are cancelled, the money goes back). Teams are brought up to date when they
// are read or joined and after a payment (refresh).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class PintuanApi {
    /** The shop's public web address: invitation links point there, and the app's manifest opens them. */
    static final String WEB = "http://shop.example";
    static final String OPEN = "open", SUCCESS = "success", FAILED = "failed";
    private final Store store;

    PintuanApi(ShopServer server) {
        store = server.store;
        server.on("pintuan/pintuan_list", this::offers);
        server.on("pintuan/pintuan_info", this::info);
        server.on("pintuan/pintuan_goods_desc", r -> StartApi.obj("goods_desc", goods(offer(r)).getString("goods_desc")));
        server.on("pintuan/team_list", this::teamList);
        server.on("pintuan/join_team", this::joinTeam);
        server.on("pintuan/pintuan_confirm", this::confirm);
        server.on("pintuan/pintuan_change_address", this::changeAddress);
        server.on("pintuan/pintuan_buy", this::buy);
        server.on("user_pintuan/info", this::teamPage);
        server.on("user_pintuan/share", this::share);
        server.on("user_pintuan/pintuan_list", this::myGroupBuys);
    }

    // ---- teams ----

    private static boolean paid(Store store, JSONObject order) {
        JSONObject log = store.find("pay_logs", "log_id", order.getString("log_id"));
        return log != null && log.getBooleanValue("paid");
    }

    private static boolean member(JSONObject team, String userId) {
        for (Object m : team.getJSONArray("members")) {
            if (((JSONObject) m).getString("user_id").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the open teams up to date: each paid, not cancelled order of a team makes its user a member; at group_num
     * members the team succeeds (paid orders go on to AWAIT_SHIP, unpaid ones are cancelled); once its end_time has
     * passed it fails and every order of it is cancelled with the money back.
     */
    static void refresh(Store store) {
        for (JSONObject team : store.table("teams")) {
            if (!OPEN.equals(team.getString("status"))) {
                continue;
            }
            JSONArray members = team.getJSONArray("members");
            List<JSONObject> orders = store.where("orders", "team_id", team.getString("team_id"));
            for (JSONObject o : orders) {
                if (paid(store, o) && !Orders.CANCELLED.equals(o.getString("state")) && !member(team, o.getString("user_id"))) {
                    members.add(StartApi.obj("user_id", o.getString("user_id"), "order_id", o.getString("order_id"),
                            "join_time", o.getLongValue("pay_time")));
                }
            }
            JSONObject offer = store.find("pintuan", "group_id", team.getString("group_id"));
            if (members.size() >= offer.getIntValue("group_num")) {
                team.put("status", SUCCESS);
                for (JSONObject o : orders) {
                    if (Orders.AWAIT_TEAM.equals(o.getString("state"))) {
                        Orders.setState(store, o, Orders.AWAIT_SHIP);
                    } else if (Orders.AWAIT_PAY.equals(o.getString("state"))) {
                        cancel(store, o, "拼团已满员");
                    }
                }
            } else if (store.now() >= team.getLongValue("end_time")) {
                team.put("status", FAILED);
                for (JSONObject o : orders) {
                    if (!Orders.CANCELLED.equals(o.getString("state"))) {
                        cancel(store, o, "拼团失败");
                    }
                }
            }
        }
    }

    /**
     * Cancels a group-buy order: the value card and balance it took go back, and so does the money paid online when
     * it was paid (to the balance) — valuecard_log / account_log rows (change_type 99), refunded_card / refunded_money
     * and refund_time on the order; the stock is put back.
     */
    private static void cancel(Store store, JSONObject o, String why) {
        JSONObject user = store.find("users", "user_id", o.getString("user_id"));
        double card = o.getDoubleValue("valuecard");
        double money = Orders.money(o.getDoubleValue("surplus") + (paid(store, o) ? o.getDoubleValue("order_amount") : 0));
        String desc = why + "退款 " + o.getString("order_sn");
        if (card > 0) {
            user.put("valuecard_money", Orders.text(user.getDoubleValue("valuecard_money") + card));
            store.table("valuecard_log").add(StartApi.obj("user_id", user.getString("user_id"), "valuecard_money", card,
                    "change_desc", desc, "change_type", 99, "change_time", store.now()));
        }
        if (money > 0) {
            user.put("user_money", Orders.text(user.getDoubleValue("user_money") + money));
            store.table("account_log").add(StartApi.obj("user_id", user.getString("user_id"), "user_money", money,
                    "frozen_money", 0, "change_desc", desc, "change_type", 99, "change_time", store.now()));
        }
        o.put("refunded_card", card);
        o.put("refunded_money", money);
        o.put("refund_time", store.now());
        for (Object x : o.getJSONArray("goods_list")) {
            JSONObject goods = store.find("goods", "goods_id", ((JSONObject) x).getString("goods_id"));
            goods.put("goods_number", goods.getIntValue("goods_number") + ((JSONObject) x).getIntValue("goods_number"));
        }
        Orders.setState(store, o, Orders.CANCELLED);
    }

    private JSONObject team(String teamId) throws Refused {
        return store.need("teams", "team_id", teamId, "拼团不存在");
    }

    private JSONObject offerOf(JSONObject team) {
        return store.find("pintuan", "group_id", team.getString("group_id"));
    }

    private JSONObject leader(JSONObject team) {
        return store.find("users", "user_id", team.getString("leader"));
    }

    private int differ(JSONObject team) {
        return Math.max(0, offerOf(team).getIntValue("group_num") - team.getJSONArray("members").size());
    }

    private static String statusCode(JSONObject team) {
        return OPEN.equals(team.getString("status")) ? "0" : SUCCESS.equals(team.getString("status")) ? "1" : "2";
    }

    /** Whether the user has an order (paid or not, not cancelled) in the team. */
    private boolean inTeam(JSONObject team, JSONObject user) {
        for (JSONObject o : store.where("orders", "team_id", team.getString("team_id"))) {
            if (o.getString("user_id").equals(user.getString("user_id")) && !Orders.CANCELLED.equals(o.getString("state"))) {
                return true;
            }
        }
        return false;
    }

    /** Why the user can't join the team ("" when they can): only while it is open and its countdown runs. */
    private String joinProblem(JSONObject team, JSONObject user) {
        if (SUCCESS.equals(team.getString("status"))) {
            return "该团已满员";
        }
        if (!OPEN.equals(team.getString("status")) || store.now() >= team.getLongValue("end_time")) {
            return "该团已结束";
        }
        return user != null && inTeam(team, user) ? "您已参加该团" : "";
    }

    /** The team of the offer the user may join now; refused otherwise. */
    private JSONObject joinable(JSONObject offer, String teamId, JSONObject user) throws Refused {
        refresh(store);
        JSONObject team = team(teamId);
        if (!team.getString("group_id").equals(offer.getString("group_id"))) {
            throw new Refused("拼团不存在");
        }
        String problem = joinProblem(team, user);
        if (!problem.isEmpty()) {
            throw new Refused(problem);
        }
        return team;
    }

    private JSONObject newTeam(JSONObject offer, JSONObject leader) {
        long now = store.now();
        JSONObject team = store.insert("teams", "team_id", StartApi.obj("group_id", offer.getString("group_id"),
                "leader", leader.getString("user_id"), "members", new JSONArray(), "status", OPEN, "start_time", now,
                "end_time", now + offer.getLongValue("team_hours") * 3600));
        team.put("team_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000))
                + String.format("%04d", team.getIntValue("team_id")));
        return team;
    }

    /** A team as the team lists show it (PinGoodsList). */
    private JSONObject brief(JSONObject team) {
        JSONObject leader = leader(team);
        return StartApi.obj("team_id", team.getString("team_id"), "team_leader_id", leader.getString("user_id"),
                "headimg_url", Users.head(store, leader), "user_name", leader.getString("user_name"),
                "join_num", String.valueOf(team.getJSONArray("members").size()), "diff_num", String.valueOf(differ(team)),
                "group_num", offerOf(team).getString("group_num"), "end_time", team.getLongValue("end_time"),
                "current_time", store.now());
    }

    /** The offer's open teams that have members, ending first on top. */
    private List<JSONObject> openTeams(JSONObject offer) {
        List<JSONObject> teams = new ArrayList<>();
        for (JSONObject team : store.where("teams", "group_id", offer.getString("group_id"))) {
            if (OPEN.equals(team.getString("status")) && !team.getJSONArray("members").isEmpty()) {
                teams.add(team);
            }
        }
        teams.sort(Comparator.comparingLong(t -> t.getLongValue("end_time")));
        return teams;
    }

    /** A team as the join page, the team page and the invitation show it (TeamBean), for the user (null: no one). */
    private JSONObject teamBean(JSONObject team, JSONObject user) {
        JSONObject leader = leader(team);
        List<JSONObject> others = new ArrayList<>();
        for (Object m : team.getJSONArray("members")) {
            JSONObject u = store.find("users", "user_id", ((JSONObject) m).getString("user_id"));
            if (u != leader) {
                others.add(StartApi.obj("headimg_url", Users.head(store, u), "user_name", u.getString("user_name")));
            }
        }
        String notice = joinProblem(team, user);
        return StartApi.obj("team_id", team.getString("team_id"), "team_sn", team.getString("team_sn"),
                "team_leader_id", leader.getString("user_id"), "user_name", leader.getString("user_name"),
                "headimg_url", Users.head(store, leader), "group_num", offerOf(team).getString("group_num"),
                "group_period", offerOf(team).getString("team_hours"), "start_time", team.getLongValue("start_time"),
                "end_time", team.getLongValue("end_time"), "server_time", store.now(),
                "join_num", String.valueOf(team.getJSONArray("members").size()), "differ_num", differ(team),
                "team_status", statusCode(team), "user_list", others, "is_join", notice.isEmpty() ? 1 : 2, "notice", notice);
    }

    // ---- offers and their goods ----

    private JSONObject offer(Req r) throws Refused {
        return store.need("pintuan", "group_id", r.param("group_id"), "拼团商品不存在");
    }

    private JSONObject goods(JSONObject offer) {
        return store.find("goods", "goods_id", offer.getString("goods_id"));
    }

    /** When the offer ends (its end_offset counts from the server's start); 0: it has no end. */
    private long offerEnd(JSONObject offer) {
        return offer.containsKey("end_offset") ? store.started + offer.getLongValue("end_offset") : 0;
    }

    private boolean running(JSONObject offer) {
        return offerEnd(offer) == 0 || store.now() < offerEnd(offer);
    }

    /** Running offers whose name, goods name or keywords hold the keyword, 12 a page (list: GoodsDetailPinTuan). */
    private Object offers(Req r) {
        String keyword = r.param("keyword").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject offer : store.table("pintuan")) {
            JSONObject goods = goods(offer);
            if (running(offer) && (offer.getString("group_name").contains(keyword) || goods.getString("goods_name").contains(keyword)
                    || goods.getString("keywords") != null && goods.getString("keywords").contains(keyword))) {
                list.add(Goods.group(store, offer));
            }
        }
        Paged page = Paged.of(list, r.page(), r.perPage(12));
        return new Paged(StartApi.obj("list", page.data), page.hasmore);
    }

    /** The group-buy goods page: photos, prices, spec sheet, the offer's countdown, its first open teams, the shop card. */
    private Object info(Req r) throws Refused {
        JSONObject offer = offer(r);
        JSONObject goods = goods(offer);
        String id = goods.getString("goods_id");
        JSONObject d = Goods.group(store, offer);
        d.put("album", new String[]{store.img("goods_" + id), store.img("goods_" + id + "_2"), store.img("goods_" + id + "_3")});
        d.put("is_attention", Goods.collected(store, r.user(), id) ? 1 : 0);
        d.put("goods_tag", tags(goods.getJSONArray("tags")));
        d.put("default_unit", "件");
        d.put("attribute", Goods.attributes(goods));
        d.put("goods_promote", offerEnd(offer) == 0 ? 0 : Math.max(0, offerEnd(offer) - store.now()));
        List<JSONObject> teams = new ArrayList<>();
        int people = 0;
        for (JSONObject team : openTeams(offer)) {
            people += team.getJSONArray("members").size();
            if (teams.size() < 2) {
                teams.add(brief(team));
            }
        }
        d.put("ongoing_team_num", people);
        d.put("team_list", teams);
        JSONObject shop = store.find("shops", "supplier_id", goods.getString("supplier_id"));
        if (shop != null) {
            JSONObject s = Shops.brief(store, shop);
            d.put("supplier_info", StartApi.obj("supplier_id", s.getString("supplier_id"), "value", s.getString("supplier_name"),
                    "shop_logo", s.getString("supplier_logo"), "star", s.getIntValue("star"), "sale_num", s.getString("sale_num"),
                    "product_num", s.getString("goods_number"), "tag", tags(shop.getJSONArray("tags"))));
        }
        return d;
    }

    private static List<JSONObject> tags(JSONArray names) {
        List<JSONObject> tags = new ArrayList<>();
        for (int i = 0; names != null && i < names.size(); i++) {
            tags.add(StartApi.obj("tag_name", names.getString(i)));
        }
        return tags;
    }

    /** Every open team of the offer, 10 a page (team_list). */
    private Object teamList(Req r) throws Refused {
        List<JSONObject> list = new ArrayList<>();
        refresh(store);
        for (JSONObject team : openTeams(offer(r))) {
            list.add(brief(team));
        }
        Paged page = Paged.of(list, r.page(), r.perPage(10));
        return new Paged(StartApi.obj("team_list", page.data), page.hasmore);
    }

    /** The join page of a team (GoPinTuan): its goods, the team for the key's user (if any), the spec sheet. */
    private Object joinTeam(Req r) throws Refused {
        refresh(store);
        JSONObject team = team(r.param("team_id"));
        JSONObject offer = offerOf(team);
        JSONObject g = Goods.group(store, offer);
        g.put("supplier_name", Orders.shopName(store, g.getString("supplier_id")));
        return StartApi.obj("goods", g, "team", teamBean(team, r.user()), "goods_attr", Goods.attributes(goods(offer)));
    }

    // ---- checkout ----

    /** The one line of a group buy: the goods with the chosen values ("0": none) at the group price plus their prices. */
    private JSONObject groupLine(JSONObject offer, String attrIds) throws Refused {
        if (!running(offer)) {
            throw new Refused("拼团活动已结束");
        }
        JSONObject goods = goods(offer);
        List<JSONObject> values = Goods.values(goods, "0".equals(attrIds.trim()) ? "" : attrIds);
        if (Goods.stock(goods, values) < 1) {
            throw new Refused("库存不足");
        }
        double price = offer.getDoubleValue("group_price");
        List<String> ids = new ArrayList<>();
        for (JSONObject v : values) {
            price += v.getDoubleValue("price");
            ids.add(v.getString("id"));
        }
        return StartApi.obj("rec_id", "", "goods_id", goods.getString("goods_id"), "supplier_id", goods.getString("supplier_id"),
                "goods_attr_id", String.join(",", ids), "goods_attr", Goods.attrText(values), "goods_number", 1,
                "goods_price", Orders.money(price));
    }

    private static String teamParam(Req r) {
        return r.param("team_id").isEmpty() ? "0" : r.param("team_id");
    }

    /**
     * The group-buy checkout page (OrderConfirm, as Orders.confirm makes it) with group_info, the shop's shipping and
     * team_id ("0": a new team). The shipping is always sent: when the shop doesn't deliver to the default address it
     * is the shop's own with an error asking for another address.
     */
    private Object confirm(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject offer = offer(r);
        JSONObject line = groupLine(offer, r.param("attrvalue_id"));
        if (!"0".equals(teamParam(r))) {
            joinable(offer, teamParam(r), user);
        }
        JSONObject c = Orders.confirm(store, user, Collections.singletonList(line), null, false);
        JSONObject shipping = c.getJSONArray("cart_list").getJSONObject(0).getJSONObject("shipping");
        if (shipping == null) {
            shipping = Orders.shipping(store, line.getString("supplier_id"), line.getDoubleValue("goods_price"), null);
            c.getJSONArray("error").add(StartApi.obj("error_code", "no_shipping", "error_msg", "该地址不在配送范围内，请更换收货地址"));
        }
        c.put("shipping", shipping);
        c.put("team_id", teamParam(r));
        c.put("group_info", StartApi.obj("group_id", offer.getString("group_id"),
                "attrvalue_id", line.getString("goods_attr_id").isEmpty() ? "0" : line.getString("goods_attr_id"),
                "supplier_id", line.getString("supplier_id"), "supplier_name", Orders.shopName(store, line.getString("supplier_id")),
                "group_name", offer.getString("group_name"), "group_price", line.getDoubleValue("goods_price"),
                "goods_thumb_url", store.img("goods_" + line.getString("goods_id")), "default_num", "1",
                "goods_attr", line.getString("goods_attr")));
        return c;
    }

    private JSONObject address(JSONObject user, String id) throws Refused {
        JSONObject a = store.find("addresses", "address_id", id);
        if (a == null || !a.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("请选择收货地址");
        }
        return a;
    }

    /** The chosen address and the shop's shipping to it (at the group price); refused where the shop doesn't deliver. */
    private Object changeAddress(Req r) throws Refused {
        JSONObject offer = offer(r);
        JSONObject address = address(r.needUser(), r.param("address_id"));
        JSONObject shipping = Orders.shipping(store, goods(offer).getString("supplier_id"), offer.getDoubleValue("group_price"), address);
        if (shipping == null) {
            throw new Refused("该地址不在配送范围内");
        }
        return StartApi.obj("address", Orders.addressBrief(store, address), "shipping", shipping);
    }

    /**
     * Places a group-buy order: joins the team (only while it is open and its countdown runs) or opens a new one
     * (team_id 0), delivered to the address or collected at a pickup point, with invoice, card / balance and note.
     * The buyer counts as a member once the order is paid. Answers CreateOrder with the team_id.
     */
    private Object buy(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject offer = offer(r);
        JSONObject line = groupLine(offer, r.param("attrvalue_id"));
        JSONObject team = "0".equals(teamParam(r)) ? null : joinable(offer, teamParam(r), user);
        List<JSONObject> lines = Collections.singletonList(line);
        JSONObject o = Orders.newOrder(store, user, line.getString("supplier_id"), lines, false);
        JSONObject shipping;
        if (r.intParam("is_pickup", 0) == 1) {
            if (!Orders.allPickup(store, lines)) {
                throw new Refused("商品不支持自提");
            }
            String contacts = r.need("contacts", "请填写自提人姓名");
            String mobile = r.need("mobile", "请填写自提人电话");
            Orders.pickUp(o, store.need("pickups", "id", r.param("pickup_id"), "请选择自提点"), contacts, mobile);
            shipping = Orders.pickupShipping();
        } else {
            JSONObject address = address(user, r.param("address_id"));
            shipping = Orders.shipping(store, line.getString("supplier_id"), o.getDoubleValue("goods_amount"), address);
            if (shipping == null) {
                throw new Refused("存在不支持配送的商品！");
            }
            Orders.shipTo(store, o, address);
        }
        o.put("shipping_id", shipping.getString("shipping_id"));
        o.put("shipping_name", shipping.getString("shipping_name"));
        o.put("shipping_fee", shipping.getDoubleValue("shipping_fee"));
        if (!r.param("invoice").isEmpty()) {
            Orders.invoice(store, o, JSON.parseObject(r.param("invoice")));
        }
        o.put("postscript", r.param("message"));
        boolean useCard = "1".equals(r.param("valuecard"));
        boolean useBalance = "1".equals(r.param("surplus"));
        Orders.checkPayPassword(user, (useCard && user.getDoubleValue("valuecard_money") > 0)
                || (useBalance && user.getDoubleValue("user_money") > 0), r.param("password"));
        team = team == null ? newTeam(offer, user) : team;
        o.put("group_id", offer.getString("group_id"));
        o.put("team_id", team.getString("team_id"));
        JSONObject answer = Orders.place(store, user, Collections.singletonList(o), useCard, useBalance);
        refresh(store);
        r.msg = "订单提交成功";
        return answer;
    }

    /**
     * The stand-in's own call (another user, the world outside the app): the user opens a team of the offer (teamId
     * "0") or joins one, with the first value of each attribute, to their default address if any, and pays online.
     * Answers the team_id.
     */
    String buyFor(JSONObject user, String groupId, String teamId) throws Refused {
        JSONObject offer = store.need("pintuan", "group_id", groupId, "拼团商品不存在");
        List<String> first = new ArrayList<>();
        for (JSONObject a : Goods.attributes(goods(offer))) {
            first.add(a.getJSONArray("attr_value").getJSONObject(0).getString("attr_value_id"));
        }
        JSONObject line = groupLine(offer, String.join(",", first));
        JSONObject team = "0".equals(teamId) ? newTeam(offer, user) : joinable(offer, teamId, user);
        JSONObject o = Orders.newOrder(store, user, line.getString("supplier_id"), Collections.singletonList(line), false);
        JSONObject address = Orders.defaultAddress(store, user);
        if (address != null) {
            Orders.shipTo(store, o, address);
        }
        o.put("shipping_fee", Orders.shipping(store, line.getString("supplier_id"), o.getDoubleValue("goods_amount"), null)
                .getDoubleValue("shipping_fee"));
        o.put("group_id", groupId);
        o.put("team_id", team.getString("team_id"));
        Orders.paid(store, Orders.place(store, user, Collections.singletonList(o), false, false).getString("log_id"));
        return team.getString("team_id");
    }

    // ---- team page, invitation, my group buys ----

    /** The team page (PintuanDetail): the offer's goods and the team. */
    private Object teamPage(Req r) throws Refused {
        JSONObject user = r.needUser();
        refresh(store);
        JSONObject team = team(r.param("team_id"));
        JSONObject offer = offerOf(team);
        JSONObject goods = goods(offer);
        String thumb = store.img("goods_" + goods.getString("goods_id"));
        JSONObject group = StartApi.obj("group_id", offer.getString("group_id"), "goods_id", goods.getString("goods_id"),
                "supplier_id", goods.getString("supplier_id"), "supplier_name", Orders.shopName(store, goods.getString("supplier_id")),
                "group_name", offer.getString("group_name"), "group_num", offer.getString("group_num"),
                "shop_price", Orders.text(goods.getDoubleValue("shop_price")), "group_price", Orders.text(offer.getDoubleValue("group_price")),
                "goods_thumb", thumb, "goods_thumb_url", thumb);
        return StartApi.obj("group", group, "team", teamBean(team, user));
    }

    /** The invitation: the team's countdown and what to share — the join link (also the QR code's text). */
    private Object share(Req r) throws Refused {
        JSONObject user = r.needUser();
        refresh(store);
        JSONObject team = team(r.param("team_id"));
        JSONObject offer = offerOf(team);
        String link = WEB + "/mobile/pintuan/join_team?team_id=" + team.getString("team_id");
        JSONObject share = StartApi.obj("share_url", link, "awaken", link, "share_image", store.img("goods_" + offer.getString("goods_id")),
                "share_title", offer.getString("group_name") + " 拼团价¥" + Orders.text(offer.getDoubleValue("group_price")),
                "share_intro", "还差" + differ(team) + "人成团，快来和我一起拼吧！");
        return StartApi.obj("team", teamBean(team, user), "share", share);
    }

    /** The user's paid group-buy orders with their teams, newest first, 10 a page (order_list of Order). */
    private Object myGroupBuys(Req r) throws Refused {
        JSONObject user = r.needUser();
        refresh(store);
        List<JSONObject> orders = new ArrayList<>(store.where("orders", "user_id", user.getString("user_id")));
        Collections.reverse(orders);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders) {
            JSONObject team = Orders.groupBuy(o) ? store.find("teams", "team_id", o.getString("team_id")) : null;
            if (team == null || !paid(store, o)) {
                continue;
            }
            JSONObject offer = offerOf(team);
            JSONObject line = o.getJSONArray("goods_list").getJSONObject(0);
            double total = Orders.money(o.getDoubleValue("goods_amount") + o.getDoubleValue("shipping_fee") + o.getDoubleValue("tax"));
            list.add(StartApi.obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"),
                    "log_id", o.getString("log_id"), "team_id", o.getString("team_id"), "group_id", o.getString("group_id"),
                    "goods_id", line.getString("goods_id"), "group_name", offer.getString("group_name"),
                    "supplier_id", o.getString("supplier_id"), "supplier_name", Orders.shopName(store, o.getString("supplier_id")),
                    "goods_attr", line.getString("goods_attr"), "goods_thumb_url", store.img("goods_" + line.getString("goods_id")),
                    "pintuan_price", Orders.text(line.getDoubleValue("goods_price")), "default_num", line.getString("goods_number"),
                    "group_price", Orders.text(total), "shipping_fee", o.getDoubleValue("shipping_fee"),
                    "team_status", statusCode(team), "differ_num", differ(team), "group_num", offer.getString("group_num"),
                    "join_num", String.valueOf(team.getJSONArray("members").size()), "add_time", o.getLongValue("add_time")));
        }
        Paged page = Paged.of(list, r.page(), r.perPage(10));
        return new Paged(StartApi.obj("order_list", page.data), page.hasmore);
    }
}
