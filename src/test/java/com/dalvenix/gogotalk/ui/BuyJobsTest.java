/*
 * Runs the point-buying, coupon, offerwall, refund and point-lack screens under Robolectric
 * against a live API server, checking what each one changes both in the app and on the server.
 * Each test calls login, which registers a fresh user through the server's URL API and lets
 * MainActivity log in; open and next then follow the activities the buttons start, and idle and
 * idleUntil pump the main looper in 50 ms slices while real time passes for network answers. Paid
 * Google Play purchases are placed in BillingClient.ownedPurchasesForTests, signed by sign with a
 * key pair created once per class. useKeyedServer swaps the static Net.URL_SERVER over to a second
 * server process holding that key's public half, and tearDown and stopKeyedServer put the shared
 * state back.
 */
package com.dalvenix.gogotalk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.CouponSaveDialog;
import com.dalvenix.gogotalk.util.Util;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import host.Phone;
import kr.evvaria.offerwall.ALineOfferWallActivity;
import kr.evvaria.offerwall.AUtil;

/**
 * Buying points (Google Play, ONE store), coupons, offerwalls, refunds and the point-lack popup
 * (J35-J40), each from a user signed up on the API server and logged in by MainActivity.
 *
 * The billing stand-ins answer unpaid. Only here is a Play purchase made paid
 * (BillingClient.ownedPurchasesForTests), signed with a key pair this test makes; the shared API
 * server has no Google key and refuses it, so the paid job runs against a second API server that
 * this test starts with the public half of that key (-Dapi.google_public_key).
 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {
    /**
     * Captured at class load, before any test can switch the static URL, so tearDown can restore
     * the shared server.
     */
    private static final String SHARED_SERVER = Net.URL_SERVER;
    /**
     * Created lazily by sign and reused for the whole class, so a purchase signed before or after
     * the keyed server starts matches the public key it was given.
     */
    private static KeyPair s_testKey;
    private static Process s_keyedServer;
    /**
     * Base URL of the keyed server; it is set together with s_keyedServer, so later tests reuse
     * the running process.
     */
    private static String s_strKeyedServer;

    private GogotalkApplication m_app;
    private MainActivity m_main;

    @Before
    public void setUp() {
        m_app = (GogotalkApplication) RuntimeEnvironment.getApplication();
        // The GPS consent was given on an earlier run.
        m_app.getSharedPreferences("Bora_Prefs", 0).edit().putBoolean("agree_gps", true).commit();
    }

    @After
    public void tearDown() {
        // Undoes useKeyedServer so the next test starts on the shared server.
        Net.URL_SERVER = SHARED_SERVER;
        // The owned-purchase list is static, so a purchase left unconsumed by one test would
        // otherwise be handled in the next.
        BillingClient.ownedPurchasesForTests.clear();
        System.clearProperty("aline.url");
    }

    @AfterClass
    public static void stopKeyedServer() {
        // The keyed server is a separate OS process; without this it would keep running after the
        // class ends.
        if (s_keyedServer != null) s_keyedServer.destroy();
        s_keyedServer = null;
    }

    // ------------------------------------------------------------------ J35 Google Play

    @Test
    public void j35_purchaseScreenListsProductsAndUnpaidAttemptCreditsNothing() throws Exception {
        int nId = login(0);
        PurchaseActivity purchase = open(m_main, R.id.btn_floating_charge);
        // The product list is read from the activity's private field and arrives asynchronously,
        // so it is polled until all eight products are present.
        idleUntil(() -> productIds(purchase).size() == 8);
        assertEquals("item_1", productIds(purchase).get(0));
        assertEquals("item_8", productIds(purchase).get(7));

        purchase.findViewById(R.id.btn_buypoint_3800).performClick();
        // Confirms the purchase dialog; with nothing owned the flow ends unpaid.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(1000);

        assertNull(ShadowToast.getTextOfLatestToast());
        // A new user starts with 1000 points, so an unchanged 1000 in the app and on the server
        // means nothing was credited.
        assertEquals(1000, m_app.getMe().Points);
        assertEquals(1000, serverPoints(nId));
    }

    @Test
    public void j35_paidPurchaseIsReportedCreditedAndConsumed() throws Exception {
        useKeyedServer();
        int nId = login(0);
        // Added before the screen opens, since PurchaseActivity handles owned purchases when it
        // starts.
        BillingClient.ownedPurchasesForTests.add(paidPurchase("item_1", nId));

        PurchaseActivity purchase = open(m_main, R.id.btn_floating_charge);
        // The list empties only when the app consumes the purchase, which the test treats as the
        // end of the flow.
        idleUntil(() -> BillingClient.ownedPurchasesForTests.isEmpty());

        // item_1 gives 3800: 1000 starting points plus 3800 is 4800.
        assertEquals(4800, serverPoints(nId));
        assertEquals(4800, m_app.getMe().Points);
        assertEquals("4,800", text(purchase, R.id.txt_my_point));
        assertEquals("3,800P를 구매하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** A purchase is consumed only once the server has credited it, now or before. */
    @Test
    public void purchaseConsumedOnlyAfterServerCredit() throws Exception {
        // The shared server has no Google key: it refuses, and the purchase stays owned for a retry.
        int nId = login(0);
        Purchase refused = paidPurchase("item_2", nId);
        BillingClient.ownedPurchasesForTests.add(refused);
        open(m_main, R.id.btn_floating_charge);
        // Waits for the refusal toast, the first visible sign that the server answered.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("결제 정보를 확인할 수 없습니다. 고객센터로 문의해주세요.", ShadowToast.getTextOfLatestToast());
        // Extra idling so a consume that came late would still show up in the check below.
        idle(500);
        assertTrue(BillingClient.ownedPurchasesForTests.contains(refused));
        assertEquals(1000, m_app.getMe().Points);
        assertEquals(1000, serverPoints(nId));

        // Credited before but not consumed (the app was closed in between): the server's
        // duplicate answer lets the app consume it, with no second credit.
        BillingClient.ownedPurchasesForTests.clear();
        // Moves to the keyed server, which has its own fresh data, so a new user is registered
        // there by the next login.
        useKeyedServer();
        nId = login(0);
        Purchase credited = paidPurchase("item_2", nId);
        // Credits the purchase directly on the server, as if the app had reported it and closed
        // before consuming.
        postBoughtPoint(nId, credited);
        // item_2 gives 6400 here: 1000 starting points plus 6400 is 7400.
        assertEquals(7400, serverPoints(nId));
        BillingClient.ownedPurchasesForTests.add(credited);
        open(m_main, R.id.btn_floating_charge);
        idleUntil(() -> BillingClient.ownedPurchasesForTests.isEmpty());
        // The server's duplicate answer is shown as a toast, and the purchase is consumed anyway.
        assertEquals("중복된 거래내역입니다.", ShadowToast.getTextOfLatestToast());
        // Still 7400, so the second report credited nothing.
        assertEquals(7400, serverPoints(nId));
    }

    // ------------------------------------------------------------------ J36 ONE store

    @Test
    public void j36_oneStoreUnpaidAndPurchaseRefusedWithoutKey() throws Exception {
        int nId = login(0);
        ChargeOneActivity charge = Robolectric.buildActivity(ChargeOneActivity.class).setup().get();
        idle(300);
        // Starts a ONE store purchase; with nothing paid it must change nothing.
        charge.findViewById(R.id.btn_buypoint_3800).performClick();
        idle(300);

        // A purchase the store would report: AppSecurity has no ONE store key, so it is refused
        // and neither consumed nor credited.
        JSONObject json = new JSONObject().put("orderId", "ONE-" + UUID.randomUUID()).put("productId", "item_1")
                .put("purchaseId", "P" + System.nanoTime());
        // Signed with this class's key, which the app has no ONE store key to check against.
        PurchaseData data = new PurchaseData(json.toString(), sign(json.toString(), "SHA512withRSA"));
        // Calls the activity's listeners directly, as the store SDK would after a purchase and
        // after a purchase query.
        charge.mPurchaseFlowListener.onSuccess(data);
        List<PurchaseData> owned = new ArrayList<>();
        owned.add(data);
        charge.mQueryPurchaseListener.onSuccess(owned, "inapp");
        idle(1000);

        // One AppSecurity log line for each of the two listener calls; login cleared the log, so
        // earlier lines are not counted.
        assertEquals(2, ShadowLog.getLogsForTag("AppSecurity").size());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1000, m_app.getMe().Points);
        assertEquals(1000, serverPoints(nId));
    }

    // ------------------------------------------------------------------ J37 coupon

    @Test
    public void j37_couponAddsItsPointsOnce() throws Exception {
        int nId = login(0);
        PurchaseActivity purchase = open(m_main, R.id.btn_floating_charge);

        // saveCoupon returns the toast text, or null when the success dialog opened instead.
        assertEquals("코드를 입력해주세요.", saveCoupon(purchase, ""));
        assertEquals("존재하지 않는 쿠폰번호입니다.", saveCoupon(purchase, "NOPE0000"));

        // The valid code opens a confirmation dialog rather than a toast, so the result is checked
        // through the dialog.
        saveCoupon(purchase, "welcome500");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("쿠폰을 등록하여 500포인트가 적립되었습니다.", ShadowToast.getTextOfLatestToast());
        // 1000 starting points plus the coupon's 500 is 1500, shown as "1,500" on the main screen.
        assertEquals(1500, m_app.getMe().Points);
        assertEquals("1,500", text(m_main, R.id.tv_point_value));
        assertEquals(1500, serverPoints(nId));

        // The same code in other letter case is refused as already used, and the balance stays at
        // 1500.
        assertEquals("이미 사용된 쿠폰입니다.", saveCoupon(purchase, "WELCOME500"));
        assertEquals(1500, m_app.getMe().Points);
        assertEquals(1500, serverPoints(nId));
    }

    // ------------------------------------------------------------------ J38 offerwalls

    @Test
    public void j38_offerwallsOpenAndALineAnswersItsPage() throws Exception {
        // Read by the offerwall as its page URL; tearDown clears it, and runALine passes it as the
        // page URL of the JS dialog.
        System.setProperty("aline.url", "http://127.0.0.1:8081/offerwall?app=gogotalk");
        int nId = login(0);
        PurchaseActivity purchase = open(m_main, R.id.btn_floating_charge);

        purchase.findViewById(R.id.btn_tnk_purchase).performClick();
        // The Tnk and adsync buttons open alert dialogs, checked only by their titles.
        assertEquals("Tnk 무료충전", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        purchase.findViewById(R.id.btn_adsync_purchase).performClick();
        assertEquals("무료충전소1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ALineOfferWallActivity aline = open(purchase, R.id.btn_aline_purchase);
        // Phone.webView finds the offerwall's WebView inside the activity's view tree.
        WebView web = Phone.webView(aline.getWindow().getDecorView());
        // The offerwall adds user_id and a URL-encoded nickname to the configured URL.
        assertEquals("http://127.0.0.1:8081/offerwall?app=gogotalk&user_id=" + nId + "&nickname="
                + URLEncoder.encode(m_app.getMe().NickName, "UTF-8"), shadowOf(web).getLastLoadedUrl());

        // An app installed while the offerwall runs is recorded, and the page's check sees it.
        m_app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adgame")));
        idle(100);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JSONObject reply = runALine(chrome, web, "aline://installed/com.example.adgame");
        assertTrue(reply.getBoolean("installed"));
        assertTrue(reply.getBoolean("result"));
        // An app that was not installed during the run must report installed as false.
        assertFalse(runALine(chrome, web, "aline://installed/com.example.other").getBoolean("installed"));
        assertEquals(String.valueOf(nId), runALine(chrome, web, "aline://device_info").getString("user_id"));
        // An unknown command still gets an answer, with result false.
        assertFalse(runALine(chrome, web, "aline://no_such_command").getBoolean("result"));
    }

    // ------------------------------------------------------------------ J39 refund

    @Test
    public void j39_refundRequestLowersCashAndIsListed() throws Exception {
        // Registers a male user with 25,000 cash, so a request for 2 units of 10,000 leaves 5,000.
        int nId = login(1, 25000);
        RefundAgreementActivity agreement = Robolectric.buildActivity(RefundAgreementActivity.class).setup().get();
        WebView web = agreement.findViewById(R.id.wv_content);
        assertEquals("file:///android_asset/html/refund_agree.html", shadowOf(web).getLastLoadedUrl());

        agreement.findViewById(R.id.btn_agree).performClick();
        // Without the consent checkbox ticked, the agree button only shows a toast.
        assertEquals("환급신청 정보 입력 및 활용에 동의해 주세요.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) agreement.findViewById(R.id.chk_agree)).setChecked(true);
        agreement.findViewById(R.id.btn_agree).performClick();
        // The next activity starts only after an asynchronous step, so it is polled before next
        // reads it.
        idleUntil(() -> shadowOf(agreement).peekNextStartedActivity() != null);
        RefundActivity refund = next(agreement);
        idleUntil(() -> text(refund, R.id.txt_my_cash).equals("25,000"));

        fillRefundForm(refund);
        // The amount is counted in 10,000-cash units, so "2" asks for 20,000.
        setText(refund, R.id.txt_amount, "2");
        refund.findViewById(R.id.btn_request).performClick();
        idleUntil(refund::isFinishing);
        assertEquals("환급신청이 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, m_app.getMe().Cash);
        // The server's own cash figure is checked as well as the app's.
        assertEquals(5000, call("api/getUserCash/" + nId).getInt("cash"));

        // The history button sits on the agreement screen, which is still open under the finished
        // refund screen.
        agreement.findViewById(R.id.btn_refund_history).performClick();
        RefundDetailActivity detail = next(agreement);
        ListView list = detail.findViewById(R.id.lv_list);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("국민은행 110123456789", ((TextView) row.findViewById(R.id.tv_request_account)).getText().toString());
        assertEquals("20,000", ((TextView) row.findViewById(R.id.tv_request_money)).getText().toString());
        // 2 units at 9,670 each come to 19,340 paid out, against 20,000 requested.
        assertEquals("19,340", ((TextView) row.findViewById(R.id.tv_input_money)).getText().toString());
        assertEquals("대기", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
    }

    /** Each field is checked in screen order; the amount is whole 10,000-cash units paid out at 9,670. */
    @Test
    public void refundFormRefusesMissingFieldsAndWrongAmounts() throws Exception {
        int nId = login(1, 15000);
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class).setup().get();
        idleUntil(() -> text(refund, R.id.txt_my_cash).equals("15,000"));

        // Each row is the refusal expected on the next tap, then the view that fixes it and the
        // value to enter; a null value means the view opens a picker dialog instead.
        String[][] steps = {
                {"예금주를 입력하세요.", "txt_account_holder", "홍길동"},
                {"생년월일을 입력하세요.", "txt_birthday", "900101"},
                {"주민번호를 입력하세요.", "txt_resident_number", "1234567"},
                {"전화번호를 입력하세요.", "txt_phone_number", "01012345678"},
                {"주소를 입력하세요.", "txt_address", "서울시 중구 세종대로 110"},
                {"통신사를 선택하세요.", "ly_communi_select", null},
                {"은행을 선택하세요.", "ly_bank_select", null},
                {"계좌번호를 입력하세요.", "txt_account_number", "110123456789"},
                {"신청캐시를 입력하세요.", "txt_amount", "0"},
                {"환급은 1만 캐시 이상부터 신청 가능합니다.", "txt_amount", "2"},
                {"캐시가 부족합니다.", "txt_amount", "300000"},
                {"캐시가 부족합니다.", "txt_amount", "3"},
        };
        // Traced with 15,000 cash: empty amount asks for one; "0" is below the minimum; "2" needs
        // 20,000 and "300000" needs 3,000,000, both more than 15,000; "3" needs 30,000 and is
        // refused too.
        for (String[] step : steps) {
            ShadowToast.reset();                                    // each refusal is the form's own, at once
            refund.findViewById(R.id.btn_request).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            // Looks the view id up by its resource name from the table.
            int nView = refund.getResources().getIdentifier(step[1], "id", refund.getPackageName());
            if (step[2] != null) {
                setText(refund, nView, step[2]);
            } else {
                refund.findViewById(nView).performClick();
                // Accepts the picker's preselected entry.
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
            }
        }
        assertEquals("KT", text(refund, R.id.tv_communi_name));
        // The payout line updates from the typed amount even when the request is refused: 3 units
        // at 9,670 is 29,010.
        assertEquals("29,010", text(refund, R.id.txt_real_money));
        idle(300);
        // After the last refusal the screen must stay open and the server cash must stay at
        // 15,000.
        assertFalse(refund.isFinishing());
        assertEquals(15000, call("api/getUserCash/" + nId).getInt("cash"));
    }

    // ------------------------------------------------------------------ J40 point-lack popup

    @Test
    public void j40_pointLackPopupLeadsToPurchase() throws Exception {
        login(0);
        PointLackMsgActivity popup = Robolectric.buildActivity(PointLackMsgActivity.class).setup().get();
        // The popup shows the balance without grouping, unlike the purchase screen's "1,000".
        assertEquals("1000", text(popup, R.id.popup_point_info));
        PurchaseActivity purchase = open(popup, R.id.btn_ok);
        assertTrue(popup.isFinishing());
        assertEquals("1,000", text(purchase, R.id.txt_my_point));
    }

    // ------------------------------------------------------------------ helpers

    private int login(int p_nSex) throws Exception {
        return login(p_nSex, 0);
    }

    /**
     * Signs a new user up on the API server in use (with p_nCash earned in calls), then starts
     * MainActivity on that device and waits until it has logged in.
     */
    private int login(int p_nSex, int p_nCash) throws Exception {
        // A random device name and a time-based nickname keep each login a new user on the same
        // server.
        String strDevice = "buy-" + UUID.randomUUID();
        String strNick = "buy" + System.nanoTime() % 10000000;
        // The email travels Base64-encoded as one path segment.
        String strEmail = Base64.getEncoder().encodeToString("buy@mail.example".getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, strDevice);
        // Registers through the URL API; the answer's id is the new user's server id.
        int nId = call("api/register_g/" + Util.getDeviceId(m_app) + "/" + strDevice + "/none/01012345678/" + strNick + "/" + p_nSex
                + "/30/hi/900/37.5/127.0/null/null/ZW1wdHk%3D/1/1/1/none/" + strEmail + "/1.0").getInt("id");
        // Adds cash as if earned in calls, for the refund tests.
        if (p_nCash > 0) call("api/setCashLog/" + System.currentTimeMillis() + "/" + nId + "/call/" + p_nCash);
        // Drains the started-service queue so the count of two below covers only this login.
        while (shadowOf(m_app).getNextStartedService() != null) { }
        m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onResume starts the XMPP service, and so does the end of the login.
        int[] started = {0};
        idleUntil(() -> {
            while (shadowOf(m_app).getNextStartedService() != null) started[0]++;
            return started[0] == 2;
        });
        // Drains activities MainActivity started during login, so open and next see only the ones
        // the test causes.
        while (shadowOf(m_main).getNextStartedActivity() != null) { }
        assertEquals(nId, m_app.getMe().UserId);
        // Toasts and logs from login are cleared so a test's checks see only its own.
        ShadowToast.reset();
        ShadowLog.clear();
        return nId;
    }

    /** Taps p_nButton on p_from and starts the activity it asks for. */
    private <T extends Activity> T open(Activity p_from, int p_nButton) throws Exception {
        p_from.findViewById(p_nButton).performClick();
        // Throws through next if the button started no activity.
        return next(p_from);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity p_from) throws Exception {
        Intent intent = shadowOf(p_from).getNextStartedActivity();
        assertNotNull(intent);
        // The class comes from the intent's component, so the cast holds only when the caller's T
        // matches what the button starts.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Short idle so the new activity's first asynchronous loads can run.
        idle(300);
        return activity;
    }

    private static void idle(long p_nMs) throws InterruptedException {
        // Rounds up to whole 50 ms slices, so idle(30) still runs one; each slice runs main-looper
        // time and sleeps the same real time so network threads can answer.
        for (long t = 0; t < p_nMs; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void idleUntil(BooleanSupplier p_done) throws InterruptedException {
        // Up to 300 slices of about 50 ms, roughly 15 s, then a final check that fails the test.
        for (int i = 0; i < 300 && !p_done.getAsBoolean(); i++) idle(50);
        assertTrue(p_done.getAsBoolean());
    }

    private static String text(Activity p_activity, int p_nView) {
        return ((TextView) p_activity.findViewById(p_nView)).getText().toString();
    }

    private static void setText(Activity p_activity, int p_nView, String p_strText) {
        ((TextView) p_activity.findViewById(p_nView)).setText(p_strText);
    }

    @SuppressWarnings("unchecked")
    private static List<String> productIds(PurchaseActivity p_activity) {
        List<String> ids = new ArrayList<>();
        // Reads the activity's private product list by reflection, since the screen exposes no
        // accessor for it.
        for (ProductDetails p : (List<ProductDetails>) ReflectionHelpers.getField(p_activity, "productDetailsList"))
            ids.add(p.getProductId());
        return ids;
    }

    private static String saveCoupon(PurchaseActivity p_activity, String p_strCode) throws Exception {
        ShadowToast.reset();
        setText(p_activity, R.id.et_coupon, p_strCode);
        p_activity.findViewById(R.id.btn_coupon_save).performClick();
        // Ends on whichever comes first, a toast or the coupon dialog; in the dialog case the
        // toast was reset, so null is returned.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof CouponSaveDialog);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void fillRefundForm(RefundActivity p_refund) {
        setText(p_refund, R.id.txt_account_holder, "홍길동");
        setText(p_refund, R.id.txt_birthday, "900101");
        setText(p_refund, R.id.txt_resident_number, "1234567");
        setText(p_refund, R.id.txt_phone_number, "01012345678");
        setText(p_refund, R.id.txt_address, "서울시 중구 세종대로 110");
        setText(p_refund, R.id.txt_account_number, "110123456789");
        for (int nSelect : new int[] {R.id.ly_communi_select, R.id.ly_bank_select}) {
            // Each selector opens a picker dialog whose done button keeps its preselected entry.
            p_refund.findViewById(nSelect).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        }
    }

    /** Hands an aline:// JS dialog to the offerwall's chrome client and reads the answer sent to the page. */
    private static JSONObject runALine(WebChromeClient p_chrome, WebView p_web, String p_strCommand) throws Exception {
        boolean[] confirmed = {false};
        // The JsResult's receiver records whether the client confirmed the dialog.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(p_chrome.onJsConfirm(p_web, System.getProperty("aline.url"), p_strCommand, result));
        idle(100);
        assertTrue(confirmed[0]);
        // The answer is loaded into the page as a call keyed by the command's md5, followed by the
        // JSON reply.
        String strPrefix = "javascript:aline.callback_execute('" + AUtil.md5(p_strCommand) + "',";
        String strUrl = shadowOf(p_web).getLastLoadedUrl();
        assertTrue(strUrl, strUrl.startsWith(strPrefix));
        // Drops the prefix and the last character, which closes the call, leaving the JSON reply.
        return new JSONObject(strUrl.substring(strPrefix.length(), strUrl.length() - 1));
    }

    // ------------------------------------------------------------------ servers and purchases

    private static JSONObject call(String p_strPath) throws Exception {
        // Each call is a GET on the server currently in Net.URL_SERVER, so after useKeyedServer it
        // goes to the keyed server.
        try (InputStream in = new URL(Net.URL_SERVER + p_strPath).openStream()) {
            JSONObject r = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Every answer must carry result_code 0; otherwise the test fails with the full answer
            // as its message.
            assertEquals(r.toString(), 0, r.getInt("result_code"));
            return r;
        }
    }

    private static int serverPoints(int p_nId) throws Exception {
        return call("api/getProfileInfo/" + p_nId).getInt("point");
    }

    private static String sign(String p_strData, String p_strAlgorithm) throws Exception {
        if (s_testKey == null) {
            // A 2048-bit RSA pair made once and kept in s_testKey for every later signature.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            s_testKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance(p_strAlgorithm);
        signature.initSign(s_testKey.getPrivate());
        signature.update(p_strData.getBytes(StandardCharsets.UTF_8));
        // The signature goes out Base64-encoded, as Purchase and PurchaseData carry it.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** A Play purchase of p_strProduct as Play reports it before it is acknowledged, signed with this test's key. */
    static Purchase paidPurchase(String p_strProduct, int p_nUserId) throws Exception {
        String strJson = new JSONObject().put("orderId", "GPA.test-" + UUID.randomUUID()).put("packageName", "com.dalvenix.gogotalk")
                .put("productId", p_strProduct).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + UUID.randomUUID()).put("obfuscatedAccountId", String.valueOf(p_nUserId))
                .put("quantity", 1).put("acknowledged", false).toString();
        return new Purchase(strJson, sign(strJson, "SHA1withRSA"));
    }

    /** Reports p_purchase the way Net.boughtPoint does (each value encoded twice). */
    static void postBoughtPoint(int p_nUserId, Purchase p_purchase) throws Exception {
        // Each value is URL-encoded twice, the way Net.boughtPoint sends it.
        String strBody = "PurchaseData=" + twice(p_purchase.getOriginalJson()) + "&DataSignature=" + twice(p_purchase.getSignature());
        HttpURLConnection conn = (HttpURLConnection) new URL(Net.URL_SERVER + "api/boughtPoint_s/" + p_nUserId).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(strBody.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject r = new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // A duplicate or refused report would fail here, so the caller knows the credit went
        // through.
        assertEquals(r.toString(), 0, r.getInt("result_code"));
    }

    private static String twice(String p_str) throws Exception {
        return URLEncoder.encode(URLEncoder.encode(p_str, "UTF-8"), "UTF-8");
    }

    /**
     * Points the app at a second API server (stubs/api/ApiServer.java, fresh data) that holds the
     * public half of this test's Google key, started once for this class.
     */
    static void useKeyedServer() throws Exception {
        if (s_keyedServer == null) {
            // Makes sure the key pair exists before its public half is handed to the server.
            sign("", "SHA1withRSA");
            int nPort;
            // Binds port 0 to get a free port, then closes the socket so the server can take it.
            try (ServerSocket socket = new ServerSocket(0)) {
                nPort = socket.getLocalPort();
            }
            // A fresh temp directory gives the keyed server empty data and holds its api.log.
            File dir = Files.createTempDirectory("buy-api").toFile();
            // Runs ApiServer.java as a single-file source program with the JSON library on the
            // classpath; the public key goes in Base64 through a system property.
            s_keyedServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Dapi.google_public_key=" + Base64.getEncoder().encodeToString(s_testKey.getPublic().getEncoded()),
                    "-Dapi.prosodyctl=true", "-cp", "target/server-lib/json-20231013.jar", "stubs/api/ApiServer.java",
                    String.valueOf(nPort), dir.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(dir, "api.log")).start();
            s_strKeyedServer = "http://127.0.0.1:" + nPort + "/index.php/";
            // Waits up to 300 tries 100 ms apart, about 30 s, until the port accepts a connection.
            for (int i = 0; i < 300; i++) {
                try (Socket ignored = new Socket("127.0.0.1", nPort)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
        }
        // Done on every call, so a test reaches the keyed server even when an earlier test started
        // it.
        Net.URL_SERVER = s_strKeyedServer;
    }
}
