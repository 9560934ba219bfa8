/*
 * Stand-in for the app's own server (and for the SMS gateway, whose codes it prints to its log,
 * and for the object storage, whose files it keeps): a small working replacement, not the real
 * server. Plain JDK (com.sun.net.httpserver) and Jackson 1.x.
 *
 * Protocol: every "*.json" call merges query and form-body parameters,
 * identifies its caller by the "_sign" MD5 (a doctor's keys, else the app key), DES-decrypts the
 * fields named in "_enc" with that key and answers {"success","msg","data"}. The calls themselves
 * work on the state map in GalnotroCalls. Files: PUT/POST /oss/<bucket>/<key> stores the body,
 * GET /files/<path> serves it (anything from the first '@' of the last segment on is ignored).
 *
 * Start alone: java -cp <jackson jars>:<classes> stubserver.GalnotroServer <port> <data.json>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GalnotroServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final ObjectMapper MAPPER = new ObjectMapper();
    /** Used when the data file has no "appKey"; equals the app's Config.APP_KEY. */
    static final String DEFAULT_APP_KEY = "gln2015doctor";

    /** Every list the calls use; created empty when the data file lacks one. */
    static final String[] LISTS = {"doctors", "members", "verifyCodes", "orders", "chatLogs", "contacts",
            "caseHistories", "messages", "messageReceives", "accounts", "moneyChanges", "dicts", "regions",
            "discounts", "complains"};

    private final Map<String, Object> state;
    private final GalnotroCalls calls;
    private final HttpServer http;
    private final ExecutorService executor;

    private GalnotroServer(String host, int port, Map<String, Object> data) throws IOException {
        this.state = data;
        for (String name : LISTS) {
            if (!(state.get(name) instanceof List)) {
                state.put(name, new ArrayList<Object>());
            }
        }
        if (!(state.get("files") instanceof Map)) {
            state.put("files", new LinkedHashMap<String, Object>());
        }
        if (state.get("appKey") == null) {
            state.put("appKey", DEFAULT_APP_KEY);
        }
        this.calls = new GalnotroCalls(state);
        this.http = HttpServer.create(new InetSocketAddress(host, port), 0);
        this.executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        send(exchange, 500, "text/plain; charset=UTF-8", "server error".getBytes(UTF8));
                    } catch (IOException ignored) {
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    // ------------------------------------------------------------------ public API

    /** Starts on 127.0.0.1:port (0 = a free port) with a deep copy of data as its live state. */
    @SuppressWarnings("unchecked")
    public static GalnotroServer start(int port, Map<String, Object> data) throws IOException {
        Map<String, Object> copy = data == null ? new LinkedHashMap<String, Object>()
                : MAPPER.readValue(MAPPER.writeValueAsBytes(data), LinkedHashMap.class);
        return new GalnotroServer("127.0.0.1", port, copy);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the state read from a JSON data file. */
    public static GalnotroServer start(int port, File dataFile) throws IOException {
        return new GalnotroServer("127.0.0.1", port, readData(dataFile));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live state (use it inside synchronized (state()) { ... }). */
    public Map<String, Object> state() {
        return state;
    }

    /** The last SMS code sent to this mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (state) {
            return calls.lastCode(mobile);
        }
    }

    /** Args: port data.json [bind address, default 127.0.0.1]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: GalnotroServer <port> <data.json> [bind address]");
            System.exit(2);
        }
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        GalnotroServer server = new GalnotroServer(host, Integer.parseInt(args[0]), readData(new File(args[1])));
        System.out.println("GalnotroServer listening on http://" + host + ":" + server.getPort() + "/");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readData(File dataFile) throws IOException {
        return MAPPER.readValue(dataFile, LinkedHashMap.class);
    }

    // ------------------------------------------------------------------ HTTP

    private void dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        log(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));

        if (path.startsWith("/oss/") && ("PUT".equals(method) || "POST".equals(method))) {
            putFile(ex, path.substring("/oss/".length()));
        } else if (path.startsWith("/files/") && ("GET".equals(method) || "HEAD".equals(method))) {
            getFile(ex, path.substring("/files/".length()), "HEAD".equals(method));
        } else if (path.endsWith(".json") && calls.knows(path.substring(1))
                && ("GET".equals(method) || "POST".equals(method))) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(rawQuery, params);
            if ("POST".equals(method)) {
                parseForm(new String(readAll(ex.getRequestBody()), UTF8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + getPort();
            }
            byte[] body;
            synchronized (state) {
                body = MAPPER.writeValueAsBytes(call(path.substring(1), params, host));
            }
            send(ex, 200, "application/json; charset=UTF-8", body);
        } else {
            send(ex, 404, "application/json; charset=UTF-8",
                    MAPPER.writeValueAsBytes(answer(false, "接口不存在", null)));
        }
    }

    /** Signature, decryption and caller checks, then the call itself. Runs under the state lock. */
    private Map<String, Object> call(String path, Map<String, String> params, String host) {
        String appKey = String.valueOf(state.get("appKey"));
        String sign = params.get("_sign");
        Map<String, Object> doctor = null;
        String key = null;
        if (sign != null) {
            for (Map<String, Object> d : calls.list("doctors")) {
                Object k = d.get("keys");
                if (k != null && !k.toString().isEmpty() && sign.equalsIgnoreCase(sign(params, k.toString()))) {
                    doctor = d;
                    key = k.toString();
                    break;
                }
            }
            if (key == null && sign.equalsIgnoreCase(sign(params, appKey))) {
                key = appKey;
            }
        }
        if (key == null) {
            return answer(false, "签名错误", null);
        }
        String enc = params.get("_enc");
        if (enc != null && !enc.isEmpty()) {
            for (String name : enc.split(",")) {
                name = name.trim();
                if (params.containsKey(name)) {
                    String plain = desDecrypt(params.get(name), key);
                    if (plain == null) {
                        return answer(false, "参数解密失败", null);
                    }
                    params.put(name, plain);
                }
            }
        }
        if (doctor == null && !GalnotroCalls.ANONYMOUS.contains(path)) {
            return answer(false, "签名错误", null);
        }
        if (doctor != null) {
            for (String idParam : new String[] {"userid", "userId", "doctorId"}) {
                String v = params.get(idParam);
                if (v != null && !v.isEmpty() && !v.equals(String.valueOf(doctor.get("id")))) {
                    return answer(false, "用户信息不匹配", null);
                }
            }
        }
        GalnotroCalls.Req req = new GalnotroCalls.Req(path, params, doctor, host, appKey);
        try {
            Object data = calls.handle(req);
            return answer(true, req.msg == null ? "" : req.msg, data);
        } catch (GalnotroCalls.Fail f) {
            return answer(false, req.msg == null ? f.getMessage() : req.msg, null);
        }
    }

    static Map<String, Object> answer(boolean success, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("success", success);
        m.put("msg", msg == null ? "" : msg);
        m.put("data", data);
        return m;
    }

    // ------------------------------------------------------------------ files (OSS stand-in)

    @SuppressWarnings("unchecked")
    private Map<String, Object> files() {
        return (Map<String, Object>) state.get("files");
    }

    private void putFile(HttpExchange ex, String key) throws IOException {
        byte[] bytes = readAll(ex.getRequestBody());
        if (key.isEmpty() || key.endsWith("/") || ("/" + key + "/").contains("/../")) {
            send(ex, 400, "text/plain; charset=UTF-8", "bad object key".getBytes(UTF8));
            return;
        }
        synchronized (state) {
            files().put(key, Base64.getEncoder().encodeToString(bytes));
        }
        ex.getResponseHeaders().set("ETag", "\"" + hex(md5(bytes)) + "\"");
        send(ex, 200, "text/plain; charset=UTF-8", new byte[0]);
    }

    private void getFile(HttpExchange ex, String path, boolean head) throws IOException {
        int slash = path.lastIndexOf('/');
        int at = path.indexOf('@', slash + 1);
        if (at >= 0) {
            path = path.substring(0, at);
        }
        Object b64;
        synchronized (state) {
            b64 = files().get(path);
        }
        if (b64 == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF8));
            return;
        }
        byte[] bytes = Base64.getMimeDecoder().decode(b64.toString());
        if (head) {
            ex.getResponseHeaders().set("Content-Type", contentType(path));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, contentType(path), bytes);
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".json")) return "application/json; charset=UTF-8";
        if (p.endsWith(".txt")) return "text/plain; charset=UTF-8";
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=UTF-8";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ helpers

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded (UTF-8); a later value of the same name wins. */
    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** MD5 hex of all params but _sign, sorted by name, as "name=value&", followed by keys. */
    static String sign(Map<String, String> params, String keys) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if ("_sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append(keys == null ? "" : keys);
        return hex(md5(sb.toString().getBytes(UTF8)));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] desKey(String keys) {
        byte[] k = new byte[8];
        if (keys != null) {
            byte[] src = keys.getBytes(UTF8);
            System.arraycopy(src, 0, k, 0, Math.min(8, src.length));
        }
        return k;
    }

    /** DES/ECB/PKCS5Padding, standard Base64 without line breaks. */
    static String desEncrypt(String plain, String keys) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(keys), "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal((plain == null ? "" : plain).getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text is not Base64 of DES ciphertext under that key. */
    static String desDecrypt(String base64, String keys) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(desKey(keys), "DES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64 == null ? "" : base64)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
