// Stand-in for org.webrtc.StatsObserver (WebRTC Android): receives PeerConnection.getStats results.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
