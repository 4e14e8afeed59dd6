/*
 * Drives the app from the launcher through a host-side phone against the API server, then checks
 * the server's record for the user and the app's local storage. The numbered jobs cover the
 * splash, sign-up, profile edit with a restart, GPS consent and exit. The rule tests cover a
 * refused permission, a newer server version, an out-of-range latitude and blocked account
 * statuses. Tests that change a system property or the server version restore it in finally
 * blocks, so later tests start from the usual state.
 */
package com.dalvenix.gogotalk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import host.Phone;

/**
 * The start and the account: Splash (J01), sign-up (J02), profile (J04), location (J05), exit (J06)
 * and the account statuses login lets through or stops, from the launcher as a person uses the app,
 * against the API server (stubs/servers.sh).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartJobsTest extends PhoneJobsBase {

    @Test
    public void j01_splashWithPermissionsCachesTheMottosAndOpensTheMainScreen() throws Exception {
        // The count is taken before the launch, so the later comparison measures only this start.
        long checks = versionChecks();
        launch("start-" + uniq());
        // a push token that comes once the version check runs starts no second check
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("tokenReceiver").putExtra("token", "fcm-new"));
        await(() -> phone.top() instanceof MainActivity);
        assertEquals(api("getMottos").getJSONArray("mottos").toString(), new JSONArray(app.getDbManager().getMottos()).toString());
        // Gives a late second request time to reach the log before it is counted.
        phone.waitMs(1000);
        assertEquals(checks + 1, versionChecks());
    }

    static long versionChecks() throws Exception {
        // Rereads the whole log on each call; the path is relative to the working directory.
        return Files.readAllLines(Paths.get("target/servers/api.log")).stream().filter(l -> l.contains("/api/getVersionInfo_s/")).count();
    }

    @Test
    public void j02_signUpOnNewDeviceEndsOnTheMainScreenAsTheNewUser() throws Exception {
        // nextInt(89999999) plus 10000000 lies from 10000000 to 99999998, always eight digits; a
        // draw of 0 gives 01010000000.
        String nick = "n" + uniq(), tel = "010" + (10000000 + new Random().nextInt(89999999));
        launch("signup-" + uniq());
        waitText("구글계정");
        phone.tap("확인");
        phone.account(nick + "@gmail.com");
        waitText("회원가입");
        phone.tap("여자");
        phone.tap("취소");                          // SexChangeAlertDialog: nothing chosen yet
        assertFalse(view(R.id.btn_female).isSelected());
        phone.tap("남자");
        phone.tap("확인");
        assertTrue(view(R.id.btn_man).isSelected());
        // Both pickers are closed with their default values; those values are read back below and
        // compared with the server.
        phone.tap("ly_age_select");
        phone.tap("완료");
        phone.tap("ly_token_select");
        phone.tap("완료");
        // The save checks come in order: an empty nickname first, then a nickname that is too
        // short.
        phone.tap("저장");
        assertEquals(string(R.string.msg_input_nickname), toast());
        phone.type("nickname", "가");
        phone.tap("저장");
        assertEquals(string(R.string.msg_nickname_too_short), toast());
        phone.type("nickname", nick);
        phone.tap("btn_gallary_photo");
        phone.image(picture(0xff3366cc));
        phone.type("et_phone", tel);
        phone.tap("인증번호 받기");
        // The code has to be requested before the SMS can fill the field.
        phone.waitMs(500);
        phone.sms(tel, "et_phone_auth");
        phone.tap("인증확인");
        phone.waitMs(500);
        assertEquals("인증이 성공하였습니다.", toast());
        // These values are read after the pickers close, so they are what the screen shows and
        // what the server must hold.
        String age = ((TextView) view(R.id.tv_age_select)).getText().toString();
        String motto = ((TextView) view(R.id.tv_token_select)).getText().toString();
        phone.tap("agreement1");
        phone.tap("agreement2");
        phone.tap("agreement3");
        phone.tap("저장");
        waitText("GPS");                            // the GPS question, after the photo's upload:
        phone.tap("확인");                          // sign-up waits for the answer

        await(() -> phone.top() instanceof MainActivity && app.isXmppConnected());
        UserInfo me = app.getMe();
        JSONObject s = server(me.UserId);
        assertEquals(nick, s.getString("nickname"));
        assertEquals(0, s.getInt("sex"));
        // The age shown as text must parse to the stored integer.
        assertEquals(Integer.parseInt(age), s.getInt("age"));
        assertEquals(motto, s.getString("motto"));
        assertEquals(nick + "@gmail.com", s.getString("email"));
        // The URL is the failure message, so a wrong prefix shows the actual value.
        assertTrue(s.getString("photo_url"), s.getString("photo_url").startsWith(System.getProperty("gogotalk.api") + "/images/upload/"));
        assertEquals(nick, UserInfo.load(app).NickName);
        phone.tap("더보기");
        waitText(nick);
        // %,d adds grouping separators, so 1000 points show as "1,000".
        assertEquals(String.format("%,d", s.getInt("points")), ((TextView) view(R.id.tv_top_point_cash_value)).getText().toString());
    }

    @Test
    public void j04_profileEditIsSavedOnTheServerAndShownAfterARestart() throws Exception {
        String nick = "e" + uniq();
        int id = loginNew(0);
        phone.tap("더보기");
        phone.tap("tv_profile_change");
        await(() -> phone.top() instanceof ProfileActivity);
        waitText(server(id).getString("nickname"));
        // No cancel button appears, so no sex-change dialog opens, and the male choice stays
        // selected.
        phone.tap("btn_female");                     // the sex is kept once signed up
        assertFalse(phone.dump().contains("취소"));
        assertTrue(view(R.id.btn_man).isSelected());
        assertFalse(view(R.id.btn_female).isSelected());
        phone.type("nickname", nick);
        phone.tap("ly_token_select");
        phone.tap("완료");
        String motto = ((TextView) view(R.id.tv_token_select)).getText().toString();
        phone.tap("btn_gallary_photo");
        phone.image(picture(0xffcc6633));
        phone.tap("저장");
        await(() -> phone.top() instanceof MainActivity);

        JSONObject s = server(id);
        assertEquals(nick, s.getString("nickname"));
        assertEquals(motto, s.getString("motto"));
        assertEquals(0, s.getInt("sex"));
        assertEquals(990, s.getInt("points"));      // the nickname change cost 10 of the sign-up points
        // The uploaded file name starts with the user id and an underscore.
        assertTrue(s.getString("photo_url"), s.getString("photo_url").contains("/images/upload/" + id + "_"));

        phone.back();                                // exit, then start again
        phone.tap("종료");
        await(() -> phone.top() == null);
        // The saved user is loaded back into the app before the new phone boots.
        app.setMe(UserInfo.load(app));
        phone = Phone.boot();
        phone.launch();
        // After a restart the start popup comes before the main screen and must be passed with
        // btn_start.
        await(() -> phone.top() instanceof StartPopupActivity);
        phone.tap("btn_start");
        await(() -> phone.top() instanceof MainActivity);
        phone.tap("더보기");
        waitText(nick);
        phone.tap("tv_profile_change");
        await(() -> phone.top() instanceof ProfileActivity);
        // Seeing the new motto after the restart shows that the edit outlived the process.
        waitText(motto);
    }

    @Test
    public void j05_gpsConsentSendsTheDeviceLocation() throws Exception {
        String dev = "gps-" + uniq();
        // Registered in another city, so a change to the server's latitude can only come from the
        // consent.
        int id = register(dev, "g" + uniq(), 1, 35.1796, 129.0756);
        launch(dev);
        await(() -> phone.top() instanceof StartPopupActivity);
        phone.tap("btn_start");
        await(() -> phone.top() instanceof MainActivity && app.isXmppConnected());
        // Until the GPS question is answered, the server keeps the registered place.
        assertEquals(35.1796, server(id).getDouble("latitude"), 1e-3);
        waitText("GPS");
        phone.tap("확인");
        // Waits until the server has the device's location, 37.5665 and 126.978, not the
        // registered one.
        await(() -> Math.abs(server(id).optDouble("latitude") - 37.5665) < 1e-3);
        assertEquals(126.978, server(id).getDouble("longitude"), 1e-3);
        // The local copy is a float, hence the float tolerance.
        assertEquals(37.5665f, UserInfo.load(app).Latitude, 1e-3f);
    }

    @Test
    public void j06_backAsksWhichAlarmsToKeepThenLogsOutAndCloses() throws Exception {
        int id = loginNew(1);
        // Online is 1 after the login, so the 0 after exit is a real change.
        assertEquals(1, server(id).getInt("online"));
        phone.back();
        // Turning the message alarm off in the exit dialog is what the checks below expect:
        // message alarms 0, video alarms still 1.
        phone.tap("btn_message");                    // no message alarms after leaving
        phone.tap("종료");
        await(() -> phone.top() == null);
        JSONObject s = server(id);
        assertEquals(0, s.getInt("online"));
        assertEquals(1, s.getInt("video_noti"));
        assertEquals(0, s.getInt("message_noti"));
        // The choice is stored on the phone as well as on the server.
        assertFalse(UserInfo.load(app).NotifyMessage);
    }

    // ---------------------------------------------------------------- rules of the start

    @Test
    public void splashClosesTheAppWhenAPermissionIsRefused() throws Exception {
        // A fresh device id keeps this run's refusal from mixing with other devices' state.
        System.setProperty("phone.device", "deny-" + uniq());
        phone = Phone.boot();
        phone.launch();
        phone.deny();
        // No top activity means the app closed.
        assertNull(phone.top());
        assertEquals("권한을 동의 안하시면 어플을 이용하실 수 없습니다.", toast());
    }

    @Test
    public void splashSendsTheUserToTheMarketWhenTheServerHasANewerVersion() throws Exception {
        // Sets the server's version code to 2 and keeps the old value, which the finally block
        // puts back.
        int was = get("/harness/version?code=2").getInt("version_code");
        PrintStream out = System.out;
        ByteArrayOutputStream host = new ByteArrayOutputStream();
        try {
            // Standard output is captured because the host prints the market link there; it is
            // restored in the finally block.
            System.setOut(new PrintStream(host, true));
            launch("update-" + uniq());
            await(() -> phone.top() == null);
        } finally {
            System.setOut(out);
            get("/harness/version?code=" + was);
        }
        assertTrue(host.toString(), host.toString().contains("link market://details?id=com.dalvenix.gogotalk"));
        assertEquals("새 버전이 있습니다. 업데이트 해주세요.", toast());
        // No mottos are cached, so the start stopped before that step.
        assertTrue(app.getDbManager().getMottos().isEmpty());
    }

    @Test
    public void gpsLatitudeOfFortyOrMoreIsReplacedByTheFixedPlace() throws Exception {
        // A latitude of 45, which is 40 or more, must be replaced by the fixed place 37.38887,
        // 126.6634; the property is cleared afterwards.
        System.setProperty("phone.lat", "45.0");
        try {
            int id = loginNew(0);
            await(() -> Math.abs(server(id).optDouble("latitude") - 37.38887) < 1e-3);
            assertEquals(126.6634, server(id).getDouble("longitude"), 1e-3);
        } finally {
            System.clearProperty("phone.lat");
        }
    }

    @Test
    public void withdrawnUserIsLoggedOutAndKeptOnTheInquiryScreen() throws Exception {
        String dev = "gone-" + uniq();
        int id = register(dev, "w" + uniq(), 0, 37.5, 127.0);
        get("/harness/status?userid=" + id + "&status=2");
        launch(dev);
        await(() -> phone.top() instanceof QuestionActivity);
        assertEquals("회원님은 탈퇴처리되어 이용이 불가하십니다.", toast());
        assertEquals(0, server(id).getInt("online"));
        // Closing does not leave: the inquiry screen stays on top.
        phone.tap("close");
        assertTrue(phone.top() instanceof QuestionActivity);
    }

    @Test
    public void suspendedUserLogsInButCannotCall() throws Exception {
        String dev = "paused-" + uniq();
        int id = register(dev, "p" + uniq(), 0, 37.5, 127.0);
        get("/harness/status?userid=" + id + "&status=4");
        String woman = "w" + uniq();
        register("woman-" + uniq(), woman, 1, 37.5, 127.0);
        login(dev);
        assertEquals(4, app.getMe().UserStatus);
        waitText(woman);                             // in the Live tab's grid
        phone.tap(woman);
        // Only the start of the toast is compared, built from the pause message with an empty name
        // and 3 days.
        assertTrue(toast(), toast().startsWith(String.format(string(R.string.msg_me_days_pause), "", 3)));
        // No video-chat request is offered to the suspended user.
        assertFalse(phone.dump().contains("영상채팅 신청"));
    }
}
