/*
 * Keeps one socket subscribed to the basketball live feed and routes its pushes by type to a
 * FeedListener. BaseSocketClient connects in the constructor, sends buildInitMessage on each open
 * and passes every text frame to handleMessage. Unknown types, ping included, fall through the
 * switch with no effect.
 */
package app.livescore.feed;

import android.content.Context;

import app.event.PushMatchEvent;
import app.livescore.socket.BaseSocketClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅 task_id 为 "basketballlive" 的 socket，按消息 type 分发给 [FeedListener]。
 */
public final class BasketballSocketClient extends BaseSocketClient {

    public final FeedListener listener;

    public BasketballSocketClient(Context context, FeedListener view) {
        super(context);
        this.listener = view;
    }

    @Override
    public String buildInitMessage() throws JSONException {
        return new JSONObject()
                .put("type", "init")
                .put("task_id", "basketballlive")
                .toString();
    }

    @Override
    public void handleMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String type = json.getString("type");
            if (type == null) return;
            switch (type) {
                case "live": // 篮球直播列表
                    // The result array is read twice: once for the listener and again, as a
                    // string, for the PushMatchEvent posted after it.
                    listener.onBasketLive(json.getJSONArray("result"));
                    // The Live tab's lists follow the same score changes.
                    EventBus.getDefault().post(new PushMatchEvent(json.getJSONArray("result").toString()));
                    break;
                case "odds": // 赔率列表
                    listener.onOddsList(json.getJSONArray("result"));
                    break;
                case "tv": // 篮球传 "2"
                    listener.onTvUpdate(json.getJSONObject("result"), "2");
                    break;
            }
        } catch (JSONException e) {
            // A message lacking type or the expected result field leaves the socket callback as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
