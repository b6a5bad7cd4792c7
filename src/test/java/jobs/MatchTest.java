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

    /** The date tab of the score lists index days from today (3 is today). */
    private String day(int index) {
        return com.meltabex.station01.module.match.Score_extKt.getDateList().get(index).getDate();
    }

    @Test
    public void matchTabListsScoresByDayFiltersHotAndShowsAPushedGoal() {
        app.tap("比赛");
        assertTrue(app.idleUntil(() -> app.find("曼城") != null, 3000));
        assertNull(app.find("湖人"));
        // tomorrow: hot only at first (中超 is not hot), then all
        app.tap(day(4));
        assertTrue(app.idleUntil(() -> app.find("国际米兰") != null, 3000));
        assertNull(app.find("上海海港"));
        app.tap("@id/ivHotFilter");
        assertNotNull(app.find("上海海港"));
        // today again: a goal pushed on the socket changes the row and highlights it
        app.tap(day(3));
        assertTrue(app.idleUntil(() -> app.find("曼城") != null, 3000));
        app.server.pushScore("3001", 3, 1, "70");
        assertTrue(app.idleUntil(() -> app.find("3:1") != null, 3000));
        View row = (View) app.find("3:1").getParent().getParent();
        assertTrue(row.isSelected());
        assertNotNull(AppDriver.find(row, "70'"));
        // basketball: NBA only at first, all after the switch; a pushed score changes the row
        app.tap("篮球");
        assertTrue(app.idleUntil(() -> app.find("凯尔特人") != null, 3000));
        app.server.pushScore("4002", 99, 98, null);
        assertTrue(app.idleUntil(() -> app.find("99") != null, 3000));
        app.tap(day(4));
        assertTrue(app.idleUntil(() -> app.find("暂无赛事") != null, 3000));
        app.tap("@id/l2");
        assertNotNull(app.find("广东"));
    }

    @Test
    public void followedMatchesListAndCountFollowsAndUnfollows() {
        app.tap("比赛");
        assertTrue(app.idleUntil(() -> app.find("曼城") != null, 3000));
        app.tap("@id/ivFollow");
        assertTrue(app.idleUntil(() -> app.find("关注 1") != null, 3000));
        app.tap("篮球");
        assertTrue(app.idleUntil(() -> app.find("凯尔特人") != null, 3000));
        app.tap("@id/d1");
        assertTrue(app.idleUntil(() -> app.find("关注 2") != null, 3000));
        // the followed list: football first, basketball after the switch
        app.tap("关注 2");
        assertTrue(app.idleUntil(() -> app.find("曼城") != null, 3000));
        assertNull(app.find("凯尔特人"));
        app.tap("@id/ivSportSwitch");
        assertTrue(app.idleUntil(() -> app.find("凯尔特人") != null, 3000));
        app.tap("取消关注");
        assertTrue(app.idleUntil(() -> app.find("暂未关注赛事") != null, 3000));
        assertNotNull(app.find("关注 1"));
        app.tap("篮球");
        assertFalse(app.find("@id/d1").isSelected());
    }

    @Test
    public void matchScreenShowsHeaderTabsSocketScoreAndFollows() {
        app.tap("比赛");
        assertTrue(app.idleUntil(() -> app.find("曼城") != null, 3000));
        app.tap("曼城");
        assertTrue(app.idleUntil(() -> app.find("@id/tv_title") != null && app.find("英超") != null, 3000));
        assertNotNull(app.find("阿森纳"));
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
}
