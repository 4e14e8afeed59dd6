// Stand-in for org.webrtc.RendererCommon (WebRTC Android): the renderer scaling types and the
// renderer event interface.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    /** Renderer events; the app passes none. */
    public interface RendererEvents {
    }
}
