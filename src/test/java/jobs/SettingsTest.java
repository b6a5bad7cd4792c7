package jobs;

import android.content.Context;
import android.graphics.Bitmap;

import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.chat.P2PActivity;
import com.meltabex.station01.module.contact.NewNotifyActivity;
import com.meltabex.station01.module.login.LoginActivity;
import com.meltabex.station01.module.user.AboutUsActivity;
import com.meltabex.station01.module.user.OtherSetActivity;
import com.meltabex.station01.module.user.secrecy.CertActivity;
import com.meltabex.station01.module.user.secrecy.SecrecyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.meltabex.station01.db.DbDao;
import com.mob.pushsdk.MobPush;

import app.dialog.UpdateDialog;
import app.util.SpUtils;
import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Me tab's settings: feedback, cache, version, notifications, chat settings, the app lock and push clicks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private final Context context = RuntimeEnvironment.getApplication();
    private State.User me;
    private State.User wang;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        wang = state.addUser("13900139000", "secret123");
        wang.nickname = "老王";
        state.makeFriends(me, wang);
        // The full feature set (chat settings among it): the stand-in's chat status on, five minutes of video seen.
        state.chatStatus = 1;
        state.chatChannels = 3;
        app.watchedVideo(6 * 60 * 1000);
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    private File picture(String name) throws IOException {
        File png = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Feedback with text and a picture reaches the stand-in; the cache is cleared; the about screen finds a newer version. */
    @Test
    public void feedbackReachesTheServerTheCacheIsClearedAndTheVersionIsChecked() throws IOException {
        app.tap("我的");
        app.tap("设置");
        app.tap("意见反馈");
        app.type("@id/etContent", "直播卡顿");
        app.type("@id/etContact", "13800138000");
        app.filePicker.willPick(picture("shot.png"));
        app.tap("添加图片");
        assertNull(app.find("@picture").getContentDescription());
        app.tap("提交");
        assertTrue(app.idleUntil(() -> !state.feedbacks.isEmpty(), 5000));
        assertEquals("直播卡顿", state.feedbacks.get(0).getString("content"));
        assertEquals(1, state.feedbacks.get(0).getJSONArray("imgs").size());
        assertTrue(app.idleUntil(() -> app.current() instanceof OtherSetActivity, 3000));
        assertEquals("您的反馈我们已经收到", app.toast());

        File cached = new File(context.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        app.tap("清除缓存");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> "清理成功".equals(app.toast()), 5000));
        assertFalse(cached.exists());

        state.version = "1.0.1";
        app.tap("关于我们");
        app.tap("检查更新");
        assertTrue(app.idleUntil(() -> app.dialog() instanceof UpdateDialog, 3000));
        assertTrue(app.current() instanceof AboutUsActivity);
    }

    /** Silent mode stops push; earpiece and Enter-to-send are kept and used; clearing all history empties the chats. */
    @Test
    public void notificationAndChatSettingsTakeEffect() {
        app.server.sendAs(wang, me, "txt", "在吗", null);
        assertTrue(app.idleUntil(() -> app.find("在吗") != null, 3000));
        app.tap("我的");
        app.tap("消息通知");
        app.tap("消息免打扰");
        assertTrue(MobPush.isPushStopped());
        app.tap("聊天设置");
        app.tap("听筒播放语音");
        app.tap("回车键发送消息");
        assertTrue(SpUtils.getBoolean(context, "modelEar" + me.uid, false));
        app.tap("清空聊天记录");
        app.tap("确定");
        assertTrue(DbDao.Companion.getInstance(context).getMsgsByKey("friend" + wang.uid).isEmpty());
        app.back();
        app.back();
        app.tap("消息");
        assertNull(app.find("在吗"));

        app.server.sendAs(wang, me, "txt", "还在吗", null);
        assertTrue(app.idleUntil(() -> app.find("还在吗") != null, 3000));
        app.tap("还在吗");
        app.type("@id/etContent", "在的");
        app.send("@id/etContent");
        assertTrue(app.idleUntil(() -> !state.received(wang.uid).isEmpty(), 3000));
        assertEquals("在的", state.received(wang.uid).get(0).content);
    }

    private void typeCode(String digits) {
        for (char digit : digits.toCharArray()) {
            app.tap(String.valueOf(digit));
        }
    }

    /** From the Me tab, turns the lock on with the number code 1234 (typed twice). */
    private void setNumberLock() {
        app.tap("我的");
        app.tap("设置");
        app.tap("安全锁");
        app.tap("安全锁");
        app.tap("确定");
        typeCode("12341234");
    }

    /** A push of a chat message from 老王. */
    private String chatPush(int timestamp) {
        return "{\"type\":\"friend\",\"from\":\"" + wang.uid + "\",\"to\":\"" + me.uid + "\",\"from_name\":\"老王\",\"timestamp\":" + timestamp + "}";
    }

    private String lock() {
        return SpUtils.getString(context, "certPwd" + me.uid, "");
    }

    /**
     * A number code (turning the lock off asks for it), then a pattern; a start asks for it
     * (a push clicked meanwhile opens its chat after it);
     * a forgotten pattern is reset through the SMS code; five wrong patterns at a start log out.
     */
    @Test
    public void theAppLockGuardsTheStartAndIsResetThroughTheSmsCode() {
        setNumberLock();
        assertEquals("1:1234", lock());
        assertNotNull(app.find("修改数字密码"));
        app.tap("安全锁");
        typeCode("1234");
        assertFalse(SpUtils.getBoolean(context, "certEnable" + me.uid, true));

        app.tap("安全锁");
        app.tap("确定");
        app.tap("切换手势密码");
        app.tap("手势密码");
        app.draw("@id/lock_pattern_view", 0, 1, 2, 5);
        app.draw("@id/lock_pattern_view", 0, 1, 2, 5);
        assertEquals("2:0125", lock());
        assertTrue(app.current() instanceof SecrecyActivity);

        app.close();
        app.launch();
        assertTrue(app.current() instanceof CertActivity);
        app.pushClick(chatPush(1));
        assertTrue(app.current() instanceof CertActivity);
        // one through the splash waits on the same lock screen
        app.pushThroughSplash(chatPush(2));
        assertTrue(app.current() instanceof CertActivity);
        app.draw("@id/lockPatternView", 0, 1, 2, 5);
        assertTrue(app.current() instanceof P2PActivity);
        app.back();
        assertTrue(app.current() instanceof MainActivity);
        app.tap("我的");
        app.tap("设置");
        app.tap("安全锁");
        app.tap("忘记手势密码");
        app.tap("获取验证码");
        app.type("@id/etContent", state.smsCodes.get(me.phone));
        app.tap("确定");
        app.draw("@id/lock_pattern_view", 3, 4, 5, 8);
        app.draw("@id/lock_pattern_view", 3, 4, 5, 8);
        assertEquals("2:3458", lock());

        app.close();
        app.launch();
        for (int i = 0; i < 5; i++) {
            app.draw("@id/lockPatternView", 0, 1, 2, 5);
        }
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("", SpUtils.getString(context, "token", ""));
    }

    /** Five minutes pass while the app is away: the app reads the wall clock, which a test can't move, so its record of leaving moves back. */
    private void awayFiveMinutes() {
        com.meltabex.station01.core.App.Companion.setLastActiveTime(com.meltabex.station01.core.App.Companion.getLastActiveTime() - 301_000);
    }

    /**
     * A return from the home screen past the auto-lock time asks for the code (a wrong one is
     * refused) and goes back where the user was; within the time it doesn't; a push to the app
     * closed by back past the time goes through the lock screen.
     */
    @Test
    public void theLockAsksOnAReturnPastTheAutoLockTime() {
        setNumberLock();
        app.tap("自动锁定");
        app.tap("5分钟");
        app.home();
        app.launch();
        assertTrue(app.current() instanceof SecrecyActivity);
        app.home();
        awayFiveMinutes();
        app.launch();
        assertTrue(app.current() instanceof CertActivity);
        typeCode("9999");
        assertNotNull(app.find("密码错误,还可以输入4次"));
        typeCode("1234");
        assertTrue(app.current() instanceof SecrecyActivity);

        while (app.current() != null) {
            app.back();
        }
        awayFiveMinutes();
        app.pushClick(chatPush(3));
        assertTrue(app.current() instanceof CertActivity);
        typeCode("1234");
        assertTrue(app.current() instanceof P2PActivity);
    }

    /**
     * A chat push opened while the app is closed goes through the main screen to the chat
     * (also one that opens the app through the splash);
     * a friend request push opens the new friends; a match push its match screen, or with an anchor
     * that anchor's room; logged out, the login screen.
     */
    @Test
    public void aPushClickOpensTheScreenItNames() {
        app.close();
        app.pushClick(chatPush(1));
        assertTrue(app.current() instanceof P2PActivity);
        assertNotNull(MainActivity.Companion.getInstance());
        app.pushClick("{\"type\":\"apply_friend\"}");
        assertTrue(app.current() instanceof NewNotifyActivity);
        app.pushClick("{\"tournament_id\":\"3001\",\"tournament_type\":\"1\"}");
        assertTrue(app.current() instanceof com.meltabex.station01.module.match.MatchActivity);
        // a match without an anchor opens too
        app.pushClick("{\"tournament_id\":\"3002\",\"tournament_type\":\"1\"}");
        assertTrue(app.idleUntil(() -> app.find("切尔西") != null, 3000));
        app.pushClick("{\"tournament_id\":\"3001\",\"tournament_type\":\"1\",\"member_id\":\"801\"}");
        assertTrue(app.current() instanceof com.meltabex.station01.module.ballInfo.BallInfoActivity);
        app.close();
        app.pushThroughSplash(chatPush(2));
        assertTrue(app.idleUntil(() -> app.current() instanceof P2PActivity, 3000));

        app.close();
        app.launch();
        app.tap("我的");
        app.tap("设置");
        app.tap("退出登录");
        app.tap("确定");
        app.pushClick("{\"type\":\"apply_friend\"}");
        assertTrue(app.current() instanceof LoginActivity);
    }

    /** Turning the lock off: a wrong code counts down the tries and clears the entry, so the right code then turns it off. */
    @Test
    public void aWrongCodeWhenTurningTheLockOffCanBeRetyped() {
        setNumberLock();
        app.tap("安全锁");
        typeCode("9999");
        assertNotNull(app.find("密码错误,还可以输入4次"));
        typeCode("1234");
        assertFalse(SpUtils.getBoolean(context, "certEnable" + me.uid, true));
    }
}
