/*
 * Robolectric tests cover forwarding, sharing from other apps, album and file sending, downloads,
 * mentions, quotes and voice calls, with AppDriver driving the UI and app.server acting as the
 * other users. logIn makes me friends with 老王 and 小李 before starting logged in, and most tests
 * open a chat by first having 老王 send a message so the conversation is listed. Results are checked
 * in State: received and unreceived give messages per uid, objects holds uploaded bytes keyed by
 * path, and calls records request names. The helpers see, text and shows wait for or read screen
 * text, while shareToWang and quote bundle UI sequences that repeat.
 */
package jobs;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltabex.station01.module.chat.AlbumPreActivity;
import com.meltabex.station01.module.chat.FileBrowserActivity;
import com.meltabex.station01.module.chat.GroupExtKt;
import com.meltabex.station01.module.chat.P2PActivity;
import com.meltabex.station01.module.chat.VoiceCallActivity;
import com.meltabex.station01.module.chat.ShowPicActivity;
import com.meltabex.station01.module.other.QuoteVoiceActivity;
import com.meltabex.station01.module.other.ShowQuoteTxtAct;
import com.meltabex.station01.module.chat.ForwardActivity;
import com.meltabex.station01.module.other.MediaShowPicActivity;
import com.meltabex.station01.module.chat.TeamChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Forwarding and sharing into the app, with the recipients acting through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * The Robolectric application supplies the cache files, the download directory and the audio
     * service used below.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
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
        state.makeFriends(me, wang);
        state.makeFriends(me, li);
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Waits until target shows; fails with the screen when it doesn't. */
    private void see(String target) {
        // idleUntil returns false on timeout, and the error includes app.describe() so the failing
        // screen can be read.
        if (!app.idleUntil(() -> app.find(target) != null, 3000)) {
            throw new AssertionError("not shown: " + target + "\n" + app.describe());
        }
    }

    /** A small PNG in the app's cache, as another app or the camera would leave it. */
    private File picture(String name) throws IOException {
        // A 40×30 ARGB bitmap is compressed to PNG at quality 100 into the cache directory,
        // overwriting any earlier file with that name.
        File png = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Casts the found view to TextView, so the target must be shown and must be a text view.
     */
    private String text(String target) {
        return ((TextView) app.find(target)).getText().toString();
    }

    @Test
    public void forwardOneMessageToAFriendAndSeveralOneByOneToAGroup() {
        State.Group group = state.addGroup(wang, "球迷群");
        state.addMember(group, me.uid);
        state.addMember(group, li.uid);
        // The group is added after login, so the app is relaunched and the test waits until me is
        // online and lists_group was requested, making the group known before its messages arrive.
        app.close();
        app.launch();
        assertTrue(app.idleUntil(() -> app.server.online(me.uid) && state.calls.containsKey("lists_group"), 5000));
        app.idle();
        // A group message makes 球迷群 appear in the conversation list, where it is needed later as a
        // forward target.
        app.server.sendToGroup(wang, group, "txt", "欢迎", null);
        see("球迷群");
        app.server.sendAs(wang, me, "txt", "收到", null);
        app.server.sendAs(wang, me, "txt", "在吗", null);
        see("在吗");
        app.tap("老王");
        see("在吗");

        app.longTap("收到");
        app.tap("转发");
        app.tap("选择好友");
        see("小李");
        app.tap("小李");
        // The confirm dialog previews the content of the single forwarded message.
        assertEquals("收到", text("@id/tvContent"));
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.received(li.uid).size() == 1, 3000));
        assertEquals("收到", state.received(li.uid).get(0).content);
        // After a single forward is sent, the app ends up in TeamChatActivity.
        assertTrue(app.idleUntil(() -> app.current() instanceof TeamChatActivity, 3000));

        app.longTap("收到");
        // Multi-select starts with 收到 chosen; tapping viewSelect adds the other message, so the
        // preview counts two messages forwarded one by one.
        app.tap("多选");
        app.tap("@id/viewSelect");
        app.tap("转发");
        app.tap("球迷群");
        assertEquals("[逐条转发]共2条消息", text("@id/tvContent"));
        app.tap("发送");
        // The last two entries in li's unreceived list are the forwarded pair, each sent to the
        // group's gid. Their order isn't fixed, so the contents are compared as a set.
        assertTrue(app.idleUntil(() -> state.unreceived.getOrDefault(li.uid, List.of()).size() == 4, 3000));
        List<State.Message> toGroup = state.unreceived.get(li.uid);
        assertEquals(group.gid, toGroup.get(3).to);
        assertEquals(java.util.Set.of("收到", "在吗"), java.util.Set.of(toGroup.get(2).content, toGroup.get(3).content));
        while (!(app.current() instanceof com.meltabex.station01.module.MainActivity)) app.back();
        see("小李");
    }

    /** Another app shares into this one (the app was closed); the user picks 老王 to forward to. */
    private void shareToWang(String mimeType, String text, File file) {
        app.close();
        app.share(mimeType, text, file);
        assertTrue(app.idleUntil(() -> app.current() instanceof ForwardActivity, 5000));
        see("老王");
        app.tap("老王");
    }

    @Test
    public void aTextAPictureAndAFileSharedFromAnotherAppReachTheChosenFriend() throws IOException {
        app.server.sendAs(wang, me, "txt", "你好", null);
        see("你好");
        shareToWang("text/plain", "今晚有球赛", null);
        assertEquals("今晚有球赛", text("@id/tvContent"));
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() == 1, 3000));
        assertEquals("今晚有球赛", state.received(wang.uid).get(0).content);

        shareToWang("image/png", null, picture("match.png"));
        assertNotNull(app.find("@id/ivImage"));
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() == 2, 5000));
        State.Message shared = state.received(wang.uid).get(1);
        assertEquals("img", shared.content_type);
        // The key in state.objects is the image URL's path without its leading slash, so a URL
        // path "/x.png" is looked up as "x.png"; a hit proves the upload reached the server.
        assertTrue(state.objects.containsKey(Uri.parse(shared.content).getPath().substring(1)));

        File lineup = new File(context.getCacheDir(), "lineup.txt");
        Files.write(lineup.toPath(), "首发名单".getBytes(StandardCharsets.UTF_8));
        shareToWang("application/octet-stream", null, lineup);
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() == 3, 5000));
        // The file holds 4 characters of 3 UTF-8 bytes each, 12 bytes in all, and its remark
        // reports the size as "1KB".
        assertTrue(state.received(wang.uid).get(2).remark.contains("\"fileSize\":\"1KB\""));
    }

    @Test
    public void twoAlbumPicturesArePreviewedAndSentAndReceivedMediaOpenFullScreen() throws IOException {
        // The gallery holds two PNGs; both are checked, and tapping the first photo opens the
        // preview with that photo marked selected.
        app.galleryHolds(picture("a.png"), picture("b.png"));
        app.server.sendAs(wang, me, "txt", "你好", null);
        see("你好");
        app.tap("老王");
        app.tap("语音");
        app.tap("更多");
        app.tap("相册");
        app.tapNth("@id/viewCheck", 0);
        app.tapNth("@id/viewCheck", 1);
        app.tapNth("@id/ivPhoto", 0);
        assertTrue(app.current() instanceof AlbumPreActivity);
        assertTrue(app.find("@id/ivCheck").isSelected());
        app.tap("发送(2)");
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() == 2, 5000));
        for (State.Message sent : state.received(wang.uid)) {
            assertEquals("img", sent.content_type);
            assertTrue(state.objects.containsKey(Uri.parse(sent.content).getPath().substring(1)));
        }

        // The first sent image's bytes are reused under goal.png so the incoming image can be
        // fetched; opening it full screen must request goal.png.
        state.objects.put("goal.png", state.objects.get(Uri.parse(state.received(wang.uid).get(0).content).getPath().substring(1)));
        app.server.sendAs(wang, me, "img", state.apiUrl + "goal.png", null);
        assertTrue(app.idleUntil(() -> app.find("@id/ivPhoto") != null && app.current() instanceof com.meltabex.station01.module.chat.P2PActivity, 3000));
        app.tapNth("@id/ivPhoto", 0);
        assertTrue(app.current() instanceof MediaShowPicActivity);
        assertTrue(app.idleUntil(() -> state.calls.containsKey("goal.png"), 3000));
        app.back();

        // A video message shows a cover, and tapping it opens the full-screen view with a video
        // player.
        app.server.sendAs(wang, me, "video", state.apiUrl + "goal.mp4", null);
        see("@id/ivCover");
        app.tap("@id/ivCover");
        assertTrue(app.current() instanceof MediaShowPicActivity);
        see("@id/video_player");
    }

    @Test
    public void aPickedFileReachesTheFriendAndAReceivedFileIsDownloadedThenOpened() throws IOException {
        File schedule = new File(context.getCacheDir(), "schedule.txt");
        // This text is also 12 bytes in UTF-8, and the chat row shows it as 1KB.
        Files.write(schedule.toPath(), "周六 20:00".getBytes(StandardCharsets.UTF_8));
        app.server.sendAs(wang, me, "txt", "你好", null);
        see("你好");
        app.tap("老王");
        app.filePicker.willPick(schedule);
        app.tap("语音");
        app.tap("更多");
        app.tap("文件");
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() == 1, 5000));
        State.Message sent = state.received(wang.uid).get(0);
        assertEquals("file", sent.content_type);
        assertTrue(sent.remark.contains("schedule.txt"));
        see("1KB");
        assertEquals("周六 20:00", new String(state.objects.get(Uri.parse(sent.content).getPath().substring(1)), StandardCharsets.UTF_8));

        state.objects.put("docs/lineup.txt", "首发名单".getBytes(StandardCharsets.UTF_8));
        // The remark JSON carries the incoming file's name, size and type, which the row shows.
        app.server.sendAs(wang, me, "file", state.apiUrl + "docs/lineup.txt", "{\"fileName\":\"lineup.txt\",\"fileSize\":12,\"fileType\":\"txt\"}");
        see("lineup.txt");
        File downloaded = new File(context.getExternalFilesDir("downFile"), "lineup.txt");
        app.tap("lineup.txt"); // before any storage grant: the app asks for all-files access
        assertTrue(!downloaded.exists());
        app.grant(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.tap("lineup.txt");
        // After the grant, the tap downloads the file into the downFile external directory, and
        // the next tap opens it in FileBrowserActivity.
        assertTrue(app.idleUntil(downloaded::exists, 5000));
        app.tap("lineup.txt");
        assertTrue(app.current() instanceof FileBrowserActivity);
        assertEquals("首发名单", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        see("打开");
        // A txt file gets the reader view rather than the 未知类型 notice.
        assertTrue(app.find("未知类型") == null && app.find("@id/fl_reader") != null);
        app.tap("返回");
        assertTrue(app.current() instanceof P2PActivity);
    }

    @Test
    public void typingAtInAGroupInsertsThePickedMemberAndTheMessageCarriesTheMention() {
        State.Group group = state.addGroup(wang, "球迷群");
        state.addMember(group, me.uid);
        state.addMember(group, li.uid);
        app.close();
        app.launch();
        assertTrue(app.idleUntil(() -> app.server.online(me.uid) && state.calls.containsKey("lists_group"), 5000));
        app.idle();
        app.server.sendToGroup(wang, group, "txt", "欢迎", null);
        see("球迷群");
        app.tap("球迷群");
        // Typing "@" opens the member picker once 300 ms have elapsed, and picking 小李 inserts the
        // name with a trailing space.
        app.type("@id/etContent", "@");
        app.elapse(300);
        see("小李");
        app.tap("小李");
        assertEquals("@小李 ", text("@id/etContent"));
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.unreceived.getOrDefault(li.uid, List.of()).size() == 2, 3000));
        State.Message mention = state.unreceived.get(li.uid).get(1);
        // The sent content has no trailing space, and the remark lists the mentioned uids in
        // brackets, such as "[" + uid + "]".
        assertEquals("@小李", mention.content);
        assertEquals("[" + li.uid + "]", mention.remark);
    }

    /** Quotes the message shown at target in a reply to 老王, who receives the reply with its quote. */
    private void quote(String target, String reply) {
        // before is wang's received count, so the new reply lands at index before.
        int before = state.received(wang.uid).size();
        app.longTap(target);
        app.tap("引用");
        // the preview shows in the input area, not in a message row
        View preview = app.find("@id/llInput").findViewById(com.meltabex.station01.R.id.llQuote);
        // The quote preview must be visible while typing and hidden once the reply is sent.
        assertEquals(View.VISIBLE, preview.getVisibility());
        app.type("@id/etContent", reply);
        app.tap("发送");
        assertEquals(View.GONE, preview.getVisibility());
        assertTrue(app.idleUntil(() -> state.received(wang.uid).size() > before, 3000));
        assertNotNull(state.received(wang.uid).get(before).quote);
    }

    @Test
    public void quotedTextPictureAndVoiceOpenFromTheirQuotes() throws IOException {
        // The voice object is a single byte, which is enough for the downloaded voice file to
        // exist locally.
        state.objects.put("goal.png", Files.readAllBytes(picture("goal.png").toPath()));
        state.objects.put("goal.amr", new byte[]{1});
        app.server.sendAs(wang, me, "txt", "几点开球", null);
        see("几点开球");
        app.tap("老王");
        quote("几点开球", "八点");
        app.tap("老王:几点开球");
        assertTrue(app.current() instanceof ShowQuoteTxtAct);
        assertEquals("几点开球", text("@id/tvContent"));
        app.back();

        app.server.sendAs(wang, me, "img", state.apiUrl + "goal.png", null);
        see("@id/ivPhoto");
        quote("@id/ivPhoto", "好球");
        // A quoted picture's quote carries its URL, and the quote bar shows it as "老王: " with no
        // text.
        assertTrue(state.received(wang.uid).get(1).quote.contains("goal.png"));
        app.tap("老王: ");
        assertTrue(app.current() instanceof ShowPicActivity);
        app.back();

        String voice = state.apiUrl + "goal.amr";
        // The remark "2" is the voice length, shown as 2 " in the row, as V2'' in the quote bar
        // and as 2' in QuoteVoiceActivity; the download is awaited at getVoicePath.
        app.server.sendAs(wang, me, "voice", voice, "2");
        assertTrue(app.idleUntil(() -> new File(GroupExtKt.getVoicePath(voice)).exists(), 5000));
        quote("2 \"", "听到了");
        app.tap("老王:V2''");
        assertTrue(app.current() instanceof QuoteVoiceActivity);
        assertEquals("2'", text("@id/voiceLength"));
    }

    /** Whether a visible text on the screen contains part (a call record is framed by its icon). */
    private boolean shows(String part) {
        List<View> texts = new ArrayList<>();
        collectTexts(app.screen(), texts);
        return texts.stream().anyMatch(v -> ((TextView) v).getText().toString().contains(part));
    }

    private static void collectTexts(View view, List<View> found) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void aCallRingsUntilItsTimeoutAndLeavesARecordAndAnIncomingCallIsAcceptedAndHungUp() {
        app.server.sendAs(wang, me, "txt", "你好", null);
        see("你好");
        app.tap("老王");
        app.tap("更多");
        app.tap("语音通话");
        assertTrue(app.idleUntil(() -> app.current() instanceof VoiceCallActivity && state.voiceCall("friend", me.uid, wang.uid) != null, 3000));
        State.VoiceCall call = state.voiceCall("friend", me.uid, wang.uid);
        // A new outgoing call has only me in joined.
        assertEquals(java.util.Set.of(me.uid), call.joined);
        // Advancing 31000 ms runs past the ring timeout, so the call ends with me's time_out_voice
        // event and a 对方无应答 record in the chat.
        app.elapse(31000);
        assertTrue(app.idleUntil(() -> call.ended && app.current() instanceof P2PActivity, 3000));
        assertTrue(call.events.contains(me.uid + ":time_out_voice"));
        if (!app.idleUntil(() -> shows("对方无应答"), 3000)) throw new AssertionError("no call record\n" + app.describe());

        // callAs makes 老王 call me; accepting adds me to joined, and mute and speaker are then
        // checked on the AudioManager.
        State.VoiceCall incoming = app.server.callAs(wang, me);
        assertTrue(app.idleUntil(() -> app.current() instanceof VoiceCallActivity, 3000));
        see("邀请你语音通话");
        assertEquals("老王", text("@id/nameText"));
        app.tap("接听");
        assertTrue(app.idleUntil(() -> incoming.joined.contains(me.uid), 3000));
        app.tap("静音");
        app.tap("免提");
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
        app.tap("挂断");
        assertTrue(app.idleUntil(() -> incoming.ended && app.current() instanceof P2PActivity, 3000));
        if (!app.idleUntil(() -> shows("通话时间"), 3000)) throw new AssertionError("no call record\n" + app.describe());

        // Hanging up before accepting ends the call and leaves a 已拒绝 record.
        State.VoiceCall declined = app.server.callAs(wang, me);
        assertTrue(app.idleUntil(() -> app.current() instanceof VoiceCallActivity, 3000));
        app.tap("挂断");
        assertTrue(app.idleUntil(() -> declined.ended && shows("已拒绝"), 3000));
    }
}
