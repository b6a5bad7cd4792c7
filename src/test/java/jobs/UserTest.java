package jobs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.station01.module.user.UserQrCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user centre: the user's own details, follows and reservations, collections and custom emoji. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private State.User me;

    @Before
    public void logIn() {
        // The Me tab lists collections and emoji only when chatroom_status turns the chat room on
        // for a user who has watched video for more than five minutes.
        app.watchedVideo(6 * 60_000);
        state.chatStatus = 1;
        state.chatChannels = 1;
        me = state.addUser("13800138000", "secret123");
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    private static File picture(String name, int width) throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * The picture is put into the gallery before the picker opens, so the picker can find face.png
     * by name.
     */
    @Test
    public void avatarNicknameAndSignatureChangeAndTheQrCodeShows() throws IOException {
        app.galleryHolds(picture("face.png", 40));
        app.tap("我的");
        app.tap("个人资料");
        app.tap("头像");
        app.tap("从相册选择");
        app.pickFromGallery("face.png");
        app.tap("确定");
        // The avatar stays empty until the upload completes. Its URL path without the leading
        // slash is the key the server stored the object under, e.g. "/a/face.png" gives
        // "a/face.png".
        assertTrue(app.idleUntil(() -> !me.avatar.isEmpty(), 5000));
        assertTrue(state.objects.containsKey(Uri.parse(me.avatar).getPath().substring(1)));

        // an empty nickname is refused
        app.tap("昵称");
        // A single space counts as empty, so saving is refused with a toast and the nickname is
        // left as it was.
        app.type("@id/etContent", " ");
        app.tap("保存");
        assertEquals("昵称不能为空", app.toast());
        app.type("@id/etContent", "小明");
        app.tap("保存");
        assertTrue(app.idleUntil(() -> "小明".equals(me.nickname), 3000));

        // the signature must change and is cut at 100 characters
        app.tap("个性签名");
        app.type("@id/etContent", "今天天气好");
        app.tap("保存");
        // Reopening and saving the same text is refused as unchanged.
        app.tap("个性签名");
        app.tap("保存");
        assertEquals("内容未更改", app.toast());
        // Typing 120 characters leaves a signature of exactly 100, so the longer text is cut.
        app.type("@id/etContent", "好".repeat(120));
        app.tap("保存");
        assertTrue(app.idleUntil(() -> me.sign.length() == 100, 3000));

        app.tap("我的二维码");
        assertTrue(app.current() instanceof UserQrCodeActivity);
        // The QR image is drawn asynchronously, so this waits for the y2 view to get a drawable.
        assertTrue(app.idleUntil(() -> ((ImageView) app.find("@id/y2")).getDrawable() != null, 3000));
        app.back();
        app.back();
        // Back on the Me tab, the user-info views show the name and signature saved above.
        assertEquals("小明", text("@id/tv_i_user_name"));
        assertEquals("好".repeat(100), text("@id/tv_sign"));
        assertNotNull(((ImageView) app.find("@id/iv_avatar")).getDrawable());
    }

    @Test
    public void followedAnchorsArePinnedRemindedAndUnfollowedAndAReservationIsCancelled() {
        // The follows and reservations are put on the server user before the screens load them.
        // The test relies on 篮球小王 being anchor 9002 and 英超老张 being 9001.
        me.followedAnchors.add(9001);
        me.followedAnchors.add(9002);
        me.appointments.add("3004");
        me.appointments.add("5001");
        app.tap("我的");
        app.tap("我的关注");
        app.tap("我知道了");
        app.longTap("篮球小王");
        app.tap("置顶");
        assertTrue(app.idleUntil(() -> me.toppedAnchors.contains(9002), 3000));
        assertEquals("篮球小王", ((TextView) app.find("@id/tvNickname")).getText().toString());
        app.tap("开启开播提醒");
        assertTrue(app.idleUntil(() -> me.pushedAnchors.contains(9002), 3000));
        // After reminders are turned on, the same control's label switches to its off action.
        assertEquals("关闭开播提醒", text("@id/tvPush"));
        app.longTap("英超老张");
        app.tap("取消关注");
        assertTrue(app.idleUntil(() -> !me.followedAnchors.contains(9001), 3000));
        assertNull(app.find("英超老张"));
        app.back();

        app.tap("我的预约");
        // Reservations load asynchronously. Cancelling the 已约 entry drops the count from 2 to 1
        // and removes JDG, while 上海海港 stays listed.
        assertTrue(app.idleUntil(() -> app.find("JDG") != null, 3000));
        assertNotNull(app.find("上海海港"));
        app.tap("已约");
        assertTrue(app.idleUntil(() -> me.appointments.size() == 1, 3000));
        assertNull(app.find("JDG"));
        assertNotNull(app.find("上海海港"));
    }

    @Test
    public void messagesAreCollectedListedByKindSearchedEditedDeletedAndSentIntoAChat() {
        // Two messages from a friend give two text items to collect and later tell apart.
        State.User wang = state.addUser("13900139000", "secret123");
        wang.nickname = "老王";
        state.makeFriends(me, wang);
        app.server.sendAs(wang, me, "txt", "明天见", null);
        app.server.sendAs(wang, me, "txt", "晚上吃饭", null);
        assertTrue(app.idleUntil(() -> app.find("晚上吃饭") != null, 3000));
        app.tap("老王");
        app.longTap("明天见");
        app.tap("收藏");
        app.longTap("晚上吃饭");
        app.tap("收藏");
        app.back();

        app.tap("我的");
        app.tap("我的收藏");
        assertNotNull(app.find("明天见"));
        // The picture filter hides both text items, and the tv_no_result view is not found either.
        app.tap("图片");
        assertNull(app.find("明天见"));
        assertNull(app.find("@id/tv_no_result"));
        app.tap("文字");
        app.tap("搜索");
        app.type("@id/et_keyword", "明天");
        // A search for 明天 leaves only 明天见 in the list.
        app.search("@id/et_keyword");
        assertNull(app.find("晚上吃饭"));
        app.tap("明天见");
        app.tap("更多");
        app.tap("编辑");
        app.type("@id/edit_text", "明天上午见");
        app.tap("保存");
        assertEquals("明天上午见", text("@id/tvContent"));
        app.back();
        assertNotNull(app.find("明天上午见"));
        // Leaves the search, so 晚上吃饭 is listed again and can be deleted.
        app.tap("取消");
        app.tap("晚上吃饭");
        app.tap("更多");
        app.tap("删除");
        app.tap("确定");
        assertNull(app.find("晚上吃饭"));
        assertNotNull(app.find("明天上午见"));
        app.back();

        app.tap("消息");
        app.tap("老王");
        app.tap("语音");
        app.tap("更多");
        app.tap("收藏");
        app.tap("明天上午见");
        app.tap("发送");
        // The message wang receives carries the edited text, so the collected item is sent as it
        // was saved.
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() == 1, 3000));
        assertEquals("明天上午见", state.received(wang.uid).get(0).content);
    }

    @Test
    public void customEmojiAreAddedFromTheAlbumShownInTheChatPanelAndSeveralDeleted() throws IOException {
        State.User wang = state.addUser("13900139000", "secret123");
        wang.nickname = "老王";
        state.makeFriends(me, wang);
        // The widths (40, 41, 42) make the three files differ in content.
        app.galleryHolds(picture("e0.png", 40), picture("e1.png", 41), picture("e2.png", 42));
        app.tap("我的");
        app.tap("表情管理");
        for (int i = 0; i < 3; i++) {
            // Each pass opens the album through the first emojiImage, checks the i-th picture, and
            // confirms with the one-selection button. It then waits until the server holds i + 1
            // emoji; added is a copy because the lambda needs an effectively final value.
            app.tapNth("@id/emojiImage", 0);
            app.tapNth("@id/viewCheck", i);
            app.tap("确定(1)");
            int added = i + 1;
            assertTrue(app.idleUntil(() -> me.emojis.size() == added, 5000));
        }
        assertEquals("添加的表情(3)", text("@id/addedTitle"));
        assertTrue(state.objects.containsKey(Uri.parse(me.emojis.get(0).image_url).getPath().substring(1)));

        app.tap("管理");
        // In manage mode, tapping positions 1 and 2 selects two emoji, and the delete button's
        // label shows that count.
        app.tapNth("@id/emojiImage", 1);
        app.tapNth("@id/emojiImage", 2);
        app.tap("删除(2)");
        app.tap("删除");
        assertTrue(app.idleUntil(() -> me.emojis.size() == 1, 3000));
        assertEquals("添加的表情(1)", text("@id/addedTitle"));
        app.back();

        app.tap("消息");
        // The incoming message puts 老王 on the message list so the chat can be opened.
        app.server.sendAs(wang, me, "txt", "你好", null);
        assertTrue(app.idleUntil(() -> app.find("老王") != null, 3000));
        app.tap("老王");
        app.tap("@id/ivEmoji");
        app.tap("收藏");
        android.view.ViewGroup panel = (android.view.ViewGroup) app.find("@id/emojiLayout");
        // Child 1 of the emoji panel is the RecyclerView of custom emoji, which holds just the one
        // left after the deletion; its image loads asynchronously.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) panel.getChildAt(1)).getAdapter().getItemCount());
        assertTrue(app.idleUntil(() -> AppDriver.find(panel, "@picture") != null, 3000));
    }
}
