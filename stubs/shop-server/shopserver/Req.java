// Shop server stand-in (see ShopServer): one request's parameters (query, form or multipart) and uploaded files.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
    final String ctrl;
    final String action;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Store store;
    /** Set by a handler to replace the default "成功". */
    String msg;

    Req(Store store, String ctrl, String action) {
        this.store = store;
        this.ctrl = ctrl;
        this.action = action;
    }

    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A required parameter: refused when empty. */
    String need(String name, String whatIsMissing) throws Refused {
        String value = param(name).trim();
        if (value.isEmpty()) {
            throw new Refused(whatIsMissing);
        }
        return value;
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double doubleParam(String name, double def) {
        try {
            return Double.parseDouble(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int page() {
        return Math.max(1, intParam("cur_page", 1));
    }

    int perPage(int def) {
        return Math.max(1, intParam("per_page", def));
    }

    /** The logged-in user of the `key` param, or null. */
    JSONObject user() {
        return store.userByKey(param("key"));
    }

    /** The logged-in user; refused with "登录过期" without a valid key. */
    JSONObject needUser() throws Refused {
        JSONObject user = user();
        if (user == null) {
            throw new Refused(400, "登录过期，请重新登录");
        }
        return user;
    }

    void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts become params, file parts go to files under their part name. */
    void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // skip CRLF after the boundary
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next boundary
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, Math.max(0, contentEnd - headerEnd - 4));
            String name = attribute(headers, "name");
            if (headers.contains("filename=")) {
                files.put(name, content.toByteArray());
            } else {
                params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String attr) {
        int i = headers.indexOf(" " + attr + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + attr + "=\"");
        }
        int start = i + attr.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
