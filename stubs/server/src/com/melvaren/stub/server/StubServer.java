// Stand-in for the shop's cloud server (user manager, sync manager with the book relays, finance/pay, CMBC,
// data/GPS, service windows, cloud printing, small shop, takeout proxy, Qiniu token and upload host, feedback).
// One loopback port serves every ServerConfig base URL of the LOCAL environment under its path prefix.
// It keeps what it is sent (in memory; sync files under a data directory) and answers from it in the
// envelope {status, code, desc, data} the app reads (10000 = ok). Requests come encoded (v/key/data, see Codec)
// or as plain form fields. Purchases stay in force: membership, the professional edition and the payments
// answer unpaid unless code among the tests sets otherwise (by writing the Store's fields).
// Start: java -cp <classes> com.melvaren.stub.server.StubServer [port] [dataDir]
package com.melvaren.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A handled request: its parameters (decoded), the uploaded file if any, and the base URL of this server. */
    public static final class Req {
        public final Map<String, Object> p = new LinkedHashMap<>();
        public byte[] file;
        public String base;
        public String path;
        public boolean oldVersion;

        public String s(String k) {
            Object v = p.get(k);
            return v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v.toString();
        }

        public long l(String k) {
            String v = s(k);
            try {
                return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer: an envelope, a file (octet-stream) or raw text. */
    public static final class Answer {
        final int http;
        final String type;
        final byte[] body;

        Answer(int http, String type, byte[] body) {
            this.http = http;
            this.type = type;
            this.body = body;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer server;
    private final java.util.concurrent.ExecutorService executor = Executors.newCachedThreadPool();
    final Map<String, Handler> routes = new HashMap<>();
    final Store store;

    public StubServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        Routes.register(this);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    static Map<String, Object> env(String status, int code, String desc, Object data) {
        return Json.obj("status", status, "code", code, "desc", desc, "data", data == null ? "" : data);
    }

    static Map<String, Object> ok(Object data) {
        return env("success", 10000, "success", data);
    }

    static Map<String, Object> fail(int code, String desc) {
        return env("failure", code, desc, "");
    }

    static Answer file(byte[] bytes) {
        return new Answer(200, "application/octet-stream", bytes);
    }

    static Answer raw(int http, String text) {
        return new Answer(http, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Req r = read(ex);
            Handler h = routes.get(r.path);
            if (h == null && r.path.startsWith("img/")) h = routes.get("img/");
            if (h == null && r.path.startsWith("syncmanager/book/")) h = routes.get("syncmanager/book/");
            if (h == null) {
                answer = new Answer(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                Object out;
                synchronized (store) {
                    out = r.oldVersion ? fail(20003, "版本过低，请升级") : h.handle(r);
                }
                answer = out instanceof Answer ? (Answer) out
                        : new Answer(200, "text/plain; charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(200, "text/plain; charset=UTF-8",
                    Json.write(fail(20000, "服务器异常: " + e)).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.http, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** Reads query, url-encoded form or multipart fields; decodes v/key/data into the parameters. */
    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        String path = ex.getRequestURI().getRawPath();
        r.path = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            r.file = Multipart.parse(body, boundary, fields);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        String data = fields.get("data"), key = fields.get("key");
        if (fields.containsKey("v") && key != null && data != null) {
            r.oldVersion = !Codec.VERSION.equals(fields.get("v"));
            Object json = Json.parse(Codec.decode(data, key));
            fields.remove("data");
            fields.remove("key");
            fields.remove("v");
            r.p.putAll(fields);
            if (json instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) json;
                r.p.putAll(m);
            }
        } else {
            r.p.putAll(fields);
        }
        return r;
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(URLDecoder.decode(pair, "UTF-8"), "");
            else into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        if (o instanceof String && ((String) o).trim().startsWith("[")) return (List<Object>) Json.parse((String) o);
        return new java.util.ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        if (o instanceof String && ((String) o).trim().startsWith("{")) return (Map<String, Object>) Json.parse((String) o);
        return new LinkedHashMap<>();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("stub-server").toFile();
        StubServer s = new StubServer(port, dir).start();
        System.out.println("stand-in server on http://127.0.0.1:" + s.getPort() + "/ data in " + dir);
    }
}
