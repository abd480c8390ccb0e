/*
 * Stand-in for the chat server the app talks to: its REST calls over com.sun.net.httpserver and
 * its realtime events over Socket.IO (netty-socketio), state in memory, seeded from
 * stubs/server/data.json. Every answer is computed from that state and the request; the caller is
 * known by the "token" header, or the "token" query of the socket.
 */
package chatserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything lives in one JsonObject loaded from data.json and changed in place by the handlers,
 * while uploaded files live in a temporary folder, so reset() clears neither them nor the upload
 * counter.
 */
public class ChatServer {

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    /**
     * Created with the server; upload() writes into a subfolder per type and file() reads from it.
     */
    private final Path files = Files.createTempDirectory("chat-files");
    /**
     * Holds the arrays users, groups and blocks; the rows that find() returns are these live
     * objects, so changing them changes the state.
     */
    private JsonObject state;
    /**
     * Counts uploads of every type since start, so each stored name is unique; the first upload
     * gets 1.
     */
    private int uploads;

    /**
     * The state is loaded before the HTTP server exists; port 0 lets the system pick a free port,
     * which port() then reports.
     */
    public ChatServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root catches every path, so handle() does all the routing.
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        // args[0] is the HTTP port and args[1] the socket port; both must be present and numeric.
        ChatServer server = new ChatServer(Integer.parseInt(args[0]));
        server.start();
        server.startRealtime(Integer.parseInt(args[1]));
        System.out.println("chat server on http://127.0.0.1:" + server.port() + "/, socket on port " + args[1]);
    }

    /** Relays the realtime events between the users' sockets, in a room per user. */
    public void startRealtime(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // A handshake whose token query matches no user is refused, so the handlers below can rely
        // on user(client) finding a row.
        config.setAuthorizationListener(data -> user(data.getSingleUrlParam("token")) != null);
        SocketIOServer realtime = new SocketIOServer(config);
        // Each socket joins the room of its own user id, so every socket of one user gets the
        // events sent to that user.
        realtime.addConnectListener(client -> client.joinRoom(room(user(client).get("id").getAsString())));
        realtime.addEventListener("new_message", Map.class, (client, message, ack) -> {
            String sender = user(client).get("id").getAsString();
            List<String> recipients = new ArrayList<>();
            // Only an isGroup of Boolean true counts as a group message; if the group id is not
            // found, the message goes to recipientID instead.
            JsonObject group = Boolean.TRUE.equals(message.get("isGroup"))
                    ? find(groups(), "id", String.valueOf(message.get("groupID"))) : null;
            if (group == null) {
                recipients.add(String.valueOf(message.get("recipientID")));
            } else {
                // Every member row is a recipient, including rows marked isLeft; e.g. a group of
                // users 1, 2 and 3 messaged by 2 sends to rooms user:1 and user:3.
                for (JsonElement member : group.getAsJsonArray("members")) {
                    recipients.add(member.getAsJsonObject().get("userId").getAsString());
                }
            }
            for (String recipient : recipients) {
                // The sender is skipped, so their own sockets get no echo of the message.
                if (!recipient.equals(sender)) {
                    realtime.getRoomOperations(room(recipient)).sendEvent("new_message", message);
                }
            }
        });
        // These three events are passed on unchanged to the room named by recipientID, whoever
        // sent them.
        for (String event : Arrays.asList("typing", "stop_typing", "message_seen")) {
            realtime.addEventListener(event, Map.class, (client, data, ack) ->
                    realtime.getRoomOperations(room(String.valueOf(data.get("recipientID")))).sendEvent(event, data));
        }
        realtime.addEventListener("user_status", Map.class, (client, data, ack) -> {
            Map<String, Object> status = new HashMap<>();
            status.put("userID", data.get("userID"));
            // A user counts as online when at least one socket is in their room, and only
            // connected sockets join rooms.
            status.put("online", !realtime.getRoomOperations(room(String.valueOf(data.get("userID")))).getClients().isEmpty());
            client.sendEvent("user_status", status);
        });
        realtime.start();
    }

    /**
     * Gives the room name shared by the connect listener and every sendEvent; e.g. user 7 is in
     * room user:7.
     */
    private static String room(String userID) {
        return "user:" + userID;
    }

    /**
     * Synchronized on the server, like handle() and reset(), so socket threads read users under
     * the same monitor; a null token matches no one.
     */
    private synchronized JsonObject user(String token) {
        return find(state.getAsJsonArray("users"), "token", token);
    }

    private JsonObject user(SocketIOClient client) {
        return user(client.getHandshakeData().getSingleUrlParam("token"));
    }

    public void start() {
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Seeds the state again from data.json. */
    public synchronized void reset() throws IOException {
        // The path is resolved against the working directory, and the new object replaces the
        // whole state, dropping every change made since the last load.
        state = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    /**
     * Synchronized, so HTTP requests are handled one at a time.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        // A missing or unknown token leaves caller null; the two file downloads are then the only
        // calls answered.
        JsonObject caller = user(exchange.getRequestHeaders().getFirst("token"));
        // getPath drops any query, so GET /users/5?x=1 is routed as GET /users/5.
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Object answer = null;
        Matcher m;
        // Both image kinds are read from the image folder, which is where uploads of type image
        // are written.
        if ((m = match("GET /image/(rowImage|messageImage)/([^/]+)", call)) != null) {
            answer = file("image", m.group(2));
        } else if ((m = match("GET /files/(image|video|audio|document)/([^/]+)", call)) != null) {
            answer = file(m.group(1), m.group(2));
        } else if (caller == null) {
            answer = null;
        } else if ((m = match("POST /files/(image|video|audio|document)", call)) != null) {
            // The multipart field must be named file; a missing or empty part gets a failure
            // answer, still sent with status 200.
            answer = upload(m.group(1), multipart(exchange).get("file"));
        } else if ((m = match("GET /users/(\\d+)", call)) != null) {
            // An unknown id gives a null contact, and so a 404.
            answer = contact(caller, find(state.getAsJsonArray("users"), "id", m.group(1)));
        } else if (call.equals("GET /users/profile")) {
            answer = contact(caller, caller);
        } else if (call.equals("POST /users/username")) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // The body is a form field such as username=Ann%20B, which loses its name, is decoded
            // to Ann B and is trimmed before the checks.
            answer = username(caller, URLDecoder.decode(body.replaceFirst("^username=", ""), "UTF-8").trim());
        } else if (call.equals("POST /users/image")) {
            JsonObject uploaded = upload("image", multipart(exchange).get("image"));
            // Only a successful upload has a url, so a failed one leaves the profile image as it
            // was.
            if (uploaded.has("url")) {
                caller.add("image", uploaded.get("url"));
            }
            answer = uploaded;
        } else if (call.equals("GET /users/status")) {
            answer = response(true, caller.get("status").getAsString());
        } else if ((m = match("POST /users/(block|unblock)/(\\d+)", call)) != null) {
            // group(1) chooses the action and group(2) is the other user's id.
            answer = block(caller, find(state.getAsJsonArray("users"), "id", m.group(2)), m.group(1).equals("block"));
        } else if (call.equals("POST /contacts/sync")) {
            JsonArray registered = new JsonArray();
            // The body is a JSON array of objects with a phone field; numbers are compared by
            // digits only, so +1 (555) 010 matches 1555010.
            for (JsonElement sent : GSON.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonArray.class)) {
                String phone = digits(sent.getAsJsonObject().get("phone").getAsString());
                for (JsonElement user : state.getAsJsonArray("users")) {
                    // The reference test works because caller is the very row from the users
                    // array; a phone sent twice adds its matches twice.
                    if (user != caller && digits(user.getAsJsonObject().get("phone").getAsString()).equals(phone)) {
                        registered.add(contact(caller, user.getAsJsonObject()));
                    }
                }
            }
            answer = registered;
        } else if (call.equals("GET /groups")) {
            JsonArray mine = new JsonArray();
            for (JsonElement group : groups()) {
                // member() ignores isLeft, so groups the caller has left are still listed.
                if (member(group.getAsJsonObject(), caller) != null) {
                    mine.add(group);
                }
            }
            answer = mine;
        } else if ((m = match("GET /groups/(\\d+)", call)) != null) {
            // Any group is returned, whatever the caller's membership; an unknown id gives a 404.
            answer = find(groups(), "id", m.group(1));
        } else if ((m = match("GET /groups/(\\d+)/members", call)) != null) {
            JsonObject group = find(groups(), "id", m.group(1));
            answer = group == null ? null : group.get("members");
        } else if (call.equals("POST /groups/create")) {
            answer = createGroup(caller, multipart(exchange));
        } else if ((m = match("POST /groups/(\\d+)/exit", call)) != null) {
            answer = exitGroup(caller, find(groups(), "id", m.group(1)));
        } else if ((m = match("POST /groups/(\\d+)/delete", call)) != null) {
            answer = deleteGroup(caller, find(groups(), "id", m.group(1)));
        }
        // A byte array is sent raw and anything else as Gson JSON; null gives an empty body.
        byte[] body = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer
                : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json");
        // Null means 401 without a caller and 404 with one, so a missing file is a 401 when no
        // token is sent; failure answers from the helpers are still 200. A length of -1 tells
        // HttpServer that no body follows.
        exchange.sendResponseHeaders(answer == null ? (caller == null ? 401 : 404) : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Keeps an uploaded file under a new name, which the answer gives as its url. */
    private JsonObject upload(String type, Part part) throws IOException {
        // A missing part and a part with no bytes get the same failure.
        if (part == null || part.data.length == 0) {
            return response(false, "The file is empty");
        }
        // Only the last path element of the sent name is kept, and any character other than a
        // letter, digit, dot, underscore or dash becomes an underscore; e.g. the third upload,
        // photos/my cat.png as image, is stored as image_3_my_cat.png.
        String name = type + "_" + (++uploads) + "_" + Paths.get(part.filename).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.createDirectories(files.resolve(type));
        Files.write(files.resolve(type).resolve(name), part.data);
        // The url is only the stored name; GET /files/<type>/<name> returns the bytes.
        JsonObject answer = response(true, "File uploaded");
        // It can't make a thumbnail from a video, so it names none.
        answer.addProperty("url", name);
        return answer;
    }

    private byte[] file(String type, String name) throws IOException {
        // getFileName keeps only the last element of the name, so the lookup stays within that
        // type's folder.
        Path file = files.resolve(type).resolve(Paths.get(name).getFileName().toString());
        // A missing file gives null, which handle() answers with 401 or 404.
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private JsonArray groups() {
        return state.getAsJsonArray("groups");
    }

    /**
     * Compares the row's userId with the user's id as text; rows marked isLeft are found too.
     */
    private static JsonObject member(JsonObject group, JsonObject user) {
        return find(group.getAsJsonArray("members"), "userId", user.get("id").getAsString());
    }

    private JsonObject createGroup(JsonObject caller, Map<String, Part> parts) {
        JsonObject group = new JsonObject();
        // Group ids continue from the highest one in use, and the first group gets 1.
        group.addProperty("id", nextId(groups()));
        // The parts name, image and ids must all be in the request.
        group.addProperty("groupName", parts.get("name").text());
        group.addProperty("groupImage", parts.get("image").text());
        group.addProperty("creatorID", caller.get("id").getAsInt());
        group.addProperty("createdDate", Instant.now().toString());
        group.add("members", new JsonArray());
        group.add("messages", new JsonArray());
        // Member ids are unique across all groups: if some group has member ids up to 7, the first
        // new member gets 8; with no groups at all, numbering starts at 0.
        int nextMember = 0;
        for (JsonElement other : groups()) {
            nextMember = Math.max(nextMember, nextId(other.getAsJsonObject().getAsJsonArray("members")));
        }
        // The caller goes first, so they join as the only admin and a repeat of their id in ids is
        // skipped; e.g. caller 2 with ids 4, 9,4 gives members 2, 4 and 9.
        List<String> ids = new ArrayList<>(Arrays.asList(parts.get("ids").text().split(",")));
        ids.add(0, caller.get("id").getAsString());
        for (String id : ids) {
            JsonObject user = find(state.getAsJsonArray("users"), "id", id.trim());
            // Unknown ids are skipped, and a user already added is not added again.
            if (user != null && member(group, user) == null) {
                JsonObject member = new JsonObject();
                member.addProperty("id", nextMember++);
                member.addProperty("userId", user.get("id").getAsInt());
                member.addProperty("groupID", group.get("id").getAsInt());
                member.add("username", user.get("username"));
                member.add("phone", user.get("phone"));
                // Reference identity works because find() returned the caller's own row.
                member.addProperty("isAdmin", user == caller);
                member.addProperty("isLeft", false);
                member.addProperty("isDeleted", false);
                group.getAsJsonArray("members").add(member);
            }
        }
        groups().add(group);
        return response(true, "Group created");
    }

    /**
     * Leaving keeps the member row and only marks it, so a second exit fails and the group is
     * still listed for the caller.
     */
    private static JsonObject exitGroup(JsonObject caller, JsonObject group) {
        JsonObject member = group == null ? null : member(group, caller);
        if (member == null || member.get("isLeft").getAsBoolean()) {
            return response(false, "You are not a member of this group");
        }
        member.addProperty("isLeft", true);
        member.addProperty("isAdmin", false);
        return response(true, "You left the group");
    }

    private JsonObject deleteGroup(JsonObject caller, JsonObject group) {
        // An unknown group and a caller who is not the creator get the same failure.
        if (group == null || group.get("creatorID").getAsInt() != caller.get("id").getAsInt()) {
            return response(false, "Only the creator can delete this group");
        }
        groups().remove(group);
        return response(true, "The group is deleted");
    }

    private static JsonObject response(boolean success, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("success", success);
        response.addProperty("message", message);
        return response;
    }

    /**
     * Returns one more than the highest id, or 1 for an empty array.
     */
    private static int nextId(JsonArray rows) {
        int max = 0;
        for (JsonElement row : rows) {
            max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** The parts of a multipart/form-data request by name. */
    private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // The boundary is the text after boundary= in the header, with the two dashes that begin
        // each delimiter in the body; ISO-8859-1 keeps one byte per character.
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, Part> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            // Skips the delimiter and the CRLF that ends its line.
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            // The closing delimiter has no delimiter after it, so the loop ends there.
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            // Parts without a name are dropped, and a later part with the same name replaces an
            // earlier one.
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                // The value runs from after the blank line to two bytes before the next delimiter,
                // which drops the CRLF in front of it; e.g. a part named ids holding 4,9 gives
                // exactly the bytes 4,9.
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            start = next;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A plain byte search starting at from; it returns the first match, or -1, including when the
     * pattern is longer than what remains.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One part of a multipart request: a file's name and bytes, or a value. */
    static final class Part {
        /**
         * Null for a plain value, which has no filename in its headers.
         */
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        /** The value as text; a value Gson wrote as a JSON string is read back. */
        String text() {
            String text = new String(data, StandardCharsets.UTF_8);
            // e.g. "Friends" with its quotes is read back as Friends, while Friends without quotes
            // is kept as it is.
            return text.startsWith("\"") ? GSON.fromJson(text, String.class) : text;
        }
    }

    /** A user as a ContactsModel for the caller: no token, and whether the caller blocked them. */
    private JsonObject contact(JsonObject caller, JsonObject user) {
        if (user == null) {
            return null;
        }
        // The copy lets the token leave the answer without being removed from the stored user.
        JsonObject contact = user.deepCopy();
        contact.remove("token");
        // Only the caller-to-user direction counts, so a user who blocked the caller still shows
        // blocked false.
        contact.addProperty("blocked", state.getAsJsonArray("blocks").contains(blockKey(caller, user)));
        return contact;
    }

    private JsonObject username(JsonObject caller, String username) {
        // The name arrives trimmed, so blank input is empty here.
        if (username.isEmpty()) {
            return response(false, "The username can't be empty");
        }
        // The check includes the caller's own name, so saving their current name again is refused
        // as taken.
        if (find(state.getAsJsonArray("users"), "username", username) != null) {
            return response(false, "This username is taken");
        }
        caller.addProperty("username", username);
        return response(true, "Your username is saved");
    }

    private JsonObject block(JsonObject caller, JsonObject user, boolean block) {
        JsonArray blocks = state.getAsJsonArray("blocks");
        // Fails for an unknown user, for the caller themself, or for a pair already in the wanted
        // state, e.g. blocking a user who is already blocked.
        if (user == null || user == caller || blocks.contains(blockKey(caller, user)) == block) {
            return response(false, block ? "This user can't be blocked" : "This user is not blocked");
        }
        if (block) {
            blocks.add(blockKey(caller, user));
        } else {
            blocks.remove(blockKey(caller, user));
        }
        return response(true, block ? "User blocked" : "User unblocked");
    }

    private static JsonElement blockKey(JsonObject caller, JsonObject user) {
        // A JSON string such as 3>7 for caller 3 and user 7; JsonArray contains and remove compare
        // by value, so a freshly built key matches the stored one.
        return GSON.toJsonTree(caller.get("id").getAsInt() + ">" + user.get("id").getAsInt());
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static Matcher match(String pattern, String call) {
        // The pattern must match the whole call, so GET /groups/5/members does not match GET
        // /groups/(\d+).
        Matcher m = Pattern.compile(pattern).matcher(call);
        return m.matches() ? m : null;
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement row : rows) {
            JsonElement v = row.getAsJsonObject().get(field);
            // Values are compared as text, so a numeric id 5 matches the path segment 5; rows
            // without the field are skipped, a null value matches nothing, and the first match
            // wins.
            if (v != null && value != null && v.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
