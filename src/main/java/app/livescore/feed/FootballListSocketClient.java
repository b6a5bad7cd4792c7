/*
 * Subscribes one socket to the football list feed and forwards only on_time result arrays to the
 * listener; every other type is ignored.
 */
package app.livescore.feed;

import android.content.Context;

import app.livescore.socket.BaseSocketClient;

import org.json.JSONException;
import org.json.JSONObject;

/** 订阅 task_id 为 "football_list" 的 socket，type 为 "on_time" 时回调 onOnTime。 */
public final class FootballListSocketClient extends BaseSocketClient {

    public final FeedListener listener;

    public FootballListSocketClient(Context context, FeedListener view) {
        super(context);
        this.listener = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        return new JSONObject()
                .put("type", "init")
                .put("task_id", "football_list")
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // getString throws when type is missing, so such a frame also ends in the catch.
            if ("on_time".equals(json.getString("type"))) {
                listener.onOnTime(json.getJSONArray("result"));
            }
        } catch (JSONException e) {
            // A malformed frame and a JSONException thrown by onOnTime itself are both rethrown
            // here unchecked.
            throw new RuntimeException(e);
        }
    }
}
