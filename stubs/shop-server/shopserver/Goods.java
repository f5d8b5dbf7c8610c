// Shop server stand-in (see ShopServer): how goods rows of the data file are shown in the app's lists.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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

    /** A group-buy offer (pintuan row) as GoodsDetailPinTuan. */
    static JSONObject group(Store store, JSONObject group) {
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
