/*
 * Drives the app's Firebase push service and token services under Robolectric against a local API
 * server and its push harness, and checks what each push type changes in the app. Each test first
 * calls startLoggedIn, which signs this phone's user up and waits for MainActivity's login. A
 * second account, acting through m_peerNet on m_peerPhone, then does the action, and
 * deliverQueuedPushes fetches the pushes the server queued for m_nMe and feeds each one to the
 * service as an intent. call and waitFor turn Net's callbacks and the main looper into blocking
 * steps by pumping the looper in 50 ms slices, while RUN and the static s_nUsers keep every
 * nickname and device id distinct.
 */
package com.dalvenix.gogotalk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.SplashActivity;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.XmppEndPointService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Each push type group as FCM delivers it to the app's service: where a real action makes the
 * server queue the push (a gift, a message, a call, a like, a screenshot, a photo post), another
 * phone does that action through the app's Net and the queued pushes are then delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    /**
     * The intent action that makes the Firebase base service treat an intent as an incoming
     * message, so deliver can start the app's service exactly as FCM would.
     */
    private static final String MESSAGING_EVENT = com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT;
    /**
     * Current millis modulo 100,000,000 written in base 36, at most six characters; it goes into
     * every nickname and device id so repeated runs against the same server do not collide.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis() % 100000000, 36);
    /**
     * Static, so it keeps counting across every test in the JVM; signup takes the next value for
     * the nickname, and startLoggedIn reads it for the device name before signup bumps it.
     */
    private static int s_nUsers = 0;

    private GogotalkApplication m_app;
    private Activity m_peerPhone;
    /**
     * A separate Net instance stands for another phone, so the peer's requests do not go through
     * the app's own Net object.
     */
    private Net m_peerNet;
    private MainActivity m_main;
    /**
     * Server id of the user this phone is logged in as; deliverQueuedPushes asks the harness for
     * this user's pushes.
     */
    private int m_nMe;

    @Before
    public void setUp() {
        m_app = (GogotalkApplication) RuntimeEnvironment.getApplication();
        m_peerPhone = Robolectric.buildActivity(Activity.class).setup().get();
        m_peerNet = new Net();
        // A static flag on the application; it is reset so a video call marked by an earlier test
        // does not change how this test's call push is handled.
        GogotalkApplication.g_isVideoCall = false;
    }

    // A new account, made the way the sign-up screen makes it (on another phone).
    private UserInfo signup(String p_strDevice) {
        // Only NickName and UserId are filled, which is all messagesWith, the message checks and
        // the block list use.
        UserInfo user = new UserInfo();
        user.NickName = "p" + RUN + (s_nUsers++);
        // The server id comes from the signup answer; call fails the test on onFailure, so a
        // refused signup stops here.
        user.UserId = ((Net.SignupResult) call(l -> m_peerNet.signup(m_peerPhone, p_strDevice, "a-" + p_strDevice, "tok", "none",
                user.NickName, 0, 25, "motto", 900, 37.5f, 127f, "", "", "1.0", "", 1, 1, 1, "info", user.NickName + "@mail.example", l))).UserId;
        return user;
    }

    // This phone: its user signed up, then the app started and logged in. Login ends by starting
    // the XMPP service, which onResume has started once already.
    private void startLoggedIn() {
        String device = "push-" + RUN + "-" + s_nUsers;
        // Util.getDeviceId is read right after this write, so the id used for signup is the one
        // MainActivity's login will see on this phone.
        Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        m_nMe = signup(Util.getDeviceId(m_app)).UserId;
        // setup runs the activity through onResume, which starts the login.
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the app holds the new user and the XMPP service has been started at least
        // twice: once by onResume and once at the end of the login.
        waitFor(() -> m_app.getMe().UserId == m_nMe && shadowOf(m_app).getAllStartedServices().stream()
                .filter(i -> XmppEndPointService.class.getName().equals(i.getComponent().getClassName())).count() >= 2);
    }

    // Runs a request and waits for its answer, which must be a success.
    private Net.ResponseResult call(Consumer<Net.OnResponseListener> p_request) {
        // A one-slot array so the anonymous listener can publish its answer; null means no answer
        // yet.
        final Object[] answer = {null};
        p_request.accept(new Net.OnResponseListener() {
            // A null result is stored as an empty string so the wait still ends; the method then
            // returns null for it.
            public void onSuccess(Net.ResponseResult p_result) { answer[0] = p_result != null ? p_result : ""; }
            // The failure is carried back to the test thread and thrown there, where JUnit reports
            // it.
            public void onFailure(String p_strMessage) { answer[0] = new AssertionError(p_strMessage); }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError)
            throw (AssertionError) answer[0];
        return answer[0] instanceof Net.ResponseResult ? (Net.ResponseResult) answer[0] : null;
    }

    // The push service: each push the server queued for this phone's user, as FCM delivers it.
    private void deliverQueuedPushes() throws Exception {
        JSONArray pushes;
        // Reads the harness endpoint on the local server; it answers a JSON array with one object
        // per push queued for this user.
        try (InputStream in = new URL("http://127.0.0.1:8081/harness/pushes?userid=" + m_nMe).openStream()) {
            pushes = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Fails early if the peer's action queued nothing, instead of letting a later wait time
        // out.
        assertTrue(pushes.length() > 0);
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            List<String> data = new ArrayList<>();
            // Flattens each push object into key, value pairs, the form deliver expects; every
            // value is read as a string.
            for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.add(key);
                data.add(push.getString(key));
            }
            deliver(MESSAGING_EVENT, data.toArray(new String[0]));
        }
    }

    // One intent to the app's service, its extras the push's data ("key", "value", ...).
    private void deliver(String p_strAction, String... p_data) {
        // p_data must have an even length; each even index is an extra's key and the following
        // index its value.
        Intent intent = new Intent(p_strAction);
        for (int i = 0; i < p_data.length; i += 2)
            intent.putExtra(p_data[i], p_data[i + 1]);
        // A fresh service instance is created for each intent, so no state carries over in the
        // service object between deliveries.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Each slice runs 50 ms of main-looper time and also sleeps 50 ms of real time so network
     * threads can answer; p_nMs is divided with integer division, so idle(50) runs one slice and
     * anything under 50 runs none.
     */
    private static void idle(int p_nMs) {
        for (int i = 0; i < p_nMs / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static void waitFor(BooleanSupplier p_condition) {
        // Up to 200 slices of 50 ms, about 10 s, then one final check that fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !p_condition.getAsBoolean(); i++)
            idle(50);
        assertTrue(p_condition.getAsBoolean());
    }

    private Notification notification() {
        // Reads the notification posted with id 1 only; every notification checked in these tests
        // uses that id, so a newer post replaces the older one.
        return shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private void waitForNotification(String p_strText) {
        // Matches on the notification's main text, so waiting on a newer text also skips over an
        // older notification still under id 1.
        waitFor(() -> notification() != null && p_strText.equals(notification().extras.getString(Notification.EXTRA_TEXT)));
    }

    private List<MessageInfo> messagesWith(int p_nUserId) {
        // Only the id is set, which is enough for getMessagesWithUser to pick the conversation.
        UserInfo peer = new UserInfo();
        peer.UserId = p_nUserId;
        return m_app.getDbManager().getMessagesWithUser(peer);
    }

    @Test
    public void giftRefreshesTheBalance() throws Exception {
        startLoggedIn();
        // Read after login, so the check below is relative: with 1000 points before the gift, the
        // app must reach 1300 and the bar must read "1,300".
        int before = m_app.getMe().Points;
        UserInfo giver = signup("push-" + RUN + "-giver");
        call(l -> m_peerNet.sendPoint(m_peerPhone, giver.UserId, m_nMe, 300, 1, l));
        deliverQueuedPushes();
        waitFor(() -> m_app.getMe().Points == before + 300);
        TextView topBar = m_main.findViewById(R.id.tv_top_point_cash_value);
        // "%,d" groups thousands the way the top bar shows the balance.
        waitFor(() -> topBar.getText().toString().equals(String.format("%,d", before + 300)));
    }

    @Test
    public void memberStopClearsMessagesAndLogsOut() {
        startLoggedIn();
        UserInfo peer = signup("push-" + RUN + "-peer");
        // The peer is saved locally so the inserted message has a conversation to belong to.
        m_app.getDbManager().saveUserInfo(peer);
        m_app.getDbManager().insertMessage(peer, false, "안녕하세요", false, MessageInfo.MessageStatus.MessageStatus_Unread.ordinal());
        // Sent straight to the service without a server action, as these fields are all the
        // service reads for this type.
        deliver(MESSAGING_EVENT, "type", "member_stop", "title", "고고톡", "body", "이용이 정지되었습니다.");
        // The suspension push must close the main screen as well as wipe the local messages
        // checked next.
        waitFor(() -> m_main.isFinishing());
        assertTrue(m_app.getDbManager().getRecentMessages(false).isEmpty());
    }

    @Test
    public void callPushBringsUpTheAppUnlessTheCallerIsBlocked() throws Exception {
        startLoggedIn();
        UserInfo caller = signup("push-" + RUN + "-caller");
        // Room URL built from the app's signal server, a timestamp and both user ids, in the
        // format the app's own video calls use.
        String room = String.format(m_app.getSignalUrl() + "/?r=gogotalk_%d_%d_%d", System.currentTimeMillis(), m_nMe, caller.UserId);
        call(l -> m_peerNet.sendVideo(m_peerPhone, caller.UserId, m_nMe, room, l));
        while (shadowOf(m_app).getNextStartedActivity() != null) ;
        deliverQueuedPushes();
        waitFor(() -> shadowOf(m_app).peekNextStartedActivity() != null);
        Intent started = shadowOf(m_app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The push must bring MainActivity up with the receiveVideoCall extra set to 1.
        assertEquals(1, started.getIntExtra("receiveVideoCall", 0));

        // A caller this user blocked rings nothing.
        m_app.getDbManager().addBlockUser(caller);
        call(l -> m_peerNet.sendVideo(m_peerPhone, caller.UserId, m_nMe, room, l));
        deliverQueuedPushes();
        // A full second of idling gives the service time to act before asserting that it started
        // nothing.
        idle(1000);
        assertNull(shadowOf(m_app).getNextStartedActivity());
    }

    @Test
    public void screenshotPushReachesTheCallScreen() throws Exception {
        startLoggedIn();
        UserInfo peer = signup("push-" + RUN + "-shot");
        final List<String> received = new ArrayList<>();
        // Listens for the broadcast the call screen registers for, so the check works without a
        // call screen open.
        m_app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context p_context, Intent p_intent) { received.add(p_intent.getStringExtra("message")); }
        }, new IntentFilter("com.video.gogotalk.ui.MyVideoChat.screen"), Context.RECEIVER_EXPORTED);
        call(l -> m_peerNet.screenShot(m_peerPhone, peer.UserId, m_nMe, "http://127.0.0.1:8081/images/shot.jpg", l));
        deliverQueuedPushes();
        waitFor(() -> !received.isEmpty());
        // The broadcast text must name the peer who took the screenshot.
        assertEquals(peer.NickName + "님이 화면을 캡처하였습니다.", received.get(0));
    }

    @Test
    public void likeAndAdminPushesAreNotified() throws Exception {
        startLoggedIn();
        UserInfo fan = signup("push-" + RUN + "-fan");
        call(l -> m_peerNet.setLike(m_peerPhone, fan.UserId, m_nMe, l));
        deliverQueuedPushes();
        waitForNotification(fan.NickName + "님이 회원님을 좋아요 하였습니다.");
        // The like notification's tap intent carries the AdminMessage marker.
        assertEquals("AdminMessage", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("Notification"));

        // Sent directly, since only the operator queues this type.
        deliver(MESSAGING_EVENT, "type", "admin_push", "title", "공지", "body", "점검 안내");
        waitForNotification("점검 안내");
        assertEquals("공지", notification().extras.getString(Notification.EXTRA_TITLE));
        // An admin push shows a notification but is not stored as a message.
        assertTrue(m_app.getDbManager().getRecentMessages(false).isEmpty());
    }

    @Test
    public void messageFromAnotherUserIsStoredAndNotified() throws Exception {
        startLoggedIn();
        UserInfo sender = signup("push-" + RUN + "-sender");
        // What the sender's MessagingActivity sends after its XMPP message (nick_age_text).
        call(l -> m_peerNet.sendPushMessage(m_peerPhone, m_nMe, 1, sender.NickName + "_25_내일 봐요", l));
        deliverQueuedPushes();
        // The notification shows the nickname with the age taken from the body.
        waitForNotification(sender.NickName + "(25세)님께 쪽지가 왔습니다.");
        List<MessageInfo> stored = messagesWith(sender.UserId);
        assertEquals(1, stored.size());
        // Only the text part after the second underscore is stored as the message.
        assertEquals("내일 봐요", stored.get(0).Message);
        assertEquals(sender.NickName, m_app.getDbManager().getRecentMessages(false).get(0).MessageInfo.PeerUser.NickName);
    }

    @Test
    public void otherPushesAreStoredAsFromTheOperator() throws Exception {
        startLoggedIn();
        // The app's own Net, logged in as this phone's user, posts a photo; the server then queues
        // a reward push to this user.
        call(l -> m_app.getNet().createZzalbe(m_main, m_nMe, "제목", "내용", "http://127.0.0.1:8081/images/z.jpg", 1, l));
        deliverQueuedPushes();
        // The reward text must appear both as a notification and as a toast.
        waitForNotification("포토를 등록하여 50포인트를 지급받았습니다.");
        waitFor(() -> "포토를 등록하여 50포인트를 지급받았습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Pushes other than the typed ones are stored in the conversation with user id 1.
        assertEquals("포토를 등록하여 50포인트를 지급받았습니다.", messagesWith(1).get(0).Message);

        // A message push "text##image" is stored as a text row and an image row.
        deliver(MESSAGING_EVENT, "type", "msg_push", "title", "고고톡", "body", "사진 확인하세요##http://127.0.0.1:8081/images/p.jpg");
        waitForNotification("사진 확인하세요");
        List<MessageInfo> stored = messagesWith(1);
        // Three rows: the reward text from before, then the text and image halves of this push,
        // which was split at "##".
        assertEquals(3, stored.size());
        assertFalse(stored.get(1).IsImage);
        assertTrue(stored.get(2).IsImage);
        assertEquals("http://127.0.0.1:8081/images/p.jpg", stored.get(2).Message);
    }

    @Test
    public void newTokenIsStoredAndLetsTheSplashGoOn() throws Exception {
        // Grants every permission the app's manifest requests, so the splash screen gets past its
        // permission step to the overlay check.
        shadowOf(m_app).grantPermissions(m_app.getPackageManager().getPackageInfo(m_app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting on the overlay settings screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(m_app).getNextStartedActivity().getAction());

        // The new token arrives as the token extra of the service's new-token action.
        deliver(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "fcm-" + RUN);
        waitFor(() -> shadowOf(m_app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
        // Receiving a token must be what lets the waiting splash screen move on to MainActivity
        // and finish.
        assertTrue(splash.isFinishing());
        assertEquals("fcm-" + RUN, m_app.getGcmToken());
        // The token must be stored both in the application and in the Bora_Prefs preferences.
        assertEquals("fcm-" + RUN, m_app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE).getString("", null));

        // The legacy instance-id service stores a refreshed token the same way.
        FirebaseInstanceId.getInstance().setToken("iid-" + RUN);
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        // Waits on the stored preference, which the app's instance-id service writes once it has
        // read the refreshed token.
        waitFor(() -> ("iid-" + RUN).equals(m_app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE).getString("", null)));
        assertEquals("iid-" + RUN, m_app.getGcmToken());
    }
}
