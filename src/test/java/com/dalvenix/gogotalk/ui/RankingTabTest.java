/*
 * Checks the ranking tab end to end for a male user: the once-a-day event popup and its "don't
 * show today" box, the list filtered by period and sex, the rule text that follows the period, the
 * winners grids, and the banner that reopens the event. A woman is given cash before the login, so
 * she appears in the women's lists and shows that they load. The helpers read m_view and m_list,
 * which only openRanking sets, so it must run before rowOf, ids, pick or rule.
 */
package com.dalvenix.gogotalk.ui;

import static com.dalvenix.gogotalk.ui.PhoneJobsBase.api;
import static com.dalvenix.gogotalk.ui.PhoneJobsBase.enc;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.dialog.RankingEventDialog;
import com.dalvenix.gogotalk.ui.fragment.RankingFragment;
import com.dalvenix.gogotalk.util.Util;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Ranking tab: rankings, winners, banner and the daily event popup (J16). */
@RunWith(RobolectricTestRunner.class)
public class RankingTabTest extends TabsTestBase {
    /**
     * Root view of the open RankingFragment, set by openRanking.
     */
    private View m_view;
    private ListView m_list;

    /** A woman who earned more cash today than anyone before her, so she is in today's top 50. */
    private static Peer rankedWoman() throws Exception {
        // Same place as the login at 37.5, 127.0, and sex 1, which is what the women's rows are
        // checked against.
        Peer her = peer(1, 37.5, 127.0);
        // Seconds past a fixed offset, so a later call gives a larger score: at 1_700_000_500 s it
        // is 500.
        int score = (int) (System.currentTimeMillis() / 1000 - 1_700_000_000L);
        api("setCashLog/" + System.nanoTime() + "/" + her.id + "/" + enc("video") + "/" + score);
        return her;
    }

    /**
     * Must be called before any helper that reads m_view or m_list.
     */
    private RankingFragment openRanking() {
        RankingFragment f = openTab(TAB_RANKING);
        m_view = f.getView();
        m_list = m_view.findViewById(R.id.lv_users);
        return f;
    }

    private int rowOf(Peer p_peer) {
        // Gives -1 while she is not in the adapter, so callers wait for a value of 0 or more.
        return TabsTestBase.<UserInfo>find(m_list, u -> u.UserId == p_peer.id);
    }

    private List<Integer> ids() {
        List<Integer> out = new ArrayList<>();
        // Keeps adapter order, so a comparison with the server's list also checks the ranking
        // order.
        for (Object u : items(m_list)) out.add(((UserInfo) u).UserId);
        return out;
    }

    /** Picks an entry of a MaterialSpinner the way its drop-down does. */
    private void pick(int p_spinner, String p_label) {
        MaterialSpinner sp = m_view.findViewById(p_spinner);
        // The drop-down list only gets its entries once the spinner is expanded.
        sp.expand();
        ListView drop = sp.getListView();
        for (int p = 0; p < drop.getAdapter().getCount(); p++) {
            if (p_label.equals(drop.getAdapter().getItem(p).toString())) {
                // Clicks by adapter position with no row view; the assertion then checks that the
                // spinner shows the picked label.
                drop.performItemClick(null, p, p);
                assertEquals(p_label, sp.getText().toString());
                return;
            }
        }
        fail("no " + p_label);
    }

    private String rule() {
        return ((TextView) m_view.findViewById(R.id.tv_rule)).getText().toString();
    }

    private Dialog eventPopup() {
        return shown(RankingEventDialog.class);
    }

    @Test
    public void j16_rankingsByPeriodAndSexWinnersBannerAndDailyPopup() throws Exception {
        // The peer is made before the login, so her cash is already counted when the tab first
        // loads.
        Peer her = rankedWoman();
        login(0, 37.5, 127.0);
        openRanking();

        // Once a day the event popup opens with its "don't show today" box, which reaches the server.
        Dialog popup = eventPopup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ly_checkbox).getVisibility());
        tap(popup.getWindow().getDecorView(), R.id.chk_btn);
        tap(popup.getWindow().getDecorView(), R.id.rly_popup_close);
        // LocalDate.toString is yyyy-MM-dd, so this waits until the server stores a regtime that
        // starts with today's date.
        await(() -> api("getRankEventShow/" + app.getMe().UserId).optString("regtime").startsWith(LocalDate.now().toString()));

        // A man first sees today's women.
        assertEquals("여성", ((TextView) m_view.findViewById(R.id.sp_sex)).getText().toString());
        assertEquals("일일랭킹", ((TextView) m_view.findViewById(R.id.sp_period)).getText().toString());
        await(() -> rowOf(her) >= 0);
        for (Object u : items(m_list)) assertEquals(1, ((UserInfo) u).Sex);
        // Only the start of the range, the part before " ~ ", is compared with the rule text.
        assertTrue(rule().startsWith(Util.getRuleTimeExpression1(0).split(" ~ ")[0]));

        for (int period = 1; period <= 2; period++) {
            // Period 1 is the weekly entry and 2 the monthly one, matching the index passed to
            // getRuleTimeExpression1. Her cash from today counts in both.
            pick(R.id.sp_period, period == 1 ? "주간랭킹" : "월간랭킹");
            String start = Util.getRuleTimeExpression1(period).split(" ~ ")[0];
            await(() -> rule().startsWith(start) && rowOf(her) >= 0);
        }
        pick(R.id.sp_sex, "남성");
        List<Integer> men = new ArrayList<>();
        // The period is still monthly after the loop, so the men's list must equal this server
        // list, order included.
        JSONArray server = api("getMonthRankingList/37.5/127.0/1").getJSONArray("users");
        for (int i = 0; i < server.length(); i++) men.add(server.getJSONObject(i).getInt("user_id"));
        await(() -> men.equals(ids()));
        for (Object u : items(m_list)) assertEquals(0, ((UserInfo) u).Sex);

        // The winners of the last day, week and month, as the server has them.
        pick(R.id.sp_period, "당첨자");
        // The winners entry swaps the ranking list out for the winners panel.
        assertEquals(View.VISIBLE, m_view.findViewById(R.id.sv_top).getVisibility());
        assertEquals(View.GONE, m_view.findViewById(R.id.ly_rank_list).getVisibility());
        JSONObject top = api("getTopRankList/37.5/127.0/1");
        int[] grids = {R.id.gv_dayrank_users, R.id.gv_weekrank_users, R.id.gv_monthrank_users};
        String[] keys = {"day_users", "week_users", "month_users"};
        // The three grids and JSON keys are paired by index; only the row counts are compared.
        for (int i = 0; i < 3; i++) {
            GridView g = m_view.findViewById(grids[i]);
            int n = top.getJSONArray(keys[i]).length();
            await(() -> g.getAdapter().getCount() == n);
        }

        // The banner opens the same event, without the box.
        View board = m_view.findViewById(R.id.iv_board);
        // The banner image must load first; tap only passes if the view is clickable and enabled.
        await(() -> ((android.widget.ImageView) board).getDrawable() != null);
        tap(m_view, R.id.iv_board);
        assertEquals(View.GONE, eventPopup().findViewById(R.id.ly_checkbox).getVisibility());
    }
}
