package com.dalvenix.gogotalk.ui;

import static com.dalvenix.gogotalk.ui.PhoneJobsBase.api;
import static com.dalvenix.gogotalk.ui.PhoneJobsBase.b64;
import static com.dalvenix.gogotalk.ui.PhoneJobsBase.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.firebase.FirebaseMessagingService;
import com.dalvenix.gogotalk.ui.dialog.PointJewelDialog;
import com.dalvenix.gogotalk.ui.dialog.ScreenShotDialog;
import com.dalvenix.gogotalk.ui.dialog.ScreenShotGuideDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoConnectingDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.XmppEndPointService;
import com.dalvenix.gogotalk.xmpp.XmppPacket;
import com.dalvenix.gogotalk.xmpp.XmppPacket.PacketSubType;
import com.dalvenix.gogotalk.xmpp.XmppPacket.PacketType;

import org.bradarex.apprtc.AppRTCClient;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.WebSocketRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Video calls between two phones (J23-J25) against the API, XMPP and signalling servers
 * (stubs/servers.sh). The app is phone A. Phone B is a plain Smack client for the XMPP side and,
 * for the call itself, the app's own WebSocketRTCClient and PeerConnectionClient joined to the same
 * room, wired as MyVideoChatActivity wires them. MyVideoChatActivity is instrumented so that its
 * call clock (System.currentTimeMillis) is Robolectric's simulated clock: idleFor moves the call
 * through its 30-second blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalvenix.gogotalk.ui.MyVideoChatActivity")
public class VideoCallTest {
    private static final String SIGNAL = System.getProperty("gogotalk.signal");

    private GogotalkApplication app;
    private ServiceController<XmppEndPointService> service;
    private final List<Peer> peers = new ArrayList<>();

    @After
    public void tearDown() {
        for (Peer p : peers) p.close();
        if (service != null) service.destroy();
    }

    @Test
    public void j23_callFromChatConnectsAndSettlesBothBalances() throws Exception {
        login(0, 3000);
        Peer b = peer(1);
        int cashB = user(b.user.UserId).getInt("cash");
        MessagingActivity chat = chat(b);
        MyVideoChatActivity call = callFromChat(chat);
        String room = b.received(SIGNAL + "/?r=gogotalk_");
        assertTrue(pushes(b.user.UserId).contains("send_video"));  // api/sendVideo
        Dialog connecting = shown(VideoConnectingDialog.class);

        b.join(room);
        await(() -> b.connected && !connecting.isShowing());  // A's ICE connected too
        idle(Duration.ofSeconds(35));
        assertEquals(3000 - 1800, app.getMe().Points);  // blocks 0 and 1

        call.findViewById(R.id.button_disconnect).performClick();
        await(() -> call.isFinishing() && b.closed);
        assertEquals("영상채팅종료 00:00:35", b.received("영상채팅종료"));
        returnResult(call, chat);
        await(() -> !app.getXmppEndPoint().directVideo);  // api/getVideoEndLog_s answered
        assertEquals(user(app.getMe().UserId).getInt("points"), app.getMe().Points);
        assertEquals(3000 - 1800, app.getMe().Points);
        assertEquals(cashB + 480, user(b.user.UserId).getInt("cash"));  // one finished block
    }

    @Test
    public void j24_incomingCallRingsAndAcceptJoinsTheCallersRoom() throws Exception {
        login(0, 1000);
        Peer b = peer(1);
        b.call();
        ActivityController<DirectVideoMsgActivity> ring = ringing();
        assertEquals("1004", b.received("1004"));
        assertEquals(View.VISIBLE, ring.get().findViewById(R.id.dvm_llall).getVisibility());

        ring.get().findViewById(R.id.dvm_btn_ok).performClick();  // a man: api/userPointCheck 900
        MyVideoChatActivity call = Robolectric.buildActivity(MyVideoChatActivity.class, started(MyVideoChatActivity.class)).setup().get();
        await(() -> b.connected && connected(call));
        assertTrue(apiLog().stream().anyMatch(l -> l.contains("/api/getVideoLog/" + b.time + "/" + app.getMe().UserId + "/" + b.user.UserId + " -> 0")));

        b.hangUp();  // the caller leaves: this side ends and the ringing screen closes with it
        await(call::isFinishing);
        returnResult(call, ring.get());
        assertTrue(ring.get().isFinishing());
    }

