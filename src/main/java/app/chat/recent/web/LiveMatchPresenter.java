/*
 * Runs one match-detail socket and turns its JSON pushes into MatchView calls. start creates a
 * MatchSocketClient, which connects at once and hands each non-ping text to onMessage. heartbeat
 * and stop reach that client through socketClient, so both do nothing before start or after stop.
 * onMessage reads the type field and calls one view method per known type, passing result either
 * as a fastjson bean or as the org.json object itself.
 */
package app.chat.recent.web;

import android.content.Context;

import com.meltabex.station01.entity.FootBallLiveData;
import com.meltabex.station01.entity.SocketOddsData;

import app.livescore.socket.MatchSocketClient;
import app.livescore.socket.SocketCallback;
import app.livescore.view.MatchView;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/**
 * 足球/篮球比赛详情的 socket 客户端 + JSON 解析 + UI 分发。
 *
 *   1. 起 socket：start(matchType, matchId)，由内部触发 init 订阅
 *   2. heartbeat() 发送心跳，stop() 关闭 socket
 *   3. 解析后的结构化数据交给 MatchView
 *
 * 与后端 task_id 编码：type=1 → `app_fmatches_<id>`；type=2 → `app_bmatches_<id>`。
 */
public final class LiveMatchPresenter implements SocketCallback {

    public final Context context;
    public final MatchView view;
    /**
     * Assigned only when start is given type "1" or "2"; stop sets it back to null.
     */
    public MatchSocketClient socketClient;
    public String matchType;
    public String matchId;

    public LiveMatchPresenter(Context context, MatchView view) {
        this.context = context;
        this.view = view;
    }

    /** 发送心跳；连接已断时重连。 */
    public final void heartbeat() {
        if (socketClient != null) socketClient.checkConnection();
    }

    /** 拉起 socket：传入 type（"1"/"2"）和 id（matchId），内部拼接 task_id 后 init。 */
    public final void start(String matchType, String matchId) {
        this.matchType = matchType;
        this.matchId = matchId;
        // Any other type, null included, creates no client, so no socket is opened.
        if ("1".equals(matchType) || "2".equals(matchType)) {
            socketClient = new MatchSocketClient(context, matchType, matchId, this);
        }
    }

    /** 关闭 socket 并停止自动重连。 */
    public final void stop() {
        // Passing false turns automatic reconnection off before the close, so a delayed retry
        // still pending finds reconnectEnabled false and does nothing.
        if (socketClient != null) socketClient.reConnect(false, false);
        socketClient = null;
    }

    @Override
    public void onMessage(String msg) {
        // The catch below takes any Exception, so a malformed message, a missing result field or
        // an exception thrown by a view method is dropped silently.
        try {
            JSONObject json = new JSONObject(msg);
            String topic = json.getString("type");
            if (topic == null) return;
            switch (topic) {
                case "odds":
                    SocketOddsData oddsData = JSON.parseObject(json.getString("result"), SocketOddsData.class);
                    view.updateOdds(oddsData);
                    break;
                case "btlive":
                case "text_live":
                    FootBallLiveData.TLiveData tvLiveBean = JSON.parseObject(json.getString("result"), FootBallLiveData.TLiveData.class);
                    view.updateLive(tvLiveBean);
                    break;
                case "btechnicals":
                    // The int tells the view which object it gets: 2 here, 1 for ftechnicals, 0
                    // for matches.
                    view.matchInfo(json.getJSONObject("result"), 2);
                    break;
                case "ftechnicals":
                    view.matchInfo(json.getJSONObject("result"), 1);
                    break;
                case "matches": {
                    JSONObject result = json.getJSONObject("result");
                    view.matchInfo(result, 0);
                    // The whole result reaches matchInfo first; updateState follows only when it
                    // carries a state key.
                    if (result.has("state")) view.updateState(result.getInt("state"));
                }
                break;
                default:
                    break;
            }
        } catch (Exception ignored) {
            // 解析失败的消息直接忽略
        }
    }

    /**
     * Left empty, though MatchSocketClient calls it on every open, just before building the init
     * message.
     */
    @Override
    public void onConnecting() {
    }
}
