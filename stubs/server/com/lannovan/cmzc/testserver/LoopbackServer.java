// Server replacement (a stand-in for the app's back-end, which can't be had): HTTP + WebSocket on 127.0.0.1:80,
// HTTPS (+WSS) on 127.0.0.1:443, the same handlers on both. The app's placeholder hosts reach it through the test
// JVM's hosts file, so it routes on the path only. Pure Java: no android.* on server threads.
package com.lannovan.cmzc.testserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

public final class LoopbackServer extends NanoWSD {
    /**
     * Robolectric sandboxes each load their own copy of this class, so everything a test must reach lives in the
     * system properties as JDK types: the running flag, the request log, the SMS codes and a control function that
     * runs in the copy that started the server.
     */
    private static final String PROPERTY_PREFIX = "loopback.server.";
    private static final String RUNNING = PROPERTY_PREFIX + "running";
    private static LoopbackServer http, https;
    private static ServerState state;
    private static ScheduledExecutorService timer;
    private static long lastTick;
    private static final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    /** Idempotent; call from @BeforeClass of every test class that needs the back-end. */
    public static synchronized void ensureStarted() throws IOException {
        if (System.getProperty(RUNNING) != null) return;   // started by this or another sandbox's copy
        state = new ServerState();
        http = new LoopbackServer(80);
        https = new LoopbackServer(443);
        https.makeSecure(sslServerSocketFactory(), null);
        try {
            http.start(0, true);   // read timeout 0: an idle WebSocket stays open
            https.start(0, true);
        } catch (IOException e) {
            stopAll();
            throw e;
        }
        BiFunction<String, String, String> control = LoopbackServer::apply;
        System.getProperties().put(PROPERTY_PREFIX + "control", control);
        System.setProperty(RUNNING, "80,443");
        lastTick = ServerState.millis();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "loopback-server-market");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(LoopbackServer::clock, 100, 100, TimeUnit.MILLISECONDS);
        Runtime.getRuntime().addShutdownHook(new Thread(LoopbackServer::stopAll, "loopback-server-stop"));
    }

    // ------------------------------------------------------------------ test hooks (any sandbox)

    /** Last request body per "METHOD /path" (path as sent). */
    public static Map<String, String> lastBodies() { return jvmMap("lastBodies"); }

    /** The port (80 or 443) of the last request per "METHOD /path", or null. */
    public static Integer lastPort(String request) {
        String port = jvmMap("lastPorts").get(request);
        return port == null ? null : Integer.valueOf(port);
    }

    /** The SMS code last issued to a phone and not used yet, or null. */
    public static String lastSmsCode(String phone) { return smsCodes().get(phone); }

    /** Everything back to the seed: data, prices, market clock, sessions, SMS codes, request log and the settings below. */
    public static void reset() { control("reset", ""); }

    /** Outside trading hours buy and sale answer errcode 20190 (default: open). */
    public static void setTradingOpen(boolean open) { control("trading", String.valueOf(open)); }

    /** The version /api/promo/AppVersion offers, and its notes (seed: "1.0"). */
    public static void setAppVersion(String version, String content) { control("version", version + "\n" + content); }

    /** Size in bytes of the update package /download/*.apk serves (seed: 65536, 4 KB every 20 ms). */
    public static void setApkSize(int bytes) { control("apksize", String.valueOf(bytes)); }

    /** Market ticks every so many ms (seed: 15000, counted from the last tick or reset); 0 stops the timer. */
    public static void setTickMillis(long millis) { control("tickMillis", String.valueOf(millis)); }

    /** One market tick now: the clock advances a minute, prices move, quote sockets get a push. */
    public static void tick() { control("tick", ""); }

    /** Every access token issued so far answers 401 from now on; refresh tokens keep working. */
    public static void expireTokens() { control("expire", ""); }

    /** Logs the phone's account in without the app: the login endpoint's data object as JSON text, or null. */
    public static String session(String phone) { return control("session", phone); }

    /** The captcha GetVerificationCode last issued to a member id ("" when anonymous) and not used yet, or null. */
    public static String captcha(String hyid) { return control("captcha", hyid); }

    /** The account's (phone or id) organisation record as JSON text (status 1 review, 2 member, 3 rejected), or null. */
    public static String org(String phone) { return control("org", phone); }

    /** What the app sent to an operation that keeps it (kind: SubmitZiXun, GuaPai_Req, feedback...), a JSON array. */
    public static String received(String kind) { return control("received", kind); }

    /**
     * Makes a path (any case, no query) fail until reset: code 400..599 is answered as that HTTP status with a JSON
     * body, any other code as HTTP 200 with that errcode (APP_API.ashx: RespCode "0"); a WebSocket path refuses the
     * handshake; code 0 clears it.
     */
    public static void fail(String path, int code) { control("fail", path + " " + code); }

    @SuppressWarnings("unchecked")
    private static String control(String command, String argument) {
        BiFunction<String, String, String> f = (BiFunction<String, String, String>) System.getProperties().get(PROPERTY_PREFIX + "control");
        if (f == null) throw new IllegalStateException("server not running: call LoopbackServer.ensureStarted() first");
        return f.apply(command, argument);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> jvmMap(String name) {
        return (Map<String, String>) System.getProperties().computeIfAbsent(PROPERTY_PREFIX + name, k -> new ConcurrentHashMap<String, String>());
    }

    static Map<String, String> smsCodes() { return jvmMap("smsCodes"); }

    /** The control function: runs in the copy of this class that started the server. */
    private static String apply(String command, String argument) {
        switch (command) {
            case "tick": tickAndPush(); return null;
            case "session": {
                synchronized (state) {
                    JsonObject a = state.account(argument);
                    return a == null ? null : state.login(a).toString();
                }
            }
            default:
        }
        synchronized (state) {
            switch (command) {
                case "reset":
                    state.reset();
                    smsCodes().clear();
                    lastBodies().clear();
                    jvmMap("lastPorts").clear();
                    lastTick = ServerState.millis();
                    break;
                case "trading": state.tradingOpen = Boolean.parseBoolean(argument); break;
                case "version": {
                    String[] v = argument.split("\n", 2);
                    state.app.addProperty("version", v[0]);
                    state.app.addProperty("content", v.length > 1 ? v[1] : "");
                    break;
                }
                case "apksize": state.app.addProperty("apksize", Integer.parseInt(argument)); break;
                case "tickMillis": state.tickMillis = Long.parseLong(argument); break;
                case "expire": state.expireTokens(); break;
                case "captcha": return state.captchas.get(argument);
                case "org": {
                    JsonObject a = state.account(argument);
                    return a == null || !a.has("org") ? null : a.get("org").toString();
                }
                case "received": {
                    com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                    for (JsonObject o : state.received) if (ServerState.str(o, "kind").equals(argument)) list.add(o);
                    return list.toString();
                }
                case "fail": {
                    String[] v = argument.split(" ");
                    String path = v[0].toLowerCase(Locale.ROOT);
                    if ("0".equals(v[1])) state.failures.remove(path); else state.failures.put(path, Integer.parseInt(v[1]));
                    break;
                }
                default: throw new IllegalArgumentException(command);
            }
        }
        return null;
    }

    /** Decides and ticks under the lock, so a reset or setTickMillis(0) in between cannot be followed by a tick. */
    private static void clock() {
        synchronized (state) {
            long ms = state.tickMillis;
            if (ms > 0 && ServerState.millis() - lastTick >= ms) tickAndPush();
        }
    }

    private static void tickAndPush() {
        synchronized (state) {
            state.tick();
            lastTick = ServerState.millis();
        }
        for (Socket s : sockets) s.push();
    }

    static synchronized void stopAll() {
        if (timer != null) timer.shutdownNow();
        if (http != null) http.stop();
        if (https != null) https.stop();
        http = https = null;
        timer = null;
        System.getProperties().remove(PROPERTY_PREFIX + "control");
        System.clearProperty(RUNNING);
    }

    /** The key pair is the trust store file itself (see pom). */
    private static SSLServerSocketFactory sslServerSocketFactory() throws IOException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) throw new IllegalStateException("no -Djavax.net.ssl.trustStore: run through Maven (surefire argLine)");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            return NanoHTTPD.makeSSLSocketFactory(ks, kmf);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private LoopbackServer(int port) { super("127.0.0.1", port); }

    // ------------------------------------------------------------------ HTTP / HTTPS

    @Override
    protected Response serveHttp(IHTTPSession s) {
        try {
            String body = body(s);                 // always consume the body: keep-alive needs it
            String uri = s.getUri();
            lastBodies().put(s.getMethod() + " " + uri, body);
            jvmMap("lastPorts").put(s.getMethod() + " " + uri, String.valueOf(getListeningPort()));
            String key = uri.toLowerCase(Locale.ROOT);
            if (key.startsWith("/download/") && key.endsWith(".apk")) return apk();
            if (key.matches(".*\\.(png|jpe?g|gif)$")) {
                byte[] image;
                synchronized (state) { image = state.uploads.get(uri); }
                if (image == null) image = PNG;
                return newFixedLengthResponse(Response.Status.OK, key.endsWith(".png") ? "image/png" : "image/jpeg",
                        new ByteArrayInputStream(image), image.length);
            }
            Api.Reply reply = Api.handle(state, request(s, uri, key, body));
            return newFixedLengthResponse(Response.Status.lookup(reply.status), "application/json; charset=utf-8",
                    reply.body.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json; charset=utf-8",
                    "{\"errcode\":-1,\"errmsg\":\"" + e.toString().replace("\"", "'") + "\"}");
        }
    }

    /** Query, form and JSON parameters in one map; JSON is read as UTF-8 whatever the content type. */
    private static Api.Req request(IHTTPSession s, String uri, String key, String body) throws IOException {
        Api.Req r = new Api.Req();
        r.method = s.getMethod().name();
        r.path = uri;
        r.key = key;
        for (Map.Entry<String, List<String>> e : s.getParameters().entrySet())
            if (!e.getValue().isEmpty()) r.params.put(e.getKey(), e.getValue().get(0));
        String type = s.getHeaders().get("content-type");
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(trimmed).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded") || trimmed.contains("=")) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String auth = s.getHeaders().get("authorization");
        if (auth != null && auth.startsWith("Bearer ") && !auth.substring(7).trim().isEmpty()) r.bearer = auth.substring(7).trim();
        return r;
    }

    /** Raw body as UTF-8 (exactly Content-Length bytes; header names are lower-case). */
    private static String body(IHTTPSession s) throws IOException {
        String length = s.getHeaders().get("content-length");
        if (length == null) return "";
        byte[] b = new byte[Integer.parseInt(length.trim())];
        new DataInputStream(s.getInputStream()).readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** The update package of the offered version, sent in 4 KB pieces 20 ms apart so a download shows progress. */
    private static Response apk() {
        final int size;
        final byte[] stamp;
        synchronized (state) {
            size = ServerState.integer(state.app, "apksize");
            stamp = ("PK update " + ServerState.str(state.app, "version") + "\n").getBytes(StandardCharsets.UTF_8);
        }
        InputStream in = new InputStream() {
            int pos;

            @Override public int read() {
                return pos < size ? stamp[pos++ % stamp.length] & 0xff : -1;
            }

            @Override public int read(byte[] b, int off, int len) {
                if (pos >= size) return -1;
                if (pos > 0 && pos % 4096 == 0) {
                    try { Thread.sleep(20); } catch (InterruptedException e) { return -1; }
                }
                int n = Math.min(len, Math.min(size - pos, 4096 - pos % 4096));
                for (int k = 0; k < n; k++) b[off + k] = (byte) read();
                return n;
            }
        };
        return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", in, size);
    }

    /** A 4x4 grey PNG for every picture URL of the seed. */
    private static final byte[] PNG = png(4, 0x9e9e9e);

    private static byte[] png(int side, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < side; y++) {
            raw.write(0);
            for (int x = 0; x < side; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff); }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[256];
        int n = deflater.deflate(buf);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ------------------------------------------------------------------ WebSocket (same ports)

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Socket(handshake);
    }

    /** A WebSocket path made to fail (fail(path, code)) refuses the handshake, as an unreachable server would. */
    @Override
    public Response serve(IHTTPSession s) {
        boolean refused;
        synchronized (state) { refused = isWebsocketRequested(s) && state.failures.containsKey(s.getUri().toLowerCase(Locale.ROOT)); }
        return refused ? newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "application/json; charset=utf-8",
                "{\"errcode\":503}") : super.serve(s);
    }

    /**
     * /market/index: "total#rows" on open and after each tick. /market/product: a greeting (the app skips the first
     * message), then one answer per request "type:[range]:[asc|desc]:page:size", and the last one's again after each
     * tick. /product/market?pcode=: the
     * 40-field quote on open and after each tick, nothing else. /product/collect?m=: one answer per request
     * "range:asc|desc:page:size" from the account's self-select, no greeting, and the last one's again after each tick.
     */
    private static final class Socket extends WebSocket {
        private final String path, param;
        private String[] request; // the last request of /market/product or /product/collect

        Socket(IHTTPSession handshake) {
            super(handshake);
            path = handshake.getUri().toLowerCase(Locale.ROOT);
            Map<String, List<String>> q = handshake.getParameters();
            String name = path.equals("/product/market") ? "pcode" : "m";
            param = q.containsKey(name) && !q.get(name).isEmpty() ? q.get(name).get(0) : "";
        }

        @Override protected void onOpen() {
            sockets.add(this);
            if (path.equals("/market/product")) send("connected");
            else push();
        }

        /** The pushed frame of this socket after a tick, if it has one. */
        void push() {
            synchronized (state) {
                if (path.equals("/market/index")) {
                    send(ServerState.marketPage(state.products, false, true, 1, state.products.size()));
                } else if (path.equals("/product/market")) {
                    JsonObject p = state.product(param);
                    if (p != null) send(state.quoteFrame(p));
                } else if (path.equals("/market/product") && request != null) {
                    send(productPage(request));
                } else if (path.equals("/product/collect") && request != null) {
                    send(collectPage(request));
                }
            }
        }

        @Override protected void onMessage(WebSocketFrame frame) {
            if (frame.getOpCode() != WebSocketFrame.OpCode.Text) return;
            String[] f = frame.getTextPayload().trim().split(":", -1);
            synchronized (state) {
                if (path.equals("/market/product") && f.length == 5) {
                    request = f;
                    send(productPage(f));
                } else if (path.equals("/product/collect") && f.length == 4) {
                    request = f;
                    send(collectPage(f));
                }
            }
        }

        /** The page of the account's self-select, by change or by code. */
        private String collectPage(String[] f) {
            JsonObject a = state.account(param);
            List<JsonObject> rows = a == null ? new java.util.ArrayList<>() : state.selfSelectProducts(a);
            return ServerState.marketPage(rows, "range".equals(f[0]), "asc".equals(f[1]), number(f[2]), number(f[3]));
        }

        /** The page of products of one type (all when empty), by change or by code. */
        private static String productPage(String[] f) {
            List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonObject p : state.products) if (f[0].isEmpty() || ServerState.str(p, "type").equals(f[0])) rows.add(p);
            return ServerState.marketPage(rows, "range".equals(f[1]), "asc".equals(f[2]), number(f[3]), number(f[4]));
        }

        private static int number(String s) {
            try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
        }

        @Override public void send(String text) {
            try { super.send(text); } catch (IOException e) { sockets.remove(this); }
        }

        @Override protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean remote) { sockets.remove(this); }
        @Override protected void onPong(WebSocketFrame pong) {}
        @Override protected void onException(IOException e) { sockets.remove(this); }
    }
}
