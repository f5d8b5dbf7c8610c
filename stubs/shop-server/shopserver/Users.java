// Shop server stand-in (see ShopServer): user helpers shared by the calls.
package shopserver;

import com.alibaba.fastjson.JSONObject;

class Users {

    /** The user's avatar URL: an upload when there is one, else the placeholder image. */
    static String head(Store store, JSONObject user) {
        String head = user == null ? null : user.getString("headimg_url");
        return head == null || head.isEmpty() ? store.img("head") : head;
    }
}
