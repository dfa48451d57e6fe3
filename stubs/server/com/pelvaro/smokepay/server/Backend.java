/*
 * Stand-in for the app's HTTPS JSON backend, which this machine cannot reach. The JDK's HttpsServer
 * on 127.0.0.1 with the key of backend.p12, whose certificate is the app's assets/server.crt (made
 * for localhost). Each POST to BASE_PATH + path gets the JSON put for that path with answer(); an
 * unknown path gets resultCode 0 and a message, which the app shows as a failure. It keeps each
 * posted form and its headers. A run sets ApiUrls.baseUrl to baseUrl().
 */
package com.pelvaro.smokepay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static final String BASE_PATH = "/yyfAppClient/app/";

    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final Map<String, List<Map<String, String>>> forms = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private final Map<String, List<Map<String, String>>> headers = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private HttpsServer server;

    /** Starts on a port the system picks. */
    public Backend start() throws Exception {
        return start(0);
    }

    public Backend start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl("stubs/server/backend.p12", "backend")));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A server's TLS with the key (and certificate) of a PKCS12 file. */
    static SSLContext ssl(String keyFile, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /** The value for ApiUrls.baseUrl: "https://localhost:<port>/yyfAppClient/app/". */
    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** Answers each later POST to path (e.g. "c/sys/system/getNewVersion.do") with json. */
    public void answer(String path, String json) {
        answers.put(key(path), json);
    }

    /** The forms posted to path, decoded, in order. */
    public List<Map<String, String>> posted(String path) {
        return recorded(forms, path);
    }

    /** The headers of each POST to path (token, appNo, i, longitude, latitude, areaCode...), in the order of posted(path); names ignore case. */
    public List<Map<String, String>> headers(String path) {
        return recorded(headers, path);
    }

    private static List<Map<String, String>> recorded(Map<String, List<Map<String, String>>> all, String path) {
        List<Map<String, String>> list = all.get(key(path));
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    /** The path after the base path, without leading slashes: api paths that start with "/" post to "app//m/...". */
    private static String key(String path) {
        if (path.startsWith(BASE_PATH)) {
            path = path.substring(BASE_PATH.length());
        }
        return path.replaceFirst("^/+", "");
    }

    private void reply(HttpExchange exchange) throws IOException {
        String path = key(exchange.getRequestURI().getPath());
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String field : read(exchange.getRequestBody()).split("&")) {
            if (!field.isEmpty()) {
                int eq = field.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, String> header = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            header.put(entry.getKey(), entry.getValue().get(0));
        }
        record(forms, path, form);
        record(headers, path, header);
        String json = answers.get(path);
        if (json == null) {
            json = "{\"resultCode\":0,\"message\":\"no answer for " + path + "\"}";
        }
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void record(Map<String, List<Map<String, String>>> all, String path, Map<String, String> entry) {
        all.computeIfAbsent(path, k -> new CopyOnWriteArrayList<Map<String, String>>()).add(entry);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toString("UTF-8");
    }
}
