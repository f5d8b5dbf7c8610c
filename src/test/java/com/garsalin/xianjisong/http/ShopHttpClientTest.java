/*
 * Checks that ShopHttpClient signs its GET and POST requests and hands the answer back on the main
 * looper. Before each test a local HttpServer starts on a free port, and the shop.server system
 * property points at it. The server's handler records the method, raw path and parameters into the
 * three AtomicReference fields. Each test fires a request, then calls await, which pumps the main
 * looper until the callback has stored an answer. Only then does the test read back what the
 * server received.
 */
package com.garsalin.xianjisong.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShopHttpClientTest {
    private HttpServer server;
    /**
     * Atomic holders, because the handler writes them on the server's own thread while the test
     * thread reads them.
     */
    private final AtomicReference<String> method = new AtomicReference<>();
    private final AtomicReference<String> path = new AtomicReference<>();
    private final AtomicReference<String> params = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method.set(ex.getRequestMethod());
            path.set(ex.getRequestURI().getRawPath());
            String query = ex.getRequestURI().getRawQuery();
            // A POST carries its form in the body and a GET in the raw query, so params holds the
            // still-encoded form either way for parse.
            params.set("POST".equals(ex.getRequestMethod())
                    ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : query);
            // Every request gets the same fixed body, which the GET test compares in full with the
            // string the callback receives.
            byte[] body = "{\"code\":200,\"msg\":\"ok\",\"data\":\"pong\"}".getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // Set only after start, so the chosen port is known. stopServer clears it so no later test
        // sees a stopped server.
        System.setProperty("shop.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("shop.server");
        server.stop(0);
    }

    @Test
    public void getIsSignedSentToTheServerSettingAndAnsweredOnTheMainLooper() throws Exception {
        JSONObject json = new JSONObject();
        json.put("cat_id", "7");
        AtomicReference<String> answer = new AtomicReference<>();
        // The URL names another host, yet the test expects the request to arrive at the local
        // server with the path unchanged.
        ShopHttpClient.getOnUi("http://shop.example/shopapi/index.php/Goods_category/goods_list", json, callback(answer));

        assertEquals("{\"code\":200,\"msg\":\"ok\",\"data\":\"pong\"}", await(answer));
        assertEquals("GET", method.get());
        assertEquals("/shopapi/index.php/Goods_category/goods_list", path.get());
        // ns_time is read back from what was sent, since the test cannot know the client's clock.
        Map<String, String> sent = parse(params.get());
        assertEquals("7", sent.get("cat_id"));
        // The expected signature is the MD5 of the last two path segments joined, then ns_time,
        // then the key. For .../Goods_category/goods_list that gives "Goods_categorygoods_list" +
        // ns_time + key.
        assertEquals(md5("Goods_categorygoods_list" + sent.get("ns_time") + "YOUR_SIGN_KEY"), sent.get("ns_sign"));
    }

    @Test
    public void postSendsSignedFormParams() throws Exception {
        JSONObject json = new JSONObject();
        json.put("user", "13800000000");
        json.put("password", "secret 1");
        AtomicReference<String> answer = new AtomicReference<>();
        ShopHttpClient.postOnUi("http://shop.example/shopapi/index.php/user/login", json, callback(answer));

        await(answer);
        assertEquals("POST", method.get());
        assertEquals("/shopapi/index.php/user/login", path.get());
        Map<String, String> sent = parse(params.get());
        assertEquals("13800000000", sent.get("user"));
        // The space survives form encoding whether it was sent as + or %20, since URLDecoder turns
        // both back into a space.
        assertEquals("secret 1", sent.get("password"));
        // From /user/login the signed prefix is "userlogin".
        assertEquals(md5("userlogin" + sent.get("ns_time") + "YOUR_SIGN_KEY"), sent.get("ns_sign"));
    }

    private static OkHttpCallBack callback(final AtomicReference<String> answer) {
        return new OkHttpCallBack() {
            @Override
            public void onResponse(String data) {
                // This runs only when await idles the main looper, so it checks that the client
                // posted the result there before it is stored.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answer.set(data);
            }

            @Override
            public void onFailure(Request request, ApiException e) {
                // A failure stores a marker string, so await stops early and the equality check
                // shows the failure instead of a timeout.
                answer.set("failure");
            }
        };
    }

    /** Waits in real time for the OkHttp thread, running what it posts to the main looper. */
    private static String await(AtomicReference<String> answer) throws InterruptedException {
        // Guards that the holder starts empty, so any value found afterwards comes from this call.
        assertNull(answer.get());
        // At most 200 rounds of 25 ms, about five seconds of real time. Each round idles the main
        // looper so that callbacks posted by the OkHttp thread run.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            // Limit 2 splits only at the first '=', so a value containing '=' stays whole. Every
            // pair must hold an '='.
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
        // Signum 1 keeps the number positive. %032x pads to 32 hex digits, so a digest that begins
        // with zero bytes keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
