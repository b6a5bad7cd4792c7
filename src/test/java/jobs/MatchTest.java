package jobs;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.meltabex.station01.module.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import app.util.MatchStatusText;
import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** On a screen where one day's matches fit: the Live and Match tabs, league filters, follows, match search and the match screen, against the stand-in's matches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MatchTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private State.User me;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The page that the pager at id shows: the child laid out at its current item. */
    private View page(String id) {
        ViewPager pager = (ViewPager) app.find(id);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new IllegalStateException("no page shown");
    }

    private boolean shows(View root, String text) {
        return AppDriver.find(root, text) != null;
    }

    @Test
    public void liveTabListsByDateFiltersHotScrollsToADateAndReserves() {
        app.tap("直播");
        assertTrue(app.idleUntil(() -> shows(page("@id/view_pager"), "利物浦"), 3000));
        assertTrue(shows(page("@id/view_pager"), "湖人"));
        assertTrue(shows(page("@id/view_pager"), "JDG"));
        app.tap("足球");
        assertTrue(app.idleUntil(() -> shows(page("@id/view_pager"), "利物浦"), 3000));
        assertFalse(shows(page("@id/view_pager"), "湖人"));
        app.tap("全部");
        // hot only: a match that is not hot goes, a hot one stays
        app.tap("热门赛事");
        assertFalse(shows(page("@id/view_pager"), "JDG"));
        assertTrue(shows(page("@id/view_pager"), "利物浦"));
        app.tap("热门赛事");
        assertTrue(shows(page("@id/view_pager"), "JDG"));
        // the third date tab scrolls the list down to its day
        String third = LocalDate.now().plusDays(2).toString();
        assertFalse(shows(page("@id/view_pager"), third));
        app.tap(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("M-d")) + "\n"
                + LocalDate.now().plusDays(2).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA));
        assertTrue(shows(page("@id/view_pager"), third));
        // reserve the first match not yet started, then cancel it
        app.tap("预约");
        assertTrue(app.idleUntil(() -> !me.appointments.isEmpty(), 3000));
        assertNotNull(app.find("已预"));
        app.tap("已预");
        assertTrue(app.idleUntil(me.appointments::isEmpty, 3000));
        assertNull(app.find("已预"));
    }

    @Test
    public void matchSearchShowsHotKeysFindsMatchesAndAnchorsKeepsAndClearsHistory() {
        app.tap("直播");
        app.tap("搜索");
        // hot keys: the leagues of hot matches only
        assertTrue(app.idleUntil(() -> app.find("西甲") != null, 3000));
        assertNull(app.find("中超"));
        app.type("@id/etContent", "英超");
        app.search("@id/etContent");
        assertTrue(app.idleUntil(() -> shows(page("@id/viewPager"), "英超老张"), 3000));
        assertTrue(shows(page("@id/viewPager"), "英超 曼城 VS 阿森纳"));
        assertFalse(shows(page("@id/viewPager"), "篮球小王"));
        // a keyword with no match says so; both keywords are kept
        app.type("@id/etContent", "火星");
        app.search("@id/etContent");
        assertTrue(app.idleUntil(() -> app.find("没有找到与“火星”相关的内容") != null, 3000));
        app.tap("取消");
        assertNotNull(AppDriver.find(app.find("@id/flowHistory"), "英超"));
        assertNotNull(AppDriver.find(app.find("@id/flowHistory"), "火星"));
        // cleared
        app.tap("编辑");
        app.tap("全部删除");
        app.tap("删除");
        assertNull(app.find("@id/flHistory"));
    }

    /** Taps target, then waits until text shows. */
    private void tapUntil(String target, String text) {
        app.tap(target);
        assertTrue(app.idleUntil(() -> app.find(text) != null, 3000));
    }

    /** The date tab of the score lists index days from today (3 is today). */
    private String day(int index) {
        return com.meltabex.station01.module.match.Score_extKt.getDateList().get(index).getDate();
    }

    @Test
    public void matchTabListsScoresByDayFiltersHotAndShowsAPushedGoal() {
        // the Live tab's rows follow the score pushes (its rows say 直播 too: the tab is tapped in the tab bar)
        AppDriver.find(app.find("@id/mainTabs"), "直播").performClick();
        assertTrue(app.idleUntil(() -> app.server.subscribed("basketballlive"), 3000));
        app.server.pushScore("4002", 99, 98, null);
        assertTrue(app.idleUntil(() -> shows(page("@id/view_pager"), "99:98"), 3000));
        tapUntil("比赛", "曼城");
        assertNull(app.find("湖人"));
        // tomorrow: hot only at first (中超 is not hot), then all
        tapUntil(day(4), "国际米兰");
        assertNull(app.find("上海海港"));
        app.tap("@id/ivHotFilter");
        assertNotNull(app.find("上海海港"));
        // today again: a goal pushed on the socket changes the row and highlights it
        tapUntil(day(3), "曼城");
        assertTrue(app.idleUntil(() -> app.server.subscribed("football_list"), 3000));
        app.server.pushScore("3001", 3, 1, "70");
        assertTrue(app.idleUntil(() -> app.find("3:1") != null, 3000));
        View row = (View) app.find("3:1").getParent().getParent();
        assertTrue(row.isSelected());
        assertNotNull(AppDriver.find(row, "70'"));
        // basketball: NBA only at first, all after the switch; a pushed score changes the row
        tapUntil("篮球", "凯尔特人");
        app.server.pushScore("4002", 101, 98, null);
        assertTrue(app.idleUntil(() -> app.find("101") != null, 3000));
        tapUntil(day(4), "暂无赛事");
        app.tap("@id/l2");
        assertNotNull(app.find("广东"));
    }

    @Test
    public void followedMatchesListAndCountFollowsAndUnfollows() {
        tapUntil("比赛", "曼城");
        tapUntil("@id/ivFollow", "关注 1");
        tapUntil("篮球", "凯尔特人");
        tapUntil("@id/d1", "关注 2");
        // the followed list: football first, basketball after the switch
        tapUntil("关注 2", "曼城");
        assertNull(app.find("凯尔特人"));
        tapUntil("@id/ivSportSwitch", "凯尔特人");
        tapUntil("取消关注", "暂未关注赛事");
        assertNotNull(app.find("关注 1"));
        app.tap("篮球");
        assertFalse(app.find("@id/d1").isSelected());
    }

    @Test
    public void matchScreenShowsHeaderTabsSocketScoreAndFollows() {
        tapUntil("比赛", "曼城");
        app.tap("曼城");
        assertTrue(app.idleUntil(() -> app.find("@id/tv_title") != null && app.find("英超") != null, 3000));
        assertNotNull(app.find("阿森纳"));
        assertEquals(state.scheduleStart.format(DateTimeFormatter.ofPattern("MM-dd")) + " 19:30", ((android.widget.TextView) app.find("@id/tv_time")).getText().toString());
        assertNotNull(app.find("赛况"));
        assertTrue(app.idleUntil(() -> app.server.subscribed("app_fmatches_3001"), 3000));
        app.server.pushScore("3001", 3, 1, "70");
        assertTrue(app.idleUntil(() -> app.find("3:1") != null, 3000));
        assertNotNull(app.find("70'"));
        app.tap("@id/iv_follow");
        assertTrue(app.idleUntil(() -> app.find("@id/iv_follow").isSelected(), 3000));
        app.back();
        assertTrue(app.idleUntil(() -> app.find("关注 1") != null, 3000));
    }

    @Test
    public void leagueFilterPicksInvertedHotAndAllLeagues() {
        tapUntil("比赛", "曼城");
        tapUntil(day(4), "国际米兰");
        app.tap("@id/ivHotFilter");
        // all leagues inverted to none, which is refused, then one picked: only its match is listed
        tapUntil("筛选", "中超");
        app.tap("反选");
        app.tap("确定");
        assertEquals("请选择赛事类型", app.toast());
        app.tap("中超");
        tapUntil("确定", "上海海港");
        assertNull(app.find("国际米兰"));
        // hot leagues only
        tapUntil("筛选", "中超");
        app.tap("热门");
        tapUntil("确定", "国际米兰");
        assertNull(app.find("上海海港"));
    }

    @Test
    public void listSettingsHideAndShowTheCardsOfARowAndNameTheTeams() {
        tapUntil("比赛", "曼城");
        assertNotNull(app.find("@id/tvHomeRed"));
        for (boolean shown : new boolean[]{false, true}) {
            app.tap("设置");
            app.tap("红黄牌");
            app.tap("保存");
            assertEquals(shown, app.find("@id/tvHomeRed") != null);
            // and after the app is started again
            app.close();
            app.launch();
            tapUntil("比赛", "曼城");
            assertEquals(shown, app.find("@id/tvHomeRed") != null);
        }
        // 繁体 names the teams in traditional Chinese
        app.tap("设置");
        app.tap("繁体");
        app.tap("保存");
        assertNotNull(app.find("阿森納"));
    }

    @Test
    public void basketballRowsAndMatchScreenShowTheClockAfterAPush() {
        String quarter = MatchStatusText.quarterLabel(2);
        tapUntil("比赛", "曼城");
        tapUntil("篮球", "凯尔特人");
        assertNotNull(app.find(quarter + "6'"));
        assertTrue(app.idleUntil(() -> app.server.subscribed("basketballlive"), 3000));
        app.server.pushScore("4002", 50, 45, null);
        assertTrue(app.idleUntil(() -> app.find("50") != null, 3000));
        assertNotNull(app.find(quarter + "6'"));
        // the match screen shows the clock in minutes and seconds, before a push and after it
        app.tap("凯尔特人");
        assertTrue(app.idleUntil(() -> app.find(quarter + "0:6'") != null && app.server.subscribed("app_bmatches_4002"), 3000));
        app.server.pushScore("4002", 52, 45, null);
        assertTrue(app.idleUntil(() -> app.find("52:45") != null, 3000));
        assertNotNull(app.find(quarter + "0:6'"));
    }
}
