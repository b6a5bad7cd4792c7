package app.livescore.feed;

import org.json.JSONObject;

/**
 * 列表 socket 的消息回调：各 socket 客户端按 type 把 result 拆出来后调用。
 */
public interface FeedListener {
    /** footballlive 的 type="live" 推送 */
    void onLiveList(org.json.JSONArray array);

    /** basketballlive 的 type="odds" 推送 */
    void onOddsList(org.json.JSONArray array);

    /** type="tv" 推送；feedType 为 "1"（footballlive）或 "2"（basketballlive） */
    void onTvUpdate(JSONObject matchobj, String feedType);

    /** basketballlive 的 type="live" 推送 */
    void onBasketLive(org.json.JSONArray array);

    /** football_list 的 type="on_time" 推送 */
    void onOnTime(org.json.JSONArray array) throws org.json.JSONException;
}
