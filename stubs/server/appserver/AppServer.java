/*
 * Stand-in for the app's server (http://api.example and http://books.example), which can't be had. It answers
 * from stubs/server/data.json and serves stubs/files. The app reaches it through the JVM proxy settings
 * http.proxyHost and http.proxyPort, so it routes by path whatever the host. Run alone:
 * java appserver.AppServer [port]
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    private static final Path STUBS = Paths.get("stubs");

    private final HttpServer server;
    private final JsonObject data;

    private AppServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(STUBS.resolve("server/data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port, or at a free one when the port is 0. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("serving on 127.0.0.1:" + appServer.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonElement answer;
        switch (path) {
            case "/system/appVersion":
                answer = data.get("appVersion");
                break;
            case "/system/carouselFigureList":
                answer = data.get("banners");
                break;
            case "/audio/bookList":
                JsonArray books = new JsonArray();
                for (JsonElement book : data.getAsJsonArray("books")) {
                    JsonObject copy = book.getAsJsonObject().deepCopy();
                    copy.remove("stories");
                    books.add(copy);
                }
                answer = page(books, query);
                break;
            case "/coach/editorCommentList":
                answer = page(data.getAsJsonArray("articles"), query);
                break;
            case "/audio/bookAudio":
                answer = storiesOf(query.get("bookId"));
                break;
            case "/audio/searchAudio":
                answer = search(query.get("searchKeyWord"));
                break;
            default:
                sendFile(exchange, path);
                return;
        }
        JsonObject body = new JsonObject();
        body.add("data", answer);
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray page(JsonArray all, Map<String, String> query) {
        int size = Integer.parseInt(query.get("pageRecords"));
        int from = Integer.parseInt(query.get("pageNo")) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, all.size()); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private JsonArray storiesOf(String bookId) {
        for (JsonElement book : data.getAsJsonArray("books")) {
            JsonObject object = book.getAsJsonObject();
            if (object.get("id").getAsString().equals(bookId) && object.has("stories")) {
                return object.getAsJsonArray("stories");
            }
        }
        return new JsonArray();
    }

    private JsonArray search(String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement book : data.getAsJsonArray("books")) {
            JsonObject bookObject = book.getAsJsonObject();
            if (!bookObject.has("stories")) {
                continue;
            }
            for (JsonElement story : bookObject.getAsJsonArray("stories")) {
                String title = story.getAsJsonObject().get("title").getAsString();
                if (title.toLowerCase().contains(keyword.toLowerCase())) {
                    JsonObject result = story.getAsJsonObject().deepCopy();
                    JsonObject bookId = new JsonObject();
                    bookId.add("id", bookObject.get("id"));
                    result.add("book", bookId);
                    found.add(result);
                }
            }
        }
        return found;
    }

    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = path.startsWith("/files/") ? STUBS.resolve("files").resolve(path.substring("/files/".length())) : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }
}
