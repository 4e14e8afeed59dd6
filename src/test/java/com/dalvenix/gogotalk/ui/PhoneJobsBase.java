package com.dalvenix.gogotalk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.dalvenix.gogotalk.GogotalkApplication;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import host.Phone;

/**
 * What the start and main-screen tests share: users made on the API server (stubs/servers.sh) and
 * a phone (stubs/host/Phone) that starts the app from its launcher and acts as the user.
 */
abstract class PhoneJobsBase {
    GogotalkApplication app = (GogotalkApplication) RuntimeEnvironment.getApplication();
    Phone phone;

    @After
    public void tearDown() {
        if (app.getXmppEndPoint() != null)
            app.getXmppEndPoint().doDisconnect();
        System.clearProperty("phone.device");
    }

    static String uniq() {
        return Long.toString(System.nanoTime() % 2821109907456L, 36);
    }

    /** GET on the API server (Net's own URL form); the answer must be a success. */
    static JSONObject api(String p_path) {
        JSONObject r = get("/index.php/api/" + p_path);
        assertEquals(p_path + " " + r, 0, r.optInt("result_code", -1));
        return r;
    }

    static JSONObject get(String p_path) {
        try (InputStream in = new URL(System.getProperty("gogotalk.api") + p_path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String enc(String p_s) {
        try {
            return URLEncoder.encode(p_s, "utf-8").replace("+", "%20");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String b64(String p_s) {
        return enc(Base64.getEncoder().encodeToString(p_s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Another phone's user, signed up on the server at (lat, lng); returns its id. */
    static int register(String p_dev, String p_nick, int p_sex, double p_lat, double p_lng) {
        return api(String.join("/", "register_g", p_dev, p_dev, "none", "none", enc(p_nick), "" + p_sex, "25", enc("hello"),
                "900", "" + p_lat, "" + p_lng, "null", "null", b64("empty"), "1", "1", "1", b64("none"), b64(p_dev + "@mail.example"), "1.0"))
                .optInt("id");
    }

    /** The server's record of the user (api/getUserInfo). */
    static JSONObject server(int p_uid) {
        return api("getUserInfo/" + p_uid);
    }

    // ---------------------------------------------------------------- the phone

    /** Turns the phone on as device p_dev and starts the app from the launcher, granting what Splash asks. */
    Phone launch(String p_dev) {
        System.setProperty("phone.device", p_dev);
        phone = Phone.boot();
        phone.launch();
        phone.grant();   // the runtime permissions
        phone.grant();   // drawing over other apps
        return phone;
    }

    /**
     * A user already signed up on the server (device p_dev) starts the app: the day's intro popup
     * is closed and the GPS question answered, as the user would.
     */
    MainActivity login(String p_dev) {
        launch(p_dev);
        await(() -> phone.top() instanceof StartPopupActivity);
        phone.tap("btn_start");
        await(() -> phone.top() instanceof MainActivity && app.getMe().isValid() && app.isXmppConnected());
        phone.tap("확인");
        return (MainActivity) phone.top();
    }

    /** A new user of sex p_sex signed up on the server, logged in; returns its id. */
    int loginNew(int p_sex) {
        String dev = "start-" + uniq();
        int id = register(dev, "s" + uniq(), p_sex, 37.5665, 126.978);
        login(dev);
        return id;
    }

    void await(BooleanSupplier p_cond) {
        for (int i = 0; i < 150 && !p_cond.getAsBoolean(); i++)
            phone.waitMs(100);
        assertTrue("timed out in\n" + phone.dump(), p_cond.getAsBoolean());
    }

    void waitText(String p_text) {
        assertTrue(p_text + " not seen in\n" + phone.dump(), phone.waitFor(p_text, 15000));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int p_id) {
        return RuntimeEnvironment.getApplication().getString(p_id);
    }

    <V extends View> V view(int p_id) {
        return phone.top().findViewById(p_id);
    }

    /** A small PNG, as the gallery would hand it over. */
    static File picture(int p_color) throws Exception {
        File png = File.createTempFile("gallery", ".png");
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(p_color);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
