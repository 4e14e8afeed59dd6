// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC Android): its Options, and the factory of
// the stand-in PeerConnection (no native media engine, no camera).
package org.webrtc;

public class PeerConnectionFactory {

    public static class Options {
        /** Network types (adapter type bits) the peer connection may not use; 0 allows all. */
        public int networkIgnoreMask;
    }

    private final Options m_options;

    /** options may be null: then no network type is ignored. */
    public PeerConnectionFactory(Options options) {
        m_options = options;
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(m_options == null ? 0 : m_options.networkIgnoreMask, observer);
    }
}
