// Shop server stand-in (see ShopServer): the server's state, in memory, seeded from shop-data.json: named tables of
// JSON rows, users and their sessions, SMS codes, and the server's own clock.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** The data file as read; tables are copies of its arrays. */
    final JSONObject seed;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long clockOffset;
    /** When the server started: the data file's time offsets count from here. */
    final long started = System.currentTimeMillis() / 1000;
    /** http://127.0.0.1:port, for the URLs of images and pages. */
    String base = "";

    Store(String json) {
        seed = JSON.parseObject(json);
        for (String name : seed.keySet()) {
            if (seed.get(name) instanceof JSONArray) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object row : seed.getJSONArray(name)) {
                    rows.add((JSONObject) JSON.parse(JSON.toJSONString(row)));
                }
                tables.put(name, rows);
            }
        }
    }

    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** For tests: the first row whose field equals value (or null). */
    public JSONObject row(String table, String field, Object value) {
        return find(table, field, value);
    }

    /** The first row whose field equals value (compared as text), or null. */
    JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    JSONObject need(String table, String field, Object value, String whatIsMissing) throws Refused {
        JSONObject row = find(table, field, value);
        if (row == null) {
            throw new Refused(whatIsMissing);
        }
        return row;
    }

    List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.getString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds the row with a new id in idField (numbered after the table's highest). */
    JSONObject insert(String table, String idField, JSONObject row) {
        Integer last = lastIds.get(table);
        if (last == null) {
            last = 0;
            for (JSONObject r : table(table)) {
                last = Math.max(last, r.getIntValue(idField));
            }
        }
        lastIds.put(table, last + 1);
        row.put(idField, String.valueOf(last + 1));
        table(table).add(row);
        return row;
    }

    /** Seconds, the server's own clock (tests may move it on). */
    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    public void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Opens a session for the user and returns its key. */
    String newSession(JSONObject user) {
        String key = randomHex(16);
        sessions.put(key, user.getString("user_id"));
        return key;
    }

    void endSession(String key) {
        sessions.remove(key);
    }

    /** For tests: the user whose session the key opens, or null once it is ended. */
    public JSONObject userOfSession(String key) {
        return userByKey(key);
    }

    JSONObject userByKey(String key) {
        String userId = key == null ? null : sessions.get(key);
        return userId == null ? null : find("users", "user_id", userId);
    }

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    /** A path on this server ("/…") made a full address; other text is kept. */
    String abs(String pathOrText) {
        return pathOrText != null && pathOrText.startsWith("/") ? base + pathOrText : pathOrText;
    }
}
