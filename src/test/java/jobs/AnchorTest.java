/*
 * Drives the app under Robolectric through AppDriver: a user is added to the server's State and
 * logged in before each test, and the app is stopped after it. Each follow tap is checked in three
 * places: the follow icon's selected state, the shown fan count and State.User.followedAnchors on
 * the server.
 */
package jobs;

import android.widget.TextView;

import com.meltabex.station01.module.recommend.AnchorInfoActivity;
import com.meltabex.station01.module.recommend.HotAnchorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hot anchors' ranking (opened with a plain Intent: nothing in the app opens it) and an anchor's page, with follows. */
@RunWith(RobolectricTestRunner.class)
public class AnchorTest {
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

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void openRanking() {
        assertTrue(app.start(HotAnchorActivity.class.getName()) instanceof HotAnchorActivity);
        // The ranking fills in after it starts, so this wait for the top anchor's name guards
        // every later read.
        assertTrue(app.idleUntil(() -> app.find("英超老张") != null, 3000));
    }

    @Test
    public void rankingFollowsAnAnchorWhosePageShowsLiveAndScheduleAndUnfollows() {
        openRanking();
        // most fans first: three in the head, the fourth in the list
        assertEquals("篮球小王", text("@id/tv_name_second"));
        // Rank 4 is the first row of the list, because the three highest anchors sit in the
        // header.
        assertEquals("4", text("@id/tvRank"));
        assertEquals("西甲阿强", text("@id/tvNickname"));
        app.tap("@id/iv_follow_first");
        // Following the top anchor raises its fans from 1200 to 1201 and adds its id, 9001, on the
        // server.
        assertTrue(app.idleUntil(() -> "1201".equals(text("@id/tv_num_first")), 3000));
        assertTrue(app.find("@id/iv_follow_first").isSelected());
        assertTrue(me.followedAnchors.contains(9001));

        app.tap("英超老张");
        assertTrue(app.idleUntil(() -> app.current() instanceof AnchorInfoActivity && app.find("英超 曼城 VS 阿森纳") != null, 3000));
        assertNotNull(app.find("阿森纳"));
        assertEquals("粉丝：1201", text("@id/tv_anchor_info_follower_num"));
        assertTrue(app.find("@id/iv_anchor_follow_btn").isSelected());
        app.tap("@id/iv_anchor_follow_btn");
        assertTrue(app.idleUntil(() -> !app.find("@id/iv_anchor_follow_btn").isSelected(), 3000));
        assertFalse(me.followedAnchors.contains(9001));

        // leaving unfollowed asks first; the ranking, opened again, agrees
        app.tap("返回");
        // 退出 answers the question, and back then closes this ranking, so the checks below come
        // from a newly started one.
        app.tap("退出");
        app.back();
        openRanking();
        assertEquals("1200", text("@id/tv_num_first"));
        assertFalse(app.find("@id/iv_follow_first").isSelected());
    }

    @Test
    public void unfollowingInTheRankingCountsDownAndLeavesTheFollowList() {
        // These follows are set after login but before the ranking opens, so its first load shows
        // both anchors as followed.
        me.followedAnchors.add(9001);
        me.followedAnchors.add(9003);
        openRanking();
        assertTrue(app.find("@id/ivFollow").isSelected());
        assertEquals("301", text("@id/tvNum"));
        app.tap("@id/ivFollow");
        assertTrue(app.idleUntil(() -> "300".equals(text("@id/tvNum")), 3000));
        assertEquals("已取消关注", app.toast());
        assertFalse(app.find("@id/ivFollow").isSelected());
        app.back();
        // The follow list under 我的 must keep the top anchor and drop the one just unfollowed.
        app.tap("我的");
        app.tap("我的关注");
        assertTrue(app.idleUntil(() -> app.find("英超老张") != null, 3000));
        assertNull(app.find("西甲阿强"));
    }
}
