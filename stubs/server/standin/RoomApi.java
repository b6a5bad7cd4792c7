// Stand-in for the app's backend: the live rooms (rooms.json) of State's matches: room details, room chat, anchors.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static standin.Api.error;
import static standin.Api.ok;

/** Live-room endpoints; replies as Api's. Room chat goes out on the chat socket's room-<room_id> channel. */
final class RoomApi {

    static final String ROOMS_FILE = "stubs/server/standin/rooms.json";

    private final State state;
    private final ChatSocket socket;
    private final String streamKey;
    /** rooms.json's rooms, each with the anchor's uid (its stand-in user). */
    final List<JSONObject> rooms = new ArrayList<>();
    /** Each match's odds by kind (asia, eu, bs), and each row's changes ("<tournament_id>/<kind>/<company_id>"), oldest first. */
    private final JSONObject odds;
    private final Map<String, List<JSONObject>> oddsHistory = new java.util.HashMap<>();
    /** Each match's stats and live events (rooms.json status). */
    private final JSONObject status;
    private static final String[] KINDS = {"asia", "eu", "bs"};

    RoomApi(State state, ChatSocket socket) {
        this.state = state;
        this.socket = socket;
        JSONObject file;
        try {
            file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(ROOMS_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        streamKey = file.getString("stream_key");
        odds = file.getJSONObject("odds");
        status = file.getJSONObject("status");
        for (String tid : odds.keySet()) {
            for (String kind : KINDS) {
                for (Object row : odds.getJSONObject(tid).getJSONArray(kind)) {
                    JSONObject r = (JSONObject) row;
                    List<JSONObject> changes = new ArrayList<>();
                    changes.add(change(r.getString("a"), r.getString("b"), r.getString("c"), "初盘"));
                    changes.add(change(r.getString("d"), r.getString("e"), r.getString("f"), "即时"));
                    oddsHistory.put(tid + "/" + kind + "/" + r.getLongValue("company_id"), changes);
                }
            }
        }
        for (Object item : file.getJSONArray("rooms")) {
            JSONObject room = (JSONObject) item;
            State.User anchor = state.addUser(room.getString("phone"), "anchor");
            anchor.nickname = room.getString("nickname");
            anchor.role = 3;
            // one anchor, one uid: the account takes the uid that matches.json's anchors give it, else joins them
            JSONObject known = state.anchor(room.getString("member_id"));
            if (known != null) anchor.uid = known.getString("uid");
            else state.anchors.add(new JSONObject(true).fluentPut("uid", anchor.uid).fluentPut("member_id", room.getString("member_id"))
                    .fluentPut("nickname", anchor.nickname).fluentPut("avatar", "").fluentPut("cover", "").fluentPut("num", room.getIntValue("fans_num"))
                    .fluentPut("viewer", "0").fluentPut("tournament_id", room.getString("tournament_id")));
            room.put("uid", anchor.uid);
            rooms.add(room);
        }
        List<State.User> viewers = new ArrayList<>();
        for (Object item : file.getJSONArray("viewers")) {
            State.User viewer = state.addUser(((JSONObject) item).getString("phone"), "viewer");
            viewer.nickname = ((JSONObject) item).getString("nickname");
            viewer.role = 4;
            viewers.add(viewer);
        }
        for (Map.Entry<String, Object> entry : file.getJSONObject("history").entrySet()) {
            int i = 0;
            for (Object text : (JSONArray) entry.getValue()) store(viewers.get(i++ % viewers.size()), entry.getKey(), text.toString());
        }
        // the Live tab's rows carry their rooms' anchors (LiveBean.anchor)
        for (JSONObject match : state.matches) {
            JSONArray anchors = new JSONArray();
            for (JSONObject room : rooms) {
                if (room.getString("tournament_id").equals(match.getString("tournament_id"))) anchors.add(tvUser(null, room));
            }
            if (!anchors.isEmpty()) match.putIfAbsent("anchor", anchors);
        }
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        switch (name) {
            case "match": return arg.contains("/detail/") ? detail(user, params.get("member_id")) : error(404, "接口不存在: " + name);
            case "anchor": return arg.equals("live/detail") ? detail(user, params.get("member_id"))
                    : arg.equals("detail") ? anchorDetail(user, params.get("member_id")) : error(404, "接口不存在: " + name);
            case "get_room_msg": return roomMessages(arg, params);
            case "send_room": return send(user, params.getOrDefault("to", ""), params.getOrDefault("content", "").trim());
            case "del_room_msg": return delete(user, params.getOrDefault("mid", ""));
            case "forbidden_speech_live_room": return mute(user, params.getOrDefault("room_id", ""), params.getOrDefault("uid", ""));
            case "football_odds": case "basketball_odds": return ok(odds.getOrDefault(params.getOrDefault("tournament_id", ""), new JSONObject()));
            case "odds": return oddsDetail(params);
            case "football_data": case "get_basketball_text": return statusOf(params.getOrDefault("tournament_id", ""), name.equals("football_data"));
            default: return error(404, "接口不存在: " + name);
        }
    }

    JSONObject room(String key, String value) {
        for (JSONObject room : rooms) if (value != null && value.equals(room.getString(key))) return room;
        return null;
    }

    JSONObject match(String tournamentId) {
        for (JSONObject match : state.matches) if (match.getString("tournament_id").equals(tournamentId)) return match;
        return null;
    }

    /** The stream address of a room as the app decrypts it: a JSON list of Base64 AES/ECB parts. */
    String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(streamKey.getBytes(StandardCharsets.UTF_8), "AES"));
            String part = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            return new JSONArray().fluentAdd(part).toJSONString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String streamUrl(JSONObject room) {
        return state.apiUrl + room.getString("stream");
    }

    /** TVUser of a room's anchor; is_follow is user's. */
    JSONObject tvUser(State.User user, JSONObject room) {
        JSONObject match = match(room.getString("tournament_id"));
        JSONObject anchor = state.anchor(room.getString("member_id"));
        JSONObject tv = new JSONObject(true);
        tv.put("uid", room.getString("uid"));
        tv.put("member_id", room.getString("member_id"));
        tv.put("nickname", room.getString("nickname"));
        tv.put("username", room.getString("nickname"));
        tv.put("face", anchor.getString("avatar"));
        tv.put("cover", anchor.getString("cover"));
        tv.put("viewer", anchor.getOrDefault("viewer", "0"));
        tv.put("tournament_id", room.getString("tournament_id"));
        tv.put("roomid", room.getString("room_id"));
        tv.put("is_live", match != null && match.getIntValue("state") > 0 ? 1 : 0);
        tv.put("is_follow", user != null && user.followedAnchors.contains(room.getIntValue("uid")) ? 1 : 0);
        tv.put("url", encrypt(streamUrl(room)));
        return tv;
    }

    /** LiveDetailsData: detail (the room with its match), more (the anchors of the same match). */
    private Api.Reply detail(State.User user, String memberId) {
        JSONObject room = room("member_id", memberId);
        if (room == null) return error(400, "直播间不存在");
        JSONObject match = match(room.getString("tournament_id"));
        JSONObject detail = new JSONObject(true);
        if (match != null) {
            detail.putAll(match);
            detail.remove("anchor");
            detail.put("type", match.getString("tournament_type"));
        } else {
            detail.put("type", "0");
            detail.put("state", 0);
        }
        detail.putAll(tvUser(user, room));
        detail.put("room_id", room.getString("room_id"));
        detail.put("room_notice_new", room.getString("notice"));
        detail.put("screen_url", detail.getString("url"));
        detail.put("is_friend", user != null && state.areFriends(user.uid, room.getString("uid")) ? 1 : 0);
        JSONArray more = new JSONArray();
        for (JSONObject other : rooms) {
            if (match != null && other.getString("tournament_id").equals(room.getString("tournament_id"))) more.add(tvUser(user, other));
        }
        JSONObject data = new JSONObject(true);
        data.put("detail", detail);
        data.put("more", more);
        return ok(data);
    }

    /** AnchorData: detail (profile, is_follow the user's, live: its room while the match is on) and schedule (the anchor's matches). */
    private Api.Reply anchorDetail(State.User user, String memberId) {
        JSONObject room = room("member_id", memberId);
        if (room == null) return new AnchorApi(state).detail(user, memberId);
        JSONObject detail = tvUser(user, room);
        State.User account = state.userByUid(room.getString("uid"));
        detail.put("username", account.username);
        detail.put("sign", room.getString("sign"));
        detail.put("num", room.getIntValue("num"));
        detail.put("fans_num", AnchorApi.fans(state, state.anchor(memberId)));
        JSONArray schedule = new JSONArray();
        JSONArray live = new JSONArray();
        JSONObject match = match(room.getString("tournament_id"));
        if (match != null) {
            JSONObject row = new JSONObject(true);
            row.putAll(match);
            row.remove("anchor");
            schedule.add(row);
            // the anchor's live (LiveDetailsBean) while its match is on: the match with the room's TVUser fields
            if (match.getIntValue("state") > 0) live.add(new JSONObject(true).fluentPutAll(row).fluentPutAll(tvUser(user, room))
                    .fluentPut("type", match.getString("tournament_type")));
        }
        detail.put("live", live);
        JSONObject data = new JSONObject(true);
        data.put("detail", detail);
        data.put("schedule", schedule);
        return ok(data);
    }

    private State.Message store(State.User from, String roomId, String content) {
        State.Message message = new State.Message();
        message.mid = state.newMid();
        message.type = "room";
        message.from = from.uid;
        message.to = roomId;
        message.content_type = "txt";
        message.content = content;
        message.from_name = from.nickname;
        message.from_avatar = from.avatar;
        message.timestamp = (int) (System.currentTimeMillis() / 1000);
        state.roomMessages.add(message);
        return message;
    }

    private static JSONObject row(State.Message message) {
        JSONObject row = (JSONObject) JSON.toJSON(message);
        row.remove("revoked");
        row.put("nickname", message.from_name);
        return row;
    }

    /** The uids of a room's managers (role 1 and 2), customer service and assistants (role 5), as ChatRoomData names them. */
    private String[] roles(int... roles) {
        return state.users.stream().filter(u -> java.util.Arrays.stream(roles).anyMatch(r -> r == u.role))
                .map(u -> u.uid).toArray(String[]::new);
    }

    /**
     * ChatRoomData. type=down: page of limit messages counted back from the newest, oldest of them
     * first; type=up: the messages after mid.
     */
    private Api.Reply roomMessages(String roomId, Map<String, String> params) {
        List<State.Message> all = new ArrayList<>();
        for (State.Message m : state.roomMessages) if (m.to.equals(roomId)) all.add(m);
        int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
        List<State.Message> shown;
        if ("up".equals(params.get("type"))) {
            String mid = params.getOrDefault("mid", "");
            int from = 0;
            for (int i = 0; i < all.size(); i++) if (all.get(i).mid.equals(mid)) from = i + 1;
            shown = all.subList(from, Math.min(all.size(), from + limit));
        } else {
            int page = Integer.parseInt(params.getOrDefault("page", "1"));
            int end = Math.max(0, all.size() - (page - 1) * limit);
            shown = all.subList(Math.max(0, end - limit), end);
        }
        JSONArray list = new JSONArray();
        for (State.Message m : shown) list.add(row(m));
        JSONObject data = new JSONObject(true);
        data.put("data", list);
        data.put("manage", roles(1, 2));
        data.put("service", new String[0]);
        data.put("assistant", roles(5));
        return ok(data);
    }

    /** Params: to (room_id), content. A muted or logged-out user, or an empty text, is refused. */
    Api.Reply send(State.User user, String roomId, String content) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        if (room("room_id", roomId) == null) return error(400, "直播间不存在");
        if (content.isEmpty()) return error(400, "消息不能为空");
        if (state.roomMutes.getOrDefault(roomId, new HashSet<>()).contains(user.uid)) return error(400, "您已被禁言");
        return ok(say(user, roomId, content));
    }

