// Shop server stand-in (see ShopServer): a request the server refuses, answered as {"code":code,"msg":msg}.
package shopserver;

public class Refused extends Exception {
    final int code;

    public Refused(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public Refused(String msg) {
        this(400, msg);
    }
}