    @Test
    public void j25_inCallChargesSwitchesGiftsReportsCapturesAndHangsUpBothSides() throws Exception {
        login(0, 12000);
        Peer b = peer(1);
        MessagingActivity chat = chat(b);
        MyVideoChatActivity call = callFromChat(chat);
        b.join(b.received(SIGNAL));
        await(() -> b.connected && connected(call));

        idle(Duration.ofSeconds(1));  // the first 30-s block is paid at once: api/setPointLog
        await(() -> points(app.getMe().UserId) == 12000 - 900);
        assertEquals(12000 - 900, app.getMe().Points);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.button_mic).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.button_speak).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        call.findViewById(R.id.button_switch_camera).performClick();
        idle(Duration.ofSeconds(2));  // on API 31+ the switch is done three times, 500 ms apart (the
        // clock may have moved a few ms on from the click before the first delay is set)
        await(() -> cameraSwitches().size() == 3);
        assertEquals("Switch camera: back", cameraSwitches().get(2));

        int jewels = user(b.user.UserId).getInt("jewel");
        call.findViewById(R.id.bt_jewel).performClick();
        Dialog gift = shown(PointJewelDialog.class);
        gift.findViewById(R.id.rly_point1).performClick();
        gift.findViewById(R.id.rly_send).performClick();  // api/userPointCheck 5000, api/sendJewel
        assertEquals("보석 선물전송1", b.received("보석"));
        assertEquals(jewels + 1, user(b.user.UserId).getInt("jewel"));
        assertEquals(12000 - 900 - 5000, app.getMe().Points);

        // A capture here is reported (api/screenshot pushes the peer); the peer's is shown here. The
        // detection reads the media store: the user has allowed photos in the system settings.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots/");
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.png");
        shot.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        call.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
        call.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);  // as MediaProvider does on insert
        shown(ScreenShotDialog.class);
        assertTrue(waitFor(() -> pushes(b.user.UserId).contains("captured_push"), 5000));
        api("screenshot/" + b.user.UserId + "/" + app.getMe().UserId + "/0/" + b64("/sdcard/Screenshot_2.png"));
        for (JSONObject push : pushesOf(app.getMe().UserId)) {
            Intent i = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            for (Iterator<String> k = push.keys(); k.hasNext(); ) {
                String key = k.next();
                i.putExtra(key, push.getString(key));
            }
            Robolectric.buildService(FirebaseMessagingService.class, i).create().startCommand(0, 1);
        }
        shown(ScreenShotGuideDialog.class);

        call.findViewById(R.id.button_disconnect).performClick();  // api/setBusyTwo
        assertEquals("영상채팅종료 00:00:03", b.received("영상채팅종료"));
        await(() -> call.isFinishing() && b.closed);
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    @Test
    public void manBelow900PointsGetsThePointLackDialogInsteadOfACall() throws Exception {
        login(0, 899);
        Peer b = peer(1);
        MessagingActivity chat = chat(b);
        tapCall(chat);  // api/videoPointCheck refuses
        View lack = awaitFragment(chat, "AlertDialogFragment");
        lack.findViewById(R.id.btn_ok).performClick();
        started(PurchaseActivity.class);
        assertTrue(b.inbox.isEmpty() && pushes(b.user.UserId).isEmpty());  // no invite, no api/sendVideo
    }

    @Test
    public void callerAttemptEndsWhenRefusedCancelledOrUnanswered() throws Exception {
        login(0, 3000);
        Peer b = peer(1);
        MessagingActivity chat = chat(b);
        MyVideoChatActivity call = callFromChat(chat);
        b.received(SIGNAL);
        b.video("1004");
        b.video("cancel_003");  // B refused: XmppEndPointService ends the call screen
        await(call::isFinishing);
        endAttempt(call, chat);

        call = callFromChat(chat);
        b.received(SIGNAL);
        shown(VideoConnectingDialog.class).findViewById(R.id.btn_cancel).performClick();  // api/setBusyTwo, then "cancel_001"
        assertEquals("cancel_001", b.received("cancel_"));
        await(call::isFinishing);
        endAttempt(call, chat);

        call = callFromChat(chat);
        String room = b.received(SIGNAL);
        idle(Duration.ofSeconds(12));  // the countdown shows 3: the invite is sent again
        assertEquals(room, b.received(SIGNAL));
        idle(Duration.ofSeconds(2));
        assertFalse(call.isFinishing());
        idle(Duration.ofSeconds(1));  // 0: api/setBusyTwo, then the call screen ends
        MyVideoChatActivity last = call;
        await(last::isFinishing);
        endAttempt(call, chat);
        assertEquals(3000, points(app.getMe().UserId));  // nothing charged for calls never connected
    }

    @Test
    public void incomingCallRefusedUnansweredOrUnaffordableTellsTheCaller() throws Exception {
        login(0, 1000);
        Peer b = peer(1);
        b.call();
        ActivityController<DirectVideoMsgActivity> ring = ringing();
        b.received("1004");
        ring.get().findViewById(R.id.dvm_btn_cancel).performClick();
        assertEquals("cancel_003", b.received("cancel_"));
        assertTrue(ring.get().isFinishing());
        ring.destroy();  // api/setBusy 0 for both

        b.call();
        ring = ringing();
        b.received("1004");
        idle(Duration.ofSeconds(14));
        assertFalse(ring.get().isFinishing());
        idle(Duration.ofSeconds(1));  // 15 s without an answer
        assertEquals("0", b.received("0"));
        assertTrue(ring.get().isFinishing());
        ring.destroy();

        setPoints(app.getMe().UserId, 899);
        b.call();
        ring = ringing();
        b.received("1004");
        ring.get().findViewById(R.id.dvm_btn_ok).performClick();  // api/userPointCheck 900 refuses
        assertEquals("cancel_002", b.received("cancel_"));
        started(PurchaseActivity.class);
        assertTrue(ring.get().isFinishing());
    }

    @Test
    public void manPays900PerStartedBlockAndIsCutOffWhenPointsRunOut() throws Exception {
        login(0, 900);
        Peer b = peer(1);
        MessagingActivity chat = chat(b);
        MyVideoChatActivity call = callFromChat(chat);
        b.join(b.received(SIGNAL));
        await(() -> b.connected && connected(call));
        idle(Duration.ofSeconds(1));
        await(() -> points(app.getMe().UserId) == 0);  // api/setPointLog .../화상채팅요청/900
        idle(Duration.ofSeconds(28));
        assertFalse(call.isFinishing());
        idle(Duration.ofSeconds(1));  // block 1 cannot be paid
        assertEquals("영상채팅종료 00:00:30", b.received("영상채팅종료"));
        assertEquals("cancel_004", b.received("cancel_"));
        await(() -> call.isFinishing() && b.closed);
        assertEquals(0, points(app.getMe().UserId));
        returnResult(call, chat);  // settled, then the purchase screen
        started(PurchaseActivity.class);
    }

    @Test
    public void womanCallsWithoutPointsAndEarns480PerFinishedBlock() throws Exception {
        login(1, 0);
        Peer b = peer(0);
        int cash = app.getMe().Cash;
        MyVideoChatActivity call = callFromChat(chat(b));
        b.join(b.received(SIGNAL));
        await(() -> b.connected && connected(call));
        idle(Duration.ofSeconds(29));
        assertEquals(cash, user(app.getMe().UserId).getInt("cash"));
        assertEquals(String.valueOf(cash + 29 * 16), ((TextView) call.findViewById(R.id.tv_point_value)).getText().toString());
        idle(Duration.ofSeconds(1));
        await(() -> cash(app.getMe().UserId) == cash + 480);  // api/setCashLog .../화상채팅요청/480
        assertEquals(cash + 480, app.getMe().Cash);
        idle(Duration.ofSeconds(30));
        await(() -> cash(app.getMe().UserId) == cash + 960);
    }

    // ---------------------------------------------------------------- phone B

    /** Phone B: a signed-up user on XMPP, and its side of a call wired as MyVideoChatActivity's. */
    class Peer implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
        final UserInfo user;
        final XMPPTCPConnection xmpp;
        final LinkedBlockingQueue<XmppPacket> inbox = new LinkedBlockingQueue<>();
        WebSocketRTCClient rtc;
        PeerConnectionClient pc;
        long time;
        volatile boolean joined, initiator, connected, closed;

        Peer(int p_sex) throws Exception {
            String dev = "video-b-" + System.nanoTime();
            user = register(dev, p_sex);
            ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("gogotalk.xmpp"), 5222);
            cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            xmpp = new XMPPTCPConnection(cfg);
            xmpp.addPacketListener(p -> inbox.add(XmppPacket.fromJSONString(((Message) p).getBody())), new MessageTypeFilter(Message.Type.chat));
            xmpp.connect();
            xmpp.login(String.valueOf(user.UserId), dev, "phone");
        }

        /** The content of the next packet from A that starts with p_prefix (others are passed over). */
        String received(String p_prefix) {
            String[] got = new String[1];
            assertTrue("B got no " + p_prefix, waitFor(() -> {
                for (XmppPacket p; got[0] == null && (p = inbox.poll()) != null; )
                    if (p.Content.startsWith(p_prefix)) got[0] = p.Content;
                return got[0] != null;
            }, 10000));
            return got[0];
        }

        /** Sends A a video packet (an invite's room URL or a code), as the app's sendDirectVideo does. */
        void video(String p_content) throws Exception {
            Message m = new Message(app.getMe().UserId + "@" + System.getProperty("gogotalk.xmpp"), Message.Type.chat);
            m.setBody(new XmppPacket(PacketType.PacketType_Video, PacketSubType.PacketSubType_Video, user, app.getMe(), p_content).toJSONString());
            xmpp.sendPacket(m);
        }

        /** Joins the call's room as the other phone's MyVideoChatActivity does. */
        void join(String p_roomId) {
            pc = PeerConnectionClient.getInstance();
            pc.createPeerConnectionFactory(app, new PeerConnectionClient.PeerConnectionParameters(true, false, false, 0, 0, 0, 0, null, true, false, 0, null, false, false, false), this);
            rtc = new WebSocketRTCClient(this, new LooperExecutor());
            rtc.connectToRoom(new AppRTCClient.RoomConnectionParameters(SIGNAL, p_roomId.substring(p_roomId.indexOf("?r=") + 3), false));
        }

        /** Calls A as the calling phone does: joins a new room, then invites A to it. */
        void call() throws Exception {
            time = System.currentTimeMillis();
            String room = String.format("%s/?r=gogotalk_%d_%d_%d", SIGNAL, time, app.getMe().UserId, user.UserId);
            join(room);
            await(() -> joined);
            video(room);
        }

        void hangUp() {
            rtc.disconnectFromRoom();
            pc.close();
            rtc = null;
        }

        void close() {
            if (rtc != null) hangUp();
            try { xmpp.disconnect(); } catch (Exception e) { }
        }

        @Override public void onConnectedToRoom(AppRTCClient.SignalingParameters p) {
            initiator = p.initiator;
            joined = true;
            pc.createPeerConnection(null, null, null, p);
            if (p.initiator) pc.createOffer();
            else if (p.offerSdp != null) {
                pc.setRemoteDescription(p.offerSdp);
                pc.createAnswer();
            }
            for (IceCandidate c : p.iceCandidates) pc.addRemoteIceCandidate(c);
        }

        @Override public void onRemoteDescription(SessionDescription sdp) {
            pc.setRemoteDescription(sdp);
            if (!initiator) pc.createAnswer();
        }

        @Override public void onRemoteIceCandidate(IceCandidate c) { pc.addRemoteIceCandidate(c); }
        @Override public void onChannelClose() { closed = true; }
        @Override public void onChannelError(String d) { closed = true; }
        @Override public void onLocalDescription(SessionDescription sdp) {
            if (initiator) rtc.sendOfferSdp(sdp);
            else rtc.sendAnswerSdp(sdp);
        }
        @Override public void onIceCandidate(IceCandidate c) { rtc.sendLocalIceCandidate(c); }
        @Override public void onIceConnected() { connected = true; }
        @Override public void onIceDisconnected() { closed = true; }
        @Override public void onPeerConnectionClosed() { }
        @Override public void onPeerConnectionStatsReady(StatsReport[] r) { }
        @Override public void onPeerConnectionError(String d) { closed = true; }
    }

    private Peer peer(int p_sex) throws Exception {
        Peer p = new Peer(p_sex);
        peers.add(p);
        return p;
    }

    // ---------------------------------------------------------------- server

    static JSONObject user(int p_uid) throws Exception {
        return api("getUserInfo/" + p_uid);
    }

    /** Signs up a user with its own device (1000 points; the server also makes its XMPP account). */
    static UserInfo register(String p_dev, int p_sex) throws Exception {
        String nick = "v" + Long.toString(System.nanoTime() % 1000000000L, 36);
        JSONObject r = api(String.join("/", "register_g", p_dev, p_dev, "none", "none", enc(nick), "" + p_sex, "25",
                "hi", "900", "37.5", "127.0", "null", "null", b64("empty"), "1", "1", "1", b64("none"), b64(p_dev + "@mail.example"), "1.0"));
        return new UserInfo(r.getInt("id"), nick, p_sex, 25, "hi", 900, 37.5f, 127f, 0, 0, 1, "", 1);
    }

    /** Brings a user's points to p_points: gifts to or from fresh users, who top up with coupons. */
    static void setPoints(int p_uid, int p_points) throws Exception {
        int diff = p_points - user(p_uid).getInt("points");
        while (diff != 0) {
            int other = register("video-x-" + System.nanoTime(), 1).UserId;
            if (diff < 0) {
                api("sendPoint/" + p_uid + "/" + other + "/" + -diff + "/1");
                diff = 0;
            } else {
                for (String code : new String[]{"GOGO1000", "WELCOME500", "EVENT3000"}) api("saveCoupon/" + other + "/" + code);
                int gift = Math.min(diff, 5500);
                api("sendPoint/" + other + "/" + p_uid + "/" + gift + "/1");
                diff -= gift;
            }
        }
    }

    static List<String> apiLog() {
        try {
            return Files.readAllLines(Paths.get("target/servers/api.log"));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    static int points(int p_uid) {
        try {
            return user(p_uid).getInt("points");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int cash(int p_uid) {
        try {
            return user(p_uid).getInt("cash");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The pushes the server queued for a user since the last look, as FCM would deliver them. */
    static List<JSONObject> pushesOf(int p_uid) {
        List<JSONObject> out = new ArrayList<>();
        try (InputStream in = new URL(System.getProperty("gogotalk.api") + "/harness/pushes?userid=" + p_uid).openStream()) {
            JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    static List<String> pushes(int p_uid) {
        List<String> types = new ArrayList<>();
        for (JSONObject p : pushesOf(p_uid)) types.add(p.optString("type"));
        return types;
    }

    /** What the peer connection logged for each camera switch. */
    static List<String> cameraSwitches() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PCRTCClient"))
            if (l.msg.startsWith("Switch camera")) out.add(l.msg);
        return out;
    }

    // ---------------------------------------------------------------- phone A (the app)

    /**
     * Launches the app as a signed-up phone with p_points, the permissions SplashActivity asks for
     * granted; waits for the login and XMPP.
     */
    private void login(int p_sex, int p_points) throws Exception {
        app = (GogotalkApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "video-a-" + System.nanoTime());
        UserInfo me = register(Util.getDeviceId(app), p_sex);
        setPoints(me.UserId, p_points);
        app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE).edit().putBoolean("agree_gps", true).putBoolean("agree_account", true).commit();
        me.save(app);
        app.setMe(UserInfo.load(app));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> app.isXmppConnected() && app.getMe().Points == p_points);
    }

    /** The chat with p_peer, as the Message tab opens it. */
    private MessagingActivity chat(Peer p_peer) {
        Intent i = new Intent(app, MessagingActivity.class).putExtra("RecentMessageInfo",
                new RecentMessageInfo(new MessageInfo(p_peer.user, false, "안녕", false, new Date(), MessageInfo.MessageStatus.MessageStatus_Read), 0));
        MessagingActivity chat = Robolectric.buildActivity(MessagingActivity.class, i).setup().get();
        await(() -> chat.findViewById(R.id.chattingList) != null && ((ListView) chat.findViewById(R.id.chattingList)).getAdapter() != null);
        idle(Duration.ofSeconds(1));  // the two users' status
        return chat;
    }

    /** The incoming-call screen XmppEndPointService opened, started as Android would. */
    private ActivityController<DirectVideoMsgActivity> ringing() {
        return Robolectric.buildActivity(DirectVideoMsgActivity.class, started(DirectVideoMsgActivity.class)).setup();
    }

    /** The next activity of p_class the app started (others started meanwhile are passed over). */
    private Intent started(Class<? extends Activity> p_class) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (p_class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** The view of the DialogFragment p_activity shows under p_tag. */
    private View awaitFragment(FragmentActivity p_activity, String p_tag) {
        Fragment[] f = new Fragment[1];
        await(() -> (f[0] = p_activity.getSupportFragmentManager().findFragmentByTag(p_tag)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /** The open dialog of p_class (the progress dialogs Net shows come and go around it). */
    private Dialog shown(Class<? extends Dialog> p_class) {
        Dialog[] d = new Dialog[1];
        await(() -> (d[0] = ShadowDialog.getShownDialogs().stream().filter(x -> p_class.isInstance(x) && x.isShowing())
                .reduce((x, y) -> y).orElse(null)) != null);
        return d[0];
    }

    /** The call screen shows both videos once ICE is connected. */
    private static boolean connected(MyVideoChatActivity p_call) {
        return p_call.findViewById(R.id.remote_video_layout).getVisibility() == View.VISIBLE;
    }

    /** Video button -> the peer's profile -> "영상채팅 신청". */
    private void tapCall(MessagingActivity p_chat) {
        p_chat.findViewById(R.id.rly_video_chatting).performClick();
        shown(VideoProfileDialog.class).findViewById(R.id.btn_ok).performClick();
    }

    private MyVideoChatActivity callFromChat(MessagingActivity p_chat) {
        tapCall(p_chat);
        return Robolectric.buildActivity(MyVideoChatActivity.class, started(MyVideoChatActivity.class)).setup().get();
    }

    /** An unconnected call's screen returns 0 seconds; the chat's settlement clears the call state. */
    private void endAttempt(MyVideoChatActivity p_call, MessagingActivity p_chat) {
        assertEquals(0, shadowOf(p_call).getResultIntent().getIntExtra("ChatTimeInSeconds", -1));
        returnResult(p_call, p_chat);
        await(() -> !app.getXmppEndPoint().directVideo);
    }

    /** Hands the finished child's result back to the activity that started it. */
    private void returnResult(Activity p_child, Activity p_to) {
        shadowOf(p_to).receiveResult(p_child.getIntent(), shadowOf(p_child).getResultCode(), shadowOf(p_child).getResultIntent());
    }

    /**
     * Runs what is due on the main looper while network threads answer (the simulated clock stands
     * still: only idle(Duration) moves it); runs started services as Android would.
     */
    private boolean waitFor(BooleanSupplier p_cond, long p_ms) {
        long end = System.currentTimeMillis() + p_ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent s = shadowOf(app).getNextStartedService();
            if (s != null && s.getComponent() != null && s.getComponent().getClassName().equals(XmppEndPointService.class.getName())) {
                if (service == null) service = Robolectric.buildService(XmppEndPointService.class, s).create();
                service.withIntent(s).startCommand(0, 1);
            }
            if (p_cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
    }

    private void await(BooleanSupplier p_cond) {
        assertTrue("timed out", waitFor(p_cond, 15000));
    }

    /** Lets p_time pass on the simulated clock, a second at a time, the network answering between. */
    private void idle(Duration p_time) {
        for (long s = 0; s < p_time.toMillis(); s += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, p_time.toMillis() - s)));
            waitFor(() -> false, 200);
        }
    }
}
