/*
 * Each test starts the app through AppDriver and reaches the main screen, either by launching and
 * tapping 同意 or by starting already logged in. It then taps, swipes and types its way through news
 * lists, the Viewer tab and article screens. Results are checked in three ways: views found by
 * text or id, what the web views were given to load (read through Robolectric shadows), and how
 * often the server saw each request path. Every test gets a fresh driver and server state, and
 * @After stops the app.
 */
package jobs;

import android.webkit.WebView;
import android.widget.TextView;

import com.meltabex.station01.module.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News categories and articles with their likes and comments, the Recommend and Viewer tabs and replays, against the stand-in's news.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Requests the server has recorded for path, or 0 if it was never requested, so waits such as
     * calls(...) == 2 hold cleanly before the first call.
     */
    private int calls(String path) {
        return state.calls.getOrDefault(path, 0);
    }

    @Test
    public void newsCategoryListsPagesInAndOpensAnArticle() {
        app.launch();
        app.tap("同意");
        // The main screen appears only after the 同意 dialog is answered, so this waits up to 5000
        // ms rather than the 3000 used for lists.
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.showNews("1");
        assertTrue(app.idleUntil(() -> app.find("曼城主场逆转阿森纳") != null, 3000));
        // the banner holds the category's banner articles; the first page five articles
        assertNotNull(app.find("@id/bNewsBanner"));
        // 2评论 is the comment count of a first-page row, while 门将伤愈复出 belongs to a later page and
        // must be absent until one is loaded.
        assertNotNull(app.find("2评论"));
        assertNull(app.find("门将伤愈复出"));
        app.swipe("@id/vNewsSwipeRefreshLayout", true);
        // The first upward swipe asks for a second page; waiting until article_list has been
        // called twice makes sure it arrived before the next swipe looks for its rows.
        assertTrue(app.idleUntil(() -> calls("article_list") == 2, 3000));
        app.swipe("@id/vNewsSwipeRefreshLayout", true);
        assertNotNull(app.find("门将伤愈复出"));
        // pulled down: the first page again, in place of what was paged in
        app.swipe("@id/vNewsSwipeRefreshLayout", false);
        // Pulling down makes a third article_list request, and the wait needs both the count and
        // the paged row's removal because the list is replaced only when the response is handled.
        assertTrue(app.idleUntil(() -> calls("article_list") == 3 && app.find("门将伤愈复出") == null, 3000));
        // an article: its text, related articles and counts
        app.tap("西甲国家德比前瞻");
        assertTrue(app.idleUntil(() -> app.find("相关资讯") != null, 3000));
        // The article body is handed to the web view as a string, so it is read from the shadow's
        // last loadDataWithBaseURL data rather than from a loaded URL.
        assertTrue(shadowOf((WebView) app.find("@id/lwv_webview")).getLastLoadDataWithBaseURL().data.contains("皇马与巴萨本周末再度相遇"));
        assertNotNull(app.find("曼城主场逆转阿森纳"));
        // This article starts with no comments, unlike 曼城主场逆转阿森纳, which shows 2 in the next test.
        assertEquals("0", text("@id/tvCComments"));
    }

    @Test
    public void viewerTabListsRecordsByCategoryPagesAndOpensARecordAndItsVideo() {
        app.launch();
        app.tap("同意");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("观看");
        assertTrue(app.idleUntil(() -> app.find("篮球") != null && app.find("曼城") != null, 3000));
        // all records, five a page: the sixth and seventh come in on scroll
        assertNull(app.find("湖人"));
        app.swipe("@id/refreshLayout", true);
        app.swipe("@id/refreshLayout", true);
        assertNotNull(app.find("湖人"));
        app.tap("篮球");
        // After 篮球 is tapped the list reloads, so the test waits for the football row to leave
        // before checking the basketball one.
        assertTrue(app.idleUntil(() -> app.find("曼城") == null, 3000));
        assertNotNull(app.find("湖人"));
        app.tap("足球");
        assertTrue(app.idleUntil(() -> app.find("利物浦") != null, 3000));
        app.tap("利物浦");
        assertTrue(app.idleUntil(() -> app.find("利物浦vs切尔西 集锦") != null, 3000));
        assertEquals("1-1", text("@id/score"));
        app.tap("利物浦vs切尔西 集锦");
        // The highlight is loaded into @id/webView by URL, so the shadow's last loaded URL names
        // the chosen video.
        assertEquals("https://video.example/502/best.mp4", shadowOf((WebView) app.find("@id/webView")).getLastLoadedUrl());
        assertEquals("利物浦vs切尔西 集锦", text("@id/tvTitle"));
    }

    /**
     * Throws ClassCastException if id does not resolve to a TextView.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void likesAndCommentsOnAnArticleCountAndShow() {
        // A new user is registered on the server and the app starts already logged in as that
        // user, so no 同意 tap follows here.
        app.startLoggedIn(state.addUser("13800138000", "secret123"), "secret123");
        app.showNews("1");
        assertTrue(app.idleUntil(() -> app.find("曼城主场逆转阿森纳") != null, 3000));
        app.tap("曼城主场逆转阿森纳");
        // A comment count of 2 shows that the article screen has its counts from the server.
        assertTrue(app.idleUntil(() -> "2".equals(text("@id/tvCComments")), 3000));
        // like the article, then take it back
        app.tap("@id/ipinLayout");
        assertTrue(app.idleUntil(() -> "1".equals(text("@id/tvIpinCount")), 3000));
        assertTrue(app.find("@id/ipinLayout").isSelected());
        // The like is taken back through clIpinLayout, a different id from the one tapped to like.
        // The count goes 0, 1, 0, and ipinLayout's selected state follows it.
        app.tap("@id/clIpinLayout");
        assertTrue(app.idleUntil(() -> "0".equals(text("@id/tvIpinCount")), 3000));
        assertFalse(app.find("@id/ipinLayout").isSelected());
        // its comments: like one, an empty comment is not sent, a comment and a reply are
        app.tap("@id/tvCComments");
        assertTrue(app.idleUntil(() -> app.find("这场逆转太精彩了") != null, 3000));
        assertNotNull(app.find("展开1条评论"));
        app.tap("赞");
        assertTrue(app.idleUntil(() -> app.find("@id/star").isSelected(), 3000));
        assertEquals("1", text("@id/tv_star_num"));
        // The field is still empty here, so only a toast follows. The create_comment count of 1
        // checked later shows that only the 好球 comment was sent.
        app.tap("发送");
        assertEquals("请输入您的观点", app.toast());
        app.type("@id/exposure_chat", "好球");
        app.tap("发送");
        assertTrue(app.idleUntil(() -> app.find("好球") != null, 3000));
        assertEquals(1, calls("create_comment"));
        // The article had 2 comments; 好球 makes 3, and the reply to it makes 4.
        assertEquals("全部评论（3）", text("@id/tab_comment_num"));
        app.tap("回复");
        app.type("@id/exposure_chat", "谢谢");
        app.tap("发送");
        assertTrue(app.idleUntil(() -> app.find("展开1条评论") != null && calls("quote_comment") == 1, 3000));
        assertEquals("全部评论（4）", text("@id/tab_comment_num"));
        // the category's list counts them too
        app.back();
        // Two backs leave the comments and the article, and the category row then counts 4
        // comments where it showed 2.
        app.back();
        assertNotNull(app.find("4评论"));
    }
}
