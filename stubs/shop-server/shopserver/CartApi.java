// Shop server stand-in (see ShopServer): the cart, checkout (confirm, change of address, placing orders, points
// exchange orders), the user's addresses, the region picker and pickup points.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CartApi {
    private final Store store;

    CartApi(ShopServer server) {
        store = server.store;
        // seeded coupons give their dates as offsets from the start
        for (JSONObject b : store.table("bonus")) {
            if (b.containsKey("use_start_offset")) {
                b.put("use_start_date", store.started + b.getLongValue("use_start_offset"));
                b.put("use_end_date", store.started + b.getLongValue("use_end_offset"));
            }
        }
        server.on("cart/cart_list", this::cartList);
        server.on("cart/charnum", this::changeNumber);
        server.on("cart/cart_del", this::cartDelete);
        server.on("buy/confirm_order", this::confirm);
        server.on("buy/change_address", this::changeAddress);
        server.on("buy/create_order", r -> createOrder(r, false));
        server.on("exchange_goods/create_order", r -> createOrder(r, true));
        server.on("pickup/pickup_list", this::pickupList);
        server.on("user_address/address", r -> addresses(r.needUser()));
        server.on("user_address/address_default", this::setDefault);
        server.on("user_address/address_del", this::deleteAddress);
        server.on("user_address/address_insert", r -> saveAddress(r, null));
        server.on("user_address/address_update", r -> saveAddress(r, address(r.needUser(), r.param("address_id"))));
        server.on("user_address/select_area", this::regions);
    }

    /** The user's cart lines (not the pending points exchange) of a comma list of rec_ids. */
    private List<JSONObject> lines(JSONObject user, String recIds, boolean exchange) throws Refused {
        List<JSONObject> lines = new ArrayList<>();
        for (String id : recIds.split(",")) {
            JSONObject line = store.find("cart", "rec_id", id.trim());
            if (line == null || !line.getString("user_id").equals(user.getString("user_id"))
                    || line.getIntValue("is_exchange") != (exchange ? 1 : 0)) {
                throw new Refused("购物车商品不存在");
            }
            lines.add(line);
        }
        return lines;
    }

    private Object cartList(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject line : store.where("cart", "user_id", user.getString("user_id"))) {
            if (line.getIntValue("is_exchange") == 0) {
                lines.add(line);
            }
        }
        List<JSONObject> shops = new ArrayList<>();
        double total = 0;
        for (Map.Entry<String, List<JSONObject>> e : Orders.byShop(lines).entrySet()) {
            List<JSONObject> goodsList = new ArrayList<>();
            for (JSONObject line : e.getValue()) {
                JSONObject goods = store.find("goods", "goods_id", line.getString("goods_id"));
                String problem = Orders.lineProblem(store, line);
                goodsList.add(StartApi.obj("rec_id", line.getString("rec_id"), "goods_id", line.getString("goods_id"),
                        "supplier_id", e.getKey(), "goods_thumb", store.img("goods_" + line.getString("goods_id")),
                        "goods_name", goods.getString("goods_name"), "goods_price", line.getDoubleValue("goods_price"),
                        "goods_attr", line.getString("goods_attr"), "goods_attr_id", line.getString("goods_attr_id"),
                        "goods_number", line.getIntValue("goods_number"), "is_vip", goods.getIntValue("is_vip"),
                        "if_can_buy", problem.isEmpty(), "goods_msg", problem));
                total += line.getDoubleValue("goods_price") * line.getIntValue("goods_number");
            }
            shops.add(StartApi.obj("supplier_id", e.getKey(), "shop_name", Orders.shopName(store, e.getKey()), "goods_list", goodsList));
        }
        return StartApi.obj("cart_list", shops, "notice", store.seed.getString("cart_notice"), "total_price", Orders.text(total));
    }

    /** A new quantity; more than the stock answers 600 with the most there is ({num, msg}, num 0 when sold out). */
    private Object changeNumber(Req r) throws Refused {
        JSONObject line = lines(r.needUser(), r.need("rec_id", "购物车商品不存在"), false).get(0);
        int num = r.intParam("num", 0);
        if (num < 1) {
            throw new Refused("购买数量不能小于1");
        }
        int stock = store.find("goods", "goods_id", line.getString("goods_id")).getIntValue("goods_number");
        if (num > stock) {
            String msg = stock <= 0 ? "商品已售罄" : "库存不足，最多可购买" + stock + "件";
            if (stock > 0) {
                line.put("goods_number", stock);
            }
            throw new Refused(600, msg, StartApi.obj("num", Math.max(stock, 0), "msg", msg));
        }
        line.put("goods_number", num);
        r.msg = "修改成功";
        return StartApi.obj("num", num, "total_price", Orders.text(line.getDoubleValue("goods_price") * num));
    }

    private Object cartDelete(Req r) throws Refused {
        List<JSONObject> lines = lines(r.needUser(), r.need("rec_id", "购物车商品不存在"), false);
        store.table("cart").removeAll(lines);
        r.msg = "删除成功";
        return "";
    }

    /** The checkout page for the chosen lines; a line that can't be bought refuses it with 600. */
    private Object confirm(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> lines = lines(user, r.need("rec_id", "请选择商品"), false);
        for (JSONObject line : lines) {
            String problem = Orders.lineProblem(store, line);
            if (!problem.isEmpty()) {
                throw new Refused(600, store.find("goods", "goods_id", line.getString("goods_id")).getString("goods_name") + "：" + problem);
            }
        }
        return Orders.confirm(store, user, lines, null, false);
    }

    private JSONObject address(JSONObject user, String id) throws Refused {
        JSONObject a = store.find("addresses", "address_id", id);
        if (a == null || !a.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("请选择收货地址");
        }
        return a;
    }

    /** Re-prices each shop's shipping (shipping_area_arr: its rec_ids) for the chosen address. */
    private Object changeAddress(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject address = address(user, r.param("address_id"));
        List<JSONObject> shops = new ArrayList<>();
        JSONArray list = r.param("supplier_list").isEmpty() ? new JSONArray() : JSON.parseArray(r.param("supplier_list"));
        for (Object s : list) {
            String supplierId = ((JSONObject) s).getString("supplier_id");
            List<JSONObject> lines = new ArrayList<>();
            String recIds = ((JSONObject) s).getString("shipping_area_arr");
            for (String id : recIds == null ? new String[0] : recIds.split(",")) {
                JSONObject line = store.find("cart", "rec_id", id);
                if (line != null && line.getString("user_id").equals(user.getString("user_id"))) {
                    lines.add(line);
                }
            }
            JSONObject shipping = Orders.shipping(store, supplierId, Orders.goodsAmount(lines, false), address);
            if (shipping != null && (lines.isEmpty() || lines.get(0).getIntValue("is_exchange") == 1)) {
                shipping.put("shipping_fee", 0.0); // points goods ship free
            }
            shops.add(StartApi.obj("supplier_id", supplierId, "shipping", shipping,
                    "shipping_fee", shipping == null ? 0.0 : shipping.getDoubleValue("shipping_fee")));
        }
        return StartApi.obj("address", Orders.addressBrief(store, address), "cart_list", shops);
    }

    /** Places the checkout: one order per shop (see Orders.place); exchange: the pending points exchange line. */
    private Object createOrder(Req r, boolean exchange) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> lines = lines(user, r.need("rec_id", "请选择商品"), exchange);
        for (JSONObject line : lines) {
            String problem = Orders.lineProblem(store, line);
            if (!problem.isEmpty()) {
                throw new Refused(store.find("goods", "goods_id", line.getString("goods_id")).getString("goods_name") + "：" + problem);
            }
        }
        boolean pickup = r.intParam("is_pickup", 0) == 1;
        JSONObject address = null;
        JSONObject point = null;
        if (pickup) {
            if (!Orders.allPickup(store, lines)) {
                throw new Refused("商品不支持自提");
            }
            r.need("contacts", "请填写自提人姓名");
            r.need("mobile", "请填写自提人电话");
            point = store.need("pickups", "id", r.param("pickup_id"), "请选择自提点");
        } else {
            address = address(user, r.param("address_id"));
        }
        Map<String, String> bonusOf = new HashMap<>();
        if (!r.param("bonus").isEmpty()) {
            for (Object b : JSON.parseArray(r.param("bonus"))) {
                bonusOf.put(((JSONObject) b).getString("supplier_id"), ((JSONObject) b).getString("bonus_id"));
            }
        }
        JSONObject invoice = r.param("invoice").isEmpty() ? null : JSON.parseObject(r.param("invoice"));
        boolean useCard = "1".equals(r.param("valuecard"));
        boolean useBalance = "1".equals(r.param("surplus"));
        Orders.checkPayPassword(user, (useCard && user.getDoubleValue("valuecard_money") > 0)
                || (useBalance && user.getDoubleValue("user_money") > 0), r.param("password"));
        List<JSONObject> orders = new ArrayList<>();
        Set<String> usedBonus = new HashSet<>();
        for (Map.Entry<String, List<JSONObject>> e : Orders.byShop(lines).entrySet()) {
            JSONObject o = Orders.newOrder(store, user, e.getKey(), e.getValue(), exchange);
            double amount = o.getDoubleValue("goods_amount");
            JSONObject shipping = pickup ? Orders.pickupShipping() : Orders.shipping(store, e.getKey(), amount, address);
            if (shipping == null) {
                throw new Refused("存在不支持配送的商品！");
            }
            o.put("shipping_id", shipping.getString("shipping_id"));
            o.put("shipping_name", shipping.getString("shipping_name"));
            o.put("shipping_fee", exchange ? 0.0 : shipping.getDoubleValue("shipping_fee"));
            String bonusId = bonusOf.get(e.getKey());
            if (bonusId != null) {
                JSONObject bonus = store.find("bonus", "bonus_id", bonusId);
                if (bonus == null || usedBonus.contains(bonusId) || !Orders.usable(store, bonus, user, e.getKey(), amount)) {
                    throw new Refused("优惠券不可用");
                }
                usedBonus.add(bonusId);
                o.put("bonus_id", bonusId);
                o.put("bonus", Math.min(bonus.getDoubleValue("type_money"), amount));
            }
            if (invoice != null) {
                Orders.invoice(store, o, invoice);
            }
            if (pickup) {
                Orders.pickUp(o, point, r.param("contacts"), r.param("mobile"));
            } else {
                Orders.shipTo(store, o, address);
            }
            o.put("postscript", r.param("message"));
            orders.add(o);
        }
        JSONObject answer = Orders.place(store, user, orders, useCard, useBalance);
        store.table("cart").removeAll(lines);
        r.msg = "订单提交成功";
        return answer;
    }

    /** Pickup points of the city (all without one) matching the keyword, 5 a page. */
    private Object pickupList(Req r) {
        String city = r.param("city_name").replace("市", "");
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject p : store.table("pickups")) {
            if ((city.isEmpty() || p.getString("city").equals(city))
                    && (p.getString("shop_name").contains(r.param("keyword")) || p.getString("address").contains(r.param("keyword")))) {
                points.add(p);
            }
        }
        return Paged.of(points, r.page(), r.perPage(5));
    }

    private List<JSONObject> addresses(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : store.where("addresses", "user_id", user.getString("user_id"))) {
            JSONObject b = (JSONObject) a.clone();
            b.put("address_detail", Orders.addressText(store, a));
            for (String level : new String[]{"province", "city", "district", "township"}) {
                b.put(level + "_zh", Orders.regionName(store, a.getString(level)));
            }
            list.add(b);
        }
        return list;
    }

    private Object setDefault(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject chosen = address(user, r.param("address_id"));
        for (JSONObject a : store.where("addresses", "user_id", user.getString("user_id"))) {
            a.put("is_default", a == chosen ? 1 : 0);
        }
        r.msg = "设置成功";
        return 1;
    }

    private Object deleteAddress(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject a = address(user, r.param("address_id"));
        store.table("addresses").remove(a);
        JSONObject first = Orders.defaultAddress(store, user);
        if (a.getIntValue("is_default") == 1 && first != null) {
            first.put("is_default", 1);
        }
        r.msg = "删除成功";
        return 1;
    }

    /** Adds (a null) or updates an address; the regions must form a chain; a user's first address is the default. */
    private Object saveAddress(Req r, JSONObject a) throws Refused {
        JSONObject user = r.needUser();
        String consignee = r.need("consignee", "请填写收货人姓名");
        String mobile = r.need("mobile", "请填写收货人电话");
        if (!StartApi.validPhone(mobile)) {
            throw new Refused("手机号码格式不正确");
        }
        List<JSONObject> chain = new ArrayList<>();
        String parent = "0";
        for (String level : new String[]{"province", "city", "district", "township"}) {
            JSONObject region = store.find("regions", "region_id", r.param(level));
            if (region == null && level.equals("township") && r.param(level).isEmpty()) {
                break;
            }
            if (region == null || !region.getString("parent_id").equals(parent)) {
                throw new Refused("请选择地址");
            }
            chain.add(StartApi.obj("region_id", region.getString("region_id"), "region_name", region.getString("region_name")));
            parent = region.getString("region_id");
        }
        String detail = r.need("address", "请填写详细地址");
        if (a == null) {
            a = store.insert("addresses", "address_id", StartApi.obj("user_id", user.getString("user_id")));
        }
        a.put("consignee", consignee);
        a.put("mobile", mobile);
        for (String level : new String[]{"province", "city", "district", "township"}) {
            a.put(level, r.param(level));
        }
        a.put("address", detail);
        boolean first = store.where("addresses", "user_id", user.getString("user_id")).size() == 1;
        a.put("is_default", first || r.intParam("is_default", 0) == 1 ? 1 : 0);
        if (a.getIntValue("is_default") == 1) {
            for (JSONObject other : store.where("addresses", "user_id", user.getString("user_id"))) {
                other.put("is_default", other == a ? 1 : 0);
            }
        }
        r.msg = "保存成功";
        return chain;
    }

    /** The regions under region_id (0: provinces). */
    private Object regions(Req r) {
        String parent = r.param("region_id").isEmpty() ? "0" : r.param("region_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject region : store.where("regions", "parent_id", parent)) {
            list.add(StartApi.obj("region_id", region.getString("region_id"), "region_name", region.getString("region_name")));
        }
        return list;
    }
}
