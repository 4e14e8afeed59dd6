/*
 * Exercises the More tab and the screens it opens by starting real activities under Robolectric
 * and clicking them, while the app's Net talks to a live API server. Each test signs up its own
 * users through Net.signup, and login writes the result into app.getMe(). openMore then starts
 * MainActivity and waits for the More fragment's view, which later steps read from the more field.
 * Activities a tap starts are caught from the shadow application with startedBy and built with
 * launch, and dialogs are taken as the latest one shown. Tests that need purchases point
 * Net.URL_SERVER at BuyJobsTest's keyed server. tearDown puts the shared URL back after every
 * test, and the keyed server is stopped once after the class.
 */
package com.dalvenix.gogotalk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.LogInfo;
import com.dalvenix.gogotalk.data.QADataInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.AttentionCheckDialog;
import com.dalvenix.gogotalk.ui.fragment.MoreFragment;
import com.dalvenix.gogotalk.ui.widget.ViewTouchImage;
import com.dalvenix.gogotalk.ui.widget.WheelView;
import com.dalvenix.gogotalk.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The More tab (MoreFragment in MainActivity) and the screens it opens, J26-J34, against the API
 * server (stubs/servers.sh). Each test signs up its own users. Tests that need bought points run
 * against BuyJobsTest's keyed server, the one place where a Play purchase is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    /**
     * Read when the class is initialised, before any test can switch servers, so tearDown always
     * has the shared URL to restore.
     */
    private static final String SHARED_SERVER = Net.URL_SERVER;
    private final GogotalkApplication app = (GogotalkApplication) RuntimeEnvironment.getApplication();
    /**
     * Set only by openMore. main() and the pause/resume in the notice test need openMore to have
     * run first.
     */
    private ActivityController<MainActivity> m_main;
    /**
     * Assigned inside openMore's wait condition once the More fragment has a view.
     */
    private View more;

    @After
    public void tearDown() {
        // Restores the server after a test that switched it, so the next test signs up on the
        // shared server.
        Net.URL_SERVER = SHARED_SERVER;
    }

    @AfterClass
    public static void stopKeyedServer() {
        BuyJobsTest.stopKeyedServer();
    }

    // J26
    @Test
    public void headerShowsUserPhotoZoomsAndBannerOpensItsLink() {
        login(1);
        openMore();
        assertEquals(app.getMe().NickName, text(more, R.id.tv_user));
        // login stores age 25, which the header shows with its suffix.
        assertEquals("25세", text(more, R.id.tv_age));

        // This user has no photo of her own, so the viewer is handed the default female image
        // under the images24 host.
        Intent viewer = startedBy(() -> tap(more, R.id.iv_user));
        assertEquals(System.getProperty("gogotalk.images24") + "/images/common/default_female.png", viewer.getStringExtra("GIFURL"));
        ImageViewActivity image = launch(viewer, ImageViewActivity.class);
        ViewTouchImage photo = image.findViewById(R.id.vt_image_viewer);
        // The image matrix means nothing until a drawable is set and the view has a size.
        waitFor(() -> photo.getDrawable() != null && photo.getWidth() > 0);
        float fit = scale(photo);
        pinchOut(photo);
        // The pinch must raise the x scale above 1.2 times the fitted scale, e.g. a fit of 0.5
        // must grow past 0.6.
        assertTrue("pinch zooms in", scale(photo) > fit * 1.2f);

        // The banner is shown only after the server's banner list arrives.
        waitFor(() -> more.findViewById(R.id.banner_parent).getVisibility() == View.VISIBLE);
        Intent link = startedBy(() -> tap(more, R.id.banner_image));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The banner opens a VIEW intent on the link the server gives, on the gogotalk.api host.
        assertEquals(Uri.parse(System.getProperty("gogotalk.api") + "/images/seed/event1.png"), link.getData());
    }

    // J27
    @Test
    public void conversionsChangeTheBalancesTheServerKeeps() throws Exception {
        // Purchases are paid only on the keyed server, so the whole test runs there.
        BuyJobsTest.useKeyedServer();
        Net.SignupResult giver = peer(0);
        // Points for the giver, so it can afford the three jewels it sends next.
        buy(giver.UserId, "item_6");
        int me = login(1).UserId;
        net(l -> app.getNet().sendJewel(app, giver.UserId, me, 3, 0, l));
        buy(me, "item_1");                                   // 1000 + 3800 points
        openMore();

        tap(more, R.id.ll_cash_trans);                       // points -> cash
        tap(dialog(), R.id.bt_trans1000);
        tap(dialog(), R.id.btn_ok);
        // 1000 points become 500 cash.
        waitFor(() -> app.getMe().Cash == 500);
        tap(more, R.id.ll_point_trans);                      // cash -> points
        tap(dialog(), R.id.bt_trans500);
        tap(dialog(), R.id.btn_ok);
        // The 500 cash goes back to points: 4800 - 1000 + 500 = 4300 points.
        waitFor(() -> app.getMe().Cash == 0);
        tap(more, R.id.ll_jewel_trans);                      // jewels -> cash
        tap(dialog(), R.id.bt_trans3);
        tap(dialog(), R.id.btn_ok);
        // Three jewels become 7500 cash, 2500 each, as the server totals below show.
        waitFor(() -> app.getMe().Jewel == 0);

        // Checks the server's balances, then checks that the app's copy matches them.
        UserInfo server = server(me);
        assertEquals(4300, server.Points);
        assertEquals(7500, server.Cash);
        assertEquals(0, server.Jewel);
        assertEquals(server.Points, app.getMe().Points);
        assertEquals(server.Cash, app.getMe().Cash);
        // The main screen's label shows the points with grouping.
        assertEquals("4,300", text(main(), R.id.tv_point_value));
    }

    // J28
    @Test
    public void checkInAddsTheRewardAndShowsInThePointHistory() {
        int me = login(0).UserId;
        openMore();
        // Waits until the server's reward amount has reached the screen before tapping.
        waitFor(() -> text(more, R.id.txt_checkin_pointconst_info).contains("100포인트"));

        tap(more, R.id.ll_present_check);
        // The check-in dialog opens only after a server reply, so the wait is for a showing dialog
        // that has its OK button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        tap(dialog(), R.id.btn_ok);
        assertEquals("출석체크를 하여 100포인트를 받았습니다.", ShadowToast.getTextOfLatestToast());
        // 1000 signup points plus the 100 reward, in the app and on the server alike.
        assertEquals(1100, app.getMe().Points);
        assertEquals(1100, server(me).Points);

        LogListActivity history = launch(startedBy(() -> tap(more, R.id.ll_pointlist)), LogListActivity.class);
        ListView rows = history.findViewById(R.id.log_ListView);
        // Two rows, newest first: the check-in, then the signup points.
        waitFor(() -> rows.getCount() == 2);
        assertEquals("출석체크", ((LogInfo) rows.getItemAtPosition(0)).content);
        assertEquals(100, ((LogInfo) rows.getItemAtPosition(0)).value);
    }

    // J29
    @Test
    public void kakaoShareNamesTheUserAsReferrerAndUpdateCheckOpensTheMarket() throws Exception {
        login(0);
        openMore();

        // The share goes out as a kakaolink URI whose template_json query holds the feed.
        Intent share = startedBy(() -> tap(more, R.id.ll_kakao_share));
        assertEquals("kakaolink", share.getData().getScheme());
        JSONObject feed = new JSONObject(share.getData().getQueryParameter("template_json"));
        // The referrer appears in the description as the nickname in angle brackets.
        assertTrue(feed.getJSONObject("content").getString("description").contains("<" + app.getMe().NickName + ">"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvenix.gogotalk",
                feed.getJSONArray("buttons").getJSONObject(0).getJSONObject("link").getString("web_url"));

        Intent market = startedBy(() -> tap(more, R.id.ll_updatecheck));
        assertEquals(Uri.parse("market://details?id=com.dalvenix.gogotalk"), market.getData());
    }

    // J30
    @Test
    public void blockListShowsUsersBlockedInChatsAndUnblocksThem() {
        Net.SignupResult peer = peer(1);
        login(0);
        // what MessagingActivity's "block" does with the peer of a chat
        UserInfo blocked = ((Net.GetUserInfoResult) net(l -> app.getNet().getUserInfo(app, peer.UserId, l))).UserInfo;
        // Both the user row and the block entry are written.
        app.getDbManager().saveUserInfo(blocked);
        app.getDbManager().addBlockUser(blocked);
        openMore();

        BlockManageActivity screen = launch(startedBy(() -> tap(more, R.id.ll_block)), BlockManageActivity.class);
        ListView list = screen.findViewById(R.id.lv_block);
        // row scrolls to the first entry and waits for it to be laid out.
        View row = row(list, 0);
        assertEquals(peer.Nickname, text(row, R.id.user));
        tap(row, R.id.btn_block);
        assertEquals("차단이 해제되었습니다.", ShadowToast.getTextOfLatestToast());
        // Unblocking removes the entry from the database, empties the list and shows the
        // no-entries view.
        assertFalse(app.getDbManager().isBlockUser(peer.UserId));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_exist).getVisibility());
    }

    // J31
    @Test
    public void noticesAndEventsFromTheServerLoseTheirNewMarkOnceRead() {
        login(0);
        openMore();
        // The mark shows while the server's notices are unread.
        waitFor(() -> more.findViewById(R.id.imv_notice_mark).getVisibility() == View.VISIBLE);

        Intent open = startedBy(() -> tap(more, R.id.rly_gongji));
        // The board gets its own controller so it can be paused and resumed, which makes it
        // re-read what has been read.
        ActivityController<GongjiEventActivity> c = Robolectric.buildActivity(GongjiEventActivity.class, open).setup();
        GongjiEventActivity board = c.get();
        ListView notices = board.findViewById(R.id.lv_gongji);
        // The server holds one notice and one event, and both start unread.
        waitFor(() -> notices.getCount() == 1 && board.findViewById(R.id.imv_event_mark).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, board.findViewById(R.id.imv_notice_mark).getVisibility());

        GongjiDetailActivity notice = launch(startedBy(() -> click(notices, 0)), GongjiDetailActivity.class);
        assertEquals("고고톡 서비스 안내", text(notice, R.id.tv_name));
        assertEquals("고고톡을 이용해 주셔서 감사합니다.", text(notice, R.id.tv_content));
        // Opening the detail marks the notice read, and the board drops its mark on resume.
        c.pause().resume();
        waitFor(() -> board.findViewById(R.id.imv_notice_mark).getVisibility() == View.GONE);

        tap(board.findViewById(R.id.ly_tab_event));
        ListView events = board.findViewById(R.id.lv_event);
        waitFor(() -> events.getCount() == 1);
        EventDetailActivity event = launch(startedBy(() -> click(events, 0)), EventDetailActivity.class);
        assertEquals("출석체크 이벤트", text(event, R.id.tv_name));
        c.pause().resume();
        waitFor(() -> board.findViewById(R.id.imv_event_mark).getVisibility() == View.GONE);

        // MainActivity is resumed too, so the More tab recomputes its mark.
        m_main.pause().resume();
        waitFor(() -> more.findViewById(R.id.imv_notice_mark).getVisibility() == View.GONE);
    }

    // J32
    @Test
    public void inquiryReachesTheServerAndFaqListsByKindAndExpands() throws Exception {
        int me = login(0).UserId;
        openMore();
        QuestionActivity q = launch(startedBy(() -> tap(more, R.id.ll_query)), QuestionActivity.class);
        // The form fills in the stored account email.
        assertEquals(app.getMe().Email, text(q, R.id.et_email));

        tap(q.findViewById(R.id.ly_Category));
        Dialog categories = dialog();
        ((WheelView) categories.findViewById(R.id.wheel_view_wv)).setSeletion(2);
        tap(categories, R.id.tv_done);
        assertEquals("포인트&캐시", text(q, R.id.tv_category));
        tap(q.findViewById(R.id.bt_question));
        // With no content the form refuses before anything is sent.
        assertEquals("문의 내용을 입력하세요.", ShadowToast.getTextOfLatestToast());

        ((TextView) q.findViewById(R.id.et_content)).setText("충전한 포인트가 안 들어왔어요");
        tap(q.findViewById(R.id.bt_question));
        tap(dialog(), R.id.btn_ok);
        // The form finishes itself after the confirmation is accepted.
        waitFor(q::isFinishing);
        assertEquals("문의가 접수되었습니다.", ShadowToast.getTextOfLatestToast());
        // The harness endpoint returns the questions the server stored for this user; the first is
        // the one just sent.
        JSONObject sent = harness("questions?userid=" + me).getJSONObject(0);
        assertEquals(app.getMe().Email, sent.getString("email"));
        assertEquals(2, sent.getInt("kind"));
        assertEquals("충전한 포인트가 안 들어왔어요", sent.getString("question"));

        // Opened a second time for the FAQ tab, since the first form has finished.
        QuestionActivity faq = launch(startedBy(() -> tap(more, R.id.ll_query)), QuestionActivity.class);
        ListView list = faq.findViewById(R.id.lv_Q_A);
        tap(faq.findViewById(R.id.ly_tab_q_a));
        waitFor(() -> list.getCount() == 1);
        assertEquals("포인트는 어떻게 충전하나요?", ((QADataInfo) list.getItemAtPosition(0)).question);
        // The refund filter leaves one entry of kind 1, and the wait lasts until the old entry is
        // replaced.
        tap(faq.findViewById(R.id.tv_refund));
        waitFor(() -> list.getCount() == 1 && ((QADataInfo) list.getItemAtPosition(0)).kind == 1);
        View row = row(list, 0);
        assertEquals("Q: 환급은 언제 되나요?", text(row, R.id.tv_question));
        assertEquals(View.GONE, row.findViewById(R.id.ly_answer).getVisibility());
        tap(row, R.id.ly_question);
        // The row is fetched again after the tap, because the list redraws its rows when the
        // answer expands.
        View open = row(list, 0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.ly_answer).getVisibility());
        assertEquals("A: 신청 후 영업일 기준 3일 이내 지급됩니다.", text(open, R.id.tv_answer));
    }

    // J33
    @Test
    public void guideAndTermsPagesShowTheirHtml() throws Exception {
        login(0);
        openMore();
        TermsActivity guide = launch(startedBy(() -> tap(more, R.id.ll_information)), TermsActivity.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guideTop2).getVisibility());
        int[] buttons = {R.id.btn_agree1, R.id.btn_agree2, R.id.btn_agree3};
        String[] pages = {"usage_agreement", "locationservice_agreement", "privacy_policy"};
        String[] titles = {"이용약관", "위치기반서비스 이용약관", "개인정보 취급방침"};
        // Buttons, asset pages and titles pair by index.
        for (int i = 0; i < 3; i++) {
            tap(guide.findViewById(buttons[i]));
            assertPage(guide, titles[i], pages[i]);
            // UseRuleActivity takes type 1 to 3 for the same three pages, in the same order.
            Intent terms = new Intent(app, UseRuleActivity.class).putExtra("type", i + 1);   // as ProfileActivity opens them
            assertPage(launch(terms, UseRuleActivity.class), titles[i], pages[i]);
        }
    }

    // J34
    @Test
    public void historiesListTheServerLogsWithPaging() throws Exception {
        BuyJobsTest.useKeyedServer();
        Net.SignupResult giver = peer(0);
        buy(giver.UserId, "item_6");
        int me = login(1).UserId;
        net(l -> app.getNet().sendJewel(app, giver.UserId, me, 1, 0, l));
        // Twenty purchases make twenty point rows on top of the signup row.
        for (int i = 0; i < 20; i++)
            buy(me, "item_8");
        net(l -> app.getNet().transPointToCash(app, me, 1000, l));  // 22 point rows, 1 cash row
        openMore();

        // This screen opens on the cash history, which holds the 500 cash the conversion produced.
        LogListWomanActivity logs = launch(startedBy(() -> tap(more, R.id.ll_pointlist1)), LogListWomanActivity.class);
        ListView rows = logs.findViewById(R.id.log_ListView);
        waitFor(() -> rows.getCount() == 1);
        assertEquals("포인트에서 전환", ((LogInfo) rows.getItemAtPosition(0)).content);
        assertEquals(500, ((LogInfo) rows.getItemAtPosition(0)).value);

        tap(logs.findViewById(R.id.log_btn_jewel));
        waitFor(() -> rows.getCount() == 1);
        // The jewel history names the giver in its single row.
        assertEquals(giver.Nickname + "님의 보석 선물", ((LogInfo) rows.getItemAtPosition(0)).content);

        tap(logs.findViewById(R.id.log_btn_point));
        // The first page stops at 20 rows, newest first, so the conversion leads.
        waitFor(() -> rows.getCount() == 20);
        assertEquals("캐시로 전환", ((LogInfo) rows.getItemAtPosition(0)).content);
        // Selecting the last row loads the next page: the two remaining rows, ending with the
        // signup bonus.
        rows.setSelection(19);                                // scrolled to the end: the next page
        waitFor(() -> rows.getCount() == 22);
        assertEquals("가입 축하 포인트", ((LogInfo) rows.getItemAtPosition(21)).content);
    }

    // Rules: each conversion dialog refuses an amount above the balance it shows, before any
    // server call; an amount equal to the balance goes on to the confirmation.
    @Test
    public void conversionAboveTheBalanceIsRefusedInTheDialog() {
        int me = login(1).UserId;                             // 1000 points, no cash, no jewels
        openMore();

        tap(more, R.id.ll_cash_trans);
        Dialog cash = dialog();
        // 3000 exceeds the 1000 points, so a toast appears and the same dialog stays the latest.
        tap(cash, R.id.bt_trans3000);
        assertEquals("보유하고 있는 포인트가 충분하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertSame(cash, ShadowDialog.getLatestDialog());
        // 1000 equals the balance, so the dialog moves on to a confirmation, which is cancelled
        // before any server call.
        tap(cash, R.id.bt_trans1000);
        assertNotSame(cash, ShadowDialog.getLatestDialog());  // the confirmation
        tap(dialog(), R.id.btn_cancel);
        // The closing tap uses the first dialog, which is still open under the cancelled
        // confirmation.
        tap(cash, R.id.rly_popup_close);

        tap(more, R.id.ll_point_trans);
        tap(dialog(), R.id.bt_trans100);
        assertEquals("보유하고 있는 캐시가 충분하지 않습니다.", ShadowToast.getTextOfLatestToast());
        tap(dialog(), R.id.rly_popup_close);

        tap(more, R.id.ll_jewel_trans);
        tap(dialog(), R.id.bt_trans3);
        assertEquals("보유하고 있는 보석이 충분하지 않습니다.", ShadowToast.getTextOfLatestToast());

        // The refusals and the cancel leave the server's balances untouched.
        UserInfo server = server(me);
        assertEquals(1000, server.Points);
        assertEquals(0, server.Cash);
        assertEquals(0, server.Jewel);
    }

    // Rule: the server takes one check-in a day; the second gets its message and no reward.
    @Test
    public void secondCheckInTheSameDayGetsTheServerMessage() {
        int me = login(0).UserId;
        // The day's first check-in goes straight through Net, so the tap in the app is the second
        // one.
        net(l -> app.getNet().checkIn(app, me, l));
        openMore();

        tap(more, R.id.ll_present_check);
        waitFor(() -> "오늘은 이미 출석체크를 하셨습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // No check-in dialog was ever shown, so no reward could be claimed from the screen.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AttentionCheckDialog));
        assertEquals(1100, app.getMe().Points);
        assertEquals(1100, server(me).Points);
    }

    // Rule: the inquiry form refuses, in order, a missing or malformed email (editable only for
    // users signed up without an account email, "test@gmail.com") and a missing category.
    @Test
    public void inquiryFormRefusesAMissingOrBadEmailAndAMissingCategory() {
        // The account is signed up with the email the form treats as no email, which keeps the
        // field editable.
        login(0, "more-" + uniq(), "test@gmail.com");
        openMore();
        QuestionActivity q = launch(startedBy(() -> tap(more, R.id.ll_query)), QuestionActivity.class);
        TextView email = q.findViewById(R.id.et_email);
        assertTrue(email.isEnabled());
        ((TextView) q.findViewById(R.id.et_content)).setText("문의합니다");

        // For this account the field starts empty, so the first submit is refused for the missing
        // email.
        tap(q.findViewById(R.id.bt_question));
        assertEquals("답변 받을 이메일 주소를 입력하세요.", ShadowToast.getTextOfLatestToast());
        email.setText("me.mail.example");
        tap(q.findViewById(R.id.bt_question));
        assertEquals("올바른 이메일 형식이 아닙니다.", ShadowToast.getTextOfLatestToast());
        email.setText("me@mail.example");
        tap(q.findViewById(R.id.bt_question));
        assertEquals("문의 종류를 선택하세요.", ShadowToast.getTextOfLatestToast());
        // Every refusal keeps the form open.
        assertFalse(q.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static String uniq() {
        // nanoTime modulo 36^8 printed in base 36 gives at most eight characters. Two calls
        // collide only when their times differ by a multiple of 36^8 ns, about 47 minutes.
        return Long.toString(System.nanoTime() % 2821109907456L, 36);
    }

    private static void waitFor(BooleanSupplier p_done) {
        // Up to 300 rounds: each runs 50 ms of looper time, so delayed posts fire, and sleeps 50
        // ms of real time, so network threads can answer. That fails after roughly 15 seconds.
        for (int i = 0; !p_done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs one call of the app's Net and returns its result (null for calls Net parses nothing of). */
    @SuppressWarnings("unchecked")
    private <T extends Net.ResponseResult> T net(Consumer<Net.OnResponseListener> p_call) {
        // Single-slot arrays let the anonymous listener hand results back from inside it.
        Object[] out = new Object[1];
        String[] error = new String[1];
        boolean[] done = new boolean[1];
        p_call.accept(new Net.OnResponseListener() {
            @Override public void onSuccess(Net.ResponseResult r) { out[0] = r; done[0] = true; }
            @Override public void onFailure(String m) { error[0] = m; done[0] = true; }
        });
        waitFor(() -> done[0]);
        // Any onFailure fails the test. A success with no parsed result returns null, and the cast
        // is unchecked.
        assertNull(error[0]);
        return (T) out[0];
    }

    /** Signs a device up through the app's Net, as ProfileActivity does. */
    private Net.SignupResult signup(int p_sex, String p_device, String p_email) {
        // The email and the phone info are sent Base64-encoded, as the signup call takes them.
        String email = Base64.encodeToString(p_email.getBytes(), Base64.DEFAULT);
        String info = Base64.encodeToString(Util.getPhoneInfo().getBytes(), Base64.DEFAULT);
        // Each signup has the same fixed profile (age 25, at 37.5, 127) and a fresh random
        // nickname.
        return net(l -> app.getNet().signup(app, p_device, Util.getAndroidId(app), "none", "01000000000", "m" + uniq(), p_sex, 25,
                "motto", 0, 37.5f, 127f, "", "solo", "1.0", "", 1, 1, 1, info, email, l));
    }

    /** Another phone's user. */
    private Net.SignupResult peer(int p_sex) {
        String device = "more-peer-" + uniq();
        return signup(p_sex, device, device + "@mail.example");
    }

    private Net.SignupResult login(int p_sex) {
        String device = "more-" + uniq();
        return login(p_sex, device, device + "@mail.example");
    }

    /** This phone's user: signed up on this device and kept as ProfileActivity keeps it. */
    private Net.SignupResult login(int p_sex, String p_device, String p_email) {
        // The device string is written as the secure ANDROID_ID, and signup is given
        // Util.getDeviceId(app) rather than p_device, so the server gets the id the app itself
        // derives.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, p_device);
        Net.SignupResult r = signup(p_sex, Util.getDeviceId(app), p_email);
        // The fields are copied into the app's own user and saved, so MainActivity starts as if
        // signup had just finished.
        UserInfo me = app.getMe();
        me.UserId = r.UserId;
        me.Sex = r.Sex;
        me.NickName = r.Nickname;
        me.Age = 25;
        me.Points = r.Points;
        me.ProfileCheckStatus = 2;
        me.Email = p_email;
        me.save(app);
        // Location consent is stored as given, in the app's preferences file.
        app.getSharedPreferences("Bora_Prefs", Context.MODE_PRIVATE).edit().putBoolean("agree_gps", true).commit();
        return r;
    }

    /** A paid Play purchase, reported as the app reports it (the keyed server only). */
    private void buy(int p_uid, String p_item) throws Exception {
        BuyJobsTest.postBoughtPoint(p_uid, BuyJobsTest.paidPurchase(p_item, p_uid));
    }

    private UserInfo server(int p_uid) {
        return ((Net.GetUserInfoResult) net(l -> app.getNet().getUserInfo(app, p_uid, l))).UserInfo;
    }

    private static JSONArray harness(String p_query) throws Exception {
        // The harness endpoint on the gogotalk.api host answers with a JSON array body read as
        // UTF-8.
        try (InputStream in = new URL(System.getProperty("gogotalk.api") + "/harness/" + p_query).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private MainActivity main() {
        return m_main.get();
    }

    /** Starts MainActivity as Splash does, waits for its login, and opens the More tab. */
    private void openMore() {
        // setup takes the activity through create, start and resume.
        m_main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);   // login_g answered: XMPP service started
        main().m_tabHost.setCurrentTab(5);       // what a tap on the tab does (Robolectric's TabHost keeps no tab views)
        waitFor(() -> {
            Fragment f = main().getSupportFragmentManager().findFragmentById(R.id.fl_realtabcontent);
            // The assignment in the condition stores the view in more once the fragment has one.
            return f instanceof MoreFragment && (more = f.getView()) != null;
        });
    }

    /** The activity the action starts (what was started before is dropped). */
    private Intent startedBy(Runnable p_action) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        p_action.run();
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    private static <A extends Activity> A launch(Intent p_intent, Class<A> p_class) {
        // Fails if the intent targets any other activity before building it.
        assertEquals(p_class.getName(), p_intent.getComponent().getClassName());
        A a = Robolectric.buildActivity(p_class, p_intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    private static Dialog dialog() {
        // Runs pending main-thread work, so a dialog a tap has posted is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue(d.isShowing());
        return d;
    }

    private static void tap(View p_view) {
        assertNotNull(p_view);
        // performClick returns true only when a click listener ran. The looper is then run until
        // idle so the click's effects land.
        assertTrue(p_view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View p_root, int p_id) {
        tap(p_root.findViewById(p_id));
    }

    private static void tap(Dialog p_dialog, int p_id) {
        tap(p_dialog.findViewById(p_id));
    }

    private static String text(View p_root, int p_id) {
        return ((TextView) p_root.findViewById(p_id)).getText().toString();
    }

    private static String text(Activity p_activity, int p_id) {
        return ((TextView) p_activity.findViewById(p_id)).getText().toString();
    }

    /** The list's row at p_pos as shown on screen. */
    private static View row(ListView p_list, int p_pos) {
        p_list.setSelection(p_pos);
        // After setSelection the child index is the position minus the first visible position, and
        // the wait lasts until that child is laid out.
        waitFor(() -> p_list.getChildAt(p_pos - p_list.getFirstVisiblePosition()) != null);
        return p_list.getChildAt(p_pos - p_list.getFirstVisiblePosition());
    }

    private static void click(ListView p_list, int p_pos) {
        // The position doubles as the row id.
        assertTrue(p_list.performItemClick(row(p_list, p_pos), p_pos, p_pos));
    }

    private static float scale(ViewTouchImage p_image) {
        float[] m = new float[9];
        p_image.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers spread apart over the image. */
    private static void pinchOut(View p_view) {
        // Fingers start at the centre offset by 60 px on each axis and spread 8 px per step to 156
        // px after 12 steps, 20 ms apart. The first finger goes down alone, the second joins, and
        // at the last step the second lifts.
        long t = SystemClock.uptimeMillis();
        float cx = p_view.getWidth() / 2f, cy = p_view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        for (int step = 0; step <= 12; step++) {
            float d = 60 + step * 8;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - d; at[0].y = cy - d;
            at[1].x = cx + d; at[1].y = cy + d;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0)
                p_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
            p_view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPage(Activity p_screen, String p_title, String p_page) throws Exception {
        assertEquals(p_title, text(p_screen, R.id.title));
        // The page must be loaded from the app's bundled html assets, and that asset must exist
        // and contain an html tag.
        String url = shadowOf((WebView) p_screen.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/" + p_page + ".html", url);
        try (InputStream in = app.getAssets().open("html/" + p_page + ".html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }
}
