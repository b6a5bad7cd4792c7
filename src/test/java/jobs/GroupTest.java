/*
 * Runs group-chat scenarios through AppDriver under Robolectric: logIn seeds four users and their
 * friendships in the server State, then each test taps through the UI and checks both the screens
 * and that same State. createGroup and openWangsGroup each leave the app inside a group chat.
 * openDetails goes from that chat to GroupDetailsActivity, and backToMain pops back to the main
 * screen. Changes made by other members are written straight into State or pushed with
 * app.server.sendToGroup. app.idleUntil then polls until the app shows them or the time limit runs
 * out.
 */
package jobs;

import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.chat.GroupAtActivity;
import com.meltabex.station01.module.chat.TeamChatActivity;
import com.meltabex.station01.module.chat.group.GroupDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.widget.LetterDecoration;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Group chat and group management, with the other members acting through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Only the last test uses this, to open the app's local DbDao.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * Tests arrange data in this State and assert on it, and the server reads the same objects.
     * Setting a member's identity here therefore changes that member's role for the app.
     */
    private final State state = app.server.state();
    /**
     * These four are created again before every test, so no user or group carries over between
     * tests.
     */
    private State.User me;
    private State.User wang;
    private State.User li;
    private State.User zhang;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        wang = state.addUser("13900139000", "secret123");
        // The nicknames are what the UI shows, and taps find members by these exact texts.
        wang.nickname = "老王";
        li = state.addUser("13700137000", "secret123");
        li.nickname = "小李";
        zhang = state.addUser("13600136000", "secret123");
        zhang.nickname = "老张";
        // All friendships exist before startLoggedIn, so the app finds them on its first load
        // after login.
        state.makeFriends(me, wang);
        state.makeFriends(me, li);
        state.makeFriends(me, zhang);
        // Login comes last so that everything seeded above is present when the session starts.
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** From the Recent tab, a group of me, 老王 and 小李; ends in its chat. */
    private State.Group createGroup() {
        // This must start on the main screen's Recent tab, where the ＋ menu is.
        app.tap("＋");
        app.tap("发起群聊");
        // The result is not asserted, so a list that never loads only shows up when the next tap
        // fails.
        app.idleUntil(() -> app.find("小李") != null, 3000);
        app.tap("老王");
        app.tap("小李");
        // The confirm label carries the count of picked members, so "确定(2)" only matches after
        // both taps.
        app.tap("确定(2)");
        assertTrue(app.idleUntil(() -> app.current() instanceof TeamChatActivity, 3000));
        // Index 0 is the new group only when no other group exists yet, which holds because every
        // caller runs this first in its test.
        return state.groups.get(0);
    }

    /** A group that 老王 owns with me in it, opened from the Recent tab after his message. */
    private State.Group openWangsGroup() {
        // Here wang owns the group, and me and li are added directly in State without going
        // through the app.
        State.Group group = state.addGroup(wang, "球迷群");
        state.addMember(group, me.uid);
        state.addMember(group, li.uid);
        // The app is restarted so that it loads the new group. The wait needs both a live socket
        // for me and a lists_group call before wang's message is pushed.
        app.close();
        app.launch();
        assertTrue(app.idleUntil(() -> app.server.online(me.uid) && state.calls.containsKey("lists_group"), 5000));
        app.idle();
        // Wang's message is what makes the group show on the Recent tab, with the preview written
        // as nickname, "：", then the text.
        app.server.sendToGroup(wang, group, "txt", "欢迎", null);
        assertTrue(app.idleUntil(() -> app.find("球迷群") != null, 3000));
        assertNotNull(app.find("老王：欢迎"));
        app.tap("球迷群");
        return group;
    }

    private void openDetails() {
        app.tap("@id/ivDetails");
        // Waiting for the 查看全部群成员 label makes sure the member section has loaded, not just that
        // the activity has started.
        assertTrue(app.idleUntil(() -> app.current() instanceof GroupDetailsActivity && app.find("查看全部群成员") != null, 3000));
    }

    private void backToMain() {
        // This relies on repeated back presses eventually reaching MainActivity.
        while (!(app.current() instanceof MainActivity)) {
            app.back();
        }
    }

    private String text(String target) {
        return ((TextView) app.find(target)).getText().toString();
    }

    @Test
    public void createAGroupSendAndSeeRepliesWithNamesAndRoles() {
        State.Group group = createGroup();
        // The count of 3 is me plus the two members picked in createGroup.
        assertEquals(3, group.members.size());
        app.type("@id/etContent", "大家好");
        app.tap("发送");
        // The server queues an undelivered copy of the message for each other member. Li's queue
        // reaching size 1 shows the send has been handled, and wang's queue is then read directly.
        assertTrue(app.idleUntil(() -> state.unreceived.getOrDefault(li.uid, java.util.List.of()).size() == 1, 3000));
        assertEquals("大家好", state.unreceived.get(wang.uid).get(0).content);
        backToMain();
        // Back on the Recent tab, the group's row shows the last message sent.
        assertNotNull(app.find("大家好"));
        app.tap(group.groupname);

        app.server.sendToGroup(wang, group, "txt", "收到", null);
        assertTrue(app.idleUntil(() -> app.find("收到") != null, 3000));
        assertNotNull(app.find("老王"));
        // Wang starts with identity 0, which the incoming message labels 普通.
        assertEquals("普通", text("@id/tvRoleLeft"));
        openDetails();
        // The role changes only in State. The test expects the label 管理员 for identity 2 once the
        // chat is re-entered through the details screen.
        group.member(wang.uid).identity = 2;
        app.back();
        assertTrue(app.idleUntil(() -> "管理员".equals(text("@id/tvRoleLeft")), 3000));
        group.member(li.uid).identity = 2;
        backToMain();
        app.server.sendToGroup(li, group, "txt", "好的", null);
        // A new group message moves the group's Recent row to the sender's nickname with the text.
        assertTrue(app.idleUntil(() -> app.find("小李：好的") != null, 3000));
        app.tap(group.groupname);
        assertTrue(app.idleUntil(() -> app.find("管理员") != null, 3000));
    }

    @Test
    public void detailsRenameRemarkNicknameAnnouncementAndQrCode() {
        State.Group group = createGroup();
        openDetails();
        app.tap("聊天置顶");
        // Pins are kept per uid, and the key is "group" followed by the gid.
        assertTrue(app.idleUntil(() -> state.pinned.getOrDefault(me.uid, Set.of()).contains("group" + group.gid), 3000));
        app.tap("群聊名称");
        app.type("@id/etContent", "球迷群");
        app.tap("保存");
        // The details title shows the name followed by the member count in brackets.
        assertTrue(app.idleUntil(() -> "球迷群".equals(group.groupname) && app.find("球迷群(3)") != null, 3000));
        app.tap("群聊备注");
        app.type("@id/etRemark", "我的球迷群");
        app.tap("确定");
        // Both the remark and the group nickname are stored on my own membership, not on the group
        // itself.
        assertTrue(app.idleUntil(() -> "我的球迷群".equals(group.member(me.uid).remark), 3000));
        app.tap("我在本群的昵称");
        app.type("@id/etRemark", "老大");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> "老大".equals(group.member(me.uid).user_remark), 3000));
        app.back();
        app.idle();
        app.type("@id/etContent", "开球了");
        app.tap("发送");
        // The message just sent is labelled with my group nickname, 老大.
        assertNotNull(app.find("老大"));
        openDetails();
        app.tap("群公告");
        app.type("@id/etContent", "今晚看球");
        app.tap("发布");
        assertTrue(app.idleUntil(() -> "今晚看球".equals(group.groupnotice), 3000));
        app.tap("群聊二维码");
        // Only the drawable is checked, so any generated image passes.
        assertTrue(app.idleUntil(() -> ((ImageView) app.find("@id/iv_qr_code")).getDrawable() != null, 3000));
        app.back();
        // The first back leaves the QR screen and the second leaves details, which should land in
        // the chat.
        app.back();
        assertTrue(app.current() instanceof TeamChatActivity);
        assertNotNull(app.find("今晚看球"));
        assertEquals("群公告", text("@id/tv_title"));
        // The chat title shows my remark, not the group's new name.
        assertEquals("我的球迷群", text("@id/tvTitle"));
    }

    @Test
    public void theOwnerAddsAndRemovesMembersAMemberSeesNoTilesAndCannotRename() {
        State.Group group = createGroup();
        openDetails();
        app.tap("添加成员");
        app.idleUntil(() -> app.find("老张") != null, 3000);
        app.tap("老张");
        app.tap("确定(1)");
        // The membership appears in State before the UI is waited on, and the UI must list 老张
        // before the delete picker is opened.
        assertTrue(app.idleUntil(() -> group.member(zhang.uid) != null, 3000));
        app.idleUntil(() -> app.find("老张") != null, 3000);
        app.tap("删除成员");
        app.idleUntil(() -> app.find("小李") != null, 3000);
        app.tap("小李");
        app.tap("确定(1)");
        assertTrue(app.idleUntil(() -> group.member(li.uid) == null, 3000));
        // The toast text is the success message for the removal.
        assertEquals("操作成功", app.toast());
        backToMain();

        // This switches to a group owned by wang, where me is an ordinary member.
        openWangsGroup();
        openDetails();
        assertNull(app.find("@drawable/ic_group_add"));
        assertNull(app.find("@drawable/ic_group_delete"));
        app.tap("群聊名称");
        // For a member, tapping the name row opens no editor, so the details screen stays on top.
        assertTrue(app.current() instanceof GroupDetailsActivity);
    }

    @Test
    public void anAtInAMembersMessageListsTheOthersUnderTheirLetters() {
        openWangsGroup();
        app.type("@id/etContent", "@");
        // The 300 ms step lets delayed work triggered by typing "@" run before the wait.
        app.elapse(300);
        assertTrue(app.idleUntil(() -> app.current() instanceof GroupAtActivity && app.find("小李") != null, 3000));
        // The first item decoration of the member list provides the letter headers that are read
        // by position.
        LetterDecoration letters = (LetterDecoration) ((RecyclerView) app.find("@id/recycler_view")).getItemDecorationAt(0);
        assertEquals("L", letters.getGroupName(0));
        assertEquals("X", letters.getGroupName(1));
    }

    @Test
    public void managerJoinApprovalMuteAdminKickAndTransfer() {
        State.Group group = createGroup();
        openDetails();
        app.tap("群管理");
        app.tap("入群需审核");
        // Turning on approval sets agree_join to 1 on the group.
        assertTrue(app.idleUntil(() -> group.agree_join == 1, 3000));
        State.User zhao = state.addUser("13500135000", "secret123");
        zhao.nickname = "小赵";
        app.server.askToJoin(zhang, group);
        app.server.askToJoin(zhao, group);
        // With approval on, a join request does not add the person to the group.
        assertNull(group.member(zhang.uid));
        app.tap("入群申请");
        app.idleUntil(() -> app.find("小赵") != null, 3000);
        // The assertions expect the first 同意 to admit zhao and the next 拒绝 to refuse zhang.
        app.tap("同意");
        assertTrue(app.idleUntil(() -> group.member(zhao.uid) != null, 3000));
        app.tap("拒绝");
        // A refusal stays in groupApplies as a record with operation "refuse", rather than being
        // deleted.
        assertTrue(app.idleUntil(() -> state.groupApplies.stream().anyMatch(a -> a.operation.equals("refuse")), 3000));
        assertNull(group.member(zhang.uid));
        app.back();

        app.tap("群成员管理");
        app.idleUntil(() -> app.find("老王") != null, 3000);
        // Member actions come from a long-press menu, and each one waits for the matching change
        // in State.
        app.longTap("老王");
        app.tap("禁言");
        assertTrue(app.idleUntil(() -> group.member(wang.uid).muted(), 3000));
        app.longTap("老王");
        app.tap("取消禁言");
        assertTrue(app.idleUntil(() -> !group.member(wang.uid).muted(), 3000));
        app.longTap("小李");
        app.tap("设置管理员");
        assertTrue(app.idleUntil(() -> group.member(li.uid).identity == 2, 3000));
        app.longTap("小李");
        app.tap("取消管理员");
        // Removing admin rights sets identity back to 0, not to its earlier value.
        assertTrue(app.idleUntil(() -> group.member(li.uid).identity == 0, 3000));
        app.longTap("小李");
        app.tap("踢出群聊");
        // Kicking someone needs a second confirmation in a dialog.
        app.tap("确定");
        assertTrue(app.idleUntil(() -> group.member(li.uid) == null, 3000));
        // a cleared search brings back the members without the one kicked out
        app.type("@id/etContent", "老");
        app.search("@id/etContent");
        app.tap("@id/ivClear");
        assertNotNull(app.find("老王"));
        assertNull(app.find("小李"));
        app.back();

        app.tap("转让群主");
        app.idleUntil(() -> app.find("老王") != null, 3000);
        // The transfer picker shows a time text for each member, and "刚刚" is expected for them
        // here.
        assertNotNull(app.find("刚刚"));
        app.tap("老王");
        // The confirm dialog names the chosen member before the transfer is made.
        assertNotNull(AppDriver.find(app.dialog().getWindow().getDecorView(), "老王"));
        app.tap("确定");
        assertTrue(app.idleUntil(() -> group.owner().uid.equals(wang.uid), 3000));
        // After the transfer, the former owner is an ordinary member with identity 0.
        assertEquals(0, group.member(me.uid).identity);
    }

    @Test
    public void revokingOwnMessageTurnsTheOthersCopiesIntoTheNotice() {
        State.Group group = createGroup();
        app.type("@id/etContent", "撤回我");
        app.tap("发送");
        assertTrue(app.idleUntil(() -> !state.unreceived.getOrDefault(wang.uid, java.util.List.of()).isEmpty(), 3000));
        // The message id is taken from wang's queued copy, so it is the server's id for the
        // message.
        String mid = state.unreceived.get(wang.uid).get(0).mid;
        app.longTap("撤回我");
        app.tap("撤回");
        assertTrue(app.idleUntil(() -> state.messageByMid(mid).revoked, 3000));
        assertNull(app.find("撤回我"));
        assertNotNull(app.find("此消息已撤回"));
        // Wang has not received the message, so the revoke is queued for him as an entry carrying
        // the mid and the group's gid under "id".
        assertTrue(state.offlineRevokes.get(wang.uid).stream().anyMatch(r -> mid.equals(r.getString("mid")) && group.gid.equals(r.getString("id"))));
    }

    @Test
    public void leavingAndDissolvingRemoveTheGroupFromTheRecentTabAndTheGroupList() {
        State.Group mine = createGroup();
        app.type("@id/etContent", "你好");
        app.tap("发送");
        openDetails();
        // Dissolving is done by the owner and needs a confirmation. It ends on MainActivity with
        // the group gone from State.
        app.tap("解散群");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity && state.groupByGid(mine.gid) == null, 3000));
        assertNull(app.find(mine.groupname));

        State.Group wangs = openWangsGroup();
        openDetails();
        // Leaving wang's group removes only my membership; the group itself stays in State.
        app.tap("退出群");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity && wangs.member(me.uid) == null, 3000));
        assertNull(app.find("球迷群"));
        // Neither group may remain in the app's local group table.
        assertTrue(DbDao.Companion.getInstance(context).getAllGroups().stream()
                .noneMatch(g -> g.getGid().equals(mine.gid) || g.getGid().equals(wangs.gid)));
    }
}
