package backend;

import com.galrenor.menatracks.AesCipher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the helpdesk server, which can't be had: an in-memory backend on 127.0.0.1 that
 * speaks the app's protocol (POST of an AesCipher-encrypted JSON body, encrypted JSON array reply,
 * ACK code 1 = success). Routes are matched without regard to case.
 * Run: java -cp ... backend.Server [port]
 */
public class Server {
    public interface Route {
        JsonArray handle(JsonObject body, JsonObject user) throws Exception;
    }

    private static final Map<String, Route> routes = new HashMap<>();

    static void route(String path, Route route) {
        routes.put(path.toLowerCase(), route);
    }

    /** [data, {Code, Message, SubMessage}] */
    static JsonArray reply(JsonElement data, int code, String message) {
        JsonObject ack = new JsonObject();
        ack.addProperty("Code", code);
        ack.addProperty("Message", message);
        ack.addProperty("SubMessage", message);
        JsonArray out = new JsonArray();
        out.add(data);
        out.add(ack);
        return out;
    }

    public static HttpServer start(int port) throws IOException {
        routes.clear();
        Store.seed();
        Account.register();
        Lists.register();
        Details.register();
        Actions.register();
        NewRequests.register();
        FullMode.register();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Server::serve);
        server.createContext("/files/", Details::serveFile);
        server.createContext("/img/", Details::serveFile);
        Details.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonArray out;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").toLowerCase();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject()
                    : JsonParser.parseString(new AesCipher().decrypt(text)).getAsJsonObject();
            JsonObject user = Store.sessionUser(exchange.getRequestHeaders().getFirst("Authorization"));
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                out = reply(null, -1, "Unknown service " + path);
            } else if (user == null && !path.matches("account/(login|forgotpassword)")) {
                status = 401;
                out = reply(null, -5, "Session expired, please log in again");
            } else {
                out = route.handle(body, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(null, -1, "Server error: " + e);
        }
        byte[] bytes;
        try {
            bytes = new AesCipher().encrypt(out.toString()).getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("helpdesk stand-in on http://127.0.0.1:" + port + "/");
    }
}
