/*
 * Subscribes one socket to the football live feed. live arrays go to onLiveList and also out on
 * the EventBus as a PushMatchEvent, while tv objects go to onTvUpdate; other types are ignored.
 */
package app.livescore.feed;

import android.content.Context;

import app.event.PushMatchEvent;
import app.livescore.socket.BaseSocketClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/** 订阅 task_id 为 "footballlive" 的 socket，处理 type 为 "live" / "tv" 的消息。 */
public final class FootballLiveSocketClient extends BaseSocketClient {

    public final FeedListener listener;

    public FootballLiveSocketClient(Context context, FeedListener view) {
        super(context);
        this.listener = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        return new JSONObject()
                .put("type", "init")
                .put("task_id", "footballlive")
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.getString("type");
            if ("live".equals(type)) {
                listener.onLiveList(json.getJSONArray("result"));
                // The Live tab's lists follow the same score changes.
                EventBus.getDefault().post(new PushMatchEvent(json.getJSONArray("result").toString()));
            } else if ("tv".equals(type)) {
                // The feed type "1" marks a football tv push; the basketball client sends "2"
                // through the same callback.
                listener.onTvUpdate(json.getJSONObject("result"), "1");
            }
        } catch (JSONException e) {
            // Parsing errors are not swallowed here, unlike in LiveMatchPresenter; they leave as
            // unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
