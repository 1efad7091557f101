package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's web server at drawings.example (and errorlog.example, where error reports
 * go), which these machines can't reach. A small HTTP server on 127.0.0.1 that answers the API the
 * app calls from its own data: a page table by type, the latest release, and the device reports
 * and error messages it was sent. A request whose apiKeyData header is not
 * MD5("API_KEY_SALT" + timeStampData)[8..24) is refused with 403; error reports are not signed.
 * start() also maps the app's https hosts to it, as the network would.
 */
public class WebServer {

    private static final List<String> HOSTS = Arrays.asList("drawings.example", "errorlog.example");
    private static final String PORT_PROPERTY = "standin.web.port";

    /** sourceURL of each page type. */
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    /** The latest release: version, downloadURL and update ("1" forced). */
    public final Map<String, String> release = new ConcurrentHashMap<>();
    public final List<Map<String, String>> deviceReports = new CopyOnWriteArrayList<>();
    public final List<String> errorMessages = new CopyOnWriteArrayList<>();
    /** Requests refused for their apiKeyData, and the headers of the last request accepted. */
    public final List<String> refused = new CopyOnWriteArrayList<>();
    public volatile Map<String, List<String>> lastHeaders;

    private final HttpServer server;

    private WebServer() throws IOException {
        pages.put("1", "https://drawings.example/home.html");
        release.put("version", "v1.0");
        release.put("downloadURL", "https://drawings.example/download/DWGView.apk");
        release.put("update", "2");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/common/", this::handle);
        server.start();
    }

    public static WebServer start() throws IOException {
        WebServer webServer = new WebServer();
        System.setProperty(PORT_PROPERTY, String.valueOf(webServer.server.getAddress().getPort()));
        mapHosts();
        return webServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (!api.equals("ErrorLog") && !signed(exchange)) {
            refused.add(api);
            reply(exchange, 403, status("403", "apiKeyData does not match"));
            return;
        }
        lastHeaders = exchange.getRequestHeaders();
        String answer;
        switch (api) {
            case "GetPageInfo":
                String url = pages.get(String.valueOf(params.get("type")));
                answer = url == null ? status("0", "no page of type " + params.get("type"))
                        : status("1", "ok", "{\"sourceURL\":\"" + url + "\"}");
                break;
            case "GetVersionInfo":
                answer = status("1", "ok", "{\"version\":\"" + release.get("version") + "\",\"downloadURL\":\""
                        + release.get("downloadURL") + "\",\"update\":\"" + release.get("update") + "\"}");
                break;
            case "SetUserMobileInfo":
                deviceReports.add(params);
                answer = status("1", "ok");
                break;
            case "ErrorLog":
                errorMessages.add(String.valueOf(params.get("message")));
                answer = status("1", "ok");
                break;
            default:
                reply(exchange, 404, status("404", "no such api"));
                return;
        }
        reply(exchange, 200, answer);
    }

    private static boolean signed(HttpExchange exchange) {
        String time = exchange.getRequestHeaders().getFirst("timeStampData");
        String key = exchange.getRequestHeaders().getFirst("apiKeyData");
        return time != null && key != null && md5("API_KEY_SALT" + time).substring(8, 24).equals(key);
    }

    private static String status(String code, String msg) {
        return "{\"status\":{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}}";
    }

    private static String status(String code, String msg, String data) {
        return "{\"status\":{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"},\"data\":" + data + "}";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends https requests for the app's hosts to this server, as plain http on 127.0.0.1; other
     * hosts are unknown, as on this machine's closed network. Java takes one such mapping per
     * process, so the port is read per request.
     */
    private static synchronized void mapHosts() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!HOSTS.contains(u.getHost())) {
                        throw new UnknownHostException(u.getHost());
                    }
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadyMapped) {
            // mapped by an earlier start in this process
        }
    }
}
