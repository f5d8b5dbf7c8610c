// Shop server stand-in (see ShopServer): points balance changes, each logged.
package shopserver;

import com.alibaba.fastjson.JSONObject;

class Points {

    static void change(Store store, JSONObject user, int delta, String desc) {
        user.put("pay_points", user.getIntValue("pay_points") + delta);
        store.table("points_log").add(StartApi.obj("user_id", user.getString("user_id"), "pay_points", delta,
                "change_desc", desc, "change_time", store.now()));
    }
}
