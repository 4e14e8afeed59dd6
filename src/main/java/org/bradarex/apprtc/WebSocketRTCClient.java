/*
 * Implements room signalling as tasks on one LooperExecutor. connectToRoom joins over HTTP,
 * gathers any offer and candidates the server stored, opens and registers the WebSocket and
 * reports onConnectedToRoom. sendOfferSdp, sendAnswerSdp and sendLocalIceCandidate each queue one
 * outgoing message, and disconnectFromRoom posts the leave, closes the socket and stops the
 * executor. roomState gates these stages, since messages go out and come in only while CONNECTED,
 * and reportError turns the first failure into ERROR with a single onChannelError. WebSocket
 * callbacks arrive on the library's threads and reach the state only through tasks queued on the
 * executor.
 */
package org.bradarex.apprtc;

import android.util.Log;

import org.bradarex.apprtc.util.LooperExecutor;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * AppRTCClient over the room server (HTTP) and its WebSocket channel:
 * - POST roomUrl/join/roomId answers {"result":"SUCCESS","params":{"is_initiator","room_id",
 *   "client_id","wss_url","messages":[JSON text,...]}}; then the WebSocket at wss_url gets
 *   {"cmd":"register","roomid","clientid"}.
 * - Messages are JSON text: {"type":"offer"|"answer","sdp"}, {"type":"candidate","label","id",
 *   "candidate"} and {"type":"bye"}. The initiator POSTs its own to roomUrl/message/roomId/clientId
 *   (the server keeps them for a client yet to join); the other client sends {"cmd":"send","msg"}
 *   on the WebSocket. Either way the server hands them to the other client as {"msg","error"}.
 * - POST roomUrl/leave/roomId/clientId leaves; the server sends "bye" to the other client.
 * All work runs on the given executor, which also delivers SignalingEvents.
 */
public class WebSocketRTCClient implements AppRTCClient {
    private static final String TAG = "WSRTCClient";

    /**
     * NEW until the WebSocket is registered, CONNECTED while messages flow, CLOSED after leaving
     * or a socket close, and ERROR after the first reported error; reportError ignores both CLOSED
     * and ERROR.
     */
    private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

    /**
     * State is read and written only in tasks on this executor, which also delivers every
     * SignalingEvents call.
     */
    private final LooperExecutor executor;
    private final SignalingEvents events;
    private ConnectionState roomState = ConnectionState.NEW;
    /**
     * Decides both how messages leave (HTTP POST or WebSocket) and which SDP type
     * onWebSocketMessage accepts.
     */
    private boolean initiator;
    /**
     * messageUrl and leaveUrl stay null until a join succeeds; disconnectFromRoom skips the leave
     * request while leaveUrl is null.
     */
    private String messageUrl;
    private String leaveUrl;
    private WebSocketClient ws;

    public WebSocketRTCClient(SignalingEvents events, LooperExecutor executor) {
        this.events = events;
        this.executor = executor;
    }

    @Override
    public void connectToRoom(final RoomConnectionParameters connectionParameters) {
        executor.execute(() -> {
            try {
                connectToRoomInternal(connectionParameters);
            } catch (Exception e) {
                // Any exception from the join, such as an HTTP failure, bad JSON or a malformed
                // wss_url, becomes one channel error.
                reportError("Room connection error: " + e);
            }
        });
    }

    private void connectToRoomInternal(RoomConnectionParameters parameters) throws Exception {
        String url = parameters.roomUrl + "/join/" + parameters.roomId;
        Log.d(TAG, "Join room: " + url);
        JSONObject answer = new JSONObject(post(url, ""));
        // A refused join ends here, before any WebSocket exists, and roomState moves from NEW to
        // ERROR.
        if (!"SUCCESS".equals(answer.getString("result"))) {
            reportError("Room response error: " + answer.getString("result"));
            return;
        }
        JSONObject params = answer.getJSONObject("params");
        initiator = params.getBoolean("is_initiator");
        String clientId = params.getString("client_id");
        messageUrl = parameters.roomUrl + "/message/" + parameters.roomId + "/" + clientId;
        leaveUrl = parameters.roomUrl + "/leave/" + parameters.roomId + "/" + clientId;

        SessionDescription offerSdp = null;
        List<IceCandidate> iceCandidates = new ArrayList<>();
        JSONArray messages = params.getJSONArray("messages");
        // Each stored message is JSON text inside the array and is parsed again; only offer and
        // candidate are kept, a later offer replaces an earlier one, and other types are skipped.
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = new JSONObject(messages.getString(i));
            String type = message.getString("type");
            if (type.equals("offer"))
                offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
            else if (type.equals("candidate"))
                iceCandidates.add(toJavaCandidate(message));
        }

