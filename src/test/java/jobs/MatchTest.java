package jobs;

import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.meltabex.station01.module.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import app.util.SpUtils;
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
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private State.User me;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        SpUtils.putBoolean(context, "privacy_status", true);
        app.launch();
        app.idleUntil(() -> app.current() instanceof MainActivity, 5000);
        app.tap("我的");
        app.tap("个人资料");
        app.tap("取消");
        app.tap("登录 / 注册");
        app.type("@id/etAccount", me.phone);
        app.type("@id/etPwd", "secret123");
        app.tap("@id/cbAgree");
        app.tap("@id/tvLogin");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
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
}