    /** Stores a room message from user and sends it to the room's channel; returns it as MsgBean. */
    private JSONObject say(State.User user, String roomId, String content) {
        JSONObject row = row(store(user, roomId, content));
        socket.push("room-" + roomId, "message", row);
        return row;
    }

    private boolean manages(State.User user, JSONObject room) {
        return user != null && (user.role == 1 || user.role == 2 || user.role == 5 || user.uid.equals(room.getString("uid")));
    }

    /** Params: mid. A room manager or its anchor deletes it; the room is told (room_del). */
    private Api.Reply delete(State.User user, String mid) {
        State.Message message = state.roomMessages.stream().filter(m -> m.mid.equals(mid)).findFirst().orElse(null);
        if (message == null) return error(400, "消息不存在");
        if (!manages(user, room("room_id", message.to))) return error(403, "没有权限");
        state.roomMessages.remove(message);
        JSONObject data = new JSONObject(true);
        data.put("room_id", message.to);
        data.put("mid", new JSONArray().fluentAdd(mid));
        socket.push("room-" + message.to, "room_del", data);
        return ok(null, "删除成功");
    }

    /** Params: room_id, uid. A room manager or its anchor mutes uid there; the room drops uid's messages (room_del). */
    private Api.Reply mute(State.User user, String roomId, String uid) {
        JSONObject room = room("room_id", roomId);
        if (room == null) return error(400, "直播间不存在");
        if (!manages(user, room)) return error(403, "没有权限");
        state.roomMutes.computeIfAbsent(roomId, k -> new HashSet<>()).add(uid);
        JSONObject data = new JSONObject(true);
        data.put("room_id", roomId);
        data.put("uid", uid);
        socket.push("room-" + roomId, "room_del", data);
        return ok(null, "禁言成功");
    }

