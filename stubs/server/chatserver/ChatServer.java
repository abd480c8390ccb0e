/*
 * Stand-in for the chat server the app talks to: its REST calls over com.sun.net.httpserver,
 * state in memory, seeded from stubs/server/data.json. Every answer is computed from that state
 * and the request; the caller is known by the "token" header.
 */
package chatserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private JsonObject state;

    public ChatServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("chat server on http://127.0.0.1:" + server.port() + "/");
    }

    public void start() {
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Seeds the state again from data.json. */
    public synchronized void reset() throws IOException {
        state = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject caller = find(state.getAsJsonArray("users"), "token",
                exchange.getRequestHeaders().getFirst("token"));
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonElement answer = null;
        Matcher m;
        if (caller == null) {
            answer = null;
        } else if ((m = match("GET /users/(\\d+)", call)) != null) {
            answer = contact(caller, find(state.getAsJsonArray("users"), "id", m.group(1)));
        }
        byte[] body = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? (caller == null ? 401 : 404) : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A user as a ContactsModel for the caller: no token, and whether the caller blocked them. */
    private JsonObject contact(JsonObject caller, JsonObject user) {
        if (user == null) {
            return null;
        }
        JsonObject contact = user.deepCopy();
        contact.remove("token");
        contact.addProperty("blocked", state.getAsJsonArray("blocks").contains(blockKey(caller, user)));
        return contact;
    }

    private static JsonElement blockKey(JsonObject caller, JsonObject user) {
        return GSON.toJsonTree(caller.get("id").getAsInt() + ">" + user.get("id").getAsInt());
    }

    private static Matcher match(String pattern, String call) {
        Matcher m = Pattern.compile(pattern).matcher(call);
        return m.matches() ? m : null;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement row : rows) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && value != null && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
