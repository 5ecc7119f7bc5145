package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend server (the protocol of unnamed.ApiRequestManager), run in-process on loopback
 * by the tests and the start. It keeps tokens, guests and members, balances, characters, unlocked
 * parts, storage, bonus and gem history in memory, serves the catalogue of
 * stubs/server/catalogue.json, the image zips and character pictures built from placeholder PNGs,
 * and the info pages. Every API reply is HTTP 200 with a JSON object carrying "result".
 *
 * Public surface:
 * - get(): the singleton, started on first call at the host/port of the system property
 *   "solnefen.api.uri" (default http://127.0.0.1:18080), bound to loopback, daemon threads.
 *   Robolectric loads this class once per sandbox; the HTTP server is shared through the system
 *   properties and serves the instance whose get() was called last.
 * - reset(), setDown(true) (connections are dropped unanswered, as if the server could not be
 *   reached), setMinimumAppVersion(v) (below it: result 902), setToday(yyyyMMdd) (the day of the
 *   daily bonus and tweet quota; null = real date), member(email), addMember(...), addCharacter(...), baseUrl(),
 *   deleteCharacter(email, id), pushObjectId() (the u_push_object_id of the last GetToken).
 * - Member: the member records (public fields).
 */
public class BackendServer {

    private static final String KEY = "stub.backend.httpserver";
    private static final String CATALOGUE = "stubs/server/catalogue.json";
    /** catalogue set, its id key, its stamp key, its image path prefix */
    private static final String[][] SETS = {
            {"character_main_category", "main_category_id", "main_category_data_update", "chara/category/main_"},
            {"character_sub_category", "sub_category_id", "sub_category_data_update", "chara/category/sub_"},
            {"character_product", "product_id", "product_data_update", "chara/parts/"},
            {"frame_size", "frame_size_id", "frame_size_data_update", "frame/size/"},
            {"frame_product", "product_id", "frame_product_data_update", "frame/product/"}};
    private static final String[] IMAGES = {"cate_image", "main_image", "sub_image1", "main_list_image"};
    private static final Map<String, String> PAGES = new HashMap<>();
    private static BackendServer instance;

    static {
        PAGES.put("/user_data/kiyaku_app.php", "利用規約");
        PAGES.put("/user_data/privacy_app.php", "プライバシーポリシー");
        PAGES.put("/user_data/company_app.php", "運営会社");
        PAGES.put("/user_data/question_app.php", "よくある質問");
        PAGES.put("/user_data/guideline_app.php", "ガイドライン");
        PAGES.put("/user_data/character.php", "キャラクター");
        PAGES.put("/forgot/", "パスワード再設定");
    }

    private static class Session {
        String token, udid, version;
        Member member;
    }

    private final String base;
    private final HttpHandler handler = this::handle;
    private JsonObject cat;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();
    private int lastMemberId, lastCharaId;
    private String minVersion, today;
    /** u_push_object_id of the last GetToken (push installation of the device) */
    private String pushObjectId;
    private volatile boolean down;

    private BackendServer() {
        String u = System.getProperty("solnefen.api.uri", "http://127.0.0.1:18080");
        base = u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
        reset();
    }

    public static synchronized BackendServer get() {
        if (instance == null) {
            instance = new BackendServer();
        }
        instance.attach();
        return instance;
    }

    private void attach() {
        Properties p = System.getProperties();
        synchronized (p) {
            HttpServer hs = (HttpServer) p.get(KEY);
            if (hs == null) {
                hs = start(URI.create(base).getPort());
                p.put(KEY, hs);
            }
            if (p.get(KEY + ".handler") != handler) {
                try {
                    hs.removeContext("/");
                } catch (IllegalArgumentException e) {
                    // none yet
                }
                hs.createContext("/", handler);
                p.put(KEY + ".handler", handler);
            }
        }
    }

    /** Started from a daemon thread, so that the server's own threads are daemons too. */
    private static HttpServer start(int port) {
        final HttpServer[] hs = new HttpServer[1];
        Thread t = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread th = new Thread(r, "stub-backend");
                    th.setDaemon(true);
                    return th;
                }));
                s.start();
                hs[0] = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, "stub-backend-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (hs[0] == null) {
            throw new IllegalStateException("backend stand-in could not listen on port " + port);
        }
        return hs[0];
    }

    public synchronized void reset() {
        sessions.clear();
        members.clear();
        zips.clear();
        lastMemberId = 0;
        lastCharaId = 0;
        minVersion = null;
        today = null;
        down = false;
        pushObjectId = null;
        File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (d != null && !new File(d, CATALOGUE).isFile()) {
            d = d.getParentFile();
        }
        if (d == null) {
            throw new IllegalStateException(CATALOGUE + " not found");
        }
        try (Reader r = new InputStreamReader(new FileInputStream(new File(d, CATALOGUE)), StandardCharsets.UTF_8)) {
            cat = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String[] set : SETS) {
            String stamp = cat.getAsJsonObject("stamps").get(set[2]).getAsString();
            JsonArray a = cat.getAsJsonArray(set[0]);
            for (int i = 0; i < a.size(); i++) {
                JsonObject o = a.get(i).getAsJsonObject();
                String path = set[3] + o.get(set[1]).getAsString();
                if (set[3].contains("category")) {
                    fill(o, "cate_image", path + ".png");
                    fill(o, "multiple_flag", "0");
                } else {
                    fill(o, "main_image", path + "_main.png");
                    fill(o, "sub_image1", path + "_sub.png");
                    fill(o, "main_list_image", path + "_list.png");
                }
                if (set[0].equals("character_product")) {
                    fill(o, "exchange_type", 0);
                    fill(o, "exchange_point_num", 0);
                }
                fill(o, "rank", i + 1);
                fill(o, "create_date", stamp);
                fill(o, "update_date", stamp);
            }
        }
    }

    private static void fill(JsonObject o, String key, Object v) {
        if (!o.has(key)) {
            o.add(key, v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
    }

    public synchronized void setDown(boolean d) {
        down = d;
    }

    public synchronized void setMinimumAppVersion(String v) {
        minVersion = v;
    }

    public synchronized void setToday(String yyyyMMdd) {
        today = yyyyMMdd;
    }

    public synchronized Member member(String email) {
        return email == null ? null : members.get(email.toLowerCase());
    }

    public synchronized Member addMember(String email, String password, String nickName, int gem, int point) {
        Member m = new Member();
        m.memberId = ++lastMemberId;
        m.email = email;
        m.password = password;
        m.nickName = nickName;
        m.gem = gem;
        m.point = point;
        members.put(email.toLowerCase(), m);
        return m;
    }

    /** A character saved for the member, as RegistMyCharacterData (execute_type 1) saves one. */
    public synchronized Member.Chara addCharacter(Member m, String type, String name, int... products) {
        Map<String, String> q = new HashMap<>();
        q.put("execute_type", "1");
        q.put("my_character_type", type);
        q.put("my_character_name", name);
        q.put("product_id", java.util.Arrays.toString(products).replaceAll("[\\[\\] ]", ""));
        registCharacter(m, q, new JsonObject());
        return m.characters.get(m.characters.size() - 1);
    }

    /** The push installation's object id that the last GetToken carried (null if none). */
    public synchronized String pushObjectId() {
        return pushObjectId;
    }

    public String baseUrl() {
        return base;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath(), type = "text/html; charset=utf-8";
            Map<String, String> q = query(uri.getRawQuery());
            byte[] body = null;
            if (path.equals("/api")) {
                body = api(q).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/dl/") && path.endsWith(".zip")) {
                body = zip(path.substring(4, path.length() - 4));
                type = "application/zip";
            } else if (path.startsWith("/mychara/") && path.endsWith(".png")) {
                body = picture(path.substring(9));
                type = "image/png";
            } else if (PAGES.containsKey(path)) {
                String img = q.containsKey("character_img") ? "<p><img src=\"/mychara/" + q.get("character_img").replaceAll("[^\\w.]", "") + "\"></p>" : "";
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PAGES.get(path) + "</title></head><body><h1>"
                        + PAGES.get(path) + "</h1>" + img + "<p>テスト用の仮ページです。</p></body></html>").getBytes(StandardCharsets.UTF_8);
            }
            int code = body == null ? 404 : 200;
            if (body == null) {
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The query decoded as UTF-8, keeping '+' as it is (the app encodes a space as %20). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private synchronized byte[] zip(String name) {
        if (!zips.containsKey(name)) {
            Map<String, Boolean> files = new LinkedHashMap<>();
            for (String[] set : SETS) {
                if (!set[3].startsWith(name + "/")) {
                    continue;
                }
                for (JsonElement e : cat.getAsJsonArray(set[0])) {
                    for (String f : IMAGES) {
                        if (e.getAsJsonObject().has(f)) {
                            files.put(e.getAsJsonObject().get(f).getAsString(), set[0].equals("character_product") && !f.equals("main_list_image"));
                        }
                    }
                }
            }
            zips.put(name, files.isEmpty() ? null : Pictures.zip(files));
        }
        return zips.get(name);
    }

    /** "<id>_<stamp>_thumnail.png" or "<id>_<stamp>_image.png": one shape per part of the character. */
    private synchronized byte[] picture(String name) {
        for (Member m : members.values()) {
            for (Member.Chara c : m.characters) {
                if (name.startsWith(c.id + "_")) {
                    String[] keys = new String[c.products.size()];
                    for (int i = 0; i < keys.length; i++) {
                        keys[i] = "part" + c.products.get(i);
                    }
                    return Pictures.png(name.endsWith("_thumnail.png") ? 64 : 128, c.type, keys);
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- API

    private synchronized JsonObject api(Map<String, String> q) {
        String op = String.valueOf(q.get("Operation"));
        Session s = sessions.get(q.get("token"));
        String version = op.equals("GetToken") ? q.get("u_app_version") : s == null ? null : s.version;
        JsonObject r = new JsonObject();
        if (minVersion != null && version != null && older(version, minVersion)) {
            r.addProperty("result", 902);
            return r;
        }
        if (op.equals("GetToken")) {
            if (s == null) {
                s = new Session();
                s.token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(s.token, s);
            }
            s.udid = q.get("u_device_udid");
            pushObjectId = q.get("u_push_object_id");
            s.version = version;
        }
        Member m = s == null ? null : s.member;
        r.addProperty("result", 200);
        String err = null;
        switch (op) {
            case "GetToken":
                r.addProperty("token", s.token);
                r.addProperty("token_expire_datetime", format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() + 30 * 86400000L));
                for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("stamps").entrySet()) {
                    r.add(e.getKey(), e.getValue());
                }
                r.addProperty("my_character_data_last_update", m == null ? "" : m.charaStamp);
                break;
            case "GetCharacterData":
            case "GetFrameData":
            case "GetPointProductData":
                for (String k : op.equals("GetCharacterData") ? new String[] {"character_main_category", "character_sub_category", "character_product"}
                        : op.equals("GetFrameData") ? new String[] {"frame_size", "frame_product"} : new String[] {"point_product"}) {
                    r.add(k, cat.get(k));
                }
                break;
            case "GetDLFileList":
                fileList(q.get("last_dl_datetime"), r);
                break;
            case "DuplicateCheckMailAddress":
                r.addProperty("is_duplicate", member(q.get("email")) != null);
                break;
            case "Login": {
                Member x = member(q.get("email"));
                if (s == null) {
                    err = "トークンが無効です。";
                } else if (x == null || !x.password.equals(q.get("password"))) {
                    err = "メールアドレスまたはパスワードが正しくありません。";
                } else {
                    s.member = x;
                    r.addProperty("my_character_data_last_update", x.charaStamp);
                }
                break;
            }
            case "RegistMemberInfo":
                err = s == null ? "トークンが無効です。" : registMember(s, q);
                break;
            default:
                err = m == null ? "ログインしてください。" : memberOp(op, q, s, m, r);
                break;
        }
        if (err != null) {
            JsonObject e = new JsonObject();
            e.addProperty("result", 400);
            e.addProperty("errors", err);
            return e;
        }
        common(r, s);
        return r;
    }

    /** The fields every reply may carry (SolnefenApplication.updateFromJson): settings for all, the member's own for members. */
    private void common(JsonObject r, Session s) {
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("settings").entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        r.add("store_gem_setting", cat.get("store_gem_setting"));
        if (s == null) {
            return;
        }
        Member m = s.member;
        r.addProperty("login_status", m != null);
        if (m == null) {
            return;
        }
        if (m.premium) {
            for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("premium").entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
        }
        r.addProperty("member_id", m.memberId);
        r.addProperty("nick_name", m.nickName);
        r.addProperty("email", m.email);
        r.addProperty("password", m.password);
        r.addProperty("question_type", m.questionType);
        r.addProperty("answer", m.answer);
        r.addProperty("current_gem", m.gem);
        r.addProperty("current_point", m.point);
        r.addProperty("monthly_member_type", m.premium ? "YES" : "NO");
        r.addProperty("mc_storage_frame2", m.storageGirl);
        r.addProperty("mc_storage_frame3", m.storageBoy);
    }

    private String registMember(Session s, Map<String, String> q) {
        String type = q.get("execute_type"), email = text(q, "email", null);
        Member m = s.member, other = member(email);
        if ("1".equals(type)) {
            if (email == null || text(q, "password", null) == null) {
                return "メールアドレスとパスワードを入力してください。";
            }
            if (other != null) {
                return "このメールアドレスは既に登録されています。";
            }
            m = addMember(email, q.get("password"), text(q, "nick_name", ""), 0, 0);
            s.member = m;
        } else if (!"2".equals(type)) {
            return "execute_type が不正です。";
        } else if (m == null) {
            return "ログインしてください。";
        } else if (other != null && other != m) {
            return "このメールアドレスは既に登録されています。";
        } else if (email != null) {
            members.remove(m.email.toLowerCase());
            m.email = email;
            members.put(email.toLowerCase(), m);
        }
        m.password = text(q, "password", m.password);
        m.nickName = text(q, "nick_name", m.nickName);
        m.questionType = num(text(q, "question_type", null), m.questionType);
        m.answer = text(q, "answer", m.answer);
        return null;
    }

    /** The operations of a logged-in member; returns the error text of a refusal, or null. */
    private String memberOp(String op, Map<String, String> q, Session s, Member m, JsonObject r) {
        switch (op) {
            case "GetMemberInfo":
                return null;
            case "Logout":
                s.member = null;
                return null;
            case "GetMyCharacterData":
                myCharacters(m, text(q, "my_character_data_last_update", null), r);
                return null;
            case "RegistMyCharacterData":
                return registCharacter(m, q, r);
            case "GetReleaseProductData": {
                JsonArray a = new JsonArray();
                for (Map.Entry<Integer, String> e : m.released.entrySet()) {
                    a.add(obj("product_id", e.getKey(), "release_date", e.getValue()));
                }
                r.add("products", a);
                return null;
            }
            case "RegistReleaseProductData": {
                int id = num(q.get("product_id"), -1);
                JsonObject p = find("character_product", "product_id", id);
                if (p == null) {
                    return "商品が見つかりません。";
                }
                if (!m.released.containsKey(id)) {
                    int price = p.get("exchange_point_num").getAsInt();
                    int type = p.get("exchange_type").getAsInt();
                    if (type == 1 && m.point < price) {
                        return "コインが足りません。";
                    } else if (type == 1) {
                        m.point -= price;
                    } else if (type == 2) {
                        String e = spend(m, price, "I_EXCHANGE", String.valueOf(id));
                        if (e != null) {
                            return e;
                        }
                    }
                    m.released.put(id, format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                }
                return null;
            }
            case "RegistGemOrPointData": {
                int amount = num(q.get("balance"), -1);
                String event = String.valueOf(q.get("event_type")), item = q.get("item_type");
                if (amount < 0 || !"GEM".equals(item) && !"POINT".equals(item)) {
                    return "パラメータが不正です。";
                }
                if (event.equals("TWEET_CC")) {
                    if (!today().equals(m.tweetDate)) {
                        m.tweetDate = today();
                        m.tweetCount = 0;
                    }
                    if (m.tweetCount >= cat.getAsJsonObject("settings").get("tweet_increase_valid_count").getAsInt()) {
                        return "本日の報酬は上限に達しました。";
                    }
                    m.tweetCount++;
                    r.addProperty("issue_event_type", event);
                    r.addProperty("issue_date_ymd", m.tweetDate);
                    r.addProperty("issue_count", m.tweetCount);
                }
                if (item.equals("GEM")) {
                    m.gem += amount;
                    hist(m, event, "INCREASE", amount, "", "0");
                } else {
                    m.point += amount;
                }
                return null;
            }
            case "RegistDailyBonus": {
                if (today().equals(m.bonusDate)) {
                    return "本日のボーナスは受け取り済みです。";
                }
                int gem = cat.get("daily_bonus_gem").getAsInt();
                m.bonusDate = today();
                m.gem += gem;
                hist(m, "LOGIN", "INCREASE", gem, "", "0");
                r.addProperty("issue_gem", gem);
                return null;
            }
            case "RegistExchangePointData": {
                JsonObject p = find("point_product", "product_id", num(q.get("item_id"), -1));
                if (p == null) {
                    return "商品が見つかりません。";
                }
                String e = spend(m, p.get("comsume_gem").getAsInt(), "C_EXCHANGE", q.get("item_id"));
                if (e == null) {
                    m.point += p.get("exchange_point").getAsInt();
                }
                return e;
            }
            case "RegistStorageFrameData": {
                int add = num(q.get("add_type"), 0);
                if (add != 2 && add != 3) {
                    return "add_type が不正です。";
                }
                String e = spend(m, cat.getAsJsonObject("settings").get("add_storage_use_gem").getAsInt(), add == 2 ? "G_STORAGE" : "B_STORAGE", "");
                if (e == null && add == 2) {
                    m.storageGirl++;
                } else if (e == null) {
                    m.storageBoy++;
                }
                return e;
            }
            case "RegistPurchaseGemData": {
                JsonObject g = find("store_gem_setting", "item_id", q.get("item_id"));
                if (g == null) {
                    return "アイテムが見つかりません。";
                }
                m.gem += g.get("gem_grant").getAsInt();
                hist(m, "PURCHASE", "INCREASE", g.get("gem_grant").getAsInt(), q.get("item_id"), text(q, "purchase_amount", "0"));
                r.addProperty("gd_purchase_token", text(q, "gd_purchase_token", ""));
                return null;
            }
            case "RegistMonthlyPurchaseData":
            case "LapseMonthlyPurchase":
                m.premium = op.equals("RegistMonthlyPurchaseData");
                return null;
            case "GetGemPurchaseHistory": {
                List<Member.Hist> h = new ArrayList<>(m.history);
                Collections.reverse(h);
                r.add("gem_purchase_hist", new Gson().toJsonTree(h));
                return null;
            }
            default:
                return "不明な操作です: " + op;
        }
    }

    private String spend(Member m, int gem, String event, String item) {
        if (m.gem < gem) {
            return "ダイヤが足りません。";
        }
        m.gem -= gem;
        hist(m, event, "DECREASE", gem, item, "0");
        return null;
    }

    private static void hist(Member m, String event, String type, int gem, String item, String amount) {
        Member.Hist h = new Member.Hist();
        h.gd_event_type = event;
        h.gd_datetime = format("yyyy/MM/dd HH:mm:ss", System.currentTimeMillis());
        h.gd_purchase_amount = amount;
        h.gd_balance = String.valueOf(gem);
        h.gd_type = type;
        h.item_id = item;
        h.create_date = h.update_date = h.gd_datetime;
        m.history.add(h);
    }

    private String registCharacter(Member m, Map<String, String> q, JsonObject r) {
        int type = num(q.get("execute_type"), 0), id = num(q.get("my_character_id"), 0);
        Member.Chara c = null;
        for (Member.Chara x : m.characters) {
            if (x.id == id && !x.deleted) {
                c = x;
            }
        }
        if (type == 1) {
            c = new Member.Chara();
            c.id = ++lastCharaId;
            c.created = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            m.characters.add(c);
        } else if (c == null || type != 2 && type != 3) {
            return "キャラクターが見つかりません。";
        }
        if (type == 3) {
            c.deleted = true;
        } else {
            c.type = text(q, "my_character_type", "girl");
            c.rank = num(q.get("my_character_rank"), 1);
            c.channel = text(q, "my_character_channel", "APP");
            c.name = text(q, "my_character_name", "");
            c.topViewRank = num(q.get("my_character_top_view_rank"), 1);
            c.products.clear();
            for (String p : String.valueOf(q.get("product_id")).split(",")) {
                if (num(p.trim(), -1) >= 0) {
                    c.products.add(num(p.trim(), -1));
                }
            }
        }
        // each change gets a stamp later than the member's last one, so that the app's "stamp + 1 s" finds it
        String stamp = format("yyyyMMddHHmmss", System.currentTimeMillis());
        if (stamp.compareTo(m.charaStamp) <= 0) {
            try {
                stamp = format("yyyyMMddHHmmss", new SimpleDateFormat("yyyyMMddHHmmss").parse(m.charaStamp).getTime() + 1000);
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        c.stamp = m.charaStamp = stamp;
        r.addProperty("my_character_id", c.id);
        return null;
    }

    /** Characters changed since the stamp (all live ones without it) and the full part lists. */
    private void myCharacters(Member m, String since, JsonObject r) {
        JsonArray data = new JsonArray(), detail = new JsonArray();
        for (Member.Chara c : m.characters) {
            if (since == null ? !c.deleted : c.stamp.compareTo(since) >= 0) {
                String file = "mychara/" + c.id + "_" + c.stamp;
                data.add(obj("my_character_id", c.id, "member_id", m.memberId, "my_character_type", c.type, "my_character_rank", c.rank,
                        "my_character_channel", c.channel, "my_character_name", c.name,
                        "thumnail_url", base + "/" + file + "_thumnail.png", "image_url", base + "/" + file + "_image.png",
                        "thumnail_file", file + "_thumnail.png", "image_file", file + "_image.png",
                        "my_character_top_view_rank", c.topViewRank, "create_date", c.created, "update_date", c.stamp,
                        "del_flg", c.deleted ? "1" : "0"));
            }
            for (int i = 0; !c.deleted && i < c.products.size(); i++) {
                detail.add(obj("my_character_id", c.id, "product_id", c.products.get(i), "create_date", c.created, "update_date", c.stamp, "del_flg", "0"));
            }
        }
        r.add("character_data", data);
        r.add("character_detail_data", detail);
    }

    /** Both zips when the app's last download stamp is older than the catalogue's, else none. */
    private void fileList(String last, JsonObject r) {
        String dl = "";
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("stamps").entrySet()) {
            dl = e.getValue().getAsString().compareTo(dl) > 0 ? e.getValue().getAsString() : dl;
        }
        JsonArray list = new JsonArray();
        int total = 0;
        for (String name : new String[] {"chara", "frame"}) {
            byte[] z = last != null && last.matches("\\d{14}") && last.compareTo(dl) >= 0 ? null : zip(name);
            if (z != null) {
                int kb = (z.length + 1023) / 1024;
                total += kb;
                list.add(obj("file_url", base + "/dl/" + name + ".zip", "file_type", name, "file_sIze_kb", String.valueOf(kb)));
            }
        }
        r.addProperty("file_total_count", list.size());
        r.addProperty("file_total_size_kb", total);
        r.add("file_list", list);
        r.addProperty("file_dl_datetime", dl);
    }

    private JsonObject find(String set, String key, Object id) {
        for (JsonElement e : cat.getAsJsonArray(set)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(id))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1].toString());
            }
        }
        return o;
    }

    /** A parameter's text; absent, empty or the text "null" (how the app writes a null) gives def. */
    private static String text(Map<String, String> q, String key, String def) {
        String v = q.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? def : v;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean older(String v, String min) {
        String[] a = v.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i], 0) : 0, y = i < b.length ? num(b[i], 0) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private String today() {
        return today != null ? today : format("yyyyMMdd", System.currentTimeMillis());
    }

    /** Deletes the member's character as the app's RegistMyCharacterData (execute_type 3) would. */
    public synchronized void deleteCharacter(String email, int id) {
        Map<String, String> q = new HashMap<>();
        q.put("execute_type", "3");
        q.put("my_character_id", String.valueOf(id));
        registCharacter(member(email), q, new JsonObject());
    }
}
