// Shop server stand-in (see ShopServer): the browsing calls — goods lists (by category, keyword, home entry, shop),
// topic goods, flash sales, shop page, favourite goods and followed shops, news articles, business rules.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class BrowseApi {
    private final Store store;

    BrowseApi(ShopServer server) {
        store = server.store;
        server.on("goods_category/goods_list", this::goodsList);
        server.on("goods_category/supplier_goods_list", this::shopGoodsList);
        server.on("topic/topic_goods_list", this::topicGoods);
        server.on("goods_promote/goods_promote", this::flashSale);
        server.on("supplier/supplier_info", this::shopInfo);
        server.on("collect/addcollect", r -> collectGoods(r, true));
        server.on("collect/delcollect", r -> collectGoods(r, false));
        server.on("collect/addcollectsupplier", r -> followShop(r, true));
        server.on("collect/delcollectsupplier", r -> followShop(r, false));
        server.on("app_news/index", this::newsList);
        server.on("app_news/news_info", this::newsInfo);
        server.on("user_team/business_reward", r -> store.table("business_rules"));
    }

    /** Goods for sale with money (points goods are in the points shop), filtered by the request. */
    private List<JSONObject> saleGoods(Req r) {
        double min = r.doubleParam("price_min", Double.NEGATIVE_INFINITY);
        double max = r.doubleParam("price_max", Double.POSITIVE_INFINITY);
        String keyword = r.param("keyword").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject goods : store.table("goods")) {
            double price = goods.getDoubleValue("shop_price");
            if (goods.getIntValue("exchange_integral") <= 0 && price >= min && price <= max
                    && (keyword.isEmpty() || goods.getString("goods_name").contains(keyword)
                    || goods.getString("keywords") != null && goods.getString("keywords").contains(keyword))) {
                list.add(goods);
            }
        }
        return list;
    }

    /** Whether the goods' leaf category is catId or lies below it. */
    private boolean inCategory(JSONObject goods, String catId) {
        JSONObject cat = store.find("categories", "cat_id", goods.getString("cat_id"));
        while (cat != null) {
            if (cat.getString("cat_id").equals(catId)) {
                return true;
            }
            cat = store.find("categories", "cat_id", cat.getString("parent_id"));
        }
        return false;
    }

    /** order: 1 newest, 2 or 7 best selling, 3 price high to low, 4 price low to high; else as given. */
    private static void sort(List<JSONObject> goods, String order) {
        switch (order) {
            case "1":
                goods.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("add_time_offset")).reversed());
                break;
            case "2":
            case "7":
                goods.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed());
                break;
            case "3":
                goods.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("shop_price")).reversed());
                break;
            case "4":
                goods.sort(Comparator.comparingDouble((JSONObject g) -> g.getDoubleValue("shop_price")));
                break;
            default:
                break;
        }
    }

    /** One page of the goods, sorted, as the lists show them (with the user's favourite flag). */
    private Paged page(Req r, List<JSONObject> goods) {
        sort(goods, r.param("order"));
        Paged page = Paged.of(goods, r.page(), r.perPage(12));
        List<JSONObject> briefs = new ArrayList<>();
        for (Object g : (List<?>) page.data) {
            briefs.add(Goods.brief(store, (JSONObject) g, r.user()));
        }
        return new Paged(briefs, page.hasmore);
    }

    /** type: a home recommendation (recommend_type_id), or "5" the VIP goods; cat_id: that category and below. */
    private Object goodsList(Req r) throws Refused {
        List<JSONObject> goods = saleGoods(r);
        String type = r.param("type");
        if (!type.isEmpty()) {
            List<?> ids = "5".equals(type) ? null
                    : store.need("recommends", "recommend_type_id", type, "推荐不存在").getJSONArray("goods_ids");
            goods.removeIf(g -> ids == null ? g.getIntValue("is_vip") != 1 : !ids.contains(g.getString("goods_id")));
        }
        if (!r.param("cat_id").isEmpty()) {
            goods.removeIf(g -> !inCategory(g, r.param("cat_id")));
        }
        return page(r, goods);
    }

    private Object shopGoodsList(Req r) throws Refused {
        String shopId = store.need("shops", "supplier_id", r.param("supplier_id"), "店铺不存在").getString("supplier_id");
        List<JSONObject> goods = saleGoods(r);
        goods.removeIf(g -> !g.getString("supplier_id").equals(shopId));
        return page(r, goods);
    }

    /** A topic's goods (order 5: the topic's own order) under its banner. */
    private Object topicGoods(Req r) throws Refused {
        JSONObject topic = store.need("topics", "topic_id", r.param("topic_id"), "专题不存在");
        List<JSONObject> goods = new ArrayList<>();
        for (Object id : topic.getJSONArray("goods_ids")) {
            goods.add(store.find("goods", "goods_id", id));
        }
        Paged page = page(r, goods);
        return new Paged(StartApi.obj("banner", store.img("topic_" + topic.getString("topic_id")), "goods_list", page.data),
                page.hasmore);
    }

    /** order 1: flash sales running now, ending first at the top; order 2: those still to start, starting first. */
    private Object flashSale(Req r) {
        boolean running = !"2".equals(r.param("order"));
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : store.table("goods")) {
            if (running ? Goods.promoting(store, g) : Goods.hasPromote(g) && Goods.promoteStart(store, g) > store.now()) {
                goods.add(g);
            }
        }
        goods.sort(Comparator.comparingLong(g -> running ? Goods.promoteEnd(store, g) : Goods.promoteStart(store, g)));
        Paged page = Paged.of(goods, r.page(), r.perPage(12));
        List<JSONObject> list = new ArrayList<>();
        for (Object o : (List<?>) page.data) {
            JSONObject g = (JSONObject) o;
            JSONObject b = Goods.brief(store, g, r.user());
            int sales = g.getIntValue("sales");
            b.put("proportion", sales / (double) Math.max(1, sales + g.getIntValue("goods_number")));
            b.put("now_time", store.now());
            list.add(b);
        }
        return new Paged(list, page.hasmore);
    }

    /** Fans: the data file's count plus the users following the shop now. */
    private int fans(JSONObject shop) {
        return shop.getIntValue("fans") + store.where("collect_shops", "supplier_id", shop.getString("supplier_id")).size();
    }

    private JSONObject followed(JSONObject user, String shopId) {
        if (user != null) {
            for (JSONObject c : store.where("collect_shops", "user_id", user.getString("user_id"))) {
                if (c.getString("supplier_id").equals(shopId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The shop page: details, ratings, whether the user follows it, and its best-selling goods. */
    private Object shopInfo(Req r) throws Refused {
        JSONObject shop = store.need("shops", "supplier_id", r.param("supplier_id"), "店铺不存在");
        String id = shop.getString("supplier_id");
        JSONObject info = Shops.brief(store, shop);
        for (String field : new String[]{"supplier_tel", "supplier_intro", "supplier_latitude", "supplier_longitude", "detail_star"}) {
            info.put(field, shop.get(field));
        }
        info.put("shop_logo", info.getString("supplier_logo"));
        info.put("shop_name", shop.getString("supplier_name"));
        info.put("product_num", info.getString("goods_number"));
        info.put("guanzhu_num", String.valueOf(fans(shop)));
        info.put("supplier_guanzhu", followed(r.user(), id) == null ? 0 : 1);
        info.put("supplier_banner", new String[]{store.img("shop_banner_" + id)});
        List<JSONObject> hot = store.where("goods", "supplier_id", id);
        sort(hot, "2");
        List<JSONObject> hotGoods = new ArrayList<>();
        for (JSONObject g : hot.subList(0, Math.min(6, hot.size()))) {
            hotGoods.add(Goods.brief(store, g, r.user()));
        }
        info.put("hot_goods", hotGoods);
        return info;
    }

    /** Adds or removes a favourite goods; answers how many favourites the user has now. */
    private Object collectGoods(Req r, boolean add) throws Refused {
        JSONObject user = r.needUser();
        String goodsId = store.need("goods", "goods_id", r.param("goods_id"), "商品不存在").getString("goods_id");
        List<JSONObject> mine = store.where("collect_goods", "user_id", user.getString("user_id"));
        JSONObject row = null;
        for (JSONObject c : mine) {
            if (c.getString("goods_id").equals(goodsId)) {
                row = c;
            }
        }
        if (add == (row != null)) {
            throw new Refused(add ? "已收藏过该商品" : "未收藏该商品");
        }
        if (add) {
            store.table("collect_goods").add(StartApi.obj("user_id", user.getString("user_id"), "goods_id", goodsId,
                    "add_time", store.now()));
        } else {
            store.table("collect_goods").remove(row);
        }
        r.msg = add ? "收藏成功" : "已取消收藏";
        return mine.size() + (add ? 1 : -1);
    }

    /** Follows or unfollows a shop; answers the shop's fan count now. */
    private Object followShop(Req r, boolean add) throws Refused {
        JSONObject user = r.needUser();
        JSONObject shop = store.need("shops", "supplier_id", r.param("supplier_id"), "店铺不存在");
        JSONObject row = followed(user, shop.getString("supplier_id"));
        if (add == (row != null)) {
            throw new Refused(add ? "已关注该店铺" : "未关注该店铺");
        }
        if (add) {
            store.table("collect_shops").add(StartApi.obj("user_id", user.getString("user_id"),
                    "supplier_id", shop.getString("supplier_id"), "add_time", store.now()));
        } else {
            store.table("collect_shops").remove(row);
        }
        r.msg = add ? "关注成功" : "已取消关注";
        return fans(shop);
    }

    /** An article as the lists show it: content is its summary there. */
    private JSONObject article(JSONObject a, boolean full) {
        return StartApi.obj("article_id", a.getString("article_id"), "title", a.getString("title"),
                "content", full && a.containsKey("content") ? a.getString("content") : a.getString("description"),
                "description", a.getString("description"), "file_url", store.img("news_" + a.getString("article_id")),
                "add_time", store.started + a.getLongValue("add_time_offset"), "click_count", a.getIntValue("click_count"));
    }

    /** News articles, newest first, 10 a page, with the news page's banners. */
    private Object newsList(Req r) {
        List<JSONObject> news = new ArrayList<>(store.table("news"));
        news.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("add_time_offset")).reversed());
        Paged page = Paged.of(news, r.page(), r.perPage(10));
        List<JSONObject> list = new ArrayList<>();
        for (Object a : (List<?>) page.data) {
            list.add(article((JSONObject) a, false));
        }
        List<JSONObject> ads = new ArrayList<>();
        for (JSONObject ad : store.table("news_banners")) {
            JSONObject a = (JSONObject) ad.clone();
            a.put("ad_image_url", store.abs(ad.getString("ad_image_url")));
            a.put("redirect_value", store.abs(ad.getString("redirect_value")));
            ads.add(a);
        }
        return new Paged(StartApi.obj("news_list", list, "ad_list", ads), page.hasmore);
    }

    /** One article in full (a news article, or a help article of user/help_list); reading it counts a view. */
    private Object newsInfo(Req r) throws Refused {
        JSONObject a = store.find("news", "article_id", r.param("article_id"));
        if (a == null) {
            a = store.need("help", "article_id", r.param("article_id"), "文章不存在");
        }
        a.put("click_count", a.getIntValue("click_count") + 1);
        return StartApi.obj("news_info", article(a, true));
    }
}
