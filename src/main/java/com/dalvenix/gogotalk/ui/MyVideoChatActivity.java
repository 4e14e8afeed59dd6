/*
 * Runs a one-to-one video chat screen on top of WebRTC. onCreate builds the UI, starts the audio
 * manager, reads call and room parameters from the launching Intent, opens the signaling room
 * through WebSocketRTCClient and creates the PeerConnectionClient factory. Signaling and
 * peer-connection callbacks arrive on other threads and are posted to the UI thread, where they
 * drive the offer/answer and ICE exchange. onIceConnected starts the call clock and a
 * once-per-second Handler that shows elapsed time and, per 30-second step, deducts points or
 * credits cash depending on the user's Sex field. The end paths shown call disconnect(), which
 * cancels timers, releases WebRTC and audio objects and, through callEnd, returns duration and end
 * flags to the caller before finishing.
 */
package com.dalvenix.gogotalk.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.PointJewelDialog;
import com.dalvenix.gogotalk.ui.dialog.ReportSelectDialog;
import com.dalvenix.gogotalk.ui.dialog.ScreenShotDialog;
import com.dalvenix.gogotalk.ui.dialog.ScreenShotGuideDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoConnectingDialog;
import com.dalvenix.gogotalk.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bradarex.apprtc.AppRTCAudioManager;
import org.bradarex.apprtc.AppRTCClient;
import org.bradarex.apprtc.CallFragment;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.PercentFrameLayout;
import org.bradarex.apprtc.UnhandledExceptionHandler;
import org.bradarex.apprtc.WebSocketRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * Receives room signaling events, peer-connection events and call-control events through the three
 * interfaces; onScreenCaptured and onScreenCapturedWithDeniedPermission override hooks of the
 * parent activity.
 */
