package org.bradarex.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * A call's link to the signalling server: joins a room, carries SDP and ICE candidates to the other
 * client of the room and leaves it. Results come back through SignalingEvents.
 */
public interface AppRTCClient {

    /** Joins the room asynchronously; onConnectedToRoom or onChannelError follows. */
    void connectToRoom(RoomConnectionParameters connectionParameters);

    void sendOfferSdp(final SessionDescription sdp);

    void sendAnswerSdp(final SessionDescription sdp);

    void sendLocalIceCandidate(final IceCandidate candidate);

    /** Leaves the room; the other client gets onChannelClose. */
    void disconnectFromRoom();

    /** roomUrl is the signalling server's base URL (e.g. "http://127.0.0.1:8082"), roomId the room name. */
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;

        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
        }
    }

    /**
     * The answer to joining a room. The first client in a room is the initiator (it makes the
     * offer); a later one gets the offer and candidates the initiator has already sent.
     */
    class SignalingParameters {
        public final boolean initiator;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(boolean initiator, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.initiator = initiator;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /** Called on the client's own thread. */
    interface SignalingEvents {
        void onConnectedToRoom(final SignalingParameters params);

        void onRemoteDescription(final SessionDescription sdp);

        void onRemoteIceCandidate(final IceCandidate candidate);

        /** The other client left the room, or the channel closed. */
        void onChannelClose();

        void onChannelError(final String description);
    }
}
