// Stand-in for the app's backend: the match endpoints, worked from State's matches (matches.json).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static standin.Api.error;
import static standin.Api.ok;

/** Match lists, appointments, scores, leagues, follows and search; replies as Api's. */
final class MatchApi {

    private final State state;
    /** The tournament_ids each user follows (set_match_follow). */
    private final Map<State.User, Set<String>> follows = new HashMap<>();

    MatchApi(State state) {
        this.state = state;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        switch (name) {
            case "match_lists": return matchLists(user, arg);
            case "appointment": return appointment(user, params);
            case "hot_key": return hotKey();
            case "match_search": return matchSearch(user, params.getOrDefault("keyword", "").trim());
            case "football_score_list": return scoreList(user, "1", params.getOrDefault("day", ""));
            case "basketball_score_list": return scoreList(user, "2", params.getOrDefault("day", ""));
            case "get_match_follow_list": return followList(user, params.getOrDefault("genre", "1"));
            case "set_match_follow": return setFollow(user, params);
            case "football_score_league": return leagues("1", params.getOrDefault("day", ""));
            case "basketball_score_league": return leagues("2", params.getOrDefault("day", ""));
            case "get_public_anchor": return publicAnchor(user, params.getOrDefault("tournament_id", ""));
            default: return error(404, "接口不存在: " + name);
        }
    }

    /** The match as the token's user sees it: is_reservation is theirs. */
    private static JSONObject row(State.User user, JSONObject match) {
        JSONObject row = new JSONObject(true);
        row.putAll(match);
        row.put("is_reservation", user != null && user.appointments.contains(match.getString("tournament_id")) ? 1 : 0);
        return row;
    }

