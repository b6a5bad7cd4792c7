/*
 * Runs the app under Robolectric through AppDriver, with two users made friends on the test server
 * and me logged in before each test. The friend acts through app.server.sendAs, and what reaches
 * the friend is read back from state.received. Tests check up to three places: views found by text
 * or id, the local message store through DbDao, and the server's State. Delivery goes over the
 * chat socket and the network, so the waits use idleUntil with 3000 or 5000 ms limits.
 */
package jobs;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.meltabex.station01.db.DbDao;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.module.MainActivity;
import com.meltabex.station01.module.chat.GroupExtKt;
import com.meltabex.station01.module.chat.P2PActivity;
import com.meltabex.station01.module.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.init.AppSdkInit;
import app.util.SpUtils;
import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One-to-one chat with a friend who acts through the stand-in, over the chat socket, and the Recent tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The Robolectric application, used for DbDao, the clipboard, SpUtils preferences and the
     * cache directory.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private State.User me;
    private State.User friend;

    @Before
    public void logIn() {
        me = state.addUser("13800138000", "secret123");
        friend = state.addUser("13900139000", "secret123");
        friend.nickname = "老王";
        // makeFriends links the users on the server before the app starts, so the friend's profile
        // offers a chat.
        state.makeFriends(me, friend);
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** From the Recent tab: find the friend by phone and start a chat from their profile. */
    private void openChat() {
        app.tap("＋");
        app.tap("添加好友");
        app.type("@id/etContent", friend.phone);
        // The search result comes from the server, so the tap waits until the nickname appears.
        app.idleUntil(() -> app.find("老王") != null, 3000);
        app.tap("老王");
        app.tap("发 起 聊 天");
        assertTrue(app.current() instanceof P2PActivity);
    }

    private void send(String text) {
        // The friend's count is taken before typing, so the wait passes only on a new delivery,
        // not on messages already there.
        int before = state.received(friend.uid).size();
        app.type("@id/etContent", text);
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.received(friend.uid).size() > before, 3000));
    }

    private void backToMain() {
        // Backs out one screen at a time, however deep the flow went, until MainActivity is on
        // top.
        while (!(app.current() instanceof MainActivity)) {
            app.back();
        }
    }

    private List<MsgBean> stored() {
        // The store key is "friend" followed by the friend's uid; a uid of 7 gives friend7.
        return DbDao.Companion.getInstance(context).getMsgsByKey("friend" + friend.uid);
    }

    private String text(String target) {
        return ((TextView) app.find(target)).getText().toString();
    }

    @Test
    public void aSentTextShowsIsStoredAndReachesTheFriend() {
        openChat();
        assertEquals("发消息", ((TextView) app.find("@id/etContent")).getHint().toString());
        send("你好");
        assertNotNull(app.find("你好"));
        // get(0) holds because the friend had received nothing before. The same text must appear
        // on screen, at the server and in the store.
        assertEquals("你好", state.received(friend.uid).get(0).content);
        assertEquals("你好", stored().get(0).getContent());
    }

    @Test
    public void aFriendsMessageShowsInTheOpenChatElseAsUnreadOnTheRecentTab() {
        openChat();
        // A txt message from the friend to me; while the chat is open, it must show inside the
        // chat.
        app.server.sendAs(friend, me, "txt", "收到", null);
        assertTrue(app.idleUntil(() -> app.find("收到") != null, 3000));
        backToMain();
        app.server.sendAs(friend, me, "txt", "在吗", null);
        assertTrue(app.idleUntil(() -> app.find("在吗") != null, 3000));
        // Outside the chat, the same kind of message shows as an unread count of 1 on the friend's
        // Recent row. Opening and leaving the chat removes that count.
        assertEquals("1", text("@id/tv_unread_count"));
        app.tap("老王");
        assertNotNull(app.find("在吗"));
        app.back();
        assertNull(app.find("@id/tv_unread_count"));
    }

    @Test
    public void messagesSentWhileTheAppWasClosedArriveAtTheNextStart() {
        app.close();
        // The test waits until the server sees the user offline, so the next message is held for
        // the next start instead of pushed live.
        assertTrue(app.idleUntil(() -> !app.server.online(me.uid), 3000));
        app.server.sendAs(friend, me, "txt", "你在哪", null);
        app.launch();
        // Offline messages are fetched after launch, so this wait allows 5000 ms.
        assertTrue(app.idleUntil(() -> app.find("你在哪") != null, 5000));
        assertEquals("1", text("@id/tv_unread_count"));
    }

    @Test
    public void ownMessageFromAnotherPhoneWhileClosedTakesTheFriendsRecentRow() {
        // This received message creates the friend's Recent row, which the user's own later
        // message must update.
        app.server.sendAs(friend, me, "txt", "收到", null);
        assertTrue(app.idleUntil(() -> app.find("收到") != null, 3000));
        app.close();
        assertTrue(app.idleUntil(() -> !app.server.online(me.uid), 3000));
        // this user's copy of what they sent from their other phone
        state.unreceived.get(me.uid).add(app.server.sendAs(me, friend, "txt", "在路上", null));
        app.launch();
        assertTrue(app.idleUntil(() -> app.find("在路上") != null, 5000));
        // The app must file a message from me under the friend's conversation, so no Recent entry
        // keyed with my own uid may exist.
        assertNull(DbDao.Companion.getInstance(context).getRecentChat("friend" + me.uid));
    }

    @Test
    public void afterTheSessionEndedOnAnotherPhoneLoggingInAgainFetchesWhatCameMeanwhile() {
        app.home();
        // newToken ends the current session on the server. The fetch count is read before launch,
        // so only a new get_off_line_msg call passes the wait.
        state.newToken(me);
        int fetches = state.calls.getOrDefault("get_off_line_msg", 0);
        app.launch();
        assertTrue(app.idleUntil(() -> state.calls.getOrDefault("get_off_line_msg", 0) > fetches, 3000));
        app.idle();
        // This message arrives while the session is stale, and logging out and back in must still
        // bring it to the 消息 tab.
        app.server.sendAs(friend, me, "txt", "你在哪", null);
        app.tap("我的");
        app.tap("设置");
        app.tap("退出登录");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> app.current() instanceof LoginActivity, 5000));
        app.tap("登录 / 注册");
        app.logIn(me.phone, "secret123");
        app.launch();
        assertTrue(app.idleUntil(() -> app.current() instanceof MainActivity, 5000));
        app.tap("消息");
        assertTrue(app.idleUntil(() -> app.find("你在哪") != null, 5000));
    }

    /** A friend's voice message at path, served by the stand-in's object store; the app fetches it on arrival. */
    private String receiveVoice(String path) {
        // The local file name comes from GroupExtKt.getVoicePath(url), so the file's existence
        // shows the download has finished.
        String url = state.apiUrl + path;
        app.server.sendAs(friend, me, "voice", url, "2");
        assertTrue(app.idleUntil(() -> new File(GroupExtKt.getVoicePath(url)).exists(), 5000));
        return url;
    }

    @Test
    public void withHostReplacementOnVoiceLoadsFromTheNewDomainAndA404FallsBackToTheOriginal() {
        // The domain settings change while the app is closed and take effect at the next launch.
        app.close();
        state.domainReplace = true;
        state.originalDomain = state.apiUrl;
        // With replacement on, a URL under originalDomain is fetched under newDomain instead, so
        // apiUrl + "a.amr" becomes apiUrl + "cdn/a.amr".
        state.newDomain = state.apiUrl + "cdn/";
        state.objects.put("a.amr", new byte[]{1});
        state.objects.put("cdn/a.amr", new byte[]{1});
        // b.amr exists only at the original path, so its cdn/ request gets a 404 and the app must
        // retry the original URL.
        state.objects.put("b.amr", new byte[]{2});
        app.launch();
        assertTrue(app.idleUntil(() -> app.server.online(me.uid) && AppSdkInit.INSTANCE.getInitialized(), 5000));
        receiveVoice("a.amr");
        assertEquals(1, (int) state.calls.get("cdn/a.amr"));
        // No request went to the original a.amr, so the rewrite happens before the first fetch and
        // not only as a fallback.
        assertNull(state.calls.get("a.amr"));
        okhttp3.ConnectionPool pool = com.meltabex.station01.net.OkClientHelper.Companion.getOkHttpClient().connectionPool();
        // The number of connections in use before the failing download; the pool must return to it
        // once the 404 response is released.
        int inUse = pool.connectionCount() - pool.idleConnectionCount();
        receiveVoice("b.amr");
        assertEquals(1, (int) state.calls.get("cdn/b.amr"));
        // One request each: first the 404 at cdn/b.amr, then the original path.
        assertEquals(1, (int) state.calls.get("b.amr"));
        // the 404's connection goes back to the pool
        assertTrue(app.idleUntil(() -> pool.connectionCount() - pool.idleConnectionCount() == inUse, 3000));
    }

    @Test
    public void withHostReplacementOffUrlsStayAsGiven() {
        state.objects.put("c.amr", new byte[]{3});
        receiveVoice("c.amr");
        assertEquals(1, (int) state.calls.get("c.amr"));
        // No request path starts with cdn/, so nothing is rewritten under the default settings.
        assertTrue(state.calls.keySet().stream().noneMatch(path -> path.startsWith("cdn/")));
    }

    @Test
    public void clearMsgClearsTheLocalChatsAndAnOfflineFriendRequestArrivesAtTheNextStart() {
        app.server.sendAs(friend, me, "txt", "旧消息", null);
        assertTrue(app.idleUntil(() -> app.find("旧消息") != null, 3000));
        app.close();
        // With clear_msg set, the next start wipes local chats. The Apply from friend to me is a
        // pending friend request that must arrive at that same start.
        me.clear_msg = 1;
        State.Apply apply = new State.Apply();
        apply.from = friend.uid;
        apply.to = me.uid;
        state.applies.add(apply);
        app.launch();
        assertTrue(app.idleUntil(() -> stored().isEmpty() && app.find("旧消息") == null, 5000));
        // The request count and the sender's uid are kept in preferences under keys ending in my
        // uid, and the server marks the request delivered.
        assertTrue(app.idleUntil(() -> SpUtils.getInt(context, "applyFriendCount" + me.uid, 0) == 1, 5000));
        assertEquals(friend.uid, SpUtils.getString(context, "apply_friend_arrays" + me.uid, ""));
        assertTrue(apply.delivered);
    }

    @Test
    public void longPressCopiesDeletesAndRevokes() {
        openChat();
        send("你好");
        // The server's id for the sent message, used later to check the revoke there.
        String mid = state.received(friend.uid).get(0).mid;
        app.server.sendAs(friend, me, "txt", "收到", null);
        assertTrue(app.idleUntil(() -> app.find("收到") != null, 3000));

        app.longTap("你好");
        app.tap("复制");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text on the system clipboard as the first item of the primary
        // clip.
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        app.longTap("收到");
        app.tap("删除");
        assertNull(app.find("收到"));
        // Delete removes the friend's message from the screen and from the store.
        assertTrue(stored().stream().noneMatch(m -> "收到".equals(m.getContent())));

        app.longTap("你好");
        app.tap("撤回");
        assertTrue(app.idleUntil(() -> state.messageByMid(mid).revoked, 3000));
        assertNull(app.find("你好"));
        // Revoke marks the message revoked on the server and removes it from the screen, and the
        // first stored message becomes a notice.
        assertEquals("notice", stored().get(0).getContent_type());
    }

    @Test
    public void voiceAndPicturesAreUploadedAndAReceivedVoicePlays() throws IOException {
        openChat();
        app.grant(Manifest.permission.RECORD_AUDIO);
        app.tap("语音");
        // With RECORD_AUDIO granted first, holding the button for 2500 ms records, uploads and
        // sends one voice message.
        app.hold("按住 说话", 2500);
        assertTrue(app.idleUntil(() -> state.received(friend.uid).size() == 1, 5000));
        State.Message voice = state.received(friend.uid).get(0);
        assertEquals("voice", voice.content_type);
        // The content is a URL whose path, without its leading slash, must name an uploaded
        // object; a path of /x.amr must match the key x.amr.
        assertTrue(state.objects.containsKey(Uri.parse(voice.content).getPath().substring(1)));

        File png = new File(context.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 x 30 PNG in the cache directory is the only picture the gallery offers; it is
            // picked and sent as one image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.galleryHolds(png);
        app.tap("语音");
        app.tap("更多");
        app.tap("相册");
        app.tap("选择");
        app.tap("发送(1)");
        assertTrue(app.idleUntil(() -> state.received(friend.uid).size() == 2, 5000));
        State.Message picture = state.received(friend.uid).get(1);
        assertEquals("img", picture.content_type);
        assertTrue(state.objects.containsKey(Uri.parse(picture.content).getPath().substring(1)));
        app.grant(Manifest.permission.CAMERA);
        app.tap("拍摄");
        app.tap("拍照");
        // With CAMERA granted, taking a photo must send a third image.
        assertTrue(app.idleUntil(() -> state.received(friend.uid).size() == 3, 5000));
        assertEquals("img", state.received(friend.uid).get(2).content_type);

        // ShadowMediaPlayer needs media info for a source before it can prepare it; 2000 ms
        // matches the 2 seconds the message carries.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.server.sendAs(friend, me, "voice", voice.content, "2");
        // The voice row shows its duration followed by a quote mark; here 2 comes from the last
        // argument of sendAs.
        assertTrue(app.idleUntil(() -> app.find("2 \"") != null, 3000));
        app.tap("2 \"");
        P2PActivity chat = (P2PActivity) app.current();
        // Playback is read from the chat's own audio player after the tap has started it.
        assertTrue(app.idleUntil(() -> chat.getAudioPlayer().isPlaying(), 3000));
    }

    @Test
    public void detailsDoNotDisturbAndPinChangeTheRecentTabAndClearEmptiesTheChat() {
        openChat();
        send("你好");
        app.tap("@id/ivDetails");
        // Do-not-disturb and pin are switched in the details screen. The Recent row must then show
        // the pin selected and the mute icon, and the server must list this chat under my
        // do-not-disturb set.
        app.tap("消息免打扰");
        app.tap("置顶聊天");
        backToMain();
        assertTrue(app.find("@id/iv_top").isSelected());
        assertNotNull(app.find("@id/iv_not_disturb"));
        assertTrue(state.disturbed.get(me.uid).contains("friend" + friend.uid));

        app.tap("老王");
        app.tap("@id/ivDetails");
        app.tap("清空聊天记录");
        // Clearing asks for confirmation first; afterwards both the shown messages and the store
        // must be empty.
        app.tap("确定");
        app.back();
        assertNull(app.find("你好"));
        assertTrue(stored().isEmpty());
    }
}
