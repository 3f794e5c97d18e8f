/*
 * Stand-in for the app's API server (the real one can't be had): a small HTTP server on the
 * loopback address that the JVM uses as its http and https proxy, so every host the app names
 * (videoapi.example, media.example, ..., login.example over https, and their api2. fallbacks)
 * reaches it unchanged. It answers by path; the answers are computed by Api from data.json.
 * https arrives as CONNECT and is served inside a server-mode TLS socket whose certificate
 * (made once with the JDK's keytool) the trust store set by pointJvmAtMe() trusts.
 *
 * Tests: ApiServer.start(); ApiServer.pointJvmAtMe();  Own program: java apiserver.ApiServer [port]
 */
package apiserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class ApiServer {
    /** The hosts the app names; each also has its "api2." fallback. */
    public static final String[] HOSTS = {"videoapi.example", "media.example", "movies.example",
            "videosite.example", "service.example", "app.example", "login.example"};
    /**
     * Every request, logged once answered (or refused), as "host/path" followed by its decrypted
     * msg JSON when it has one, or by " refused".
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static final String PASS = "apiserver";
    private static final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private static ServerSocket server;
    private static ExecutorService pool;
    private static SSLContext tls;

    private ApiServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8118);
        System.out.println("API server stand-in on 127.0.0.1:" + port + "; point a JVM at it with:");
        for (Map.Entry<String, String> e : properties(port).entrySet()) {
            System.out.println("  -D" + e.getKey() + "=" + e.getValue());
        }
        Thread.currentThread().join();
    }

    /** Starts the server on a free loopback port (once; later calls return the same port). */
    public static int start() {
        return start(0);
    }

    public static synchronized int start(int port) {
        if (server != null) {
            return server.getLocalPort();
        }
        try {
            Api.load();
            tls = tlsContext();
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IllegalStateException("API server stand-in can't start: " + e, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket listening = server;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException closed) {
                    // a failed accept: wait for the next client
                }
            }
        });
        return server.getLocalPort();
    }

    /** Starts the server if needed and sets this JVM's proxy and trust-store properties to it. */
    public static int pointJvmAtMe() {
        int port = start();
        for (Map.Entry<String, String> e : properties(port).entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        return port;
    }

    public static Map<String, String> properties(int port) {
        Map<String, String> p = new java.util.LinkedHashMap<>();
        p.put("http.proxyHost", "127.0.0.1");
        p.put("http.proxyPort", String.valueOf(port));
        p.put("https.proxyHost", "127.0.0.1");
        p.put("https.proxyPort", String.valueOf(port));
        p.put("http.nonProxyHosts", "");
        p.put("javax.net.ssl.trustStore", new File(keysDir(), "server.p12").getAbsolutePath());
        p.put("javax.net.ssl.trustStorePassword", PASS);
        p.put("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /**
     * Test hook: requests whose host or path equals {@code hostOrPath} ("*" for all) are refused
     * (status 0: the connection is closed unanswered, which the app sees as a failure) or answered
     * with that HTTP status (e.g. 500). A negative status takes the rule off.
     */
    public static void setFailing(String hostOrPath, int status) {
        if (status < 0) {
            failing.remove(hostOrPath);
        } else {
            failing.put(hostOrPath, status);
        }
    }

    /** Test hook: failure rules off, request log emptied, data (users, version...) reloaded. */
    public static void reset() {
        failing.clear();
        requests.clear();
        try {
            Api.load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: the loaded data (users as they are now), to read or change. */
    public static com.google.gson.JsonObject data() {
        return Api.data;
    }

    private static Integer failure(String host, String path) {
        Integer f = failing.get(host);
        if (f == null) {
            f = failing.get(path);
        }
        return f != null ? f : failing.get("*");
    }

    private static void serve(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String[] request = line.split(" ");
            Map<String, String> headers = readHeaders(in);
            if (!request[0].equals("CONNECT")) {
                answer(request, headers, in, socket.getOutputStream(), null);
                return;
            }
            int colon = request[1].lastIndexOf(':');
            String host = request[1].substring(0, colon);
            // the tunnel is always granted (a refused CONNECT makes OkHttp 2 retry without the
            // proxy); failure rules apply to the request inside it
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host,
                    Integer.parseInt(request[1].substring(colon + 1)), true)) {
                ssl.setUseClientMode(false);
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                line = readLine(sin);
                if (line != null) {
                    answer(line.split(" "), readHeaders(sin), sin, ssl.getOutputStream(), host);
                }
            }
        } catch (IOException | RuntimeException e) {
            // a broken connection only ends that request
        }
    }

    private static void answer(String[] request, Map<String, String> headers, InputStream in,
                               OutputStream out, String tunnelHost) throws IOException {
        String target = request[1];
        String host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target);
            host = uri.getHost();
            target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        }
        host = host.replaceFirst(":\\d+$", "");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> form = new HashMap<>();
        if (q >= 0) {
            decodeForm(target.substring(q + 1), form);
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = in.readNBytes(length);
        decodeForm(new String(body, StandardCharsets.ISO_8859_1), form);

        Integer f = failure(host, path);
        if (f != null && f == 0) {
            requests.add(host + path + " refused");
            return;
        }
        Reply reply = f != null ? new Reply(f, "text/plain", "stand-in failure".getBytes(StandardCharsets.ISO_8859_1))
                : Api.answer(path, form);
        out.write(("HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
        requests.add(host + path + (reply.params != null ? " " + reply.params : ""));
    }

    private static void decodeForm(String s, Map<String, String> form) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    static File keysDir() {
        return new File(System.getProperty("apiserver.keys", "target/apiserver"));
    }

    /**
     * The server's key, self-signed for every host and its api2. fallback, made once with the
     * JDK's keytool. The same file is the clients' trust store: the JDK trusts a key entry's
     * certificate, and Conscrypt (under Robolectric) takes the JDK's trusted certificates.
     */
    private static SSLContext tlsContext() throws Exception {
        File keys = new File(keysDir(), "server.p12");
        if (!keys.exists()) {
            keysDir().mkdirs();
            StringBuilder san = new StringBuilder("SAN=dns:*.example");
            for (String h : HOSTS) {
                san.append(",dns:").append(h).append(",dns:api2.").append(h);
            }
            keytool("-genkeypair", "-alias", "apiserver", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=login.example", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", keys.getPath() + ".new", "-storepass", PASS, "-keypass", PASS);
            new File(keys.getPath() + ".new").renameTo(keys);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        // Its own trust managers: null would make Conscrypt cache its default one before
        // pointJvmAtMe() names the trust store. The first provider's TLS: under Robolectric that
        // is Conscrypt, with which SunJSSE fails.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** One HTTP answer; params is the request's decrypted msg, for the request log. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String params;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