    /** A row of the odds history as OddsDetailsActivity shows it: b home, a middle, c away. */
    private static JSONObject change(String home, String middle, String away, String time) {
        JSONObject change = new JSONObject(true);
        change.put("b", home);
        change.put("a", middle);
        change.put("c", away);
        change.put("change_time", time);
        return change;
    }

    /** OddsDetailsData: data, the changes of company_id's odds_type (1 asia, 2 eu, 3 bs) odds; company, the companies with such odds. */
    private Api.Reply oddsDetail(Map<String, String> params) {
        String tid = params.getOrDefault("tournament_id", "");
        String kind = KINDS[Math.max(0, Math.min(2, Integer.parseInt(params.getOrDefault("odds_type", "1")) - 1))];
        JSONObject data = new JSONObject(true);
        data.put("data", oddsHistory.getOrDefault(tid + "/" + kind + "/" + params.getOrDefault("company_id", ""), new ArrayList<>()));
        JSONArray companies = new JSONArray();
        JSONObject match = odds.getJSONObject(tid);
        for (Object row : match == null ? new JSONArray() : match.getJSONArray(kind)) {
            JSONObject company = new JSONObject(true);
            company.put("company_id", ((JSONObject) row).getLongValue("company_id"));
            company.put("name", ((JSONObject) row).getString("company_name"));
            companies.add(company);
        }
        data.put("company", companies);
        return ok(data);
    }

