// Stand-in for the app's server (portal.example) on this machine: HTTPS on 127.0.0.1:443 with
// stubs/portal-server.p12, answering the /api/ calls the app makes from in-memory data (loaded from
// stubs/seed.json, grown by what the app posts) and serving /uploads/ files. From the project root:
//   java -cp ~/.m2/repository/com/google/code/gson/gson/2.15.0/gson-2.15.0.jar stubs/PortalStub.java
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class PortalStub {
    static final Path DIR = Path.of("stubs");
    static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String HOST = "https://portal.example/uploads/", MISSING = "সব তথ্য পূরণ করুন";
    static Path saved; // files posted while running
    static JsonObject db;

    public static void main(String[] a) throws Exception {
        db = JsonParser.parseString(Files.readString(DIR.resolve("seed.json"))).getAsJsonObject();
        saved = Files.createTempDirectory("portal-uploads");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("portal-server.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", PortalStub::handle);
        s.setExecutor(Executors.newFixedThreadPool(8));
        s.start();
        System.out.println("portal.example stand-in on https://127.0.0.1:443, uploads saved in " + saved);
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int code = 200;
        try {
            if (path.startsWith("/uploads/")) {
                Path f = saved.resolve(path.substring(9)); // posted files first, then stubs/uploads
                if (!Files.isRegularFile(f)) f = DIR.resolve(path.substring(1));
                code = Files.isRegularFile(f) ? 200 : 404;
                out = code == 200 ? Files.readAllBytes(f) : new byte[0];
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, String> q = params(x.getRequestURI().getRawQuery());
                List<Map.Entry<String, byte[]>> files = new ArrayList<>();
                byte[] body = x.getRequestBody().readAllBytes();
                String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) multipart(body, ct, q, files);
                else if (body.length > 0) q.putAll(params(new String(body, UTF_8)));
                JsonElement r = null;
                if (path.startsWith("/api/")) synchronized (db) { r = api(path.substring(5), q, files); }
                if (r == null) { code = 404; r = obj("success", false, "message", "not found"); }
                out = G.toJson(r).getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = G.toJson(obj("success", false, "message", String.valueOf(e))).getBytes(UTF_8);
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    static JsonElement api(String p, Map<String, String> q, List<Map.Entry<String, byte[]>> files) throws IOException {
        switch (p) {
            case "blood_donors/approved_list.php": return obj("donors", approved("blood_donors"));
            case "blood_donors/add.php": return done(add("blood_donors", q, "image_path", JsonNull.INSTANCE, "name", "phone", "blood_group", "location", "user_id"), false);
            case "ambulances/approved_list.php": return obj("ambulances", approved("ambulances"));
            case "ambulances/add.php": return done(add("ambulances", q, null, null, "driver_name", "phone", "location", "type", "user_id"), false);
            case "lawyers/list.php": return obj("status", "success", "data", approved("lawyers"));
            case "lawyers/details.php": {
                JsonObject l = byId("lawyers", q.get("id"));
                return l == null ? obj("status", "error", "message", "আইনজীবী পাওয়া যায়নি") : obj("status", "success", "data", l);
            }
            case "lawyers/add.php": return done(add("lawyers", q, "image_urls", new JsonArray(), "name", "phone", "experience", "address", "description", "user_id"), true);
            case "tolets/list.php": return obj("success", true, "tolets", approved("tolets"));
            case "tolets/add.php": return done(add("tolets", q, "image_urls", new JsonArray(), "phone", "monthly_rent", "location", "description", "user_id"), false);
            case "products/list.php": {
                JsonArray ps = table("products"), all = new JsonArray(); // newest first
                for (int i = ps.size() - 1; i >= 0; i--) all.add(ps.get(i));
                return obj("success", true, "products", all);
            }
            case "products/details.php": {
                JsonObject pr = byId("products", q.get("id"));
                return pr == null ? obj("success", false, "message", "পণ্য পাওয়া যায়নি") : obj("success", true, "data", pr);
            }
            case "products/add.php": return addProduct(q, files);
            case "products/messages.php": return messages(q);
            case "journalists/list.php": return obj("journalists", table("journalists"));
            case "auth/login.php":
                for (JsonElement e : table("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u.get("phone").getAsString().equals(q.get("phone")) && u.get("password").getAsString().equals(q.get("password")))
                        return obj("success", true, "user_id", u.get("id").getAsString());
                }
                return obj("success", false, "message", "ফোন নম্বর বা পাসওয়ার্ড ভুল");
        }
        return null;
    }

    static JsonElement addProduct(Map<String, String> q, List<Map.Entry<String, byte[]>> files) throws IOException {
        if (files.isEmpty()) return obj("success", false, "message", "কমপক্ষে একটি ছবি যোগ করুন");
        JsonObject r = add("products", q, "status", "active", "title", "price", "description", "category", "user_id", "phone_number"), u = byId("users", q.get("user_id"));
        if (r == null) return done(null, false);
        int id = r.get("id").getAsInt();
        r.addProperty("user_id", num(q, "user_id"));
        r.addProperty("user_name", u == null ? "" : u.get("name").getAsString());
        r.addProperty("created_at", now());
        JsonArray imgs = new JsonArray();
        Files.createDirectories(saved.resolve("products"));
        for (int i = 0; i < files.size(); i++) {
            String fn = files.get(i).getKey(), name = "products/" + id + "_" + i + (fn.endsWith(".png") ? ".png" : ".jpg");
            Files.write(saved.resolve(name), files.get(i).getValue());
            imgs.add(HOST + name);
        }
        r.add("images", imgs);
        return obj("success", true, "message", "পণ্য যোগ হয়েছে", "product_id", id);
    }

    static JsonElement messages(Map<String, String> q) {
        String action = String.valueOf(q.get("action"));
        if (action.equals("send")) {
            String m = q.getOrDefault("message", "").trim();
            if (m.isEmpty()) return obj("success", false, "message", "মেসেজ লিখুন");
            JsonObject r = obj("id", nextId("messages"), "product_id", num(q, "product_id"), "sender_id", num(q, "sender_id"),
                    "receiver_id", num(q, "receiver_id"), "message", m, "created_at", now());
            table("messages").add(r);
            return obj("success", true);
        }
        int u = num(q, "user_id");
        Map<String, JsonObject> threads = new LinkedHashMap<>();
        JsonArray msgs = new JsonArray();
        for (JsonElement e : table("messages")) { // stored oldest first
            JsonObject m = e.getAsJsonObject();
            int s = m.get("sender_id").getAsInt(), r = m.get("receiver_id").getAsInt(), pid = m.get("product_id").getAsInt();
            if (s != u && r != u) continue;
            int o = s == u ? r : s;
            if (action.equals("messages")) {
                if (pid == num(q, "product_id") && o == num(q, "other_user_id")) msgs.add(m);
                continue;
            }
            JsonObject pr = byId("products", String.valueOf(pid)), ou = byId("users", String.valueOf(o));
            JsonArray im = pr == null ? new JsonArray() : pr.getAsJsonArray("images");
            threads.remove(pid + "/" + o); // re-insert: the latest thread ends up last
            threads.put(pid + "/" + o, obj("product_id", pid, "other_user_id", o,
                    "other_user_name", ou == null ? "" : ou.get("name").getAsString(),
                    "last_message", m.get("message").getAsString(), "last_message_time", m.get("created_at").getAsString(),
                    "product_title", pr == null ? "" : pr.get("title").getAsString(),
                    "product_image", im.isEmpty() ? "" : im.get(0).getAsString()));
        }
        if (action.equals("messages")) return obj("success", true, "messages", msgs);
        if (!action.equals("threads")) return obj("success", false, "message", "অজানা action");
        List<JsonObject> l = new ArrayList<>(threads.values());
        Collections.reverse(l);
        return obj("success", true, "threads", l);
    }

    static JsonArray table(String t) { return db.getAsJsonArray(t); }

    static JsonArray approved(String t) {
        JsonArray r = new JsonArray();
        for (JsonElement e : table(t)) if ("approved".equals(e.getAsJsonObject().get("status").getAsString())) r.add(e);
        return r;
    }

    static JsonObject byId(String t, String id) {
        for (JsonElement e : table(t)) if (e.getAsJsonObject().get("id").getAsString().equals(id == null ? null : id.trim())) return e.getAsJsonObject();
        return null;
    }

    static int nextId(String t) {
        int max = 0;
        for (JsonElement e : table(t)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** Stores a new row from the request's fields (status approved, plus key=extra), or returns null if one is blank. */
    static JsonObject add(String t, Map<String, String> q, String key, Object extra, String... fields) {
        JsonObject r = obj("id", nextId(t), "status", "approved");
        for (String f : fields) {
            String v = q.get(f);
            if (v == null || v.isBlank()) return null;
            r.addProperty(f, v.trim());
        }
        if (key != null) r.add(key, G.toJsonTree(extra));
        table(t).add(r);
        return r;
    }

    static JsonObject done(JsonObject row, boolean statusStyle) {
        if (statusStyle) return row != null ? obj("status", "success") : obj("status", "error", "message", MISSING);
        return row != null ? obj("success", true) : obj("success", false, "message", MISSING);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return o;
    }

    static int num(Map<String, String> q, String k) {
        try { return Integer.parseInt(q.getOrDefault(k, "").trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** Minimal multipart/form-data: text parts go into q, file parts into files (file name, bytes). */
    static void multipart(byte[] body, String ct, Map<String, String> q, List<Map.Entry<String, byte[]>> files) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] val = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1); // drop the CRLF before the boundary
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (!n.find()) continue;
            if (f.find()) files.add(Map.entry(f.group(1), val));
            else q.put(n.group(1), new String(val, UTF_8));
        }
    }
}
