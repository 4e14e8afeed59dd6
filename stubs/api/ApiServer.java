// Stand-in for the app's PHP backend (Net.URL_SERVER + "api/..."): a small in-memory server on the
// JDK's com.sun.net.httpserver and org.json, seeded at start from seed.json next to this file
// (or -Dapi.seed=FILE). Run as a single-file program:
//   java -cp json-20231013.jar stubs/api/ApiServer.java PORT [DATA_DIR]
// Endpoints live under /index.php/api/NAME/seg/seg/...; uploads and the default images are kept in
// DATA_DIR/images and served under /images/. For the start harness, GET /harness/pushes?userid=N
// (or ?device=ID, the user signed in on that device) returns and clears that user's queued pushes
// as a JSON array of {"title","body","type"}.
// GET /harness/questions?userid=N lists the 1:1 inquiries (api/sendQA) that user sent, as an
// admin would read them: {"uid","email","kind","question","regtime"}.
// GET /harness/status?userid=N&status=S sets that user's status as an admin would (2 withdrawn,
// 3/4/5 paused, 6 stopped, 7 deleted), until three days from now, and queues the push the app gets
// for it (member_exit, member_stop, member_delete).
// GET /harness/notice?userid=N&title=T&body=B queues the operator's notice push (admin_push).
// Notices: "live" 1 also runs in the Live tab's ticker (api/getLiveNotices_2); "board" 0 keeps one
// off the notice board (api/getNoticeAll_2).
// GET /harness/version?code=N sets the version_code api/getVersionInfo_s announces (an update
// published) and returns the previous one as {"version_code": N}.
// On register_g and login_g the user's XMPP account (UserId / device id) is made with
// "prosodyctl register" (-Dapi.prosodyctl="prosodyctl --config FILE" to change the command).
// api/boughtPoint_s credits only purchases signed under the Google Play public key
// -Dapi.google_public_key=BASE64, which no start gives (a test that makes its own key pair starts
// its own server with it); without a key every purchase is refused. api/boughtPoint_onestore can't
// verify a ONE store purchase here and refuses every one.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {

    static class Fail extends RuntimeException {
        Fail(String p_msg) { super(p_msg); }
    }

    static JSONObject seed, cfg;
    static Path dataDir;
    static String base;
    static int nextUserId = 1, nextId = 1;
    static final Map<Integer, JSONObject> users = new TreeMap<>();
    static final List<JSONObject> topics = new ArrayList<>(), zzalbes = new ArrayList<>(), comments = new ArrayList<>(),
            likes = new ArrayList<>(), ranks = new ArrayList<>(), pointLog = new ArrayList<>(), cashLog = new ArrayList<>(),
            jewelLog = new ArrayList<>(), refunds = new ArrayList<>(), reports = new ArrayList<>(), questions = new ArrayList<>(),
            chatLogs = new ArrayList<>(), screenshots = new ArrayList<>(), friends = new ArrayList<>();
    static final Set<String> blocks = new HashSet<>(), recommends = new HashSet<>(), usedCoupons = new HashSet<>(),
            orders = new HashSet<>(), verifiedPhones = new HashSet<>();
    static final Map<String, String> authCodes = new HashMap<>();
    static final Map<String, JSONObject> calls = new HashMap<>();
    static final Map<Integer, JSONArray> pushes = new HashMap<>();
    static final Random random = new Random();

    public static void main(String[] p_args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(p_args[0]);
        dataDir = p_args.length > 1 ? Paths.get(p_args[1]) : Files.createTempDirectory("gogotalk-api");
        base = System.getProperty("api.base", "http://127.0.0.1:" + port);
        Path seedFile = Paths.get(System.getProperty("api.seed",
                Paths.get(System.getProperty("jdk.launcher.sourcefile", "ApiServer.java")).toAbsolutePath().resolveSibling("seed.json").toString()));
        loadSeed(Files.readString(seedFile).replace("{base}", base));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("ApiServer on 127.0.0.1:" + port + ", data in " + dataDir + ", seed " + seedFile);
    }

    static void loadSeed(String p_text) throws IOException {
        seed = new JSONObject(p_text);
        cfg = seed.getJSONObject("config");
        for (String name : seed.getJSONObject("images").keySet()) {
            Path file = dataDir.resolve("images").resolve(name);
            if (Files.exists(file)) continue;
            Files.createDirectories(file.getParent());
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(seed.getJSONObject("images").getString(name), 16);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
            ImageIO.write(img, "png", file.toFile());
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = newUser();
            for (String k : ((JSONObject) o).keySet()) u.put(k, ((JSONObject) o).get(k));
            users.put(u.getInt("id"), u);
            nextUserId = Math.max(nextUserId, u.getInt("id") + 1);
        }
        for (Object o : seed.getJSONArray("topics")) topics.add(aged((JSONObject) o, "regtime").put("id", nextId++).put("image_check", 1));
        for (Object o : seed.getJSONArray("zzalbes"))
            zzalbes.add(aged((JSONObject) o, "regtime").put("zzalbe_id", nextId++).put("hits", 0).put("image_check", 1));
        for (Object o : seed.getJSONArray("point_log")) pointLog.add(aged((JSONObject) o, "fd_update_date"));
        for (Object o : seed.getJSONArray("cash_log")) cashLog.add(aged((JSONObject) o, "fd_update_date"));
    }

    // A seed row given "ago_min" gets that many minutes before now as its date.
    static JSONObject aged(JSONObject p_row, String p_key) {
        JSONObject r = new JSONObject(p_row.toMap());
        r.remove("ago_min");
        return r.put(p_key, fmt(new Date(System.currentTimeMillis() - p_row.optLong("ago_min") * 60000)));
    }

    static JSONObject newUser() {
        return new JSONObject().put("id", 0).put("device_id", "").put("android_id", "").put("token", "").put("phone", "")
                .put("nickname", "").put("sex", 0).put("age", 0).put("motto", "").put("points", 0).put("cash", 0).put("jewel", 0)
                .put("videochat_charge", cfg.getInt("video_block_point")).put("latitude", 0.0).put("longitude", 0.0)
                .put("status", 0).put("status_date", now()).put("busy", 0).put("online", 0).put("roomid", 0).put("photo_url", "")
                .put("profile_check", 2).put("country", 1).put("video_noti", 1).put("message_noti", 1).put("version", "")
                .put("os_type", 0).put("email", "").put("is_break", 0).put("like_noti", 1)
                .put("regtime", now()).put("last_login", now()).put("phone_info", "");
    }

    // ---------------------------------------------------------------- HTTP

    static synchronized void handle(HttpExchange p_ex) throws IOException {
        String path = p_ex.getRequestURI().getRawPath();
        // The app never sends a query string, so a '?' can only come from a raw path value.
        if (p_ex.getRequestURI().getRawQuery() != null && !path.startsWith("/harness/"))
            path += "?" + p_ex.getRequestURI().getRawQuery();
        try {
            if (path.startsWith("/images/")) {
                Path root = dataDir.resolve("images").normalize();
                Path file = root.resolve(pct(path.substring(8))).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) { send(p_ex, 404, "text/plain", "not found".getBytes()); return; }
                String type = file.toString().endsWith(".png") ? "image/png" : file.toString().endsWith(".gif") ? "image/gif" : "image/jpeg";
                send(p_ex, 200, type, Files.readAllBytes(file));
            } else if (path.equals("/harness/pushes")) {
                String q = p_ex.getRequestURI().getQuery();
                JSONObject du = q.contains("device=") ? byDevice(q.replaceAll(".*device=([^&]*).*", "$1"), "") : null;
                int uid = q.contains("device=") ? (du == null ? 0 : du.getInt("id")) : Integer.parseInt(q.replaceAll(".*userid=(-?\\d+).*", "$1"));
                JSONArray queued = pushes.remove(uid);
                send(p_ex, 200, "application/json; charset=utf-8", (queued == null ? new JSONArray() : queued).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/harness/status")) {
                String q = p_ex.getRequestURI().getQuery();
                int uid = Integer.parseInt(q.replaceAll(".*userid=(\\d+).*", "$1")), st = Integer.parseInt(q.replaceAll(".*status=(\\d+).*", "$1"));
                user(uid).put("status", st).put("status_date", fmt(new Date(System.currentTimeMillis() + 3 * 86400000L)));
                String kind = st == 2 ? "member_exit" : st == 7 ? "member_delete" : st >= 3 && st <= 6 ? "member_stop" : null;
                if (kind != null) push(uid, kind, cfg.getString("app_name"), st == 2 ? "탈퇴 처리되었습니다." : st == 7 ? "회원 정보가 삭제되었습니다." : "이용이 정지되었습니다.");
                send(p_ex, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/harness/notice")) {
                String q = p_ex.getRequestURI().getQuery();
                push(user(Integer.parseInt(q.replaceAll(".*userid=(\\d+).*", "$1"))).getInt("id"), "admin_push",
                        q.replaceAll(".*title=([^&]*).*", "$1"), q.replaceAll(".*body=([^&]*).*", "$1"));
                send(p_ex, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/harness/version")) {
                JSONObject v = seed.getJSONObject("version");
                JSONObject was = new JSONObject().put("version_code", v.getInt("version_code"));
                v.put("version_code", Integer.parseInt(p_ex.getRequestURI().getQuery().replaceAll(".*code=(\\d+).*", "$1")));
                send(p_ex, 200, "application/json; charset=utf-8", was.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/harness/questions")) {
                int uid = Integer.parseInt(p_ex.getRequestURI().getQuery().replaceAll(".*userid=(-?\\d+).*", "$1"));
                JSONArray mine = new JSONArray(questions.stream().filter(x -> x.getInt("uid") == uid).collect(Collectors.toList()));
                send(p_ex, 200, "application/json; charset=utf-8", mine.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/index.php/")) {
                String[] parts = path.substring(11).split("/", -1);
                String name = parts[0] + "/" + (parts.length > 1 ? parts[1] : "");
                Args args = new Args(Arrays.copyOfRange(parts, Math.min(2, parts.length), parts.length));
                byte[] body = p_ex.getRequestBody().readAllBytes();
                JSONObject r;
                try {
                    r = api(name, args, body, p_ex.getRequestHeaders().getFirst("Content-Type"), p_ex.getRequestHeaders().getFirst("Host"));
                    r.put("result_code", 0);
                } catch (Fail f) {
                    r = new JSONObject().put("result_code", 1).put("result_msg", f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    r = new JSONObject().put("result_code", 2).put("result_msg", "잘못된 요청입니다.");
                }
                System.out.println(p_ex.getRequestMethod() + " " + path + " -> " + r.getInt("result_code") + (r.has("result_msg") ? " " + r.getString("result_msg") : ""));
                send(p_ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(p_ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(p_ex, 500, "text/plain", "error".getBytes());
        }
    }

    static void send(HttpExchange p_ex, int p_code, String p_type, byte[] p_body) throws IOException {
        p_ex.getResponseHeaders().set("Content-Type", p_type);
        p_ex.sendResponseHeaders(p_code, p_body.length);
        p_ex.getResponseBody().write(p_body);
        p_ex.close();
    }

    // Percent-decoding of a path segment: '+' stays a plus (the app sends spaces as %20).
    static String pct(String p_raw) {
        try {
            return URLDecoder.decode(p_raw.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return p_raw;
        }
    }

    static class Args {
        final String[] v;
        Args(String[] p_v) { v = p_v; }
        String s(int i) {
            String t = i < v.length ? pct(v[i]) : "";
            return t.endsWith(".. ") ? t.substring(0, t.length() - 1) : t;
        }
        int i(int i) { return Integer.parseInt(s(i).trim()); }
        double d(int i) { return Double.parseDouble(s(i).trim().replace(',', '.')); }
        // Base64.DEFAULT text with line breaks inside, as the app builds it.
        String b64(int i) {
            try {
                return new String(Base64.getMimeDecoder().decode(s(i)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s(i);
            }
        }
    }

    static Map<String, String> form(byte[] p_body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(p_body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // Stores the multipart part named "file" under images/upload/ and returns its URL.
    static String saveUpload(int p_uid, byte[] p_body, String p_type, String p_host) throws IOException {
        if (p_type == null || !p_type.contains("boundary=")) throw new Fail("업로드할 파일이 없습니다.");
        String boundary = "--" + p_type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(p_body, StandardCharsets.ISO_8859_1);
        int p = s.indexOf("name=\"file\"");
        if (p < 0) throw new Fail("업로드할 파일이 없습니다.");
        int start = s.indexOf("\r\n\r\n", p) + 4;
        int end = s.indexOf("\r\n" + boundary, start);
        Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})?\"").matcher(s.substring(p, start));
        String ext = m.find() && m.group(1) != null ? m.group(1).toLowerCase() : ".jpg";
        String name = "upload/" + (p_uid < 0 ? "signup" : String.valueOf(p_uid)) + "_" + System.currentTimeMillis() + "_" + (nextId++) + ext;
        Path file = dataDir.resolve("images").resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.copyOfRange(p_body, start, end));
        return (p_host != null ? "http://" + p_host : base) + "/images/" + name;
    }

    // ---------------------------------------------------------------- helpers

    static String fmt(Date p_d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p_d); }
    static String now() { return fmt(new Date()); }
    static String day(LocalDate p_d) { return p_d + " 00:00:00"; }
    static final String NEVER = "2000-01-01 00:00:00";

    static JSONObject user(int p_id) {
        JSONObject u = users.get(p_id);
        if (u == null) throw new Fail("존재하지 않는 회원입니다.");
        return u;
    }

    static JSONObject byDevice(String p_device, String p_android) {
        for (JSONObject u : users.values()) if (u.getString("device_id").equals(p_device)) return u;
        for (JSONObject u : users.values()) if (!p_android.isEmpty() && u.getString("android_id").equals(p_android)) return u;
        return null;
    }

    static JSONObject byNickname(String p_nick) {
        for (JSONObject u : users.values()) if (u.getString("nickname").equals(p_nick)) return u;
        return null;
    }

    static boolean active(JSONObject u) { return u.getInt("status") != 2 && u.getInt("status") != 6 && u.getInt("is_break") == 0; }

    static boolean blocked(int p_by, int p_who) { return blocks.contains(p_by + ":" + p_who); }

    static String banned(String p_text) {
        for (Object w : seed.getJSONArray("banned_words")) if (p_text.contains((String) w)) return (String) w;
        return null;
    }

    static void checkText(String p_text, String p_empty) {
        if (p_text.trim().isEmpty()) throw new Fail(p_empty);
        String w = banned(p_text);
        if (w != null) throw new Fail("금지어(" + w + ")가 포함되어 있습니다.");
    }

    static void checkActive(JSONObject u) {
        int st = u.getInt("status");
        if (st >= 3 && st <= 6) throw new Fail("이용이 정지된 회원입니다.");
        if (st == 2) throw new Fail("탈퇴한 회원입니다.");
    }

    static double dist(JSONObject u, double p_lat, double p_lng) {
        double la1 = Math.toRadians(p_lat), la2 = Math.toRadians(u.getDouble("latitude"));
        double dl = Math.toRadians(u.getDouble("longitude") - p_lng);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a))) * 10) / 10.0;
    }

    static JSONObject pick(JSONObject p_src, String... p_keys) {
        JSONObject r = new JSONObject();
        for (String k : p_keys) r.put(k, p_src.get(k));
        return r;
    }

    static final String[] U111 = {"id", "nickname", "sex", "age", "motto", "points", "cash", "videochat_charge", "latitude", "longitude",
            "status", "status_date", "busy", "online", "roomid", "photo_url", "profile_check", "country", "video_noti", "message_noti", "version"};

    static JSONObject u4(JSONObject u) { return pick(u, U111).put("jewel", u.getInt("jewel")).put("os_type", u.getInt("os_type")).put("email", u.getString("email")); }

    static JSONObject u401(JSONObject u) {
        return pick(u, "id", "nickname", "sex", "age", "motto", "points", "cash", "videochat_charge", "latitude", "longitude", "busy",
                "roomid", "photo_url", "country", "email", "status", "is_break").put("fd_profile_check", u.getInt("profile_check"));
    }

    // The user's own fields as lists of people show them, plus the distance from (lat, lng).
    static JSONObject person(JSONObject u, String p_idKey, double p_lat, double p_lng) {
        return pick(u, "nickname", "sex", "age", "motto", "points", "cash", "videochat_charge", "latitude", "longitude", "busy", "online",
                "roomid", "photo_url", "country", "profile_check", "status", "status_date", "os_type")
                .put(p_idKey, u.getInt("id")).put("distance", dist(u, p_lat, p_lng)).put("user_status", u.getInt("status"));
    }

    static JSONObject fd(JSONObject u, double p_lat, double p_lng) {
        JSONObject r = new JSONObject().put("distance", dist(u, p_lat, p_lng)).put("fd_photo", u.getString("photo_url"))
                .put("fd_recommend", rankCount(u.getInt("id")));
        for (String k : new String[]{"id", "nickname", "sex", "age", "motto", "videochat_charge", "latitude", "longitude", "status",
                "status_date", "points", "cash", "busy", "online", "country", "profile_check", "video_noti", "os_type"})
            r.put("fd_" + k, u.get(k));
        return r;
    }

    static int rankCount(int p_uid) { return (int) ranks.stream().filter(x -> x.getInt("to") == p_uid).count(); }

    static JSONArray page(List<JSONObject> p_rows, int p_start, int p_count) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, p_start); i < p_rows.size() && i < p_start + p_count; i++) a.put(p_rows.get(i));
        return a;
    }

    static JSONArray filtered(String p_key, Predicate<JSONObject> p_keep) {
        JSONArray a = new JSONArray();
        for (Object o : seed.getJSONArray(p_key)) if (p_keep.test((JSONObject) o)) a.put(o);
        return a;
    }

    static void addLog(List<JSONObject> p_log, String p_key, JSONObject u, int p_delta, String p_reason, String p_lack) {
        if (u.getInt(p_key) + p_delta < 0) throw new Fail(p_lack);
        u.put(p_key, u.getInt(p_key) + p_delta);
        p_log.add(new JSONObject().put("uid", u.getInt("id")).put("fd_update_date", now()).put("fd_reason", p_reason)
                .put("fd_" + p_key.replace("points", "point"), p_delta));
    }

    static void points(JSONObject u, int p_delta, String p_reason) { addLog(pointLog, "points", u, p_delta, p_reason, "포인트가 부족합니다."); }
    static void cash(JSONObject u, int p_delta, String p_reason) { addLog(cashLog, "cash", u, p_delta, p_reason, "캐시가 부족합니다."); }
    static void jewels(JSONObject u, int p_delta, String p_reason) { addLog(jewelLog, "jewel", u, p_delta, p_reason, "보석이 부족합니다."); }

    static void push(int p_uid, String p_type, String p_title, String p_body) {
        if (!users.containsKey(p_uid)) return;
        pushes.computeIfAbsent(p_uid, k -> new JSONArray()).put(new JSONObject().put("title", p_title).put("body", p_body).put("type", p_type));
    }

    static JSONObject photo(JSONObject u, String p_value) {
        boolean none = p_value.isEmpty() || p_value.equals("empty");
        if (!none && !p_value.startsWith("http")) return u; // "no_change"
        return u.put("photo_url", none ? "" : p_value).put("profile_check", none ? 2 : cfg.getBoolean("auto_check") ? 1 : 0);
    }

    // Makes the user's XMPP account (user = id, password = device id) when the password changes.
    static void xmpp(JSONObject u, String p_password) {
        if (p_password.equals(u.optString("xmpp_pw"))) return;
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("api.prosodyctl", "prosodyctl").trim().split("\\s+")));
        cmd.addAll(Arrays.asList("register", String.valueOf(u.getInt("id")), "localhost", p_password));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (p.waitFor() == 0) u.put("xmpp_pw", p_password);
            else System.out.println("prosodyctl register " + u.getInt("id") + " failed: " + out);
        } catch (Exception e) {
            System.out.println("prosodyctl register " + u.getInt("id") + " failed: " + e);
        }
    }

    static JSONObject ads(JSONObject r) {
        for (String k : new String[]{"exit_ad", "zzal_ad_interval", "zzal_ad_interval2", "banner_ad", "cauly_interval"}) r.put(k, cfg.getInt(k));
        return r;
    }

    // Score for the rankings: points spent plus cash earned in [from, to).
    static List<JSONObject> ranking(String p_from, String p_to, int p_type, double p_lat, double p_lng, int p_limit) {
        Map<Integer, Integer> score = new HashMap<>();
        for (JSONObject l : pointLog) if (l.getInt("fd_point") < 0 && inRange(l, p_from, p_to)) score.merge(l.getInt("uid"), -l.getInt("fd_point"), Integer::sum);
        for (JSONObject l : cashLog) if (l.getInt("fd_cash") > 0 && inRange(l, p_from, p_to)) score.merge(l.getInt("uid"), l.getInt("fd_cash"), Integer::sum);
        return score.entrySet().stream()
                .filter(e -> users.containsKey(e.getKey()) && active(users.get(e.getKey())) && (p_type == 0 || users.get(e.getKey()).getInt("sex") == p_type - 1))
                .sorted((a, b) -> b.getValue() - a.getValue()).limit(p_limit)
                .map(e -> person(users.get(e.getKey()), "user_id", p_lat, p_lng)).collect(Collectors.toList());
    }

    static boolean inRange(JSONObject p_log, String p_from, String p_to) {
        String d = p_log.getString("fd_update_date");
        return d.compareTo(p_from) >= 0 && d.compareTo(p_to) < 0;
    }

    static JSONObject call(String p_time, int p_from, int p_to) {
        return calls.computeIfAbsent(p_time, k -> new JSONObject().put("time", k).put("from", p_from).put("to", p_to)
                .put("roomid", "gogotalk_" + k + "_" + p_to + "_" + p_from).put("start", now()).put("paid", new JSONObject())
                .put("earned", new JSONObject()).put("settled", false));
    }

    // Settles a call once: each man pays video_block_point per started block, each woman earns
    // video_block_cash per finished block, less what the per-block logs of this call already moved.
    static JSONObject settle(String p_time, int p_from, int p_to, int p_seconds) {
        JSONObject c = call(p_time, p_from, p_to);
        if (!c.getBoolean("settled")) {
            int block = cfg.getInt("video_block_seconds");
            for (int uid : new int[]{p_from, p_to}) {
                JSONObject u = user(uid);
                String id = String.valueOf(uid);
                if (u.getInt("sex") == 0) {
                    int due = (p_seconds > 0 ? (p_seconds / block + 1) * cfg.getInt("video_block_point") : 0) - c.getJSONObject("paid").optInt(id);
                    due = Math.min(due, u.getInt("points"));
                    if (due > 0) { points(u, -due, "화상채팅 정산"); c.getJSONObject("paid").put(id, c.getJSONObject("paid").optInt(id) + due); }
                } else {
                    int due = p_seconds / block * cfg.getInt("video_block_cash") - c.getJSONObject("earned").optInt(id);
                    if (due > 0) { cash(u, due, "화상채팅 정산"); c.getJSONObject("earned").put(id, c.getJSONObject("earned").optInt(id) + due); }
                }
                u.put("busy", 0);
            }
            c.put("settled", true).put("seconds", p_seconds).put("end", now());
        }
        return c;
    }

    static String requireUnpaid(String p_order) {
        if (!orders.add(p_order)) throw new Fail("중복된 거래내역입니다.");
        return p_order;
    }

    static JSONObject credit(JSONObject u, String p_product, String p_order) {
        JSONObject products = cfg.getJSONObject("products");
        if (!products.has(p_product)) throw new Fail("존재하지 않는 상품입니다.");
        requireUnpaid(p_order);
        points(u, products.getInt(p_product), "포인트 구매");
        return new JSONObject().put("point", u.getInt("points")).put("purchased_point", products.getInt(p_product));
    }

    // ---------------------------------------------------------------- endpoints

    static JSONObject api(String p_name, Args a, byte[] p_body, String p_type, String p_host) throws Exception {
        JSONObject r = new JSONObject();
        JSONObject u;
        switch (p_name) {
            case "api/getVersionInfo_s":
                return new JSONObject(seed.getJSONObject("version").toMap()).put("time", System.currentTimeMillis());
            case "api/getAreas":
                return r.put("areas", seed.getJSONArray("areas"));
            case "api/getRooms": {
                int area = a.i(0);
                JSONArray rooms = new JSONArray();
                for (Object o : seed.getJSONArray("rooms")) {
                    JSONObject room = (JSONObject) o;
                    if (room.getInt("areaid") != area) continue;
                    long n = users.values().stream().filter(x -> x.getInt("online") == 1 && x.getInt("roomid") == room.getInt("id")).count();
                    rooms.put(new JSONObject(room.toMap()).put("number", n));
                }
                return r.put("rooms", rooms);
            }
            case "api/getMottos":
                return r.put("mottos", seed.getJSONArray("mottos"));
            case "api/getTopicsCategoryList":
                return r.put("category_list", seed.getJSONArray("topic_categories"));
            case "api/getMessageBreakKeyword": {
                JSONArray words = new JSONArray();
                for (Object w : seed.getJSONArray("banned_words")) words.put(new JSONObject().put("fd_keyword", w));
                return r.put("break_words", words);
            }
            case "api/getCheckInPointConst2":
                return r.put("checkin_point", cfg.getInt("checkin_point")).put("referrer_point", cfg.getInt("referrer_point"));

            // ------------------------------------------------ accounts
            case "api/getUserInfoWithDeviceId_g": {
                u = byDevice(a.s(0), a.s(1));
                if (u == null) return u401(newUser()).put("status", 7);
                return u401(u);
            }
            case "api/login_g": {
                u = byDevice(a.s(0), a.s(1));
                if (u == null) throw new Fail("가입되지 않은 단말기입니다. 회원가입을 해주세요.");
                if (u.getInt("is_break") == 1) throw new Fail("회원님은 차단되어 이용이 불가하십니다.");
                int st = u.getInt("status");
                if (st >= 3 && st <= 5 && u.getString("status_date").compareTo(now()) < 0) u.put("status", 0).put("status_date", now());
                if (a.d(3) != 0 || a.d(4) != 0) u.put("latitude", a.d(3)).put("longitude", a.d(4));
                if (u.getString("email").isEmpty() || u.getString("email").equals("null")) u.put("email", a.s(5));
                long diff = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(u.getString("last_login")).getTime()) / 60000;
                u.put("device_id", a.s(0)).put("android_id", a.s(1)).put("token", a.s(2)).put("version", a.s(6))
                        .put("online", 1).put("busy", 0).put("last_login", now());
                xmpp(u, a.s(0));
                return ads(r.put("status", u.getInt("status")).put("status_time", u.getString("status_date")).put("id", u.getInt("id"))
                        .put("points", u.getInt("points")).put("cash", u.getInt("cash")).put("jewel", u.getInt("jewel")).put("login_diff", diff));
            }
            case "api/register_g": {
                String device = a.s(0), nick = a.s(4).trim();
                JSONObject old = byDevice(device, "");
                if (old != null && old.getInt("status") != 2) throw new Fail("이미 가입된 단말기입니다.");
                if (old != null) old.put("device_id", "").put("android_id", "");
                if (nick.isEmpty() || nick.length() > 10) throw new Fail("닉네임은 1~10자로 입력해주세요.");
                if (banned(nick) != null) throw new Fail("사용할 수 없는 닉네임입니다.");
                if (byNickname(nick) != null) throw new Fail("이미 사용중인 닉네임입니다.");
                JSONObject referrer = null;
                String ref = a.s(11).trim();
                if (!ref.isEmpty() && !ref.equals("null")) {
                    referrer = byNickname(ref);
                    if (referrer == null) throw new Fail("추천인 닉네임을 찾을 수 없습니다.");
                }
                u = newUser().put("id", nextUserId++).put("device_id", device).put("android_id", a.s(1)).put("token", a.s(2))
                        .put("phone", a.s(3)).put("nickname", nick).put("sex", a.i(5)).put("age", a.i(6)).put("motto", a.s(7))
                        .put("latitude", a.d(9)).put("longitude", a.d(10)).put("country", a.i(14)).put("video_noti", a.i(15))
                        .put("phone_info", a.b64(17)).put("email", a.b64(18)).put("version", a.s(19)).put("online", 1)
                        .put("phone_verified", verifiedPhones.contains(a.s(3)));
                photo(u, a.b64(13));
                users.put(u.getInt("id"), u);
                points(u, cfg.getInt("signup_point"), "가입 축하 포인트");
                if (referrer != null) {
                    points(referrer, cfg.getInt("referrer_point"), "추천인 가입 (" + nick + ")");
                    r.put("referrer_name", referrer.getString("nickname")).put("referrer_paid_points", cfg.getInt("referrer_point"));
                }
                xmpp(u, device);
                return ads(r.put("id", u.getInt("id")).put("points", u.getInt("points")).put("sex", u.getInt("sex")).put("nickname", nick));
            }
            case "api/logout":
                user(a.i(0)).put("online", 0).put("busy", 0).put("roomid", 0);
                return r;
            case "api/logout_1":
                user(a.i(0)).put("online", 0).put("busy", 0).put("roomid", 0).put("video_noti", a.i(2)).put("message_noti", a.i(3));
                return r;
            case "api/getUserInfo":
                return u4(user(a.i(0)));
            case "api/getUserInfofromNickname": {
                u = byNickname(a.s(0));
                if (u == null) throw new Fail("존재하지 않는 회원입니다.");
                return pick(u, U111);
            }
            case "api/getProfileInfo":
                u = user(a.i(0));
                return pick(u, "nickname", "sex", "age", "motto", "videochat_charge", "latitude", "longitude", "busy", "roomid", "photo_url",
                        "country", "profile_check", "status", "jewel", "cash").put("point", u.getInt("points"))
                        .put("video_chat_base_charge", cfg.getInt("video_block_point")).put("profile_update_charge", cfg.getInt("profile_update_charge"));
            case "api/setUserInfo": {
                u = user(a.i(0));
                String nick = a.s(1).trim();
                if (!nick.equals(u.getString("nickname"))) {
                    if (u.getInt("status") == 1) throw new Fail("닉네임 변경이 제한된 회원입니다.");
                    if (nick.isEmpty() || nick.length() > 10) throw new Fail("닉네임은 1~10자로 입력해주세요.");
                    if (banned(nick) != null) throw new Fail("사용할 수 없는 닉네임입니다.");
                    if (byNickname(nick) != null) throw new Fail("이미 사용중인 닉네임입니다.");
                    if (u.getInt("points") < cfg.getInt("profile_update_charge"))
                        throw new Fail(String.format("포인트가 부족합니다. 닉네임 변경에는 %d포인트가 필요합니다.", cfg.getInt("profile_update_charge")));
                    points(u, -cfg.getInt("profile_update_charge"), "닉네임 변경");
                }
                u.put("nickname", nick).put("sex", a.i(2)).put("age", a.i(3)).put("motto", a.s(4)).put("videochat_charge", a.i(5))
                        .put("country", a.i(7)).put("video_noti", a.i(8));
                photo(u, a.b64(6));
                return r.put("points", u.getInt("points")).put("nickname", nick);
            }
            case "api/setUserLocation":
                user(a.i(0)).put("latitude", a.d(1)).put("longitude", a.d(2));
                return r;
            case "api/setPhoneInfo":
                user(a.i(0)).put("phone_info", a.s(1));
                return r;
            case "api/send_auth_a": {
                String phone = a.s(0).replace("-", "");
                if (!phone.matches("01[0-9]{8,9}")) throw new Fail("휴대폰번호를 정확히 입력해주세요.");
                String code = String.format("%06d", random.nextInt(1000000));
                authCodes.put(phone, code);
                // Unlike a real SMS gateway, which texts the code to the phone, this stub only
                // prints it to standard output, so the code has to be read from this server's log.
                System.out.println("[SMS] " + phone + ": [고고톡] 인증번호는 " + code + " 입니다.");
                return r;
            }
            case "api/check_auth": {
                String phone = a.s(0).replace("-", "");
                if (!a.s(1).equals(authCodes.get(phone))) throw new Fail("인증번호가 일치하지 않습니다.");
                authCodes.remove(phone);
                verifiedPhones.add(phone);
                return r;
            }
            case "api/setBusy":
                user(a.i(0)).put("busy", a.i(1));
                return r;
            case "api/setBusyTwo":
                user(a.i(0)).put("busy", a.i(2));
                user(a.i(1)).put("busy", a.i(2));
                return r;
            case "api/checkTwoUsersStatus": {
                JSONObject s = user(a.i(0)), t = user(a.i(1));
                return r.put("sender_status", s.getInt("status")).put("receiver_status", t.getInt("status"))
                        .put("sender_status_date", s.getString("status_date")).put("receiver_status_date", t.getString("status_date"));
            }

            // ------------------------------------------------ uploads
            case "api/uploadFile":
                return r.put("file_url", saveUpload(a.i(0), p_body, p_type, p_host));
            case "api/uploadFileSignUp":
                return r.put("file_url", saveUpload(-1, p_body, p_type, p_host));

            // ------------------------------------------------ people lists
            case "api/getRecommendUserList_1": {
                int kind = a.i(0), sort = a.i(1), me = a.i(3);
                double lat = a.d(4), lng = a.d(5);
                Comparator<JSONObject> order = sort == 1 ? Comparator.comparingInt(x -> -rankCount(x.getInt("id")))
                        : sort == 3 ? Comparator.comparingDouble(x -> dist(x, lat, lng))
                        : Comparator.comparing((JSONObject x) -> x.getInt("online") * -1).thenComparing(x -> x.getString("last_login"), Comparator.reverseOrder());
                List<JSONObject> list = users.values().stream()
                        .filter(x -> x.getInt("id") != me && x.getInt("id") != 1 && active(x) && !blocked(me, x.getInt("id")) && (kind < 0 || x.getInt("sex") == kind))
                        .sorted(order).map(x -> fd(x, lat, lng)).collect(Collectors.toList());
                return r.put("users", page(list, a.i(2), cfg.getInt("page_users")));
            }
            case "api/getRealTimeRecommends_1": {
                int kind = a.i(0);
                return r.put("users", new JSONArray(users.values().stream()
                        .filter(x -> x.getInt("id") != 1 && x.getInt("online") == 1 && active(x) && (kind < 0 || x.getInt("sex") == kind))
                        .sorted(Comparator.comparing((JSONObject x) -> x.getString("last_login")).reversed()).limit(10)
                        .map(x -> fd(x, a.d(1), a.d(2))).collect(Collectors.toList())));
            }

            // ------------------------------------------------ topics
            case "api/createTopic": {
                u = user(a.i(0));
                checkActive(u);
                String text = a.s(1), image = a.b64(2).trim();
                checkText(text, "내용을 입력해주세요.");
                int uid = u.getInt("id");
                boolean first = topics.stream().noneMatch(t -> t.getInt("userid") == uid && t.getString("regtime").startsWith(LocalDate.now().toString()));
                JSONObject t = new JSONObject().put("id", nextId++).put("userid", uid).put("text", text).put("image", image)
                        .put("type", a.i(3)).put("category", a.i(4)).put("regtime", now())
                        .put("image_check", image.isEmpty() || cfg.getBoolean("auto_check") ? 1 : 0);
                topics.add(t);
                if (first) {
                    points(u, cfg.getInt("topic_point"), "금일 첫 토크 등록");
                    r.put("paid_points", cfg.getInt("topic_point"));
                }
                return r.put("topicid", t.getInt("id")).put("point", u.getInt("points"));
            }
            case "api/getTopics": {
                int type = a.i(0), me = a.i(1), distance = a.i(4), category = a.i(7);
                double lat = a.d(2), lng = a.d(3);
                List<JSONObject> list = new ArrayList<>();
                for (int i = topics.size() - 1; i >= 0; i--) {
                    JSONObject t = topics.get(i);
                    JSONObject w = users.get(t.getInt("userid"));
                    if (w == null || t.getInt("type") != type || (category != 0 && t.getInt("category") != category) || blocked(me, w.getInt("id"))) continue;
                    if (distance == 0 ? w.getInt("id") != me : distance > 0 && dist(w, lat, lng) > distance) continue;
                    list.add(person(w, "userid", lat, lng).put("id", t.getInt("id")).put("text", t.getString("text")).put("image", t.getString("image"))
                            .put("regtime", t.getString("regtime")).put("servertime", now()).put("type", type).put("image_check", t.getInt("image_check")));
                }
                return r.put("topics", page(list, a.i(5), a.i(6)));
            }
            case "api/deleteTopic": {
                int uid = a.i(0), id = a.i(1);
                JSONObject t = topics.stream().filter(x -> x.getInt("id") == id).findFirst().orElseThrow(() -> new Fail("존재하지 않는 글입니다."));
                if (t.getInt("userid") != uid) throw new Fail("본인이 작성한 글만 삭제할 수 있습니다.");
                topics.remove(t);
                return r;
            }
            case "api/getBannerList": {
                int type = a.i(0), sex = a.i(1);
                return r.put("banners", filtered("banners", b -> b.getInt("type") == type && (b.getInt("sex") < 0 || b.getInt("sex") == sex)));
            }
            case "api/getTopicBanner": {
                int sex = a.i(1);
                return r.put("banners", filtered("topic_banners", b -> b.getInt("sex") < 0 || b.getInt("sex") == sex));
            }
            case "api/getTopicNotice_1": {
                int sex = a.i(2);
                return r.put("notices", filtered("topic_notices", b -> b.getInt("sex") < 0 || b.getInt("sex") == sex));
            }
            case "api/getNoticeAll_2":
            case "api/getLiveNotices_2": {
                int sex = a.i(1);
                boolean live = p_name.equals("api/getLiveNotices_2");
                return r.put("notices", filtered("notices", n -> (n.getInt("sex") < 0 || n.getInt("sex") == sex) && (live ? n.getInt("live") == 1 : n.optInt("board", 1) == 1)));
            }
            case "api/getEventList_1":
                return r.put("events", seed.getJSONArray("events"));
            case "api/getQAList": {
                int kind = a.i(0);
                return r.put("QA", filtered("faq", q -> q.getInt("fd_kind_no") == kind));
            }
            case "api/sendQA":
                user(a.i(0));
                checkText(a.s(3), "문의 내용을 입력해주세요.");
                questions.add(new JSONObject().put("uid", a.i(0)).put("email", a.s(1)).put("kind", a.i(2)).put("question", a.s(3)).put("regtime", now()));
                return r;

            // ------------------------------------------------ photo posts (zzalbe)
            case "api/createZzalbe": {
                u = user(a.i(0));
                checkActive(u);
                checkText(a.s(1), "제목을 입력해주세요.");
                String image = a.b64(3).trim();
                if (image.isEmpty()) throw new Fail("사진을 선택해주세요.");
                boolean auto = cfg.getBoolean("auto_check");
                JSONObject z = new JSONObject().put("zzalbe_id", nextId++).put("user_id", u.getInt("id")).put("title", a.s(1))
                        .put("content", a.s(2)).put("image", image).put("category", a.i(4)).put("regtime", now()).put("hits", 0)
                        .put("image_check", auto ? 1 : 0);
                zzalbes.add(z);
                if (auto) {
                    points(u, cfg.getInt("photo_point"), "포토 등록");
                    push(u.getInt("id"), "photo_point_push", cfg.getString("app_name"), String.format("포토를 등록하여 %d포인트를 지급받았습니다.", cfg.getInt("photo_point")));
                }
                return r.put("id", z.getInt("zzalbe_id")).put("point", u.getInt("points")).put("paid_points", cfg.getInt("photo_point")).put("is_paid_point", auto ? 0 : 1);
            }
            case "api/getZzalbes":
            case "api/getRecommendsPhoto": {
                boolean rec = p_name.equals("api/getRecommendsPhoto");
                int me = rec ? 0 : a.i(0), category = rec ? -2 : a.i(1);
                double lat = a.d(rec ? 0 : 2), lng = a.d(rec ? 1 : 3);
                List<JSONObject> list = new ArrayList<>();
                for (int i = zzalbes.size() - 1; i >= 0; i--) {
                    JSONObject z = zzalbes.get(i);
                    if (category == -2 ? recCount(z) == 0 : category >= 0 && z.getInt("category") != category) continue;
                    if (users.containsKey(z.getInt("user_id")) && !blocked(me, z.getInt("user_id"))) list.add(zzalbe(z, lat, lng));
                }
                if (category == -2) list.sort(Comparator.comparingInt(z -> -z.getInt("recommends")));
                return r.put("zzalbes", rec ? page(list, 0, 10) : page(list, a.i(4), a.i(5)));
            }
            case "api/getZzalbeContent": {
                JSONObject z = zzalbe(a.i(1));
                z.put("hits", z.getInt("hits") + 1);
                return r.put("content", z.getString("content")).put("recommend_status", recommends.contains(a.i(0) + ":" + a.i(1)) ? 1 : 0);
            }
            case "api/getZzalbeComments": {
                int id = zzalbe(a.i(1)).getInt("zzalbe_id");
                JSONArray list = new JSONArray();
                for (JSONObject c : comments) {
                    if (c.getInt("zzalbe_id") != id || !users.containsKey(c.getInt("user_id"))) continue;
                    list.put(person(users.get(c.getInt("user_id")), "user_id", a.d(2), a.d(3)).put("comment_id", c.getInt("comment_id"))
                            .put("comment", c.getString("comment")).put("regtime", c.getString("regtime")).put("servertime", now()));
                }
                return r.put("comments", list);
            }
            case "api/recommendZzalbe2": {
                int uid = user(a.i(0)).getInt("id");
                JSONObject z = zzalbe(a.i(2));
                if (z.getInt("user_id") == uid) throw new Fail("본인의 포토는 추천할 수 없습니다.");
                if (!recommends.add(uid + ":" + z.getInt("zzalbe_id"))) throw new Fail("이미 추천하셨습니다.");
                return r.put("recommends", recCount(z));
            }
            case "api/writeZzalbeComment": {
                int uid = user(a.i(0)).getInt("id");
                JSONObject z = zzalbe(a.i(1));
                checkText(a.s(2), "댓글을 입력해주세요.");
                comments.add(new JSONObject().put("comment_id", nextId++).put("zzalbe_id", z.getInt("zzalbe_id")).put("user_id", uid)
                        .put("comment", a.s(2)).put("regtime", now()));
                return r;
            }
            case "api/deleteZzalbe": {
                JSONObject z = zzalbe(a.i(1));
                if (z.getInt("user_id") != a.i(0)) throw new Fail("본인이 등록한 포토만 삭제할 수 있습니다.");
                zzalbes.remove(z);
                comments.removeIf(c -> c.getInt("zzalbe_id") == z.getInt("zzalbe_id"));
                return r;
            }
            case "api/deleteZzalbeComment": {
                int uid = a.i(0), cid = a.i(2);
                JSONObject z = zzalbe(a.i(1));
                JSONObject c = comments.stream().filter(x -> x.getInt("comment_id") == cid).findFirst().orElseThrow(() -> new Fail("존재하지 않는 댓글입니다."));
                if (c.getInt("user_id") != uid && z.getInt("user_id") != uid) throw new Fail("본인이 작성한 댓글만 삭제할 수 있습니다.");
                comments.remove(c);
                return r;
            }
            case "api/setPhotoEventShow":
                user(a.i(0)).put("photo_event", now());
                return r;
            case "api/getPhotoEventShow":
                return r.put("regtime", user(a.i(0)).optString("photo_event", NEVER));
            case "api/setRankEventShow":
                user(a.i(0)).put("rank_event", now());
                return r;
            case "api/getRankEventShow":
                return r.put("regtime", user(a.i(0)).optString("rank_event", NEVER));
            case "api/setIntroPopupShow":
                user(a.i(0)).put("intro_popup", now());
                return r;
            case "api/getIntroPopupShow": {
                String last = user(a.i(0)).optString("intro_popup", NEVER);
                return r.put("regtime", last).put("show", last.startsWith(LocalDate.now().toString()) ? 0 : 1);
            }

            // ------------------------------------------------ rankings
            case "api/getDayRankingList":
            case "api/getWeekRankingList":
            case "api/getMonthRankingList": {
                LocalDate today = LocalDate.now();
                LocalDate from = p_name.contains("Day") ? today : p_name.contains("Week") ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1);
                return r.put("users", new JSONArray(ranking(day(from), day(today.plusDays(1)), a.i(2), a.d(0), a.d(1), 50)));
            }
            case "api/getTopRankList": {
                LocalDate today = LocalDate.now(), week = today.with(DayOfWeek.MONDAY), month = today.withDayOfMonth(1);
                int type = a.i(2);
                double lat = a.d(0), lng = a.d(1);
                return r.put("day_users", new JSONArray(ranking(day(today.minusDays(1)), day(today), type, lat, lng, 3)))
                        .put("week_users", new JSONArray(ranking(day(week.minusWeeks(1)), day(week), type, lat, lng, 3)))
                        .put("month_users", new JSONArray(ranking(day(month.minusMonths(1)), day(month), type, lat, lng, 3)));
            }

            // ------------------------------------------------ likes, ranks, blocks, reports
            case "api/setLike": {
                JSONObject from = user(a.i(0)), to = user(a.i(1));
                if (likes.stream().anyMatch(l -> l.getInt("from") == a.i(0) && l.getInt("to") == a.i(1))) return r.put("status", 1);
                likes.add(new JSONObject().put("id", nextId++).put("from", from.getInt("id")).put("to", to.getInt("id")).put("like_date", now()));
                if (to.getInt("like_noti") == 1)
                    push(to.getInt("id"), "like_alarm", cfg.getString("app_name"), from.getString("nickname") + "님이 회원님을 좋아요 하였습니다.");
                return r.put("status", 0);
            }
            case "api/getLikes": {
                int me = a.i(0);
                JSONArray list = new JSONArray();
                for (JSONObject l : likes) {
                    if (l.getInt("from") != me || !users.containsKey(l.getInt("to"))) continue;
                    list.put(person(users.get(l.getInt("to")), "userid", a.d(1), a.d(2)).put("id", l.getInt("id"))
                            .put("like_date", l.getString("like_date")).put("ranks", rankCount(l.getInt("to"))));
                }
                return r.put("likes", list);
            }
            case "api/likeDel":
                likes.removeIf(l -> l.getInt("id") == a.i(0));
                return r;
            case "api/getLikedMeUserList_s": {
                JSONObject me = user(a.i(0));
                JSONArray list = new JSONArray();
                for (JSONObject l : likes) {
                    JSONObject w = users.get(l.getInt("from"));
                    if (l.getInt("to") != me.getInt("id") || w == null) continue;
                    list.put(person(w, "user_id", a.d(1), a.d(2)));
                    if (w.getInt("like_noti") == 1)
                        push(w.getInt("id"), "like_alarm", cfg.getString("app_name"), "좋아요한 " + me.getString("nickname") + "님이 접속하였습니다.");
                }
                return r.put("liked_users", list);
            }
            case "api/setLikeNotiStatus":
                user(a.i(0)).put("like_noti", a.i(1));
                return r;
            case "api/getLikeNotiStatus":
                return r.put("status", user(a.i(0)).getInt("like_noti"));
            case "api/setRank": {
                user(a.i(0));
                user(a.i(1));
                String today = LocalDate.now().toString();
                if (ranks.stream().anyMatch(x -> x.getInt("from") == a.i(0) && x.getInt("to") == a.i(1) && x.getString("date").startsWith(today)))
                    return r.put("status", 1);
                ranks.add(new JSONObject().put("from", a.i(0)).put("to", a.i(1)).put("date", now()));
                return r.put("status", 0);
            }
            case "api/getRankCount":
                return r.put("count", rankCount(user(a.i(0)).getInt("id")));
            case "api/add_break":
                user(a.i(1));
                return r.put("status", blocks.add(user(a.i(0)).getInt("id") + ":" + a.i(1)) ? 0 : 1);
            case "api/isBlocked":
                if (user(a.i(0)).getInt("is_break") == 1) throw new Fail("차단된 회원입니다.");
                return r;
            case "api/addedFriend":
                friends.add(new JSONObject().put("from", user(a.i(0)).getInt("id")).put("to", user(a.i(1)).getInt("id")).put("regtime", now()));
                return r;
            case "api/report_s":
                user(a.i(0));
                reports.add(new JSONObject().put("uid", a.i(0)).put("peer", a.i(1)).put("type", a.i(2)).put("report_type", a.i(3))
                        .put("content", form(p_body).getOrDefault("content", "")).put("regtime", now()));
                return r;
            case "api/screenshot": {
                JSONObject me = user(a.i(0));
                screenshots.add(new JSONObject().put("uid", a.i(0)).put("other", a.i(1)).put("url", a.b64(3)).put("regtime", now()));
                push(a.i(1), "captured_push", cfg.getString("app_name"), me.getString("nickname") + "님이 화면을 캡처하였습니다.");
                return r;
            }

            // ------------------------------------------------ messages and pushes
            case "api/sentMessageWithPoints": {
                JSONObject from = user(a.i(0)), to = user(a.i(2));
                checkText(a.s(1), "메시지를 입력해주세요.");
                if (blocked(to.getInt("id"), from.getInt("id"))) throw new Fail("상대방이 회원님을 차단하여 메시지를 보낼 수 없습니다.");
                if (from.getInt("sex") == 0) points(from, -cfg.getInt("message_charge"), "쪽지 전송");
                chatLogs.add(new JSONObject().put("uid", from.getInt("id")).put("peer", to.getInt("id")).put("content", a.s(1)).put("regtime", now()));
                return r.put("sender_point", from.getInt("points"));
            }
            case "api/saveChatLog":
            case "api/sendMessage": {
                boolean toAdmin = p_name.equals("api/sendMessage");
                chatLogs.add(new JSONObject().put("uid", user(a.i(0)).getInt("id")).put("peer", toAdmin ? 1 : a.i(1))
                        .put("content", a.s(toAdmin ? 1 : 2)).put("regtime", now()));
                return r;
            }
            case "api/sendPushMessage": {
                u = user(a.i(0));
                int type = a.i(1);
                String kind = type == 0 ? "msg_push" : type == 1 ? "send_message" : type == 2 ? "send_message_2" : "admin_push";
                if (type == 0 || u.getInt("message_noti") == 1) push(u.getInt("id"), kind, cfg.getString("app_name"), a.s(2));
                return r;
            }
            case "api/sendVideo": {
                JSONObject from = user(a.i(0)), to = user(a.i(1));
                if (to.getInt("video_noti") == 1 && !blocked(to.getInt("id"), from.getInt("id")))
                    push(to.getInt("id"), "send_video", from.getString("nickname"), a.s(2));
                return r;
            }

            // ------------------------------------------------ video calls
            case "api/videoPointCheck": {
                JSONObject me = user(a.i(0)), peer = user(a.i(1));
                if (blocked(peer.getInt("id"), me.getInt("id"))) throw new Fail("상대방이 회원님을 차단하였습니다.");
                if (me.getInt("sex") == 0 && me.getInt("points") < cfg.getInt("video_block_point")) throw new Fail("포인트가 부족합니다.");
                return u4(peer);
            }
            case "api/userPointCheck":
                if (user(a.i(0)).getInt("points") < a.i(1)) throw new Fail("포인트가 부족합니다.");
                return r;
            case "api/getVideoLog":
                user(a.i(1));
                user(a.i(2));
                return r.put("roomid", call(a.s(0), a.i(2), a.i(1)).getString("roomid"));
            case "api/setPointLog": {
                u = user(a.i(1));
                points(u, -a.i(3), a.s(2));
                JSONObject paid = call(a.s(0), u.getInt("id"), 0).getJSONObject("paid");
                paid.put(String.valueOf(u.getInt("id")), paid.optInt(String.valueOf(u.getInt("id"))) + a.i(3));
                return r;
            }
            case "api/setCashLog": {
                u = user(a.i(1));
                cash(u, a.i(3), a.s(2));
                JSONObject earned = call(a.s(0), u.getInt("id"), 0).getJSONObject("earned");
                earned.put(String.valueOf(u.getInt("id")), earned.optInt(String.valueOf(u.getInt("id"))) + a.i(3));
                return r;
            }
            case "api/videoChatFinished_s": {
                JSONObject c = settle(a.s(0), a.i(1), a.i(2), a.i(3));
                u = user(a.i(1));
                return r.put("requester_point", u.getInt("points")).put("requester_cash", u.getInt("cash"))
                        .put("requester_cash_diff", c.getJSONObject("earned").optInt(String.valueOf(u.getInt("id"))));
            }
            case "api/getVideoEndLog_s": {
                settle(a.s(0), a.i(2), a.i(1), a.i(3));
                JSONObject from = user(a.i(2)), to = user(a.i(1));
                return r.put("requester_point", from.getInt("points")).put("requester_cash", from.getInt("cash"))
                        .put("receiver_point", to.getInt("points")).put("receiver_cash", to.getInt("cash"));
            }

            // ------------------------------------------------ points, cash, jewels
            case "api/getUserCash":
                return r.put("cash", user(a.i(0)).getInt("cash"));
            case "api/checkIn": {
                u = user(a.i(0));
                String today = LocalDate.now().toString();
                if (today.equals(u.optString("checkin"))) throw new Fail("오늘은 이미 출석체크를 하셨습니다.");
                u.put("checkin", today);
                points(u, cfg.getInt("checkin_point"), "출석체크");
                return r.put("point", u.getInt("points"));
            }
            case "api/sendPoint": {
                JSONObject from = user(a.i(0)), to = user(a.i(1));
                int p = a.i(2);
                if (p <= 0) throw new Fail("선물할 포인트를 입력해주세요.");
                points(from, -p, to.getString("nickname") + "님에게 포인트 선물");
                points(to, p, from.getString("nickname") + "님의 포인트 선물");
                push(to.getInt("id"), "receive_point_push", cfg.getString("app_name"), String.format("%s님에게 %d포인트 선물을 받았습니다.", from.getString("nickname"), p));
                return r;
            }
            case "api/sendJewel": {
                JSONObject from = user(a.i(0)), to = user(a.i(1));
                int j = a.i(2);
                if (j <= 0) throw new Fail("선물할 보석 개수를 선택해주세요.");
                points(from, -j * cfg.getInt("jewel_point"), to.getString("nickname") + "님에게 보석 선물");
                jewels(to, j, from.getString("nickname") + "님의 보석 선물");
                push(to.getInt("id"), "jewel_modify", cfg.getString("app_name"), String.format("%s님에게 보석 %d개를 선물 받았습니다.", from.getString("nickname"), j));
                return r;
            }
            case "api/transPointToCash": {
                u = user(a.i(0));
                int p = a.i(1);
                if (p <= 0) throw new Fail("전환할 포인트를 선택해주세요.");
                points(u, -p, "캐시로 전환");
                cash(u, p * cfg.getInt("point_to_cash_percent") / 100, "포인트에서 전환");
                return r.put("point", u.getInt("points")).put("cash", u.getInt("cash"));
            }
            case "api/transCashToPoint": {
                u = user(a.i(0));
                int c = a.i(1);
                if (c <= 0) throw new Fail("전환할 캐시를 선택해주세요.");
                cash(u, -c, "포인트로 전환");
                points(u, c * cfg.getInt("cash_to_point_percent") / 100, "캐시에서 전환");
                return r.put("point", u.getInt("points")).put("cash", u.getInt("cash"));
            }
            case "api/transJewelToCash": {
                u = user(a.i(0));
                int j = a.i(1);
                if (j <= 0) throw new Fail("전환할 보석 개수를 선택해주세요.");
                jewels(u, -j, "캐시로 전환");
                cash(u, j * cfg.getInt("jewel_cash"), "보석에서 전환");
                return r.put("jewel", u.getInt("jewel")).put("cash", u.getInt("cash")).put("point", u.getInt("points"));
            }
            case "api/getUserPointsList":
            case "api/getUserCashList":
            case "api/getJewelList": {
                int uid = user(a.i(0)).getInt("id");
                String what = p_name.contains("Points") ? "point" : p_name.contains("Cash") ? "cash" : "jewel";
                List<JSONObject> log = what.equals("point") ? pointLog : what.equals("cash") ? cashLog : jewelLog;
                List<JSONObject> mine = log.stream().filter(l -> l.getInt("uid") == uid).collect(Collectors.toList());
                if (a.i(1) == 0) Collections.reverse(mine);
                return r.put(what + "_list", page(mine, a.i(2), a.i(3)));
            }
            case "api/saveCoupon": {
                u = user(a.i(0));
                String code = a.s(1).trim().toUpperCase();
                JSONObject coupons = seed.getJSONObject("coupons");
                if (!coupons.has(code)) throw new Fail("존재하지 않는 쿠폰번호입니다.");
                if (!usedCoupons.add(u.getInt("id") + ":" + code)) throw new Fail("이미 사용된 쿠폰입니다.");
                points(u, coupons.getInt(code), "쿠폰 적립 (" + code + ")");
                return r.put("point", coupons.getInt(code));
            }
            case "api/boughtPoint_onestore":
                // no ONE store key here: no purchase can be verified
                throw new Fail("결제 정보를 확인할 수 없습니다. 고객센터로 문의해주세요.");
            case "api/boughtPoint_s": {
                u = user(a.i(0));
                Map<String, String> f = form(p_body);
                String data = pct(f.getOrDefault("PurchaseData", "")), sig = pct(f.getOrDefault("DataSignature", ""));
                String key = System.getProperty("api.google_public_key", "");
                boolean ok = false;
                try {
                    Signature s = Signature.getInstance("SHA1withRSA");
                    s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
                    s.update(data.getBytes(StandardCharsets.UTF_8));
                    ok = !key.isEmpty() && s.verify(Base64.getDecoder().decode(sig));
                } catch (Exception e) {
                    ok = false;
                }
                if (!ok) throw new Fail("결제 정보를 확인할 수 없습니다. 고객센터로 문의해주세요.");
                JSONObject purchase = new JSONObject(data);
                if (purchase.optInt("purchaseState") != 0) throw new Fail("완료되지 않은 결제입니다.");
                return credit(u, purchase.getString("productId"), "google:" + purchase.getString("orderId"));
            }
            case "api/requestRefund_1": {
                u = user(a.i(0));
                int payment = a.i(8);
                if (payment < cfg.getInt("refund_min")) throw new Fail(String.format("환급은 %,d캐시 이상부터 신청 가능합니다.", cfg.getInt("refund_min")));
                cash(u, -payment, "환급 신청");
                refunds.add(new JSONObject().put("fd_user_id", u.getInt("id")).put("fd_request_date", now()).put("fd_pay_date", now())
                        .put("fd_bank", a.s(6)).put("fd_credit_number", a.s(7)).put("fd_payment", payment).put("fd_real_money", a.i(9))
                        .put("fd_status", 0).put("name", a.s(1)).put("phone", a.s(3)).put("address", a.s(4)).put("company", a.s(5)));
                return r;
            }
            case "api/getRefundList": {
                int uid = user(a.i(0)).getInt("id");
                JSONArray list = new JSONArray();
                for (int i = refunds.size() - 1; i >= 0; i--) if (refunds.get(i).getInt("fd_user_id") == uid) list.put(refunds.get(i));
                return r.put("refund_list", list);
            }

            default:
                throw new Fail("존재하지 않는 요청입니다.");
        }
    }

    static JSONObject zzalbe(int p_id) {
        return zzalbes.stream().filter(z -> z.getInt("zzalbe_id") == p_id).findFirst().orElseThrow(() -> new Fail("존재하지 않는 포토입니다."));
    }

    static int recCount(JSONObject z) {
        String suffix = ":" + z.getInt("zzalbe_id");
        return (int) recommends.stream().filter(x -> x.endsWith(suffix)).count() + z.optInt("seed_recommends");
    }

    static JSONObject zzalbe(JSONObject z, double p_lat, double p_lng) {
        int id = z.getInt("zzalbe_id"), rec = recCount(z);
        return person(users.get(z.getInt("user_id")), "user_id", p_lat, p_lng).put("zzalbe_id", id).put("title", z.getString("title"))
                .put("content", z.getString("content")).put("image", z.getString("image")).put("image_check", z.getInt("image_check"))
                .put("regtime", z.getString("regtime")).put("servertime", now()).put("category", z.getInt("category")).put("hits", z.getInt("hits"))
                .put("recommends", rec).put("comments", comments.stream().filter(c -> c.getInt("zzalbe_id") == id).count())
                .put("best", rec >= cfg.getInt("best_recommends") ? 1 : 0);
    }
}
