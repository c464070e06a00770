/*
 * Stand-in for the app's own backend servers (settings and weather, captcha record/validation, ad-block hit
 * log and filter lists, news actions, stats, update check, news/video/gallery lists, news details,
 * recommendation reports), which can't be had here. Tests run it on loopback in-process; the app
 * sends every request here keeping path and query, so it routes by path only. Answers come from
 * the request and from stub-data.properties next to this file. Plain JDK, no third-party code.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One request as received. params = decoded query parameters plus form/multipart fields. */
    public static final class Recorded {
        public final String method, path, query;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, List<String>> headers; // case-insensitive keys

        Recorded(String method, String path, String query, Map<String, String> params, byte[] body,
                 Map<String, List<String>> headers) {
            this.method = method; this.path = path; this.query = query;
            this.params = params; this.body = body; this.headers = headers;
        }

        public String param(String name) { return params.get(name); }

        @Override public String toString() { return method + " " + path + (query == null ? "" : "?" + query) + " " + params; }
    }

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Properties data;
    private final List<Recorded> log = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextLogId;
    private Map<String, String[]> bookmarks;   // bookmark sync: timestamp -> its fields, kept while running

    private StubServer(Properties data) throws IOException {
        this.data = data;
        this.nextLogId = new AtomicInteger(Integer.parseInt(data.getProperty("captcha.firstlogid", "1").trim()));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Binds 127.0.0.1 on a free port and returns the running server. */
    public static StubServer start() {
        try {
            return new StubServer(loadData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Every request received for this exact path, oldest first. */
    public List<Recorded> requests(String path) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : log) if (r.path.equals(path)) out.add(r);
        return out;
    }

    /** Every request received, oldest first. */
    public List<Recorded> requests() { return new ArrayList<>(log); }

    /** Serves bytes at GET /files/name. */
    public void putFile(String name, byte[] bytes) { files.put(name, bytes.clone()); }

    /** Overrides one value of the data file for this server. */
    public void setData(String key, String value) { data.setProperty(key, value); }

    private static Properties loadData() throws IOException {
        Properties p = new Properties();
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("server/stub-data.properties");
        if (in == null) in = Files.newInputStream(Path.of("stubs/server/stub-data.properties"));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(reader);
        }
        return p;
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = new LinkedHashMap<>();
            parseUrlEncoded(query, params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(body, type, params);
            else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, List.copyOf(v)));
            Recorded r = new Recorded(ex.getRequestMethod(), path, query, Collections.unmodifiableMap(params), body,
                    Collections.unmodifiableMap(headers));
            log.add(r);
            route(ex, r);
        }
    }

    private void route(HttpExchange ex, Recorded r) throws IOException {
        String p = r.path.toLowerCase(Locale.ROOT);
        if (r.path.startsWith("/files/")) {
            byte[] bytes = "GET".equals(r.method) ? files.get(r.path.substring("/files/".length())) : null;
            if (bytes == null) sendEmpty(ex, 404);
            else send(ex, 200, "application/octet-stream", bytes);
        } else if (p.equals("/appsettings.ashx") || p.equals("/websites/appsettings.ashx")) {
            appSettings(ex, r);
        } else if (p.equals("/wyservice/wyverifycodedatarecord")) {
            // The app reads code (1 = ok) and result.logid, then sends that logid on later reports.
            if (empty(r.param("deviceId"))) { send(ex, 200, JSON, "{\"code\":0,\"result\":{}}"); return; }
            int asked = parseInt(r.param("logId"));
            int logId = asked > 0 ? asked : nextLogId.getAndIncrement();
            send(ex, 200, JSON, "{\"code\":1,\"result\":{\"logid\":" + logId + "}}");
        } else if (p.equals("/wyservice/wyverificationcode") && "POST".equals(r.method)) {
            // The app stores result.bparam as its "black device" flag: a passed captcha clears it.
            String token = r.param("NECaptchaValidate");
            boolean passed = !empty(token) && !list("captcha.failtokens").contains(token);
            send(ex, 200, JSON, "{\"code\":" + (passed ? 1 : 0) + ",\"result\":{\"bparam\":" + !passed + "}}");
        } else if (p.equals("/service/addabphitlog") && "POST".equals(r.method)) {
            // Any 2xx body counts as success and makes the app clear its stored hits.
            if (empty(r.param("abpjson"))) sendEmpty(ex, 400);
            else send(ex, 200, TEXT, data.getProperty("abphitlog.answer", "1"));
        } else if (p.equals("/service/addnewsaction_v3") && "POST".equals(r.method)) {
            // The app parses {"code":N} and clears its buffer only on code 1.
            boolean ok = !empty(r.param("jsondata")) && !empty(r.param("deviceid"));
            send(ex, 200, JSON, "{\"code\":" + (ok ? 1 : 0) + "}");
        } else if (p.equals("/service/addrecaction") && "POST".equals(r.method)) {
            send(ex, 200, JSON, "{\"code\":" + (empty(r.param("jsondata")) ? 0 : 1) + "}");
        } else if (p.equals("/service/getnewslistforsafebrowserv2")) {
            // A JSON array of the channel's items; the app takes an empty page as the end.
            String t = r.param("typeId") == null ? "0" : r.param("typeId");
            send(ex, 200, JSON, page("news", t, r.param("Pnum"), r.param("Size")));
        } else if (p.equals("/service/getnewsdetails")) {
            // newsid is "<channel>-<item>" as the list hands it out; any other id is unknown.
            String id = r.param("newsid") == null ? "" : r.param("newsid"), t = id.replaceAll("-[0-9]+$", "");
            int i = t.length() < id.length() ? parseInt(id.substring(t.length() + 1)) : 0;
            boolean known = !t.isEmpty() && i >= 1 && i <= count("news", t) && id.equals(t + "-" + i);
            send(ex, 200, JSON, known ? "{\"code\":1,\"result\":" + fill("news.details", t, i) + "}" : "{\"code\":0}");
        } else if (p.equals("/video/getvideolisttobrowser")) {
            send(ex, 200, JSON, "{\"result\":" + page("video", "", r.param("index"), r.param("size")) + "}");
        } else if (p.equals("/pic/getpiclistbytypeid")) {
            String t = r.param("pictypeid") == null ? "" : r.param("pictypeid");
            int size = parseInt(r.param("nowUnHandSize")) > 0 ? parseInt(r.param("nowUnHandSize")) : 10;
            send(ex, 200, JSON, "{\"code\":1,\"nowUnHandSize\":" + Math.min(size, count("pic", t))
                    + ",\"result\":" + page("pic", t, "1", String.valueOf(size)) + "}");
        } else if (p.equals("/productmanager/service/openadvt.asmx/checknewversion")) {
            checkNewVersion(ex, r);
        } else if (p.endsWith(".txt") && p.indexOf('/', 1) < 0 && "GET".equals(r.method)) {
            // The Adblock Plus filter lists (https://abp.filters.example/<name>.txt): abp.list.<name>,
            // else abp.list for the list named after the package.
            String name = r.path.substring(1, r.path.length() - 4);
            send(ex, 200, TEXT, data.getProperty("abp.list." + name, data.getProperty("abp.list", "")));
        } else if (p.equals("/browser/cancellogout")) {
            // Withdrawing an account's cancellation: code 1 for a known uid, else the server's msg.
            send(ex, 200, JSON, empty(r.param("uid")) ? "{\"code\":0,\"msg\":\"\"}" : "{\"code\":1}");
        } else if (p.equals("/service/opendata.asmx/recordsitedatamonitor")) {
            send(ex, 200, TEXT, data.getProperty("sitemonitor.answer", "ok"));
        } else if (p.length() > 1 && p.indexOf('/', 1) < 0 && list("stats.types").contains(p.substring(1))) {
            send(ex, 200, TEXT, data.getProperty("stats.answer", "ok"));
        } else {
            sendEmpty(ex, 404);
        }
    }

    /** AppSettings.ashx answers by its type parameter; unknown types are 404 like unknown paths. */
    private void appSettings(HttpExchange ex, Recorded r) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        parseUrlEncoded(r.query, query); // a query parameter wins over a form field of its name
        String type = query.getOrDefault("type", r.param("type")), pkg = paramIgnoreCase(r, "packagename");
        if ("23".equals(type) || "24".equals(type)) { bookmarkSync(ex, r, type); return; }
        String answer = pkg == null ? null : data.getProperty("appsettings." + type + "." + pkg);
        if (answer == null) answer = data.getProperty("appsettings." + type);
        if ("41".equals(type)) { // city search: the kept "district,city" entries that hold the key
            StringJoiner found = new StringJoiner(",", "[", "]");
            for (String c : answer.split("\\|")) if (!empty(r.param("key")) && c.contains(r.param("key"))) found.add("\"" + c + "\"");
            answer = found.toString();
        }
        if (type == null || answer == null) { sendEmpty(ex, 404); return; }
        String device = r.param("device");
        answer = answer.replace("${blackdevice}", device != null && list("blackdevices").contains(device) ? "1" : "0");
        // weather (type 19): ${place} is the request's area, else its city, else weather.city (the server's
        // guess by address); any other ${name} is the request's parameter of that name
        String place = !empty(r.param("area")) ? r.param("area") : !empty(r.param("city")) ? r.param("city") : data.getProperty("weather.city", "");
        Matcher m = Pattern.compile("\\$\\{(\\w+)}").matcher(answer.replace("${place}", place));
        StringBuilder filled = new StringBuilder();
        while (m.find()) m.appendReplacement(filled, Matcher.quoteReplacement(empty(r.param(m.group(1))) ? "" : r.param(m.group(1))));
        answer = m.appendTail(filled).toString();
        send(ex, 200, answer.startsWith("{") || answer.startsWith("[") ? JSON : TEXT, answer);
    }

    /**
     * The update check: a version code below the kept one gets the kept version (success "1"),
     * with its APK served here at /files/<update.apkfile>; otherwise success "0".
     */
    private void checkNewVersion(HttpExchange ex, Recorded r) throws IOException {
        if (parseInt(r.param("versioncode")) >= parseInt(data.getProperty("update.versioncode"))) {
            send(ex, 200, JSON, "{\"success\":\"0\"}");
            return;
        }
        String mustUpdate = Boolean.parseBoolean(data.getProperty("update.mustupdate")) ? ",\"mustupdate\":\"1\"" : "";
        send(ex, 200, JSON, "{\"success\":\"1\",\"apkid\":\"" + data.getProperty("update.apkid", "1") + "\""
                + ",\"apkurl\":\"" + baseUrl() + "/files/" + data.getProperty("update.apkfile") + "\",\"googleurl\":\"\""
                + ",\"isself\":\"true\",\"versionname\":\"" + data.getProperty("update.versionname") + "\""
                + ",\"descripton\":\"" + data.getProperty("update.description", "") + "\"" + mustUpdate + "}");
    }

    /**
     * Bookmark sync, signed (sign = md5 of "id=..&usertype=..&packagename=..", else code 0). The
     * server keeps sync.bookmarks (timestamp|title|url|filetype|parentfileid|orderby; ...). Type 23
     * gets the app's "timestamp" list and answers the kept rows it lacks ("add", one array a field,
     * titles URL-encoded) and its timestamps the server lacks ("notin"). Type 24 uploads rows
     * (fields comma-terminated, titles URL-encoded, commas in URLs as ^), kept from then on, and
     * deletes "deltimestamp"; it answers {"code":"1"}.
     */
    private synchronized void bookmarkSync(HttpExchange ex, Recorded r, String type) throws IOException {
        String key = "id=" + r.param("id") + "&usertype=" + r.param("usertype") + "&packagename=" + r.param("packagename");
        if (!md5(key).equals(r.param("sign"))) { send(ex, 200, JSON, "{\"code\":0}"); return; }
        if (bookmarks == null) {
            bookmarks = new LinkedHashMap<>();
            for (String row : data.getProperty("sync.bookmarks", "").split(";")) {
                if (!row.isBlank()) bookmarks.put(row.trim().split("\\|")[0], row.trim().split("\\|", -1));
            }
        }
        List<String> sent = List.of(r.param("timestamp") == null ? new String[0] : r.param("timestamp").split(","));
        if ("24".equals(type)) {
            String[][] f = new String[6][];
            String[] names = {"timestamp", "title", "url", "filetype", "parentfileid", "orderby"};
            for (int k = 0; k < 6; k++) f[k] = (r.param(names[k]) == null ? "" : r.param(names[k])).split(",", -1);
            for (int i = 0; i < sent.size() && !sent.get(i).isEmpty(); i++) {
                bookmarks.put(sent.get(i), new String[]{sent.get(i), decode(f[1][i]), f[2][i].replace('^', ','), f[3][i], f[4][i], f[5][i]});
            }
            for (String gone : (r.param("deltimestamp") == null ? "" : r.param("deltimestamp")).split(",")) bookmarks.remove(gone);
            send(ex, 200, JSON, "{\"code\":\"1\"}");
            return;
        }
        StringJoiner[] add = new StringJoiner[6];
        for (int k = 0; k < 6; k++) add[k] = new StringJoiner(",", "[", "]");
        for (String[] b : bookmarks.values()) {
            if (sent.contains(b[0])) continue;
            add[0].add(b[0]);
            add[1].add("\"" + java.net.URLEncoder.encode(b[1], StandardCharsets.UTF_8) + "\"");
            add[2].add("\"" + b[2] + "\"");
            for (int k = 3; k < 6; k++) add[k].add(b[k]);
        }
        StringJoiner notin = new StringJoiner(",", "[", "]");
        for (String t : sent) if (!t.isEmpty() && !bookmarks.containsKey(t)) notin.add(t);
        send(ex, 200, JSON, "{\"code\":1,\"add\":{\"timestamp\":" + add[0] + ",\"title\":" + add[1] + ",\"url\":" + add[2]
                + ",\"filetype\":" + add[3] + ",\"parentfileid\":" + add[4] + ",\"orderby\":" + add[5] + "},\"notin\":" + notin + "}");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ kept lists

    /** How many items <kind>.item makes for channel t: <kind>.count.<t>, else <kind>.count; none for an odd t. */
    private int count(String kind, String t) {
        return t.matches("\\w*") ? parseInt(data.getProperty(kind + ".count." + t, data.getProperty(kind + ".count"))) : 0;
    }

    /** Page `page` (from 1) of `size` items (10 if unset) of channel t as a JSON array; past the end []. */
    private String page(String kind, String t, String page, String size) {
        long n = parseInt(size) > 0 ? parseInt(size) : 10, from = (Math.max(1, parseInt(page)) - 1) * n;
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (long i = from + 1; i <= Math.min(count(kind, t), from + n); i++) out.add(fill(kind + ".item", t, (int) i));
        return out.toString();
    }

    /**
     * The template `key` for item i of channel t: ${t} and ${i} replaced; ${n} by its image count
     * (3 on every news.threeevery-th item, else 1) and ${miniimg} by a JSON string holding
     * [{"src":news.image}, ...] with ${k} the image number.
     */
    private String fill(String key, String t, int i) {
        String s = data.getProperty(key, "{}").replace("${t}", t).replace("${i}", String.valueOf(i));
        int n = i % Math.max(1, parseInt(data.getProperty("news.threeevery"))) == 0 ? 3 : 1;
        StringJoiner imgs = new StringJoiner(",", "\"[", "]\"");
        for (int k = 1; k <= n; k++)
            imgs.add("{\\\"src\\\":\\\"" + data.getProperty("news.image", "").replace("${t}", t).replace("${i}", String.valueOf(i))
                    .replace("${k}", String.valueOf(k)) + "\\\"}");
        return s.replace("${n}", String.valueOf(n)).replace("${miniimg}", imgs.toString());
    }

    // ------------------------------------------------------------------ helpers

    private static void sendEmpty(HttpExchange ex, int status) throws IOException {
        send(ex, status, null, new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        boolean none = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, none ? -1 : body.length); // fixed length sends Content-Length
        if (!none) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : data.getProperty(key, "").split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    private static String paramIgnoreCase(Recorded r, String name) {
        for (Map.Entry<String, String> e : r.params.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static int parseInt(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Decodes a=b&c=d (UTF-8, '+' as space, as a form-decoding server does); a later key overwrites. */
    private static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** multipart/form-data: each part's name="..." → its body as UTF-8 text. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so bytes survive
        String delimiter = "--" + boundary;
        for (String part : all.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue; // preamble or the closing "--"
            String partHeaders = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(partHeaders);
            if (m.find()) into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    @Override public String toString() { return "StubServer " + baseUrl() + " (" + log.size() + " requests)"; }
}
