/*
 * Runs the app end to end under Robolectric against a live HTTP API and a live XMPP server: login,
 * the message tab, the chat screen, and packets that arrive while no chat is open. login() or
 * start() registers a fresh user over HTTP, saves it as the app's profile and builds MainActivity.
 * peer() and phone() register a second user and log it in with a Smack connection that collects
 * what the app sends. Every wait goes through waitFor(), the only place that advances the main
 * looper and starts XmppEndPointService from queued intents. tearDown destroys that service and
 * disconnects each peer connection.
 */
package com.dalvenix.gogotalk.xmpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.MessageItem;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.JewelReceivedPopup;
import com.dalvenix.gogotalk.ui.MainActivity;
import com.dalvenix.gogotalk.ui.MessagingActivity;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.XmppPacket.PacketSubType;
import com.dalvenix.gogotalk.xmpp.XmppPacket.PacketType;

import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/**
 * XMPP jobs J03, J20, J21, J22 against the API server and Prosody (stubs/servers.sh). The app is
 * phone A (a man); phone B is a plain Smack client logged in as another registered user, sending
 * the app's own XmppPacket JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppJobsTest {
    /**
     * Set by login(), or by the test itself before start(). start(), started() and waitFor() all
     * read it, so it must be set first.
     */
    private GogotalkApplication app;
    private MainActivity main;
    /**
     * Built by waitFor from the first start-service intent and reused for later intents; it stays
     * null if no intent arrives, which tearDown checks.
     */
    private ServiceController<XmppEndPointService> service;
    /**
     * Keyed by peer user id; send() looks up the sender's connection here, so phone() must run for
     * a user before send() uses that user.
     */
    private final Map<Integer, XMPPTCPConnection> phones = new HashMap<>();
    /**
     * The device id each peer was registered with; phone() also uses it as that peer's XMPP
     * password.
     */
    private final Map<Integer, String> devices = new HashMap<>();

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        for (XMPPTCPConnection c : phones.values()) c.disconnect();
    }

    @Test
    public void j03_loginConnectsXmppAsUserIdWithDevicePassword() throws Exception {
        login();
        // The app must report a connection and have at least one messaging listener, and the
        // listener registered as main must be this MainActivity.
        assertTrue(app.isXmppConnected());
        assertTrue(app.getXmppEndPoint().isThereAnyMessagingListener());
        assertSame(main, app.getXmppEndPoint().getMainListener());
    }

    // Rule: a phone that starts while the XMPP server can't be reached logs in once it can (the
    // service tries again each second).
    @Test
    public void j03_xmppServerReachedLaterStillLogsIn() throws Exception {
        app = (GogotalkApplication) RuntimeEnvironment.getApplication();
        // Binding port 0 yields a free port; the socket is closed at once, so nothing listens
        // there when the app first tries to connect.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            app.XMPP_SERVER_PORT = probe.getLocalPort();
        }
        // The endpoint is initialised only after the port is replaced, and start() follows while
        // the port is still closed.
        app.initXmppEndPoint();
        start();
        // waitFor also starts the service, so its retries run during these 2 s; with nothing
        // listening, login must still fail.
        assertFalse(waitFor(() -> app.isXmppConnected(), 2000));
        // The same port is bound again with a backlog of one. A single connection is accepted and
        // relayed to the real XMPP server on local port 5222, with one thread copying each
        // direction.
        try (ServerSocket relay = new ServerSocket(app.XMPP_SERVER_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {       // the server comes up on that port: Prosody behind a relay
                try (Socket a = relay.accept(); Socket b = new Socket("127.0.0.1", 5222)) {
                    new Thread(() -> copy(a, b)).start();
                    copy(b, a);
                } catch (IOException e) {
                }
            }).start();
            // The retry has up to 15 s to reach the relay and complete login.
            assertTrue("XMPP login", waitFor(() -> app.isXmppConnected(), 15000));
        }
    }

    private static void copy(Socket p_from, Socket p_to) {
        // Copies until end of stream; an IOException ends the thread quietly, which happens when
        // either side closes.
        try {
            p_from.getInputStream().transferTo(p_to.getOutputStream());
        } catch (IOException e) {
        }
    }

    @Test
    public void j20_messageTabListsFiltersReadsAndDeletesAll() throws Exception {
        login();
        UserInfo friend = peer(1), other = peer(1);
        // Only the non-friend gets a live connection, so the delete notice sent to that peer can
        // be collected.
        PacketCollector otherPhone = phone(other);
        for (UserInfo u : new UserInfo[]{friend, other}) {
            app.getDbManager().saveUserInfo(u);
            app.getDbManager().insertMessage(u, false, "안녕 " + u.NickName, false, 1);
        }
        app.getDbManager().addFriend(friend);
        // Until the URL is restored, every API call goes to a local server that answers 503 with
        // "{}".
        String server = Net.URL_SERVER;                                  // the peers' lookups fail on the way
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, 2); ex.getResponseBody().write("{}".getBytes()); ex.close(); });
        down.start();
        Net.URL_SERVER = "http://127.0.0.1:" + down.getAddress().getPort() + "/index.php/";
        ListView list = messageTab();
        // The condition is never true, so this idles a full second, letting the tab's peer lookups
        // reach the failing server before the URL is put back.
        waitFor(() -> false, 1000);
        Net.URL_SERVER = server;
        down.stop(0);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 5000));  // and the messages stay

        // The toggle leaves only friends' rows; the second click restores the full list before the
        // later steps.
        main.findViewById(R.id.friendToggleBtn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(friend.UserId, ((RecentMessageInfo) list.getAdapter().getItem(0)).MessageInfo.PeerUser.UserId);
        main.findViewById(R.id.friendToggleBtn).performClick();

        main.findViewById(R.id.confirmAllBtn).performClick();
        confirm(main);
        // Confirming marks every message read, so the unread count drops to zero.
        assertEquals(0, app.getDbManager().getUnreadMessageNumber());

        main.findViewById(R.id.deleteAllBtn).performClick();
        confirm(main);
        // Delete-all removes only the non-friend's conversation, whose peer is told with a "쪽지 삭제"
        // packet.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 3000));  // friends' messages are kept
        assertEquals("쪽지 삭제", received(otherPhone).Content);
    }

    @Test
    public void j21_chatWithPeerSendsReceivesImageGiftLogAndDelete() throws Exception {
        login();
        UserInfo b = peer(1);
        PacketCollector phoneB = phone(b);
        app.getDbManager().saveUserInfo(b);
        for (String day : new String[]{"2026-01-05", "2026-02-05"})          // one day number in two months
            app.getDbManager().insertMessage(b, true, "영상채팅요청_" + new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime(), false, 0);
        app.getDbManager().insertMessage(b, true, "영상채팅요청", false, 0);  // history that leaves the next text the first
        MessagingActivity chat = openChat();
        ListView rows = chat.findViewById(R.id.chattingList);
        assertEquals("영상채팅요청", lastRow(rows).Message);
        // Three date rows (Type 1) are expected, one per distinct day among the inserted rows.
        assertEquals(3, IntStream.range(0, rows.getAdapter().getCount())  // a date line for each day
                .filter(i -> ((MessageItem) rows.getAdapter().getItem(i)).Type == 1).count());

        int points = app.getMe().Points;
        // The text contains a banned word, so a toast naming 금지어 appears. received() returns
        // packets in order, and the next packet is "안녕하세요", which shows the banned text never went
        // out.
        type(chat, "카톡아이디 알려줘");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("금지어"));
        type(chat, "안녕하세요");
        XmppPacket text = received(phoneB);
        assertEquals(PacketSubType.PacketSubType_MessageText, text.SubType);
        assertEquals("안녕하세요", text.Content);
        assertTrue(app.getMe().Points < points);                                               // first message charged
        // The local balance after the charge must equal the balance the server reports.
        assertEquals(api("getUserInfo/" + app.getMe().UserId).getInt("points"), app.getMe().Points);

        send(b, PacketSubType.PacketSubType_MessageText, "반가워요");
        assertTrue(waitFor(() -> "반가워요".equals(lastRow(rows).Message), 5000));

        chat.findViewById(R.id.menu).performClick();
        // The chat menu is a dialog fragment tagged m_messagingPopupDlg; its gallery entry must
        // start a GET_CONTENT request for a result.
        dialogView(chat, "m_messagingPopupDlg").findViewById(R.id.pop_gallery).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40x40 PNG is written to the cache dir and returned as the picked file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        XmppPacket image = received(phoneB);
        assertEquals(PacketSubType.PacketSubType_MessageImage, image.SubType);
        // Peer B receives the uploaded image's URL, not the file, and the chat shows an image row.
        assertTrue(image.Content, image.Content.contains("/images/upload/"));
        assertTrue(lastRow(rows).IsImage);

        int peerPoints = api("getUserInfo/" + b.UserId).getInt("points");
        chat.findViewById(R.id.btn_favor).performClick();
        // The first amount option is worth 100 points: the packet text ends in 100, and the server
        // moves 100 points to the peer.
        ShadowDialog.getLatestDialog().findViewById(R.id.rly_point1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rly_send).performClick();
        assertEquals("쪽지 포인트 선물전송100", received(phoneB).Content);
        assertEquals(peerPoints + 100, api("getUserInfo/" + b.UserId).getInt("points"));

        chat.findViewById(R.id.close).performClick();
        // Closing the chat must make the app call saveChatLog for this pair of users. The server's
        // log line is expected to end in "-> 0", and the log is read again on each poll.
        String log = "GET /index.php/api/saveChatLog/" + app.getMe().UserId + "/" + b.UserId + "/";
        assertTrue(waitFor(() -> apiLog().stream().anyMatch(l -> l.startsWith(log) && l.endsWith("-> 0")), 5000));

        chat = openChat();
        chat.findViewById(R.id.rly_delete).performClick();
        // Confirming the delete sends "쪽지 삭제" to the peer, finishes the screen and clears the
        // stored conversation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("쪽지 삭제", received(phoneB).Content);
        assertTrue(chat.isFinishing());
        assertTrue(app.getDbManager().getMessagesWithUser(b).isEmpty());
    }

    @Test
    public void j22_receivedElsewhereIsStoredBadgedNotifiedAndJewelOpensPopup() throws Exception {
        login();
        UserInfo b = peer(1);
        phone(b);
        int points = app.getMe().Points;
        // Both packets arrive while only MainActivity is open; the image URL points at a file on
        // the API server.
        send(b, PacketSubType.PacketSubType_MessageImage, System.getProperty("gogotalk.api") + "/images/common/default_female.png");
        send(b, PacketSubType.PacketSubType_MessageText, "쪽지 포인트 선물전송100");
        assertTrue(waitFor(() -> app.getDbManager().getUnreadMessageNumber() == 2, 5000));
        TextView badge = main.findViewById(R.id.txt_cnt);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The gift text credits exactly 100 points and posts a notification saying so.
        assertEquals(points + 100, app.getMe().Points);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("쪽지함에서 100포인트를 선물받았습니다.", posted.get(posted.size() - 1).extras.getString(Notification.EXTRA_TEXT));

        send(b, PacketSubType.PacketSubType_MessageText, "보석 선물전송2");
        // A jewel gift opens JewelReceivedPopup with the count taken from the end of the text.
        assertEquals(2, started(JewelReceivedPopup.class).getIntExtra("jewels", 0));

        // A text that only starts like a gift is kept as a message, credits nothing and is listed.
        send(b, PacketSubType.PacketSubType_MessageText, "쪽지 포인트 선물전송 잘 받았어요");
        // The count grows from 2 to 4, so both the jewel message and this text are stored as
        // unread.
        assertTrue(waitFor(() -> app.getDbManager().getUnreadMessageNumber() == 4, 5000));
        assertEquals(points + 100, app.getMe().Points);
        ListView list = messageTab();
        // All four messages come from one peer, so the tab shows a single conversation row.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        TextView last = list.getAdapter().getView(0, null, list).findViewById(R.id.lastMsg);
        // The row shows only the prefix "쪽지 포인트 선물전송", not the full text that was sent.
        assertEquals("쪽지 포인트 선물전송", last.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject api(String p_path) throws Exception {
        // A GET on the API server; a non-2xx reply makes getInputStream throw, so callers see a
        // failure instead of JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gogotalk.api") + "/index.php/api/" + p_path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static List<String> apiLog() {
        try {
            // A missing log file gives an empty list, so callers that poll simply keep waiting.
            return Files.readAllLines(Paths.get("target/servers/api.log"));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    static String enc(String p_s) throws Exception {
        // URLEncoder writes spaces as "+", which is not a space inside a URL path, so they become
        // %20: "a b" gives "a%20b".
        return URLEncoder.encode(p_s, "utf-8").replace("+", "%20");
    }

    static String b64(String p_s) throws Exception {
        // Base64 output can hold '/', '+' and '=', which would break the path, so it is encoded
        // too: "empty" becomes ZW1wdHk= and then ZW1wdHk%3D.
        return enc(Base64.getEncoder().encodeToString(p_s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Signs up a user with its own device on the API server (which also makes the XMPP account). */
    static UserInfo register(String p_dev, int p_sex) throws Exception {
        // The nickname is "x" plus nanoTime mod 10^9 in base 36, at most six more characters, so
        // repeated runs rarely collide.
        String nick = "x" + Long.toString(System.nanoTime() % 1000000000L, 36);
        // Fields are positional path segments; the device id fills the first two.
        JSONObject r = api(String.join("/", "register_g", p_dev, p_dev, "none", "none", enc(nick), "" + p_sex, "25",
                "hi", "900", "37.5", "127.0", "null", "null", b64("empty"), "1", "1", "1", b64("none"), b64(p_dev + "@mail.example"), "1.0"));
        // A result_code other than 0 fails with the server's whole reply as the message.
        assertEquals(r.toString(), 0, r.getInt("result_code"));
        // The local UserInfo reuses the id the server assigned and the same values that were sent.
        return new UserInfo(r.getInt("id"), nick, p_sex, 25, "hi", 900, 37.5f, 127f, 0, 0, 1, "", 1);
    }

    private UserInfo peer(int p_sex) throws Exception {
        // A nanoTime suffix gives each peer its own device id, which is kept as its XMPP password.
        String dev = "xmpp-b-" + System.nanoTime();
        UserInfo u = register(dev, p_sex);
        devices.put(u.UserId, dev);
        return u;
    }

    /** Phone B: a plain Smack client logged in as the peer; collects the messages it receives. */
    private PacketCollector phone(UserInfo p_user) throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("gogotalk.xmpp"), 5222);
        // Plain connection on port 5222 with TLS turned off.
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection c = new XMPPTCPConnection(cfg);
        // Stored before connect, so tearDown disconnects it even if login fails.
        phones.put(p_user.UserId, c);
        c.connect();
        // User id as username, device id as password, "phone" as resource.
        c.login(String.valueOf(p_user.UserId), devices.get(p_user.UserId), "phone");
        // The collector exists only after login and keeps just Message packets, so earlier or
        // other packets are never seen.
        return c.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    /** Phone B sends the app's own packet JSON to phone A. */
    private void send(UserInfo p_from, PacketSubType p_sub, String p_content) throws Exception {
        // Addressed to the app user's id at the XMPP host; the body is the app's packet JSON, from
        // the peer to the app's user.
        Message m = new Message(app.getMe().UserId + "@" + System.getProperty("gogotalk.xmpp"), Message.Type.chat);
        m.setBody(new XmppPacket(PacketType.PacketType_Message, p_sub, p_from, app.getMe(), p_content).toJSONString());
        phones.get(p_from.UserId).sendPacket(m);
    }

    private XmppPacket received(PacketCollector p_phone) {
        // One-element array so the lambda can hand back what it polled.
        Packet[] got = new Packet[1];
        // pollResult does not block and takes one packet per call, so successive calls return
        // packets in arrival order, waiting up to 5 s for each.
        assertTrue("nothing received", waitFor(() -> (got[0] = p_phone.pollResult()) != null, 5000));
        XmppPacket pkt = XmppPacket.fromJSONString(((Message) got[0]).getBody());
        // Each packet must name the app's user as its sender.
        assertEquals(app.getMe().UserId, pkt.FromUser.UserId);
        return pkt;
    }

    /** Launches the app as a known device (saved profile, consents given); waits for the XMPP login. */
    private void login() throws Exception {
        app = (GogotalkApplication) RuntimeEnvironment.getApplication();
        start();
        assertTrue("XMPP login", waitFor(() -> app.isXmppConnected(), 15000));
    }

    /** The app started as a known device (saved profile, consents given). */
    private void start() throws Exception {
        // Each run sets a new ANDROID_ID, and the id Util.getDeviceId returns is then registered,
        // so every run signs in as a new account.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "xmpp-a-" + System.nanoTime());
        UserInfo me = register(Util.getDeviceId(app), 0);
        // The consent flags are stored before MainActivity is built, so the screen starts already
        // past those prompts.
        app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE).edit().putBoolean("agree_gps", true).putBoolean("agree_account", true).commit();
        me.save(app);
        // The profile is saved and loaded back, so the app's user is exactly what storage returns.
        app.setMe(UserInfo.load(app));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView messageTab() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Message");
        assertTrue(waitFor(() -> main.findViewById(R.id.lv_recent_messages) != null, 5000));
        return main.findViewById(R.id.lv_recent_messages);
    }

    /** Message tab -> first conversation -> MessagingActivity, as MessageFragment starts it. */
    private MessagingActivity openChat() {
        ListView list = messageTab();
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 5000));
        // A click does not launch the activity under Robolectric; the intent it started is picked
        // up by started() and built here by hand.
        list.performItemClick(null, 0, 0);
        MessagingActivity chat = Robolectric.buildActivity(MessagingActivity.class, started(MessagingActivity.class)).setup().get();
        ListView rows = chat.findViewById(R.id.chattingList);
        assertTrue(waitFor(() -> rows.getAdapter() != null, 5000));
        waitFor(() -> false, 1000);  // peer status and banned words
        return chat;
    }

    private void type(MessagingActivity p_chat, String p_text) {
        ((EditText) p_chat.findViewById(R.id.edit_text_out)).setText(p_text);
        p_chat.findViewById(R.id.button_send).performClick();
        // With no condition, this idles half a second so the send and its network reply can
        // finish.
        waitFor(() -> false, 500);
    }

    private static MessageInfo lastRow(ListView p_rows) {
        return ((MessageItem) p_rows.getAdapter().getItem(p_rows.getAdapter().getCount() - 1)).MessageInfo;
    }

    private View dialogView(FragmentActivity p_activity, String p_tag) {
        // True only once the fragment is added and its view is inflated, so the returned view is
        // never null.
        BooleanSupplier shown = () -> p_activity.getSupportFragmentManager().findFragmentByTag(p_tag) != null
                && ((DialogFragment) p_activity.getSupportFragmentManager().findFragmentByTag(p_tag)).getView() != null;
        assertTrue(p_tag, waitFor(shown, 3000));
        return ((DialogFragment) p_activity.getSupportFragmentManager().findFragmentByTag(p_tag)).getView();
    }

    private void confirm(FragmentActivity p_activity) {
        // Confirmation dialogs use the tag AlertDialogFragment; after the OK click, 300 ms of
        // idling lets the action run.
        dialogView(p_activity, "AlertDialogFragment").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> false, 300);
    }

    /** The next activity the app started of the given class (others started meanwhile are passed over). */
    private Intent started(Class<?> p_class) {
        Intent[] found = new Intent[1];
        assertTrue(p_class.getSimpleName(), waitFor(() -> {
            // Every queued start is taken off the queue; those of other classes are dropped, so a
            // later call will not find them.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (p_class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    /** Idles the main looper while the network threads answer; runs started services as Android would. */
    private boolean waitFor(BooleanSupplier p_cond, long p_ms) {
        // Each round moves the main looper on by 50 ms, hands at most one queued service intent to
        // the single controller, checks the condition and sleeps 50 ms of real time. After the
        // deadline the condition gets one final check.
        long end = System.currentTimeMillis() + p_ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent s = shadowOf(app).getNextStartedService();
            if (s != null) {
                if (service == null) service = Robolectric.buildService(XmppEndPointService.class, s).create();
                // Every queued intent goes to the same service instance through onStartCommand, as
                // repeated starts do on a device.
                service.withIntent(s).startCommand(0, 1);
            }
            if (p_cond.getAsBoolean()) return true;
            // An interrupt ends the wait early and reports false.
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return p_cond.getAsBoolean();
    }
}
