// Stand-in for the AppRTC signalling servers that org.bradarex.apprtc.WebSocketRTCClient talks to
// (SIGNAL_URL, system property gogotalk.signal): the room server over HTTP on 127.0.0.1:PORT and
// its WebSocket channel on 127.0.0.1:PORT+1. Rooms live in memory, two clients each. Run as a
// single-file program (jars from ~/.m2):
//   java -cp Java-WebSocket-1.5.7.jar:slf4j-api-2.0.6.jar stubs/signal/SignalServer.java [PORT]
// (PORT 8082 by default). Protocol:
//   POST /join/ROOM             -> {"result":"SUCCESS","params":{"is_initiator","room_id","client_id",
//                                   "wss_url","messages":[queued messages of the other client]}},
//                                  or {"result":"FULL"}
//   POST /message/ROOM/CLIENT   body = one message (JSON text) -> {"result":"SUCCESS"}
//   POST /leave/ROOM/CLIENT     -> {"result":"SUCCESS"}; the other client gets {"type":"bye"}
//   WebSocket: {"cmd":"register","roomid","clientid"}, {"cmd":"send","msg":"JSON text"}
// A message goes to the other client's registered WebSocket as {"msg":"JSON text","error":""};
// until there is one it is queued, and handed over in the join answer or on register. A client
// whose WebSocket closes without leaving is taken out of the room as if it had left.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignalServer {

    static class Room {
        final List<String> clients = new ArrayList<>();
        final Map<String, WebSocket> sockets = new HashMap<>();
        final List<String[]> queue = new ArrayList<>(); // {from client, escaped message}
    }

    static final Map<String, Room> rooms = new HashMap<>();
    static String wssUrl;
    static int nextClientId = 10000001;

    public static void main(String[] p_args) throws Exception {
        int port = p_args.length > 0 ? Integer.parseInt(p_args[0]) : 8082;
        wssUrl = "ws://127.0.0.1:" + (port + 1) + "/ws";
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port + 1)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onMessage(WebSocket conn, String message) { onSocketMessage(conn, message); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { onSocketClose(conn); }
            @Override public void onError(WebSocket conn, Exception e) { System.out.println("websocket error: " + e); }
            @Override public void onStart() { }
        };
        ws.setReuseAddr(true);
        ws.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", SignalServer::handle);
        http.start();
        System.out.println("SignalServer: rooms on http://127.0.0.1:" + port + ", channel on " + wssUrl);
    }

    static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] seg = ex.getRequestURI().getPath().split("/");
        String answer = null;
        synchronized (rooms) {
            if (seg.length == 3 && seg[1].equals("join")) answer = join(seg[2]);
            else if (seg.length == 4 && seg[1].equals("message")) answer = message(seg[2], seg[3], body);
            else if (seg.length == 4 && seg[1].equals("leave")) answer = leave(seg[2], seg[3]);
        }
        System.out.println(ex.getRequestURI().getPath() + " -> " + (answer == null || answer.length() < 300 ? answer : answer.substring(0, 300) + "..."));
        byte[] out = (answer == null ? "{\"result\":\"NOT_FOUND\"}" : answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static String join(String roomId) {
        Room room = rooms.computeIfAbsent(roomId, k -> new Room());
        if (room.clients.size() >= 2) return "{\"result\":\"FULL\"}";
        String clientId = String.valueOf(nextClientId++);
        room.clients.add(clientId);
        StringJoiner messages = new StringJoiner(",", "[", "]");
        for (String[] queued : room.queue) messages.add("\"" + queued[1] + "\"");
        room.queue.clear();
        return "{\"result\":\"SUCCESS\",\"params\":{\"is_initiator\":" + (room.clients.size() == 1) + ",\"room_id\":\"" + esc(roomId)
                + "\",\"client_id\":\"" + clientId + "\",\"wss_url\":\"" + wssUrl + "\",\"messages\":" + messages + "}}";
    }

    static String message(String roomId, String clientId, String body) {
        Room room = rooms.get(roomId);
        if (room == null || !room.clients.contains(clientId)) return "{\"result\":\"UNKNOWN_CLIENT\"}";
        deliver(room, clientId, esc(body));
        return "{\"result\":\"SUCCESS\"}";
    }

    static String leave(String roomId, String clientId) {
        Room room = rooms.get(roomId);
        if (room != null && room.clients.remove(clientId)) {
            room.sockets.remove(clientId);
            room.queue.removeIf(queued -> queued[0].equals(clientId));
            for (WebSocket other : room.sockets.values()) other.send("{\"msg\":\"{\\\"type\\\":\\\"bye\\\"}\",\"error\":\"\"}");
            if (room.clients.isEmpty()) rooms.remove(roomId);
        }
        return "{\"result\":\"SUCCESS\"}";
    }

    /** Hands an escaped message to the other client's WebSocket, or queues it. */
    static void deliver(Room room, String from, String escaped) {
        for (Map.Entry<String, WebSocket> e : room.sockets.entrySet()) {
            if (!e.getKey().equals(from) && e.getValue().isOpen()) {
                e.getValue().send("{\"msg\":\"" + escaped + "\",\"error\":\"\"}");
                return;
            }
        }
        room.queue.add(new String[] {from, escaped});
    }

    static void onSocketMessage(WebSocket conn, String text) {
        synchronized (rooms) {
            String cmd = field(text, "cmd");
            String[] who = conn.getAttachment();
            if ("register".equals(cmd)) {
                String roomId = field(text, "roomid"), clientId = field(text, "clientid");
                Room room = rooms.get(roomId);
                if (room == null || !room.clients.contains(clientId)) {
                    conn.send("{\"msg\":\"\",\"error\":\"Unknown room or client\"}");
                    return;
                }
                conn.setAttachment(new String[] {roomId, clientId});
                room.sockets.put(clientId, conn);
                for (Iterator<String[]> it = room.queue.iterator(); it.hasNext(); ) {
                    String[] queued = it.next();
                    if (!queued[0].equals(clientId)) {
                        conn.send("{\"msg\":\"" + queued[1] + "\",\"error\":\"\"}");
                        it.remove();
                    }
                }
            } else if ("send".equals(cmd) && who != null && rooms.containsKey(who[0])) {
                deliver(rooms.get(who[0]), who[1], field(text, "msg"));
            } else {
                conn.send("{\"msg\":\"\",\"error\":\"Not registered or unknown command\"}");
            }
            System.out.println("ws " + cmd + " " + (who != null ? String.join("/", who) : field(text, "roomid")));
        }
    }

    static void onSocketClose(WebSocket conn) {
        String[] who = conn.getAttachment();
        if (who == null) return;
        synchronized (rooms) {
            Room room = rooms.get(who[0]);
            if (room != null && room.sockets.get(who[1]) == conn) leave(who[0], who[1]);
        }
    }

    /** The raw (still escaped) value of a string field of a flat JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
