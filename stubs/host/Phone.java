// Stand-in for the phone (Android itself) around the app: under Robolectric it launches the app
// from its manifest, runs the activity stack and the started services, answers the outside apps
// the app asks for (permission controller, settings, account chooser, gallery, camera, links),
// delivers queued pushes to the app's FirebaseMessagingService, stands in for Firebase's token (made
// at the app's first start, kept in the app's data, handed to its token handlers), and acts as the
// user (tap, type, back, wait, dump, shot) and as the system's other parts (a page's prompt() in a
// WebView, an app install). Used by host.PhoneRun (the start, ./run.sh) and by Robolectric tests:
//   @RunWith(RobolectricTestRunner.class)
//   @Config(sdk = 35, shadows = {Phone.RealTabHost.class, Phone.RealTabSpec.class})
//   Phone phone = Phone.boot(); phone.launch(); phone.grant(); phone.grant(); phone.waitFor("...", 10000); ...
// Settings: -Dphone.device (the device's name, which is its ANDROID_ID), -Dphone.lat / -Dphone.lng,
// -Dphone.smslog (the API server's log, for the sms step). The start keeps each device's app data in
// target/devices/NAME (restore before the Application's onCreate, save at the end); tests don't.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvenix.gogotalk.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike a device, nothing here moves on its own: activity starts, service starts and stops,
 * finished activities, results and toasts are picked up only when a step calls settle or work, or
 * when waitMs lets time pass. work also gives up after twenty rounds even if starts keep coming,
 * so a step returns once the app has come to rest or that limit is reached.
 */
public class Phone {
    static final int STOPPED = 0, PAUSED = 1, RESUMED = 2;
    static final long SLICE = 100;

    /** One activity of the stack: its controller, its state and who started it for a result. */
    static class Entry {
        ActivityController<? extends Activity> c;
        Activity a;
        Entry caller;
        Intent intent;
        int code;
        int state = RESUMED;
    }

    /** The outside app in front of the app, waiting for grant/deny/account/image (or back). */
    static class Outside {
        Entry caller;
        Intent intent;
        int code;
        String[] perms;
        String kind;
    }

