/*
 * Stand-in for the cloud storage upload server behind the served qiniu SDK (UploadManager with
 * AutoZone), which this machine cannot reach. On the loopback address, each on a port the system
 * picks: an HTTP proxy takes the SDK's CONNECT to ZONE_HOST:443 (any other host is refused 403) and
 * pipes it to this stand-in's HTTPS zone server, with the key of upload.p12 (self-signed for
 * ZONE_HOST), which answers the SDK's zone query, GET /v2/query?ak=..&bucket=.., with this
 * stand-in's upload host; that host, plain HTTP, takes the SDK's multipart upload (fields token,
 * key, crc32 and the part "file"), keeps the file under the token's bucket and the key (none given:
 * the hash) and answers {"hash","key"}, the hash being the storage's etag of the bytes (SHA-1 of
 * each 4 MB block). A token that is not an upload token (not ak:sign:policy, or a policy whose scope
 * names no bucket) is answered 401 {"error":"bad token"}. GET /bucket/key on the upload host gives a
 * kept file back, as a bucket's download domain does. A run names the proxy in the JVM's
 * https.proxyHost and https.proxyPort (which the JDK's default ProxySelector, and so the SDK's
 * OkHttp, reads; loopback stays outside it) and trusts upload.p12 (javax.net.ssl.trustStore).
 */
package com.pelvaro.smokepay.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    public static final String ZONE_HOST = "uc.qbox.me";
    private static final int BLOCK = 4 * 1024 * 1024;

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicLong requests = new AtomicLong();
    /** Told the bucket and key of each file kept, before the upload is answered. */
    public volatile BiConsumer<String, String> onKept = (bucket, key) -> { };
    private HttpsServer zone;
    private HttpServer upload;
    private ServerSocket proxy;

    /** Starts on the loopback address: the proxy, the zone query and the uploads, each on a free port. */
    public UploadServer start() throws Exception {
        InetAddress ip = InetAddress.getLoopbackAddress();
        zone = HttpsServer.create(new InetSocketAddress(ip, 0), 0);
        zone.setHttpsConfigurator(new HttpsConfigurator(Backend.ssl("stubs/server/upload.p12", "upload")));
        zone.createContext("/v2/query", exchange -> {
            String up = "{\"main\":[\"" + upHost() + "\"]}";
            reply(exchange, 200, "{\"ttl\":86400,\"up\":{\"acc\":" + up + ",\"src\":" + up + ",\"old_acc\":" + up
                    + ",\"old_src\":" + up + "}}");
        });
        upload = HttpServer.create(new InetSocketAddress(ip, 0), 0);
        upload.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                download(exchange);
            } else {
                upload(exchange);
            }
        });
        upload.start();
        zone.start();
        proxy = new ServerSocket(0, 50, ip);
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "upload-proxy");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    /** The loopback address that the stand-in listens on. */
    public String address() {
        return zone.getAddress().getAddress().getHostAddress();
    }

    /** The port of the proxy that https.proxyPort must name. */
    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** Answers one CONNECT: to ZONE_HOST:443 it pipes the client to the zone server, else refuses. */
    private void tunnel(Socket client) {
        try (Socket in = client) {
            InputStream from = in.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = from.read()) >= 0; ) {
                head.append((char) c);
            }
            OutputStream to = in.getOutputStream();
            if (!head.toString().startsWith("CONNECT " + ZONE_HOST + ":443 ")) {
                to.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket out = new Socket(zone.getAddress().getAddress(), zone.getAddress().getPort())) {
                to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = new Thread(() -> pipe(out, in));
                back.start();
                pipe(in, out);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the link ended
        }
    }

    /** Copies from one socket to the other until the first ends, then ends the other's output. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the link ended
        }
    }

    /** The upload host that the zone query answers: "address:port". */
    public String upHost() {
        return address() + ":" + upload.getAddress().getPort();
    }

    /** A kept file's address on the download domain. */
    public String url(String bucket, String key) {
        return "http://" + upHost() + "/" + bucket + "/" + key;
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> form = parts(exchange);
        String bucket = bucket(form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null);
        byte[] data = form.get("file");
        if (bucket == null) {
            reply(exchange, 401, "{\"error\":\"bad token\"}");
        } else if (data == null) {
            reply(exchange, 400, "{\"error\":\"file is not specified in multipart\"}");
        } else {
            String hash = etag(data);
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
            files.put(bucket + "/" + key, data);
            onKept.accept(bucket, key);
            reply(exchange, 200, "{\"hash\":\"" + hash + "\",\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring(1));
        if (data == null) {
            reply(exchange, 404, "{\"error\":\"no such file or directory\"}");
        } else {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** The bucket that an upload token's policy (its scope, "bucket" or "bucket:key") names, or null. */
    private static String bucket(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        try {
            JsonElement scope = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("scope");
            String bucket = scope == null ? "" : scope.getAsString().split(":")[0];
            return bucket.isEmpty() ? null : bucket;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The etag of data: 0x16 and the SHA-1 of a single block, or 0x96 and the SHA-1 of the blocks' SHA-1s; URL-safe base64. */
    private static String etag(byte[] data) {
        try {
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            int blocks = 0;
            for (int at = 0; at < data.length || blocks == 0; at += BLOCK, blocks++) {
                sums.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, at, Math.min(at + BLOCK, data.length))));
            }
            byte[] sum = blocks == 1 ? sums.toByteArray() : MessageDigest.getInstance("SHA-1").digest(sums.toByteArray());
            byte[] tag = new byte[sum.length + 1];
            tag[0] = (byte) (blocks == 1 ? 0x16 : 0x96);
            System.arraycopy(sum, 0, tag, 1, sum.length);
            return Base64.getUrlEncoder().encodeToString(tag);
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (boundary.find()) {
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head > 0 && name.find() && name.start() < head) {
                    parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        return parts;
    }

    private void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()) + requests.incrementAndGet());
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
