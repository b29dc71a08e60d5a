/*
 * Stand-in for the Walkle app's own HTTP server (the real one is not available).
 * Everything is kept in memory; it exists for tests and for starting the app against it.
 * It serves the form-encoded POST APIs under /walkle/ that the app's NetworkAPI names, plus
 * GET /walkle/img/<id> for uploaded profile photos. JDK HttpServer + Gson only.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

public final class AppServer {

    private static final String DEFAULT_LATEST_VERSION = "1.0.0";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=kr.co.obsavia.walkle";
    private static final int REPLIES_IN_LIST = 5;
    private static final int RANDOM_USERS = 20;
    private static final class User {
        final String id;
        String mail;          // null for Facebook-only accounts
        byte[] pw;            // decoded password bytes
        String name = "";
        String fid;           // Facebook id, null when not linked
        byte[] photo;         // JPEG bytes, null when none
        int photoVersion;
        int today, week, total;
        String best = "", updateDate = "";
        boolean closed;
        String token = "", rcvYn = "Y";
        final Set<String> favorites = new LinkedHashSet<String>();
        final Set<String> fbFriends = new HashSet<String>();

        User(String id) { this.id = id; }
    }

    /** A comment (parent == null) or a reply to a comment. */
    private static final class Post {
        final long seq;
        final String boardId, writerId, regDate, content;
        final Long parent;
        final int record;

        Post(long seq, String boardId, String writerId, Long parent, String regDate, String content, int record) {
            this.seq = seq; this.boardId = boardId; this.writerId = writerId; this.parent = parent;
            this.regDate = regDate; this.content = content; this.record = record;
        }
    }

    /** Ends a request with the given resultCode. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    private static final class Req {
        final Map<String, String> params;
        final String host;
        Req(Map<String, String> params, String host) { this.params = params; this.host = host; }
        String get(String key) { return params.get(key); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Req, JsonObject>> apis = new HashMap<String, Function<Req, JsonObject>>();
    private final HttpServer server;
    private final ExecutorService executor;

    // All state below is guarded by lock.
    private final Object lock = new Object();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>(); // ascending seq
    private long nextUserId = 1, nextSeq = 1;
    private String latestVersion;
    private boolean forceUpdate;

    private AppServer(int port) throws IOException {
        String latest = System.getProperty("standin.latestVersion", "").trim();
        latestVersion = latest.isEmpty() ? DEFAULT_LATEST_VERSION : latest;
        forceUpdate = Boolean.parseBoolean(System.getProperty("standin.forceUpdate", "false").trim());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        apis.put("checkUpdate", this::checkUpdate);
        apis.put("join", this::join);
        apis.put("login_mail", this::loginMail);
        apis.put("login_fb", this::loginFb);
        apis.put("linkFacebook", this::linkFacebook);
        apis.put("recordUpdate", this::recordUpdate);
        apis.put("friendList", this::friendList);
        apis.put("randomUserList", this::randomUserList);
        apis.put("searchUser", this::searchUser);
        apis.put("friendAdd", r -> friendAdd(r, true));
        apis.put("friendDelete", r -> friendAdd(r, false));
        apis.put("friendSync", this::friendSync);
        apis.put("updateToken", this::updateToken);
        apis.put("updateTokenAndRcvYn", this::updateTokenAndRcvYn);
        apis.put("getMyProfile", r -> { User u = user(r, "id"); return profile(ok(), u, u, r.host); });
        apis.put("getUserProfile", r -> profile(ok(), user(r, "find_id"), user(r, "id"), r.host));
        apis.put("setClosed", this::setClosed);
        apis.put("updateProfile", this::updateProfile);
        apis.put("delete-account", this::deleteAccount);
        apis.put("newCommentList", this::commentList);
        apis.put("newCommentWrite", this::commentWrite);
        apis.put("newCommentDelete", this::commentDelete);
        apis.put("newCommentFullThread", this::commentFullThread);
        server.setExecutor(executor);
        server.createContext("/walkle/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/walkle/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void setLatestVersion(String latestVersion, boolean forceUpdate) {
        Objects.requireNonNull(latestVersion, "latestVersion");
        synchronized (lock) {
            this.latestVersion = latestVersion;
            this.forceUpdate = forceUpdate;
        }
    }

    /** Clears all accounts, favourites, comments and photos (the update settings stay). */
    public void reset() {
        synchronized (lock) {
            users.clear();
            posts.clear();
            nextUserId = 1;
            nextSeq = 1;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 6060);
        System.out.println(s.baseUrl());
        Thread.currentThread().join(); // serve until killed
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/walkle/".length());
            if (path.startsWith("img/") && "GET".equals(ex.getRequestMethod())) {
                byte[] img;
                synchronized (lock) {
                    User u = users.get(path.substring(4));
                    img = u == null ? null : u.photo;
                }
                if (img == null) send(ex, 404, "text/plain; charset=UTF-8", "no photo".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", img);
                return;
            }
            if (!apis.containsKey(path)) {
                sendJson(ex, 404, result("300", "unknown path"));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 405, result("300", "POST only"));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + getPort();
            JsonObject answer;
            synchronized (lock) {
                answer = dispatch(path, new Req(params, host));
            }
            sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, result("300", "server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** application/x-www-form-urlencoded, UTF-8; keys already present are kept. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = lenientDecode(i < 0 ? pair : pair.substring(0, i));
            String v = lenientDecode(i < 0 ? "" : pair.substring(i + 1));
            if (!into.containsKey(k)) into.put(k, v);
        }
    }

    /** URL-decodes as UTF-8; text that is not valid URL encoding is kept as it is. */
    private static String lenientDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private JsonObject dispatch(String api, Req r) {
        if (forceUpdate && compareVersions(r.get("version"), latestVersion) < 0) {
            JsonObject o = result("999", "update required");
            putUpdateKeys(o, true, true);
            return o;
        }
        try {
            return apis.get(api).apply(r);
        } catch (Fail f) {
            return result(f.code, f.getMessage());
        }
    }

    // ---------------------------------------------------------------- APIs

    private JsonObject checkUpdate(Req r) {
        boolean newer = compareVersions(r.get("version"), latestVersion) < 0;
        JsonObject o = ok();
        putUpdateKeys(o, newer, newer && forceUpdate);
        return o;
    }

    private void putUpdateKeys(JsonObject o, boolean hasNew, boolean forced) {
        o.addProperty("hasNewVersion", hasNew);
        o.addProperty("isForceUpdate", forced);
        o.addProperty("updateMSG", hasNew ? "Version " + latestVersion + " is available." : "");
        o.addProperty("updateURL", STORE_URL);
    }

    private JsonObject join(Req r) {
        String mail = need(r, "mail").trim().toLowerCase(Locale.ROOT);
        byte[] pw = base64(need(r, "pw"), "300", "bad pw");
        String name = lenientDecode(need(r, "name"));
        if (name.isEmpty()) throw new Fail("300", "missing name");
        byte[] photo = photoParam(r);
        for (User u : users.values()) {
            if (mail.equals(u.mail)) throw new Fail("445", "mail already used");
        }
        User u = newUser(name);
        u.mail = mail;
        u.pw = pw;
        setPhoto(u, photo);
        return profile(ok(), u, u, r.host);
    }

    private JsonObject loginMail(Req r) {
        String mail = need(r, "mail").trim().toLowerCase(Locale.ROOT);
        byte[] pw = base64(need(r, "pw"), "808", "login failed");
        for (User u : users.values()) {
            if (mail.equals(u.mail) && Arrays.equals(u.pw, pw)) return profile(ok(), u, u, r.host);
        }
        throw new Fail("808", "login failed");
    }

    private JsonObject loginFb(Req r) {
        String fid = need(r, "fid").trim();
        User u = userByFid(fid);
        if (u == null) {
            byte[] photo = photoParam(r);
            String name = r.get("name");
            u = newUser(name == null ? "" : name);   // sent without the extra encoding
            u.fid = fid;
            setPhoto(u, photo);
        }
        return profile(ok(), u, u, r.host);
    }

    private JsonObject linkFacebook(Req r) {
        User u = user(r, "id");
        String fid = need(r, "fid").trim();
        User other = userByFid(fid);
        if (other != null && other != u) throw new Fail("300", "fid linked to another account");
        u.fid = fid;
        return profile(ok(), u, u, r.host);
    }

    private JsonObject recordUpdate(Req r) {
        User u = user(r, "id");
        int today = intParam(r, "today_record", null);
        int week = intParam(r, "this_week_record", null);
        int total = intParam(r, "total_record", null);
        String best = r.get("best_record");
        u.today = today;
        u.week = week;
        u.total = total;
        u.best = best == null ? "" : best;
        u.updateDate = now();
        JsonObject o = ok();
        o.addProperty("updateDate", u.updateDate);
        return o;
    }

    private JsonObject friendList(Req r) {
        User u = user(r, "id");
        JsonArray arr = new JsonArray();
        for (String id : u.favorites) {
            User f = users.get(id);
            if (f != null) arr.add(profile(new JsonObject(), f, u, r.host));
        }
        JsonObject o = ok();
        o.add("friendList", arr);
        return o;
    }

    private JsonObject randomUserList(Req r) {
        User u = user(r, "id");
        List<User> others = new ArrayList<User>(users.values());
        others.remove(u);
        Collections.shuffle(others, ThreadLocalRandom.current());
        JsonArray arr = new JsonArray();
        for (User o : others.subList(0, Math.min(RANDOM_USERS, others.size()))) arr.add(profile(new JsonObject(), o, u, r.host));
        JsonObject o = ok();
        o.add("randomUserList", arr);
        return o;
    }

    private JsonObject searchUser(Req r) {
        User u = user(r, "id");
        String keyword = lenientDecode(need(r, "keyword")).toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) throw new Fail("300", "missing keyword");
        int offset = Math.max(0, intParam(r, "offset", 0));
        int limit = Math.max(0, intParam(r, "limit", 20));
        List<User> found = new ArrayList<User>();
        for (User o : users.values()) {
            if (o.name.toLowerCase(Locale.ROOT).contains(keyword)) found.add(o);
        }
        Collections.sort(found, (a, b) -> {
            int c = a.name.compareToIgnoreCase(b.name);
            if (c == 0) c = a.name.compareTo(b.name);
            return c != 0 ? c : Long.compare(Long.parseLong(a.id), Long.parseLong(b.id));
        });
        JsonArray arr = new JsonArray();
        for (int i = offset; i < found.size() && i < (long) offset + limit; i++) arr.add(profile(new JsonObject(), found.get(i), u, r.host));
        JsonObject o = ok();
        o.add("searchList", arr);
        return o;
    }

    private JsonObject friendAdd(Req r, boolean add) {
        User u = user(r, "id");
        User f = user(r, "friend_id");
        if (add) {
            if (f == u) throw new Fail("300", "cannot add yourself");
            u.favorites.add(f.id);
        } else {
            u.favorites.remove(f.id);
        }
        return ok();
    }

    private JsonObject friendSync(Req r) {
        User u = user(r, "id");
        String list = r.get("fidList");
        if (list != null) {
            for (String fid : list.split(",")) {
                User f = fid.trim().isEmpty() ? null : userByFid(fid.trim());
                if (f == null || f == u) continue;
                u.fbFriends.add(f.id);
                f.fbFriends.add(u.id);
                u.favorites.add(f.id);
            }
        }
        return ok();
    }

    private JsonObject updateToken(Req r) {
        User u = user(r, "id");
        u.token = need(r, "token");
        return ok();
    }

    private JsonObject updateTokenAndRcvYn(Req r) {
        User u = user(r, "id");
        String yn = need(r, "rcv_yn").trim().toUpperCase(Locale.ROOT);
        if (!yn.equals("Y") && !yn.equals("N")) throw new Fail("300", "bad rcv_yn");
        u.rcvYn = yn;
        String token = r.get("token");
        if (token != null && !token.isEmpty()) u.token = token;
        return ok();
    }

    private JsonObject setClosed(Req r) {
        User u = user(r, "id");
        String v = need(r, "isClosed").trim();
        if (v.equalsIgnoreCase("true")) u.closed = true;
        else if (v.equalsIgnoreCase("false")) u.closed = false;
        else throw new Fail("300", "bad isClosed");
        return ok();
    }

    private JsonObject updateProfile(Req r) {
        User u = user(r, "id");
        byte[] photo = photoParam(r);
        String name = r.get("name");
        if (name != null) {
            name = lenientDecode(name);
            if (!name.isEmpty()) u.name = name;
        }
        setPhoto(u, photo);
        return profile(ok(), u, u, r.host);
    }

    private JsonObject deleteAccount(Req r) {
        User u = user(r, "id");
        users.remove(u.id);
        for (User o : users.values()) {
            o.favorites.remove(u.id);
            o.fbFriends.remove(u.id);
        }
        posts.values().removeIf(p -> p.boardId.equals(u.id) || p.writerId.equals(u.id));
        posts.values().removeIf(p -> p.parent != null && !posts.containsKey(p.parent));
        return ok();
    }

    private JsonObject commentList(Req r) {
        User board = user(r, "id");
        int offset = Math.max(0, intParam(r, "offset", 0));
        int limit = Math.max(0, intParam(r, "limit", 20));
        List<Post> comments = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.parent == null && p.boardId.equals(board.id)) comments.add(p);
        }
        Collections.reverse(comments); // newest first
        JsonArray arr = new JsonArray();
        for (int i = offset; i < comments.size() && i < (long) offset + limit; i++) {
            Post c = comments.get(i);
            List<Post> replies = repliesOf(c.seq);
            arr.add(commentJson(new JsonObject(), c, replies.size(), r.host));
            for (Post reply : replies.subList(0, Math.min(REPLIES_IN_LIST, replies.size()))) {
                arr.add(commentJson(new JsonObject(), reply, 0, r.host));
            }
        }
        JsonObject o = ok();
        o.add("commentList", arr);
        return o;
    }

    private JsonObject commentWrite(Req r) {
        User board = user(r, "id");
        User writer = user(r, "writer_id");
        String content = lenientDecode(need(r, "content"));
        String ref = r.get("ref_seq");
        Long parent = null;
        String boardId = board.id;
        if (ref != null && !ref.trim().isEmpty()) {
            Post p = post(ref);
            if (p.parent != null) p = posts.get(p.parent);
            parent = p.seq;
            boardId = p.boardId;
        }
        long seq = nextSeq++;
        posts.put(seq, new Post(seq, boardId, writer.id, parent, now(), content, writer.today));
        return ok();
    }

    private JsonObject commentDelete(Req r) {
        Post p = post(need(r, "seq"));
        String flag = r.get("isComment");
        if (flag != null && !flag.isEmpty()) {
            if (!flag.equals("1") && !flag.equals("0")) throw new Fail("300", "bad isComment");
            if (flag.equals("1") != (p.parent == null)) {
                throw new Fail("300", flag.equals("1") ? "not a comment" : "not a reply");
            }
        }
        posts.remove(p.seq);
        if (p.parent == null) posts.values().removeIf(x -> x.parent != null && x.parent == p.seq);
        return ok();
    }

    private JsonObject commentFullThread(Req r) {
        Post p = post(need(r, "seq"));
        if (p.parent != null) p = posts.get(p.parent);
        List<Post> replies = repliesOf(p.seq);
        JsonObject o = commentJson(ok(), p, replies.size(), r.host);
        JsonArray arr = new JsonArray();
        for (Post reply : replies) arr.add(commentJson(new JsonObject(), reply, 0, r.host));
        o.add("reply", arr);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", msg);
        return o;
    }

    private static JsonObject ok() { return result("1", "success"); }

    private static String need(Req r, String key) {
        String v = r.get(key);
        if (v == null || v.isEmpty()) throw new Fail("300", "missing " + key);
        return v;
    }

    private static int intParam(Req r, String key, Integer dflt) {
        String v = r.get(key);
        if (v == null || v.trim().isEmpty()) {
            if (dflt == null) throw new Fail("300", "missing " + key);
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("300", "bad " + key);
        }
    }

    private User user(Req r, String key) {
        User u = users.get(need(r, key).trim());
        if (u == null) throw new Fail("300", "unknown user");
        return u;
    }

    private User userByFid(String fid) {
        for (User u : users.values()) {
            if (fid.equals(u.fid)) return u;
        }
        return null;
    }

    private Post post(String seq) {
        Post p = null;
        try {
            p = posts.get(Long.parseLong(seq.trim()));
        } catch (NumberFormatException ignored) {
            // falls through to unknown comment
        }
        if (p == null) throw new Fail("300", "unknown comment");
        return p;
    }

    private List<Post> repliesOf(long seq) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.parent != null && p.parent == seq) list.add(p);
        }
        return list; // oldest first
    }

    private User newUser(String name) {
        User u = new User(String.valueOf(nextUserId++));
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private static byte[] base64(String s, String failCode, String failMsg) {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Fail(failCode, failMsg);
        }
    }

    /** The decoded "img" parameter, or null when it is absent or empty. */
    private static byte[] photoParam(Req r) {
        String img = r.get("img");
        if (img == null || img.trim().isEmpty()) return null;
        byte[] b = base64(img, "300", "bad img");
        return b.length == 0 ? null : b;
    }

    private static void setPhoto(User u, byte[] photo) {
        if (photo == null) return;
        u.photo = photo;
        u.photoVersion++;
    }

    private static String photoUrl(User u, String host) {
        return u.photo == null ? "" : "http://" + host + "/walkle/img/" + u.id + "?v=" + u.photoVersion;
    }

    /** The profile of u as the asker sees it: a closed user's record is hidden from others. */
    private static JsonObject profile(JsonObject o, User u, User asker, String host) {
        boolean hidden = u.closed && asker != u;
        JsonObject rec = new JsonObject();
        rec.addProperty("today_record", hidden ? 0 : u.today);
        rec.addProperty("this_week_record", hidden ? 0 : u.week);
        rec.addProperty("total_record", hidden ? 0 : u.total);
        rec.addProperty("best_record", hidden ? "" : u.best);
        rec.addProperty("updateDate", hidden ? "" : u.updateDate);
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("img", photoUrl(u, host));
        o.add("record", rec);
        o.addProperty("isClosed", u.closed);
        o.addProperty("isFacebook_flag", asker != null && asker.fbFriends.contains(u.id));
        o.addProperty("has_fid", u.fid != null);
        o.addProperty("is_favorite", asker != null && asker.favorites.contains(u.id));
        o.addProperty("rcv_yn", u.rcvYn);
        return o;
    }

    private JsonObject commentJson(JsonObject o, Post p, int replySize, String host) {
        User w = users.get(p.writerId);
        o.addProperty("seq", String.valueOf(p.seq));
        o.addProperty("writer_id", p.writerId);
        o.addProperty("writer_name", w == null ? "" : w.name);
        o.addProperty("writer_img", w == null ? "" : photoUrl(w, host));
        o.addProperty("reg_date", p.regDate);
        o.addProperty("content", p.content);
        o.addProperty("record", p.record);
        o.addProperty("is_footPrint", false);
        o.addProperty("isComment", p.parent == null);
        o.add("reply", new JsonArray());
        o.addProperty("replySize", replySize);
        return o;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** Compares dotted version numbers numerically ("1.10" > "1.9"); a missing version compares equal. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null || a.trim().isEmpty()) return 0;
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        long n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)) && n < Long.MAX_VALUE / 10 - 10; i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }
}
