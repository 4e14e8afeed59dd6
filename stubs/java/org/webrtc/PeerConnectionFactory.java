// Stand-in for org.webrtc.PeerConnectionFactory (WebRTC Android); so far only its Options.
package org.webrtc;

public class PeerConnectionFactory {

    public static class Options {
        /** Network types (adapter type bits) the peer connection may not use; 0 allows all. */
        public int networkIgnoreMask;
    }
}
