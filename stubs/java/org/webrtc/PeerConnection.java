// Stand-in for org.webrtc.PeerConnection (WebRTC Android). There is no native media engine, so no
// media flows: it writes real SDP text (one BUNDLEd audio and, if asked, video section with its own
// ICE ufrag/pwd and DTLS fingerprint), gathers one host candidate on 127.0.0.1 after the local
// description is set, and reports ICE CONNECTED once both descriptions are set and a remote
// candidate of the remote description's ufrag was added. Observers are called on the caller's
// thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    /** Adapter type bit of the loopback network, as in Options.networkIgnoreMask. */
    public static final int ADAPTER_TYPE_LOOPBACK = 16;

    public enum IceConnectionState { NEW, CONNECTED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final Pattern UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");
    private static final Pattern MID = Pattern.compile("a=mid:(\\S+)");

    private final Random m_random = new Random();
    private final int m_networkIgnoreMask;
    private final Observer m_observer;
    private final long m_sessionId = Math.abs(m_random.nextLong());
    private final String m_ufrag = token(4);
    private final String m_pwd = token(24);
    private final String m_fingerprint;
    /**
     * The port is drawn from 49152 to 65535, but no socket is opened on it, unlike WebRTC, whose
     * host candidates carry ports it has bound.
     */
    private final int m_port = 49152 + m_random.nextInt(16384);
    private SessionDescription m_local;
    private SessionDescription m_remote;
    private String m_remoteAddress;
    private IceConnectionState m_iceState = IceConnectionState.NEW;

    PeerConnection(int networkIgnoreMask, Observer observer) {
        m_networkIgnoreMask = networkIgnoreMask;
        m_observer = observer;
        StringBuilder fp = new StringBuilder();
        // These are 32 random bytes with no certificate behind them, whereas WebRTC fingerprints
        // the DTLS certificate it generates.
        for (int i = 0; i < 32; i++)
            fp.append(i == 0 ? "" : ":").append(String.format("%02X", m_random.nextInt(256)));
        m_fingerprint = fp.toString();
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        List<String> mids = new ArrayList<>();
        if (!"false".equals(constraint(constraints, "OfferToReceiveAudio"))) mids.add("audio");
        if ("true".equals(constraint(constraints, "OfferToReceiveVideo"))) mids.add("video");
        // The observer is called before createOffer returns, whereas WebRTC calls it later on its
        // signalling thread.
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(mids, "actpass")));
    }

    /** Answers the remote offer's media sections, in its order. */
    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (m_remote == null || m_remote.type != SessionDescription.Type.OFFER) {
            observer.onCreateFailure("No remote offer to answer");
            return;
        }
        List<String> mids = new ArrayList<>();
        Matcher m = MID.matcher(m_remote.description);
        while (m.find()) mids.add(m.group(1));
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(mids, "active")));
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        m_local = sdp;
        observer.onSetSuccess();
        // Candidate gathering: the only network is the loopback one.
        if ((m_networkIgnoreMask & ADAPTER_TYPE_LOOPBACK) == 0) {
            Matcher m = MID.matcher(sdp.description);
            // One candidate per a=mid line is reported at once, inside setLocalDescription,
            // whereas WebRTC gathers candidates asynchronously from the device's networks.
            for (int index = 0; m.find(); index++)
                m_observer.onIceCandidate(new IceCandidate(m.group(1), index, "candidate:1 1 udp 2122260223 127.0.0.1 "
                        + m_port + " typ host generation 0 ufrag " + m_ufrag + " network-id 1"));
        }
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        if (!UFRAG.matcher(sdp.description).find()) {
            observer.onSetFailure("Remote description has no ice-ufrag");
            return;
        }
        m_remote = sdp;
        observer.onSetSuccess();
        checkConnected();
    }

    public SessionDescription getLocalDescription() {
        return m_local;
    }

    public SessionDescription getRemoteDescription() {
        return m_remote;
    }

    /** Takes a candidate of the remote description's ICE session; false for any other. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (m_remote == null) return false;
        Matcher ufrag = UFRAG.matcher(m_remote.description);
        String[] parts = candidate.sdp.split(" ");
        if (!ufrag.find() || !candidate.sdp.contains(" ufrag " + ufrag.group(1)) || parts.length < 6) return false;
        m_remoteAddress = parts[4] + ":" + parts[5];
        checkConnected();
        return true;
    }

    /** Reports the selected candidate pair. */
    public boolean getStats(StatsObserver observer) {
        if (m_iceState == IceConnectionState.CLOSED) return false;
        observer.onComplete(new StatsReport[] {new StatsReport("Conn-audio-1-0", "googCandidatePair",
                System.currentTimeMillis(), new StatsReport.Value[] {
                new StatsReport.Value("googActiveConnection", String.valueOf(m_iceState == IceConnectionState.CONNECTED)),
                new StatsReport.Value("googLocalAddress", "127.0.0.1:" + m_port),
                new StatsReport.Value("googRemoteAddress", String.valueOf(m_remoteAddress))})});
        return true;
    }

    public void close() {
        m_iceState = IceConnectionState.CLOSED;
    }

    private void checkConnected() {
        // The state goes straight from NEW to CONNECTED with no connectivity check, whereas WebRTC
        // passes through CHECKING and needs STUN responses from the peer.
        if (m_iceState == IceConnectionState.NEW && m_local != null && m_remote != null && m_remoteAddress != null) {
            m_iceState = IceConnectionState.CONNECTED;
            m_observer.onIceConnectionChange(m_iceState);
        }
    }

    private String sdp(List<String> mids, String setup) {
        StringBuilder s = new StringBuilder("v=0\r\no=- " + m_sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        s.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\na=msid-semantic: WMS ARDAMS\r\n");
        for (String mid : mids) {
            boolean audio = mid.equals("audio");
            s.append("m=").append(mid).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:").append(m_ufrag)
                    .append("\r\na=ice-pwd:").append(m_pwd).append("\r\na=fingerprint:sha-256 ").append(m_fingerprint)
                    .append("\r\na=setup:").append(setup).append("\r\na=mid:").append(mid)
                    .append("\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:").append(audio ? "111 opus/48000/2" : "96 VP8/90000")
                    .append("\r\n");
        }
        return s.toString();
    }

    private static String constraint(MediaConstraints constraints, String key) {
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory)
            if (pair.getKey().equals(key)) return pair.getValue();
        return null;
    }

    private String token(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(CHARS.charAt(m_random.nextInt(CHARS.length())));
        return s.toString();
    }
}
