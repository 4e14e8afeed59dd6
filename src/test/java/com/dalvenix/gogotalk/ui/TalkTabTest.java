/*
 * Robolectric tests for the talk tab, driving TopicFragment against the live API from a random
 * spot near the m_lat and m_lng fields. Each test seeds peers and topics through TabsTestBase
 * helpers, logs in, opens the tab, then taps, types and awaits on the real views. The helpers
 * openTalk, rowOf, texts and filter all share m_list, so openTalk must run before any of them.
 * Topics are matched by their text, which each test makes unique with a nick or uniq().
 */
package com.dalvenix.gogotalk.ui;

import static com.dalvenix.gogotalk.ui.PhoneJobsBase.api;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.TopicInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.dialog.DeletePopupDialog;
import com.dalvenix.gogotalk.ui.dialog.ProfileDialog;
import com.dalvenix.gogotalk.ui.dialog.SendMessageDialog;
import com.dalvenix.gogotalk.ui.dialog.VideoProfileDialog;
import com.dalvenix.gogotalk.ui.fragment.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Talk tab: topic list, writing and deleting topics, paid messages and profiles (J11-J15). */
@RunWith(RobolectricTestRunner.class)
public class TalkTabTest extends TabsTestBase {
    // A spot of its own for each test, so other runs' users are rarely within the filters.
    private final double m_lat = 34 + RANDOM.nextDouble() * 3, m_lng = 126.5 + RANDOM.nextDouble() * 2;
    /**
     * The tab's list view, which openTalk sets; it is null until then, so every helper below needs
     * openTalk to have run first.
     */
    private ListView m_list;

    /**
     * Opens the talk tab and waits until the list holds at least one row, so callers can search
     * rows at once.
     */
    private TopicFragment openTalk() {
        TopicFragment talk = openTab(TAB_TALK);
        m_list = talk.getView().findViewById(R.id.marketListView);
        await(() -> m_list.getCount() > 0);
        return talk;
    }

    /**
     * Position of the first row whose topic text equals p_text; callers treat a negative result as
     * absent and poll it until it reaches 0 or more.
     */
    private int rowOf(String p_text) {
        return TabsTestBase.<TopicInfo>find(m_list, t -> t.Text.equals(p_text));
    }