        // onMessage and onClose hand their work to the executor, so it runs in order with the
        // other tasks.
        ws = new WebSocketClient(new URI(params.getString("wss_url"))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(final String message) {
                executor.execute(() -> onWebSocketMessage(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Only a close seen while CONNECTED becomes onChannelClose; after
                // disconnectFromRoom (CLOSED) or an error (ERROR), no event is sent.
                executor.execute(() -> {
                    if (roomState == ConnectionState.CONNECTED) {
                        roomState = ConnectionState.CLOSED;
                        events.onChannelClose();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                reportError("WebSocket error: " + e);
            }
        };
        // connectBlocking holds the executor thread until the handshake ends, so no other task of
        // this client runs meanwhile; false means the socket did not open.
        if (!ws.connectBlocking()) {
            reportError("WebSocket connection failed: " + params.getString("wss_url"));
            return;
        }
        ws.send(new JSONObject().put("cmd", "register").put("roomid", parameters.roomId).put("clientid", clientId).toString());
        // Incoming messages are queued behind this task, so none is handled before register is
        // sent and CONNECTED is set.
        roomState = ConnectionState.CONNECTED;
        Log.d(TAG, "Joined room " + parameters.roomId + " as " + clientId + (initiator ? " (initiator)" : ""));
        events.onConnectedToRoom(new SignalingParameters(initiator, offerSdp, iceCandidates));
    }

    private void onWebSocketMessage(String message) {
        // Messages that come before registration, after leaving or after an error are dropped.
        if (roomState != ConnectionState.CONNECTED) return;
        try {
            JSONObject wrapper = new JSONObject(message);
            // optString gives an empty string when there is no error key, so only a non-empty
            // error fails the channel.
            if (!wrapper.optString("error").isEmpty()) {
                reportError("WebSocket error message: " + wrapper.getString("error"));
                return;
            }
            JSONObject json = new JSONObject(wrapper.getString("msg"));
            String type = json.getString("type");
            if (type.equals("candidate")) {
                events.onRemoteIceCandidate(toJavaCandidate(json));
            } else if (type.equals("bye")) {
                events.onChannelClose();
            } else if (type.equals(initiator ? "answer" : "offer")) {
                // Reached only for "answer" at the initiator or "offer" at the other side, which
                // fromCanonicalForm maps to the matching Type; an offer arriving at the initiator
                // falls to the error branch.
                events.onRemoteDescription(new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp")));
            } else {
                reportError("Unexpected WebSocket message: " + message);
            }
        } catch (JSONException e) {
            reportError("WebSocket message JSON parsing error: " + e);
        }
    }

    @Override
    public void sendOfferSdp(final SessionDescription sdp) {
        send("offer", sdp.description, null);
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sdp) {
        send("answer", sdp.description, null);
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        send("candidate", null, candidate);
    }

    private void send(final String type, final String sdp, final IceCandidate candidate) {
        executor.execute(() -> {
            // Before the join finishes, or after leaving or an error, the message is logged and
            // dropped.
            if (roomState != ConnectionState.CONNECTED) {
                Log.w(TAG, "Sending " + type + " in " + roomState + " state.");
                return;
            }
            try {
                JSONObject json = new JSONObject().put("type", type);
                if (candidate != null)
                    json.put("label", candidate.sdpMLineIndex).put("id", candidate.sdpMid).put("candidate", candidate.sdp);
                else
                    json.put("sdp", sdp);
                // The initiator's POST runs on the executor and waits for the reply, up to post's
                // timeouts, before the next queued task runs.
                if (initiator) {
                    String result = new JSONObject(post(messageUrl, json.toString())).getString("result");
                    if (!"SUCCESS".equals(result)) reportError("Room message error: " + result);
                } else {
                    ws.send(new JSONObject().put("cmd", "send").put("msg", json.toString()).toString());
                }
            } catch (Exception e) {
                reportError("Sending " + type + " failed: " + e);
            }
        });
    }

    @Override
    public void disconnectFromRoom() {
        executor.execute(() -> {
            if (leaveUrl != null) {
                try {
                    post(leaveUrl, "");
                } catch (IOException e) {
                    Log.w(TAG, "Leave failed: " + e);
                }
            }
            // CLOSED is set before the socket closes, so the onClose task cannot raise
            // onChannelClose; requestStop lets tasks already queued run and drops later ones, such
            // as that onClose task. A failed leave is only logged.
            roomState = ConnectionState.CLOSED;
            if (ws != null) ws.close();
            executor.requestStop();
        });
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, errorMessage);
        executor.execute(() -> {
            // Logged at once on the caller's thread; the state check runs on the executor, so only
            // the first error before a close reaches onChannelError.
            if (roomState != ConnectionState.ERROR && roomState != ConnectionState.CLOSED) {
                roomState = ConnectionState.ERROR;
                events.onChannelError(errorMessage);
            }
        });
    }

    private static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        // IceCandidate takes sdpMid, sdpMLineIndex and sdp, read here from id, label and
        // candidate, the same keys send writes.
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * Waits up to 8 seconds to connect and 8 seconds per blocked read. Any status but 200 throws
     * IOException with the code. The delimiter \A makes one next() return the whole body, and an
     * empty body gives "". The connection is released in finally.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String response = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
