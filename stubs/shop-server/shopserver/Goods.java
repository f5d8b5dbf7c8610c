// Shop server stand-in (see ShopServer): how goods rows of the data file are shown in the app's lists.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Goods {

    /** Flash-sale start and end: the data file gives them as seconds from the server's start. */
    static long promoteStart(Store store, JSONObject goods) {
        return store.started + goods.getLongValue("promote_start_offset");
    }

    static long promoteEnd(Store store, JSONObject goods) {
        return store.started + goods.getLongValue("promote_end_offset");
    }

    static boolean hasPromote(JSONObject goods) {
        return goods.getDoubleValue("promote_price") > 0;
    }

    static boolean promoting(Store store, JSONObject goods) {
        return hasPromote(goods) && promoteStart(store, goods) <= store.now() && store.now() < promoteEnd(store, goods);
    }

    /** The chosen attribute values (comma list of value ids), one for each attribute of the goods, each with its attr_name. */
    static List<JSONObject> values(JSONObject goods, String ids) throws Refused {
        List<String> chosen = ids == null || ids.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.trim().split("\\s*,\\s*"));
        List<JSONObject> values = new ArrayList<>();
        JSONArray attrs = goods.getJSONArray("attrs");
        for (int i = 0; attrs != null && i < attrs.size(); i++) {
            JSONObject pick = null;
            for (Object v : attrs.getJSONObject(i).getJSONArray("values")) {
                if (chosen.contains(((JSONObject) v).getString("id"))) {
                    pick = (JSONObject) ((JSONObject) v).clone();
                }
            }
            if (pick == null) {
                throw new Refused("请选择" + attrs.getJSONObject(i).getString("attr_name"));
            }
            pick.put("attr_name", attrs.getJSONObject(i).getString("attr_name"));
            values.add(pick);
        }
        if (values.size() != chosen.size()) {
            throw new Refused("规格不存在");
        }
        return values;
    }

    /** The unit price now: the flash-sale price while it runs, else shop_price; plus the chosen values' prices. */
    static double price(Store store, JSONObject goods, List<JSONObject> values) {
        double price = promoting(store, goods) ? goods.getDoubleValue("promote_price") : goods.getDoubleValue("shop_price");
        for (JSONObject v : values) {
            price += v.getDoubleValue("price");
        }
        return Math.round(price * 100) / 100.0;
    }

    /** Stock of the chosen values: the least "number" among values that have one, else the goods' goods_number. */
    static int stock(JSONObject goods, List<JSONObject> values) {
        int stock = goods.getIntValue("goods_number");
        for (JSONObject v : values) {
            if (v.containsKey("number")) {
                stock = Math.min(stock, v.getIntValue("number"));
            }
        }
        return stock;
    }

    /** The chosen values as the cart shows them: "规格:10斤装", one attribute a line. */
    static String attrText(List<JSONObject> values) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject v : values) {
            sb.append(sb.length() > 0 ? "\n" : "").append(v.getString("attr_name")).append(":").append(v.getString("value"));
        }
        return sb.toString();
    }

    static boolean collected(Store store, JSONObject user, String goodsId) {
        if (user == null) {
            return false;
        }
        for (JSONObject c : store.where("collect_goods", "user_id", user.getString("user_id"))) {
            if (c.getString("goods_id").equals(goodsId)) {
                return true;
            }
        }
        return false;
    }

    /** A goods as the lists show it (GoodsDetail / GoodsJifen fields). */
    static JSONObject brief(Store store, JSONObject goods, JSONObject user) {
        String id = goods.getString("goods_id");
        String thumb = store.img("goods_" + id);
        JSONObject b = StartApi.obj("goods_id", id, "goods_name", goods.getString("goods_name"),
                "goods_thumb", thumb, "goods_thumb_url", thumb, "goods_img", thumb, "img_url", thumb,
                "goods_brief", goods.getString("goods_brief"),
                "shop_price", goods.getDoubleValue("shop_price"), "market_price", goods.getString("market_price"),
                "supplier_id", goods.getString("supplier_id"), "cat_id", goods.getString("cat_id"),
                "sales", goods.getString("sales"), "sale_num", goods.getString("sales"),
                "goods_number", goods.getString("goods_number"),
                "exchange_integral", goods.getString("exchange_integral"),
                "is_vip", goods.getIntValue("is_vip"),
                "collect", collected(store, user, id) ? 1 : 0);
        if (hasPromote(goods)) {
            b.put("promote_price", goods.getDoubleValue("promote_price"));
            b.put("promote_start_date", promoteStart(store, goods));
            b.put("promote_end_date", promoteEnd(store, goods));
        }
        return b;
    }

    /** The goods' attributes as the spec sheets read them (GoodsAttribute: attr_value[] of id, name, added price). */
    static List<JSONObject> attributes(JSONObject goods) {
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
        return attributes;
    }

    /** A group-buy offer (pintuan row) as GoodsDetailPinTuan (its teams brought up to date first). */
    static JSONObject group(Store store, JSONObject group) {
        PintuanApi.refresh(store);
        JSONObject goods = store.find("goods", "goods_id", group.getString("goods_id"));
        JSONObject g = brief(store, goods, null);
        g.put("group_id", group.getString("group_id"));
        g.put("group_name", group.getString("group_name"));
        g.put("group_price", group.getDoubleValue("group_price"));
        g.put("group_num", group.getIntValue("group_num"));
        g.put("single_buy", group.getIntValue("single_buy"));
        List<String> heads = new ArrayList<>();
        int teamNum = 0;
        int sold = 0;
        for (JSONObject team : store.where("teams", "group_id", group.getString("group_id"))) {
            JSONArray members = team.getJSONArray("members");
            sold += members.size();
            if ("open".equals(team.getString("status"))) {
                teamNum += members.size();
                for (Object member : members) {
                    JSONObject user = store.find("users", "user_id", ((JSONObject) member).getString("user_id"));
                    heads.add(Users.head(store, user));
                }
            }
        }
        g.put("team_num", teamNum);
        g.put("sell_num", sold + group.getIntValue("sold_before"));
        g.put("pintuan_team_headimg", heads);
        return g;
    }
}