    /**
     * Robolectric's own TabHost stand-in keeps the tab indicators out of the TabWidget (no tab bar
     * to see or tap); with these two the phone runs Android's TabHost, as a device does. Runs and
     * tests that use a Phone name them: @Config(shadows = {Phone.RealTabHost.class, Phone.RealTabSpec.class}).
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    static class Svc {
        ServiceController<? extends android.app.Service> c;
        int lastId;
    }

    final Application app;
    final List<Entry> stack = new ArrayList<>();
    final Map<String, Svc> services = new HashMap<>();
    Outside pending;
    int toasts;
    boolean ended;

    Phone(Application p_app) {
        app = p_app;
    }

    /**
     * Gives the phone its ANDROID_ID (the device's name) and its location (phone.lat / phone.lng,
     * default Seoul) for the GPS and network providers.
     */
    public static Phone boot() {
        Application app = RuntimeEnvironment.getApplication();
        // each phone has its own ANDROID_ID (unset, Robolectric's reads "null" on every device)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device());
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            lm.setProviderEnabled(provider, true);
            Location l = new Location(provider);
            // Each provider gets one fix at boot that never moves or refreshes, and its time stays
            // the boot moment, unlike a device, whose providers keep reporting new positions.
            l.setLatitude(Double.parseDouble(System.getProperty("phone.lat", "37.5665")));
            l.setLongitude(Double.parseDouble(System.getProperty("phone.lng", "126.9780")));
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            lm.simulateLocation(l);
        }
        return new Phone(app);
    }

    static String device() {
        return System.getProperty("phone.device", "phone-1");
    }

    static File dataDir() {
        return new File("target/devices", device());
    }

    /** Puts the device's saved app data (databases, shared_prefs, files) back, as a phone keeps it between starts. */
    public static void restore(Context p_app) throws IOException {
        copy(dataDir().toPath(), p_app.getDataDir().toPath());
    }

    /** Keeps the app's data (preferences written with apply() included) for the next start of this device. */
    public void save() throws IOException {
        QueuedWork.waitToFinish();
        if (dataDir().exists())
            try (java.util.stream.Stream<Path> all = Files.walk(dataDir().toPath())) {
                for (Path f : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator)
                    Files.delete(f);
            }
        for (String d : new String[]{"databases", "shared_prefs", "files"})
            copy(app.getDataDir().toPath().resolve(d), dataDir().toPath().resolve(d));
        say("app data saved in " + dataDir());
    }

    /** Copies a folder's tree, where there is one, over another. */
    static void copy(Path p_from, Path p_to) throws IOException {
        if (!Files.isDirectory(p_from))
            return;
        try (java.util.stream.Stream<Path> all = Files.walk(p_from)) {
            for (Path f : (Iterable<Path>) all::iterator) {
                Path t = p_to.resolve(p_from.relativize(f).toString());
                if (Files.isDirectory(f))
                    Files.createDirectories(t);
                else
                    Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ------------------------------------------------------------------ the user

    public void launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        token();
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).a;
    }

    /** Starts an activity the manifest declares ("MainActivity", ".ui.MainActivity" or the full name). */
    public void start(String p_activity) throws Exception {
        String name = null;
        for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            if (ai.name.equals(p_activity) || ai.name.endsWith("." + p_activity.replaceFirst("^\\.", "")))
                name = ai.name;
        if (name == null)
            throw new IllegalArgumentException("no activity " + p_activity + " in the manifest");
        Intent intent = new Intent().setClassName(app, name);
        (top() != null ? top() : app).startActivity(intent.addFlags(top() != null ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /**
     * Taps the view as a finger would: a touch down and up at its centre, sent to its window. A view
     * outside the window's visible area (scrolled away) is clicked instead: performClick on it or on
     * its nearest clickable ancestor, or performItemClick on its row of an AdapterView.
     */
    public void tap(String p_key) {
        View v = find(p_key, false, false);
        if (v == null)
            throw new IllegalStateException("nothing to tap for '" + p_key + "' in\n" + dump());
        if (!v.isEnabled())
            throw new IllegalStateException("'" + p_key + "' is disabled");
        Rect r = new Rect();
        if (v.getGlobalVisibleRect(r) && !r.isEmpty()) {
            long t = SystemClock.uptimeMillis();
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));  // the pressed state, then the click
        } else {
            for (View x = v; x != null; ) {
                ViewParent p = x.getParent();
                if (x.isClickable() || x.hasOnClickListeners()) {
                    x.performClick();
                    break;
                }
                if (p instanceof AdapterView) {
                    AdapterView<?> av = (AdapterView<?>) p;
                    int pos = av.getPositionForView(x);
                    av.performItemClick(x, pos, av.getItemIdAtPosition(pos));
                    break;
                }
                x = p instanceof View ? (View) p : null;
                if (x == null)
                    v.performClick();
            }
        }
        settle();
    }

    /** Drags a finger from the view's centre by p_dy pixels (down > 0: pull to refresh; up < 0: scroll on). */
    public void drag(String p_key, int p_dy) {
        View v = find(p_key, false, false);
        if (v == null)
            throw new IllegalStateException("nothing to drag for '" + p_key + "' in\n" + dump());
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        float x = r.exactCenterX(), y = r.exactCenterY();
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + p_dy * i / 20f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));  // held still: lifted without a fling
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + p_dy, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + p_dy, 0));
        // Robolectric runs view animations but never tells the view that one ended (View.onAnimationEnd,
        // which Android's drawing calls); the refresh spinner starts the refresh only then
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        endAnimations(v.getRootView());
        settle();
    }

    void endAnimations(View v) {
        List<android.view.animation.Animation> as = shadowOf(v).getAnimations();
        if (!as.isEmpty() && as.get(as.size() - 1).hasEnded()) {
            shadowOf(v).clearAnimations();
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(View.class, v, "onAnimationEnd");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                endAnimations(((ViewGroup) v).getChildAt(i));
    }

    public void type(String p_key, String p_text) {
        View v = find(p_key, true, false);
        if (v == null)
            throw new IllegalStateException("no text field '" + p_key + "' in\n" + dump());
        v.requestFocus();
        ((TextView) v).setText(p_text);
        settle();
    }

    /** Back: answers an outside app with "cancel", closes the top dialog, or goes back in the top activity. */
    public void back() {
        if (pending != null) {
            deny();
            return;
        }
        List<View> ws = windows();
        if (!ws.isEmpty() && top() != null && ws.get(0) != top().getWindow().getDecorView()) {
            ws.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ws.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** Lets time pass: idles the main looper and sleeps, in slices, doing the host's work after each. */
    public void waitMs(long p_ms) {
        for (long t = 0; t < p_ms && !ended; t += SLICE) {
            long s = Math.min(SLICE, p_ms - t);
            try {
                Thread.sleep(s);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s));
            work();
        }
    }

    public boolean waitFor(String p_key, long p_maxMs) {
        for (long t = 0; ; t += SLICE) {
            if (find(p_key, false, true) != null)
                return true;
            if (t >= p_maxMs || ended)
                return false;
            waitMs(SLICE);
        }
    }

    /** The top activity, the latest toast and the visible texts / ids of its windows, dialogs first. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(top() == null ? "(none)" : top().getClass().getName()).append('\n');
        if (pending != null)
            sb.append("outside app in front: ").append(pending.kind).append('\n');
        if (ShadowToast.getTextOfLatestToast() != null)
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        List<StatusBarNotification> ns = Arrays.asList(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications());
        ns.sort(Comparator.comparingLong(StatusBarNotification::getPostTime).reversed());
        for (StatusBarNotification n : ns)
            sb.append("notification: ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" / ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        for (View w : windows()) {
            sb.append(top() != null && w == top().getWindow().getDecorView() ? "-- activity window\n" : "-- window " + w.getClass().getSimpleName() + "\n");
            dumpView(w, sb);
        }
        return sb.toString();
    }

    public void shot(File p_png) throws Exception {
        if (top() == null)
            throw new IllegalStateException("no activity");
        View base = top().getWindow().getDecorView();
        Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight());
        Bitmap bmp = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.BLACK);
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View w = ws.get(i);
            Rect r = new Rect(0, 0, w.getWidth(), w.getHeight());
            if (w != base && w.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                    c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                Gravity.apply(lp.gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, r);
            }
            c.save();
            c.translate(r.left, r.top);
            w.draw(c);
            c.restore();
        }
        if (p_png.getParentFile() != null)
            p_png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(p_png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ------------------------------------------------------------------ the outside apps

    public void grant() {
        answer(true);
    }

    public void deny() {
        answer(false);
    }

    public void account(String p_name) {
        Outside p = take("account chooser");
        result(p, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, p_name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
    }

    /** Answers the gallery with a copy of the file, or the camera by writing the file to its output. */
    public void image(File p_file) throws Exception {
        Outside p = take(pending != null && pending.kind.startsWith("camera") ? "camera" : "gallery");
        if (p.kind.startsWith("camera")) {
            try (OutputStream out = app.getContentResolver().openOutputStream((Uri) p.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(p_file.toPath(), out);
            }
            result(p, Activity.RESULT_OK, null);
        } else {
            // The gallery answer is a file: URI to a copy in the app's cache, where a device's
            // gallery app usually hands back a content: URI.
            File copy = new File(app.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + p_file.getName());
            Files.copy(p_file.toPath(), copy.toPath());
            result(p, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        }
    }

    /** Delivers the pushes the API server queued for this device to the app's messaging service. */
    public int push() throws Exception {
        String api = System.getProperty("gogotalk.api", "http://127.0.0.1:8081");
        JSONArray pushes;
        try (InputStream in = new URL(api + "/harness/pushes?device=" + URLEncoder.encode(Util.getDeviceId(app), "UTF-8")).openStream()) {
            pushes = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject o = pushes.getJSONObject(i);
            Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                intent.putExtra(key, o.getString(key));
            }
            say("push " + o);
            firebase(FirebaseMessagingService.ACTION_MESSAGING_EVENT, intent);
        }
        settle();
        return pushes.length();
    }

    /** Starts the app's service that declares p_action (Firebase finds it so) with the intent. */
    String firebase(String p_action, Intent p_intent) {
        List<ResolveInfo> ri = app.getPackageManager().queryIntentServices(new Intent(p_action).setPackage(app.getPackageName()), 0);
        if (ri.isEmpty())
            throw new IllegalStateException("no service for " + p_action);
        app.startService(p_intent.setClassName(app, ri.get(0).serviceInfo.name));
        return ri.get(0).serviceInfo.name;
    }

    /**
     * Firebase's part at the app's start: the device's token, made at the first start and kept in
     * the app's data as Firebase keeps it, then handed to the app's token handlers (onNewToken,
     * onTokenRefresh), which are waited for.
     */
    void token() {
        SharedPreferences fcm = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = fcm.getString("token", null);
        if (token != null) {
            FirebaseInstanceId.getInstance().setToken(token);
            return;
        }
        // The token is made here from the device name and a random UUID and kept only in this
        // preferences file; a device's token is instead issued by Firebase's servers.
        token = "fcm-" + device() + "-" + UUID.randomUUID();
        fcm.edit().putString("token", token).commit();
        FirebaseInstanceId.getInstance().setToken(token);
        say("push token " + token);
        List<String> handlers = Arrays.asList(
                firebase(FirebaseMessagingService.ACTION_MESSAGING_EVENT, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token)),
                firebase(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)));
        work();
        for (int t = 0; t < 5000 && handlers.stream().anyMatch(services::containsKey); t += SLICE)
            waitMs(SLICE);
    }

    private final Map<WebView, String> pages = new WeakHashMap<>();

    /** The open page calls prompt(p_message), as its script would: the WebView hands it to the app's WebChromeClient. */
    public void prompt(String p_message) {
        WebView web = null;
        for (View w : windows())
            if (web == null)
                web = webView(w);
        if (web == null)
            throw new IllegalStateException("no web page in front");
        // The page's address, as a WebView hands it on: the app's javascript: answers don't change it.
        if (!shadowOf(web).getLastLoadedUrl().startsWith("javascript:"))
            pages.put(web, shadowOf(web).getLastLoadedUrl());
        boolean taken = shadowOf(web).getWebChromeClient() != null && shadowOf(web).getWebChromeClient()
                .onJsPrompt(web, pages.get(web), p_message, "", new JsPromptResult(r -> say("prompt answered: " + r.getResult())));
        if (!taken)
            say("the app left the prompt to the WebView");
        settle();
    }

    /** The first WebView in the view's tree, or null. */
    public static WebView webView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) v).getChildAt(i));
            if (web != null)
                return web;
        }
        return null;
    }

    /** The system's broadcast when an app is installed. */
    public void install(String p_package) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + p_package)));
        settle();
    }

    /** The host's SMS app: the latest code the API server sent to this number, typed into a field. */
    public void sms(String p_phone, String p_field) throws Exception {
        String code = null;
        Pattern pat = Pattern.compile("\\[SMS\\] " + Pattern.quote(p_phone) + ":\\D*(\\d+)");
        for (String line : Files.readAllLines(new File(System.getProperty("phone.smslog", "target/servers/api.log")).toPath(), StandardCharsets.ISO_8859_1)) {
            Matcher m = pat.matcher(line);
            if (m.find())
                code = m.group(1);
        }
        if (code == null)
            throw new IllegalStateException("no SMS to " + p_phone);
        say("SMS to " + p_phone + ": " + code);
        type(p_field, code);
    }

    /** Runs one step line; false once the run should end (quit, or the app has no activity left). */
    public boolean step(String p_line) {
        String line = p_line.trim();
        if (line.isEmpty() || line.startsWith("#"))
            return !ended;
        System.out.println("> " + line);
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        String[] args = arg.split("\\s+", 2);
        try {
            switch (w[0]) {
                case "tap": tap(arg); break;
                case "type": type(args[0], args.length > 1 ? args[1] : ""); break;
                case "drag": drag(args[0], Integer.parseInt(args[1])); break;
                case "back": back(); break;
                case "wait": waitMs(Long.parseLong(arg)); break;
                case "waitfor": {
                    String[] t = arg.split("\\s+");
                    boolean ms = t.length > 1 && t[t.length - 1].matches("\\d+");
                    String key = ms ? arg.substring(0, arg.lastIndexOf(' ')).trim() : arg;
                    if (!waitFor(key, ms ? Long.parseLong(t[t.length - 1]) : 10000))
                        say("not seen: " + key);
                    break;
                }
                case "dump": System.out.print(dump()); break;
                case "shot": shot(new File(arg)); say("shot " + new File(arg).getAbsolutePath()); break;
                case "grant": grant(); break;
                case "deny": deny(); break;
                case "account": account(arg); break;
                case "image": image(new File(arg)); break;
                case "push": say(push() + " push(es) delivered"); break;
                case "start": start(arg); break;
                case "prompt": prompt(arg); break;
                case "install": install(arg); break;
                case "sms": sms(args[0], args[1]); break;
                case "quit": return false;
                default: say("unknown step: " + line);
            }
        } catch (Throwable e) {
            System.out.println("[host] step failed: " + e);
            for (Throwable c = e.getCause(); c != null; c = c.getCause())
                System.out.println("[host]   caused by: " + c);
            if (!(e instanceof IllegalStateException || e instanceof IllegalArgumentException))
                e.printStackTrace(System.out);
        }
        if (ended)
            say("the app has no activity left; the run ends");
        return !ended;
    }

    // ------------------------------------------------------------------ the host's work

    void say(String p_msg) {
        System.out.println("[host] " + p_msg);
    }

    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        work();
    }

    /** What Android does between the user's actions: activities, services, results, permissions. */
    void work() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = started() | services() | finished();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                say("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (!changed)
                break;
        }
        ended |= stack.isEmpty();
    }

    boolean started() {
        List<ShadowActivity.IntentForResult> list = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; )
            list.add(0, r);
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult r : list)
            open(r.intent, r.requestCode);
        return !list.isEmpty();
    }

    void open(Intent p_intent, int p_code) {
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ComponentName cn = p_intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(p_intent, 0);
            if (ri != null)
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            outside(caller, p_intent, p_code);
            return;
        }
        int flags = p_intent.getFlags();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && e == caller;
            if (e.a.getClass().getName().equals(cn.getClassName()) && !e.a.isFinishing() && (clearTop || singleTop)) {
                while (stack.size() - 1 > i)
                    stack.get(stack.size() - 1).a.finish();
                finished();
                if (e.state == RESUMED)
                    to(e, PAUSED);
                e.c.newIntent(p_intent);
                to(e, RESUMED);
                return;
            }
        }
        try {
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            if (caller != null)
                to(caller, PAUSED);
            Entry e = new Entry();
            e.caller = caller;
            e.intent = p_intent;
            e.code = p_code;
            e.c = Robolectric.buildActivity(cls, p_intent);
            e.a = e.c.get();
            stack.add(e);
            e.c.setup();
            if (caller != null)
                to(caller, STOPPED);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    void outside(Entry p_caller, Intent p_intent, int p_code) {
        String a = String.valueOf(p_intent.getAction());
        ComponentName cn = p_intent.getComponent();
        String scheme = String.valueOf(p_intent.getScheme());
        String[] perms = p_intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        String kind = a.equals(PackageManager.ACTION_REQUEST_PERMISSIONS) ? "permissions " + Arrays.toString(perms) + " (grant / deny)"
                : a.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION) ? "overlay permission (grant / deny)"
                : cn != null && cn.getClassName().endsWith("ChooseTypeAndAccountActivity") ? "account chooser (account NAME / back)"
                : a.equals(Intent.ACTION_PICK) || a.equals(Intent.ACTION_GET_CONTENT) ? "gallery (image FILE / back)"
                : a.equals(MediaStore.ACTION_IMAGE_CAPTURE) ? "camera (image FILE / back)"
                : a.startsWith("android.settings.") ? "settings " + a + " (grant / deny)"
                : a.equals(Intent.ACTION_VIEW) && scheme.matches("https?|market") ? "link " + p_intent.getData() + " (back)"
                : a.equals(Intent.ACTION_VIEW) && scheme.equals("kakaolink") ? "KakaoTalk share " + p_intent.getData().getQueryParameter("template_json") + " (back)"
                : null;
        // An intent of a kind not listed above is dropped with only a log line, and the caller
        // gets neither a result nor an error. Android would start whichever app matches the
        // intent, or throw ActivityNotFoundException when none does.
        if (kind == null) {
            say("outside intent dropped: " + p_intent);
            return;
        }
        Outside o = new Outside();
        o.caller = p_caller;
        o.intent = p_intent;
        o.code = p_code;
        o.kind = kind;
        o.perms = a.equals(PackageManager.ACTION_REQUEST_PERMISSIONS) ? perms : null;
        pending = o;
        if (o.perms != null && Arrays.stream(perms).allMatch(x -> app.checkSelfPermission(x) == PackageManager.PERMISSION_GRANTED)) {
            grant();  // the system answers at once when everything asked for is held
            return;
        }
        if (p_caller != null)
            to(p_caller, o.perms != null ? PAUSED : STOPPED);
        say("outside app in front: " + kind);
    }

    boolean finished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i >= stack.size())
                continue;
            Entry e = stack.get(i);
            if (!e.a.isFinishing())
                continue;
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            to(e, PAUSED);
            if (e.code >= 0 && stack.contains(e.caller))
                shadowOf(e.caller.a).receiveResult(e.intent, shadowOf(e.a).getResultCode(), shadowOf(e.a).getResultIntent());
            if (pending != null && pending.caller == e)
                pending = null;
            if (wasTop && !stack.isEmpty() && pending == null)
                to(stack.get(stack.size() - 1), RESUMED);
            to(e, STOPPED);
            e.c.destroy();
        }
        return changed;
    }

    boolean services() {
        boolean changed = false;
        for (Intent si; (si = shadowOf(app).getNextStartedService()) != null; ) {
            changed = true;
            ComponentName cn = si.getComponent();
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveService(si, 0);
                cn = ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                say("outside service dropped: " + si);
                continue;
            }
            Svc s = services.get(cn.getClassName());
            try {
                if (s == null) {
                    s = new Svc();
                    s.c = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(android.app.Service.class), si).create();
                    services.put(cn.getClassName(), s);
                }
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException(ex);
            }
            s.c.withIntent(si).startCommand(0, ++s.lastId);
        }
        for (Intent si; (si = shadowOf(app).getNextStoppedService()) != null; ) {
            Svc s = si.getComponent() == null ? null : services.remove(si.getComponent().getClassName());
            if (s != null) {
                s.c.destroy();
                changed = true;
            }
        }
        for (Map.Entry<String, Svc> me : new ArrayList<>(services.entrySet())) {
            ShadowService sh = shadowOf(me.getValue().c.get());
            if (sh.isStoppedBySelf() && (sh.getStopSelfId() == 0 || sh.getStopSelfId() == me.getValue().lastId)) {
                services.remove(me.getKey());
                me.getValue().c.destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** Moves an activity through the lifecycle to the given state. */
    void to(Entry e, int p_state) {
        if (e.state == RESUMED && p_state < RESUMED)
            e.c.pause();
        if (e.state >= PAUSED && p_state == STOPPED)
            e.c.stop();
        if (e.state == STOPPED && p_state > STOPPED)
            e.c.restart();
        if (e.state < RESUMED && p_state == RESUMED)
            e.c.resume().visible();
        e.state = p_state;
    }

    Outside take(String p_kind) {
        if (pending == null || !pending.kind.startsWith(p_kind))
            throw new IllegalStateException("no " + p_kind + " in front" + (pending == null ? "" : " (in front: " + pending.kind + ")"));
        Outside p = pending;
        pending = null;
        return p;
    }

    void answer(boolean p_grant) {
        if (pending == null)
            throw new IllegalStateException("no outside app in front");
        Outside p = take("");
        if (p.perms != null) {
            int[] res = new int[p.perms.length];
            // Every permission in one request gets the same answer. On Android the permission
            // dialog asks group by group, so the results can be mixed; one grant or deny here
            // cannot give a mixed result.
            Arrays.fill(res, p_grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (p_grant)
                shadowOf(app).grantPermissions(p.perms);
            else
                shadowOf(app).denyPermissions(p.perms);
            result(p, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, p.perms)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, res));
            return;
        }
        if (p.kind.startsWith("overlay"))
            ShadowSettings.setCanDrawOverlays(p_grant);
        // the system's settings screens are left with Back: they answer "canceled"
        result(p, Activity.RESULT_CANCELED, null);
    }

    /** Ends an outside request: the result goes to the caller, which comes back to the front. */
    void result(Outside p, int p_code, Intent p_data) {
        if (p.caller != null && stack.contains(p.caller)) {
            if (p.intent != null && p.code >= 0)
                shadowOf(p.caller.a).receiveResult(p.intent, p_code, p_data);
            if (p.caller == stack.get(stack.size() - 1))
                to(p.caller, RESUMED);
        }
        settle();
    }

    // ------------------------------------------------------------------ windows and views

    /** The visible root views of the top activity (its dialogs and popups, then its window) and overlays, topmost first. */
    @SuppressWarnings("unchecked")
    List<View> windows() {
        List<View> out = new ArrayList<>();
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
            for (int i = views.size() - 1; i >= 0; i--) {
                View r = views.get(i);
                if (r.getVisibility() != View.VISIBLE)
                    continue;
                Activity owner = owner(r);
                if (owner == null)
                    out.add(0, r);  // overlays lie over every app window
                else if (owner == top() && r != owner.getWindow().getDecorView())
                    out.add(r);
            }
            if (top() != null && top().getWindow().getDecorView().getVisibility() == View.VISIBLE)
                out.add(top().getWindow().getDecorView());  // an activity's own window lies under its dialogs
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    Activity owner(View p_root) {
        for (Entry e : stack)
            if (e.a.getWindow().peekDecorView() == p_root)
                return e.a;
        Context c = p_root.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The first visible view, topmost window first, whose id name, text, hint or description is (or contains) the key. */
    View find(String p_key, boolean p_editOnly, boolean p_contains) {
        for (View w : windows()) {
            View v = find(w, p_key, p_editOnly, p_contains);
            if (v != null)
                return v;
        }
        return null;
    }

    View find(View v, String p_key, boolean p_editOnly, boolean p_contains) {
        if (!v.isShown())
            return null;
        if (!p_editOnly || v instanceof EditText) {
            for (String s : new String[]{idName(v), text(v), v instanceof TextView ? String.valueOf(((TextView) v).getHint()) : null,
                    v.getContentDescription() == null ? null : v.getContentDescription().toString()})
                if (s != null && (p_contains ? s.contains(p_key) : s.trim().equals(p_key)))
                    return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p_key, p_editOnly, p_contains);
                if (f != null)
                    return f;
            }
        return null;
    }

    void dumpView(View v, StringBuilder sb) {
        if (!v.isShown())
            return;
        String id = idName(v), text = text(v);
        String hint = v instanceof EditText && ((EditText) v).getHint() != null ? ((EditText) v).getHint().toString() : "";
        String desc = v.getContentDescription() == null ? "" : v.getContentDescription().toString();
        if ((text != null && !text.isEmpty()) || !hint.isEmpty() || !desc.isEmpty() || (id != null && (v.isClickable() || v instanceof EditText))) {
            sb.append("  ");
            if (v instanceof Checkable)
                sb.append(((Checkable) v).isChecked() ? "[x] " : "[ ] ");
            if (text != null && !text.isEmpty())
                sb.append('"').append(text.replace("\n", "\\n")).append("\" ");
            if (!hint.isEmpty())
                sb.append("hint \"").append(hint).append("\" ");
            if (!desc.isEmpty())
                sb.append("desc \"").append(desc).append("\" ");
            if (id != null)
                sb.append('#').append(id);
            sb.append('\n');
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null)
            sb.append("  web ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dumpView(((ViewGroup) v).getChildAt(i), sb);
    }

    static String text(View v) {
        return v instanceof TextView && ((TextView) v).getText() != null ? ((TextView) v).getText().toString() : null;
    }

    static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000)
            return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
