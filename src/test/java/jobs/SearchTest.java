/*
 * A user logs in, alongside 老王 (a friend) and 小李 (not a friend), and the server sends messages as
 * 老王 or 小李 over the socket. The tests walk a friend's chat-history search, a group's history by
 * member, file and picture, the global search with its more links, multi-select forwarding,
 * deleting and collecting, and searches with no match. openWangsGroup creates the group on the
 * server and then relaunches the app so the group is fetched before any message is sent. Checks
 * read screen text, the current activity, server request counts and the local message and
 * collection database.
 */
package jobs;

import android.Manifest;

import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.chat.ForwardActivity;
import com.meltabex.station01.module.chat.P2PActivity;
import com.meltabex.station01.module.chat.TeamChatActivity;
import com.meltabex.station01.module.chat.group.GroupDetailsActivity;
import com.meltabex.station01.module.chat.search.SearchAllActivity;
import com.meltabex.station01.module.chat.search.SearchChatResultActivity;
import com.meltabex.station01.module.chat.saerchResult.SearchChatListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat history search and global search, over the local database and the stand-in's groups. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    /**
     * Set in logIn; JUnit builds a new instance for every test, so each test has fresh users.
     */
    private State.User me;
    private State.User wang;
    private State.User li;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        wang = state.addUser("13900139000", "secret123");
        wang.nickname = "老王";
        li = state.addUser("13700137000", "secret123");
        li.nickname = "小李";
        // Only 老王 becomes a friend; 小李 is reached only through the group.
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
        // At least one text is needed; with none, index -1 throws. Only the last text is awaited.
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
        // 看球 matches two of the three messages, so 好的 must not be listed.
        assertNull(app.find("好的"));
        app.tap("明天看球吗");
        assertTrue(app.current() instanceof SearchChatListActivity);
        // Opening a result shows the history around it, so 好的 is back.
        assertNotNull(app.find("好的"));
        // titled with the friend, also for a message that he sent
        assertEquals("老王", ((android.widget.TextView) app.find("@id/tv_title")).getText().toString());
    }

    /** 老王's group 球迷群 with me and 小李 in it, opened from the Recent tab after these messages of his. */
    private State.Group openWangsGroup(String... texts) {
        State.Group group = state.addGroup(wang, "球迷群");
        state.addMember(group, me.uid);
        state.addMember(group, li.uid);
        // The group was made on the server after login, so the app is closed and relaunched.
        // Messages are sent only once the user is online and lists_group has been requested.
        app.close();
        app.launch();
        assertTrue(app.idleUntil(() -> app.server.online(me.uid) && state.calls.containsKey("lists_group"), 5000));
        app.idle();
        for (String text : texts) {
            app.server.sendToGroup(wang, group, "txt", text, null);
        }
        assertTrue(app.idleUntil(() -> app.find("球迷群") != null, 3000));
        app.tap("球迷群");
        assertTrue(app.current() instanceof TeamChatActivity);
        return group;
    }

    private void openGroupHistorySearch() {
        app.tap("@id/ivDetails");
        assertTrue(app.idleUntil(() -> app.current() instanceof GroupDetailsActivity && app.find("查找聊天记录") != null, 3000));
        app.tap("查找聊天记录");
    }

    @Test
    public void aGroupsHistoryByMemberItsFilesDownloadedWhenOpenedAndItsPictures() {
        // report.txt holds the UTF-8 bytes of 赛程 so the download can be compared byte for byte at
        // the end.
        state.objects.put("report.txt", "赛程".getBytes(StandardCharsets.UTF_8));
        state.objects.put("p.png", new byte[]{1});
        State.Group group = openWangsGroup("今晚八点");
        app.server.sendToGroup(li, group, "txt", "收到", null);
        // A file message carries its URL as content and its name, size and type as a JSON extra.
        app.server.sendToGroup(wang, group, "file", state.apiUrl + "report.txt",
                "{\"fileName\":\"report.txt\",\"fileSize\":\"1KB\",\"fileType\":\"txt\"}");
        app.server.sendToGroup(wang, group, "img", state.apiUrl + "p.png", null);
        // Waiting for 小李's 收到 means the messages sent before it have had time to arrive too.
        assertTrue(app.idleUntil(() -> app.find("收到") != null, 3000));
        openGroupHistorySearch();

        app.tap("群成员");
        assertTrue(app.idleUntil(() -> app.find("小李") != null, 3000));
        app.tap("老王");
        assertNotNull(app.find("今晚八点"));
        assertNotNull(app.find("[文件]"));
        // The member filter lists only 老王's messages, his file among them as [文件], so 小李's 收到 is
        // left out.
        assertNull(app.find("收到"));
        app.back();
        app.back();

        // The storage permission is granted before the file tab is opened.
        app.grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.tap("文件");
        File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("downFile"), "report.txt");
        // The file is absent beforehand, so its presence afterwards comes from opening it.
        assertTrue(!local.exists());
        app.tap("report.txt");
        assertTrue(app.idleUntil(local::exists, 5000));
        assertEquals("赛程", new String(readAll(local), StandardCharsets.UTF_8));
        app.back();

        app.tap("图片和视频");
        assertNotNull(app.find("@id/iv_img"));
    }

    /**
     * The checked IOException is rethrown unchecked, with the cause kept, so the test fails with
     * it.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pressing back repeats until the current activity is an instance of screen; there is no limit
     * on the number of presses.
     */
    private void backTo(Class<?> screen) {
        while (!screen.isInstance(app.current())) {
            app.back();
        }
    }

    /** From the Recent tab, a global search for word. */
    private void searchAll(String word) {
        app.tap("搜索");
        assertTrue(app.current() instanceof SearchAllActivity);
        app.type("@id/etContent", word);
        app.search("@id/etContent");
        // Idling after the search lets the server results, such as search_group, arrive before
        // anything is checked.
        app.idle();
    }

    @Test
    public void aGlobalSearchFindsContactsGroupsAndChatsEachMoreLinkListsItsKindAndAResultOpensItsChat() {
        openWangsGroup("老王请客");
        backTo(MainActivity.class);
        searchAll("老王");
        String wangsId = "919直播号：" + wang.username;
        assertNotNull(app.find(wangsId));
        // The 3 counts the group's members: 老王, who made it, plus the two added.
        assertNotNull(app.find("球迷群(3)"));
        // The group matches through its member 老王, not through its name.
        assertNotNull(app.find("包含：老王"));
        assertTrue(state.calls.containsKey("search_group"));
        // 老王请客 is the one message containing 老王.
        assertNotNull(app.find("1条相关聊天记录"));

        app.tap("查看更多联系人");
        app.tap(wangsId);
        assertTrue(app.current() instanceof P2PActivity);
        // The chat is titled with the nickname, not with the username that the result row showed.
        assertEquals("老王", shown("@id/tvTitle"));
        backTo(SearchAllActivity.class);

        app.tap("查看更多群聊");
        app.tap("球迷群");
        assertTrue(app.current() instanceof TeamChatActivity);
        backTo(SearchAllActivity.class);

        app.tap("查看更多聊天记录");
        app.tap("1条相关聊天记录");
        assertTrue(app.current() instanceof SearchChatResultActivity);
        app.tap("老王请客");
        assertTrue(app.current() instanceof TeamChatActivity);
        backTo(SearchAllActivity.class);

        app.tap("球迷群(3)");
        assertTrue(app.current() instanceof TeamChatActivity);
    }

    /** From the Recent tab: 老王's chat, its details, a history search for 看球, and the history around 明天看球吗. */
    private void openHistoryAroundAFoundMessage() {
        wangSays("明天看球吗", "好的", "看球去");
        app.tap("老王");
        app.tap("@id/ivDetails");
        app.tap("查找聊天记录");
        app.type("@id/etContent", "看球");
        app.search("@id/etContent");
        app.tap("明天看球吗");
        assertTrue(app.current() instanceof SearchChatListActivity);
    }

    /** Long-presses 好的, picks 多选, and also selects the row above it (看球去). */
    private void selectTwo() {
        app.longTap("好的");
        app.tap("多选");
        app.elapse(300);
        // After 300 ms have elapsed, tapping view_select adds a second message to the long-pressed
        // 好的, so two are counted.
        app.tap("@id/view_select");
        assertEquals("已选择2条消息", ((android.widget.TextView) app.find("@id/tv_selected_count")).getText().toString());
    }

    private java.util.List<String> stored() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Reads the messages stored locally under the key "friend" plus 老王's uid.
        for (MsgBean msg : DbDao.Companion.getInstance(RuntimeEnvironment.getApplication()).getMsgsByKey("friend" + wang.uid)) {
            texts.add(msg.getContent());
        }
        return texts;
    }

    @Test
    public void inAHistoryResultSeveralAreForwardedOrDeletedAndOneIsCollected() {
        openHistoryAroundAFoundMessage();
        app.longTap("好的");
        app.tap("收藏");
        assertEquals("收藏成功", app.toast());
        // Collecting writes to the local collections, where a search for 好的 finds exactly one.
        assertEquals(1, DbDao.Companion.getInstance(RuntimeEnvironment.getApplication()).searchCollections("好的").size());

        selectTwo();
        app.tap("转发");
        assertTrue(app.current() instanceof ForwardActivity);
        // The forwarded messages travel as one comma-separated extra with two entries.
        assertEquals(2, app.current().getIntent().getStringExtra("forwards").split(",").length);
        backTo(SearchChatListActivity.class);

        selectTwo();
        // The first 删除 acts on the selection; the second confirms it.
        app.tap("删除");
        app.tap("删除");
        assertNull(app.find("好的"));
        assertNull(app.find("看球去"));
        assertNotNull(app.find("明天看球吗"));
        // The deletion reaches the database too: only 明天看球吗 is still stored under that chat.
        assertEquals(java.util.List.of("明天看球吗"), stored());
        backTo(MainActivity.class);
        // With its two later messages deleted, the Recent tab shows 明天看球吗 as the chat's last
        // message.
        assertNotNull(app.find("明天看球吗"));
    }

    private String shown(String target) {
        return ((android.widget.TextView) app.find(target)).getText().toString();
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        wangSays("明天看球吗");
        app.tap("老王");
        app.tap("@id/ivDetails");
        app.tap("查找聊天记录");
        app.type("@id/etContent", "篮球");
        app.search("@id/etContent");
        // The chat-history search shows its no-match text in tv_result.
        assertEquals("没有找到与篮球相关的聊天记录", shown("@id/tv_result"));

        backTo(MainActivity.class);
        searchAll("篮球");
        assertTrue(state.calls.containsKey("search_group"));
        // The global search shows its own no-match text in tvEmpty, and no group section is shown.
        assertEquals("没有找到与篮球相关的结果", shown("@id/tvEmpty"));
        assertNull(app.find("@id/chatGroup"));
    }
}
