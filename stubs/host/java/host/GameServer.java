/*
 * Stand-in for the game's HTTP server (the Redis-over-HTTP API used by JedisService and the
 * notification endpoint used by NotificationService), which can't be had here: the game server
 * is not rebuilt. This serves the requests the game makes, on its own in-memory data.
 * Wire format: ../shared/inventory/server-calls.md §0-§1.
 *   GET /<base64("/api/" + SHA1(cmd + secret) + "/" + cmd)> -> 200, reply as text, header
 *     Lordalin = SHA1(hash + secret). cmd: ping | rpush/<key>/<urlencoded value> |
 *     hincrby/<key>/<field>/<n>; anything else -> "err:cli". Bad token or hash -> 403.
 *   GET /service/notification/index.php?... -> the document given to setNotifications.
 *   Anything else -> 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameServer {
    private static final String NOTIFICATION_PATH = "/service/notification/index.php";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String secret;
    private final Map<String, List<String>> lists = new HashMap<>();
    private final Map<String, Map<String, String>> hashes = new HashMap<>();
    private volatile String notifications;

    private GameServer(HttpServer server, ExecutorService executor, String secret) {
        this.server = server;
        this.executor = executor;
        this.secret = secret;
    }

    public static GameServer start(int port, String secret) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(GameServer::daemon);
        http.setExecutor(executor);
        GameServer gs = new GameServer(http, executor, secret);
        http.createContext("/", gs::handle);
        // The dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = daemon(http::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return gs;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setNotifications(String json) {
        notifications = json;
    }

    public synchronized List<String> list(String key) {
        return new ArrayList<>(lists.getOrDefault(key, List.of()));
    }

    public synchronized Map<String, String> hash(String key) {
        return new LinkedHashMap<>(hashes.getOrDefault(key, Map.of()));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            if (!"GET".equals(ex.getRequestMethod()) || path == null || path.length() < 2) {
                log("not found: " + ex.getRequestMethod() + " " + ex.getRequestURI());
                send(ex, 404, "not found", "text/plain; charset=utf-8", null);
            } else if (path.equals(NOTIFICATION_PATH)) {
                String doc = notifications != null ? notifications : "{\"signal\":[]}";
                String query = "&" + ex.getRequestURI().getRawQuery() + "&";
                int at = query.indexOf("&run_count=") + 11;
                String runCount = at < 11 ? "?" : query.substring(at, query.indexOf('&', at));
                log("notification run_count=" + runCount + " -> " + doc);
                send(ex, 200, doc, "application/json; charset=utf-8", null);
            } else {
                api(ex, path.substring(1));
            }
        }
    }

    private void api(HttpExchange ex, String token) throws IOException {
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            decoded = "";
        }
        int slash = decoded.indexOf('/', 5);
        if (!decoded.startsWith("/api/") || slash < 0) {
            log("refused: bad token " + token);
            send(ex, 403, "forbidden", "text/plain; charset=utf-8", null);
            return;
        }
        String hash = decoded.substring(5, slash);
        String command = decoded.substring(slash + 1);
        if (!sha1(command + secret).equals(hash)) {
            log("refused: bad hash for " + command);
            send(ex, 403, "forbidden", "text/plain; charset=utf-8", null);
            return;
        }
        send(ex, 200, run(command), "text/plain; charset=utf-8", sha1(hash + secret));
    }

    private synchronized String run(String command) {
        // split limit keeps the (URL-encoded) rpush value whole
        String[] p = command.split("/", command.startsWith("rpush/") ? 3 : 4);
        String shown = command;
        String reply = "err:cli";
        try {
            if (p[0].equals("ping")) {
                reply = "PONG";
            } else if (p[0].equals("rpush") && p.length == 3) {
                String value = URLDecoder.decode(p[2], StandardCharsets.UTF_8);
                shown = "rpush " + p[1] + " " + value;
                List<String> list = lists.computeIfAbsent(p[1], k -> new ArrayList<>());
                list.add(value);
                reply = String.valueOf(list.size());
            } else if (p[0].equals("hincrby") && p.length == 4) {
                shown = String.join(" ", p);
                Map<String, String> h = hashes.computeIfAbsent(p[1], k -> new LinkedHashMap<>());
                long value = Long.parseLong(h.getOrDefault(p[2], "0")) + Long.parseLong(p[3]);
                h.put(p[2], String.valueOf(value));
                reply = String.valueOf(value);
            }
        } catch (IllegalArgumentException e) { // bad %-escape or number
            reply = "err:cli";
        }
        log(shown + " -> " + reply);
        return reply;
    }

    private static void send(HttpExchange ex, int code, String body, String type, String lordalin)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (lordalin != null) {
            ex.getResponseHeaders().set("Lordalin", lordalin);
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** SHA-1 of the UTF-8 bytes as lower-case hex, like encodeToSHA1 + Tools.convertToHex. */
    private static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return HexFormat.of().formatHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "game-server");
        t.setDaemon(true);
        return t;
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
