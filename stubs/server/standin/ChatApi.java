// Stand-in for the app's backend: the HTTP endpoints of the one-to-one chat, worked from State.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Called from Api.handle; replies in Api's shape. Pushes its socket frames (read, revoke) through
 * the chat socket, and keeps them for get_off_line_msg when the recipient is not connected.
 */
final class ChatApi {

    private final State state;
    private final ChatSocket socket;

    ChatApi(State state, ChatSocket socket) {
        this.state = state;
        this.socket = socket;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return Api.error(401, "登录已失效，请重新登录");
        switch (name) {
            case "get_off_line_msg": return offline(user);
            case "read_msg": return readMsg(user, params);
            case "revoke": return revoke(user, params);
            case "disturb_chat": return toggle(state.disturbed, "is_disturb", user, params);
            case "top_chat": return toggle(state.pinned, "is_top", user, params);
            case "get_friend_info": return friendInfo(user, arg);
            case "get_friend_list": return friendList(user);
            default: return name.equals("ali") && arg.equals("token") ? aliToken() : Api.error(404, "接口不存在: " + name + "/" + arg);
        }
    }

    /**
     * OffLineData.OffLineBean: msg (kept until a receipt names them), revoke (likewise), read
     * (handed out once), apply (each request handed out once) and group_del_msg (kept until a
     * receipt names them).
     */
    private Api.Reply offline(State.User user) {
        JSONArray msg = new JSONArray();
        for (State.Message m : state.unreceived.getOrDefault(user.uid, List.of())) msg.add(ChatSocket.json(m));
        JSONObject data = new JSONObject(true);
        data.put("msg", msg);
        data.put("revoke", new ArrayList<>(state.offlineRevokes.getOrDefault(user.uid, List.of())));
        List<JSONObject> reads = state.offlineReads.remove(user.uid);
        data.put("read", reads == null ? List.of() : reads);
        JSONArray apply = new JSONArray();
        for (State.Apply a : state.applies) {
            if (!a.to.equals(user.uid) || a.delivered) continue;
            a.delivered = true;
            apply.add(new JSONObject().fluentPut("uid", a.from));
        }
        data.put("apply", apply);
        data.put("group_del_msg", new ArrayList<>(state.offlineGroupDels.getOrDefault(user.uid, List.of())));
        return Api.ok(data);
    }

    /** Params: uid, mid. The reader has read their chat with uid up to mid: `read` on presence-<uid>. */
    private Api.Reply readMsg(State.User user, Map<String, String> params) {
        String uid = params.getOrDefault("uid", "");
        if (state.userByUid(uid) == null) return Api.error(400, "用户不存在");
        JSONObject read = new JSONObject(true);
        read.put("from", user.uid);
        read.put("mid", params.get("mid"));
        if (!socket.push("presence-" + uid, "read", read)) {
            state.offlineReads.computeIfAbsent(uid, k -> new ArrayList<>()).add(read);
        }
        return Api.ok(null);
    }

    /**
     * Params: to, type (1 friend; 2 group, which is GroupApi's), mid: one's own message. It is
     * marked revoked and the other side gets `revoke` {uid, mid} (or, offline, a RevokeBean in
     * get_off_line_msg).
     */
    private Api.Reply revoke(State.User user, Map<String, String> params) {
        State.Message message = state.messageByMid(params.getOrDefault("mid", ""));
        if (message == null) return Api.error(400, "消息不存在");
        if (!message.from.equals(user.uid)) return Api.error(400, "只能撤回自己的消息");
        if (!"1".equals(params.get("type"))) return Api.error(400, "类型错误");
        if (!message.to.equals(params.get("to"))) return Api.error(400, "消息不存在");
        message.revoked = true;
        JSONObject revoke = new JSONObject(true);
        revoke.put("uid", user.uid);
        revoke.put("mid", message.mid);
        if (!socket.push("presence-" + message.to, "revoke", revoke)) {
            JSONObject bean = new JSONObject(true);
            bean.put("mid", message.mid);
            bean.put("type", "friend");
            bean.put("uid", user.uid);
            state.offlineRevokes.computeIfAbsent(message.to, k -> new ArrayList<>()).add(bean);
        }
        return Api.ok(null);
    }

