package com.dalvenix.gogotalk.ui;

import static com.dalvenix.gogotalk.ui.PhoneJobsBase.api;
import static com.dalvenix.gogotalk.ui.PhoneJobsBase.b64;
import static com.dalvenix.gogotalk.ui.PhoneJobsBase.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.xmpp.XmppEndPointService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the Talk, Ranking and Photo tab tests share: users made on the API server (stubs/servers.sh),
 * the app started as a phone starts it, and the outside answers Android gives (services, gallery).
 */
@SuppressWarnings("unchecked")
abstract class TabsTestBase {
    static final int TAB_TALK = 1, TAB_RANKING = 2, TAB_PHOTO = 3;
    static final Random RANDOM = new Random();

    GogotalkApplication app;
    MainActivity main;
    private ServiceController<XmppEndPointService> m_service;
    private final List<XMPPTCPConnection> m_peers = new ArrayList<>();

    @After
    public void tearDown() {
        for (XMPPTCPConnection c : m_peers) {
            try { c.disconnect(); } catch (Exception e) { }
        }
        if (m_service != null) m_service.destroy();
    }

    // ---------------------------------------------------------------- server

    static String uniq() {
        return Long.toString(System.nanoTime() % 2821109907456L, 36);
    }

    static JSONArray pushes(int p_uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gogotalk.api") + "/harness/pushes?userid=" + p_uid).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Pauses the user for three days, as the operator would. */
    static void suspend(int p_uid) throws Exception {
        new URL(System.getProperty("gogotalk.api") + "/harness/status?userid=" + p_uid + "&status=4").openStream().close();
    }

    /** Another phone's user: signs up on the server (which makes its XMPP account, password = device id). */
    static class Peer {
        int id;
        String dev, nick;
    }

    static Peer peer(int p_sex, double p_lat, double p_lng) throws Exception {
        Peer p = new Peer();
        p.dev = "tabs-peer-" + uniq();
        p.nick = "p" + uniq();
        p.id = api(String.join("/", "register_g", p.dev, p.dev, "none", "none", enc(p.nick), "" + p_sex, "25", enc("peer motto"),
                "900", "" + p_lat, "" + p_lng, "null", "null", b64("empty"), "1", "1", "1", b64("none"), b64(p.dev + "@mail.example"), "1.0"))
                .getInt("id");
        return p;
    }

    static int topic(int p_uid, String p_text) throws Exception {
        return api(String.join("/", "createTopic", "" + p_uid, enc(p_text), b64(" "), "0", "1")).getInt("topicid");
    }

    static int photo(int p_uid, int p_category, String p_content) throws Exception {
        String image = System.getProperty("gogotalk.api") + "/images/seed/photo1.png";
        return api(String.join("/", "createZzalbe", "" + p_uid, enc("t"), enc(p_content), b64(image), "" + p_category)).getInt("id");
    }

    /** Logs the peer in on XMPP as its phone would; every chat body it receives goes to p_inbox. */
    void xmpp(Peer p_peer, List<String> p_inbox) throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("gogotalk.xmpp"), 5222);
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection c = new XMPPTCPConnection(cfg);
        c.addPacketListener(p -> p_inbox.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
        c.connect();
        c.login(String.valueOf(p_peer.id), p_peer.dev);
        m_peers.add(c);
    }

    // ---------------------------------------------------------------- the phone

