/*
 * Stand-in for the app's PHP backend (the real server cannot be had). It answers the paths the app
 * calls (../shared/notes/endpoints.md) from in-memory data that starts from seed.json beside it.
 *
 * Start: `java -cp <classes>:<org.json> backend.BackendServer [port]` (blocks), or from a test in the
 * same JVM: BackendServer.start() / start(port) (idempotent), BackendServer.reset() (data back to
 * the seed), BackendServer.stop(). Port 18765 on 127.0.0.1; the app's `url` string resource is
 * http://127.0.0.1:18765/ .
 *
 * Test hooks: markPaid(ref) (the only way a payment becomes paid), lastPaymentRef(),
 * lastSmsCode(mobile), data() (the live store).
 *
 * Paths invented for screens that the first commit lacks (full list with parameters in PATHS.md):
 *  getSettings.php   GET  uid,p          -> {settings keys..., "appintro":{"contacts":[{"img"}]}, user keys when uid/p match}
 *  getLogin.php      POST e,p            -> {"contacts":[user]} (as Register saves) | "@@message"
 *  getHomePage2.php  GET  uid,w,cityId,adminId -> {"slider","banners","contacts"(categories),"rows"(sections),"offers",
 *                                          "shops","popImg","poplink","poplink_type","popDuration"}
 *  getProductDetails.php GET id,uid      -> {"contacts":[product],"similar":[product],"images":[{"img"}],"tozih","adminName","fav"}
 *  getSpecialOffers.php GET              -> {"contacts":[{"id","onvan","img"(absolute),"h","link","time"}]}
 *  getOrders.php     GET  uid,stat,page  -> {"contacts":[order]} (AppUtils.parseOrders)
 *  getAddresses.php / saveAddress.php / delAddress.php -> parseAddresses shape / "ok"
 *  getMessages.php   GET  uid            -> {"contacts":[{"id","onvan","dates","text","uid","img","link","link_type"}]}
 *  getMoarefHa.php   GET  uid            -> {"MoarefHa":[...],"MoarefHaUsers":[...],"code"}
 *  getProfile.php / saveProfile.php      -> {"contacts":[user]} / "ok" | "@@message"
 *  getTakmilInfo.php / shoopingCart.php (submitSabad=true) / payOrder.php / payStatus.php -> checkout
 *  getComments.php / sendComment.php     -> shop comments; listKharid.php, peykReq.php -> "ok" | "@@message"
 *  getPage.php?name= -> HTML text page.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public final class BackendServer {
    public static final int PORT = 18765;
    /** Deep-link base the payment pages return to; the app reads the text after the last '='. */
    public static String returnLink = "alibabafood://payment?result=";

    interface Handler { Object handle(Req r) throws Exception; }

    static final Object LOCK = new Object();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static Store db;
    private static volatile HttpServer http;
    private static volatile ServerSocketChannel front;
    private static final String FRONT_THREAD = "backend-stand-in-front:";
    private static volatile ExecutorService pool;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
        new CountDownLatch(1).await();
    }

    public static void start() { start(PORT); }

    /** Starts the server unless it already runs; threads are daemons so a test JVM can exit. */
    public static synchronized void start(int port) {
        if (front != null) return;
        try {
            synchronized (LOCK) { if (db == null) db = Store.load(); }
            if (ROUTES.isEmpty()) { Catalog.register(ROUTES); Account.register(ROUTES); Orders.register(ROUTES); Content.register(ROUTES); }
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
            final Throwable[] err = {null};
            Thread starter = new Thread(() -> {   // started from a daemon thread so the dispatcher is a daemon too
                try {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
                    http.createContext("/", BackendServer::handle);
                    http.setExecutor(pool);
                    http.start();
                } catch (Throwable e) { err[0] = e; }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (err[0] != null) throw new IOException(err[0]);
            // A stand-in left running by another class loader of this JVM (e.g. another Robolectric
            // sandbox) is told to stop by interrupting its accept thread, which closes its channel.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals(FRONT_THREAD + port) && t.isAlive()) { t.interrupt(); t.join(3000); }
            ServerSocketChannel ch = ServerSocketChannel.open();
            ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
            ch.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            front = ch;
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) { Socket c = ch.accept().socket(); pool.execute(() -> relay(c)); }
                } catch (Exception e) {
                    stopIf(ch);   // interrupted from outside (see above), or the pool is gone
                }
            }, FRONT_THREAD + port);
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public static synchronized void stop() {
        ServerSocketChannel f = front;
        HttpServer h = http;
        ExecutorService p = pool;
        front = null; http = null; pool = null;
        try { if (f != null) f.close(); } catch (IOException ignored) { }
        if (h != null) h.stop(0);
        if (p != null) p.shutdownNow();
    }

    private static synchronized void stopIf(ServerSocketChannel ch) { if (front == ch) stop(); }

    public static boolean isRunning() { return front != null; }

    /** Puts all data back to the seed. */
    public static void reset() { synchronized (LOCK) { db = Store.load(); Images.UPLOADS.clear(); } }

    /** The live data (a test may read it; change it only under care). */
    public static JSONObject data() { synchronized (LOCK) { if (db == null) db = Store.load(); return db.d; } }

    /** Marks a payment paid (wallet top-up or order) and applies it; false if unknown or already paid. */
    public static boolean markPaid(String ref) {
        synchronized (LOCK) {
            try { return db != null && Orders.markPaid(ref); } catch (Exception e) { throw new IllegalStateException(e); }
        }
    }

    /** The ref of the newest payment the payment pages created, or null. */
    public static String lastPaymentRef() {
        synchronized (LOCK) {
            JSONArray a = db == null ? null : db.a("payments");
            return a == null || a.length() == 0 ? null : a.optJSONObject(a.length() - 1).optString("ref");
        }
    }

    /** The newest activation code sent by SMS to that mobile, or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (LOCK) {
            if (db == null) return null;
            JSONArray a = db.a("sms");
            for (int i = a.length() - 1; i >= 0; i--)
                if (a.optJSONObject(i).optString("mobile").equals(mobile)) return a.optJSONObject(i).optString("code");
            return null;
        }
    }

    // ---------------------------------------------------------------- front relay
    // com.sun.net.httpserver rejects "//x.php" (read as an authority) and unencoded characters, so
    // each request line is repaired here and the request handed to the HttpServer, one per connection.
    private static void relay(Socket c) {
        try (c; Socket in = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            c.setSoTimeout(60000);
            InputStream ci = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = ci.read()) >= 0) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
                if (n > 65536) return;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String first = lines[0];
            int s1 = first.indexOf(' '), s2 = first.lastIndexOf(' ');
            if (s1 < 0 || s2 <= s1) return;
            StringBuilder out = new StringBuilder(first.substring(0, s1)).append(' ')
                    .append(fixTarget(first.substring(s1 + 1, s2).trim())).append(first.substring(s2)).append("\r\n");
            for (int i = 1; i < lines.length; i++)
                if (!lines[i].isEmpty() && !lines[i].toLowerCase(Locale.ROOT).startsWith("connection:"))
                    out.append(lines[i]).append("\r\n");
            out.append("Connection: close\r\n\r\n");
            OutputStream io = in.getOutputStream();
            io.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            io.flush();
            pool.execute(() -> { try { ci.transferTo(io); } catch (IOException ignored) { } });
            in.getInputStream().transferTo(c.getOutputStream());
        } catch (Exception ignored) { }
    }

    static String fixTarget(String t) {
        int q = t.indexOf('?');
        String path = (q < 0 ? t : t.substring(0, q)).replaceAll("/{2,}", "/");
        if (!path.startsWith("/")) path = "/" + path;
        String s = q < 0 ? path : path + t.substring(q);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            boolean pct = ch == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2));
            if (ch <= 0x20 || ch >= 0x7f || "\"<>\\^`{|}#".indexOf(ch) >= 0 || (ch == '%' && !pct))
                sb.append('%').append(String.format("%02X", (int) ch & 0xff));
            else sb.append(ch);
        }
        return sb.toString();
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    // ---------------------------------------------------------------- dispatch
    private static void handle(HttpExchange ex) {
        Resp resp;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (LOCK) { if (db == null) db = Store.load(); res = dispatch(r); }
            resp = Resp.of(res);
        } catch (Throwable t) {
            t.printStackTrace();
            resp = Resp.of("err");
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.getResponseHeaders().set("Connection", "close");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) ex.getResponseBody().write(resp.body);
        } catch (IOException ignored) {
        } finally { ex.close(); }
    }

    static Object dispatch(Req r) throws Exception {
        String p = r.path;
        String lower = p.toLowerCase(Locale.ROOT);
        if (lower.startsWith("opitures/") || lower.startsWith("newspictures/") || lower.startsWith("gallerypics/"))
            return Images.serve(p);
        if (lower.matches("blog-\\d+(/.*)?")) return Content.blogPage(r, p.substring(5).split("/")[0]);
        Handler h = ROUTES.get(lower);
        if (h == null) { System.err.println("backend stand-in: no handler for " + p); return "err"; }
        Object res = h.handle(r);
        return res == null ? "err" : res;
    }

    // ---------------------------------------------------------------- request / response
    static final class Req {
        final String method, path, base;
        final Map<String, String> query = new LinkedHashMap<>(), body = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String raw = ex.getRequestURI().getRawPath();
            path = raw.replaceAll("/{2,}", "/").replaceAll("^/", "");
            parse(ex.getRequestURI().getRawQuery(), query, false);
            byte[] b = ex.getRequestBody().readAllBytes();
            if (b.length > 0) parse(new String(b, StandardCharsets.UTF_8), body, true);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + PORT : host) + "/";
        }

        /** A parameter from the body, else from the query string, else "". */
        String p(String k) { String v = body.get(k); if (v == null) v = query.get(k); return v == null ? "" : v.trim(); }
        String q(String k) { String v = query.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return body.containsKey(k) || query.containsKey(k); }
        int i(String k) { return Store.num(p(k)); }
        /** `page=0<N>` means page N: the leading digits, base 10. */
        int page() { return Store.num(q("page").isEmpty() ? p("page") : q("page")); }
        String uid() { String u = p("uid"); return u.isEmpty() ? "0" : u; }
        boolean post() { return method.equals("POST"); }

        private static void parse(String s, Map<String, String> into, boolean form) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                String k = dec(e < 0 ? kv : kv.substring(0, e), form), v = e < 0 ? "" : dec(kv.substring(e + 1), form);
                into.putIfAbsent(k, v);
            }
        }

        /** Tolerant %XX decoding (UTF-8); a bad escape is kept as it is. '+' is a space only in forms. */
        static String dec(String s, boolean form) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] in = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < in.length; i++) {
                byte c = in[i];
                if (c == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                    o.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                    i += 2;
                } else o.write(form && c == '+' ? ' ' : c);
            }
            return o.toString(StandardCharsets.UTF_8);
        }
    }

    static final class Resp {
        final String type; final byte[] body;
        Resp(String type, byte[] body) { this.type = type; this.body = body; }
        static Resp html(String s) {
            String doc = s.startsWith("<!DOCTYPE") ? s : "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + s + "</body></html>";
            return new Resp("text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
        }
        static Resp of(Object o) {
            if (o instanceof Resp) return (Resp) o;
            String s = String.valueOf(o);
            if (s.equals("errordade")) s = "err";
            boolean json = o instanceof JSONObject || o instanceof JSONArray;
            return new Resp(json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }
}
