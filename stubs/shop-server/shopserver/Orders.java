// Shop server stand-in (see ShopServer): order states, and the checkout helpers every order-making call shares
// (cart checkout, points exchange, group buys): the checkout page for some cart lines, shipping and coupons, placing
// one checkout (one order per shop sharing a pay_log) and marking a pay_log paid.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {
    static final String AWAIT_PAY = "await_pay";
    static final String AWAIT_SHIP = "await_ship";
    static final String AWAIT_RECEIPT = "await_receipt";
    static final String AWAIT_COMMENT = "await_comment";
    static final String FINISHED = "finished";
    static final String CANCELLED = "cancelled";
    /** A paid group-buy order (team_id set) waiting for its team to complete. */
    static final String AWAIT_TEAM = "await_team";
    /** The shipping id of orders collected at a pickup point. */
    static final String PICKUP_SHIPPING_ID = "pickup";

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String text(double v) {
        return String.format("%.2f", v);
    }

    /** The user's default address, else the first, else null. */
    static JSONObject defaultAddress(Store store, JSONObject user) {
        JSONObject first = null;
        for (JSONObject a : store.where("addresses", "user_id", user.getString("user_id"))) {
            if (a.getIntValue("is_default") == 1) {
                return a;
            }
            first = first == null ? a : first;
        }
        return first;
    }

    static String regionName(Store store, String regionId) {
        JSONObject region = regionId == null || regionId.isEmpty() ? null : store.find("regions", "region_id", regionId);
        return region == null ? "" : region.getString("region_name");
    }

    /** The address in words: "湖南省 长沙市 岳麓区 岳麓街道 麓山南路 1 号". */
    static String addressText(Store store, JSONObject a) {
        StringBuilder sb = new StringBuilder();
        for (String level : new String[]{"province", "city", "district", "township"}) {
            String name = regionName(store, a.getString(level));
            if (!name.isEmpty()) {
                sb.append(name).append(' ');
            }
        }
        return sb.append(a.getString("address")).toString();
    }

    /** Why a cart line can't be bought now ("" when it can): the goods' stock. */
    static String lineProblem(Store store, JSONObject line) {
        JSONObject goods = store.find("goods", "goods_id", line.getString("goods_id"));
        if (goods == null || goods.getIntValue("goods_number") <= 0) {
            return "商品已售罄";
        }
        if (goods.getIntValue("goods_number") < line.getIntValue("goods_number")) {
            return "库存不足，仅剩" + goods.getIntValue("goods_number") + "件";
        }
        return "";
    }

    static String shopName(Store store, String supplierId) {
        JSONObject shop = store.find("shops", "supplier_id", supplierId);
        return shop == null ? "平台自营" : shop.getString("supplier_name");
    }

    /** Lines grouped by supplier_id, in the order first seen. */
    static Map<String, List<JSONObject>> byShop(List<JSONObject> lines) {
        Map<String, List<JSONObject>> shops = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            shops.computeIfAbsent(line.getString("supplier_id"), k -> new ArrayList<>()).add(line);
        }
        return shops;
    }

    /** Money of the lines (0 for points goods when exchange) and their points. */
    static double goodsAmount(List<JSONObject> lines, boolean exchange) {
        double sum = 0;
        for (JSONObject line : lines) {
            sum += exchange ? 0 : line.getDoubleValue("goods_price") * line.getIntValue("goods_number");
        }
        return money(sum);
    }

    static int integral(Store store, List<JSONObject> lines, boolean exchange) {
        int sum = 0;
        for (JSONObject line : lines) {
            if (exchange) {
                sum += store.find("goods", "goods_id", line.getString("goods_id")).getIntValue("exchange_integral")
                        * line.getIntValue("goods_number");
            }
        }
        return sum;
    }

    /**
     * The shop's shipping (shippings row) for this goods amount to the address: {shipping_id, shipping_name,
     * shipping_fee}; free from free_over up; null when the shop doesn't deliver to the address's province. Without an
     * address the province isn't checked.
     */
    static JSONObject shipping(Store store, String supplierId, double goodsAmount, JSONObject address) {
        JSONObject rule = store.find("shippings", "supplier_id", supplierId);
        if (rule == null) {
            return null;
        }
        JSONArray provinces = rule.getJSONArray("provinces");
        if (address != null && provinces != null && !provinces.isEmpty() && !provinces.contains(address.getString("province"))) {
            return null;
        }
        double fee = goodsAmount >= rule.getDoubleValue("free_over") ? 0 : rule.getDoubleValue("fee");
        return StartApi.obj("shipping_id", rule.getString("shipping_id"), "shipping_name", rule.getString("shipping_name"),
                "shipping_fee", fee);
    }

    static JSONObject pickupShipping() {
        return StartApi.obj("shipping_id", PICKUP_SHIPPING_ID, "shipping_name", "到店自提", "shipping_fee", 0.0);
    }

    /** Whether every line's goods is collected at a pickup point (goods.is_pickup 1). */
    static boolean allPickup(Store store, List<JSONObject> lines) {
        for (JSONObject line : lines) {
            if (store.find("goods", "goods_id", line.getString("goods_id")).getIntValue("is_pickup") != 1) {
                return false;
            }
        }
        return !lines.isEmpty();
    }

    /** A coupon (bonus row) the user may use now at this shop for this goods amount. */
    static boolean usable(Store store, JSONObject bonus, JSONObject user, String supplierId, double goodsAmount) {
        return bonus.getString("user_id").equals(user.getString("user_id"))
                && bonus.getString("order_id").isEmpty()
                && ("0".equals(bonus.getString("supplier_id")) || bonus.getString("supplier_id").equals(supplierId))
                && bonus.getLongValue("use_start_date") <= store.now() && store.now() < bonus.getLongValue("use_end_date")
                && goodsAmount >= bonus.getDoubleValue("min_goods_amount");
    }

    static List<JSONObject> usableBonus(Store store, JSONObject user, String supplierId, double goodsAmount) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : store.where("bonus", "user_id", user.getString("user_id"))) {
            if (usable(store, b, user, supplierId, goodsAmount)) {
                list.add(StartApi.obj("bonus_id", b.getString("bonus_id"), "type_name", b.getString("type_name"),
                        "type_money", text(b.getDoubleValue("type_money")), "min_goods_amount", b.getString("min_goods_amount"),
                        "use_start_date", b.getString("use_start_date"), "use_end_date", b.getString("use_end_date"),
                        "supplier_id", b.getString("supplier_id")));
            }
        }
        return list;
    }

    /**
     * The checkout page (the app's OrderConfirm) for these cart lines of the user, to the given address (null: the
     * user's default) or, when every goods is a pickup goods, for collection at a pickup point. exchange: points goods
     * (no money for the goods, free shipping; money.exchange_integral). Each shop sends back shipping_tpl_arr (its shippings row's
     * shipping_id) and shipping_area_arr (its rec_ids) with buy/change_address, which re-prices from them.
     */
    static JSONObject confirm(Store store, JSONObject user, List<JSONObject> lines, JSONObject address, boolean exchange) {
        boolean pickup = allPickup(store, lines);
        if (address == null && !pickup) {
            address = defaultAddress(store, user);
        }
        JSONObject c = new JSONObject(true);
        c.put("address", address == null || pickup ? obj() : addressBrief(store, address));
        List<JSONObject> shops = new ArrayList<>();
        int totalNum = 0;
        for (Map.Entry<String, List<JSONObject>> e : byShop(lines).entrySet()) {
            List<JSONObject> goodsList = new ArrayList<>();
            List<String> recIds = new ArrayList<>();
            for (JSONObject line : e.getValue()) {
                JSONObject goods = store.find("goods", "goods_id", line.getString("goods_id"));
                goodsList.add(StartApi.obj("rec_id", line.getString("rec_id"), "goods_id", line.getString("goods_id"),
                        "goods_name", goods.getString("goods_name"), "goods_thumb", store.img("goods_" + line.getString("goods_id")),
                        "goods_attr", line.getString("goods_attr"), "goods_price", text(line.getDoubleValue("goods_price")),
                        "goods_number", line.getString("goods_number"), "exchange_integral", goods.getString("exchange_integral"),
                        "supplier_id", e.getKey()));
                recIds.add(line.getString("rec_id"));
                totalNum += line.getIntValue("goods_number");
            }
            double amount = goodsAmount(e.getValue(), exchange);
            JSONObject shipping = pickup ? pickupShipping() : shipping(store, e.getKey(), amount, address);
            if (exchange && shipping != null) {
                shipping.put("shipping_fee", 0.0); // points goods ship free
            }
            JSONObject rule = store.find("shippings", "supplier_id", e.getKey());
            shops.add(StartApi.obj("supplier_id", e.getKey(), "shop_name", shopName(store, e.getKey()), "goods_list", goodsList,
                    "bonus", exchange ? new ArrayList<>() : usableBonus(store, user, e.getKey(), amount),
                    "shipping", shipping, "shipping_fee", shipping == null ? 0.0 : shipping.getDoubleValue("shipping_fee"),
                    "shipping_tpl_arr", rule == null ? "" : rule.getString("shipping_id"),
                    "shipping_freight_arr", rule == null ? "" : rule.getString("free_over"),
                    "shipping_area_arr", String.join(",", recIds)));
        }
        c.put("cart_list", shops);
        c.put("payment", enabledPayments(store));
        c.put("invoice", store.seed.getJSONObject("invoice"));
        c.put("valuecard", StartApi.obj("valuecard_money", user.getDoubleValue("valuecard_money"),
                "mobile_phone", user.getString("mobile_phone"), "is_surplus_open", user.getIntValue("is_surplus_open")));
        c.put("surplus", StartApi.obj("user_money", user.getDoubleValue("user_money"),
                "mobile_phone", user.getString("mobile_phone"), "is_surplus_open", user.getIntValue("is_surplus_open")));
        c.put("money", StartApi.obj("total_num", totalNum, "exchange_integral", integral(store, lines, exchange),
                "total_goods_price", goodsAmount(lines, exchange)));
        List<JSONObject> errors = new ArrayList<>();
        if (!pickup && address == null) {
            errors.add(StartApi.obj("error_code", "no_address", "error_msg", "请先添加收货地址"));
        }
        c.put("error", errors);
        c.put("is_pickup", pickup ? 1 : 0);
        c.put("pickup_message", pickup ? "本单商品需到自提点提货，请填写提货人并选择自提点" : "");
        return c;
    }

    static JSONObject obj() {
        return new JSONObject(true);
    }

    /** An address as the checkout page shows it. */
    static JSONObject addressBrief(Store store, JSONObject a) {
        return StartApi.obj("address_id", a.getString("address_id"), "consignee", a.getString("consignee"),
                "mobile", a.getString("mobile"), "address_detail", addressText(store, a));
    }

    static List<JSONObject> enabledPayments(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : store.table("payments")) {
            if ("1".equals(p.getString("enabled"))) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * A new order row (not stored yet) of the user's lines at one shop: goods_list, goods_amount (0 for points goods
     * when exchange) and integral; the caller sets shipping_fee, bonus/bonus_id, tax, the address or pickup fields,
     * invoice, postscript (and group_id/team_id), then hands its orders to place().
     */
    static JSONObject newOrder(Store store, JSONObject user, String supplierId, List<JSONObject> lines, boolean exchange) {
        List<JSONObject> goodsList = new ArrayList<>();
        for (JSONObject line : lines) {
            JSONObject goods = store.find("goods", "goods_id", line.getString("goods_id"));
            goodsList.add(StartApi.obj("rec_id", line.getString("rec_id"), "goods_id", line.getString("goods_id"),
                    "goods_name", goods.getString("goods_name"), "goods_attr", line.getString("goods_attr"),
                    "goods_number", line.getIntValue("goods_number"), "goods_price", line.getDoubleValue("goods_price"),
                    "exchange_integral", exchange ? goods.getIntValue("exchange_integral") : 0));
        }
        return StartApi.obj("user_id", user.getString("user_id"), "supplier_id", supplierId, "state", AWAIT_PAY,
                "goods_list", goodsList, "goods_amount", goodsAmount(lines, exchange), "shipping_fee", 0.0,
                "bonus", 0.0, "bonus_id", "", "valuecard", 0.0, "surplus", 0.0, "integral", integral(store, lines, exchange),
                "tax", 0.0, "order_amount", 0.0, "add_time", store.now(), "pay_time", 0L, "shipping_time", 0L,
                "receive_time", 0L, "is_pickup", 0, "pickup_id", "", "consignee", "", "mobile", "", "address", "",
                "province", "", "city", "", "district", "", "township", "", "invoice", null, "postscript", "",
                "is_exchange", exchange ? 1 : 0, "group_id", "", "team_id", "", "delivery", null);
    }

    /** The address fields of an order from an addresses row. */
    static void shipTo(Store store, JSONObject order, JSONObject address) {
        order.put("consignee", address.getString("consignee"));
        order.put("mobile", address.getString("mobile"));
        order.put("address", addressText(store, address));
        for (String level : new String[]{"province", "city", "district", "township"}) {
            order.put(level, address.getString(level));
        }
    }

    /** The order collected at a pickup point (pickups row) by the named person. */
    static void pickUp(JSONObject order, JSONObject point, String contacts, String mobile) {
        order.put("is_pickup", 1);
        order.put("pickup_id", point.getString("id"));
        order.put("consignee", contacts);
        order.put("mobile", mobile);
        order.put("address", point.getString("shop_name") + " " + point.getString("address"));
    }

    /** The invoice the checkout sends ({inv_payee_type individual|unit, inv_payee, inv_content}) and its tax. */
    static void invoice(Store store, JSONObject order, JSONObject invoice) {
        order.put("invoice", StartApi.obj("leixing", "individual".equals(invoice.getString("inv_payee_type")) ? 2 : 1,
                "name", invoice.getString("inv_payee"), "content", invoice.getString("inv_content")));
        order.put("tax", money(order.getDoubleValue("goods_amount") * store.seed.getJSONObject("invoice").getDoubleValue("rate") / 100));
    }

    /** Refused unless the payment password is right, when the user has one on and pays from card or balance. */
    static void checkPayPassword(JSONObject user, boolean usesAccount, String password) throws Refused {
        if (usesAccount && user.getIntValue("is_surplus_open") == 1) {
            if (password.isEmpty()) {
                throw new Refused("请输入支付密码");
            }
            if (!ShopServer.md5(password).equals(user.getString("pay_password"))) {
                throw new Refused("支付密码错误");
            }
        }
    }

    /**
     * Places one checkout: each order's order_amount = goods_amount - bonus + shipping_fee + tax; the value card then
     * the balance (when asked) pay what they can, order by order (valuecard_log / account_log rows); points (integral)
     * are taken with Points.change (refused when short); coupons get the order_id; stock is held (goods_number down);
     * the orders are stored with order_sn and a shared pay_log (kind "order"). Orders with nothing left to pay go to
     * AWAIT_SHIP (group buys: AWAIT_TEAM). Answers the app's CreateOrder: {order_amount (text), log_id, if_pay, team_id}.
     */
    static JSONObject place(Store store, JSONObject user, List<JSONObject> orders, boolean useCard, boolean useBalance)
            throws Refused {
        int points = 0;
        for (JSONObject o : orders) {
            points += o.getIntValue("integral");
        }
        if (points > user.getIntValue("pay_points")) {
            throw new Refused("积分不足");
        }
        double card = useCard ? user.getDoubleValue("valuecard_money") : 0;
        double balance = useBalance ? user.getDoubleValue("user_money") : 0;
        double cardUsed = 0;
        double balanceUsed = 0;
        double left = 0;
        List<String> ids = new ArrayList<>();
        List<String> sns = new ArrayList<>();
        for (JSONObject o : orders) {
            double due = money(o.getDoubleValue("goods_amount") - o.getDoubleValue("bonus") + o.getDoubleValue("shipping_fee")
                    + o.getDoubleValue("tax"));
            double byCard = money(Math.min(card - cardUsed, due));
            double byBalance = money(Math.min(balance - balanceUsed, due - byCard));
            cardUsed = money(cardUsed + byCard);
            balanceUsed = money(balanceUsed + byBalance);
            o.put("valuecard", byCard);
            o.put("surplus", byBalance);
            o.put("order_amount", money(due - byCard - byBalance));
            left = money(left + o.getDoubleValue("order_amount"));
            store.insert("orders", "order_id", o);
            o.put("order_sn", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(store.now() * 1000))
                    + String.format("%04d", o.getIntValue("order_id")));
            if (o.getDoubleValue("order_amount") == 0) {
                o.put("state", groupBuy(o) ? AWAIT_TEAM : AWAIT_SHIP);
                o.put("pay_time", store.now());
            }
            for (Object g : o.getJSONArray("goods_list")) {
                JSONObject goods = store.find("goods", "goods_id", ((JSONObject) g).getString("goods_id"));
                goods.put("goods_number", goods.getIntValue("goods_number") - ((JSONObject) g).getIntValue("goods_number"));
            }
            if (!o.getString("bonus_id").isEmpty()) {
                store.find("bonus", "bonus_id", o.getString("bonus_id")).put("order_id", o.getString("order_id"));
            }
            ids.add(o.getString("order_id"));
            sns.add(o.getString("order_sn"));
        }
        String desc = "支付订单 " + String.join(",", sns);
        if (cardUsed > 0) {
            user.put("valuecard_money", text(user.getDoubleValue("valuecard_money") - cardUsed));
            store.table("valuecard_log").add(StartApi.obj("user_id", user.getString("user_id"), "valuecard_money", -cardUsed,
                    "change_desc", desc, "change_type", 99, "change_time", store.now()));
        }
        if (balanceUsed > 0) {
            user.put("user_money", text(user.getDoubleValue("user_money") - balanceUsed));
            store.table("account_log").add(StartApi.obj("user_id", user.getString("user_id"), "user_money", -balanceUsed,
                    "frozen_money", 0, "change_desc", desc, "change_type", 99, "change_time", store.now()));
        }
        if (points > 0) {
            Points.change(store, user, -points, "积分兑换 " + String.join(",", sns));
        }
        JSONObject log = store.insert("pay_logs", "log_id", StartApi.obj("user_id", user.getString("user_id"), "kind", "order",
                "order_ids", ids, "amount", left, "paid", left == 0, "pay_code", "", "grade_id", ""));
        for (JSONObject o : orders) {
            o.put("log_id", log.getString("log_id"));
        }
        TeamApi.paid(store, log); // rebates and commissions of what is paid already
        return StartApi.obj("order_amount", text(left), "log_id", log.getString("log_id"), "if_pay", left > 0,
                "team_id", orders.isEmpty() ? 0 : orders.get(0).getIntValue("team_id"));
    }

    /** Whether the order is part of a group buy (has a team_id). */
    static boolean groupBuy(JSONObject order) {
        return order.getString("team_id") != null && !order.getString("team_id").isEmpty();
    }

    /** Every change of an order's state goes through here: the owner gets a message. */
    static void setState(Store store, JSONObject order, String state) {
        order.put("state", state);
        Messages.orderChanged(store, order);
    }

    /**
     * The payment service's word that a pay_log is paid: the log is marked paid; its orders go from AWAIT_PAY to
     * AWAIT_SHIP (group buys: AWAIT_TEAM, then their teams are brought up to date) with pay_time; kind "grade" raises
     * the user's user_grade to the log's grade_id.
     */
    static void paid(Store store, String logId) {
        JSONObject log = store.find("pay_logs", "log_id", logId);
        if (log == null || log.getBooleanValue("paid")) {
            return;
        }
        log.put("paid", true);
        log.put("pay_time", store.now());
        for (Object id : log.getJSONArray("order_ids")) {
            JSONObject o = store.find("orders", "order_id", id);
            if (o != null && AWAIT_PAY.equals(o.getString("state"))) {
                o.put("pay_time", store.now());
                setState(store, o, groupBuy(o) ? AWAIT_TEAM : AWAIT_SHIP);
            }
        }
        if ("grade".equals(log.getString("kind"))) {
            JSONObject user = store.find("users", "user_id", log.getString("user_id"));
            user.put("user_grade", Math.max(user.getIntValue("user_grade"), log.getIntValue("grade_id")));
        }
        TeamApi.paid(store, log); // rebates, commissions, the business centre bought with a grade
        PintuanApi.refresh(store);
    }
}
