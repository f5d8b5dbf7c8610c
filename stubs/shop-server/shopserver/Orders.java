// Shop server stand-in (see ShopServer): order states.
package shopserver;

class Orders {
    static final String AWAIT_PAY = "await_pay";
    static final String AWAIT_SHIP = "await_ship";
    static final String AWAIT_RECEIPT = "await_receipt";
    static final String AWAIT_COMMENT = "await_comment";
    static final String FINISHED = "finished";
    static final String CANCELLED = "cancelled";
}
