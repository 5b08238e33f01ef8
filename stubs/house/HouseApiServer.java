/*
 * Stand-in for the house agents' API server, the `.../tools/API.ashx?` that the app calls through
 * UrlTools.BASE_URL, answering the acts as the app's code sends and reads them, plus the files its
 * replies point at (ad, pay codes, house photos, the update apk), served from the "files" folder
 * beside the data file.
 *
 * It keeps the JSON data file in memory (changes are not written back); every "{base}" in its
 * string values becomes http://127.0.0.1:<port>. Requests are handled one at a time.
 *
 * Run (Gson on the class path):
 *   javac -cp gson.jar -d /tmp/house stubs/house/HouseApiServer.java
 *   java -cp /tmp/house:gson.jar house.HouseApiServer 8080 stubs/house/seed.json
 * then point UrlTools.BASE_URL at the printed URL. In tests: HouseApiServer.start(0, seedFile).
 */
package house;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class HouseApiServer {
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final int PAGE_SIZE = 15;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Entity_Fang keys of the listing fields, by the lower-case param that carries them. */
    private static final String[] FANG_KEYS = {"Title", "RealName", "Mobile", "HuXing", "ZuJin", "ShouJia",
            "DanJia", "Address", "XiaoQu", "MianJi", "ZuLinFangShi", "LouCeng", "YaFu", "ChaoXiang", "ZhuangXiu",
            "LeiXing", "PeiZhi", "NianDai", "YueGong", "ShouFu", "Context", "Imgs", "Type"};

    private final HttpServer server;
    private final File filesDir;
    private final JsonObject data;
    private final List<String> acts = new ArrayList<>();

    private HouseApiServer(int port, File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = Files.readString(dataFile.toPath(), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        server.createContext("/", this::handle);
    }

    public static HouseApiServer start(int port, File dataFile) throws IOException {
        HouseApiServer s = new HouseApiServer(port, dataFile);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tools/API.ashx?";
    }

    public JsonObject data() {
        return data;
    }

    public synchronized List<String> acts() {
        return new ArrayList<>(acts);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HouseApiServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println(s.url());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                File f = new File(filesDir, path.substring("/files/".length()));
                if (path.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (!path.equals("/tools/API.ashx")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(body, StandardCharsets.UTF_8), p);
            String act = p.getOrDefault("act", "");
            acts.add(act);
            String sign = md5("account=House_CLIENT&act=" + act + "&key=" + SIGN_KEY);
            if (!sign.equalsIgnoreCase(p.getOrDefault("sign", ""))) {
                sendJson(ex, 403, fail("签名错误"));
                return;
            }
            JsonObject reply;
            try {
                reply = dispatch(act, p);
            } catch (RuntimeException e) {
                reply = fail("服务器错误: " + e);
            }
            sendJson(ex, 200, reply);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String piece : s.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String k = eq < 0 ? piece : piece.substring(0, eq);
            String v = eq < 0 ? "" : piece.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the acts ----

    private JsonObject dispatch(String act, Map<String, String> p) {
        switch (act) {
            case "Login": return login(p);
            case "FindAd": return ok("", data.get("ad").deepCopy());
            case "FindCity": return ok("", table("cities").deepCopy());
            case "FindKeFu": return ok("", table("kefu").deepCopy());
            case "FindPay": return data.getAsJsonObject("pay").deepCopy();
            case "UpdateClient": return data.getAsJsonObject("version").deepCopy();
            case "UpdateCity": return updateCity(p);
            case "UpdateIsPush": return updateIsPush(p);
            case "FindUserLink": return findUserLink(p);
            case "LinkToHouse": return linkToHouse(p);
            case "RemoveUserLinkByIDs": return remove("links", p, "链接不存在");
            case "FindChuZuFang": return page(select("chuzu", r -> is(r, "UserID", p.get("userid"))), p, null);
            case "FindErShouFang": return page(select("ershou", r -> is(r, "UserID", p.get("userid"))), p, null);
            case "FindChuZuFangByID": return findFang("chuzu", p);
            case "FindErShouFangByID": return findFang("ershou", p);
            case "SaveChuZuFang": return saveFang("chuzu", p);
            case "SaveErShouFang": return saveFang("ershou", p);
            case "RemoveChuZuFangByIDs": return remove("chuzu", p, "房源不存在");
            case "RemoveErShouFangByIDs": return remove("ershou", p, "房源不存在");
            case "FindSaleRecord": return findSaleRecord(p);
            case "SaveSaleRecord": return saveSaleRecord(p);
            default: return fail("未知的接口: " + act);
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = first("users", r -> is(r, "UserName", p.get("username")) && is(r, "Password", p.get("userpwd")));
        if (u == null) return fail("账号或密码错误");
        JsonObject city = first("cities", r -> is(r, "ID", str(u, "CityID")));
        JsonObject d = pick(u, "ID", "UserName", "IsPush", "CityID");
        d.addProperty("CityName", city == null ? "" : str(city, "Name"));
        d.addProperty("CreateDate", str(u, "CreateDate"));
        d.addProperty("EndDate", str(u, "EndDate"));
        LocalDateTime end = LocalDateTime.parse(str(u, "EndDate"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        d.addProperty("IsExpire", end.isBefore(LocalDateTime.now()) ? "true" : "false");
        return ok("登录成功", d);
    }

    private JsonObject updateCity(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        if (first("cities", r -> is(r, "ID", p.get("cityid"))) == null) return fail("城市不存在");
        u.addProperty("CityID", p.get("cityid"));
        return ok("修改成功", null);
    }

    private JsonObject updateIsPush(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("用户不存在");
        String push = p.getOrDefault("ispush", "");
        if (!push.equals("true") && !push.equals("false")) return fail("参数错误");
        u.addProperty("IsPush", push);
        return ok("修改成功", null);
    }

    private JsonObject findUserLink(Map<String, String> p) {
        String[][] filters = {{"userid", "UserID"}, {"cityid", "CityID"}, {"flag", "Flag"}, {"hasread", "HasRead"}};
        List<JsonObject> rows = select("links", r -> {
            for (String[] f : filters) {
                String v = p.get(f[0]);
                if (v != null && !v.isEmpty() && !is(r, f[1], v)) return false;
            }
            return true;
        });
        return page(rows, p, new String[]{"ID", "Title", "FlagName", "HasRead", "CreateTime", "Link", "Flag"});
    }

    private JsonObject linkToHouse(Map<String, String> p) {
        JsonObject link = first("links", r -> is(r, "ID", p.get("ID")) && is(r, "UserID", p.get("userid")));
        if (link == null) return fail("链接不存在");
        link.addProperty("HasRead", "已读");
        JsonObject house = link.has("House") ? link.getAsJsonObject("House").deepCopy() : new JsonObject();
        return ok("", house);
    }

    private JsonObject findFang(String table, Map<String, String> p) {
        JsonObject r = first(table, x -> is(x, "ID", p.get("id")) && is(x, "UserID", p.get("userid")));
        return r == null ? fail("房源不存在") : ok("", r.deepCopy());
    }

    private JsonObject saveFang(String table, Map<String, String> p) {
        if (user(p) == null) return fail("用户不存在");
        String id = p.getOrDefault("id", "");
        JsonObject r;
        if (id.isEmpty()) {
            r = new JsonObject();
            r.addProperty("ID", String.valueOf(maxId(table) + 1));
            r.addProperty("UserID", p.get("userid"));
            r.addProperty("CreateTime", now());
            r.addProperty("HasRead", "已读");
            table(table).add(r);
        } else {
            r = first(table, x -> is(x, "ID", id) && is(x, "UserID", p.get("userid")));
            if (r == null) return fail("房源不存在");
        }
        for (String key : FANG_KEYS) {
            String v = p.get(key.toLowerCase());
            if (v != null) r.addProperty(key, v);
        }
        r.addProperty("FlagName", flagName(str(r, "Type")));
        return ok("保存成功", null);
    }

    /** Deletes the user's rows with the given comma-separated ids, all or none. */
    private JsonObject remove(String table, Map<String, String> p, String notFound) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : p.getOrDefault("ids", "").split(",")) {
            if (id.isBlank()) continue;
            JsonObject r = first(table, x -> is(x, "ID", id.trim()) && is(x, "UserID", p.get("userid")));
            if (r == null) return fail(notFound + ": " + id.trim());
            found.add(r);
        }
        if (found.isEmpty()) return fail("请选择要删除的记录");
        found.forEach(table(table)::remove);
        return ok("删除成功", null);
    }

    /** Records are kept oldest first (new ones are appended) and listed newest first. */
    private JsonObject findSaleRecord(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        List<JsonObject> rows = select("records", r -> is(r, "SID", p.get("sid")) && (type.isEmpty() || is(r, "Type", type)));
        Collections.reverse(rows);
        return page(rows, p, new String[]{"ID", "Context", "CreateTime"});
    }

    private JsonObject saveSaleRecord(Map<String, String> p) {
        if (user(p) == null) return fail("用户不存在");
        String context = p.getOrDefault("context", "").trim();
        if (context.isEmpty()) return fail("内容不能为空");
        Predicate<JsonObject> mine = x -> is(x, "ID", p.get("sid")) && is(x, "UserID", p.get("userid"));
        JsonObject fang = first("chuzu", mine);
        if (fang == null) fang = first("ershou", mine);
        if (fang == null) return fail("房源不存在");
        String type = p.getOrDefault("type", "");
        JsonObject r = new JsonObject();
        r.addProperty("ID", String.valueOf(maxId("records") + 1));
        r.addProperty("UserID", p.get("userid"));
        r.addProperty("Type", type.isEmpty() ? str(fang, "Type") : type);
        r.addProperty("SID", p.get("sid"));
        r.addProperty("Context", context);
        r.addProperty("CreateTime", now());
        table("records").add(r);
        return ok("保存成功", null);
    }

    // ---- helpers ----

    private static JsonObject ok(String msg, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("state", "true");
        o.addProperty("msg", msg);
        if (d != null) o.add("data", d);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", "false");
        o.addProperty("msg", msg);
        return o;
    }

    /** One page (pageindex, 1-based, 15 rows) of rows, cut to the given keys (null = whole rows). */
    private static JsonObject page(List<JsonObject> rows, Map<String, String> p, String[] keys) {
        int index;
        try {
            index = Math.max(1, Integer.parseInt(p.getOrDefault("pageindex", "1").trim()));
        } catch (NumberFormatException e) {
            index = 1;
        }
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * PAGE_SIZE; i < Math.min(rows.size(), index * PAGE_SIZE); i++) {
            out.add(keys == null ? rows.get(i).deepCopy() : pick(rows.get(i), keys));
        }
        return ok("", out);
    }

    private static JsonObject pick(JsonObject r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(r, k));
        return o;
    }

    private JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> select(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject first(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = select(name, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject user(Map<String, String> p) {
        return first("users", r -> is(r, "ID", p.get("userid")));
    }

    private int maxId(String name) {
        int max = 0;
        for (JsonObject r : select(name, r -> true)) {
            try {
                max = Math.max(max, Integer.parseInt(str(r, "ID")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        return max;
    }

    private static boolean is(JsonObject r, String key, String value) {
        return value != null && value.equals(str(r, key));
    }

    private static String str(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String flagName(String type) {
        switch (type) {
            case "1": return "出租";
            case "2": return "二手房";
            case "3": return "求租";
            case "4": return "求购";
            default: return "";
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
