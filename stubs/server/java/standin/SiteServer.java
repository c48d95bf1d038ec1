// Stand-in for the outside servers the app talks to: the config (MJ) servers with their IP,
// error report and trace log endpoints, the export-DNS lookup, and the site itself.
// It serves them on 127.0.0.1 from stubs/server/data (config.json, site/), filling its own
// base URL in for {BASE}.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

/**
 * GET /?appName=..   config.json ({BASE} filled in); 404 when the data folder has none
 * GET /ip            {"ip":"<caller>"}
 * GET /exportdns/    {"dns":["<caller>"],"cli":"<caller>","proxy":""}
 * POST /error        error report (form field data): kept in errors() and target/standin/errors.log
 * POST /trace        trace log (form fields as JSON): kept in traces() and target/standin/traces.log
 * anything else      a file under site/ (a folder gives its index.html), else 404
 */
public class SiteServer {

    private static final List<String> ERRORS = new CopyOnWriteArrayList<>();
    private static final List<String> TRACES = new CopyOnWriteArrayList<>();
    private static final Set<String> BLOCKED = new CopyOnWriteArraySet<>();
    private static final File LOG_DIR = new File("target/standin");

    private final HttpServer http;
    private final File data;

    private SiteServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port serving dataDir; a folder without config.json 404s the config. */
    public static SiteServer start(File dataDir) {
        try {
            SiteServer s = new SiteServer(dataDir);
            // started from a daemon thread, so its dispatcher thread is a daemon too
            Thread t = new Thread(s.http::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL, e.g. http://127.0.0.1:40123 (no trailing slash, as the config URLs are written). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Paths starting with any of these prefixes answer 404 (no argument: none). */
    public static void block(String... pathPrefixes) {
        BLOCKED.clear();
        BLOCKED.addAll(List.of(pathPrefixes));
    }

    /** Error reports received (the JSON of the data field), oldest first. */
    public static List<String> errors() {
        return ERRORS;
    }

    /** Trace logs received (their form fields as JSON), oldest first. */
    public static List<String> traces() {
        return TRACES;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String caller = ex.getRemoteAddress().getAddress().getHostAddress();
        if (BLOCKED.stream().anyMatch(path::startsWith)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (path.equals("/") && query != null && query.contains("appName=")) {
            File config = new File(data, "config.json");
            if (config.isFile()) {
                String json = Files.readString(config.toPath()).replace("{BASE}", url());
                send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/ip")) {
            sendText(ex, "application/json", "{\"ip\":\"" + caller + "\"}");
        } else if (path.equals("/exportdns/")) {
            sendText(ex, "application/json",
                    "{\"dns\":[\"" + caller + "\"],\"cli\":\"" + caller + "\",\"proxy\":\"\"}");
        } else if (path.equals("/error") && ex.getRequestMethod().equals("POST")) {
            keep(ERRORS, "errors.log", form(ex).get("data"));
            sendText(ex, "text/plain", "ok");
        } else if (path.equals("/trace") && ex.getRequestMethod().equals("POST")) {
            keep(TRACES, "traces.log", new Gson().toJson(form(ex)));
            sendText(ex, "text/plain", "ok");
        } else {
            File f = new File(new File(data, "site"), path);
            if (f.isDirectory()) {
                f = new File(f, "index.html");
            }
            if (!path.contains("..") && f.isFile()) {
                send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static synchronized void keep(List<String> list, String logName, String entry) throws IOException {
        list.add(entry);
        LOG_DIR.mkdirs();
        Files.writeString(new File(LOG_DIR, logName).toPath(), entry + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String type(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip")) return "application/zip";
        return "text/plain; charset=utf-8";
    }

    private static void sendText(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
