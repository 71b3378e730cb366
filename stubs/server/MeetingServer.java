// Stand-in for the meeting business server (host of RoomConfig.url, of the media "api" it hands out
// and of BoomBusService's base url). Small working replacement: keeps meetings, tokens, joined users
// and share hashes in memory and answers from them.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeetingServer {

    /** One meeting as the server keeps it. Owner is the customToken (Bearer) of the user who owns it. */
    public static class Meeting {
        public final int id;
        public final String number;
        public final String owner;
        public String password;
        public String title;
        /** Scheduled start and end in ms; 0 = not scheduled (meetingAppInfo answers no data). */
        public long startTime, endTime;
        /** channel: a screen projection channel (binded "channel"); joinBeforeHost: others may start it. */
        public boolean channel, joinBeforeHost, live;
        /** When it went live, in ms. */
        long startedAt;
        final Set<String> joined = new HashSet<>();
        final Set<String> passed = new HashSet<>();
        /** User ids invited through invite-user; read under the server's lock. */
        public final Set<String> invited = new LinkedHashSet<>();

        Meeting(int id, String number, String owner, String password) {
            this.id = id;
            this.number = number;
            this.owner = owner;
            this.password = password;
        }
    }

    public final String appId;
    private final String appSecret = UUID.randomUUID().toString();
    private final Map<String, Meeting> meetings = new HashMap<>();
    private final Map<String, String> mediaTokens = new HashMap<>(); // media token -> customToken
    private final Map<String, String> tokenUsers = new HashMap<>();  // media token -> user of its last checkid
    private final Set<String> prompted = new HashSet<>();            // customTokens that asked for the prompt
    private final Map<String, String> hashes = new HashMap<>();      // share hash -> fullurl
    private final Map<String, String> refused = new HashMap<>();     // call -> message of its code 500 answer
    private final Random random = new Random();
    private int lastId;
    private String promptTip;
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    public MeetingServer(String appId) {
        this.appId = appId;
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Adds a meeting (personal room, scheduled meeting or channel); password may be null. */
    public synchronized Meeting addMeeting(String number, String password, String ownerToken) {
        Meeting meeting = new Meeting(++lastId, number, ownerToken, password);
        meetings.put(number, meeting);
        return meeting;
    }

    /** The meeting with this number (the room id), or null. */
    public synchronized Meeting meeting(String number) {
        return meetings.get(number);
    }

    /** Answers the call, such as "POST /api/share/hash", with code 500 and this message; null answers it again. */
    public synchronized void refuse(String call, String message) {
        if (message == null) refused.remove(call);
        else refused.put(call, message);
    }

    /** The system prompt tip; null = no prompt (is_guard "0"). */
    public synchronized void setPrompt(String tip) {
        promptTip = tip;
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            Map<String, String> p = params(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth == null || !auth.startsWith("Bearer ") ? null : auth.substring(7).trim();
            if (bearer != null && (bearer.isEmpty() || bearer.equals("null"))) bearer = null;
            synchronized (this) {
                answer = route(ex.getRequestMethod() + " " + path, p, bearer);
            }
        } catch (RuntimeException e) {
            answer = code(500, String.valueOf(e), null);
        }
        int status = answer == null ? 404 : 200;
        byte[] out = (answer == null ? code(404, "not found", null) : answer).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String call, Map<String, String> p, String bearer) {
        if (refused.containsKey(call)) return code(500, refused.get(call), null);
        switch (call) {
            case "GET /api/conference/v1/auth/token": return authToken(bearer);
            case "POST /api/v1/meeting/password": return meetingPassword(p, bearer);
            case "GET /proxies": return proxies();
            case "GET /api/room/checkid": return checkId(p);
            case "GET /api/room/info": return roomInfo(p);
            case "GET /api/room/generateid": return generateId(p);
            case "GET /api/app/conference/v1/meetingAppInfo": return meetingAppInfo(p);
            case "GET /api/conference/v1/meetingInfo": return meetingInfo(p);
            case "POST /api/v1/system/prompt": return prompt(bearer);
            case "POST /api/share/hash": return shareHash(p);
            case "GET /share": return hashes.containsKey(p.get("p")) ? code(200, "ok", hashes.get(p.get("p"))) : null;
            case "POST /api/v1/user/share": return userShare(p);
            case "POST /api/v3/admin/meeting/invite-user": return inviteUser(p);
            case "POST /api/v3/user/get-saasapi-signature": return signature(p, bearer);
            case "POST /api/v3/user/login-by-appid": return login(p);
            default: return null;
        }
    }

    private JsonObject authToken(String bearer) {
        if (bearer == null) return code(401, "unauthorized", null);
        String token = UUID.randomUUID().toString().replace("-", "");
        mediaTokens.put(token, bearer);
        JsonObject data = new JsonObject();
        data.addProperty("api", base);
        data.addProperty("token", token);
        return code(200, "ok", data);
    }

    // Errors carry "data": [] so the client's BMPersonalResult parse fails and it reads BMNetResult (420 = bad number).
    private JsonObject meetingPassword(Map<String, String> p, String bearer) {
        if (bearer == null) return code(401, "unauthorized", new JsonArray());
        Meeting m = meetings.get(p.get("meeting_number"));
        if (m == null) return code(420, "meeting number does not exist", new JsonArray());
        boolean needPwd = !empty(m.password);
        boolean truePwd = !needPwd || m.password.equals(p.get("meeting_password"));
        boolean owner = bearer.equals(m.owner);
        if (truePwd) {
            m.passed.add(bearer);
            if (owner || m.joinBeforeHost) goLive(m);
        }
        JsonObject data = new JsonObject();
        data.addProperty("needPwd", needPwd ? 1 : 0);
        data.addProperty("isTruePwd", truePwd ? 1 : 0);
        data.addProperty("isOwner", owner ? 1 : 0);
        data.addProperty("isJoin", m.joinBeforeHost ? 1 : 0);
        return code(200, "ok", data);
    }

    private JsonObject proxies() {
        JsonObject o = new JsonObject();
        o.addProperty("signal", base + "/proxies");
        return o;
    }

    // binded: "channel", "room" (started), "none" (not started) or "invalid" (no such id). A meeting starts when its
    // owner (or anyone, with joinBeforeHost) gets through; "joined" means the user entered this room before.
    private JsonObject checkId(Map<String, String> p) {
        String bearer = mediaTokens.get(p.get("token"));
        if (bearer == null) return result("invalid token");
        String user = p.get("user");
        tokenUsers.put(p.get("token"), user);
        Meeting m = meetings.get(p.get("id"));
        JsonObject o = result("success");
        if (m == null) {
            o.addProperty("joined", false);
            o.addProperty("binded", "invalid");
            return o;
        }
        if (bearer.equals(m.owner) || m.joinBeforeHost) goLive(m);
        o.addProperty("joined", m.joined.contains(user));
        o.addProperty("binded", m.channel ? "channel" : m.live ? "room" : "none");
        if ((m.channel || m.live) && (empty(m.password) || m.passed.contains(bearer))) {
            m.joined.add(user);
        }
        return o;
    }

    // secret = md5(room + "." + md5(room + "." + password)), as BMJoinMeeting.checkPassword sends it.
    private JsonObject roomInfo(Map<String, String> p) {
        String bearer = mediaTokens.get(p.get("token"));
        if (bearer == null) return result("invalid token");
        Meeting m = meetings.get(p.get("room"));
        if (m == null || !(m.live || m.channel)) return result("room not started");
        boolean secret = !empty(m.password);
        String given = p.get("secret");
        if (given != null) {
            if (secret && !given.equals(md5(m.number + "." + md5(m.number + "." + m.password)))) return result("wrong secret");
            m.passed.add(bearer);
            if (tokenUsers.get(p.get("token")) != null) m.joined.add(tokenUsers.get(p.get("token")));
        }
        JsonObject o = result("success");
        o.addProperty("room", m.number);
        o.addProperty("secret", secret);
        return o;
    }

    private JsonObject generateId(Map<String, String> p) {
        String bearer = mediaTokens.get(p.get("token"));
        if (bearer == null) return result("invalid token");
        String number;
        do {
            number = String.valueOf(100000 + random.nextInt(900000));
        } while (meetings.containsKey(number));
        goLive(addMeeting(number, null, bearer));
        JsonObject o = result("success");
        o.addProperty("id", number);
        return o;
    }

    private JsonObject meetingAppInfo(Map<String, String> p) {
        Meeting m = meetings.get(p.get("room_id"));
        if (m == null) return code(404, "meeting not found", null);
        if (m.startTime == 0) return code(200, "ok", null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        JsonObject data = new JsonObject();
        data.addProperty("title", m.title);
        data.addProperty("startDate", day.format(new Date(m.startTime)));
        data.addProperty("startTime", time.format(new Date(m.startTime)));
        data.addProperty("endDate", day.format(new Date(m.endTime)));
        data.addProperty("endTime", time.format(new Date(m.endTime)));
        return code(200, "ok", data);
    }

    private JsonObject meetingInfo(Map<String, String> p) {
        Meeting m = meetings.get(p.get("room_id"));
        if (m == null) return code(404, "meeting not found", null);
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(m.id));
        data.addProperty("room_id", m.number);
        data.addProperty("title", m.title);
        return code(200, "ok", data);
    }

    private JsonObject prompt(String bearer) {
        JsonObject data = new JsonObject();
        data.addProperty("is_guard", promptTip != null ? "1" : "0");
        data.addProperty("is_join", prompted.add(bearer) ? "0" : "1");
        data.addProperty("tip", promptTip != null ? promptTip : "");
        return code(200, "ok", data);
    }

    private JsonObject shareHash(Map<String, String> p) {
        String fullurl = p.get("fullurl");
        if (empty(fullurl)) return code(422, "fullurl is required", null);
        String hash = md5(fullurl).substring(0, 10);
        hashes.put(hash, fullurl);
        return code(200, "ok", hash);
    }

    private static void goLive(Meeting m) {
        if (!m.live) m.startedAt = System.currentTimeMillis();
        m.live = true;
    }

    // Besides the WeChat card, data carries the meeting's BMShareInfo fields (times in seconds):
    // the meeting screen hands this data to the host app, whose share dialog reads them.
    private JsonObject userShare(Map<String, String> p) {
        String hash = p.get("hash");
        if (!hashes.containsKey(hash)) return code(404, "unknown hash", null);
        JsonObject data = new JsonObject();
        Meeting m = meetings.get(p.get("meeting_code"));
        if (m != null) {
            data.addProperty("roomId", m.number);
            data.addProperty("roomName", m.title != null ? m.title : p.get("item"));
            data.addProperty("lanchUserNickName", p.get("nickname"));
            data.addProperty("password", m.password);
            data.addProperty("starTime", m.startTime / 1000);
            data.addProperty("endTime", m.endTime / 1000);
            data.addProperty("realStartTime", m.startedAt / 1000);
        }
        data.addProperty("url", base + "/share?p=" + hash);
        data.addProperty("img_url", "");
        data.addProperty("title", p.get("item"));
        data.addProperty("content", p.get("nickname") + " invites you to meeting " + p.get("meeting_code"));
        data.addProperty("userName", "");
        data.addProperty("path", "");
        return code(200, "ok", data);
    }

    private JsonObject inviteUser(Map<String, String> p) {
        Meeting found = null;
        for (Meeting m : meetings.values()) {
            if (String.valueOf(m.id).equals(p.get("meeting_id"))) found = m;
        }
        if (found == null) return code(404, "meeting not found", null);
        for (String id : String.valueOf(p.get("user_list")).split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals("null")) found.invited.add(id.trim());
        }
        JsonObject data = new JsonObject();
        data.addProperty("meeting_id", found.id);
        JsonArray list = new JsonArray();
        for (String id : found.invited) list.add(id);
        data.add("user_list", list);
        return code(200, "ok", data);
    }

    private String sign(String nonce, String expireTime) {
        return md5(appId + "." + nonce + "." + expireTime + "." + appSecret);
    }

    private JsonObject signature(Map<String, String> p, String bearer) {
        if (bearer == null) return code(401, "unauthorized", null);
        if (empty(p.get("nonce")) || empty(p.get("expire_time"))) return code(422, "nonce and expire_time are required", null);
        JsonObject data = new JsonObject();
        data.addProperty("app_id", appId);
        data.addProperty("nonce", p.get("nonce"));
        data.addProperty("expire_time", p.get("expire_time"));
        data.addProperty("signature", sign(p.get("nonce"), p.get("expire_time")));
        return code(200, "ok", data);
    }

    // expire_time is in seconds.
    private JsonObject login(Map<String, String> p) {
        if (!appId.equals(p.get("app_id"))) return code(401, "unknown app id", null);
        if (empty(p.get("user_id"))) return code(422, "user_id is required", null);
        long expire;
        try {
            expire = Long.parseLong(p.get("expire_time"));
        } catch (NumberFormatException e) {
            return code(401, "bad expire_time", null);
        }
        if (expire < System.currentTimeMillis() / 1000) return code(401, "signature expired", null);
        if (!sign(p.get("nonce"), p.get("expire_time")).equals(p.get("signature"))) return code(401, "signature error", null);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", p.get("user_id"));
        data.addProperty("user_name", p.get("user_name"));
        data.addProperty("account", p.get("account"));
        data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return code(200, "ok", data);
    }

    private static JsonObject code(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else if (data != null) o.addProperty("data", data.toString());
        else o.add("data", null);
        return o;
    }

    private static JsonObject result(String result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        return o;
    }

    /** Query parameters plus a form or JSON body, all as strings. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            decodeForm(body, p);
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
