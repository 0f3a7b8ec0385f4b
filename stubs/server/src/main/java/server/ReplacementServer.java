// Stand-in for the app's back end, which can't be had: a small HTTP server (the JDK's com.sun.net.httpserver +
// Jackson) serving every endpoint that the app's Retrofit interfaces, ContactUtils.getFileUrl and the update check
// call, with the {code,msg,data} envelope and the x-access-token header. Users, tokens, messages, arrangements,
// settings, white lists and uploaded files are stored for real (in memory, files in a temp folder); festivals,
// placeholders, the agreement page, weather text, app settings and version info come from server/data.json.
// Verification codes are made and printed, not sent. Text analysis is TextAnalyzer's rule-based parse.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public class ReplacementServer {
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final JsonNode data;
    private final Path fileDir;
    private final SecureRandom random = new SecureRandom();

    // storage
    final Map<String, ObjectNode> users = new LinkedHashMap<>();        // _id -> user
    final Map<String, String> tokens = new HashMap<>();                 // access token -> user _id
    final Map<String, String[]> checkTokens = new HashMap<>();          // check token -> {mobile, code}
    final Map<String, ObjectNode> settings = new HashMap<>();           // user _id -> settings
    final List<ObjectNode> messages = new ArrayList<>();
    final List<ObjectNode> arrangements = new ArrayList<>();
    final List<ObjectNode> sessions = new ArrayList<>();
    final List<ObjectNode> semanticData = new ArrayList<>();
    final Map<String, List<String>> invites = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private long lastTs;

    public ReplacementServer(int port) throws IOException {
        data = JSON.readTree(ReplacementServer.class.getResourceAsStream("/server/data.json"));
        fileDir = Files.createTempDirectory("replacement-server-files");
        for (JsonNode f : data.get("festivals")) {
            // festival days are local midnights, in epoch seconds
            ((ObjectNode) f).put("date", java.time.LocalDate.parse(f.get("day").asText())
                    .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond());
        }
        ObjectNode robot = (ObjectNode) data.get("robot").deepCopy();
        users.put(robot.get("_id").asText(), robot);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.http.start();
        return s;
    }

    private static ReplacementServer shared;

    /** One server per JVM on a free port, for the tests and the start command. */
    public static synchronized ReplacementServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL that the app's AppPaths setting takes (ends in "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer s = start(port);
        System.out.println("replacement server listening on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Reply extends RuntimeException {
        final int status;
        final int code;

        Reply(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        String userId;

        String q(String k) {
            return query.get(k);
        }

        long qLong(String k, long def) {
            String v = query.get(k);
            try {
                return v == null || v.isEmpty() ? def : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonNode json() {
            try {
                return JSON.readTree(body);
            } catch (IOException e) {
                throw new Reply(400, 400, "bad json");
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                r.query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        r.body = readAll(ex.getRequestBody());
        int status = 200;
        Object body;
        try {
            synchronized (this) {
                String token = r.headers.get("x-access-token");
                r.userId = token == null ? null : tokens.get(token);
                if (r.path.startsWith("i/") && r.userId == null && !r.path.startsWith("i/verification-code/")) {
                    throw new Reply(200, 401, "请先登录");
                }
                Object result = route(r, ex);
                if (result == RAW) {
                    return;
                }
                body = envelope(200, "ok", result);
            }
        } catch (Reply e) {
            status = e.status;
            body = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = envelope(500, "server error: " + e, null);
        }
        send(ex, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
    }

    private static final Object RAW = new Object();

    static ObjectNode envelope(int code, String msg, Object data) {
        ObjectNode n = JSON.createObjectNode();
        n.put("code", code);
        n.put("msg", msg);
        n.set("data", JSON.valueToTree(data));
        return n;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r, HttpExchange ex) throws IOException {
        switch (r.path) {
            // files, pages, update
            case "o/files": return serveFile(r, ex);
            case "i/files": return upload(r);
            case "o/pages/protocol":
                send(ex, 200, "text/html; charset=utf-8", data.get("protocol").get("html").asText().getBytes(StandardCharsets.UTF_8));
                return RAW;
            case "o/check-upgrade": return checkUpgrade(r);
            case "o/apk":
                send(ex, 200, "application/vnd.android.package-archive", data.get("version").get("apk_text").asText().getBytes(StandardCharsets.UTF_8));
                return RAW;
            // users
            case "o/protocol": return protocol(r);
            case "o/users/mine": return user(requireUser(r));
            case "i/users/update": return updateUser(r);
            case "i/settings/create": return createSettings(r);
            case "o/contacts/check": return checkContacts(r);
            case "i/users/invite": return invite(r);
            case "o/appconfigs/settings": return data.get("app_settings");
            case "i/verification-code/send": return sendCode(r);
            case "i/verification-code/check": return checkCode(r);
            case "i/whitelist/add": return whitelist(r, true);
            case "i/whitelist/delete": return whitelist(r, false);
            case "o/mobiles": return mobiles();
            case "i/sessions": sessions.add((ObjectNode) r.json()); return null;
            case "o/semantic-analysis-data": semanticData.add((ObjectNode) r.json()); return null;
            // arrangements
            case "o/v2/arrangements": return listArrangements(r);
            case "i/arrangements/batch-create": for (JsonNode a : r.json()) saveArrangement(r, (ObjectNode) a, null); return null;
            case "i/v2/arrangements/create": return saveArrangement(r, (ObjectNode) r.json(), null);
            case "i/v2/arrangements/update": return updateArrangement(r);
            case "i/arrangements/delete": return deleteArrangement(r);
            case "i/arrangements/share": return shareUrl("arrangement", find(arrangements, r.q("arrangement_id")));
            case "o/appconfigs/placeholder": return since(data.get("placeholders"), "updated_at", r.qLong("latest_updated_at", 0), 1000);
            case "o/trends/festival": return since(data.get("festivals"), "updated_at", r.qLong("latest_updated_at", 0), (int) r.qLong("size", 50));
            case "o/weatherAndRestrictCarNo": return weather(r);
            // messages
            case "o/v2/messages": return listMessages(r);
            case "i":
                // the analytics SDK's endpoint: events are taken and dropped
                send(ex, 200, "application/json", "{\"result\":\"Success\"}".getBytes(StandardCharsets.UTF_8));
                return RAW;
            case "o/history-messages": return history(r);
            case "i/history-messages/delete": return deleteHistory(r);
            case "i/messages/batch-create": for (JsonNode m : r.json()) createMessage(r, (ObjectNode) m); return null;
            case "i/messages/create": return createMessage(r, (ObjectNode) r.json());
            case "i/messages/share": return shareUrl("message", r.json());
            case "i/messages/delete": return deleteMessage(r);
            case "i/messages/inform": find(messages, r.q("message_id")).put("informed", true); return null;
            case "o/voice-text": return voiceText(r);
            case "o/semantic-analysis": return TextAnalyzer.semantics(text(r), baseTime(r));
            case "o/lexer": return TextAnalyzer.lexer(text(r), baseTime(r));
            case "o/named-entity-recognize": return TextAnalyzer.namedEntities(text(r), baseTime(r), data.get("places"));
            default:
                throw new Reply(404, 404, "no such endpoint: " + r.path);
        }
    }

    long now() {
        long t = Math.max(System.currentTimeMillis(), lastTs + 1);
        lastTs = t;
        return t;
    }

    String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    ObjectNode requireUser(Req r) {
        if (r.userId == null) {
            throw new Reply(200, 401, "请先登录");
        }
        return users.get(r.userId);
    }

    static ObjectNode user(ObjectNode u) {
        return u;
    }

    static ObjectNode find(List<ObjectNode> list, String id) {
        for (ObjectNode n : list) {
            if (id != null && id.equals(n.path("_id").asText(null))) {
                return n;
            }
        }
        throw new Reply(200, 404, "not found: " + id);
    }

    // ---- files
    private Object upload(Req r) throws IOException {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new Reply(400, 400, "multipart expected");
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        String id = null;
        for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.contains("name=\"file\"")) {
                continue;
            }
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            id = newId();
            Files.write(fileDir.resolve(id), content.getBytes(StandardCharsets.ISO_8859_1));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            fileTypes.put(id, m.find() && m.group(1).endsWith(".amr") ? "audio/amr" : "image/png");
        }
        if (id == null) {
            throw new Reply(400, 400, "no file part");
        }
        return id;
    }

    private Object serveFile(Req r, HttpExchange ex) throws IOException {
        String id = r.q("fileId");
        Path p = id == null ? null : fileDir.resolve(id.replaceAll("[^A-Za-z0-9_.-]", ""));
        InputStream shipped = id == null ? null : ReplacementServer.class.getResourceAsStream("/server/files/" + id);
        if (shipped != null) {
            send(ex, 200, "image/png", readAll(shipped));
        } else if (p == null || !Files.exists(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, fileTypes.getOrDefault(id, "application/octet-stream"), Files.readAllBytes(p));
        }
        return RAW;
    }

    private Object checkUpgrade(Req r) {
        JsonNode v = data.get("version");
        int client = (int) r.qLong("version_code", 0);
        ObjectNode info = JSON.createObjectNode();
        int latest = v.get("version_code").asInt();
        info.put("type", client >= latest ? 0 : client < v.get("force_below").asInt() ? 2 : 1);
        info.put("version_code", latest);
        info.put("version_name", v.get("version_name").asText());
        info.put("description", v.get("description").asText());
        info.put("apk_url", "http://127.0.0.1:" + getPort() + "/o/apk");
        return info;
    }

    // ---- users and settings
    private Object protocol(Req r) {
        ObjectNode n = JSON.createObjectNode();
        n.put("title", data.get("protocol").get("title").asText());
        n.put("url", "http://127.0.0.1:" + getPort() + "/o/pages/protocol");
        return n;
    }

    private Object updateUser(Req r) {
        ObjectNode u = requireUser(r);
        JsonNode in = r.json();
        for (String k : new String[]{"name", "avatar"}) {
            if (in.hasNonNull(k)) {
                u.put(k, in.get(k).asText());
            }
        }
        u.put("updated_at", now());
        return u;
    }

    private ObjectNode settingsOf(String userId) {
        return settings.computeIfAbsent(userId, k -> {
            ObjectNode s = (ObjectNode) data.get("default_settings").deepCopy();
            s.putArray("white_list");
            return s;
        });
    }

    private Object createSettings(Req r) {
        ObjectNode s = settingsOf(requireUser(r).get("_id").asText());
        JsonNode in = r.json();
        in.fields().forEachRemaining(e -> {
            if (!e.getValue().isNull()) {
                s.set(e.getKey(), e.getValue());
            }
        });
        return s;
    }

    private ObjectNode userByMobile(String mobile) {
        for (ObjectNode u : users.values()) {
            if (mobile != null && mobile.equals(u.path("mobile").asText(null))) {
                return u;
            }
        }
        return null;
    }

    static String plainMobile(String m) {
        String d = m == null ? "" : m.replaceAll("[^0-9]", "");
        return d.length() > 11 && d.startsWith("86") ? d.substring(2) : d;
    }

    private Object checkContacts(Req r) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode m : r.json()) {
            if (userByMobile(plainMobile(m.asText())) != null) {
                out.add(m.asText());
            }
        }
        return out;
    }

    private Object invite(Req r) {
        String me = requireUser(r).get("_id").asText();
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode c : r.json()) {
            String mobile = plainMobile(c.path("mobile").asText());
            if (!mobile.isEmpty()) {
                invites.computeIfAbsent(me, k -> new ArrayList<>()).add(mobile);
                out.add(mobile);
            }
        }
        return out;
    }

    private Object sendCode(Req r) {
        String mobile = plainMobile(r.q("mobile"));
        if (!mobile.matches("1\\d{10}") || mobile.equals(data.get("robot").get("mobile").asText())) {
            throw new Reply(200, 400, "手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String checkToken = newId();
        checkTokens.put(checkToken, new String[]{mobile, code});
        System.out.println("[replacement server] verification code for " + mobile + ": " + code);
        return checkToken;
    }

    /** The app sessions uploaded so far (i/sessions), as JSON text: for a run or a test to look at. */
    public synchronized String sessionsJson() {
        return sessions.toString();
    }

    /** The code last made for a mobile (what an SMS would carry): for a run or a test to type in. */
    public synchronized String lastCode(String mobile) {
        String code = null;
        for (String[] v : checkTokens.values()) {
            if (v[0].equals(plainMobile(mobile))) {
                code = v[1];
            }
        }
        return code;
    }

    private Object checkCode(Req r) {
        String[] sent = checkTokens.get(r.headers.get("x-check-token"));
        if (sent == null) {
            throw new Reply(200, 400, "请先获取验证码");
        }
        if (!sent[1].equals(r.q("code"))) {
            throw new Reply(200, 400, "验证码错误");
        }
        checkTokens.remove(r.headers.get("x-check-token"));
        ObjectNode u = userByMobile(sent[0]);
        boolean isNew = u == null;
        if (isNew) {
            u = JSON.createObjectNode();
            u.put("_id", newId());
            u.put("mobile", sent[0]);
            u.put("name", sent[0].substring(7));
            u.put("type", "PERSONAL");
            u.put("active", true);
            u.put("created_at", now());
            u.put("updated_at", now());
            users.put(u.get("_id").asText(), u);
        }
        String token = newId() + newId();
        tokens.put(token, u.get("_id").asText());
        ObjectNode v = JSON.createObjectNode();
        v.set("user", u);
        v.put("access_token", token);
        v.set("settings", settingsOf(u.get("_id").asText()));
        v.put("is_new_user", isNew);
        return v;
    }

    private Object whitelist(Req r, boolean add) {
        ArrayNode list = (ArrayNode) settingsOf(requireUser(r).get("_id").asText()).get("white_list");
        long mobile = Long.parseLong(plainMobile(r.q("mobile")));
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).asLong() == mobile) {
                list.remove(i);
            }
        }
        if (add) {
            list.add(mobile);
        }
        return null;
    }

    private Object mobiles() {
        ArrayNode out = JSON.createArrayNode();
        users.values().forEach(u -> {
            if (u.hasNonNull("mobile")) {
                out.add(u.get("mobile").asText());
            }
        });
        return out;
    }

    // ---- arrangements
    private boolean mine(ObjectNode a, String userId) {
        return userId != null && (userId.equals(a.path("user").asText(null))
                || userId.equals(a.path("proxy_user").path("_id").asText(null)));
    }

    private Object listArrangements(Req r) {
        if (r.userId == null) {
            return JSON.createArrayNode();
        }
        int size = (int) r.qLong("size", 50);
        if (r.query.containsKey("latest_updated_ts")) {
            long after = r.qLong("latest_updated_ts", 0);
            return page(arrangements, a -> mine(a, r.userId) && a.path("updated_ts").asLong() > after,
                    a -> a.path("updated_ts").asLong(), size);
        }
        long after = r.qLong("latest_created_ts", 0);
        String source = r.q("source");
        List<String> sources = source == null ? null : List.of(source.split(","));
        return page(arrangements, a -> mine(a, r.userId) && a.path("created_ts").asLong() > after
                        && "ENABLE".equals(a.path("status").asText())
                        && (sources == null || sources.contains(a.path("source").asText())),
                a -> a.path("created_ts").asLong(), size);
    }

    static ArrayNode page(List<ObjectNode> list, Predicate<ObjectNode> keep, ToLongFunction<ObjectNode> key, int size) {
        ArrayNode out = JSON.createArrayNode();
        list.stream().filter(keep).sorted(Comparator.comparingLong(key)).limit(size).forEach(out::add);
        return out;
    }

    private ObjectNode saveArrangement(Req r, ObjectNode a, ObjectNode old) {
        ObjectNode me = requireUser(r);
        long t = now();
        if (old == null) {
            a.put("_id", newId());
            a.put("status", "ENABLE");
            a.put("created_ts", t);
            if (!a.hasNonNull("user")) {
                a.put("user", me.get("_id").asText());
            }
            a.set("created_user", me);
            arrangements.add(a);
        }
        a.put("updated_ts", t);
        return a;
    }

    private Object updateArrangement(Req r) {
        ObjectNode in = (ObjectNode) r.json();
        ObjectNode old = find(arrangements, in.path("_id").asText(null));
        in.fields().forEachRemaining(e -> old.set(e.getKey(), e.getValue()));
        return saveArrangement(r, old, old);
    }

    private Object deleteArrangement(Req r) {
        ObjectNode a = find(arrangements, r.q("arrangement_id"));
        a.put("status", "DELETED");
        a.put("updated_ts", now());
        return null;
    }

    private Object shareUrl(String kind, JsonNode item) {
        String id = item.path("_id").asText(item.path("message_id").asText(newId()));
        return "http://127.0.0.1:" + getPort() + "/o/pages/" + kind + "?id=" + id;
    }

    static ArrayNode since(JsonNode list, String field, long after, int size) {
        List<ObjectNode> l = new ArrayList<>();
        list.forEach(n -> l.add((ObjectNode) n));
        return page(l, n -> n.path(field).asLong() > after, n -> n.path(field).asLong(), size);
    }

    private Object weather(Req r) {
        String city = r.q("city") == null ? "" : r.q("city");
        JsonNode w = data.get("weather").get(city.replace("市", ""));
        if (w == null) {
            w = data.get("weather").get("default");
        }
        return city.replace("市", "") + w.asText();
    }

    // ---- messages
    private boolean visible(ObjectNode m, String userId) {
        if (userId == null) {
            return false;
        }
        if (userId.equals(m.path("from_user").path("_id").asText(null)) || userId.equals(m.path("owner").asText(null))) {
            return true;
        }
        for (JsonNode u : m.path("to_users")) {
            if (userId.equals(u.path("_id").asText(null))) {
                return true;
            }
        }
        return false;
    }

    private Object listMessages(Req r) {
        if (r.query.containsKey("message_id")) {
            return find(messages, r.q("message_id"));
        }
        int size = (int) r.qLong("size", 20);
        if (r.userId == null) {
            // logged out: the recommended messages of the data file
            List<ObjectNode> rec = new ArrayList<>();
            data.get("recommend_messages").forEach(n -> rec.add((ObjectNode) n));
            long after = r.qLong("latest_updated_ts", -1);
            long before = r.qLong("earliest_created_ts", Long.MAX_VALUE);
            return page(rec, m -> m.path("updated_ts").asLong() > after && m.path("created_ts").asLong() < before,
                    m -> m.path("created_ts").asLong(), size);
        }
        if (r.query.containsKey("latest_updated_ts")) {
            if ("true".equals(r.q("is_new_user"))) {
                addDemoMessage(r);
            }
            long after = r.qLong("latest_updated_ts", 0);
            String type = r.q("type");
            return page(messages, m -> visible(m, r.userId) && m.path("updated_ts").asLong() > after
                            && (type == null || type.equals(m.path("type").asText())),
                    m -> m.path("updated_ts").asLong(), size);
        }
        long before = r.qLong("earliest_created_ts", Long.MAX_VALUE);
        return newestBefore(m -> visible(m, r.userId) && !deletedFor(m, r.userId), before, size);
    }

    /** A new user's guide: one DEMO message from the robot, to be arranged for tomorrow at the data file's hour. */
    private void addDemoMessage(Req r) {
        ObjectNode me = requireUser(r);
        String id = me.get("_id").asText();
        for (ObjectNode m : messages) {
            if ("DEMO".equals(m.path("type").asText()) && visible(m, id)) {
                return;
            }
        }
        JsonNode demo = data.get("demo_message");
        ObjectNode m = newMessage(users.get(data.get("robot").get("_id").asText()), demo.get("text").asText());
        m.put("type", "DEMO");
        m.put("subtype", "DEMO");
        m.put("message_id", m.get("_id").asText());
        m.put("allow_arrange", true);
        java.time.ZonedDateTime at = java.time.ZonedDateTime.now().plusDays(1).withHour(demo.get("hour").asInt())
                .truncatedTo(java.time.temporal.ChronoUnit.HOURS);
        m.put("reminded_at", at.toEpochSecond());
        m.putArray("to_users").add(me);
        messages.add(m);
    }

    /** The newest {@code size} items created before {@code before}, oldest first. */
    private ArrayNode newestBefore(Predicate<ObjectNode> keep, long before, int size) {
        List<ObjectNode> l = new ArrayList<>();
        messages.stream().filter(keep).filter(m -> m.path("created_ts").asLong() < before)
                .sorted(Comparator.comparingLong((ObjectNode m) -> m.path("created_ts").asLong()).reversed())
                .limit(size).forEach(l::add);
        java.util.Collections.reverse(l);
        ArrayNode out = JSON.createArrayNode();
        l.forEach(out::add);
        return out;
    }

    private ObjectNode newMessage(ObjectNode from, String text) {
        ObjectNode m = JSON.createObjectNode();
        long t = now();
        m.put("_id", newId());
        m.put("type", "MESSAGE");
        m.put("subtype", "BACKEND_SEND");
        m.put("text", text);
        m.set("from_user", from);
        m.put("created_ts", t);
        m.put("updated_ts", t);
        return m;
    }

    private Object createMessage(Req r, ObjectNode m) {
        ObjectNode me = requireUser(r);
        long t = now();
        m.put("_id", newId());
        m.put("message_id", m.get("_id").asText());
        m.set("from_user", me);
        m.put("owner", me.get("_id").asText());
        if (!m.hasNonNull("type") || "LOCAL".equals(m.get("type").asText())) {
            m.put("type", "MESSAGE");
        }
        if (!m.hasNonNull("subtype")) {
            m.put("subtype", "USER_SEND");
        }
        m.put("created_ts", t);
        m.put("updated_ts", t);
        // recipients known by mobile only get their registered user's id
        for (JsonNode u : m.path("to_users")) {
            ((ObjectNode) u).putObject("message_ext").put("status", "ENABLE");
            ObjectNode reg = u.hasNonNull("_id") ? users.get(u.get("_id").asText())
                    : u.hasNonNull("mobile") ? userByMobile(plainMobile(u.get("mobile").asText())) : null;
            if (reg != null) {
                // a registered recipient is an active user of the app
                ((ObjectNode) u).put("_id", reg.get("_id").asText());
                ((ObjectNode) u).put("active", reg.path("active").asBoolean());
            }
        }
        messages.add(m);
        ObjectNode result = JSON.createObjectNode();
        result.set("message", m);
        if (m.path("allow_arrange").asBoolean() && m.hasNonNull("reminded_at")) {
            ObjectNode a = JSON.createObjectNode();
            a.put("type", "ARRANGE");
            a.put("text", m.path("text").asText());
            a.put("reminded_at", m.get("reminded_at").asLong());
            a.put("message_id", m.get("_id").asText());
            a.put("source", "PROXY");
            for (String k : new String[]{"location", "voice", "images", "emoticon"}) {
                if (m.hasNonNull(k)) {
                    a.set(k, m.get(k));
                }
            }
            result.set("arrangement", saveArrangement(r, a, null));
        }
        // the robot answers what is sent to it
        String robotId = data.get("robot").get("_id").asText();
        for (JsonNode u : m.path("to_users")) {
            if (robotId.equals(u.path("_id").asText(null))) {
                ObjectNode reply = newMessage(users.get(robotId), TextAnalyzer.robotReply(m.path("text").asText(""), baseTime(r)));
                reply.putArray("to_users").add(me);
                reply.put("reference_id", m.get("_id").asText());
                messages.add(reply);
            }
        }
        return result;
    }

    private Object deleteMessage(Req r) {
        deleteFor(find(messages, r.q("message_id")), requireUser(r).get("_id").asText());
        return null;
    }

    /** The user's own entry in a message (its sender, or the user among its recipients), or null. */
    private static ObjectNode entryOf(ObjectNode m, String userId) {
        if (userId.equals(m.path("from_user").path("_id").asText(null))) {
            return (ObjectNode) m.get("from_user");
        }
        for (JsonNode u : m.path("to_users")) {
            if (userId.equals(u.path("_id").asText(null))) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    /** Whether the user deleted the message: the status of the user's own entry, where the app reads it. */
    private static boolean deletedFor(ObjectNode m, String userId) {
        ObjectNode e = entryOf(m, userId);
        return e != null && "DELETED".equals(e.path("message_ext").path("status").asText());
    }

    /** Marks the message deleted for the user only, in a copy of the user's entry (entries may be user records). */
    private void deleteFor(ObjectNode m, String userId) {
        ObjectNode e = entryOf(m, userId);
        if (e == null) {
            return;
        }
        ObjectNode copy = e.deepCopy();
        copy.putObject("message_ext").put("status", "DELETED");
        if (e == m.get("from_user")) {
            m.set("from_user", copy);
        } else {
            ArrayNode to = (ArrayNode) m.get("to_users");
            for (int i = 0; i < to.size(); i++) {
                if (to.get(i) == e) {
                    to.set(i, copy);
                }
            }
        }
        m.put("updated_ts", now());
    }

    private boolean between(ObjectNode m, String a, String b) {
        String from = m.path("from_user").path("_id").asText("");
        boolean toB = false, toA = false;
        for (JsonNode u : m.path("to_users")) {
            toB |= b.equals(u.path("_id").asText(null));
            toA |= a.equals(u.path("_id").asText(null));
        }
        return (from.equals(a) && toB) || (from.equals(b) && toA);
    }

    private Object history(Req r) {
        String me = requireUser(r).get("_id").asText();
        String other = r.q("opposite_user_id");
        return newestBefore(m -> between(m, me, other) && !deletedFor(m, me),
                r.qLong("earliest_created_ts", Long.MAX_VALUE), (int) r.qLong("size", 20));
    }

    private Object deleteHistory(Req r) {
        String me = requireUser(r).get("_id").asText();
        String other = r.q("opposite_user_id");
        long before = r.qLong("earliest_created_ts", Long.MAX_VALUE);
        ArrayNode out = JSON.createArrayNode();
        // up to and including ts (the client sends its newest message's ts and drops its copies the same way)
        for (ObjectNode m : messages) {
            if (between(m, me, other) && m.path("created_ts").asLong() <= before && !deletedFor(m, me)) {
                deleteFor(m, me);
                out.add(m);
            }
        }
        return out;
    }

    private Object voiceText(Req r) {
        String id = r.q("voice_id");
        for (ObjectNode m : messages) {
            if (id != null && id.equals(m.path("voice").path("voice_id").asText(null)) && m.hasNonNull("text")) {
                return m.get("text").asText();
            }
        }
        throw new Reply(200, 404, "无法识别这段语音");
    }

    private static String text(Req r) {
        return r.json().path("text").asText("");
    }

    private static long baseTime(Req r) {
        long t = r.body.length > 0 && r.body[0] == '{' ? r.json().path("base_time").asLong(0) : 0;
        return t > 0 ? t : System.currentTimeMillis() / 1000;
    }
}
