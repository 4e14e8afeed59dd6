/*
 * Drives MainActivity through the shared phone helper against the API server, and signs up fresh
 * users in each test with uniq-suffixed device ids and nicknames so runs do not meet each other's
 * data. j07 walks every bottom tab, the top-bar links, the banner and the unread marks. j08 covers
 * the likes menu, j09 the Live tab's strip and grid under sorting, paging, refresh and the sex
 * filter, and j10 the notice ticker and the category spinner. Most checks poll the screen with
 * await and compare it with what the server returns through api and server. The helpers at the end
 * read UserInfo rows out of list adapters.
 */
package com.dalvenix.gogotalk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.ui.fragment.MessageFragment;
import com.dalvenix.gogotalk.ui.fragment.MoreFragment;
import com.dalvenix.gogotalk.ui.fragment.RankingFragment;
import com.dalvenix.gogotalk.ui.fragment.RoomSelectFragment;
import com.dalvenix.gogotalk.ui.fragment.TopicFragment;
import com.dalvenix.gogotalk.ui.fragment.ZzalbeFragment;

import org.json.JSONArray;

import it.sephiroth.android.library.widget.HListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

/**
 * The main screen (MainActivity): tabs, top bar, banner and marks (J07), the likes side menu (J08)
 * and the Live tab (J09, J10), used as a person uses them, against the API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest extends PhoneJobsBase {

    @Test
    public void j07_tabsTopBarBannerAndMarks() throws Exception {
        String dev = "main-" + uniq();
        // The sex argument follows count's use below: 0 for this phone's user and 1 for the women
        // it browses.
        int id = register(dev, "m" + uniq(), 0, 37.5665, 126.978);
        String nick = "q" + uniq();
        // The peer carries the id the server gave it, so the stored message belongs to a user the
        // server knows.
        UserInfo peer = new UserInfo(register("main-peer-" + uniq(), nick, 1, 37.5, 127.0), nick, 1, 25, "hello", 900, 37.5f, 127f, 0, 0, 1, "", 2);
        app.getDbManager().saveUserInfo(peer);       // a message that came while the app was closed
        // Stored before login, so the message tab's badge shows 1 on first draw, as checked
        // further down.
        app.getDbManager().insertMessage(peer, false, "안녕하세요", false, 1);
        login(dev);

        // Titles and fragment classes pair by index, in the order the tabs stand.
        String[] titles = {"라이브", "토크", "순위", "포토", "쪽지", "더보기"};
        Class<?>[] tabs = {RoomSelectFragment.class, TopicFragment.class, RankingFragment.class, ZzalbeFragment.class,
                MessageFragment.class, MoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            phone.tap(titles[i]);
            Class<?> tab = tabs[i];
            // The class is copied into a per-iteration local so the lambda can capture it, and the
            // wait lasts until the swapped-in fragment has a view.
            await(() -> tab.isInstance(content()) && content().getView() != null);
        }

        // The top bar shows the server's points with grouping separators in the default locale,
        // e.g. 12000 as "12,000".
        assertEquals(String.format("%,d", server(id).getInt("points")), ((TextView) view(R.id.tv_top_point_cash_value)).getText().toString());
        phone.tap("ly_top_cash");
        await(() -> phone.top() instanceof LogListActivity);
        phone.back();
        // The floating charge button is tapped only after going back to the Live tab.
        phone.tap("라이브");
        phone.tap("btn_floating_charge");
        await(() -> phone.top() instanceof PurchaseActivity);
        phone.back();

        JSONArray banners = api("getBannerList/0/0/1").getJSONArray("banners");
        assertEquals(View.VISIBLE, view(R.id.rly_banner).getVisibility());
        // The first child of vp_vertical is the banner ViewPager, and it holds one page per banner
        // the server lists.
        assertEquals(banners.length(), ((ViewPager) ((ViewGroup) view(R.id.vp_vertical)).getChildAt(0)).getAdapter().getCount());
        phone.tap("rly_banner_close");
        // Switching tabs after closing shows that the closed banner stays gone on another tab.
        phone.tap("더보기");
        assertEquals(View.GONE, view(R.id.rly_banner).getVisibility());

        // Tab indexes follow the titles array: 4 is the message tab and 5 is the More tab.
        View tabs4 = tab(4), tab5 = tab(5);
        assertEquals("1", ((TextView) tabs4.findViewById(R.id.txt_cnt)).getText().toString());
        await(() -> tab5.findViewById(R.id.imv_notice_mark).getVisibility() == View.VISIBLE);  // the server's notices, unread

        phone.tap("rly_gongji");                     // read the notice and the event
        await(() -> phone.top() instanceof GongjiEventActivity);
        waitText("고고톡 서비스 안내");
        phone.tap("고고톡 서비스 안내");
        phone.back();
        phone.tap("ly_tab_event");
        waitText("출석체크 이벤트");
        phone.tap("출석체크 이벤트");
        phone.back();
        // The first back closes the event detail, and the second leaves the board for
        // MainActivity, whose tab mark must now clear.
        phone.back();
        await(() -> tab5.findViewById(R.id.imv_notice_mark).getVisibility() != View.VISIBLE);

        phone.tap("쪽지");                           // read all: the badge goes
        phone.tap("confirmAllBtn");
        phone.tap("btn_ok");
        // Once all messages are read, the badge is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, tabs4.findViewById(R.id.txt_cnt).getVisibility());
    }

    @Test
    public void j08_likesMenuListsTogglesAlarmsAndDeletes() throws Exception {
        String dev = "likes-" + uniq(), nick = "l" + uniq();
        int id = register(dev, "k" + uniq(), 0, 37.5665, 126.978);
        int liked = register("liked-" + uniq(), nick, 1, 37.5, 127.0);
        // The like is made on the server before login, so the menu opens with exactly one liked
        // member.
        api("setLike/" + id + "/" + liked);
        login(dev);

        phone.tap("btn_like");
        waitText(nick);
        // The alarm toggle starts selected. One tap turns it off, and the fixed pause gives the
        // server call time, since no screen change can be awaited.
        assertTrue(view(R.id.iv_noti_check).isSelected());
        phone.tap("iv_noti_check");
        phone.waitMs(300);
        assertEquals(0, api("getLikeNotiStatus/" + id).getInt("status"));

        // Delete, then confirm. The empty-list text appears and the server's likes for this user
        // come back empty.
        phone.tap("삭제");
        phone.tap("예");
        waitText("아직 좋아요한 회원이 없습니다.");
        assertEquals(0, api("getLikes/" + id + "/37.5/127.0").getJSONArray("likes").length());
    }

    @Test
    public void j09_liveTabListsSortsFiltersPagesAndReloads() throws Exception {
        // Women are registered until the server's second page holds anyone, so the first page of
        // 30 is full and scrolling has a next page to load.
        while (api("getRecommendUserList_1/1/2/30/0/0/0").getJSONArray("users").length() == 0)
            register("more-" + uniq(), "z" + uniq(), 1, 37.0, 127.0);   // more than a page of women
        // The latitude is 33.2 plus up to 0.0999 in steps of 0.0001, e.g. nextInt 437 gives
        // 33.2437, which keeps this run's users apart from earlier runs'.
        double lat = 33.2 + new Random().nextInt(1000) / 10000.0, lng = 126.3;
        String near = "n" + uniq(), far = "f" + uniq(), dev = "live-" + uniq();
        int nearId = register("near-" + uniq(), near, 1, lat, lng);
        Thread.sleep(1100);                          // a later login
        // The far user stands one degree of latitude north of the near user and the viewer.
        register("far-" + uniq(), far, 1, lat + 1, lng);
        int id = register(dev, "v" + uniq(), 0, lat, lng);
        // Records a recommendation of nearId by the viewer, so the server has a ranking count
        // above zero to sort by.
        api("setRank/" + id + "/" + nearId);
        // The location properties are set only around login and are cleared in finally even if
        // login throws, so later tests do not inherit them.
        System.setProperty("phone.lat", "" + lat);
        System.setProperty("phone.lng", "" + lng);
        try {
            login(dev);
        } finally {
            System.clearProperty("phone.lat");
            System.clearProperty("phone.lng");
        }
        Adapter strip = ((HListView) view(R.id.hlv_realtime)).getAdapter();
        Adapter grid = ((GridView) view(R.id.gv_users)).getAdapter();
        // Waits for a full first page in the grid and for the strip to have loaded the far user.
        await(() -> grid.getCount() == 30 && at(strip, far) >= 0);
        assertTrue(at(strip, far) < at(strip, near));      // the last logged in first
        assertTrue(at(grid, far) >= 0 && at(grid, far) < at(grid, near));
        // With the default filter, all 30 grid rows and every strip row are women.
        assertEquals(30, count(grid, 1));
        assertEquals(strip.getCount(), count(strip, 1));

        phone.tap("랭킹순");                        // most recommended first: as the server ranks them
        // The server's ranked list for the same viewer and place gives the user expected at the
        // top of the grid.
        JSONArray ranked = api("getRecommendUserList_1/1/1/0/" + id + "/" + lat + "/" + lng).getJSONArray("users");
        assertTrue(ranked.getJSONObject(0).getInt("fd_recommend") > 0);
        await(() -> grid.getCount() == 30 && user(grid, 0).UserId == ranked.optJSONObject(0).optInt("fd_id"));
        phone.tap("거리순");
        // The near user shares the viewer's exact coordinates, so distance order puts them first.
        await(() -> grid.getCount() == 30 && at(grid, near) == 0);
        phone.tap("접속순");
        await(() -> grid.getCount() == 30 && at(grid, far) >= 0 && at(grid, far) < at(grid, near));

        ((GridView) view(R.id.gv_users)).setSelection(grid.getCount() - 1);   // to the end: the next page
        await(() -> grid.getCount() > 30);

        String newest = "r" + uniq();
        register("newest-" + uniq(), newest, 1, 37.0, 127.0);
        // A user registered after loading stays absent until a refresh.
        assertEquals(-1, at(grid, newest));
        phone.tap("새로고침");
        await(() -> at(grid, newest) >= 0 && at(strip, newest) >= 0);

        phone.tap("sp_sex");
        phone.tap("남성");
        // After picking men, every row in both lists has sex 0, and the viewer is not listed among
        // them.
        await(() -> grid.getCount() > 0 && count(grid, 0) == grid.getCount() && strip.getCount() > 0 && count(strip, 0) == strip.getCount());
        assertFalse(containsUser(grid, id));
    }

    @Test
    public void j10_noticeTickerOpensTheNoticeAndCategoryJumpsToTalk() throws Exception {
        loginNew(0);
        // The test needs at least two live notices on the server, and takes the first two in
        // server order.
        JSONArray notices = api("getLiveNotices_2/1/0").getJSONArray("notices");
        String first = notices.getJSONObject(0).getString("fd_title"), second = notices.getJSONObject(1).getString("fd_title");
        waitText(first);
        phone.tap(first);
        await(() -> phone.top() instanceof GongjiDetailActivity);
        assertEquals(first, ((TextView) view(R.id.tv_name)).getText().toString());
        assertEquals(notices.getJSONObject(0).getString("fd_content"), ((TextView) view(R.id.tv_content)).getText().toString());
        phone.back();
        waitText(second);                            // the ticker turns to the next notice
        phone.waitMs(600);                           // (its first turn after coming back)
        phone.tap(second);
        await(() -> phone.top() instanceof GongjiDetailActivity);
        assertEquals(second, ((TextView) view(R.id.tv_name)).getText().toString());
        phone.back();

        // Robolectric marks no window visible, so a spinner's open list closes at the screen's
        // next layout: the refreshes that coming back starts are let finish first.
        long[] laidOut = {System.currentTimeMillis()};
        // Each layout stamps the time, so the wait ends only after a full second with no layout.
        view(R.id.localspinner).getViewTreeObserver().addOnGlobalLayoutListener(() -> laidOut[0] = System.currentTimeMillis());
        await(() -> System.currentTimeMillis() - laidOut[0] > 1000);
        phone.tap("localspinner");
        // Picking this category jumps to the Talk tab (index 1) with TopicFragment.firstCategoryID
        // set to 2.
        phone.tap("고민");
        await(() -> content() instanceof TopicFragment && content().getView() != null);
        assertEquals(1, ((TabHost) view(android.R.id.tabhost)).getCurrentTab());
        assertEquals(2, TopicFragment.firstCategoryID);
    }

    // ---------------------------------------------------------------- helpers

    private Fragment content() {
        // Valid only while MainActivity is on top. Returns the fragment now in the tab content
        // frame.
        return ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.fl_realtabcontent);
    }

    private View tab(int p_index) {
        // Reads the indicator view of the tab at p_index from the TabHost's widget.
        return ((TabHost) view(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(p_index);
    }

    private static UserInfo user(Adapter p_list, int p_pos) {
        return (UserInfo) p_list.getItem(p_pos);
    }

    /**
     * Returns the first position whose nickname matches, or -1. Comparisons such as at(far) <
     * at(near) are meaningful only once both are found.
     */
    private static int at(Adapter p_list, String p_nick) {
        for (int i = 0; i < p_list.getCount(); i++)
            if (user(p_list, i).NickName.equals(p_nick))
                return i;
        return -1;
    }

    /**
     * Counts rows of one sex, checking the whole adapter each call.
     */
    private static int count(Adapter p_list, int p_sex) {
        int n = 0;
        for (int i = 0; i < p_list.getCount(); i++)
            if (user(p_list, i).Sex == p_sex)
                n++;
        return n;
    }

    /**
     * Matches by server user id rather than by nickname.
     */
    private static boolean containsUser(Adapter p_list, int p_id) {
        for (int i = 0; i < p_list.getCount(); i++)
            if (user(p_list, i).UserId == p_id)
                return true;
        return false;
    }
}
