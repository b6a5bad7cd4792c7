package jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.meltabex.station01.module.ballInfo.BallInfoActivity;
import com.meltabex.station01.module.recommend.MoreHotLiveActivity;
import com.meltabex.station01.module.replay.ReplayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Recommend tab: its banner, hot matches and live grid, and what they open, against the stand-in's rooms, matches and news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecommendTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();

    @After
    public void stop() {
        app.stop();
    }

    private void openRecommend() {
        app.startLoggedIn(state.addUser("13800138000", "secret123"), "secret123");
        app.tap("推荐");
        assertTrue(app.idleUntil(() -> app.find("英超老张") != null, 3000));
    }

    /** The pager's page in view (its pages stand side by side). */
    private View page() {
        ViewPager pager = (ViewPager) app.find("@id/viewPager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void recommendTabOpensLiveRoomsReplaysAndMoreBySport() {
        openRecommend();
        // the banner turns to a live room's match; hot matches by start time; the grid's live rooms and replays
        app.elapse(3500);
        assertNotNull(app.find("英超 曼城 vs 阿森纳"));
        assertNotNull(app.find("凯尔特人"));
        assertNotNull(app.find("英超 曼城 VS 阿森纳"));
        app.tap("英超老张");
        Activity room = app.current();
        assertTrue(room instanceof BallInfoActivity);
        Intent intent = room.getIntent();
        assertEquals("3001", intent.getStringExtra("id"));
        assertEquals("801", intent.getStringExtra("memberId"));
        assertEquals(3, intent.getIntExtra("state", 0));
        assertEquals("1", intent.getStringExtra("type"));
        assertNotNull(intent.getStringExtra("url"));
        app.back();
        app.tap("确定");
        // more: one page a sport
        app.tap("更多");
        assertTrue(app.idleUntil(() -> app.current() instanceof MoreHotLiveActivity && app.find("篮球小王") != null, 3000));
        app.tap("篮球");
        assertNotNull(AppDriver.find(page(), "湖人vs勇士 集锦"));
        assertNull(AppDriver.find(page(), "英超老张"));
        app.tap("综合");
        assertNotNull(AppDriver.find(page(), "暂无数据"));
        app.back();
        app.swipe("@id/recyclerView", true);
        app.tap("利物浦vs切尔西 全场回放");
        assertTrue(app.current() instanceof ReplayActivity);
        assertEquals("https://video.example/502/full.mp4", app.current().getIntent().getStringExtra("url"));
        assertEquals(5021, app.current().getIntent().getIntExtra("id", 0));
        app.tap("返回");
    }

    /** The main screen tells its pages the selected tab; the Recommend tab reloads when it is selected again, not when another is. */
    @Test
    public void selectingTheRecommendTabAgainReloadsIt() {
        openRecommend();
        app.idle();
        int loads = state.calls.get("new_index");
        app.tap("直播");
        assertEquals(loads, (int) state.calls.get("new_index"));
        app.tap("推荐");
        assertTrue(app.idleUntil(() -> state.calls.get("new_index") == loads + 1, 3000));
    }
}
