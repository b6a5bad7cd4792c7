package jobs;

import com.meltabex.station01.module.chat.P2PActivity;
import com.meltabex.station01.module.chat.saerchResult.SearchChatListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat history search and global search, over the local database and the stand-in's groups. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private State.User me;
    private State.User wang;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        wang = state.addUser("13900139000", "secret123");
        wang.nickname = "老王";
        state.makeFriends(me, wang);
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** 老王 says these; the Recent tab shows his chat. */
    private void wangSays(String... texts) {
        for (String text : texts) {
            app.server.sendAs(wang, me, "txt", text, null);
        }
        String last = texts[texts.length - 1];
        assertTrue(app.idleUntil(() -> app.find(last) != null, 3000));
    }

    @Test
    public void aChatsHistoryFindsAWordAndOpensTheHistoryAroundIt() {
        wangSays("明天看球吗", "好的", "看球去");
        app.tap("老王");
        assertTrue(app.current() instanceof P2PActivity);
        app.tap("@id/ivDetails");
        app.tap("查找聊天记录");
        app.type("@id/etContent", "看球");
        app.search("@id/etContent");
        assertNotNull(app.find("明天看球吗"));
        assertNotNull(app.find("看球去"));
        assertNull(app.find("好的"));
        app.tap("明天看球吗");
        assertTrue(app.current() instanceof SearchChatListActivity);
        assertNotNull(app.find("好的"));
    }
}
