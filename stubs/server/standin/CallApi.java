// Stand-in for the app's backend: voice-call signalling (set_agora_token, push_voice_event,
// group_voice_in), worked from State.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Called from Api.handle; replies in Api's shape. A call is kept in State.voiceCalls; its frames
 * go out on the chat socket as SocketThread's header describes: `call` to the callee (friend) or
 * the group's other members when it is placed, `voice` {action, type, uid, id} for each event.
 * The media itself is the app's stand-in engine's (AgoraServer) and never reaches this server.
 */
final class CallApi {

    private final State state;
    private final ChatSocket socket;

    CallApi(State state, ChatSocket socket) {
        this.state = state;
        this.socket = socket;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return Api.error(401, "登录已失效，请重新登录");
        switch (name) {
            case "set_agora_token": return call(user, "2".equals(params.get("type")) ? "group" : "friend", params.getOrDefault("to_uid", ""));
            case "push_voice_event": return event(user, params);
            case "group_voice_in": return voiceIn(user, params);
            default: return Api.error(404, "接口不存在: " + name + "/" + arg);
        }
    }

    /**
     * set_agora_token: to_uid (a friend's uid or a gid), type 1 friend / 2 group. The caller is in
     * the call; the others get `call` {time, user: the uids in the call, uid_token}; time is when
     * the call was placed, in seconds (the callee's app lets it ring for 30 seconds from then). Answers
     * AgoreTokenData {uid_token}.
     */
    Api.Reply call(State.User user, String type, String to) {
        State.Group group = null;
        if (type.equals("group")) {
            group = state.groupByGid(to);
            if (group == null || group.member(user.uid) == null) return Api.error(400, "你不是该群成员");
        } else if (!state.areFriends(user.uid, to)) {
            return Api.error(400, "对方不是你的好友");
        }
        State.VoiceCall call = state.voiceCall(type, user.uid, to);
        if (call == null) {
            call = new State.VoiceCall();
            call.type = type;
            call.from = user.uid;
            call.to = to;
            state.voiceCalls.add(call);
        }
        call.joined.add(user.uid);
        JSONObject frame = new JSONObject(true);
        frame.put("time", System.currentTimeMillis() / 1000);
        frame.put("user", new JSONArray(new java.util.ArrayList<>(call.joined)));
        frame.put("uid_token", UUID.randomUUID().toString().replace("-", ""));
        if (group != null) socket.pushGroup(group, "call", frame, user.uid);
        else socket.push("presence-" + to, "call", frame);
        JSONObject data = new JSONObject(true);
        data.put("uid_token", UUID.randomUUID().toString().replace("-", ""));
        return Api.ok(data);
    }

    /**
     * push_voice_event: id (the friend, or the gid), type 1 friend / 2 group, event. join_voice
     * joins the call; user_leave_voice leaves it (a friend call ends); end_voice, time_out_voice
     * and busy_voice end it. The others get `voice` {action, type, uid, id}.
     */
    private Api.Reply event(State.User user, Map<String, String> params) {
        String type = "2".equals(params.get("type")) ? "group" : "friend";
        String id = params.getOrDefault("id", "");
        String action = params.getOrDefault("event", "");
        State.VoiceCall call = state.voiceCall(type, user.uid, id);
        if (call == null) return Api.error(400, "通话已结束");
        switch (action) {
            case "join_voice": call.joined.add(user.uid); break;
            case "user_leave_voice":
                call.joined.remove(user.uid);
                if (type.equals("friend") || call.joined.isEmpty()) call.ended = true;
                break;
            case "end_voice": case "time_out_voice": case "busy_voice": call.ended = true; break;
            default: return Api.error(400, "参数错误");
        }
        call.events.add(user.uid + ":" + action);
        JSONObject frame = new JSONObject(true);
        frame.put("action", action);
        frame.put("type", type);
        frame.put("uid", user.uid);
        frame.put("id", type.equals("friend") ? user.uid : id);
        if (type.equals("group")) socket.pushGroup(state.groupByGid(id), "voice", frame, user.uid);
        else socket.push("presence-" + id, "voice", frame);
        return Api.ok(null);
    }

    /** group_voice_in: gid (the group, or on a friend call the friend), type "add" or else leave. The user is in the call, or out. */
    private Api.Reply voiceIn(State.User user, Map<String, String> params) {
        String gid = params.getOrDefault("gid", "");
        State.VoiceCall call = state.voiceCall(state.groupByGid(gid) != null ? "group" : "friend", user.uid, gid);
        if (call == null) return Api.error(400, "通话已结束");
        if ("add".equals(params.get("type"))) call.joined.add(user.uid);
        else call.joined.remove(user.uid);
        return Api.ok(null);
    }
}
