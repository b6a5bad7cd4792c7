/*
 * Checks the main screen's guide overlays on a fresh launch. Tv_next dismisses the home guide, and
 * the Live tab then shows its own guide. Once that guide is dismissed with 我知道了, it does not come
 * back when the tab is left and opened again.
 */
package jobs;

import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.widget.GuideHomeLive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.SpUtils;
import support.AppDriver;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's guides: the home guide first, then a tab's guide on its first visit until it is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final AppDriver app = new AppDriver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aTabsGuideShowsOnItsFirstVisitAndNotAfterItIsDismissed() {
        // Privacy consent is stored before launch so that startup can reach MainActivity.
        SpUtils.putBoolean(RuntimeEnvironment.getApplication(), "privacy_status", true);
        app.launch();
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("@id/tv_next");
        app.tap("直播");
        // The check two levels up confirms the button belongs to the Live tab's guide and not to
        // another overlay.
        assertTrue(app.find("我知道了").getParent().getParent() instanceof GuideHomeLive);
        app.tap("我知道了");
        assertNull(app.find("我知道了"));
        // Switching to 消息 and back tests a revisit, not just a redraw.
        app.tap("消息");
        app.tap("直播");
        assertNull(app.find("我知道了"));
    }
}
