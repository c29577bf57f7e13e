// Stand-in for the app's backend, started in-process by the tests and by the README's start command
// (BackendServer.start()). It answers the app's six https://<host>/ host names alike on
// 127.0.0.1:443 and computes each reply from backend-data.json and the request.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Endpoints the app calls only when logged in: an empty loginid is refused like a stale key. */
    private static final List<String> LOGIN_ONLY = Arrays.asList("plan/getallplan", "student/getprofile",
            "plan/setplanpurchase", "video/getwatchinfoanddatetime", "video/setvideowatchreport",
            "video/getvideodetails", "video/gettodayvideo");
    private static final String[] ADDRESS = {"address1", "address2", "address3", "city", "state", "country", "pincode"};
    /** Name of the thread that owns the running server (see stopOtherCopy). */
    private static final String OWNER = "backend stand-in owner";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPQiFqAFTEMLQkANmxIgS9t24sAAAAASUVORK5CYII=");
    /** The body of every .mp4: the player stand-in only reads it to the end. */
    private static final byte[] MP4 = new byte[512];

    private static final Object LOCK = new Object();
    private static final Map<String, String> sessions = new HashMap<>(); // student id -> current loggedinkey
    private static final List<Map<String, String>> log = new ArrayList<>();
    private static Thread owner; // lives while this copy of the class serves port 443
    private static KeyPair keyPair;
    private static JSONObject data;
    private static LocalDateTime loadedAt;

    private BackendServer() {
    }

    /** Starts the server once per JVM; later calls only reset the data. */
    public static synchronized void start() {
        if (owner == null || !owner.isAlive()) {
            try {
                open();
            } catch (Exception e) {
                throw new IllegalStateException("Backend stand-in could not start: " + e, e);
            }
        }
        reset();
    }

    /** Reloads the data file and forgets sessions, the request log and all that requests changed. */
    public static void reset() {
        synchronized (LOCK) {
            data = load();
            loadedAt = LocalDateTime.now().withNano(0);
            sessions.clear();
            log.clear();
        }
    }

    /** The requests since the last reset: their decoded form fields plus "path". */
    public static List<Map<String, String>> requests() {
        synchronized (LOCK) {
            return new ArrayList<>(log);
        }
    }

    /** Marks a purchase paid: the only way one becomes paid. */
    public static void markPaid(String purchaseId) {
        synchronized (LOCK) {
            JSONObject purchase = find("purchases", purchaseId);
            if (purchase == null) {
                throw new IllegalArgumentException("No purchase " + purchaseId);
            }
            try {
                purchase.put("paid", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The private half of the RSA key pair whose public half GetRSA.php hands out. */
    public static PrivateKey privateKey() {
        if (keyPair == null) {
            throw new IllegalStateException("Backend stand-in not started");
        }
        return keyPair.getPrivate();
    }

    /** The live data: changes to it show in the replies that follow. */
    public static JSONObject data() {
        synchronized (LOCK) {
            return data;
        }
    }

    private static void open() throws Exception {
        char[] password = System.getProperty("standin.password", "stand-in").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stand-in.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();

        stopOtherCopy();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "backend stand-in");
            thread.setDaemon(true);
            return thread;
        });
        https.setExecutor(pool);
        https.createContext("/", BackendServer::handle);
        https.start();
        owner = new Thread(() -> {
            try {
                new CountDownLatch(1).await();
            } catch (InterruptedException e) {
                https.stop(0);
                pool.shutdownNow();
            }
        }, OWNER);
        owner.setDaemon(true);
        owner.start();
    }

    /**
     * A test runner may load this class more than once (one copy per class loader). The copy started
     * last takes port 443 over: the owner thread of an earlier copy stops that copy's server and ends,
     * so that copy's next start() takes the port back.
     */
    private static void stopOtherCopy() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(OWNER)) {
                thread.interrupt();
                thread.join(5000);
            }
        }
    }

    private static JSONObject load() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/backend-data.json"));
            return new JSONObject(new String(bytes, UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load backend-data.json: " + e, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8), params);
            Map<String, String> entry = new LinkedHashMap<>(params);
            entry.put("path", path);
            JSONObject reply = null;
            synchronized (LOCK) {
                log.add(Collections.unmodifiableMap(entry));
                if (path.startsWith("/api/")) {
                    reply = api(path.substring(5), params);
                }
            }
            if (reply != null) {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            } else if (path.equals("/ccavenue/GetRSA.php")) {
                send(exchange, 200, "text/plain", Base64.getEncoder().encode(keyPair.getPublic().getEncoded()));
            } else if (path.matches("/media/[^/]+\\.mp4")) {
                send(exchange, 200, "video/mp4", MP4);
            } else if (path.matches("/media/[^/]+\\.png")) {
                send(exchange, 200, "image/png", PNG);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("Stand-in error: " + e).getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The reply of api/{endpoint}, or null when there is no such endpoint. */
    private static JSONObject api(String endpoint, Map<String, String> p) throws JSONException {
        String loginid = p.getOrDefault("loginid", "");
        JSONObject student = find("students", loginid);
        if (!endpoint.equals("student/login")) {
            if (!loginid.isEmpty() && (student == null || !p.getOrDefault("loggedinkey", "").equals(sessions.get(loginid)))) {
                return fail("5", "Your session has expired. Please login again.");
            } else if (loginid.isEmpty() && LOGIN_ONLY.contains(endpoint)) {
                return fail("5", "Please login to continue.");
            }
        }
        String sid = student == null ? "" : loginid;
        switch (endpoint) {
            case "student/login":
                return login(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            case "category/gethead": {
                JSONArray heads = new JSONArray();
                for (JSONObject h : list("heads")) {
                    heads.put(copy(h, "head_id", "id", "head_name", "name", "head_img", "img"));
                }
                return heads.length() > 0 ? ok(heads) : fail("0", "No head found.");
            }
            case "category/getcategorymain":
            case "category/getcategory": {
                boolean main = endpoint.endsWith("main");
                String key = p.getOrDefault(main ? "headid" : "categoryparentid", "");
                JSONArray found = new JSONArray();
                for (JSONObject c : list("categories")) {
                    if (main ? isTop(c) && key.equals(c.optString("head")) : !isTop(c) && key.equals(c.optString("parent"))) {
                        found.put(category(c));
                    }
                }
                return found.length() > 0 ? ok(found) : fail("0", "No category found.");
            }
            case "video/getvideo":
            case "video/gettodayvideo":
            case "video/getdemovideo": {
                JSONArray found = new JSONArray();
                String today = LocalDate.now().toString();
                for (JSONObject v : list("videos")) {
                    String start = time(v.opt("start"));
                    if (endpoint.equals("video/getvideo") ? v.optString("category").equals(p.get("categoryid"))
                            : endpoint.equals("video/getdemovideo") ? v.optBoolean("demo")
                            : start != null && start.startsWith(today)) {
                        found.put(video(v, sid));
                    }
                }
                if (found.length() > 0) {
                    return ok(found);
                }
                String main = endpoint.equals("video/getvideo") ? p.getOrDefault("categorymainid", "") : null;
                return fail("0", "No video found.").put("planactive", String.valueOf(planActive(sid, main)));
            }
            case "video/getwatchinfoanddatetime": {
                JSONObject v = find("videos", p.get("videoid"));
                if (v == null) {
                    return fail("0", "Video not found.");
                }
                int starts = count("watchreports", "student", sid, "video", v.optString("id"), "type", "start");
                return ok("Watch info").put("noofwatch", String.valueOf(starts))
                        .put("sdatetime", LocalDateTime.now().format(STAMP));
            }
            case "video/setvideowatchreport": {
                JSONObject v = find("videos", p.get("videoid"));
                String type = p.getOrDefault("watchtype", "");
                if (v == null || !(type.equals("start") || type.equals("stop"))) {
                    return fail("0", v == null ? "Video not found." : "Invalid watch type.");
                }
                data.getJSONArray("watchreports").put(new JSONObject().put("student", sid).put("video", v.optString("id"))
                        .put("type", type).put("remarks", p.getOrDefault("watchremarks", ""))
                        .put("system", p.getOrDefault("watchsystem", "")));
                return ok("Report saved");
            }
            case "video/getvideodetails": {
                JSONObject v = find("videos", p.get("videoid"));
                if (v == null) {
                    return fail("0", "Video not found.");
                } else if (v.optString("type").equals("2") && !planActive(sid, mainCategory(v.optString("category")))) {
                    return fail("0", "Please purchase a plan to watch this video.");
                }
                return ok(copy(v, "video_file", "file"));
            }
            case "plan/getallplan":
            case "plan/getplan": {
                boolean all = endpoint.equals("plan/getallplan");
                JSONArray found = new JSONArray();
                for (JSONObject plan : list("plans")) {
                    if (all || plan.optString("category").equals(p.get("categoryid"))) {
                        JSONObject o = copy(plan, "plan_id", "id", "plan_name", "name", "plan_description", "description",
                                "plan_amount", "amount", "plan_offeramount", "offeramount", "plan_startdate", "startdate",
                                "plan_enddate", "enddate");
                        if (all) {
                            JSONObject c = find("categories", plan.optString("category"));
                            o.put("category_name", c == null ? "" : c.opt("name")).put("plan_category", plan.opt("category"))
                                    .put("purchase_order_id", paidPurchase(sid, plan.optString("id"), null));
                        }
                        found.put(o);
                    }
                }
                return found.length() > 0 ? ok(found) : fail("0", "No plan found.");
            }
            case "student/getprofile": {
                JSONObject profile = new JSONObject();
                for (String field : ADDRESS) {
                    profile.put("student_" + field, student.opt(field));
                }
                return ok(profile);
            }
            case "plan/setplanpurchase":
                return purchase(student, p);
            default:
                return null;
        }
    }

    private static JSONObject login(String username, String password) throws JSONException {
        for (JSONObject s : list("students")) {
            if (!username.isEmpty() && username.equals(s.optString("username")) && password.equals(s.optString("password"))) {
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(s.optString("id"), key);
                return ok(copy(s, "student_id", "id", "student_regid", "regid").put("loggedinkey", key));
            }
        }
        return fail("0", "Invalid username or password.");
    }

    private static JSONObject purchase(JSONObject student, Map<String, String> p) throws JSONException {
        JSONObject plan = find("plans", p.get("plan_id"));
        if (plan == null) {
            return fail("0", "Invalid plan.");
        }
        for (String field : ADDRESS) {
            if (p.containsKey("student_" + field)) {
                student.put(field, p.get("student_" + field));
            }
        }
        long next = 1;
        for (JSONObject purchase : list("purchases")) {
            next = Math.max(next, purchase.optLong("id") + 1);
        }
        String id = String.valueOf(next);
        data.getJSONArray("purchases").put(new JSONObject().put("id", id).put("student", student.optString("id"))
                .put("plan", plan.optString("id")).put("paid", false));
        return ok(copy(student, "student_name", "name", "student_address1", "address1", "student_address2", "address2",
                "student_city", "city", "student_state", "state", "student_pincode", "pincode",
                "student_country", "country", "student_mobile", "mobile")
                .put("plan_purchase_id", id)
                .put("plan_payble_amount", plan.optDouble("offeramount", 0) > 0 ? plan.opt("offeramount") : plan.opt("amount")));
    }

    private static JSONObject category(JSONObject c) throws JSONException {
        int children = count("categories", "parent", c.optString("id"));
        int videos = count("videos", "category", c.optString("id"));
        return copy(c, "category_id", "id", "category_name", "name", "category_sub_heading", "sub_heading",
                "category_intro", "intro", "category_description", "description", "category_img", "img")
                .put("no_of_category", String.valueOf(children)).put("no_of_video", String.valueOf(videos));
    }

    private static JSONObject video(JSONObject v, String sid) throws JSONException {
        String start = time(v.opt("start"));
        return copy(v, "video_id", "id", "video_title", "title", "video_description", "description", "video_by", "by",
                "video_file", "file", "video_file_server", "file_server", "video_type", "type", "video_duration", "duration",
                "video_no_of_view", "no_of_view", "video_sessionjoinlimit", "sessionjoinlimit")
                .put("video_type_text", v.optString("type").equals("2") ? "Paid" : "Free")
                .put("video_plan_active", planActive(sid, mainCategory(v.optString("category"))) ? "1" : "0")
                .put("display_datetime", start).put("session_startdatetime", start)
                .put("session_enddatetime", time(v.opt("end")));
    }

    /** A reply object: each (reply key, data key) pair copied from the entry; a key missing there stays missing. */
    private static JSONObject copy(JSONObject from, String... pairs) throws JSONException {
        JSONObject to = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            to.put(pairs[i], from.opt(pairs[i + 1]));
        }
        return to;
    }

    /**
     * A session time of the data: a "yyyy-MM-dd HH:mm:ss" string as is, or {"days": n, "time":
     * "HH:mm:ss"} from the day of the (re)start.
     */
    private static String time(Object spec) {
        if (!(spec instanceof JSONObject)) {
            return spec instanceof String ? (String) spec : null;
        }
        JSONObject at = (JSONObject) spec;
        return loadedAt.toLocalDate().plusDays(at.optLong("days")).atTime(LocalTime.parse(at.optString("time", "00:00:00")))
                .format(STAMP);
    }

    /** Whether the student holds a paid purchase of a plan of that main category (of any, when null). */
    private static boolean planActive(String sid, String mainCategory) {
        return !paidPurchase(sid, null, mainCategory).equals("0");
    }

    /** The id of the student's first paid purchase of that plan or main category (null: any), else "0". */
    private static String paidPurchase(String sid, String planId, String mainCategory) {
        for (JSONObject purchase : list("purchases")) {
            JSONObject plan = find("plans", purchase.optString("plan"));
            if (!sid.isEmpty() && purchase.optString("student").equals(sid) && purchase.optBoolean("paid") && plan != null
                    && (planId == null || planId.equals(plan.optString("id")))
                    && (mainCategory == null || mainCategory.equals(plan.optString("category")))) {
                return purchase.optString("id");
            }
        }
        return "0";
    }

    /** The top-level ancestor of a category. */
    private static String mainCategory(String categoryId) {
        JSONObject c = find("categories", categoryId);
        while (c != null && !isTop(c) && find("categories", c.optString("parent")) != null) {
            c = find("categories", c.optString("parent"));
        }
        return c == null ? categoryId : c.optString("id");
    }

    private static boolean isTop(JSONObject category) {
        return category.isNull("parent") || category.optString("parent").isEmpty();
    }

    private static List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                items.add(array.optJSONObject(i));
            }
        }
        return items;
    }

    /** The number of entries of that list with each of the given (key, value) pairs. */
    private static int count(String name, String... pairs) {
        int n = 0;
        for (JSONObject item : list(name)) {
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= item.optString(pairs[i]).equals(pairs[i + 1]);
            }
            n += match ? 1 : 0;
        }
        return n;
    }

    private static JSONObject find(String name, String id) {
        for (JSONObject item : list(name)) {
            if (id != null && !id.isEmpty() && item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok(Object message) throws JSONException {
        return new JSONObject().put("status", "true").put("statusnumber", "1").put("message", message);
    }

    private static JSONObject fail(String statusnumber, String message) throws JSONException {
        return new JSONObject().put("status", "false").put("statusnumber", statusnumber).put("message", message);
    }
}
