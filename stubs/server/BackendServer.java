// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the maker's servers: an HTTP server on 127.0.0.1 that is also the JVM's HTTP and
 * HTTPS proxy, answering every host itself (TLS ends here) and opening no outside connection.
 */
public final class BackendServer {

    private static final String[] PROXY_PROPS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "backend.key"};
    private static ServerSocket socket;
    private static Router router;
    private static Certs certs;
    /** The stand-in's own key pair for the replies the app decrypts; the app reads the public half from backend.key. */
    private static KeyPair keys;
    private static final Map<String, String> savedProps = new HashMap<>();
    private static SSLContext savedContext;
    private static SSLSocketFactory savedFactory;
    /** Every call answered since start, oldest first. */
    public static final List<Request> LOG = Collections.synchronizedList(new ArrayList<Request>());

    private BackendServer() {
    }

    /** Starts on an ephemeral port. */
    public static int start() throws Exception {
        return start(0);
    }

    /**
     * Starts on port (0 for any), reloads the data file, and points this JVM's proxy properties, backend.key
     * and default TLS trust at the server. Returns the port.
     */
    public static synchronized int start(int port) throws Exception {
        stop();
        Data.load();
        LOG.clear();
        router = new Router();
        router.registerAll();
        if (certs == null) {
            certs = new Certs();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // Listens on loopback only, so unlike the servers it stands in for, nothing off this
        // machine can reach it.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket server = socket;
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "backend-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "backend-accept");
        accept.setDaemon(true);
        accept.start();
        String p = String.valueOf(socket.getLocalPort());
        String[] values = {"127.0.0.1", p, "127.0.0.1", p, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())};
        // Unlike a remote server, this sets JVM-wide proxy properties, so URL connections in this
        // JVM that use the default proxy selector come here until stop() puts back the saved
        // values; an unset old value is saved as null and later cleared.
        for (int i = 0; i < PROXY_PROPS.length; i++) {
            savedProps.put(PROXY_PROPS[i], System.getProperty(PROXY_PROPS[i]));
            System.setProperty(PROXY_PROPS[i], values[i]);
        }
        savedContext = SSLContext.getDefault();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext client = certs.clientContext();
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return socket.getLocalPort();
    }

    /** Stops the server and puts back the proxy properties and TLS defaults it replaced. */
    public static synchronized void stop() throws IOException {
        if (socket == null) {
            return;
        }
        socket.close();
        socket = null;
        for (String name : PROXY_PROPS) {
            String old = savedProps.get(name);
            if (old == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, old);
            }
        }
        SSLContext.setDefault(savedContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    /**
     * The reply as the app's RsaUtil.decrypt reads it: the JSON's UTF-8 bytes in PKCS#1 v1.5
     * blocks of at most 117 bytes, each ending on a whole character, encrypted with the private
     * key, joined and Base64-encoded.
     */
    public static String seal(Object reply) throws Exception {
        byte[] text = (reply instanceof String ? (String) reply : Router.GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0, end; start < text.length; start = end) {
            end = Math.min(start + 117, text.length);
            while (end < text.length && (text[end] & 0xC0) == 0x80) {
                end--;
            }
            out.write(cipher.doFinal(text, start, end - start));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Runs standalone: {@code java server.BackendServer [port]}. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static void serve(Socket s) {
        try (Socket sock = s) {
            exchange(new BufferedInputStream(sock.getInputStream()), sock.getOutputStream(), sock, null);
        } catch (Exception e) {
            System.err.println("backend stand-in: " + e);
        }
    }

    /** Reads one request; a CONNECT opens TLS on the same socket and reads the tunnelled one. */
    private static void exchange(InputStream in, OutputStream out, Socket sock, String tunnelHost) throws Exception {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return;
        }
        String[] parts = line.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if ("CONNECT".equals(parts[0])) {
            String host = parts[1].substring(0, parts[1].lastIndexOf(':') > 0 ? parts[1].lastIndexOf(':') : parts[1].length());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket ssl = (SSLSocket) certs.serverContext(host).getSocketFactory().createSocket(sock, host, sock.getPort(), false);
            ssl.setUseClientMode(false);
            exchange(new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), ssl, host);
            ssl.close();
            return;
        }
        URI uri = URI.create(parts[1]);
        String host = tunnelHost != null ? tunnelHost : uri.getHost() != null ? uri.getHost()
                : headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
        Request request = new Request(parts[0], host, uri.getRawPath(), uri.getRawQuery(), tunnelHost != null, headers, readBody(in, headers));
        LOG.add(request);
        int status = 200;
        Object result;
        Router.Handler handler = router.find(request);
        // A path with no handler gets a 404 JSON reply here; no call is ever passed on to the real
        // host.
        if (handler == null) {
            status = 404;
            result = Router.json("code", 404, "msg", "no stand-in for " + request.host + request.path);
        } else {
            try {
                result = handler.handle(request);
            } catch (Exception e) {
                status = 500;
                result = Router.json("code", 500, "msg", e.toString());
            }
        }
        String text = result instanceof String ? (String) result : result instanceof byte[] ? "" : Router.GSON.toJson(result);
        byte[] body = result instanceof byte[] ? (byte[]) result : text.getBytes(StandardCharsets.UTF_8);
        String type = request.reply.getOrDefault("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        request.reply.remove("Content-Type");
        status = request.reply.containsKey("Location") ? 302 : status;
        StringBuilder extra = new StringBuilder();
        request.reply.forEach((k, v) -> extra.append(k).append(": ").append(v).append("\r\n"));
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\n" + extra
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, body, n);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
