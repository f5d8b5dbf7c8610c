// Shop server stand-in (see ShopServer): system messages to users; the server writes one when an order changes state.
package shopserver;

import com.alibaba.fastjson.JSONObject;

class Messages {

    /**
     * A new unread message; its button leads by redirect_type to: "surplus" the balance, "valuecard" the value card,
     * "order" an order (value order_id), "goods" a goods (goods_id), "article" an article (article_id), "url" a page
     * (value a full address or "/…" on this server); "" for none.
     */
    static JSONObject add(Store store, String userId, String title, String body, String redirectType, String redirectValue) {
        return store.insert("messages", "message_id", StartApi.obj("user_id", userId, "to_member_id", userId,
                "message_title", title, "message_body", body, "message_type", "1", "is_read", 0,
                "message_update_time", store.now(), "redirect_type", redirectType, "redirect_value", redirectValue));
    }

    /** Tells the order's owner its new state. */
    static void orderChanged(Store store, JSONObject order) {
        String state;
        switch (order.getString("state")) {
            case Orders.AWAIT_SHIP: state = "已付款，等待发货"; break;
            case Orders.AWAIT_TEAM: state = "已付款，等待成团"; break;
            case Orders.AWAIT_RECEIPT: state = "已发货"; break;
            case Orders.AWAIT_COMMENT: state = "已确认收货"; break;
            case Orders.FINISHED: state = "已完成"; break;
            case Orders.CANCELLED: state = "已取消"; break;
            default: state = "待付款"; break;
        }
        add(store, order.getString("user_id"), "订单状态变更", "您的订单 " + order.getString("order_sn") + " " + state,
                "order", order.getString("order_id"));
    }
}