    /**
     * A company's current odds of a match change (kind asia, eu or bs): kept, added to its history,
     * and returned as the socket's odds message (SocketOddsData: the changed row under its kind).
     */
    JSONObject changeOdds(String tournamentId, String kind, long companyId, String home, String middle, String away) {
        JSONObject row = odds.getJSONObject(tournamentId).getJSONArray(kind).stream().map(r -> (JSONObject) r)
                .filter(r -> r.getLongValue("company_id") == companyId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no odds " + tournamentId + "/" + kind + "/" + companyId));
        row.put("d", home);
        row.put("e", middle);
        row.put("f", away);
        oddsHistory.get(tournamentId + "/" + kind + "/" + companyId).add(change(home, middle, away,
                java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("MM-dd'#'HH:mm"))));
        JSONObject result = new JSONObject(true);
        result.put(kind, row);
        return result;
    }

    /**
     * FootBallLiveData: the match (names, scores, state) with its stats and live events, football's
     * newest first, basketball's text oldest first with the match's score as its total.
     */
    private Api.Reply statusOf(String tournamentId, boolean football) {
        JSONObject match = match(tournamentId);
        if (match == null) return error(400, "比赛不存在");
        JSONObject data = new JSONObject(true);
        data.putAll(match);
        data.remove("anchor");
        JSONObject kept = status.getJSONObject(tournamentId);
        if (kept != null) data.putAll(kept);
        JSONArray tlive = new JSONArray();
        tlive.addAll(kept == null ? new JSONArray() : kept.getJSONArray("tlive"));
        if (football) java.util.Collections.reverse(tlive);
        else data.fluentPut("home_total_score", match.get("home_score")).put("away_total_score", match.get("away_score"));
        data.put("tlive", tlive);
        return ok(data);
    }

    /**
     * A match's status changes: stats (the changed FootDataBase fields) are kept and returned as
     * they are pushed; an event (TLiveData) is added to its live events and returned.
     */
    JSONObject changeStatus(String tournamentId, JSONObject change) {
        if (!status.containsKey(tournamentId)) status.put(tournamentId, new JSONObject(true).fluentPut("tlive", new JSONArray()));
        JSONObject kept = status.getJSONObject(tournamentId);
        if (isEvent(change)) kept.getJSONArray("tlive").add(change); else kept.putAll(change);
        return change;
    }

    /** A live event: football's has text, basketball's content. */
    static boolean isEvent(JSONObject change) {
        return change.containsKey("text") || change.containsKey("content");
    }
}
