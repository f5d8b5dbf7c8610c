// Shop server stand-in (see ShopServer): the goods page's calls — details, chosen values' stock, description,
// parameters, reviews, add to cart, points exchange, share, customer-service chat — and the favourites lists.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class GoodsApi {
    private static final int COMMENTS_PER_PAGE = 5;
    private final Store store;

    GoodsApi(ShopServer server) {
        store = server.store;
        for (JSONObject goods : store.table("goods")) {
            store.seed.getJSONObject("pages").put("goods_" + goods.getString("goods_id"), "<h3>" + goods.getString("goods_name")
                    + "</h3><p>¥" + goods.getString("shop_price") + "</p>" + goods.getString("goods_desc"));
        }
        server.on("goods/goodsinfo", r -> detail(r, false));
        server.on("exchange_goods/exchange_goodsdetail", r -> detail(r, true));
        server.on("goods/attrprice", this::attrPrice);
        server.on("goods/goods_desc", r -> StartApi.obj("goods_desc", goods(r).getString("goods_desc")));
        server.on("goods/goods_param", this::params);
        server.on("goods/goods_comment", this::comments);
        server.on("cart/cart_add", this::cartAdd);
        server.on("exchange_goods/buy", this::exchange);
        server.on("goods/share_goods", this::share);
        server.on("chat/get_chat_url", this::chat);
        server.on("collect/getcollectlist", this::collectedGoods);
        server.on("collect/getcollectsupplierlist", this::collectedShops);
    }

    private JSONObject goods(Req r) throws Refused {
        return store.need("goods", "goods_id", r.param("goods_id"), "商品不存在");
    }

    private static List<JSONObject> tagList(JSONArray tags) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            list.add(StartApi.obj("tag_name", tags.getString(i)));
        }
        return list;
    }

    /** GoodsDetail: photos, price before values, attributes, countdown, favourite flag and the shop card. */
    private Object detail(Req r, boolean exchange) throws Refused {
        JSONObject goods = goods(r);
        if (exchange && goods.getIntValue("exchange_integral") <= 0) {
            throw new Refused("该商品不可兑换");
        }
        String id = goods.getString("goods_id");
        JSONObject d = Goods.brief(store, goods, r.user());
        d.put("album", new String[]{store.img("goods_" + id), store.img("goods_" + id + "_2"), store.img("goods_" + id + "_3")});
        d.put("is_attention", Goods.collected(store, r.user(), id) ? 1 : 0);
        d.put("goods_tag", tagList(goods.getJSONArray("tags")));
        d.put("price_low", String.valueOf(Goods.price(store, goods, new ArrayList<JSONObject>())));
        d.put("goods_promote", Goods.promoting(store, goods) ? Goods.promoteEnd(store, goods) - store.now() : 0);
        List<JSONObject> attributes = new ArrayList<>();
        JSONArray attrs = goods.getJSONArray("attrs");
        for (int i = 0; attrs != null && i < attrs.size(); i++) {
            List<JSONObject> values = new ArrayList<>();
            for (Object o : attrs.getJSONObject(i).getJSONArray("values")) {
                JSONObject v = (JSONObject) o;
                values.add(StartApi.obj("attr_value_id", v.getString("id"), "attr_value_name", v.getString("value"),
                        "attr_value_price", v.getString("price")));
            }
            attributes.add(StartApi.obj("attr_id", attrs.getJSONObject(i).getString("attr_id"),
                    "attr_name", attrs.getJSONObject(i).getString("attr_name"), "attr_value", values));
        }
        d.put("attribute", attributes);
        JSONObject shop = store.find("shops", "supplier_id", goods.getString("supplier_id"));
        if (shop != null) {
            JSONObject s = Shops.brief(store, shop);
            d.put("supplier_info", StartApi.obj("supplier_id", s.getString("supplier_id"), "value", s.getString("supplier_name"),
                    "shop_logo", s.getString("supplier_logo"), "star", s.getIntValue("star"), "sale_num", s.getString("sale_num"),
                    "product_num", s.getString("goods_number"), "tag", tagList(shop.getJSONArray("tags"))));
        }
        return d;
    }

    /** The chosen values' stock and picture. */
    private Object attrPrice(Req r) throws Refused {
        JSONObject goods = goods(r);
        List<JSONObject> values = Goods.values(goods, r.param("goods_attr"));
        String img = store.img("goods_" + goods.getString("goods_id") + (values.isEmpty() ? "" : "_v" + values.get(values.size() - 1).getString("id")));
        return StartApi.obj("product_num", String.valueOf(Goods.stock(goods, values)),
                "price", Goods.price(store, goods, values), "goods_gallery", Collections.singletonList(StartApi.obj("img_url", img)));
    }

    private Object params(Req r) throws Refused {
        List<JSONObject> list = new ArrayList<>();
        JSONArray params = goods(r).getJSONArray("params");
        for (int i = 0; params != null && i < params.size(); i++) {
            list.add(StartApi.obj("attr_name", params.getJSONObject(i).getString("name"), "attr_value", params.getJSONObject(i).getString("value")));
        }
        return list;
    }

    private long commentTime(JSONObject c) {
        return c.containsKey("add_time") ? c.getLongValue("add_time") : store.started + c.getLongValue("add_time_offset");
    }

    /** The goods' reviews, newest first, a page at a time, with the count and the rounded average rank. */
    private Object comments(Req r) throws Refused {
        List<JSONObject> all = new ArrayList<>(store.where("comments", "goods_id", goods(r).getString("goods_id")));
        all.sort(Comparator.comparingLong(this::commentTime).reversed());
        int sum = 0;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : all) {
            sum += c.getIntValue("rank");
            List<JSONObject> pics = new ArrayList<>();
            JSONArray p = c.getJSONArray("pics");
            for (int i = 0; p != null && i < p.size(); i++) {
                pics.add(StartApi.obj("thumb_url", store.abs(p.getString(i)), "image_url", store.abs(p.getString(i))));
            }
            list.add(StartApi.obj("comment_id", c.getString("comment_id"), "goods_id", c.getString("goods_id"),
                    "user_name", c.getString("user_name"), "content", c.getString("content"), "comment_rank", c.getIntValue("rank"),
                    "add_time", commentTime(c), "shaidan_img", pics));
        }
        Paged page = Paged.of(list, r.page(), COMMENTS_PER_PAGE);
        JSONObject total = StartApi.obj("rank_avg", all.isEmpty() ? 5 : Math.round((float) sum / all.size()), "total", String.valueOf(all.size()));
        return new Paged(StartApi.obj("total", total, "comment_list", page.data), page.hasmore);
    }

    private static String ids(List<JSONObject> values) {
        StringBuilder ids = new StringBuilder();
        for (JSONObject v : values) {
            ids.append(ids.length() > 0 ? "," : "").append(v.getString("id"));
        }
        return ids.toString();
    }

    /** Adds num of the goods with the chosen values to the user's cart: to the same line when there is one. */
    private Object cartAdd(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject goods = goods(r);
        if (goods.getIntValue("exchange_integral") > 0) {
            throw new Refused("积分商品请直接兑换");
        }
        int num = r.intParam("num", 0);
        if (num < 1) {
            throw new Refused("购买数量不能小于1");
        }
        List<JSONObject> values = Goods.values(goods, r.param("attrvalue_id"));
        String ids = ids(values);
        JSONObject line = null;
        for (JSONObject row : store.where("cart", "user_id", user.getString("user_id"))) {
            if (row.getIntValue("is_exchange") == 0 && row.getString("goods_id").equals(goods.getString("goods_id"))
                    && row.getString("goods_attr_id").equals(ids)) {
                line = row;
            }
        }
        int total = num + (line == null ? 0 : line.getIntValue("goods_number"));
        if (total > Goods.stock(goods, values)) {
            throw new Refused("库存不足");
        }
        if (line == null) {
            line = store.insert("cart", "rec_id", StartApi.obj("user_id", user.getString("user_id"),
                    "goods_id", goods.getString("goods_id"), "supplier_id", goods.getString("supplier_id"),
                    "goods_attr_id", ids, "goods_attr", Goods.attrText(values), "add_time", store.now()));
        }
        line.put("goods_number", total);
        line.put("goods_price", Goods.price(store, goods, values));
        r.msg = "加入购物车成功";
        return line.getString("rec_id");
    }

    /** Points exchange: one item put aside as the user's pending exchange, answered as the checkout's preview. */
    private Object exchange(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject goods = goods(r);
        int points = goods.getIntValue("exchange_integral");
        if (points <= 0) {
            throw new Refused("该商品不可兑换");
        }
        List<JSONObject> values = Goods.values(goods, r.param("attrvalue_id"));
        if (Goods.stock(goods, values) < 1) {
            throw new Refused("库存不足");
        }
        if (user.getIntValue("pay_points") < points) {
            throw new Refused("积分不足");
        }
        store.table("cart").removeIf(row -> row.getIntValue("is_exchange") == 1 && row.getString("user_id").equals(user.getString("user_id")));
        String ids = ids(values);
        JSONObject line = store.insert("cart", "rec_id", StartApi.obj("user_id", user.getString("user_id"),
                "goods_id", goods.getString("goods_id"), "supplier_id", goods.getString("supplier_id"),
                "goods_attr_id", ids, "goods_attr", Goods.attrText(values), "goods_number", 1,
                "goods_price", 0, "exchange_integral", points, "is_exchange", 1, "add_time", store.now()));
        return Orders.confirm(store, user, Collections.singletonList(line), null, true);
    }

    private Object share(Req r) throws Refused {
        JSONObject goods = goods(r);
        String id = goods.getString("goods_id");
        return StartApi.obj("goods_id", id, "goods_url", store.base + "/page/goods_" + id, "goods_name", goods.getString("goods_name"),
                "goods_brief", goods.getString("goods_brief"), "goods_thumb", store.img("goods_" + id));
    }

    /** Opens a customer-service chat about the goods (or shop) and answers the address of its page. */
    private Object chat(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject shop = store.find("shops", "supplier_id", r.param("supplier_id"));
        JSONObject goods = "goods".equals(r.param("type")) ? store.find("goods", "goods_id", r.param("id")) : null;
        JSONObject chat = store.insert("chats", "chat_id", StartApi.obj("user_id", user.getString("user_id"), "type", r.param("type"),
                "id", r.param("id"), "supplier_id", r.param("supplier_id"), "add_time", store.now()));
        store.seed.getJSONObject("pages").put("chat_" + chat.getString("chat_id"), "<h3>在线客服 · "
                + (shop == null ? "平台自营" : shop.getString("supplier_name")) + "</h3><p>" + user.getString("user_name") + "，您好！"
                + (goods == null ? "" : "关于「" + goods.getString("goods_name") + "」，") + "请问有什么可以帮您？</p>");
        return StartApi.obj("chat_url", store.base + "/page/chat_" + chat.getString("chat_id"));
    }

    /** The user's favourites of a table, newest first. */
    private List<JSONObject> favourites(String table, JSONObject user) {
        List<JSONObject> rows = new ArrayList<>(store.where(table, "user_id", user.getString("user_id")));
        Collections.reverse(rows);
        rows.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("add_time")).reversed());
        return rows;
    }

    private Object collectedGoods(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : favourites("collect_goods", user)) {
            JSONObject goods = store.find("goods", "goods_id", c.getString("goods_id"));
            if (goods != null) {
                list.add(StartApi.obj("rec_id", c.getString("rec_id"), "user_id", user.getString("user_id"),
                        "goods_id", goods.getString("goods_id"), "goods_name", goods.getString("goods_name"),
                        "goods_thumb", store.img("goods_" + goods.getString("goods_id")), "supplier_id", goods.getString("supplier_id"),
                        "shop_price", goods.getString("shop_price"),
                        "goods_price", String.format(Locale.ROOT, "%.2f", Goods.price(store, goods, new ArrayList<JSONObject>())),
                        "is_on_sale", goods.containsKey("is_on_sale") ? goods.getIntValue("is_on_sale") : 1,
                        "is_attention", "1", "add_time", c.getString("add_time")));
            }
        }
        return Paged.of(list, r.page(), r.perPage(20));
    }

    private Object collectedShops(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : favourites("collect_shops", user)) {
            JSONObject shop = store.find("shops", "supplier_id", c.getString("supplier_id"));
            if (shop != null) {
                JSONObject s = Shops.brief(store, shop);
                s.put("supplierid", shop.getString("supplier_id"));
                s.put("shop_name", shop.getString("supplier_name"));
                s.put("shop_logo", s.getString("supplier_logo"));
                s.put("tag", tagList(shop.getJSONArray("tags")));
                list.add(s);
            }
        }
        return Paged.of(list, r.page(), r.perPage(20));
    }
}
