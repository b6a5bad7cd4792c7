/*
 * The tests reach the Recommend tab from a fresh launch and scroll its grid, and a tapped replay
 * then opens ReplayActivity. The player view @id/M0 is inspected through private GSYVideoPlayer
 * fields read by reflection, giving its URL and state. A row counts as playing when its layout
 * holds the 正在播放 label. The second test puts an extra live-room entry into the list shared with
 * the replay screen, then checks that the replay list leaves it out and that leaving the screen
 * empties the shared list.
 */
package jobs;

import android.view.View;

import com.meltabex.station01.entity.LiveDetailsBean;
import com.meltabex.station01.extension.ShareElementsKt;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.replay.ReplayActivity;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import androidx.recyclerview.widget.RecyclerView;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Replays: the chosen video plays and another from the list replaces it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReplayTest {
    private final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    private void start() {
        app.launch();
        app.tap("同意");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("推荐");
        assertTrue(app.idleUntil(() -> app.find("英超老张") != null, 3000));
        // The upward swipe brings the grid's replay rows into view, so tests can tap them.
        app.swipe("@id/recyclerView", true);
    }

    private Object player(String field) throws ReflectiveOperationException {
        Field value = GSYVideoPlayer.class.getDeclaredField(field);
        value.setAccessible(true);
        return value.get(app.find("@id/M0"));
    }

    /** Whether the row of that title shows 正在播放. */
    private boolean playing(String title) {
        // The label must sit in the same parent as the title's view; a label elsewhere in the row
        // is not found.
        return AppDriver.find((View) app.find(title).getParent(), "正在播放") != null;
    }

    @Test
    public void replayPlaysTheChosenVideoAndSwitchesToAnotherFromItsList() throws Exception {
        start();
        app.tap("曼城vs阿森纳 集锦");
        assertTrue(app.current() instanceof ReplayActivity);
        assertEquals("https://video.example/501/best.mp4", player("mUrl"));
        // The player has been given the video but is still in its preparing state.
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PREPAREING, player("mCurrentState"));
        assertTrue(playing("曼城vs阿森纳 集锦"));
        assertFalse(playing("利物浦vs切尔西 集锦"));
        assertNotNull(app.find("全屏"));
        app.tap("利物浦vs切尔西 集锦");
        // Tapping another row in the list replaces the URL on the same player view rather than
        // opening a new screen.
        assertEquals("https://video.example/502/best.mp4", player("mUrl"));
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PREPAREING, player("mCurrentState"));
        assertTrue(playing("利物浦vs切尔西 集锦"));
        assertFalse(playing("曼城vs阿森纳 集锦"));
    }

    @Test
    public void theListHoldsOnlyReplaysAndLeavingEmptiesWhatWasShared() {
        start();
        // the Recommend grid shares its live rooms (video_type 0) with its replays
        LiveDetailsBean live = new LiveDetailsBean();
        live.setTitle("英超老张的直播");
        // The entry is added after start(), once the grid has filled the shared list, so
        // ReplayActivity sees it when it opens.
        ShareElementsKt.getShareElements().add(live);
        app.tap("曼城vs阿森纳 集锦");
        assertNull(app.find("英超老张的直播"));
        assertEquals(14, ((RecyclerView) app.find("@id/o5")).getAdapter().getItemCount());
        app.tap("返回");
        // Leaving through 返回 clears the shared list, so the next opening starts from what the grid
        // shares again.
        assertTrue(ShareElementsKt.getShareElements().isEmpty());
        // opened again, the list is not doubled
        app.tap("利物浦vs切尔西 全场回放");
        // The same count as before shows the reopened list was not appended to the old one.
        assertEquals(14, ((RecyclerView) app.find("@id/o5")).getAdapter().getItemCount());
    }
}
