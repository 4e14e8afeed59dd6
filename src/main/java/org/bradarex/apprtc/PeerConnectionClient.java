/*
 * Drives one WebRTC peer connection through the offer/answer exchange. Apart from
 * setPeerConnectionFactoryOptions, each public method queues its work on a single-threaded
 * executor, so work runs in call order and the connection, the candidate queue and the flags are
 * touched from that thread. The expected order is setPeerConnectionFactoryOptions,
 * createPeerConnectionFactory and createPeerConnection, then createOffer for the initiator, or
 * setRemoteDescription and createAnswer for the other side. SDPObserver sets each created
 * description locally and, once both descriptions are in place, passes on the held remote
 * candidates. The first error sets isError, which stops the connection tasks, and close shuts the
 * executor down.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.Log;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One call's peer connection, run on its own thread: makes the offer (initiator) or the answer,
 * applies the remote description and ICE candidates (queued until the remote description is set),
 * and reports local SDP, local candidates, ICE state and stats to PeerConnectionEvents (called on
 * that thread).
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";

    /**
     * One worker thread keeps tasks in submission order and also runs the periodic stats task;
     * once close has shut it down, submitting another task throws RejectedExecutionException.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final PCObserver pcObserver = new PCObserver();
    /**
     * One observer serves offer and answer creation and both set calls, so its callbacks tell the
     * steps apart by localSdp and by which descriptions the connection already holds.
     */
    private final SDPObserver sdpObserver = new SDPObserver();
    private PeerConnectionFactory.Options options;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;
    private MediaConstraints sdpMediaConstraints;
    private boolean isInitiator;
    /**
     * Set once by reportError; from then on the create, set, add, stats and camera tasks return
     * without doing anything.
     */
    private boolean isError;
    /**
     * The first description created; a second onCreateSuccess is treated as an error and this one
     * is kept.
     */
    private SessionDescription localSdp;
    /**
     * Null before createPeerConnection and after drainCandidates; while it is a list,
     * addRemoteIceCandidate holds candidates here in arrival order instead of giving them to the
     * connection.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    private ScheduledFuture<?> statsTask;
    private boolean videoSourceStopped;
    private boolean frontCamera = true;

    /** Peer connection parameters; 0 / null values mean the engine's defaults. */
    public static class PeerConnectionParameters {
        /**
         * Of these fields only videoCallEnabled and loopback are read in this class: together they
         * set OfferToReceiveVideo, and videoCallEnabled alone gates switchCamera.
         */
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean captureToTexture;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean captureToTexture, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.captureToTexture = captureToTexture;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
        }
    }

    /** Called on the peer connection thread. */
    public interface PeerConnectionEvents {
        /** The local SDP is set; send it to the other client. */
        void onLocalDescription(final SessionDescription sdp);

        void onIceCandidate(final IceCandidate candidate);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        void onPeerConnectionError(final String description);
    }

    /** A new client for each call: nothing of an earlier call is carried over. */
    public static PeerConnectionClient getInstance() {
        return new PeerConnectionClient();
    }

    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    public void createPeerConnectionFactory(final Context context, final PeerConnectionParameters peerConnectionParameters,
            final PeerConnectionEvents events) {
        // Both are stored on the caller's thread before the task is queued, and handing the task
        // to the executor makes them visible to every later task.
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        executor.execute(() -> {
            // createPeerConnection's task calls on this factory, so this method must come first;
            // options may still be null here.
            factory = new PeerConnectionFactory(options);
        });
    }

    /**
     * The stand-in engine has no camera or frames, so the renderers and their EGL context get
     * nothing to draw.
     */
    public void createPeerConnection(final EglBase.Context renderEGLContext, final SurfaceViewRenderer localRender,
            final SurfaceViewRenderer remoteRender, final AppRTCClient.SignalingParameters signalingParameters) {
        executor.execute(() -> {
            isInitiator = signalingParameters.initiator;
            sdpMediaConstraints = new MediaConstraints();
            // Audio is always requested; video is requested when the call has video or runs in
            // loopback, e.g. an audio-only call with loopback false sends "false".
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                    Boolean.toString(peerConnectionParameters.videoCallEnabled || peerConnectionParameters.loopback)));
            queuedRemoteCandidates = new ArrayList<>();
            peerConnection = factory.createPeerConnection(pcObserver);
            Log.d(TAG, "Peer connection created, initiator: " + isInitiator);
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            // Used by the initiator; the result comes back in SDPObserver.onCreateSuccess, and the
            // call is skipped silently before the connection exists or after an error.
            if (peerConnection != null && !isError) peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            // Used by the side that received the offer; queued after setRemoteDescription, it runs
            // only after that task has handed the offer to the connection.
            if (peerConnection != null && !isError) peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) peerConnection.setRemoteDescription(sdpObserver, sdp);
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection == null || isError) return;
            // While the queue exists the candidate only joins it; once drained, candidates go
            // straight to the connection, and one it refuses is logged and dropped.
            if (queuedRemoteCandidates != null) queuedRemoteCandidates.add(candidate);
            else if (!peerConnection.addIceCandidate(candidate)) Log.w(TAG, "ICE candidate not taken: " + candidate);
        });
    }

    public void enableStatsEvents(final boolean enable, final int periodMs) {
        executor.execute(() -> {
            // Cancelling first keeps at most one stats task scheduled; cancel(false) lets a run
            // already in progress finish.
            if (statsTask != null) statsTask.cancel(false);
            // The first run is immediate, then one every periodMs, e.g. 1000 gives one getStats
            // per second; periodMs must be above zero when enabling, or scheduleAtFixedRate
            // throws.
            statsTask = !enable ? null : executor.scheduleAtFixedRate(() -> {
                if (peerConnection == null || isError) return;
                peerConnection.getStats(reports -> events.onPeerConnectionStatsReady(reports));
            }, 0, periodMs, TimeUnit.MILLISECONDS);
        });
    }

    public void switchCamera() {
        executor.execute(() -> {
            // Ignored for calls without video, before the connection exists and after an error;
            // otherwise only the flag flips and is logged.
            if (!peerConnectionParameters.videoCallEnabled || peerConnection == null || isError) return;
            frontCamera = !frontCamera;
            Log.d(TAG, "Switch camera: " + (frontCamera ? "front" : "back"));
        });
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            if (!videoSourceStopped) {
                Log.d(TAG, "Stop video source.");
                videoSourceStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoSourceStopped) {
                Log.d(TAG, "Restart video source.");
                videoSourceStopped = false;
            }
        });
    }

    /** Closes the connection and ends the client's thread; onPeerConnectionClosed follows. */
    public void close() {
        executor.execute(() -> {
            if (statsTask != null) statsTask.cancel(false);
            if (peerConnection != null) peerConnection.close();
            peerConnection = null;
            factory = null;
            Log.d(TAG, "Peer connection closed.");
            // The callback runs on the executor before shutdown; create, set and add tasks still
            // queued behind this one then find peerConnection null and return.
            events.onPeerConnectionClosed();
            executor.shutdown();
        });
    }

    private void reportError(final String errorMessage) {
        // Logged at once on the calling thread, but the flag and the callback change on the
        // executor, so of several errors only the first reaches onPeerConnectionError.
        Log.e(TAG, "Peer connection error: " + errorMessage);
        executor.execute(() -> {
            if (!isError) {
                isError = true;
                events.onPeerConnectionError(errorMessage);
            }
        });
    }

    private void drainCandidates() {
        // Runs inside onSetSuccess's task and adds the held candidates in arrival order; setting
        // the queue to null then switches addRemoteIceCandidate to adding directly.
        for (IceCandidate candidate : queuedRemoteCandidates)
            if (!peerConnection.addIceCandidate(candidate)) Log.w(TAG, "ICE candidate not taken: " + candidate);
        queuedRemoteCandidates = null;
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> {
                events.onIceCandidate(candidate);
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                Log.d(TAG, "IceConnectionState: " + newState);
                // Only CONNECTED and DISCONNECTED reach events; every other state is only logged.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) events.onIceConnected();
                else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) events.onIceDisconnected();
            });
        }
    }

    /**
     * Initiator: create offer, set it locally and send it; later set the answer and drain queued
     * candidates. Answerer: set the offer, create the answer, set it locally, send it and drain.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // localSdp is checked and written here, on the thread delivering this callback, before
            // anything is queued; e.g. createOffer followed by createAnswer on one client ends in
            // this error and keeps the first description.
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }
            localSdp = sdp;
            executor.execute(() -> {
                if (peerConnection != null && !isError) peerConnection.setLocalDescription(sdpObserver, sdp);
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                // Local and remote sets both end here, so the branch depends on which descriptions
                // already exist; e.g. on the answering side, setting the received offer finds no
                // local description yet and does nothing.
                if (peerConnection == null || isError) return;
                if (isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) events.onLocalDescription(localSdp);
                    else drainCandidates();
                } else if (peerConnection.getLocalDescription() != null) {
                    events.onLocalDescription(localSdp);
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures do not close the connection; reportError only sets isError, which stops
            // further work.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