    /**
     * Signs up through the app's Net and keeps the user as ProfileActivity does, with the device at
     * (lat, lng); then starts MainActivity as Splash does and waits for the login and XMPP.
     */
    MainActivity login(int p_sex, double p_lat, double p_lng) {
        app = (GogotalkApplication) RuntimeEnvironment.getApplication();
        String id = uniq();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tabs-" + id);
        Net.SignupResult[] out = new Net.SignupResult[1];
        String email = Base64.encodeToString((id + "@mail.example").getBytes(), Base64.DEFAULT);
        String info = Base64.encodeToString(Util.getPhoneInfo().getBytes(), Base64.DEFAULT);
        app.getNet().signup(app, Util.getDeviceId(app), Util.getAndroidId(app), "none", "01000000000", "t" + id, p_sex, 25,
                "my motto", 0, (float) p_lat, (float) p_lng, "", "solo", "1.0", "", 1, 1, 1, info, email, new Net.OnResponseListener() {
                    @Override public void onSuccess(Net.ResponseResult r) { out[0] = (Net.SignupResult) r; }
                    @Override public void onFailure(String m) { fail(m); }
                });
        await(() -> out[0] != null);
        app.getMe().UserId = out[0].UserId;
        app.getMe().Sex = out[0].Sex;
        app.getMe().NickName = out[0].Nickname;
        app.getMe().Age = 25;
        app.getMe().Motto = "my motto";
        app.getMe().Points = out[0].Points;
        app.getMe().ProfileCheckStatus = 2;
        app.getMe().Email = id + "@mail.example";
        app.getMe().save(app);
        app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("agree_gps", true).putBoolean("agree_account", true).commit();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p_lat);
        l.setLongitude(p_lng);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> app.isXmppConnected());
        // The day's intro popup (StartPopupActivity) is closed, as its user would.
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /**
     * Taps a bottom tab and returns its fragment once its view is up (Robolectric's TabHost keeps
     * no indicator views, so the tap is the TabWidget's setCurrentTab).
     */
    @SuppressWarnings("unchecked")
    <F extends Fragment> F openTab(int p_index) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        host.setCurrentTab(p_index);
        Fragment[] f = new Fragment[1];
        await(() -> (f[0] = main.getSupportFragmentManager().findFragmentById(R.id.fl_realtabcontent)) != null && f[0].getView() != null
                && host.getCurrentTab() == p_index);
        return (F) f[0];
    }

    /** Idles the main looper while network threads answer and runs started services as Android would. */
    boolean waitFor(BooleanSupplier p_cond, long p_ms) {
        long end = System.currentTimeMillis() + p_ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent s = shadowOf(app).getNextStartedService();
            if (s != null && s.getComponent() != null && s.getComponent().getClassName().equals(XmppEndPointService.class.getName())) {
                if (m_service == null) m_service = Robolectric.buildService(XmppEndPointService.class, s).create();
                m_service.withIntent(s).startCommand(0, 1);
            }
            if (p_cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
    }

    void await(BooleanSupplier p_cond) {
        assertTrue("timed out", waitFor(p_cond, 15000));
    }

    void idle(long p_ms) {
        waitFor(() -> false, p_ms);
    }

    /** Scrolls the list to the row as a finger would and returns its view. */
    View row(AbsListView p_list, int p_pos) {
        p_list.setSelection(p_pos);
        idle(100);
        View v = p_list.getChildAt(p_pos - p_list.getFirstVisiblePosition());
        assertNotNull("row " + p_pos, v);
        return v;
    }

    /** Scrolls to the last row, which is what asks the tab for its next page. */
    void scrollToEnd(AbsListView p_list) {
        p_list.setSelection(p_list.getCount() - 1);
        idle(300);
    }

    /** Pulls the list down: SwipeRefreshLayout calls its listener when the drag is released. */
    void pullToRefresh(SwipeRefreshLayout p_layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        p_layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(p_layout)).onRefresh();
    }

    static List<Object> items(AdapterView<?> p_list) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; p_list.getAdapter() != null && i < p_list.getAdapter().getCount(); i++) out.add(p_list.getAdapter().getItem(i));
        return out;
    }

    static <T> int find(AdapterView<?> p_list, Predicate<T> p_which) {
        List<Object> all = items(p_list);
        for (int i = 0; i < all.size(); i++) if (p_which.test((T) all.get(i))) return i;
        return -1;
    }

    /** The view of the open DialogFragment (ConfirmDialogFragment and the like share this tag). */
    View dialogFragment(FragmentActivity p_activity) {
        Fragment[] f = new Fragment[1];
        await(() -> (f[0] = p_activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment")) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /** Waits for a dialog of the class to be up and returns it. */
    <D extends Dialog> D shown(Class<D> p_class) {
        await(() -> p_class.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (D) ShadowDialog.getLatestDialog();
    }

    static boolean everShown(Class<? extends Dialog> p_class) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(p_class::isInstance);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(View p_parent, int p_id, String p_text) {
        ((TextView) p_parent.findViewById(p_id)).setText(p_text);
    }

    static void tap(View p_parent, int p_id) {
        View v = p_parent.findViewById(p_id);
        assertNotNull("no view " + p_id, v);
        assertTrue("not clickable " + p_id, v.isClickable() && v.isEnabled());
        v.performClick();
    }

    /** The activity p_from starts (for a result), created as Android would. */
    <A extends Activity> A started(Activity p_from, Class<A> p_class) {
        await(() -> shadowOf(p_from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(p_from).getNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        assertEquals(p_class.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(p_class, next.intent).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it. */
    void returnResult(Activity p_child, Activity p_to) {
        assertTrue("still open", p_child.isFinishing());
        shadowOf(p_to).receiveResult(p_child.getIntent(), shadowOf(p_child).getResultCode(), shadowOf(p_child).getResultIntent());
    }

    /** Answers the gallery request p_activity made with a small PNG the test writes. */
    void answerGallery(Activity p_activity) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(p_activity).getNextStartedActivityForResult();
        assertNotNull("no gallery request", next);
        assertEquals(Intent.ACTION_GET_CONTENT, next.intent.getAction());
        File png = File.createTempFile("gallery", ".png");
        Bitmap b = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(p_activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}
