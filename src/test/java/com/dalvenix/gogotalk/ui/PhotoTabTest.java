/*
 * Robolectric tests that drive the Photo tab as its user would, against peers, posts and comments
 * made directly on the API server. Each test first builds what it needs through server calls, then
 * logs in, opens the tab and checks the grid, the detail screen and the dialogs against the
 * server's own answers. The fields m_view and m_grid are set when the tab opens and are read by
 * cellOf, openDetail and later waits, so the tab must be opened before any of them run. Finished
 * child screens are handed back to their parent with returnResult before the parent's list is
 * awaited.
 */
package com.dalvenix.gogotalk.ui;

import static com.dalvenix.gogotalk.ui.PhoneJobsBase.api;
import static com.dalvenix.gogotalk.ui.PhoneJobsBase.enc;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.CategoryInfo;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.data.ZzalbeCommentInfo;
import com.dalvenix.gogotalk.ui.dialog.CategorySelectDialog;
import com.dalvenix.gogotalk.ui.dialog.DeletePopupDialog;
import com.dalvenix.gogotalk.ui.dialog.PhotoEventDialog;
import com.dalvenix.gogotalk.ui.dialog.PointFavorDialog;
import com.dalvenix.gogotalk.ui.dialog.ReportSelectDialog;
import com.dalvenix.gogotalk.ui.dialog.SendMessageDialog;
import com.dalvenix.gogotalk.ui.fragment.ZzalbeFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Photo tab: the grid, writing a post and the post's detail screen (J17-J19). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTabTest extends TabsTestBase {
    /**
     * Null until openPhotos or a test body sets it; cellOf and every grid wait depend on it.
     */
    private View m_view;
    private GridView m_grid;

    /** Opens the Photo tab and closes the day's event popup as its user would. */
    private ZzalbeFragment openPhotos() {
        ZzalbeFragment f = openTab(TAB_PHOTO);
        m_view = f.getView();
        m_grid = m_view.findViewById(R.id.zzalbeListView);
        // The close button lives in the dialog's own window, so the tap goes to the dialog's decor
        // view rather than to the fragment's view.
        tap(eventPopup().getWindow().getDecorView(), R.id.rly_popup_close);
        // Fails if the grid stays empty, so any test using openPhotos needs at least one post the
        // logged-in user can see.
        await(() -> m_grid.getCount() > 0);
        return f;
    }

    private Dialog eventPopup() {
        return shown(PhotoEventDialog.class);
    }

    /**
     * Grid position of the post with this id; the tests treat a negative result as the post not
     * being in the grid.
     */
    private int cellOf(int p_id) {
        return TabsTestBase.<ZzalInfo>find(m_grid, z -> z.ZzalbeId == p_id);
    }

    /**
     * Counts every post of one category by asking for up to 100000 from offset 0; this is the
     * total the app's paging is expected to reach.
     */
    private static int serverCount(int p_category) throws Exception {
        return api("getZzalbes/0/" + p_category + "/0/0/0/100000").getJSONArray("zzalbes").length();
    }

    /** Taps the post in the grid and returns the detail screen it opens. */
    private ZzalbeDetailActivity openDetail(int p_id) {
        // The first page may still be loading, so the wait comes first and the position is read
        // again only once the cell exists.
        await(() -> cellOf(p_id) >= 0);
        row(m_grid, cellOf(p_id)).performClick();
        ZzalbeDetailActivity d = started(main, ZzalbeDetailActivity.class);
        ListView comments = d.findViewById(R.id.lv_comments);
        // The screen counts as ready once the comment list has an adapter, because header and
        // comments both read through it.
        await(() -> comments.getAdapter() != null);
        return d;
    }

    private static View header(ZzalbeDetailActivity p_detail) {
        ListView comments = p_detail.findViewById(R.id.lv_comments);
        // Builds position 0 afresh with a null convertView, so each call reflects the adapter's
        // current data, such as the updated recommend count.
        return comments.getAdapter().getView(0, null, comments);
    }

    private static List<String> comments(ZzalbeDetailActivity p_detail) {
        List<String> out = new ArrayList<>();
        // Null items are skipped before the cast, so only comment rows give text.
        for (Object c : items(p_detail.<ListView>findViewById(R.id.lv_comments))) if (c != null) out.add(((ZzalbeCommentInfo) c).Comment);
        return out;
    }

    private static View dialogView() {
        // Root for tap and type on whichever dialog is current.
        return dialog().getWindow().getDecorView();
    }

    @Test
    public void j17_gridByCategoryBestStripBannerAndDailyPopup() throws Exception {
        Peer her = peer(1, 37.5, 127.0);
        int face = photo(her.id, 2, "face " + her.nick);
        // A male peer recommends her face photo, so the best strip has at least one recommended
        // post.
        api("recommendZzalbe2/" + peer(0, 37.5, 127.0).id + "/" + her.id + "/" + face);
        login(0, 37.5, 127.0);
        ZzalbeFragment f = openTab(TAB_PHOTO);
        m_view = f.getView();
        m_grid = m_view.findViewById(R.id.zzalbeListView);

        // Once a day the event popup opens; closed without its box, it comes again tomorrow.
        Dialog popup = eventPopup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ly_checkbox).getVisibility());
        tap(popup.getWindow().getDecorView(), R.id.rly_popup_close);
        idle(300);
        // Closed without ticking the box, the server's regtime must not start with today's ISO
        // date (yyyy-MM-dd), so the popup can show again on another day.
        assertFalse(api("getPhotoEventShow/" + app.getMe().UserId).optString("regtime").startsWith(LocalDate.now().toString()));

        await(() -> cellOf(face) >= 0);
        tap(m_view, R.id.category_zzalface);
        // The grid holds one page of at most 30: with 12 face posts on the server it must show 12,
        // with 45 it must show 30.
        await(() -> cellOf(face) >= 0 && m_grid.getCount() == Math.min(30, serverCountQuiet(2)));
        for (Object z : items(m_grid)) assertEquals(2, ((ZzalInfo) z).Category);
        tap(m_view, R.id.category_other);
        // Category 4 must leave out the face post, and every item left must carry category 4.
        await(() -> m_grid.getCount() > 0 && cellOf(face) < 0);
        for (Object z : items(m_grid)) assertEquals(4, ((ZzalInfo) z).Category);

        // The best strip: the most recommended photos, ranked, with the prizes of the top three.
        GridView best = m_view.findViewById(R.id.hlv_realtime);
        JSONArray server = api("getRecommendsPhoto/37.5/127.0").getJSONArray("zzalbes");
        // The strip must list exactly as many posts as the server ranks for this location, in the
        // same order.
        await(() -> best.getCount() == server.length());
        assertEquals(server.getJSONObject(0).getInt("zzalbe_id"), ((ZzalInfo) best.getAdapter().getItem(0)).ZzalbeId);
        View first = row(best, 0);
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_recommend)).getText().toString());
        assertEquals("5,000", ((TextView) first.findViewById(R.id.tv_point)).getText().toString());

        // The banner opens the event again, without the box.
        ImageView board = m_view.findViewById(R.id.iv_board);
        await(() -> board.getDrawable() != null);
        tap(m_view, R.id.iv_board);
        // Opened from the banner, the event popup hides its checkbox row.
        assertEquals(View.GONE, eventPopup().findViewById(R.id.ly_checkbox).getVisibility());
    }

    /**
     * Wraps serverCount for use inside a BooleanSupplier lambda, which cannot throw checked
     * exceptions.
     */
    private static int serverCountQuiet(int p_category) {
        try { return serverCount(p_category); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void j17_nextPageLoadsInACategoryAfterAnotherCategoryEnded() throws Exception {
        Peer her = peer(1, 37.5, 127.0);
        photo(her.id, 1, "humor " + her.nick);
        // Tops category 3 up to at least 31 posts so a second page exists; with 5 already there,
        // 26 are added.
        for (int n = serverCount(3); n < 31; n++) photo(her.id, 3, "body " + n);
        login(0, 37.5, 127.0);
        openPhotos();

        // Scroll the humor photos to their end.
        tap(m_view, R.id.category_humor);
        int humor = serverCount(1);
        await(() -> m_grid.getCount() == Math.min(30, humor));
        // Each pass waits for the count to grow, so a scroll that loads nothing fails the await
        // instead of looping forever.
        while (m_grid.getCount() < humor) {
            int seen = m_grid.getCount();
            scrollToEnd(m_grid);
            await(() -> m_grid.getCount() > seen);
        }
        // One more scroll after the last humor page, so that category has reached its end before
        // the switch.
        scrollToEnd(m_grid);

        // Another category still pages on, from offset 30 with no repeats.
        tap(m_view, R.id.category_zzalbody);
        await(() -> m_grid.getCount() == 30);
        scrollToEnd(m_grid);
        int body = serverCount(3);
        // One scroll must fetch the page from offset 30: with 31 body posts it expects 31, with 70
        // it expects 60.
        await(() -> m_grid.getCount() == Math.min(60, body));
        HashSet<Integer> ids = new HashSet<>();
        // HashSet.add returns false on a repeated id, failing the test on any duplicate across
        // pages.
        for (Object z : items(m_grid)) assertTrue(ids.add(((ZzalInfo) z).ZzalbeId));
    }

    @Test
    public void j18_writePhotoPostEachMissingPartRefused() throws Exception {
        login(1, 37.5, 127.0);
        openPhotos();
        tap(m_view, R.id.zzalbe_write);
        CreateZzalbeActivity write = started(main, CreateZzalbeActivity.class);
        View w = write.getWindow().getDecorView();

        // Send is refused in a fixed order: category, then text, then photo; each toast is checked
        // before that part is supplied.
        tap(w, R.id.bt_send);
        assertEquals(write.getString(R.string.msg_select_zzalbe_category), toast());
        tap(w, R.id.ly_Category);
        shown(CategorySelectDialog.class);
        // Done without a choice keeps the dialog's default, whose name must be category 0's.
        tap(dialogView(), R.id.tv_done);
        assertEquals(CategoryInfo.getCategoryName(0), ((TextView) write.findViewById(R.id.tv_category)).getText().toString());

        tap(w, R.id.bt_send);
        assertEquals(write.getString(R.string.msg_input_zzalbe_content), toast());
        String text = "my photo " + app.getMe().NickName;
        type(w, R.id.et_talk, text);
        tap(w, R.id.bt_send);
        assertEquals(write.getString(R.string.msg_select_zzalbe_photo), toast());

        tap(w, R.id.ly_gallery);
        answerGallery(write);
        tap(w, R.id.bt_send);
        await(write::isFinishing);
        // The write screen's result goes back to the main screen before the grid is searched for
        // the new post.
        returnResult(write, main);
        await(() -> TabsTestBase.<ZzalInfo>find(m_grid, z -> text.equals(z.Content)) >= 0);
        ZzalInfo mine = (ZzalInfo) m_grid.getAdapter().getItem(TabsTestBase.<ZzalInfo>find(m_grid, z -> text.equals(z.Content)));
        assertEquals(app.getMe().UserId, mine.UserInfo.UserId);
        assertEquals(0, mine.Category);
        // The uploaded image must be served from the API server's images path.
        assertTrue(mine.ImageUrl.startsWith(System.getProperty("gogotalk.api") + "/images/"));
    }

    @Test
    public void j19_detailCommentsRecommendGiftReportMessageAndBlock() throws Exception {
        Peer her = peer(1, 37.5, 127.0);
        int post = photo(her.id, 4, "detail " + her.nick);
        api("writeZzalbeComment/" + her.id + "/" + post + "/" + enc("her comment"));
        List<String> inbox = new ArrayList<>();
        // Collects what she receives over XMPP; later the gift notice and the direct message are
        // looked for here.
        xmpp(her, inbox);
        login(0, 37.5, 127.0);
        // Taken before any gift, so the later checks can expect exactly 100 less, both in the app
        // and on the server.
        int points = app.getMe().Points;
        openPhotos();
        ZzalbeDetailActivity d = openDetail(post);
        ListView list = d.findViewById(R.id.lv_comments);
        assertEquals("detail " + her.nick, ((TextView) header(d).findViewById(R.id.txt_content)).getText().toString());
        assertEquals(her.nick, ((TextView) header(d).findViewById(R.id.name)).getText().toString());
        assertEquals(List.of("her comment"), comments(d));

        tap(header(d), R.id.btn_recommend);
        await(() -> "추천되었습니다.".equals(toast()));
        assertEquals("추천 1", ((TextView) header(d).findViewById(R.id.txt_recommends)).getText().toString());

        // Write a comment, then delete it.
        tap(header(d), R.id.btn_comment);
        CreateZzalbeCommentActivity c = started(d, CreateZzalbeCommentActivity.class);
        type(c.getWindow().getDecorView(), R.id.txt_comment, "nice shot");
        tap(c.getWindow().getDecorView(), R.id.bt_send);
        await(c::isFinishing);
        returnResult(c, d);
        await(() -> comments(d).equals(List.of("her comment", "nice shot")));
        // Row 0 is the post, row 1 her comment, row 2 the new "nice shot", whose delete button is
        // tapped.
        tap(row(list, 2), R.id.send);
        View confirm = dialogFragment(d);
        assertEquals("댓글삭제확인", ((TextView) confirm.findViewById(R.id.popup_title)).getText().toString());
        tap(confirm, R.id.btn_ok);
        await(() -> comments(d).equals(List.of("her comment")));

        // A 100 point gift: charged, told to her, and left as a comment.
        tap(header(d), R.id.btn_favor);
        shown(PointFavorDialog.class);
        tap(dialogView(), R.id.rly_point1);
        tap(dialogView(), R.id.rly_send);
        await(() -> comments(d).contains("100포인트를 선물하였습니다."));
        assertEquals(points - 100, app.getMe().Points);
        // The deduction must also reach the server's record, not only the app's copy of the user.
        assertEquals(points - 100, api("getUserInfo/" + app.getMe().UserId).getInt("points"));
        await(() -> inbox.stream().anyMatch(b -> b.contains("포토 포인트 선물전송100")));

        tap(header(d), R.id.rly_report);
        shown(ReportSelectDialog.class);
        type(dialogView(), R.id.content, "spam");
        tap(dialogView(), R.id.tv_done);
        await(() -> "신고하였습니다.".equals(toast()));

        tap(header(d), R.id.btn_message);
        shown(SendMessageDialog.class);
        type(dialogView(), R.id.message, "hi-photo");
        tap(dialogView(), R.id.btn_send);
        await(() -> inbox.stream().anyMatch(b -> b.contains("hi-photo")));

        // Blocking her closes the post, and her photos leave the grid.
        tap(header(d), R.id.rly_block);
        shown(DeletePopupDialog.class);
        tap(dialogView(), R.id.btn_ok);
        // Blocking finishes the detail screen; after its result returns, the grid must reload
        // without her post.
        await(d::isFinishing);
        assertEquals("차단되었습니다.", toast());
        returnResult(d, main);
        await(() -> m_grid.getCount() > 0 && cellOf(post) < 0);
    }

    @Test
    public void j19_deleteOwnPost() throws Exception {
        login(0, 37.5, 127.0);
        int post = photo(app.getMe().UserId, 1, "mine " + app.getMe().NickName);
        openPhotos();
        ZzalbeDetailActivity d = openDetail(post);
        // On one's own post the message button is labelled for deletion, so tapping it asks to
        // delete the post.
        assertEquals("포토삭제", ((TextView) header(d).findViewById(R.id.tv_send)).getText().toString());
        tap(header(d), R.id.btn_message);
        tap(dialogFragment(d), R.id.btn_ok);
        await(d::isFinishing);
        assertEquals(d.getString(R.string.msg_zzalbe_deleted), toast());
        returnResult(d, main);
        await(() -> m_grid.getCount() > 0 && cellOf(post) < 0);
    }

    @Test
    public void j19_giftChecks_sameSexPausedAndTooFewPoints() throws Exception {
        // A male peer of the user's own sex, a female peer, and a female peer who is then
        // suspended.
        Peer him = peer(0, 37.5, 127.0), her = peer(1, 37.5, 127.0), paused = peer(1, 37.5, 127.0);
        int his = photo(him.id, 4, "his " + him.nick), hers = photo(her.id, 4, "hers " + her.nick);
        int pauseds = photo(paused.id, 4, "paused " + paused.nick);
        suspend(paused.id);
        login(0, 37.5, 127.0);
        openPhotos();

        ZzalbeDetailActivity d = openDetail(his);
        tap(header(d), R.id.btn_favor);
        // The same-sex refusal is checked at once, without waiting, so it must come before any
        // server call.
        assertEquals(d.getString(R.string.toast_point_favor_limit), toast());
        d = openDetail(pauseds);
        tap(header(d), R.id.btn_favor);
        await(() -> (paused.nick + "회원님은 일시정지 상태입니다.").equals(toast()));
        // The suspension toast depends on the server, so it is awaited, and the gift dialog must
        // never have opened.
        assertFalse(everShown(PointFavorDialog.class));

        d = openDetail(hers);
        int herPoints = api("getUserInfo/" + her.id).getInt("points");
        tap(header(d), R.id.btn_favor);
        shown(PointFavorDialog.class);
        tap(dialogView(), R.id.rly_send);
        // Sending with no amount chosen is refused.
        assertEquals("선물할 포인트를 선택해주세요.", toast());
        tap(dialogView(), R.id.rly_point6);
        tap(dialogView(), R.id.rly_send);
        // A newly made user cannot afford the sixth amount, so the shortage toast is shown.
        assertEquals(d.getString(R.string.point_lack_title), toast());
        idle(500);
        // After a short idle, her points on the server are unchanged and no gift comment was left.
        assertEquals(herPoints, api("getUserInfo/" + her.id).getInt("points"));
        assertFalse(comments(d).contains("5000포인트를 선물하였습니다."));
    }
}