public class MyVideoChatActivity extends ScreenshotDetectionActivity implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents,
        CallFragment.OnCallEvents  {
    private static final String TAG = "VideoChatActivity";

    /**
     * Intent extra keys read in onCreate to build PeerConnectionParameters; a missing extra falls
     * back to the default given at each read, such as 0 for sizes and bitrates or null for codec
     * names.
     */
    public static final String EXTRA_ROOMID = "org.bradarex.apprtc.ROOMID";
    public static final String EXTRA_LOOPBACK = "org.bradarex.apprtc.LOOPBACK";
    public static final String EXTRA_VIDEO_CALL = "org.bradarex.apprtc.VIDEO_CALL";
    public static final String EXTRA_VIDEO_WIDTH = "org.bradarex.apprtc.VIDEO_WIDTH";
    public static final String EXTRA_VIDEO_HEIGHT = "org.bradarex.apprtc.VIDEO_HEIGHT";
    public static final String EXTRA_VIDEO_FPS = "org.bradarex.apprtc.VIDEO_FPS";
    public static final String EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED = "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER";
    public static final String EXTRA_VIDEO_BITRATE = "org.bradarex.apprtc.VIDEO_BITRATE";
    public static final String EXTRA_VIDEOCODEC = "org.bradarex.apprtc.VIDEOCODEC";
    public static final String EXTRA_HWCODEC_ENABLED = "org.bradarex.apprtc.HWCODEC";
    public static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.bradarex.apprtc.CAPTURETOTEXTURE";
    public static final String EXTRA_AUDIO_BITRATE = "org.bradarex.apprtc.AUDIO_BITRATE";
    public static final String EXTRA_AUDIOCODEC = "org.bradarex.apprtc.AUDIOCODEC";
    public static final String EXTRA_NOAUDIOPROCESSING_ENABLED = "org.bradarex.apprtc.NOAUDIOPROCESSING";
    public static final String EXTRA_AECDUMP_ENABLED = "org.bradarex.apprtc.AECDUMP";
    public static final String EXTRA_OPENSLES_ENABLED = "org.bradarex.apprtc.OPENSLES";
    public static final String EXTRA_DISPLAY_HUD = "org.bradarex.apprtc.DISPLAY_HUD";
    public static final String EXTRA_TRACING = "org.bradarex.apprtc.TRACING";
    public static final String EXTRA_CMDLINE = "org.bradarex.apprtc.CMDLINE";
    public static final String EXTRA_RUNTIME = "org.bradarex.apprtc.RUNTIME";
    public static final String EXTRA_CPUOVERUSE_DETECTION = "org.bradarex.apprtc.CPUOVERUSE_DETECTION";
    /**
     * Geometry handed to PercentFrameLayout.setPosition in updateVideoView; the remote view always
     * gets the full 0,0,100,100 box.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * Local preview box once ICE is connected: x 70, width 28, height 24, with the y value
     * computed from the screen height in updateVideoView.
     */
    private static final int LOCAL_X_CONNECTED = 70;
    private static final int LOCAL_Y_CONNECTED = 2;
    private static final int LOCAL_WIDTH_CONNECTED = 28;
    private static final int LOCAL_HEIGHT_CONNECTED = 24;
    /**
     * Before ICE connects the local preview takes the same full box as the remote view.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    /**
     * Period in milliseconds passed to enableStatsEvents in callConnected.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Result code given to setResult in callEnd, together with the duration and end-flag extras.
     */
    private static final int VIDEO_DIRET_REQ = 10;

    /**
     * Checked in onCreate after the renderers and audio manager are set up; the first one not
     * granted toasts, sets RESULT_CANCELED and finishes.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"};

    /**
     * Application object giving the current user record (getMe), the network client, the local
     * database and the XMPP endpoint used throughout.
     */
    private GogotalkApplication m_app = null;

    /**
     * Set when the room connection starts; only used to log connection delays.
     */
    private long callStartedTimeMs = 0;
    /**
     * True means muted, because the value is passed straight to setMicrophoneMute.
     */
    private boolean micSetting = false;
    /**
     * Passed to setSpeakerphoneOn; starts true, so onCreate turns the speakerphone on after
     * startCall.
     */
    private boolean speakSetting = true;
    /**
     * Milliseconds since startTime, recomputed on each MSG_TIMER tick.
     */
    private long m_deltaTime = 0;
    /**
     * Tracks which camera is active so the local view is mirrored only for the front camera.
     */
    private boolean cameraFront = true;
    /**
     * Stays 0 until onIceConnected; every duration calculation treats 0 as a zero-length call, so
     * a call that never connected reports 0 seconds.
     */
    private long startTime = 0;

    private RendererCommon.ScalingType scalingType;
    private boolean commandLineRun;
    private int runTimeMs;
    /**
     * False while paused or after disconnect; disconnectWithErrorMessage uses it to decide between
     * an immediate disconnect and an error dialog.
     */
    private boolean activityRunning;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Selects the local preview layout in updateVideoView and keeps the connecting-dialog
     * listeners from cancelling an established call.
     */
    private boolean iceConnected;
    /**
     * Set once by reportError so only the first error is shown or handled.
     */
    private boolean isError;
    private View rootView;

    private TextView tvTime;
    private PercentFrameLayout localRenderLayout;
    private PercentFrameLayout remoteRenderLayout;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private AppRTCClient.SignalingParameters signalingParameters;
    private AppRTCAudioManager audioManager = null;
    private EglBase rootEglBase;
    private Toast logToast;
    private TextView tvName;
    private RelativeLayout rlyMyNickname;
    private TextView tvMyNickname;
    private ImageButton videoScalingButton;
    private View menuBar;

    private ImageButton btnSpeak;
    private ImageButton btnMic;
    private ImageButton btReport;
    private ImageButton btnReport;
    private ImageButton btnLike;
    private ImageButton btn_jewel;
    private ImageView iv_pointIcon;
    private TextView tv_pointComment;
    private TextView tv_pointValue;

    private boolean callControlFragmentVisible = true;
    private int mMaxTimeInSeconds = -1;
    /**
     * Returned as the AutoDisconnected extra; set true by MSG_LIMIT and by the connecting dialog's
     * timeout path.
     */
    private boolean mAutoDisconnected = false;
    /**
     * Returned as the PointLackDisconnected extra; set true only when the per-30-second deduction
     * would make points negative.
     */
    private boolean mPointLackDisConnected = false;
    /**
     * User ids from the Intent; onReport, onLikes and onJewel target whichever of the two is not
     * the current user.
     */
    private  int mSender = -1;
    private  int mReceiver = -1;
    private String m_roomId;

    /**
     * Strings from the Intent echoed back in the result; mToUser and mFromUser are parsed with
     * Integer.parseInt in several places, so a null or non-numeric value throws.
     */
    private String mTime = "";
    private String mToUser = "";
    private String mFromUser = "";

    /**
     * Peer profile deserialized from the Intent, used for the name label, chat messages, database
     * records and the connecting dialog.
     */
    private UserInfo m_toUserInfo;
    private VideoConnectingDialog m_ConnectDialog;
    private StateListener phoneStateListener = null;


    // appRtcClient을 관리하는 Class
    private AppRTCClient appRtcClient;
    private PeerConnectionClient peerConnectionClient = null;
    private ProgressDialog mProgressDialog;

    /**
     * Compared with CALL_STATE_RINGING in StateListener; nothing in this class assigns it after
     * this line.
     */
    int mCallStatus = 2; //Call Status

    /**
     * Snapshots taken in onCreate; the cash shown and saved during the call is always m_init_cash
     * plus elapsed seconds times secoundPoint, never a running sum.
     */
    int m_init_cash = 0;
    int m_init_point = 0;

    /**
     * Registers the screen-guide receiver at most once: the null check makes repeated onResume
     * calls no-ops until unregisterReceiver clears the field.
     */
    private void registerReceiver() {

        if (mBroadReceiver != null) return;

        IntentFilter intent = new IntentFilter();

        intent.addAction("com.video.gogotalk.ui.MyVideoChat.screen");

        mBroadReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.video.gogotalk.ui.MyVideoChat.screen")) {
                    String message_value = intent.getStringExtra("message");
                    showScreenAlert();
                }
            }
        };
        // Paired with unregisterReceiver, which onDestroy calls.
        registerReceiver(mBroadReceiver, intent);
    }

    /**
     * Shows the screenshot guide dialog; its onOk callback takes no action.
     */
    private void showScreenAlert() {

        new ScreenShotGuideDialog(
                MyVideoChatActivity.this,
                new ScreenShotGuideDialog.ScreenShotGuideDialogListener() {
                    @Override
                    public void onOk() {
                    }
                }).show();
    }

    private BroadcastReceiver mBroadReceiver = null;

    /**
     * Clearing the field lets a second call do nothing and lets registerReceiver register again
     * later.
     */
    private void unregisterReceiver() {
        if (mBroadReceiver != null) {
            unregisterReceiver(mBroadReceiver);
            mBroadReceiver = null;
        }
    }

    /**
     * Order matters here: window features before setContentView, views and the EGL context before
     * anything that renders, and the peer connection factory last, after the room connection has
     * been started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the handler used for uncaught exceptions on threads that have none of their own,
        // which covers the signaling and peer-connection worker threads.
        Thread.setDefaultUncaughtExceptionHandler(
                new UnhandledExceptionHandler(this));
        Log.d(TAG, "########### onCreateView");
        // The listener registered here is removed with LISTEN_NONE in onDestroy so the telephony
        // service stops calling into a destroyed activity.
        phoneStateListener = new StateListener();
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Set window styles for fullscreen-window size. Needs to be done before
        // adding content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Immersive sticky mode hides the navigation and status bars and lets them return only
        // briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_my_video_chat);


        // The application context is cast to the app's Application subclass; its current-user
        // record is read for the starting cash and points.
        m_app = (GogotalkApplication) getApplicationContext();
        m_init_cash = m_app.getMe().Cash;
        m_init_point = m_app.getMe().Points;

        getWindow().setFlags(8192,8192);

        // Resets state before updateVideoView reads iceConnected, cameraFront and scalingType a
        // few lines below.
        iceConnected = false;
        cameraFront = true;
        signalingParameters = null;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

        // Create UI controls.
        rootView = findViewById(android.R.id.content);
        menuBar = findViewById(R.id.menubar_fragment);
        tvTime  = (TextView) findViewById(R.id.tv_time);
        tvName  = (TextView) findViewById(R.id.tv_name);
        tvMyNickname  = (TextView) findViewById(R.id.tv_my_nickname);
        tvMyNickname.setText(m_app.getMe().NickName);
        rlyMyNickname  = (RelativeLayout) findViewById(R.id.rly_my_nickname);
        localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) findViewById(R.id.remote_video_view);

        localRenderLayout = (PercentFrameLayout) findViewById(R.id.local_video_layout);
        remoteRenderLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);
        // Both video layouts stay hidden until onIceConnected makes them visible.
        localRenderLayout.setVisibility(View.GONE);
        remoteRenderLayout.setVisibility(View.GONE);
        iv_pointIcon  = (ImageView) findViewById(R.id.iv_point_icon);
        tv_pointComment  = (TextView) findViewById(R.id.tv_point_comment);
        tv_pointValue  = (TextView) findViewById(R.id.tv_point_value);

        btn_jewel = (ImageButton)findViewById(R.id.bt_jewel);
        // The jewel gift button is shown only when the current user's Sex value is 0.
        btn_jewel.setVisibility((m_app.getMe().Sex == 0) ? View.VISIBLE : View.GONE);
        btn_jewel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJewel();
            }
        });

        remoteRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCallControlFragmentVisibility();
            }
        });

        localRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCallControlFragmentVisibility();
            }
        });

        // One EGL context is shared by both renderers and later by createPeerConnection; it must
        // exist before init and is released in onDestroy after disconnect has released the
        // renderers.
        rootEglBase = EglBase.create();
        localRender.init(rootEglBase.getEglBaseContext(), null);
        remoteRender.init(rootEglBase.getEglBaseContext(), null);
        // Draws the local surface above the remote one so the small preview stays on top after
        // connection.
        localRender.setZOrderMediaOverlay(true);

        // Create and start the audio manager.
        audioManager = AppRTCAudioManager.create(getApplicationContext());
        Log.d(TAG, "Starting the audio manager...");
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            // This method will be called each time the number of available audio
            // devices has changed.
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {

            }
        });
        // With iceConnected still false this puts the local preview full screen and mirrors it for
        // the front camera.
        updateVideoView();
        // Runs after the audio manager and renderers are started, so a missing permission still
        // leaves them to be released when onDestroy calls disconnect.
        for (String permission : MANDATORY_PERMISSIONS) {
            if (this.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                logAndToast("Permission " + permission + " is not granted");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        findViewById(R.id.button_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang-up first reports the state change to the server with both user ids and 0;
                // only on success are the end message, local records and disconnect done, so a
                // failed request leaves the call running.
                m_app.getNet().setBusyTwo(MyVideoChatActivity.this, Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0,
                        new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(Net.ResponseResult p_result) {


                                // Report
                               Log.e("----------", "Disconnecting call.");

                                // Float division then truncation: 65400 ms elapsed gives 65.4,
                                // stored as 65 seconds.
                                int totalSecs = 0;
                                if (startTime > 0)
                                    totalSecs = (int)((System.currentTimeMillis() - startTime) / 1000.0f);

                                if (m_app.getXmppEndPoint() != null)
                                    m_app.getXmppEndPoint().sendMessageText(m_toUserInfo, String.format("영상채팅종료 %s", Util.getTimeExpression3(totalSecs)));

                                m_app.getDbManager().saveUserInfo(m_toUserInfo);
                                // The same end text sent over XMPP is also stored locally for the
                                // peer, with 1 as the last argument.
                                m_app.getDbManager().insertMessage(m_toUserInfo, true, String.format("영상채팅종료 %s", Util.getTimeExpression3(totalSecs)), false, 1);

                                m_app.g_mainActivity.updateUnreadMessageNumber();
                                // The cash toast appears only when the call lasted over 10
                                // seconds, this user is the receiver and Sex is 1; 65 seconds at
                                // 16 per second shows 1040.
                                if (totalSecs > 10 && Integer.parseInt(mToUser) == m_app.getMe().UserId){
                                    if(m_app.getMe().Sex == 1) { // 여
                                        Toast.makeText(MyVideoChatActivity.this, String.format("%d캐시가 적립되었습니다.", totalSecs*secoundPoint), Toast.LENGTH_SHORT).show();
                                    }
                                }



                                disconnect();


                            }

                            @Override
                            public void onFailure(String p_strErrorMsg) {

                            }
                        });
            }
        });

        // 카메라전환
        findViewById(R.id.button_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(peerConnectionClient != null) {
                    peerConnectionClient.switchCamera();

                    // Front to back calls switchCamera once here; on SDK 29 and above
                    // mSwitchHandler calls it again after 500 ms, and on SDK 31 and above
                    // mSwitchHandler2 calls it a third time 500 ms later before mirroring. Back to
                    // front switches once and mirrors at once.
                    if(cameraFront) {
                        cameraFront = false;

                        if (Build.VERSION.SDK_INT >= 29) {
                            mSwitchHandler.sendEmptyMessageDelayed(MSG_SWITCH_TIMER, 500);
                        } else
                            onSetMirror();

                    } else {
                        cameraFront = true;
                        onSetMirror();
                    }
                }
            }
        });

        // Add buttons click events.
        videoScalingButton = (ImageButton) findViewById(R.id.button_scaling_mode);
        btnMic = (ImageButton) findViewById(R.id.button_mic);
        btnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // micSetting flips before being applied, so the first tap sets it true and mutes
                // the microphone; icon and toast follow the new value.
                if(micSetting) {
                    micSetting = false;
                    btnMic.setImageResource(R.drawable.mic_off);
                    logAndToast("마이크가 켜졌습니다.");
                } else {
                    micSetting = true;
                    btnMic.setImageResource(R.drawable.mic_on);
                    logAndToast("마이크가 꺼졌습니다.");
                }
                audioManager.setMicrophoneMute(micSetting);
            }
        });
        btnSpeak = (ImageButton) findViewById(R.id.button_speak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // speakSetting flips and is then applied to the speakerphone; the first tap turns
                // it off since it starts true.
                if(speakSetting) {
                    speakSetting = false;
                    btnSpeak.setImageResource(R.drawable.speaker_on);
                    logAndToast("스피커가 꺼졌습니다.\n이어폰을 꽂으면 이어폰으로 소리를 들을 수 있습니다.");
                } else {
                    speakSetting = true;
                    btnSpeak.setImageResource(R.drawable.speaker_off);
                    logAndToast("스피커가 켜졌습니다.");
                }
                audioManager.setSpeakerphoneOn(speakSetting);
            }
        });
        btReport = (ImageButton) findViewById(R.id.bt_report);
        btReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReport();
            }
        });
        // Both report buttons open the same report flow.
        btnReport = (ImageButton) findViewById(R.id.button_danger);
        btnReport.setOnClickListener(view -> onReport());

        //좋아요
        btnLike = (ImageButton) findViewById(R.id.button_like_mode);
        btnLike.setOnClickListener(v -> onLikes());

        // Get Intent parameters.
        Intent intent = getIntent();
        boolean loopback = intent.getBooleanExtra(EXTRA_LOOPBACK, false);
        boolean tracing = intent.getBooleanExtra(EXTRA_TRACING, false);

        // Defaults when extras are absent: video call and hardware codec on, capture-to-texture,
        // no-audio-processing, AEC dump and OpenSL ES off, sizes, frame rate and bitrates 0, codec
        // names null.
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
            intent.getBooleanExtra(EXTRA_VIDEO_CALL, true),
            loopback,
            tracing,
            intent.getIntExtra(EXTRA_VIDEO_WIDTH, 0),
            intent.getIntExtra(EXTRA_VIDEO_HEIGHT, 0),
            intent.getIntExtra(EXTRA_VIDEO_FPS, 0),
            intent.getIntExtra(EXTRA_VIDEO_BITRATE, 0),
            intent.getStringExtra(EXTRA_VIDEOCODEC),
            intent.getBooleanExtra(EXTRA_HWCODEC_ENABLED, true),
            intent.getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED, false),
            intent.getIntExtra(EXTRA_AUDIO_BITRATE, 0),
            intent.getStringExtra(EXTRA_AUDIOCODEC),
            intent.getBooleanExtra(EXTRA_NOAUDIOPROCESSING_ENABLED, false),
            intent.getBooleanExtra(EXTRA_AECDUMP_ENABLED, false),
            intent.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false));

        commandLineRun = intent.getBooleanExtra(EXTRA_CMDLINE, false);
        runTimeMs = intent.getIntExtra(EXTRA_RUNTIME, 0);
        mMaxTimeInSeconds = getIntent().getIntExtra("MaxTimeInSeconds", -1);
        startTime = 0;
        mSender = getIntent().getIntExtra("sender", -1);
        mReceiver = getIntent().getIntExtra("receiver", -1);
        // m_roomId must be non-null and carry the room id in an "r" query parameter; roomUrl is
        // the part before '?' minus its last character. For "a/b/?r=7" this gives roomUrl "a/b"
        // and room id "7". A null roomId throws, and an empty part before '?' makes substring
        // fail.
        m_roomId = intent.getStringExtra("roomId");
        String roomUrl = "";
        Uri roomUri = Uri.parse(m_roomId);

        String[] arr = m_roomId.split("\\?");

        roomUrl = arr[0].substring(0,arr[0].length()-1);

        mTime = intent.getStringExtra("DeviceTime");
        mToUser = intent.getStringExtra("ToUser");
        mFromUser = intent.getStringExtra("FromUser");

        m_toUserInfo = (UserInfo) intent.getSerializableExtra("ToUserInfo");

        // The listener cancels the session only while iceConnected is false: it reports the state
        // to the server, sends the cancel signal to the peer over XMPP and disconnects on success;
        // a failed request leaves everything as is.
        m_ConnectDialog =
                new VideoConnectingDialog(
                        MyVideoChatActivity.this,
                        m_toUserInfo,
                        new VideoConnectingDialog.VideoConnectingDialogListener() {
                            @Override
                            public void onClose() {
                                // 세션 종료
                                if (!iceConnected) {
                                    m_app.getNet().setBusyTwo(MyVideoChatActivity.this, Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0,
                                            new Net.OnResponseListener() {
                                                @Override
                                                public void onSuccess(Net.ResponseResult p_result) {
                                                    if (m_app.getXmppEndPoint() != null)
                                                        m_app.getXmppEndPoint().sendDirectVideo(m_toUserInfo, "cancel_001");

                                                    Log.e("----------", "cancel_001");

                                                    disconnect();
                                                }

                                                @Override
                                                public void onFailure(String p_strErrorMsg) {


                                                }
                                            });
                                }
                            }

                            @Override
                            public void onTimeClose() {
                                // 세션 종료
                                Toast.makeText(MyVideoChatActivity.this, getResources().getString(R.string.msg_peer_user_logout_1), Toast.LENGTH_SHORT).show();

                                m_app.g_mainActivity.notifyNewMessage(getResources().getString(R.string.msg_push_peer_user_logout));

                                if (!iceConnected) {
                                    m_app.getNet().setBusyTwo(MyVideoChatActivity.this, Integer.parseInt(mFromUser), Integer.parseInt(mToUser), 0,
                                            new Net.OnResponseListener() {
                                                @Override
                                                public void onSuccess(Net.ResponseResult p_result) {
                                                    if (!mAutoDisconnected) {
                                                        mAutoDisconnected = true;

                                                        Log.e("----------", "onTimeClose");

                                                        disconnect();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String p_strErrorMsg) {

                                                }
                                            });
                                }
                            }
                        });

        // 수신자가 아닐 때만 연결중 팝업 출력
        if(m_app.getMe().UserId != mReceiver){
            m_ConnectDialog.show();
        }

        //남자일때 포인트 출력
        if(m_app.getMe().Sex == 0) { // 남
            iv_pointIcon.setBackgroundResource(R.drawable.ic_point);
            tv_pointComment.setText(" 현재 포인트");
            tv_pointValue.setText(String.format("%d p", m_app.getMe().Points));
        }
        else{ //여일때 캐시 출력
            iv_pointIcon.setBackgroundResource(R.drawable.ic_layer);
            tv_pointComment.setText(" 보유캐시");
            tv_pointValue.setText(String.format("%d", m_app.getMe().Cash));
        }

        // Peer label is nickname, a separator character and age with a suffix.
        tvName.setText(m_toUserInfo.NickName+"ㆍ"+m_toUserInfo.Age+"세");

        // Create connection client and connection parameters.
        appRtcClient = new WebSocketRTCClient(this, new LooperExecutor());
        roomConnectionParameters =
                new AppRTCClient.RoomConnectionParameters(roomUrl, roomUri.getQueryParameter("r"), loopback);
        // Room callbacks come from the signaling thread and are posted to the UI thread, so they
        // run after onCreate returns, by which time peerConnectionClient below is assigned.
        startCall();

        audioManager.setSpeakerphoneOn(speakSetting);

        // Command-line runs with a positive runtime end themselves after runTimeMs milliseconds.
        if (commandLineRun && runTimeMs > 0) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {

                   Log.e("----------", "runTimeMs");

                    disconnect();
                }
            }, runTimeMs);
        }

        // Get Peer connection factory.
        peerConnectionClient = PeerConnectionClient.getInstance();
        if (loopback) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.networkIgnoreMask = 0;
            peerConnectionClient.setPeerConnectionFactoryOptions(options);
        }
        peerConnectionClient.createPeerConnectionFactory(
                MyVideoChatActivity.this, peerConnectionParameters, MyVideoChatActivity.this);
    }

    /**
     * is_captured debounces captures: the first one shows the dialog, toasts the path and uploads
     * it; later ones are ignored until MSG_CAPTURE_TIMER clears the flag 7000 ms later. onDestroy
     * removes a pending reset.
     */
    @Override
    public void onScreenCaptured(final String file_url) {
        if (!is_captured) {
            is_captured = true;
            mHandlerCapture.sendEmptyMessageDelayed(MSG_CAPTURE_TIMER, 7000);

            new ScreenShotDialog(
                    MyVideoChatActivity.this,
                    new ScreenShotDialog.ScreenShotDialogListener() {
                        @Override
                        public void onOk() {
                        }
                    }).show();

            Log.e("MyVideoChatActivity", file_url);
            Toast.makeText(this, file_url, Toast.LENGTH_SHORT).show();
            saveScreenShot(file_url);
        }
    }

    /**
     * Sends the current user id, the peer id and the captured file path to the server; both
     * outcomes are ignored.
     */
    private void saveScreenShot(String file_url) {
        m_app.getNet().screenShot(this, m_app.getMe().UserId, m_toUserInfo.UserId, file_url, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {

            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        } );
    }

    private Boolean is_captured = false;

    /**
     * Cash credited per second of call time, used both for the live display and the saved cash
     * value.
     */
    private int secoundPoint = 16;

    /**
     * Message codes for the Handlers below; MSG_CAPTURE_TIMER and MSG_SWITCH_TIMER2 share 4 but go
     * to different Handlers, each checking only its own code.
     */
    private static final int MSG_LIMIT = 1;
    private static final int MSG_TIMER = 0;
    private static final int MSG_NICKNAME_TIMER = 2;
    private static final int MSG_SWITCH_TIMER = 3;
    private static final int MSG_CAPTURE_TIMER = 4;
    private static final int MSG_SWITCH_TIMER2 = 4;

    /**
     * Clears is_captured when the delayed message sent from onScreenCaptured arrives, re-enabling
     * capture handling.
     */
    Handler mHandlerCapture = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CAPTURE_TIMER:
                    is_captured = false;
                    break;
            }
        }
    };

    /**
     * Last 30-second step already charged or credited; starting at -1 makes the first tick, step
     * 0, act at once.
     */
    private int m_Minute = -1;

    /**
     * MSG_TIMER runs once per second from onIceConnected until disconnect removes it; each tick
     * reschedules itself at the end. MSG_LIMIT ends the call as an automatic disconnect.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIMER:
                    m_deltaTime = System.currentTimeMillis() - startTime;
                    // Formats hours, minutes and seconds; 3725000 ms gives 01:02:05, the seconds
                    // being total seconds minus whole minutes times 60.
                    tvTime.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(m_deltaTime),
                            TimeUnit.MILLISECONDS.toMinutes(m_deltaTime) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(m_deltaTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(m_deltaTime))));

                    // Past 10 seconds the displayed cash for Sex 1 is the starting cash plus
                    // seconds times 16; starting at 500, 12 seconds shows 692.
                    int w_second = (int) (m_deltaTime / 1000); // 초단위

                    if(w_second > 10) {
                        //10초 지났을때 적립
                        if (m_app.getMe().Sex == 1) { // 여
                            int s_cash = m_init_cash + w_second * secoundPoint;
                            tv_pointValue.setText(String.format("%d", s_cash));
                            Log.e("----------", "#####w_second  : "+w_second);
                        }
                    }
                     // Integer division into 30-second steps: 29 s is step 0, 59 s step 1, 60 s
                     // step 2, so the block below runs once per step.
                     int w_minute = w_second / 30; // 30초 단위
                     if ( w_minute != m_Minute) {
                        Log.e("----------", "#####남w_minute  : "+w_minute);
                        Log.e("----------", "#####남m_Minute  : "+m_Minute);
                        m_Minute = w_minute;
                        if(m_app.getMe().Sex == 0){ // 남
                            // Each step deducts 900 from the current points. With 1000 points,
                            // step 0 leaves 100 and step 1 at 30 s gives -800, which ends the
                            // call.
                            int w_point = m_app.getMe().Points - 900; //포인트
                            if(w_point < 0){
                                Toast.makeText(MyVideoChatActivity.this,"포인트가 부족하여 영상채팅이 종료되었습니다.", Toast.LENGTH_SHORT).show();
                                // Point shortage ends the call as a non-automatic end with the
                                // point-lack flag, after sending the end text and cancel signal
                                // and storing the end message locally.
                                mAutoDisconnected = false;
                                int totalSecs = 0;
                                if (startTime > 0)
                                    totalSecs = (int)((System.currentTimeMillis() - startTime) / 1000.0f);

                                if (m_app.getXmppEndPoint() != null)
                                    m_app.getXmppEndPoint().sendMessageText(m_toUserInfo, String.format("영상채팅종료 %s", Util.getTimeExpression3(totalSecs)));

                                if (m_app.getDbManager() != null) {
                                    m_app.getDbManager().saveUserInfo(m_toUserInfo);
                                    m_app.getDbManager().insertMessage(m_toUserInfo, true, String.format("영상채팅종료 %s", Util.getTimeExpression3(totalSecs)), false, 1);
                                }

                                if (m_app.getXmppEndPoint() != null)
                                    m_app.getXmppEndPoint().sendDirectVideo(m_toUserInfo, "cancel_004");

                                mPointLackDisConnected = true;
                                Log.e("----------", "normal_completed");
                                disconnect();
                            } else {
                                Log.e("----------", "#####남w_point  : "+w_point);
                                // The new balance is saved locally, shown in the main activity and
                                // the header, and logged to the server as a caller or receiver
                                // charge depending on whether this user is FromUser.
                                m_app.getMe().Points = w_point;
                                m_app.getMe().save(MyVideoChatActivity.this);
                                m_app.g_mainActivity.showPointCash();

                                tv_pointValue.setText(String.format("%d", w_point));

                                if(Integer.parseInt(mFromUser) == m_app.getMe().UserId){ //발신
                                    setPointLog(m_app.getMe().UserId, "화상채팅요청", 900);
                                }else{ //수신
                                    setPointLog(m_app.getMe().UserId, "화상채팅응답", 900);
                                }
                            }
                        }else{ //여자일때
                            // Sex other than 0 is credited only from step 1 on; cash is reset to
                            // the starting value plus seconds times 16, so 30 seconds from 0 gives
                            // 480, the same amount logged to the server for each step.
                            if(m_Minute > 0) {
                                Log.e("----------", "#####여m_Minute  : " + m_Minute);
                                int total_cash = m_init_cash + (w_second * secoundPoint);
                                m_app.getMe().Cash = total_cash;
                                m_app.getMe().save(MyVideoChatActivity.this);
                                m_app.g_mainActivity.showPointCash();
                                Log.e("----------", "#####여w_cash  : " + total_cash);

                                if (Integer.parseInt(mFromUser) == m_app.getMe().UserId) { //발신
                                    setCashLog(m_app.getMe().UserId, "화상채팅요청", 480);
                                } else { //수신
                                    setCashLog(m_app.getMe().UserId, "화상채팅응답", 480);
                                }
                            }
                        }
                    }
                     // Rescheduling here keeps the clock running; disconnect removes the pending
                     // tick.
                     sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    break;
                case MSG_LIMIT:
                    mAutoDisconnected = true;

                    Log.e("----------", "MSG_LIMIT");

                    disconnect();
                    break;
            }
        }
    };

        // 내닉네임 이동
    Handler mHandlerNickname = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NICKNAME_TIMER:
                    moveMyNickname();
                    sendEmptyMessageDelayed(MSG_NICKNAME_TIMER, 1500);
                    break;
            }
        }
    };

    /**
     * Second camera switch for the front-to-back path; on SDK 31 and above a third switch and the
     * mirror update are deferred again by 500 ms.
     */
    Handler mSwitchHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SWITCH_TIMER:
                    peerConnectionClient.switchCamera();
                    if (Build.VERSION.SDK_INT >= 31) {
                        mSwitchHandler2.sendEmptyMessageDelayed(MSG_SWITCH_TIMER2, 500);
                    } else {
                        onSetMirror();
                    }

                    break;
            }
        }
    };

    /**
     * Final deferred camera switch, then the mirror is updated for the now-current cameraFront
     * value.
     */
    Handler mSwitchHandler2 = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SWITCH_TIMER2:
                    peerConnectionClient.switchCamera();
                    onSetMirror();
                    break;
            }
        }
    };

    /**
     * Reports the other party; the dialog supplies category and reason, and the server result is
     * toasted either way.
     */
    private void onReport(){
        final int toUser = (m_app.getMe().UserId == mSender) ? mReceiver : mSender;
        new ReportSelectDialog(MyVideoChatActivity.this, new ReportSelectDialog.ReportSelectDialogListener() {
            @Override
            public void onDone(int nCategory, String reason) {
                m_app.getNet().report(
                        MyVideoChatActivity.this,
                        m_app.getMe().UserId,
                        toUser,
                        reason,
                        0,
                        nCategory,
                        new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(Net.ResponseResult p_result) {
                                Toast.makeText(MyVideoChatActivity.this, "신고하였습니다.", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(String p_strErrorMsg) {
                                Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                );
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Likes the other party; the response is cast to LikeStatusResult, where status 0 means newly
     * registered and any other value means already liked.
     */
    private void onLikes(){
        final int toUser = (m_app.getMe().UserId == mSender) ? mReceiver : mSender;
        m_app.getNet().setLike(
                MyVideoChatActivity.this,
                m_app.getMe().UserId,
                toUser,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        if( ((Net.LikeStatusResult)p_result).status == 0 ){
                            Toast.makeText(MyVideoChatActivity.this, getResources().getString(R.string.msg_registered_like_list), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(MyVideoChatActivity.this, "이미 하였습니다.", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    /**
     * Opens the gift dialog for the peer; the chosen jewel count goes to a balance check before
     * anything is sent.
     */
    private void onJewel(){
        final int toUser = (m_app.getMe().UserId == mSender) ? mReceiver : mSender;
        new PointJewelDialog(this, m_toUserInfo,new PointJewelDialog.PointJewelDialogListener() {
            @Override
            public void onSend(int m_jewel) {
                onSendPointCheck(m_jewel, toUser);
            }
        }).show();
    }

    /**
     * Asks the server whether the user holds jewel count times 5000 points, so 3 jewels checks
     * 15000; only success proceeds to sending.
     */
    private void onSendPointCheck(final int m_jewel, final int toUser) {
        m_app.getNet().userPointCheck(MyVideoChatActivity.this, m_app.getMe().UserId, m_jewel * 5000, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                onSendJewel(m_jewel, toUser);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(MyVideoChatActivity.this, getResources().getString(R.string.point_lack_title1), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the jewels to the peer; on success the local balance drops by count times 5000 and a
     * gift text is sent over XMPP and stored locally with 0 as the last argument.
     */
    private void onSendJewel(final int m_jewel, final int toUser) {

        m_app.getNet().sendJewel(MyVideoChatActivity.this, m_app.getMe().UserId, toUser, m_jewel, 1,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        String msg = String.format("%s님에게 보석 %d개가 선물되었습니다.", m_toUserInfo.NickName, m_jewel);
                        Toast.makeText(MyVideoChatActivity.this, msg, Toast.LENGTH_SHORT).show();

                        UserInfo me = m_app.getMe();
                        me.Points = me.Points - m_jewel * 5000;
                        m_app.setMe(me);

                        // 채팅창에 코멘트
                        String text = String.format("보석 선물전송%d", m_jewel);
                        if (m_app.getXmppEndPoint() != null)
                            m_app.getXmppEndPoint().sendMessageText(m_toUserInfo, text);
                        m_app.getDbManager().saveUserInfo(m_toUserInfo);
                        m_app.getDbManager().insertMessage(m_toUserInfo, true, text, false, 0);
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
        // Activity interfaces
    @Override
    public void onPause() {
        super.onPause();
        activityRunning = false;

        Log.e("---------", "onPause");

        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }
    }

    @Override
    public void onResume() {
        // Restarts capture and registers the screen broadcast receiver, which registerReceiver
        // keeps to a single instance.
        super.onResume();
        activityRunning = true;
        Log.e("---------", "onResume");
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }

        registerReceiver();
    }

    /**
     * Back does not call super, so it never closes the call; the user must use the disconnect
     * button.
     */
    @Override
    public void onBackPressed() {
        Log.e("----------", "onBackPressed");

    }

    /**
     * disconnect runs first so the renderers are released before the shared EGL context; cleanup
     * errors are swallowed so the remaining teardown still runs.
     */
    @Override
    protected void onDestroy() {
        Log.e("----------", "onDestroy");
        disconnect();
        activityRunning = false;

        try {
            if (logToast != null) {
                logToast.cancel();
            }
            if (rootEglBase != null) rootEglBase.release();
        } catch (Exception e) {}
        super.onDestroy();

        unregisterReceiver();

        mHandlerCapture.removeMessages(MSG_CAPTURE_TIMER);
        if (phoneStateListener != null)
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Call-control hang-up goes straight to disconnect without the server notice the disconnect
     * button sends.
     */
    @Override
    public void onCallHangUp() {
        Log.e("----------", "onCallHangUp");
        disconnect();
    }

    @Override
    public void onCameraSwitch() {
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {
    }

    // Helper functions.
    private void toggleCallControlFragmentVisibility() {

    }

    /**
     * Remote video always fills the screen unmirrored; the local view switches between full screen
     * and the small corner box depending on iceConnected, and is mirrored only for the front
     * camera.
     */
    private void updateVideoView() {
        Log.e(TAG, "updateVideoView() : " +
                REMOTE_X + ", " + REMOTE_Y + ", " +
                REMOTE_WIDTH + ", " + REMOTE_HEIGHT + ", " + scalingType +
                " /// connect : " + iceConnected
        );

        remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        remoteRender.setScalingType(scalingType);
        remoteRender.setMirror(false);

        if (iceConnected) {
            int _Height = getWindowManager().getDefaultDisplay().getHeight();
            // Integer division of 2400 by the value Util.getPxToDip returns for the display
            // height; a value of 800 gives a y of 3.
            int LOCAL_Y = 2400 / Util.getPxToDip(getResources(), _Height);
            localRenderLayout.setPosition(LOCAL_X_CONNECTED, LOCAL_Y, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        } else {
            localRenderLayout.setPosition(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
            localRender.setScalingType(scalingType);
        }
        if(cameraFront)
            localRender.setMirror(true);
        else
            localRender.setMirror(false);

        localRender.requestLayout();
        remoteRender.requestLayout();
    }

    /**
     * Records the start time for delay logs and opens the room; results arrive through
     * onConnectedToRoom or onChannelError.
     */
    private void startCall() {
        if (appRtcClient == null) {
            Log.e(TAG, "AppRTC client is not allocated for a call.");
            return;
        }
        callStartedTimeMs = System.currentTimeMillis();
        Log.e(TAG, "callStartedTimeMs : " + callStartedTimeMs);

        // Start room connection.

        appRtcClient.connectToRoom(roomConnectionParameters);
        Log.e(TAG, "roomConnectionParameters : " + roomConnectionParameters);

    }

    /**
     * Returns without changes if the peer client was already closed or an error was reported;
     * otherwise switches to the connected layout, closes the connecting dialog and starts stats
     * callbacks every 1000 ms.
     */
    private void callConnected() {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        Log.i(TAG, "Call connected: delay=" + delta + "ms");

        if (peerConnectionClient == null || isError) {
            Log.w(TAG, "Call is connected in closed or error state");
            return;
        }

        updateVideoView();

        if (m_ConnectDialog != null && m_ConnectDialog.isShowing())
            m_ConnectDialog.onClose();
        // Enable statistics callback.
        peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
    }

    private void onAudioManagerChangedState() {
    }

    private void showProgress(String msg) {
    }

    private void hideProgress() {
    }

    // Disconnect from remote resources, dispose of local resources, and exit.
    public void disconnect() {
        Log.e(TAG, "disconnect");
        hideProgress();
        activityRunning = false;
        mHandler.removeMessages(MSG_TIMER);
        mHandlerNickname.removeMessages(MSG_NICKNAME_TIMER);
        mSwitchHandler.removeMessages(MSG_SWITCH_TIMER);
        mSwitchHandler2.removeMessages(MSG_SWITCH_TIMER2);
        try {
            if (m_ConnectDialog != null && m_ConnectDialog.isShowing())
                m_ConnectDialog.onClose();
        } catch (Exception e) {}

        try {
            if (appRtcClient != null) {
                appRtcClient.disconnectFromRoom();
                appRtcClient = null;
            }
        } catch (Exception e) {}

        try {
            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
        } catch (Exception e) {}

        try {
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }
        }catch (Exception e){}

        try {
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }
        }catch (Exception e){}
        try {
            if (audioManager != null) {
                audioManager.stop();
                audioManager = null;
            }
        } catch (Exception e) {}

        callEnd();
    }

    /**
     * Packs the call result for the caller: duration in whole seconds (0 if ICE never connected),
     * the two end flags and the Intent values echoed back.
     */
    private void callEnd() {

        int totalSecs = 0;
        if (startTime > 0)
            totalSecs = (int)((System.currentTimeMillis() - startTime) / 1000.0f);

        Intent data = new Intent();
        data.putExtra("ChatTimeInSeconds", totalSecs);
        data.putExtra("AutoDisconnected", mAutoDisconnected);
        data.putExtra("DeviceTime", mTime);
        data.putExtra("ToUser", mToUser);
        data.putExtra("FromUser", mFromUser);
        data.putExtra("PointLackDisconnected", mPointLackDisConnected);

        setResult(VIDEO_DIRET_REQ, data);

        finish();
    }

    /**
     * During command-line runs or when not running, disconnects at once; otherwise shows a
     * non-cancelable dialog whose only button disconnects.
     */
    private void disconnectWithErrorMessage(final String errorMessage) {
        if (commandLineRun || !activityRunning) {
            Log.e(TAG, "Critical error: " + errorMessage);

               Log.e("----------", "Critical error: ");

            disconnect();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getText(R.string.channel_error_title))
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setNeutralButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    disconnect();
                                }
                            }).create().show();
        }
    }

    // Log |msg| and Toast about it.
    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        logToast.show();
    }

    /**
     * Posted to the UI thread so the dialog and disconnect run there; isError lets only the first
     * report through.
     */
    private void reportError(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isError) {
                    isError = true;

                    Log.e("----------", "disconnectWithErrorMessage");

                    disconnectWithErrorMessage(description);
                }
            }
        });
    }

    /**
     * Keeps the signaling parameters and builds the peer connection with both renderers. The
     * initiator creates an offer; the other side applies an offer included in the parameters,
     * answers it and adds any ICE candidates that came with them.
     */
    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        Log.e(TAG, "onConnectedToRoomInternal");
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        signalingParameters = params;

        if (peerConnectionClient == null) {
            Log.w(TAG, "Room is connected, but EGL context is not ready yet.");
            return;
        }

        peerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), localRender, remoteRender, signalingParameters);
        if (signalingParameters.initiator) {
            showProgress("화상채팅 요청...");
            Log.e(TAG, "화상채팅 요청");
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                showProgress("화상채팅 응답...");
                Log.e(TAG, "화상채팅 응답");
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }

    }

    // -----Implementation of AppRTCClient.AppRTCSignalingEvents ---------------
    // All callbacks are invoked from websocket signaling looper thread and
    // are routed to UI thread.
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        Log.e(TAG, "onConnectedToRoom");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onConnectedToRoomInternal(params);
            }
        });
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        Log.e(TAG, "onRemoteDescription");
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
                    return;
                }

                peerConnectionClient.setRemoteDescription(sdp);
                if (!signalingParameters.initiator) {
                    showProgress("화상채팅 응답...");
                    peerConnectionClient.createAnswer();
                }
            }
        });
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        Log.e(TAG, "onRemoteIceCandidate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for non-initilized peer connection.");
                    return;
                }
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onChannelClose() {
        Log.e(TAG, "onChannelClose");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e("----------", "Remote end hung up; dropping PeerConnection");

                hideProgress();
                disconnect();
            }
        });
    }

    @Override
    public void onChannelError(final String description) {
        Log.e(TAG, "onChannelError");
        hideProgress();
        reportError(description);
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    // Send local peer connection SDP and ICE candidates to remote party.
    // All callbacks are invoked from peer connection client looper thread and
    // are routed to UI thread.
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        Log.e(TAG, "onLocalDescription");
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    hideProgress();
                    if (signalingParameters.initiator) {
                        appRtcClient.sendOfferSdp(sdp);
                    } else {
                        appRtcClient.sendAnswerSdp(sdp);
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        Log.e(TAG, "onIceCandidate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null)
                    appRtcClient.sendLocalIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onIceConnected() {
        Log.e(TAG, "onIceConnected");
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iceConnected = true;
                callConnected();
                hideProgress();

                startTime = System.currentTimeMillis();
                localRenderLayout.setVisibility(View.VISIBLE);
                remoteRenderLayout.setVisibility(View.VISIBLE);

                mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                mHandlerNickname.sendEmptyMessageDelayed(MSG_NICKNAME_TIMER, 1500);
                if(m_app.getMe().Sex == 0){ //남
                    Toast.makeText(MyVideoChatActivity.this, "곧 상대방과의 영상채팅이\n           시작됩니다.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MyVideoChatActivity.this, "10초 이후부터 캐시가 적립됩니다. ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        Log.e(TAG, "onIceDisconnected");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e("----------", "ICE disconnected");

                iceConnected = false;
                hideProgress();
                disconnect();
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
        hideProgress();
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPeerConnectionError(final String description) {
        hideProgress();
        reportError(description);
    }

    /**
     * Inflates the menu bar layout; static so the framework can recreate it without an activity
     * instance.
     */
    public static class MenuBarFragment extends Fragment {
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            return inflater.inflate(R.layout.my_chat_fragment_menubar, container, false);
        }
    }

    /**
     * Logs a point charge with the device time from the Intent; a failed log toasts the error and
     * ends the call.
     */
    private void setPointLog(int user_id, String title, int point) {
        m_app.getNet().setPointLog(MyVideoChatActivity.this, mTime, user_id, title, point,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                    }

                    @Override
                    public void onFailure(String p_strErrorMsg) {
                        Toast.makeText(MyVideoChatActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
                        disconnect();
                    }
                });
    }

    /**
     * Logs a cash credit with the device time from the Intent; the response is ignored, and
     * mToUser is parsed first, so it must be numeric.
     */
    private void setCashLog(final int user_id, final String title, final int cash) {

        if(Integer.parseInt(mToUser) == m_app.getMe().UserId){
            m_app.getNet().setCashLog(MyVideoChatActivity.this, mTime, user_id, title, cash,
                        new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(Net.ResponseResult p_result) {

                            }

                            @Override
                            public void onFailure(String p_strErrorMsg) {

                            }
                        });
        }else{
            m_app.getNet().setCashLog(MyVideoChatActivity.this, mTime, user_id, title, cash,
                        new Net.OnResponseListener() {
                            @Override
                            public void onSuccess(Net.ResponseResult p_result) {

                            }

                            @Override
                            public void onFailure(String p_strErrorMsg) {

                            }
                        });
        }
    }

    /**
     * Shows the nickname overlay and places it at random pixel margins; width must exceed 100 and
     * height 20, since nextInt needs a positive bound.
     */
    private void moveMyNickname(){

        if(rlyMyNickname.getVisibility() == View.GONE){
            rlyMyNickname.setVisibility(View.VISIBLE);
        }
            // 디스플레이 정보 획득
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 디스플레이 가로 세로 길이 구함
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            Random rand = new Random();

            // 닉네임이 랜덤으로 배치되기 위한 위치 구함

            int randomX = rand.nextInt(width - 100);
            int randomY = rand.nextInt(height - 20);

            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) rlyMyNickname.getLayoutParams();
            relParams.topMargin = randomY;
            relParams.leftMargin = randomX;

            rlyMyNickname.setLayoutParams(relParams);
    }

    /**
     * Mirrors the local preview only for the front camera, then requests layout so the change is
     * drawn.
     */
    private void onSetMirror(){
        if(cameraFront)
            localRender.setMirror(true);
        else
            localRender.setMirror(false);
        localRender.requestLayout();
    }

        /* 사진 저장 기능 구현 */
    private Uri createFileUri(Bitmap capture){
        File theFile = createNewFile(false);
        String path = theFile.getAbsolutePath();
        saveBitmap(capture, path);
        return getUriFromFile(this, theFile);
    }

    /**
     * From Android N on, a FileProvider content URI is returned, since file URIs cannot be shared
     * across apps there; older versions get a plain file URI.
     */
    private Uri getUriFromFile(Context context, File file) {
        if (isOSNougat()) {
            return getUriForAPI7(context, file);
        }
        return Uri.fromFile(file);
    }

    private Uri getUriForAPI7(Context context, File file) {
        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared for the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private boolean isOSNougat() {
        int currentApi = Build.VERSION.SDK_INT;

        if (currentApi >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    /**
     * Writes the bitmap as PNG; being lossless, PNG ignores the quality argument of 100. Open and
     * close errors are only printed.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 작업 폴더에 temp_ 파일을 만든다.
    private File createNewFile(boolean isVideo){
        File workFolder = getWorkFolder();
        if(!workFolder.exists())
            workFolder.mkdirs();
        Long tsLong = System.currentTimeMillis();
        String extension = (isVideo) ? ".mp4" : ".png";
        String fName = "temp_" + tsLong.toString() + extension;
        File file = new File(workFolder.toString(),
                fName);

        try {
            file.createNewFile();
        } catch (Exception e){
            e.printStackTrace();
        }

        return file;
    }

    /**
     * App-specific external Pictures directory, which needs no storage permission.
     */
    private File getWorkFolder(){
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * When the phone starts ringing and mCallStatus differs from RINGING, stops camera capture;
     * nothing here restarts it, so capture resumes only through onResume.
     */
    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if( (mCallStatus != TelephonyManager.CALL_STATE_RINGING) && (peerConnectionClient != null) ) {
                    peerConnectionClient.stopVideoSource();
                }
            }
        }
    }

}