    /**
     * LiveListData: the matches of one tournament_type ("99" for all; "3" is every type but football
     * and basketball), grouped per day of the schedule in date order (a day without any is an empty
     * list), each day's matches by start time; date_list names each day as the date tabs show it
     * ("12月15日", "星期一").
     */
    private Api.Reply matchLists(State.User user, String type) {
        TreeMap<String, List<JSONObject>> days = new TreeMap<>();
        for (int i = 0; i < state.scheduleDays; i++) {
            days.put(state.scheduleStart.plusDays(i).toString(), new ArrayList<>());
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject match : state.matches) {
            String t = match.getString("tournament_type");
            boolean other = !t.equals("1") && !t.equals("2");
            if (!days.containsKey(match.getString("day"))) continue;
            if (type.equals("99") || type.equals(t) || type.equals("3") && other) rows.add(row(user, match));
        }
        rows.sort(Comparator.comparingInt(m -> m.getIntValue("match_time_int")));
        for (JSONObject match : rows) {
            days.computeIfAbsent(match.getString("day"), d -> new ArrayList<>()).add(match);
        }
        JSONArray dateList = new JSONArray();
        JSONArray matchList = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
            LocalDate date = LocalDate.parse(day.getKey());
            JSONObject tab = new JSONObject(true);
            tab.put("date", date.getMonthValue() + "月" + date.getDayOfMonth() + "日");
            tab.put("week", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA));
            dateList.add(tab);
            JSONObject entity = new JSONObject(true);
            entity.put("date", day.getKey());
            entity.put("list", day.getValue());
            matchList.add(entity);
        }
        JSONObject data = new JSONObject(true);
        data.put("date_list", dateList);
        data.put("match_list", matchList);
        return ok(data);
    }

    /** Params: opt_type (1 reserve, 0 cancel), tournament_id, tournament_type. */
    private Api.Reply appointment(State.User user, Map<String, String> params) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        String id = params.getOrDefault("tournament_id", "");
        if (state.matches.stream().noneMatch(m -> id.equals(m.getString("tournament_id")))) return error(400, "比赛不存在");
        if ("1".equals(params.get("opt_type"))) user.appointments.add(id); else user.appointments.remove(id);
        return ok(null);
    }

    /** HotKeyData: the leagues of the hot matches (is_hot), each once, in the data's order. */
    private Api.Reply hotKey() {
        JSONArray keys = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject match : state.matches) {
            String league = match.getString("league_name_zh");
            if (match.getIntValue("is_hot") != 1 || seen.contains(league)) continue;
            seen.add(league);
            JSONObject key = new JSONObject(true);
            key.put("hot_key", league);
            keys.add(key);
        }
        return ok(keys);
    }

    private static boolean matchHas(JSONObject match, String keyword) {
        return match.getString("league_name_zh").contains(keyword) || match.getString("home_team_zh").contains(keyword)
                || match.getString("away_team_zh").contains(keyword);
    }

    /**
     * SearchAllBallData: match_list, the matches whose league or team names hold the keyword, by start
     * time; anchor_list, the anchors whose nickname holds it (is_follow is the token's user's, is_live
     * whether the match they show is live); ball, the live rooms of the anchors that show a live match,
     * where the anchor or that match holds it (the match with the anchor's username, member_id, viewer
     * and cover).
     */
    private Api.Reply matchSearch(State.User user, String keyword) {
        JSONArray matchList = new JSONArray();
        JSONArray anchorList = new JSONArray();
        JSONArray ball = new JSONArray();
        if (!keyword.isEmpty()) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject match : state.matches) {
                if (matchHas(match, keyword)) rows.add(row(user, match));
            }
            rows.sort(Comparator.comparingInt(m -> m.getIntValue("match_time_int")));
            matchList.addAll(rows);
            for (JSONObject anchor : state.anchors) {
                JSONObject shown = state.matches.stream()
                        .filter(m -> m.getString("tournament_id").equals(anchor.getString("tournament_id")))
                        .findFirst().orElse(null);
                boolean live = shown != null && shown.getIntValue("state") > 0;
                boolean named = anchor.getString("nickname").contains(keyword);
                if (named) {
                    JSONObject a = new JSONObject(true);
                    a.putAll(anchor);
                    a.put("is_live", live ? 1 : 0);
                    a.put("is_follow", user != null && user.followedAnchors.contains(anchor.getIntValue("uid")) ? 1 : 0);
                    anchorList.add(a);
                }
                if (live && (named || matchHas(shown, keyword))) {
                    JSONObject room = row(user, shown);
                    room.put("username", anchor.getString("nickname"));
                    room.put("member_id", anchor.getString("member_id"));
                    room.put("viewer", anchor.getString("viewer"));
                    room.put("cover", anchor.getString("cover"));
                    ball.add(room);
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("ball", ball);
        data.put("match_list", matchList);
        data.put("anchor_list", anchorList);
        return ok(data);
    }

    private Set<String> followed(State.User user) {
        return follows.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    /** A BallEntity of the score lists: the names (simplified and traditional), level 1 for a hot match and is_follow of the token's user. */
    private JSONObject scoreRow(State.User user, JSONObject match) {
        JSONObject row = row(user, match);
        row.put("home_name_zh", match.getString("home_team_zh"));
        row.put("away_name_zh", match.getString("away_team_zh"));
        row.put("home_name_zht", match.getString("home_team_zht"));
        row.put("away_name_zht", match.getString("away_team_zht"));
        row.put("level", match.getIntValue("is_hot"));
        row.put("is_follow", user != null && followed(user).contains(match.getString("tournament_id")) ? 1 : 0);
        return row;
    }

    /** The matches of one sport on day ("2026-3-5"), or null for a day that is none. */
    private List<JSONObject> onDay(String type, String day) {
        String[] parts = day.split("-");
        if (parts.length != 3) return null;
        String date = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toString();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject match : state.matches) {
            if (type.equals(match.getString("tournament_type")) && date.equals(match.getString("day"))) rows.add(match);
        }
        return rows;
    }

    /** BallScoreData: the matches of one sport on day, by start time. */
    private Api.Reply scoreList(State.User user, String type, String day) {
        List<JSONObject> matches = onDay(type, day);
        if (matches == null) return error(400, "日期错误");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject match : matches) rows.add(scoreRow(user, match));
        rows.sort(Comparator.comparingInt(m -> m.getIntValue("match_time_int")));
        return ok(rows);
    }

    /** BallScoreData: the matches of genre (1 football, 2 basketball) the token's user follows. */
    private Api.Reply followList(State.User user, String genre) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject match : state.matches) {
            if (genre.equals(match.getString("tournament_type")) && followed(user).contains(match.getString("tournament_id"))) {
                rows.add(scoreRow(user, match));
            }
        }
        rows.sort(Comparator.comparingInt(m -> m.getIntValue("match_time_int")));
        return ok(rows);
    }

    /** Params: tournament_id, genre, is_follow (1 follow, 0 unfollow). */
    private Api.Reply setFollow(State.User user, Map<String, String> params) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        String id = params.getOrDefault("tournament_id", "");
        if (state.matches.stream().noneMatch(m -> id.equals(m.getString("tournament_id")))) return error(400, "比赛不存在");
        if ("1".equals(params.get("is_follow"))) followed(user).add(id); else followed(user).remove(id);
        return ok(null);
    }

    /**
     * LiveDetailsData for the match screen: data, the match (names, score, state, is_follow of the
     * token's user) with the first anchor that shows it; more, the anchors that show it.
     */
    private Api.Reply publicAnchor(State.User user, String id) {
        JSONObject match = state.matches.stream().filter(m -> id.equals(m.getString("tournament_id"))).findFirst().orElse(null);
        if (match == null) return error(400, "比赛不存在");
        JSONObject detail = scoreRow(user, match);
        detail.put("league_name", match.getString("league_name_zh"));
        detail.putIfAbsent("home_score_up", 0);
        detail.putIfAbsent("away_score_up", 0);
        JSONArray more = new JSONArray();
        for (JSONObject anchor : state.anchors) {
            if (id.equals(anchor.getString("tournament_id"))) more.add(anchor);
        }
        if (!more.isEmpty()) {
            JSONObject anchor = more.getJSONObject(0);
            detail.put("nickname", anchor.getString("nickname"));
            detail.put("member_id", anchor.getString("member_id"));
            detail.put("uid", anchor.getString("uid"));
        }
        JSONObject data = new JSONObject(true);
        data.put("data", detail);
        data.put("more", more);
        return ok(data);
    }

    /**
     * LeagueData: the leagues of one sport's matches on day (league_id, gb_short, num: its matches
     * that day, level and is_hot 1 when one of them is hot), in leagueList all, in hot the hot ones.
     */
    private Api.Reply leagues(String type, String day) {
        List<JSONObject> matches = onDay(type, day);
        if (matches == null) return error(400, "日期错误");
        Map<String, JSONObject> leagues = new TreeMap<>();
        for (JSONObject match : matches) {
            JSONObject league = leagues.computeIfAbsent(match.getString("league_id"), id -> {
                JSONObject l = new JSONObject(true);
                l.put("league_id", Long.parseLong(id));
                l.put("gb_short", match.getString("league_name_zh"));
                l.put("num", 0);
                l.put("level", 0);
                return l;
            });
            league.put("num", league.getIntValue("num") + 1);
            if (match.getIntValue("is_hot") == 1) league.put("level", 1);
        }
        JSONArray hot = new JSONArray();
        JSONArray all = new JSONArray();
        for (JSONObject league : leagues.values()) {
            league.put("is_hot", league.get("level"));
            all.add(league);
            if (league.getIntValue("level") == 1) hot.add(league.clone());
        }
        JSONObject data = new JSONObject(true);
        data.put("hot", hot);
        data.put("leagueList", all);
        return ok(data);
    }
}
