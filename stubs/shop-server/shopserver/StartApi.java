// Shop server stand-in (see ShopServer): the calls of the app's start path — server time, app version, home page,
// categories, shop list, SMS codes, register, login, user centre, articles.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StartApi {
    private final Store store;

    StartApi(ShopServer server) {
        store = server.store;
        server.on("first/server_time", r -> obj("server_time", store.now()));
        server.on("first/app_version", this::appVersion);
        server.on("first/index", this::home);
        server.on("first/home_banner_info", r -> banner(store.need("banners", "id", r.param("id"), "广告不存在")));
        server.on("first/get_area_information", r -> store.seed.getJSONObject("texts").getString("area_information"));
        server.on("goods_category/goods_category", r -> categories("0"));
        server.on("goods_category/goods_sub_category", this::subCategories);
        server.on("supplier/supplier_list", this::shopList);
        server.on("user/send_verification_code", this::sendRegisterCode);
        server.on("user/register", this::register);
        server.on("user/login", this::login);
        server.on("user/user_center", r -> userInfo(r.needUser(), r.param("key")));
        server.on("user/login_present_point", this::loginPoints);
        server.on("user/setting_article", r -> obj("content", store.need("articles", "type", r.param("type"), "文章不存在").getString("content")));
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private Object appVersion(Req r) {
        JSONObject version = store.seed.getJSONObject("app_version");
        int current = version.getIntValue("version_code");
        int update = current > r.intParam("version_code", 0) ? (version.getBooleanValue("forced") ? 3 : 1) : 0;
        JSONObject info = obj("id", 1, "app_type", 1, "version_name", version.getString("version_name"),
                "version_code", current, "update_intro", version.getString("update_intro"),
                "update_url", store.base + "/download/" + version.getString("apk"), "update_status", update == 3 ? 0 : 1, "status", 1);
        return obj("if_update", update, "info", info);
    }

    /** A banner with its image and page addresses on this server. */
    private JSONObject banner(JSONObject ad) {
        JSONObject a = (JSONObject) ad.clone();
        a.put("ad_image_url", store.abs(ad.getString("ad_image_url")));
        a.put("redirect_value", store.abs(ad.getString("redirect_value")));
        return a;
    }

    /** Home: banners, the running flash sale ending first, group buys, topics, recommendations, points goods. */
    private Object home(Req r) {
        JSONObject home = new JSONObject(true);
        List<JSONObject> ads = new ArrayList<>();
        for (JSONObject ad : store.table("banners")) {
            ads.add(banner(ad));
        }
        home.put("ad_list", ads);
        JSONObject promote = null;
        for (JSONObject goods : store.table("goods")) {
            if (Goods.promoting(store, goods) && (promote == null
                    || Goods.promoteEnd(store, goods) < Goods.promoteEnd(store, promote))) {
                promote = goods;
            }
        }
        if (promote != null) {
            JSONObject p = Goods.brief(store, promote, r.user());
            p.put("time", store.now());
            home.put("promote_goods", p);
        }
        JSONObject texts = store.seed.getJSONObject("texts");
        home.put("pintuan_intro", texts.getString("pintuan_intro"));
        home.put("exchange_intro", texts.getString("exchange_intro"));
        List<JSONObject> pintuan = new ArrayList<>();
        for (JSONObject group : store.table("pintuan")) {
            pintuan.add(Goods.group(store, group));
        }
        home.put("pintuan", pintuan);
        home.put("topic_goods", sections("topics", r, "topic_id", "topic_title", "topic_intro"));
        home.put("recommend_goods", sections("recommends", r, "recommend_type_id", "recommend_title", "recommend_intro"));
        List<JSONObject> exchange = new ArrayList<>();
        for (JSONObject goods : store.table("goods")) {
            if (goods.getIntValue("exchange_integral") > 0) {
                exchange.add(Goods.brief(store, goods, r.user()));
            }
        }
        home.put("exchange_goods", exchange);
        return home;
    }

    private List<JSONObject> sections(String table, Req r, String... fields) {
        List<JSONObject> sections = new ArrayList<>();
        for (JSONObject section : store.table(table)) {
            JSONObject s = new JSONObject(true);
            for (String field : fields) {
                s.put(field, section.get(field));
            }
            List<JSONObject> goods = new ArrayList<>();
            for (Object id : section.getJSONArray("goods_ids")) {
                goods.add(Goods.brief(store, store.find("goods", "goods_id", id), r.user()));
            }
            s.put("goods_list", goods);
            sections.add(s);
        }
        return sections;
    }

    private List<JSONObject> categories(String parentId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject cat : store.where("categories", "parent_id", parentId)) {
            list.add(obj("cat_id", cat.getString("cat_id"), "cat_name", cat.getString("cat_name"),
                    "cat_nameimg", store.img("cat_" + cat.getString("cat_id")), "img_url", store.img("cat_" + cat.getString("cat_id"))));
        }
        return list;
    }

    /** The sub-categories of a top category, each with its own children. */
    private Object subCategories(Req r) throws Refused {
        JSONObject top = store.need("categories", "cat_id", r.param("cat_id"), "分类不存在");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sub : store.where("categories", "parent_id", top.getString("cat_id"))) {
            list.add(obj("cat_id", sub.getString("cat_id"), "cat_name", sub.getString("cat_name"),
                    "cat_list", categories(sub.getString("cat_id"))));
        }
        return obj("img_url", store.img("cat_banner_" + top.getString("cat_id")), "list", list);
    }

    /** Shops of the city (all when none is given), matching the keyword, sorted as asked, 10 a page. */
    private Object shopList(Req r) {
        final double lat = r.doubleParam("latitude", Double.NaN);
        final double lon = r.doubleParam("longitude", Double.NaN);
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : store.table("shops")) {
            if ((r.param("city").isEmpty() || r.param("city").startsWith(shop.getString("city")))
                    && shop.getString("supplier_name").contains(r.param("keyword"))) {
                JSONObject s = Shops.brief(store, shop);
                if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                    s.put("distance", String.format("%.1f", Shops.distanceKm(lat, lon, shop)));
                }
                shops.add(s);
            }
        }
        switch (r.param("order")) {
            case "sale":
                shops.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("sale_num")).reversed());
                break;
            case "star":
                shops.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("star")).reversed());
                break;
            case "distance":
                shops.sort(Comparator.comparingDouble((JSONObject s) -> s.containsKey("distance") ? s.getDoubleValue("distance") : Double.MAX_VALUE));
                break;
            default:
                break;
        }
        Paged page = Paged.of(shops, r.page(), r.perPage(10));
        return new Paged(obj("supplier_list", page.data), page.hasmore);
    }

    static boolean validPhone(String phone) {
        return phone.matches("^1[3-9][0-9]{9}$");
    }

    private Object sendRegisterCode(Req r) throws Refused {
        String phone = r.need("mobile", "手机号码不能为空");
        if (!validPhone(phone)) {
            throw new Refused("手机号码格式不正确");
        }
        if (store.find("users", "mobile_phone", phone) != null) {
            throw new Refused("该手机号已注册");
        }
        store.smsCodes.put(phone, store.randomDigits(6));
        r.msg = "验证码已发送";
        return "";
    }

    /** A code sent to this phone must match; it is used up by a match. */
    static void checkCode(Store store, String phone, String code) throws Refused {
        if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) {
            throw new Refused("验证码错误");
        }
        store.smsCodes.remove(phone);
    }

    private Object register(Req r) throws Refused {
        String phone = r.need("mobile", "手机号码不能为空");
        if (store.find("users", "mobile_phone", phone) != null) {
            throw new Refused("该手机号已注册");
        }
        checkCode(store, phone, r.param("verification_code"));
        String password = r.need("password", "密码不能为空");
        JSONObject inviter = null;
        if (!r.param("invitation_code").isEmpty()) {
            inviter = store.need("users", "invitation_code", r.param("invitation_code"), "邀请码不存在");
        }
        JSONObject user = obj("mobile_phone", phone, "password", ShopServer.md5(password),
                "user_name", "用户" + phone.substring(7), "sex", "0", "pay_points", 0, "user_money", "0.00",
                "frozen_money", "0.00", "valuecard_money", "0.00", "valuecard_frozen_money", "0.00",
                "user_grade", 0, "reg_time", store.now(), "is_surplus_open", 0,
                "parent_id", inviter == null ? "0" : inviter.getString("user_id"));
        store.insert("users", "user_id", user);
        user.put("invitation_code", String.valueOf(100000 + user.getIntValue("user_id")));
        r.msg = "注册成功";
        return userInfo(user, store.newSession(user));
    }

    private Object login(Req r) throws Refused {
        JSONObject user = store.find("users", "mobile_phone", r.need("user", "手机号码不能为空"));
        if (user == null || !user.getString("password").equals(ShopServer.md5(r.param("password")))) {
            throw new Refused("手机号或密码错误");
        }
        r.msg = "登录成功";
        return userInfo(user, store.newSession(user));
    }

    /** Daily login points: once a day per user. */
    private Object loginPoints(Req r) throws Refused {
        JSONObject user = r.needUser();
        long day = store.now() / 86400;
        if (user.getLongValue("last_login_point_day") == day) {
            r.msg = "今日已赠送";
            return 0;
        }
        int points = store.seed.getJSONObject("points").getIntValue("login_present");
        user.put("last_login_point_day", day);
        Points.change(store, user, points, "登录赠送");
        return points;
    }

    /** UserInfo as the app reads it: the user, the service phone and the order and message counts. */
    JSONObject userInfo(JSONObject user, String key) {
        JSONObject info = new JSONObject(true);
        for (String field : user.keySet()) {
            if (!field.equals("password") && !field.equals("pay_password")) {
                info.put(field, user.get(field));
            }
        }
        info.put("headimg_url", Users.head(store, user));
        info.put("sesskey", key);
        info.put("cookies", "PHPSESSID=" + key);
        info.put("system_time", store.now());
        OrderApi.autoConfirmAll(store, user.getString("user_id")); // shipped orders past their time are received
        int[] counts = new int[4];
        for (JSONObject order : store.where("orders", "user_id", user.getString("user_id"))) {
            switch (order.getString("state")) {
                case Orders.AWAIT_PAY: counts[0]++; break;
                case Orders.AWAIT_SHIP: counts[1]++; break;
                case Orders.AWAIT_RECEIPT: counts[2]++; break;
                case Orders.AWAIT_COMMENT: counts[3]++; break;
                default: break;
            }
        }
        int unread = 0;
        for (JSONObject message : store.where("messages", "user_id", user.getString("user_id"))) {
            if (message.getIntValue("is_read") == 0) {
                unread++;
            }
        }
        return obj("user_info", info,
                "platform_info", obj("service_phone", store.seed.getJSONObject("texts").getString("service_phone")),
                "status_count", obj("await_pay_count", counts[0], "await_ship_count", counts[1],
                        "await_receipt_count", counts[2], "await_comment_count", counts[3], "unread_message_count", unread));
    }
}
