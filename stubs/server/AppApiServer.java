// Stand-in for the app API server behind NetworkModule / NetHandler (the address saved under
// StorageModule key kDBuyServerUrlKey; paths come from JS). Small working replacement: stores the
// JSON posted/put under a path and returns it on GET, stores multipart uploads and serves stored
// files (APK, images) for download.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppApiServer {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Map<String, String> json = new HashMap<>();  // path -> stored JSON object
    private final Map<String, byte[]> files = new HashMap<>(); // path -> file bytes
    private int uploads;
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Seeds a file that GET of the path downloads. */
    public synchronized void putFile(String path, byte[] data) {
        files.put(normalize(path), data);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = normalize(ex.getRequestURI().toString().split("\\?")[0]);
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (method.equals("GET")) {
            byte[] file;
            String stored;
            synchronized (this) {
                file = files.get(path);
                stored = json.get(path);
            }
            if (file != null) {
                String mime = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, mime != null ? mime : "application/octet-stream", file);
            } else if (stored != null) {
                sendJson(ex, 200, stored);
            } else {
                sendJson(ex, 404, message("not found"));
            }
        } else if ((method.equals("POST") || method.equals("PUT")) && type != null && type.startsWith("multipart/form-data")) {
            upload(ex, body, type);
        } else if (method.equals("POST") || method.equals("PUT")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(text.isEmpty() ? "{}" : text);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (parsed == null || !parsed.isJsonObject()) {
                sendJson(ex, 400, message("body is not a JSON object"));
                return;
            }
            synchronized (this) {
                json.put(path, parsed.toString());
            }
            sendJson(ex, 200, parsed.toString());
        } else {
            sendJson(ex, 405, message("method not allowed"));
        }
    }

    /** Stores each file part under /files/<n>/<name> and answers {"url": first, "urls": [...]}. */
    private void upload(HttpExchange ex, byte[] body, String type) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        JsonArray urls = new JsonArray();
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + boundary.length() + 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int head = indexOf(body, headEnd, start);
            int end = head < 0 ? -1 : indexOf(body, next, head + 4);
            if (end < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find() && filename.find()) {
                String file = filename.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                synchronized (this) {
                    String path = "/files/" + (++uploads) + "/" + (file.isEmpty() ? name.group(1) : file);
                    files.put(path, Arrays.copyOfRange(body, head + 4, end));
                    urls.add(base + path);
                }
            }
            pos = end + 2;
        }
        if (urls.size() == 0) {
            sendJson(ex, 400, message("no file part"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("url", urls.get(0));
        answer.add("urls", urls);
        sendJson(ex, 200, answer.toString());
    }

    private static String message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o.toString();
    }

    private static void sendJson(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String normalize(String path) {
        return ("/" + path).replaceAll("/+", "/");
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) j++;
            if (j == what.length) return i;
        }
        return -1;
    }
}
