package org.bradarex.apprtc;

import android.app.Fragment;

import org.webrtc.RendererCommon;

/**
 * Call controls fragment. MyVideoChatActivity shows its own controls (MenuBarFragment), so only the
 * events interface the activity implements is used.
 */
public class CallFragment extends Fragment {

    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        void onCaptureFormatChange(int width, int height, int framerate);
    }
}
