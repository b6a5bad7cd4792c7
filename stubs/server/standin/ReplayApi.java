// Stand-in for the app's backend: the replays (video_type 1) that the Recommend tab lists beside
// the live rooms and hands to the replay screen, made from news.json's recordings.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Replay rows (LiveDetailsBean's fields), one a video of each recording. */
final class ReplayApi {
    private final NewsApi news;

    ReplayApi(NewsApi news) {
        this.news = news;
    }

    /** The recordings' videos in news.json's order; the match's league stands as the poster, its sport as type. */
    JSONArray replays() {
        JSONArray rows = new JSONArray();
        for (JSONObject record : news.records) {
            for (Object item : record.getJSONArray("record")) {
                JSONObject video = (JSONObject) item;
                JSONObject row = new JSONObject(true);
                row.put("id", video.getIntValue("id"));
                row.put("title", video.getString("title"));
                row.put("video_url", video.getString("video"));
                row.put("video_type", 1);
                row.put("username", record.getString("match_title"));
                row.put("nickname", record.getString("match_title"));
                row.put("type", record.getString("video_type"));
                row.put("cover", record.getString("home_avatar"));
                rows.add(row);
            }
        }
        return rows;
    }
}
