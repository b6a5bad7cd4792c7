// Stand-in for the app's backend: the Recommend tab's index and the "more" live list, made from the
// live rooms (rooms.json), the matches (matches.json) and the banners and recordings of news.json.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.Map;

import static standin.Api.ok;

/** new_index and live_lists_new/<sport>; replies as Api's (RecommendHotLiveData), rows as LiveDetailsBean. */
final class RecommendApi {
    private final State state;
    private final RoomApi rooms;
    private final NewsApi news;

    RecommendApi(State state, RoomApi rooms, NewsApi news) {
        this.state = state;
        this.rooms = rooms;
        this.news = news;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        JSONObject data = new JSONObject(true);
        data.put("is_video", 0);
        if (name.equals("live_lists_new")) {
            data.put("list", lives(user, arg));
            return ok(data);
        }
        // banner: the live rooms, then news.json's banner articles as links; recommend: the live rooms and replays
        JSONArray banner = liveRooms(user, "99");
        for (JSONObject article : news.articles) {
            if (article.getIntValue("banner") != 1) continue;
            banner.add(new JSONObject(true).fluentPut("id", article.getIntValue("id")).fluentPut("title", article.getString("title"))
                    .fluentPut("cover", article.getString("img")).fluentPut("ad_type", 1)
                    .fluentPut("jump_type", 2).fluentPut("url", state.apiUrl + "article_detail?id=" + article.getString("id")));
        }
        data.put("banner", banner);
        data.put("hot_matches", hotMatches(user));
        data.put("recommend", lives(user, "99"));
        return ok(data);
    }

    /** sport: "1" football, "2" basketball, "3" the others, "99" all. */
    private static boolean ofSport(String type, String sport) {
        return sport.equals("99") || sport.equals(type) || sport.equals("3") && !type.equals("1") && !type.equals("2");
    }

    /** The rooms whose match is on now (video_type 0), then the replays (video_type 1). */
    private JSONArray lives(State.User user, String sport) {
        JSONArray list = liveRooms(user, sport);
        for (Object replay : new ReplayApi(news).replays()) {
            if (ofSport(((JSONObject) replay).getString("type"), sport)) list.add(replay);
        }
        return list;
    }

    private JSONArray liveRooms(State.User user, String sport) {
        JSONArray list = new JSONArray();
        for (JSONObject room : rooms.rooms) {
            JSONObject match = rooms.match(room.getString("tournament_id"));
            if (match == null || match.getIntValue("state") <= 0 || !ofSport(match.getString("tournament_type"), sport)) continue;
            list.add(row(match).fluentPut("room_id", room.getString("room_id")).fluentPutAll(rooms.tvUser(user, room)));
        }
        return list;
    }

    /** A match as LiveDetailsBean: its sport as type, a live item (video_type 0) of no ad. */
    private static JSONObject row(JSONObject match) {
        JSONObject row = new JSONObject(true);
        row.putAll(match);
        row.remove("anchor");
        return row.fluentPut("type", match.getString("tournament_type")).fluentPut("video_type", 0).fluentPut("ad_type", 0);
    }

    /** The hot matches not yet over, by start time, each with its first room's anchor and stream when it has one. */
    private JSONArray hotMatches(State.User user) {
        JSONArray list = new JSONArray();
        state.matches.stream().filter(m -> m.getIntValue("is_hot") == 1 && m.getIntValue("state") >= 0)
                .sorted(Comparator.comparingInt(m -> m.getIntValue("match_time_int"))).forEach(match -> {
                    JSONObject row = row(match);
                    JSONObject room = rooms.room("tournament_id", match.getString("tournament_id"));
                    if (room != null) row.fluentPut("member_id", room.getString("member_id")).put("url", rooms.tvUser(user, room).getString("url"));
                    list.add(row);
                });
        return list;
    }
}
