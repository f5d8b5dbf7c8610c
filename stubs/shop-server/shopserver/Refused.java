// Shop server stand-in (see ShopServer): a request the server refuses, answered as {"code":code,"msg":msg}.
package shopserver;

public class Refused extends Exception {
    final int code;
    /** The data sent with the refusal (e.g. the quantity a 600 answer allows), or null. */
    Object data;

    public Refused(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public Refused(int code, String msg, Object data) {
        this(code, msg);
        this.data = data;
    }

    public Refused(String msg) {
        this(400, msg);
    }
}
