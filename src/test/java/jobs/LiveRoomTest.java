package jobs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltabex.station01.module.ballInfo.BallInfoActivity;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.State;
import support.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The live rooms that the Live tab opens, against the stand-in's rooms.json: player, tabs, room chat, anchor, odds, status, switching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LiveRoomTest {
    private final AppDriver app = new AppDriver();
    private final State state = app.server.state();
    private State.User me;

    @Before
    public void logIn() {
        // the full room (chat, odds, private chat) opens for a user past 5 minutes of video while the room chat is open
        state.chatStatus = 1;
        state.chatChannels = 1;
        app.watchedVideo(400_000);
        me = state.addUser("13800138000", "secret123");
        me.nickname = "我";
        // a room manager: deletes and mutes in the room chat
        me.role = 1;
        app.startLoggedIn(me, "secret123");
    }

    @After
    public void stop() {
        app.watchedVideo(0);
        app.stop();
    }

    /** Opens 英超老张's room on 曼城 - 阿森纳 from the Live tab. */
    private void openRoom(String anchor) {
        app.tap("直播");
        assertTrue(app.idleUntil(() -> app.find(anchor) != null, 3000));
        app.tap(anchor);
        assertTrue(app.idleUntil(() -> app.current() instanceof BallInfoActivity && app.find("@id/rv_chat") != null, 3000));
    }

    private int rows() {
        return ((RecyclerView) app.find("@id/rv_chat")).getAdapter().getItemCount();
    }

    private String url() throws ReflectiveOperationException {
        Field url = GSYVideoPlayer.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(app.find("@id/videoPlayer"));
    }

    @Test
    public void liveTabOpensTheRoomWithItsDecryptedStreamAndTabs() throws Exception {
        openRoom("英超老张");
        assertEquals(app.server.apiUrl() + "live/801.m3u8", url());
        for (String tab : new String[]{"聊天室", "赛况", "指数", "分析", "主播", "直播", "私信"}) assertNotNull(tab, app.find(tab));
        assertNotNull(app.find("欢迎来到英超老张的直播间"));
        assertEquals("2", ((android.widget.TextView) app.find("@id/tv_home_score")).getText().toString());
    }

    @Test
    public void roomChatPagesSendsReceivesDeletesAndMutes() throws Exception {
        State.User viewer = state.userByPhone("13600000001");
        openRoom("英超老张");
        // history: the newest 20, then the older 5 when pulled
        assertTrue(app.idleUntil(() -> rows() == 20, 3000));
        app.refresh((SwipeRefreshLayout) app.find("@id/swipe_refresh"));
        assertTrue(app.idleUntil(() -> rows() == 25, 3000));
        // the join notices switch off, and the emoji panel opens and closes
        app.tap("入场通知");
        assertEquals("入场通知已关闭", app.toast());
        app.tap("表情");
        app.elapse(100);
        assertNotNull(app.find("@id/emoji_layout"));
        app.tap("表情");
        // sent: it comes back on the room's channel, as to every viewer
        app.type("@id/etContent", "大家好");
        app.tap("发送");
        assertTrue(app.idleUntil(() -> app.find("我: 大家好") != null, 3000));
        assertEquals("大家好", state.roomMessages.get(state.roomMessages.size() - 1).content);
        // an empty one is not
        int sends = state.calls.get("send_room");
        app.type("@id/etContent", "  ");
        app.tap("发送");
        assertEquals(sends, (int) state.calls.get("send_room"));
        // another viewer's arrives
        app.server.sayInRoom(viewer, "501", "主播好");
        assertTrue(app.idleUntil(() -> app.find("看球的人: 主播好") != null, 3000));
        // and floats over the player, in its barrage
        View barrage = ((android.view.ViewGroup) app.find("@id/videoPlayer")).getChildAt(0);
        assertTrue(((com.meltabex.station01.widget.barrage.BarrageFloatingView) barrage).getTextQueue().contains("主播好"));
        // a manager deletes it
        app.tap("看球的人: 主播好");
        app.tap("删除");
        assertTrue(app.idleUntil(() -> app.find("看球的人: 主播好") == null, 3000));
        assertTrue(state.roomMessages.stream().noneMatch(m -> m.content.equals("主播好")));
        // and mutes its sender: their lines go and they can no longer speak there
        app.server.sayInRoom(viewer, "501", "再来");
        assertTrue(app.idleUntil(() -> app.find("看球的人: 再来") != null, 3000));
        app.tap("看球的人: 再来");
        app.tap("禁言");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> state.roomMutes.getOrDefault("501", java.util.Set.of()).contains(viewer.uid), 3000));
        assertTrue(app.idleUntil(() -> app.find("看球的人: 再来") == null, 3000));
        app.server.sayInRoom(viewer, "501", "我还在");
        assertTrue(state.roomMessages.stream().noneMatch(m -> m.content.equals("我还在")));
    }

    @Test
    public void anchorTabShowsProfileAndScheduleFollowsAndChatsWithFriendsOnly() {
        State.User anchor = state.userByPhone("13700000801");
        openRoom("英超老张");
        app.tap("主播");
        assertTrue(app.idleUntil(() -> app.find("粉丝：1200") != null, 3000));
        assertNotNull(app.find("账号：" + anchor.username));
        assertNotNull(AppDriver.find(app.find("@id/recyclerAnchor"), "阿森纳"));
        // follow, then unfollow
        app.tap("关注");
        assertTrue(app.idleUntil(() -> me.followedAnchors.contains(9001), 3000));
        assertTrue(app.find("关注").isSelected());
        app.tap("关注");
        assertTrue(app.idleUntil(me.followedAnchors::isEmpty, 3000));
        // not friends: the private-chat tab asks for a friend request instead
        app.tap("私信");
        assertTrue(app.dialog() instanceof app.dialog.TextInputDialog);
        app.type("@id/etInput", "我是球迷");
        app.tap("确定");
        assertTrue(app.idleUntil(() -> state.applyBetween(me.uid, anchor.uid) != null, 3000));
        // friends: the anchor tab's button opens the private chat, and a message reaches the anchor
        state.makeFriends(me, anchor);
        app.back();
        app.tap("确定");
        openRoom("英超老张");
        app.tap("主播");
        assertTrue(app.idleUntil(() -> app.find("私 信 主 播") != null, 3000));
        app.tap("私 信 主 播");
        app.type("@id/etContent", "你好主播");
        app.tap("发送");
        assertTrue(app.idleUntil(() -> state.received(anchor.uid).stream().anyMatch(m -> m.content.equals("你好主播")), 3000));
        assertNotNull(AppDriver.find(app.find("@id/rvReply"), "你好主播"));
    }

    @Test
    public void oddsTablesColourAPushedChangeAndOpenACompanysHistory() {
        openRoom("英超老张");
        app.tap("指数");
        assertTrue(app.idleUntil(() -> app.find("0.97") != null, 3000));
        app.tap("欧赔");
        assertNotNull(app.find("4.30"));
        app.tap("大小");
        assertNotNull(app.find("2.5"));
        app.tap("亚盘");
        // 澳门's current home odds fall and away odds rise: green and red
        app.server.pushOdds("3001", "asia", 1, "0.85", "0.5", "1.00");
        assertTrue(app.idleUntil(() -> app.find("1.00") != null, 3000));
        assertEquals(android.graphics.Color.parseColor("#00A870"), ((android.widget.TextView) app.find("0.85")).getCurrentTextColor());
        assertEquals(android.graphics.Color.parseColor("#E34D59"), ((android.widget.TextView) app.find("1.00")).getCurrentTextColor());
        // the row opens 澳门's history, the change last
        app.tap("澳门");
        assertTrue(app.idleUntil(() -> app.find("初盘") != null && app.find("1.00") != null, 3000));
        assertEquals("让球变化", ((android.widget.TextView) app.find("@id/tvTitle")).getText().toString());
    }

    @Test
    public void footballStatusShowsStatsAndEventsAndTakesTheSocketsChanges() {
        openRoom("英超老张");
        app.tap("赛况");
        assertTrue(app.idleUntil(() -> app.find("危险进攻") != null && "5".contentEquals(((android.widget.TextView) app.find("@id/homeCornerText")).getText())
                && app.server.subscribed("app_fmatches_3001"), 3000));
        // the timeline: each side's events along the bar, which fills to the minute played (67)
        assertEquals(2, ((android.view.ViewGroup) app.find("@id/homeContainer")).getChildCount());
        assertEquals(2, ((android.view.ViewGroup) app.find("@id/awayContainer")).getChildCount());
        int bar = app.find("@id/barLayout").getMeasuredWidth();
        assertTrue(bar > 0);
        assertEquals((int) (0.67f * bar), app.find("@id/footLayer").getLayoutParams().width);
        RecyclerView events = (RecyclerView) app.find("@id/recyclerView");
        int rows = events.getAdapter().getItemCount();
        // a corner and a red card come in on the match socket
        app.server.pushStatus("3001", "{\"home_corner\":6}");
        app.server.pushStatus("3001", "{\"time\":\"70'\",\"kind\":2,\"is_home\":1,\"text\":\"红牌\",\"state\":3}");
        assertTrue(app.idleUntil(() -> "6".contentEquals(((android.widget.TextView) app.find("@id/homeCornerText")).getText()), 3000));
        assertTrue(app.idleUntil(() -> events.getAdapter().getItemCount() == rows + 1, 3000));
    }

    @Test
    public void anotherAnchorSwitchesTheRoomAndLeavingKeepsAFloatingPlayer() throws Exception {
        openRoom("英超老张");
        app.tap("直播");
        assertTrue(app.idleUntil(() -> app.find("球评阿杰") != null, 3000));
        app.tap("球评阿杰");
        assertTrue(app.idleUntil(() -> app.find("阿杰带你看战术") != null, 3000));
        assertEquals(app.server.apiUrl() + "live/804.m3u8", url());
        // with the floating window allowed, leaving keeps a small player of this stream
        app.grant(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
        app.back();
        assertFalse(app.current() instanceof BallInfoActivity);
        com.yhao.floatwindow.IFloatWindow window = com.yhao.floatwindow.FloatWindow.get("float_window_video");
        assertTrue(window.getView().isShown());
        assertEquals(app.server.apiUrl() + "live/804.m3u8",
                String.valueOf(org.robolectric.Shadows.shadowOf((android.widget.VideoView) ((android.view.ViewGroup) window.getView()).getChildAt(0)).getVideoURIString()));
        com.yhao.floatwindow.FloatWindow.destroy("float_window_video");
        assertTrue(app.idleUntil(() -> !window.getView().isAttachedToWindow(), 1000));
    }

    @Test
    public void castingSendsTheStreamToTheFoundDevice() {
        openRoom("英超老张");
        app.tap("投屏");
        assertTrue(app.idleUntil(() -> cast.CastRenderer.DEVICE.playing(), 3000));
        assertEquals(app.server.apiUrl() + "live/801.m3u8", cast.CastRenderer.DEVICE.uri());
        assertNotNull(app.find("正在投屏"));
        app.tap("退出投屏");
        assertFalse(cast.CastRenderer.DEVICE.playing());
    }

    @Test
    public void basketballStatusShowsQuarterScoresAndTextLiveAndTakesTheSocketsChanges() {
        openRoom("篮球小王");
        app.tap("赛况");
        assertTrue(app.idleUntil(() -> shows("@id/partScoreTwo", "22") && app.find("第二节") != null
                && app.server.subscribed("app_bmatches_4002"), 3000));
        RecyclerView rows = (RecyclerView) app.find("@id/recyclerView");
        int shown = rows.getAdapter().getItemCount();
        // the second quarter's score and a text live row of it come in on the match socket
        app.server.pushStatus("4002", "{\"home_two_score\":25}");
        app.server.pushStatus("4002", "{\"last_time\":\"05:30\",\"content\":\"布朗 三分命中\",\"is_home\":1,\"state\":2}");
        assertTrue(app.idleUntil(() -> shows("@id/partScoreTwo", "25") && rows.getAdapter().getItemCount() == shown + 1, 3000));
    }

    private boolean shows(String id, String text) {
        View part = app.find(id);
        return part != null && AppDriver.find(part, text) != null;
    }
}
