/*
 * Robolectric tests drive the logged-in app through the Contact tab with AppDriver taps and
 * typing, then check both the screen and the server state that app.server exposes. Each test
 * begins in logIn, which creates three users and logs the first one in, and ends in stop. Users,
 * friendships, requests, groups and desktop logins are seeded directly in State, and the other
 * users act through app.server calls such as agreeAs or askToJoin. Server effects are read back
 * from State fields like applies, remarks, tags, groupApplies and the calls counters. Server
 * replies arrive asynchronously, so waits use idleUntil with millisecond timeouts rather than
 * fixed steps.
 */
package jobs;

import android.Manifest;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.chat.P2PActivity;

import org.calnodex.activit.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.widget.LetterDecoration;
import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Contact tab: friend requests, friends, remarks, tags, groups and QR codes, with other users
 * acting through the stand-in. On a phone's screen size, so that the Contact tab shows its header
 * and two friends at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ContactTest {
    /**
     * app owns the running app and its server, and state comes from that same server, so whatever
     * a test seeds is what the app fetches.
     */
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    /**
     * me is the logged-in user; wang and amy are the other users, and their nicknames are the
     * texts the tests tap and look for.
     */
    private State.User me;
    private State.User wang;
    private State.User amy;

    @Before
    public void logIn() {
        // All three users share one password, but only me is logged in, using that same password
        // in startLoggedIn.
        me = state.addUser("13800138000", "secret123");
        wang = state.addUser("13900139000", "secret123");
        wang.nickname = "Wang";
        amy = state.addUser("13700137000", "secret123");
        amy.nickname = "Amy";
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Pops screens one at a time until MainActivity is on top, so a test can return to the tabs
     * however deep it navigated.
     */
    private void backToMain() {
        while (!(app.current() instanceof MainActivity)) {
            app.back();
        }
    }

    /** From the Contact tab's add menu: scan a QR code that says text, by the camera or in a picked picture. */
    private void scan(String text, boolean camera) {
        app.tap("通讯录");
        app.tap("添加");
        app.grant(Manifest.permission.CAMERA);
        app.tap("扫一扫");
        // With the camera, the scanner reads text from the preview and the method returns there;
        // otherwise the album button is tapped and a picture carrying the code is picked.
        if (camera) {
            app.cameraSees(text);
            return;
        }
        app.tap("相册");
        app.pickQrCode(text);
    }

    @Test
    public void aRequestWithItsMessageOnceAgreedMakesFriendsListedByLetter() {
        // Amy is a friend beforehand, so the list has a second entry that sorts before Wang.
        state.makeFriends(me, amy);
        app.tap("通讯录");
        app.tap("添加");
        app.tap("添加好友");
        // Only the prefix "Wan" is typed, and the match is awaited for up to 3000 ms because
        // results come from the server.
        app.type("@id/etContent", "Wan");
        assertTrue(app.idleUntil(() -> app.find("Wang") != null, 3000));
        app.tap("Wang");
        app.tap("添 加 好 友");
        app.type("@id/msgEdit", "我是小明");
        app.tap("发送");
        // The request reaches the server with its message but does not make the users friends;
        // only wang's agreement does that.
        assertEquals("我是小明", state.applyBetween(me.uid, wang.uid).message);
        assertFalse(state.areFriends(me.uid, wang.uid));

        // agreeAs acts as wang on the server, and the refreshed list is awaited after returning to
        // MainActivity.
        app.server.agreeAs(wang, me);
        backToMain();
        assertTrue(app.idleUntil(() -> app.find("Wang") != null, 3000));
        RecyclerView list = (RecyclerView) app.find("@id/recyclerView");
        // The first item decoration is taken as the LetterDecoration. getGroupName gives the
        // section letter for an adapter position, so position 1 (Amy) gives "A" and position 2
        // (Wang) gives "W".
        LetterDecoration letters = (LetterDecoration) list.getItemDecorationAt(0);
        // Row 0 is the header (新的朋友, 群聊, 标签); then the friends, each under its letter.
        assertEquals("Amy", ((TextView) list.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
        assertEquals("A", letters.getGroupName(1));
        assertEquals("Wang", ((TextView) list.getChildAt(2).findViewById(R.id.nickname)).getText().toString());
        assertEquals("W", letters.getGroupName(2));
        assertNotNull(app.find("@id/sideBar"));
    }

    @Test
    public void withoutNetworkTheContactTabShowsTheSavedFriends() {
        state.makeFriends(me, wang);
        app.tap("通讯录");
        // The wait also requires the local database to hold base users, so a saved copy exists
        // before the server goes down.
        assertTrue(app.idleUntil(() -> app.find("Wang") != null && !DbDao.Companion.getInstance(RuntimeEnvironment.getApplication()).getBaseUsers().isEmpty(), 3000));
        // Closing the app, stopping the server and relaunching leaves the saved friends as the
        // only source for the list.
        app.close();
        app.server.stop();
        app.launch();
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("通讯录");
        assertTrue(app.idleUntil(() -> app.find("Wang") != null, 3000));
    }

    @Test
    public void aFriendListReplyWithoutDataOnceTheSessionEndedElsewhereDoesNotCrashTheApp() {
        state.makeFriends(me, wang);
        app.tap("通讯录");
        assertTrue(app.idleUntil(() -> app.find("Wang") != null, 3000));
        // Uncaught exceptions on any thread are collected instead of ending the run, and the
        // previous handler is restored in finally even if an assertion fails.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Sending the app home and issuing a new token for me ends the session the app holds,
            // so its next friend-list fetch gets a reply without data.
            app.home();
            state.newToken(me);
            // The fetch count is read before relaunch, so a larger count proves a new fetch
            // happened; the extra idle lets that reply be handled before crashes are checked.
            int fetches = state.calls.get("get_friend_list");
            app.launch();
            assertTrue(app.idleUntil(() -> state.calls.get("get_friend_list") > fetches, 3000));
            app.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means no exception escaped while the app handled the reply.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void newFriendsShowRequestsWithTheirMessagesAndAgreeAndRefuseReachTheStandIn() {
        // Two requests to me are put straight into the state's applies list, each with its own
        // message shown under 新的朋友.
        State.Apply fromAmy = new State.Apply();
        fromAmy.from = amy.uid;
        fromAmy.to = me.uid;
        fromAmy.message = "你好，我是Amy";
        State.Apply fromWang = new State.Apply();
        fromWang.from = wang.uid;
        fromWang.to = me.uid;
        fromWang.message = "我是老王";
        state.applies.add(fromAmy);
        state.applies.add(fromWang);
        app.tap("通讯录");
        app.tap("新的朋友");
        assertTrue(app.idleUntil(() -> app.find("你好，我是Amy") != null && app.find("我是老王") != null, 3000));

        app.tap("Amy");
        assertNotNull(app.find("你好，我是Amy"));
        // Agreeing opens the chat with Amy at once and makes the two friends on the server.
        app.tap("同 意");
        assertTrue(app.current() instanceof P2PActivity);
        assertEquals("Amy", ((TextView) app.find("@id/tvTitle")).getText().toString());
        assertTrue(state.areFriends(me.uid, amy.uid));
        backToMain();

        app.tap("新的朋友");
        app.tap("Wang");
        // Refusing sets the apply's operation to "refuse"; after going back, the list marks Wang
        // with 已拒绝 and Amy with 已添加.
        app.tap("拒 绝");
        assertEquals("refuse", fromWang.operation);
        assertFalse(state.areFriends(me.uid, wang.uid));
        app.back();
        assertNotNull(app.find("已拒绝"));
        assertNotNull(app.find("已添加"));
    }

    @Test
    public void detailsSetARemarkShownInTheListOpenTheChatAndDeleteTheFriend() {
        state.makeFriends(me, wang);
        app.tap("通讯录");
        app.tap("Wang");
        // The remark is stored in me.remarks under wang's uid, and the list then shows it instead
        // of the nickname.
        app.tap("备注");
        app.type("@id/etContent", "老王");
        app.tap("保存");
        assertEquals("老王", me.remarks.get(wang.uid));
        app.back();
        assertTrue(app.idleUntil(() -> app.find("老王") != null, 3000));

        app.tap("老王");
        app.tap("发 起 聊 天");
        assertTrue(app.current() instanceof P2PActivity);
        assertNotNull(app.find("老王"));
        backToMain();

        app.tap("老王");
        // Deleting goes through a confirm dialog, removes the friendship on the server and returns
        // to MainActivity with the row gone.
        app.tap("删 除 好 友");
        app.tap("确定");
        assertFalse(state.areFriends(me.uid, wang.uid));
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity && app.find("老王") == null, 3000));
    }

    @Test
    public void aTagOfFriendsAndAGroupsFriendsIsRenamedTrimmedSentToAndSentAgainFromItsHistory() {
        state.makeFriends(me, wang);
        state.makeFriends(me, amy);
        // askToJoin puts me in amy's group so that 从群聊导入 can offer it; Wang is picked from friends
        // and Amy from the group, giving the two members behind 确定(2).
        app.server.askToJoin(me, state.addGroup(amy, "交流群"));
        app.tap("通讯录");
        app.tap("标签");
        app.tap("新建标签");
        app.tap("Wang");
        app.tap("从群聊导入");
        app.tap("交流群");
        app.tap("@id/tvGroupConfirm");
        app.tap("确定(2)");
        app.type("@id/etRemark", "好友");
        app.tap("确定");
        assertEquals("好友", me.tags.get(0).title);
        // The tag's uids are sorted before comparing, so the check passes only when wang's uid
        // orders before amy's.
        assertEquals(List.of(wang.uid, amy.uid), me.tags.get(0).uids.stream().sorted().collect(Collectors.toList()));

        app.tap("好友(2)");
        app.tap("更多");
        app.tap("修改标签名");
        app.type("@id/etRemark", "同事");
        app.tap("确定");
        app.tap("编辑");
        app.tap("Amy");
        // After the rename to 同事, edit mode removes Amy, leaving Wang as the only member.
        app.tap("移除(1)");
        assertEquals("同事", me.tags.get(0).title);
        assertEquals(List.of(wang.uid), me.tags.get(0).uids);
        assertNotNull(app.find("同事(1)"));
        // adding members: the tag's own are dimmed and can't be unchecked
        app.tap("添加成员");
        assertTrue(app.idleUntil(() -> app.find("Amy") != null, 3000));
        // Current members are drawn at alpha 0.5 and others at 1; a delta of 0 requires these
        // exact values.
        assertEquals(0.5f, app.find("Wang").getAlpha(), 0f);
        assertEquals(1f, app.find("Amy").getAlpha(), 0f);
        app.back();

        // The group send reaches current tag members only: wang receives it, and amy, removed
        // above, receives nothing.
        app.tap("群发消息");
        app.type("@id/etContent", "明天开会");
        app.tap("发送");
        assertEquals("明天开会", state.received(wang.uid).get(0).content);
        assertTrue(state.received(amy.uid).isEmpty());
        app.tap("群发记录");
        assertNotNull(app.find("明天开会"));
        // Resending from the history opens the editor again, and the new text becomes wang's
        // second received message.
        app.tap("再发送一次");
        app.type("@id/etContent", "改到后天");
        app.tap("发送");
        assertEquals("改到后天", state.received(wang.uid).get(1).content);
        assertTrue(app.idleUntil(() -> app.find("改到后天") != null, 3000));

        backToMain();
        // From Wang's details the tag page is opened, and saving must issue a tag/bind_tag
        // request, which shows up as a key in state.calls.
        app.tap("Wang");
        app.tap("标签");
        app.idleUntil(() -> app.find("同事") != null, 3000);
        app.tap("保存");
        assertTrue(app.idleUntil(() -> state.calls.containsKey("tag/bind_tag"), 3000));
    }

    @Test
    public void groupsAreListedAndSearchedAndAScannedGroupIsJoinedOrAskedToJoin() {
        // Only groups me belongs to are listed: 交流群 after askToJoin, but not wang's 球迷群.
        app.server.askToJoin(me, state.addGroup(amy, "交流群"));
        State.Group open = state.addGroup(wang, "球迷群");
        State.Group approved = state.addGroup(wang, "篮球群");
        // Setting agree_join to 1 makes joining 篮球群 need approval, while 球迷群 keeps its default and
        // is joined directly.
        approved.agree_join = 1;
        app.tap("通讯录");
        app.tap("群聊");
        assertTrue(app.idleUntil(() -> app.find("交流群") != null, 3000));
        assertNull(app.find("球迷群"));
        app.tap("搜索群聊");
        app.type("@id/etContent", "交流");
        app.search("@id/etContent");
        assertNotNull(app.find("交流群"));
        backToMain();

        // QR text "group:" plus a gid opens that group's card, which shows its name and its member
        // count of 1, the owner.
        scan("group:" + open.gid, false);
        assertNotNull(app.find("球迷群(1)"));
        app.tap("加入群聊");
        assertNotNull(open.member(me.uid));

        scan("group:" + approved.gid, true);
        assertNotNull(app.find("篮球群(1)"));
        app.tap("加入群聊");
        // For the approval group, a toast reports the pending request; no membership is created,
        // and a groupApplies entry with me's uid is recorded.
        assertEquals("申请已发送,待审核...", app.toast());
        assertNull(approved.member(me.uid));
        assertEquals(me.uid, state.groupApplies.get(0).uid);
    }

    @Test
    public void aScannedDesktopCodeIsCancelledOrConfirmedAndTheDesktopIsLoggedOut() {
        // Two pending desktop logins are seeded; scanning "01pclogin:" plus a code opens the
        // confirm page for the entry with that code.
        State.PcLogin cancelled = new State.PcLogin();
        cancelled.code = "def456";
        State.PcLogin confirmed = new State.PcLogin();
        confirmed.code = "9f8e7d";
        state.pcLogins.add(cancelled);
        state.pcLogins.add(confirmed);
        scan("01pclogin:" + cancelled.code, false);
        // Cancelling sets the status to "canceled" and leaves me.pcLogin false.
        app.tap("取消登录");
        assertEquals("canceled", cancelled.status);
        assertFalse(me.pcLogin);

        scan("01pclogin:" + confirmed.code, true);
        // Turning on auto-login before confirming makes the server record pcAutoLogin as 1.
        app.tap("自动登录");
        app.tap("确认登录");
        assertEquals("confirmed", confirmed.status);
        assertTrue(me.pcLogin);
        assertEquals(1, me.pcAutoLogin);

        // The logged-in desktop appears as an entry in the message tab; logging it out clears
        // me.pcLogin and removes the entry.
        app.tap("消息");
        app.tap("桌面端星辰竞技已登录");
        app.tap("退出登录");
        app.tap("退出");
        assertFalse(me.pcLogin);
        assertNull(app.find("桌面端星辰竞技已登录"));
    }
}