    /**
     * Fresh snapshot of every listed topic's text in adapter order, rebuilt on each call so it
     * sees later loads and reloads.
     */
    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Object o : items(m_list)) out.add(((TopicInfo) o).Text);
        return out;
    }

    /**
     * Waits for a topic known to pass the new filter rather than for a count, so the reload has
     * landed before the caller asserts what is missing.
     */
    private void filter(int p_button, String p_expected) {
        tap(m_list.getRootView(), p_button);
        await(() -> texts().contains(p_expected));
    }

    @Test
    public void j11_topicListWithNoticesBannersAndRefresh() throws Exception {
        // An offset of 0.01 degrees of latitude is about 1.1 km north, inside every distance
        // filter.
        Peer near = peer(1, m_lat + 0.01, m_lng);
        // Eight topics, so the list reaches row 7, where the banner is checked.
        for (int i = 0; i < 8; i++) topic(near.id, "near " + i + " " + near.nick);
        login(0, m_lat, m_lng);
        View v = openTalk().getView();
        await(() -> rowOf("near 0 " + near.nick) >= 0);

        // Both notices for a male user, one after the other, in the ticker and the marquee.
        String ticker = ((TextView) v.findViewById(R.id.tv_notice)).getText().toString();
        // The ticker joins the notices with two or more spaces, so splitting on that run gives
        // them back in order.
        assertArrayEquals(new String[] {"욕설, 비방 글은 예고 없이 삭제됩니다.", "첫 쪽지는 30포인트가 차감됩니다."}, ticker.split(" {2,}"));
        assertEquals(ticker, ((TextView) v.findViewById(R.id.tv_move_test)).getText().toString());

        // The banner rides on every 7th row only.
        View seventh = row(m_list, 7);
        assertEquals(View.VISIBLE, seventh.findViewById(R.id.ly_banner).getVisibility());
        assertEquals("고고톡 이벤트", ((TextView) seventh.findViewById(R.id.tv_banner_title)).getText().toString());
        assertEquals(View.GONE, row(m_list, 6).findViewById(R.id.ly_banner).getVisibility());

        // Pull to refresh brings what was written since.
        String fresh = "fresh " + near.nick;
        // Written after the list has loaded, so it can only show up through the refresh.
        topic(near.id, fresh);
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_layout);
        pullToRefresh(swipe);
        // Also waiting for isRefreshing to clear checks that the spinner stops once the new rows
        // arrive.
        await(() -> rowOf(fresh) >= 0 && !swipe.isRefreshing());
    }

    @Test
    public void j11_filtersByDistanceAndMine() throws Exception {
        Peer near = peer(1, m_lat + 0.018, m_lng);   // about 2 km
        Peer mid = peer(1, m_lat + 0.135, m_lng);    // about 15 km
        String n = "near " + near.nick, m = "mid " + mid.nick;
        topic(near.id, n);
        topic(mid.id, m);
        login(0, m_lat, m_lng);
        // The user's own topic is written after login because the user's id is only known then.
        String mine = "mine " + app.getMe().NickName;
        topic(app.getMe().UserId, mine);
        openTalk();

        // The order matters: 5 km and 10 km must drop the 15 km topic, 20 km brings it back with
        // the user's own, My shows only the user's, and All restores the rest.
        filter(R.id.category_5km, n);
        assertFalse(texts().contains(m));
        filter(R.id.category_10km, n);
        assertFalse(texts().contains(m));
        filter(R.id.category_20km, m);
        assertTrue(texts().containsAll(List.of(n, mine)));
        filter(R.id.category_my, mine);
        assertEquals(List.of(mine), texts());
        // Rows under My carry the delete control.
        assertNotNull(row(m_list, 0).findViewById(R.id.rly_list_del));
        filter(R.id.category_all, n);
        assertTrue(texts().contains(m));
    }

    @Test
    public void j11_nextPageLoadsAtTheListsEndAfterAnotherListEnded() throws Exception {
        login(0, m_lat, m_lng);
        TopicFragment talk = openTalk();
        // A filter with (almost) nothing in it reaches its end at once.
        tap(talk.getView(), R.id.category_5km);
        // The result is ignored: if some other run's topic lies within 5 km, the list stays
        // visible and the test goes on anyway.
        waitFor(() -> m_list.getVisibility() == View.GONE, 5000);
        // Written after the 5 km load and numbered in writing order, so page 24 is the newest.
        for (int i = 0; i < 25; i++) topic(app.getMe().UserId, "page " + i);

        filter(R.id.category_my, "page 24");
        // The first page holds 20 topics, newest first: page 24 down to page 5.
        assertEquals(20, m_list.getCount());
        scrollToEnd(m_list);
        // Scrolling to the end must fetch from offset 20 and add pages 4 to 0, giving 25 rows.
        await(() -> m_list.getCount() == 25);
        // Offset 20 follows on: newest first, each topic once.
        for (int i = 0; i < 25; i++) assertEquals("page " + (24 - i), texts().get(i));
    }

    @Test
    public void j12_writeTopicWithTwoImages() throws Exception {
        login(0, m_lat, m_lng);
        TopicFragment talk = openTalk();
        tap(talk.getView(), R.id.market_write);
        CreateTopicActivity write = started(main, CreateTopicActivity.class);
        View w = write.getWindow().getDecorView();
        Spinner category = write.findViewById(R.id.sp_category);
        // The spinner fills asynchronously with three categories, and the first one, 자유, is
        // preselected.
        await(() -> category.getAdapter() != null && category.getAdapter().getCount() == 3);
        assertEquals("자유", category.getSelectedItem());

        // Sending without text is refused with the content-required toast.
        tap(w, R.id.bt_send);
        assertEquals(write.getString(R.string.msg_input_talk_content), toast());

        // Each tap on the gallery area asks for a picture, which answerGallery supplies, so two
        // rounds must give two thumbnails.
        for (int i = 0; i < 2; i++) {
            tap(w, R.id.ly_gallery);
            answerGallery(write);
        }
        assertEquals(2, ((android.view.ViewGroup) write.findViewById(R.id.ll_images)).getChildCount());
        String text = "two pictures " + app.getMe().NickName;
        type(w, R.id.et_talk, text);
        tap(w, R.id.bt_send);
        // The form finishes once the topic is accepted; returnResult then hands its result to
        // main, whose list must then show the new text.
        await(write::isFinishing);
        returnResult(write, main);
        await(() -> rowOf(text) >= 0);
        // ImageUrl joins the uploaded image URLs with ###, so two pictures give two parts; the
        // second part must lie under the API server's /images/ path.
        String[] urls = ((TopicInfo) m_list.getAdapter().getItem(rowOf(text))).ImageUrl.split("###");
        assertEquals(2, urls.length);
        assertTrue(urls[1].startsWith(System.getProperty("gogotalk.api") + "/images/"));

        // The day's text comes back in the next topic form.
        tap(talk.getView(), R.id.market_write);
        // A second form opened the same way comes back filled with the text just sent.
        CreateTopicActivity again = started(main, CreateTopicActivity.class);
        assertEquals(text, ((TextView) again.findViewById(R.id.et_talk)).getText().toString());
    }

    @Test
    public void j13_deleteOwnTopicAfterConfirm() throws Exception {
        login(0, m_lat, m_lng);
        String mine = "to delete " + app.getMe().NickName;
        topic(app.getMe().UserId, mine);
        openTalk();
        await(() -> rowOf(mine) >= 0);
        View own = row(m_list, rowOf(mine));
        // On the user's own topic, the memo button is labelled for deleting rather than for
        // messaging.
        assertEquals("토크삭제", ((TextView) own.findViewById(R.id.tv_message_send)).getText().toString());
        tap(own, R.id.bt_memo);
        // The confirmation is a DialogFragment on main, so it is fetched through dialogFragment
        // rather than as a Dialog.
        View confirm = dialogFragment(main);
        assertEquals("토크 삭제 확인", ((TextView) confirm.findViewById(R.id.popup_title)).getText().toString());
        tap(confirm, R.id.btn_ok);
        await(() -> main.getString(R.string.msg_topic_deleted).equals(toast()));
        // Requiring a non-empty list keeps a momentarily empty reload, where rowOf is also
        // negative, from passing.
        await(() -> m_list.getCount() > 0 && rowOf(mine) < 0);
        // The server is asked directly as well, so the deletion is checked beyond what the app
        // shows.
        assertFalse(api("getTopics/0/" + app.getMe().UserId + "/0/0/0/0/20/1").toString().contains(mine));
    }

    /** Opens the paid-message dialog from the peer's topic, sends p_text and waits for the answer. */
    private void message(String p_topic, String p_text) {
        await(() -> rowOf(p_topic) >= 0);
        tap(row(m_list, rowOf(p_topic)), R.id.bt_memo);
        Dialog d = shown(SendMessageDialog.class);
        // The dialog states the charge per message and the balance read from app.getMe() at this
        // moment.
        assertEquals("*건당 30P 차감됩니다. (현재포인트:" + app.getMe().Points + "P)", ((TextView) d.findViewById(R.id.point)).getText().toString());
        type(d.getWindow().getDecorView(), R.id.message, p_text);
        tap(d.getWindow().getDecorView(), R.id.btn_send);
        // Sending closes the dialog before the server answers; callers await the toast that
        // follows.
        assertFalse(d.isShowing());
    }

    @Test
    public void j14_paidMessageFromTopicReachesThePeer() throws Exception {
        Peer her = peer(1, m_lat + 0.01, m_lng);
        String hers = "say hi " + her.nick;
        topic(her.id, hers);
        List<String> inbox = new ArrayList<>();
        // A plain XMPP client for her adds each delivered body to inbox, which is then searched
        // for the text.
        xmpp(her, inbox);
        login(0, m_lat, m_lng);
        // The balance before sending, to show that the charge lowered it.
        int points = app.getMe().Points;
        openTalk();
        String text = "hello-" + uniq();
        message(hers, text);
        await(() -> main.getString(R.string.msg_sent_message).equals(toast()));

        await(() -> inbox.stream().anyMatch(b -> b.contains(text)));
        // What the server charged is what the app now shows.
        assertTrue(app.getMe().Points < points);
        // The server's stored points must match the app's, so the app shows what was really
        // charged.
        assertEquals(api("getUserInfo/" + app.getMe().UserId).getInt("points"), app.getMe().Points);
        // Her queued pushes must hold the sender's nick, _25_ and the text; a failed fetch counts
        // as not yet.
        await(() -> { try { return pushes(her.id).toString().contains(app.getMe().NickName + "_25_" + text); } catch (Exception e) { return false; } });
        MessageInfo last = lastMessageWith(her);
        assertTrue(last.IsSent);
        assertEquals(text, last.Message);
    }

    /**
     * The last message in the local conversation with p_peer, or null when there is none; the
     * lookup UserInfo carries only the peer's id.
     */
    private MessageInfo lastMessageWith(Peer p_peer) {
        UserInfo u = new UserInfo();
        u.UserId = p_peer.id;
        List<MessageInfo> all = app.getDbManager().getMessagesWithUser(u);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void j14_messageChecks_sameSexPausedPointsRunOutBlocked() throws Exception {
        // He shares the logged-in user's sex, 0; the other two are sex 1, and all three stand
        // about 1.1 km away.
        Peer him = peer(0, m_lat + 0.01, m_lng);
        Peer her = peer(1, m_lat + 0.01, m_lng);
        Peer paused = peer(1, m_lat + 0.01, m_lng);
        String his = "his " + him.nick, hers = "hers " + her.nick, pauseds = "paused " + paused.nick;
        topic(him.id, his);
        topic(her.id, hers);
        topic(paused.id, pauseds);
        // Suspended after writing, so the topic is still listed but messages to this peer are
        // refused.
        suspend(paused.id);
        List<String> inbox = new ArrayList<>();
        xmpp(her, inbox);
        login(0, m_lat, m_lng);
        openTalk();
        await(() -> rowOf(his) >= 0 && rowOf(hers) >= 0 && rowOf(pauseds) >= 0);

        // Same sex, or a paused peer: refused before any dialog.
        tap(row(m_list, rowOf(his)), R.id.bt_memo);
        assertEquals(main.getString(R.string.toast_video_chatting_limit), toast());
        tap(row(m_list, rowOf(pauseds)), R.id.bt_memo);
        assertEquals(paused.nick + "회원님은 일시정지 상태입니다.", toast());
        // Neither refusal may have opened the message dialog, not even briefly.
        assertFalse(everShown(SendMessageDialog.class));

        // A message costs more than the 10 points left: the server refuses it, and nothing goes out.
        api("sendPoint/" + app.getMe().UserId + "/" + him.id + "/" + (app.getMe().Points - 10) + "/0");
        message(hers, "too poor");
        await(() -> "포인트가 부족합니다.".equals(toast()));
        assertNull(lastMessageWith(her));
        // The half-second idle gives a wrongly sent message time to reach her inbox before the
        // empty check.
        idle(500);
        assertTrue(inbox.isEmpty());

        // Blocked from her profile: messages to her are refused locally.
        tap(row(m_list, rowOf(hers)), R.id.name);
        Dialog profile = shown(ProfileDialog.class);
        tap(profile.getWindow().getDecorView(), R.id.rly_block);
        Dialog sure = shown(DeletePopupDialog.class);
        tap(sure.getWindow().getDecorView(), R.id.btn_ok);
        await(() -> rowOf(hers) >= 0);
        // Counting the shown dialogs before the tap proves that the blocked tap opens no new one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(row(m_list, rowOf(hers)), R.id.bt_memo);
        assertEquals("차단 한 회원입니다", toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void j15_profileDialogsShowTheUser() throws Exception {
        Peer her = peer(1, m_lat + 0.01, m_lng);
        String hers = "profile " + her.nick;
        topic(her.id, hers);
        // A fresh sex-0 peer ranks her once, which her profile's like count should show as 1.
        api("setRank/" + peer(0, m_lat, m_lng).id + "/" + her.id);
        login(0, m_lat, m_lng);
        openTalk();
        await(() -> rowOf(hers) >= 0);

        tap(row(m_list, rowOf(hers)), R.id.name);
        Dialog profile = shown(ProfileDialog.class);
        // The like count fills in after the dialog opens, so it is awaited before the other fields
        // are checked.
        await(() -> "1".equals(((TextView) profile.findViewById(R.id.tv_like_count)).getText().toString()));
        assertEquals(her.nick, ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("peer motto", ((TextView) profile.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("25세", ((TextView) profile.findViewById(R.id.tv_age)).getText().toString());
        // The 0.01-degree offset, shown to one decimal place.
        assertEquals("1.1km", ((TextView) profile.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("영상채팅 신청", ((TextView) profile.findViewById(R.id.btn_ok)).getText().toString());
        tap(profile.getWindow().getDecorView(), R.id.btn_cancel);
        assertFalse(profile.isShowing());

        // The video button opens the video profile with the same name and motto.
        tap(row(m_list, rowOf(hers)), R.id.btn_video_talk);
        Dialog video = shown(VideoProfileDialog.class);
        assertEquals(her.nick, ((TextView) video.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("peer motto", ((TextView) video.findViewById(R.id.tv_content)).getText().toString());
    }
}
