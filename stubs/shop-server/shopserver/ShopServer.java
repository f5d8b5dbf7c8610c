// Stand-in for the shop's server, which can't be had: a small working replacement on the JDK's HttpServer.
// It answers the app's calls on /shopapi/index.php/<Ctrl>/<action> (controller and action matched case-insensitively)
// with HTTP 200 and {"code":200,"msg":"…","data":…,"hasmore":…}, or another code and a msg on refused input. Its
// state lives in memory (Store), seeded from shop-data.json beside this folder; the answers are computed from the
// requests and that state. It also serves images (/img/…, one placeholder PNG), HTML pages (/page/…) and uploads
// (/upload/…) at its own address. Tests start it in-process on port 0; as a program: ShopServer [port].
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShopServer {
    /** The app's request-signing key (ShopHttpClient.KEY). */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String API = "/shopapi/index.php/";
    static final File DIR = new File(System.getProperty("shop.data.dir", "stubs/shop-server"));

    interface Handler {
        Object handle(Req req) throws Refused;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final byte[] placeholderPng;
    public final Store store;
    private final PintuanApi pintuan;

    private ShopServer(int port) throws IOException {
        store = new Store(new String(Files.readAllBytes(new File(DIR, "shop-data.json").toPath()), StandardCharsets.UTF_8));
        placeholderPng = Files.readAllBytes(new File(DIR, "placeholder.png").toPath());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort();
        new StartApi(this);
        new AccountApi(this);
        new GoodsApi(this);
        new BrowseApi(this);
        new CartApi(this);
        new PayApi(this);
        new OrderApi(this);
        new TeamApi(this);
        pintuan = new PintuanApi(this);
        new MemberApi(this);
        new WalletApi(this);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server stand-in on " + server.base());
    }

    public String base() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
    }

    void on(String route, Handler handler) {
        routes.put(route.toLowerCase(Locale.ROOT), handler);
    }

    /** The last SMS code the server sent to this phone (what the user reads on the phone). */
    public String smsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    /** Opens a session for the phone's user, as a login would, and returns its key. */
    public String sessionFor(String phone) {
        return store.newSession(store.find("users", "mobile_phone", phone));
    }

    /** A newer app version is published (as the data file's app_version would name it); forced: users must update. */
    public void publishAppVersion(int versionCode, boolean forced) {
        store.seed.getJSONObject("app_version").put("version_code", versionCode);
        store.seed.getJSONObject("app_version").put("forced", forced);
    }

    /** The download of the published version: a package file, though not one signed as the app is. */
    private byte[] apk() {
        JSONObject version = store.seed.getJSONObject("app_version");
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 64 * 1024) {
            sb.append("update ").append(version.getString("version_name")).append(" (").append(version.getIntValue("version_code")).append(")\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The payment service's notice that a pay_log is paid (orders go to await_ship; a grade purchase raises the grade). */
    public void confirmPayment(String logId) {
        Orders.paid(store, logId);
    }

    /** The payment service's word that a withdrawal (withdrawals id) was paid out to the bank. */
    public void payWithdrawal(String id) {
        WalletApi.paid(store, id);
    }

    /** The phone's user checks out num of the goods (each attribute's first value) to the default address, unpaid, as
     *  buy/create_order does; returns the order_id. */
    public String placeOrder(String phone, String goodsId, int num) {
        return OrderApi.place(store, phone, goodsId, num);
    }

    /** The shop ships a paid order with the carrier's waybill number (the delivery trace starts). */
    public void ship(String orderId, String carrier, String waybill) {
        OrderApi.ship(store, orderId, carrier, waybill);
    }

    /** The platform sends a claimed monthly gift (gift_orders) with the carrier's waybill number. */
    public void shipGift(String orderId, String carrier, String waybill) {
        MemberApi.ship(store, orderId, carrier, waybill);
    }

    /** The shop closes a shipped or received order: finished (returns are over, repairs may be asked for). */
    public void finish(String orderId) {
        OrderApi.finish(store, orderId);
    }

    /** The shop agrees to an after-sale request: a refund only is paid back; a return or repair awaits the goods. */
    public void agreeBack(String backId) {
        OrderApi.agreeBack(store, backId);
    }

    /** The shop receives goods sent back: a return is refunded, a repair is done. */
    public void receiveBack(String backId) {
        OrderApi.receiveBack(store, backId);
    }

    /** A user (by phone; for a test, the others in the world) opens a team of the group-buy offer (teamId "0") or joins
     *  one, and pays for it online; returns the team_id. Refused (IllegalStateException) where the app would be. */
    public String groupBuy(String phone, String groupId, String teamId) {
        try {
            return pintuan.buyFor(store.find("users", "mobile_phone", phone), groupId, teamId);
        } catch (Refused refused) {
            throw new IllegalStateException(refused.getMessage());
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholderPng);
            } else if (path.equals("/download/" + store.seed.getJSONObject("app_version").getString("apk"))) {
                store.table("downloads").add(StartApi.obj("apk", path.substring(10), "time", store.now()));
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/upload/") && store.uploads.containsKey(path.substring(8))) {
                send(ex, 200, "image/jpeg", store.uploads.get(path.substring(8)));
            } else if (path.startsWith("/page/") && store.seed.getJSONObject("pages").containsKey(path.substring(6))) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                        + store.seed.getJSONObject("pages").getString(path.substring(6)) + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String route) throws IOException {
        String[] parts = route.split("/");
        Handler handler = parts.length == 2 ? routes.get(route.toLowerCase(Locale.ROOT)) : null;
        if (handler == null) {
            send(ex, 404, "text/plain", ("no such call: " + route).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req req = new Req(store, parts[0], parts[1]);
        req.parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            req.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            req.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(true);
        try {
            checkSign(req);
            Object data = handler.handle(req);
            answer.put("code", 200);
            answer.put("msg", req.msg == null ? "成功" : req.msg);
            if (data instanceof Paged) {
                answer.put("data", ((Paged) data).data);
                answer.put("hasmore", ((Paged) data).hasmore);
            } else {
                answer.put("data", data);
            }
        } catch (Refused refused) {
            answer.put("code", refused.code);
            answer.put("msg", refused.getMessage());
            if (refused.data != null) {
                answer.put("data", refused.data);
            }
        }
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /** ns_sign must be the MD5 of controller + action + ns_time + the key, as the app signs. */
    private void checkSign(Req req) throws Refused {
        String expected = md5(req.ctrl + req.action + req.param("ns_time") + SIGN_KEY);
        if (!expected.equals(req.param("ns_sign"))) {
            throw new Refused(400, "签名错误");
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
