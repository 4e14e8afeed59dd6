// Stand-in for org.webrtc.SdpObserver (WebRTC Android): results of creating and setting session
// descriptions on a PeerConnection.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
