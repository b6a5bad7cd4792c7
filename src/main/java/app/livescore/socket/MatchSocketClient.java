/*
 * Subscribes a socket to one match's pushes and forwards every frame except the server's ping to
 * the SocketCallback.
 */
package app.livescore.socket;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛详情 socket：根据比赛类型和 id 拼出 `app_fmatches_<id>` / `app_bmatches_<id>`
 * 这样的 task_id 让后端只推相关比赛；收到的消息原样转给 [SocketCallback.onMessage]。
 */
public final class MatchSocketClient extends BaseSocketClient {

    public final String type;
    public final String matchId;
    public final SocketCallback callback;

    public MatchSocketClient(Context context, String type, String matchId, SocketCallback view) {
        super(context);
        this.type = type;
        this.matchId = matchId;
        this.callback = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        // The callback hears onConnecting on each open, before the subscribe message is sent.
        callback.onConnecting();
        // Any type other than "1" picks the basketball prefix; type "2" with id "88" gives
        // app_bmatches_88.
        return new JSONObject()
                .put("type", "init")
                .put("task_id", ("1".equals(type) ? "app_fmatches_" : "app_bmatches_") + matchId)
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        // Only this exact text is dropped; a ping with other spacing or key order still reaches
        // the callback.
        if ("{\"type\":\"ping\"}".equals(msg)) return;
        callback.onMessage(msg);
    }
}
