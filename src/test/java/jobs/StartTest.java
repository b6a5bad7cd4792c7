/*
 * Drives the app from a cold launch under Robolectric through an AppDriver and checks what the
 * first start leaves behind: the privacy consent flag, the main screen and its tabs, the chat-room
 * status and config values fetched from the driver's server, and the update prompt. Each test sets
 * the server's state and any stored consent before launch(), so the launch sees them. The network
 * work finishes on background loopers, so checks wait through idleUntil with a timeout rather than
 * reading once.
 */
package jobs;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.station01.entity.AppChatStatusData;
import com.meltabex.station01.module.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.PrivacyAgreementDialog;
import app.dialog.UpdateDialog;
import app.util.PrefsUtil;
import app.util.SpUtils;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start of the app: the privacy dialog, the main screen, config and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, so SpUtils and PrefsUtil read the same preferences that the app
     * writes.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    /**
     * Stops the driver after each test so that no screens or server state carry over into the next
     * one.
     */
    @After
    public void stop() {
        app.stop();
    }

    /**
     * Polls for up to 5000 ms and returns false on timeout, so the assertTrue around it fails
     * instead of hanging.
     */
    private boolean mainShown() {
        return app.idleUntil(() -> app.current() instanceof MainActivity, 5000);
    }

    @Test
    public void firstStartAgreeStoresConsentAndOpensTheMainScreen() {
        // Nothing is stored under privacy_status yet, so this first launch shows the privacy
        // dialog.
        app.launch();
        assertTrue(app.dialog() instanceof PrivacyAgreementDialog);
        app.tap("同意");
        assertTrue(SpUtils.getBoolean(context, "privacy_status", false));
        assertTrue(mainShown());
        // The status object is stored only after the chatroom_status response arrives, which is
        // why this waits instead of reading once.
        assertTrue(app.idleUntil(() -> PrefsUtil.readObject(context, "app_cache_status",
                AppChatStatusData.AppChatStatusBean.class) != null, 5000));
        assertTrue(app.server.state().calls.containsKey("chatroom_status"));
        assertTrue(((LinearLayout) app.find("@id/mainTabs")).getChildCount() > 0);
    }

    @Test
    public void firstStartDenyClosesTheApp() {
        app.launch();
        app.tap("不同意");
        // Denying leaves no current activity, and the flag still reads false, so consent was never
        // stored as true.
        assertNull(app.current());
        assertFalse(SpUtils.getBoolean(context, "privacy_status", false));
    }

    @Test
    public void laterStartSkipsTheDialog() {
        // With consent already stored, the launch goes straight to the main screen.
        SpUtils.putBoolean(context, "privacy_status", true);
        app.launch();
        assertNull(app.dialog());
        assertTrue(mainShown());
    }

    @Test
    public void configIsStoredAndAnEqualVersionShowsNoUpdate() {
        // Distinct values (321, 7, 9) let each stored preference be traced back to its own server
        // field.
        app.server.state().groupMemberLimit = 321;
        app.server.state().forwardMessageCount = 7;
        app.server.state().forwardChatCount = 9;
        SpUtils.putBoolean(context, "privacy_status", true);
        app.launch();
        assertTrue(mainShown());
        assertTrue(app.idleUntil(() -> SpUtils.getInt(context, "group_member_limit", 0) == 321, 5000));
        // The two forward counts are read without waiting, so this assumes they are stored no
        // later than group_member_limit.
        assertEquals(7, SpUtils.getInt(context, "forward_msg_count", 0));
        assertEquals(9, SpUtils.getInt(context, "forward_chat_count", 0));
        assertTrue(app.idleUntil(() -> app.server.state().calls.containsKey("get_version"), 5000));
        // Lets the get_version response run, so a null dialog means no prompt was raised, not just
        // that it came late.
        app.idle();
        assertNull(app.dialog());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWithItsText() {
        app.server.state().version = "1.0.1";
        app.server.state().versionContent = "修复了一些问题";
        SpUtils.putBoolean(context, "privacy_status", true);
        app.launch();
        assertTrue(app.idleUntil(() -> app.dialog() instanceof UpdateDialog, 5000));
        // The dialog's text is the server's versionContent.
        assertEquals("修复了一些问题", ((TextView) app.find("@id/tvContent")).getText().toString());
    }

    @Test
    public void tappingTheMeTabShowsTheUserCentre() {
        SpUtils.putBoolean(context, "privacy_status", true);
        app.launch();
        assertTrue(mainShown());
        app.tap("我的");
        assertTrue(app.find("@id/layout_i_user_info") != null);
    }
}