    /** disturb_chat and top_chat. Params: type (1 friend, 2 group), id. Flips the flag: {field: 0|1}. */
    private Api.Reply toggle(Map<String, Set<String>> flags, String field, State.User user, Map<String, String> params) {
        String id = params.getOrDefault("id", "");
        if (id.isEmpty()) return Api.error(400, "参数错误");
        String chat = ("2".equals(params.get("type")) ? "group" : "friend") + id;
        Set<String> set = flags.computeIfAbsent(user.uid, k -> new LinkedHashSet<>());
        boolean on = !set.remove(chat);
        if (on) set.add(chat);
        JSONObject data = new JSONObject(true);
        data.put(field, on ? 1 : 0);
        return Api.ok(data);
    }

    /** get_friend_info/<uid>: UserInfoData, the ExtUserBean of any user as this user sees them. */
    private Api.Reply friendInfo(State.User user, String uid) {
        State.User other = state.userByUid(uid);
        if (other == null) return Api.error(400, "用户不存在");
        return Api.ok(friendJson(user, other));
    }

    /** FriendArraysData: {list: [ExtUserBean]}, by letter ("#" last), then by name. */
    private Api.Reply friendList(State.User user) {
        JSONObject data = new JSONObject(true);
        data.put("list", friends(user));
        return Api.ok(data);
    }

    /** The user's friends as ExtUserBean, by letter ("#" last), then by the name shown. */
    JSONArray friends(State.User user) {
        List<JSONObject> rows = new ArrayList<>();
        for (String uid : state.friends.getOrDefault(user.uid, Set.of())) rows.add(friendJson(user, state.userByUid(uid)));
        rows.sort(Comparator.comparing((JSONObject row) -> row.getString("letter").equals("#") ? "~" : row.getString("letter"))
                .thenComparing(row -> row.getString("remark") == null ? row.getString("nickname") : row.getString("remark")));
        return new JSONArray(new ArrayList<Object>(rows));
    }

    /**
     * ExtUserBean of other as user sees them: remark (none when unset), letter (State.letter of
     * the name shown) and tags, user's tags that hold them.
     */
    JSONObject friendJson(State.User user, State.User other) {
        JSONObject data = new JSONObject(true);
        data.put("uid", other.uid);
        data.put("username", other.username);
        data.put("nickname", other.nickname);
        data.put("avatar", other.avatar);
        data.put("sign", other.sign);
        data.put("role", other.role);
        String remark = user.remarks.getOrDefault(other.uid, "");
        if (!remark.isEmpty()) data.put("remark", remark);
        data.put("letter", State.letter(remark.isEmpty() ? other.nickname : remark));
        JSONArray tags = new JSONArray();
        for (State.Tag tag : user.tags) {
            if (tag.uids.contains(other.uid)) tags.add(new JSONObject(true).fluentPut("id", tag.id).fluentPut("title", tag.title));
        }
        data.put("tags", tags);
        data.put("is_friend", state.areFriends(user.uid, other.uid));
        data.put("is_disturb", state.disturbed.getOrDefault(user.uid, Set.of()).contains("friend" + other.uid) ? 1 : 0);
        data.put("state", other.token != null && socket.online(other.uid) ? "online" : "offline");
        data.put("logout_timestamp", other.logout_timestamp);
        return data;
    }

    /**
     * ali/token: OssToken. The endpoint is this server by name (see Oss: the SDK then PUTs to
     * <endpoint>/<key>); url is the base that UploadQueue puts before the key: the same server.
     */
    private Api.Reply aliToken() {
        String base = state.apiUrl.replaceFirst("/$", "");
        JSONObject data = new JSONObject(true);
        data.put("AccessKeyId", "STS.standin");
        data.put("AccessKeySecret", "standin");
        data.put("SecurityToken", "standin");
        data.put("Expiration", "2099-01-01T00:00:00Z");
        data.put("bucketName", "standin-oss");
        data.put("endpoint", base.replace("127.0.0.1", "localhost"));
        data.put("url", base);
        return Api.ok(data);
    }
}
