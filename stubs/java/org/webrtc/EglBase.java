// Stand-in for org.webrtc.EglBase (WebRTC Android). There is no native media engine here and no
// GL rendering: an EglBase only hands out its context object for the renderers.
package org.webrtc;

public class EglBase {

    /** The shared rendering context that renderers and the peer connection are given. */
    public interface Context {
    }

    private final Context m_context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return m_context;
    }

    public void release() {
    }
}
