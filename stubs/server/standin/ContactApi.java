// Stand-in for the app's backend: the HTTP endpoints of contacts, worked from State: friend
// requests, friends, remarks, friend tags and the desktop client's QR login.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Called from Api.handle; replies in Api's shape. Friends gained or lost are told on the chat
 * socket (addFriend, removeFriend on presence-<uid>). A refusal is an IllegalArgumentException
 * whose message the reply carries (code 400).
 */
final class ContactApi {

    /** apply_friend to someone already a friend; the app then reloads their profile. */
    static final int ALREADY_FRIENDS = 3005;
    /** qr_login_link or qr_login_auth with a code already used; the app offers to scan again. */
    static final int CODE_USED = 2003;
    private static final int HISTORY_PAGE = 10;

    private final State state;
    private final ChatSocket socket;
    private final ChatApi chat;

    ContactApi(State state, ChatSocket socket, ChatApi chat) {
        this.state = state;
        this.socket = socket;
        this.chat = chat;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return Api.error(401, "登录已失效，请重新登录");
        try {
            switch (name) {
                case "get_friend_lists": return Api.ok(chat.friends(user));
                case "search_friend": return searchFriend(user, params);
                case "apply_friend": return applyFriend(user, arg, params);
                case "apply_friend_lists": return applyList(user, params);
                case "apply_friend_agree": return answer(user, arg, true);
                case "apply_friend_refuse": return answer(user, arg, false);
                case "del_friend": return deleteFriend(user, arg);
                case "remark_friend": return remark(user, params);
                case "tag": return tag(user, arg, params);
                case "qr_login_link": return qrLoginLink(user, params);
                case "qr_login_auth": return qrLoginAuth(user, params);
                case "pc_login_out": return pcLoginOut(user);
                case "get_pc_config": return pcConfig(user);
                case "save_pc_config": return savePcConfig(user, params);
                default: return Api.error(404, "接口不存在: " + name);
            }
        } catch (IllegalArgumentException refused) {
            return Api.error(400, refused.getMessage());
        }
    }

    private State.User other(String uid) {
        State.User other = state.userByUid(uid);
        if (other == null) throw new IllegalArgumentException("用户不存在");
        return other;
    }

    private State.User friend(State.User user, String uid) {
        State.User other = other(uid);
        if (!state.areFriends(user.uid, other.uid)) throw new IllegalArgumentException("对方不是你的好友");
        return other;
    }

    /**
     * Params: keyword. FriendsRequestData: the user's friends whose remark, nickname, account
     * number or phone contains it.
     */
    private Api.Reply searchFriend(State.User user, Map<String, String> params) {
        String keyword = params.getOrDefault("keyword", "").trim();
        JSONArray found = new JSONArray();
        if (keyword.isEmpty()) return Api.ok(found);
        for (Object row : chat.friends(user)) {
            JSONObject friend = (JSONObject) row;
            State.User other = state.userByUid(friend.getString("uid"));
            if (user.remarks.getOrDefault(other.uid, "").contains(keyword) || other.nickname.contains(keyword)
                    || other.username.contains(keyword) || other.phone.contains(keyword)) found.add(friend);
        }
        return Api.ok(found);
    }

    /**
     * apply_friend/<uid>, params: msg. Asks uid to become the user's friend: a request that
     * get_off_line_msg hands to uid and apply_friend_lists lists; asking again renews it.
     */
    private Api.Reply applyFriend(State.User user, String uid, Map<String, String> params) {
        State.User other = other(uid);
        if (other == user) throw new IllegalArgumentException("不能添加自己为好友");
        if (state.areFriends(user.uid, other.uid)) return Api.error(ALREADY_FRIENDS, "你们已经是好友了");
        State.Apply apply = state.applyBetween(user.uid, other.uid);
        if (apply == null) {
            apply = new State.Apply();
            apply.from = user.uid;
            apply.to = other.uid;
            state.applies.add(apply);
        }
        apply.message = params.getOrDefault("msg", "");
        apply.timestamp = (int) (System.currentTimeMillis() / 1000);
        apply.operation = "not_operated";
        apply.delivered = false;
        return Api.ok(null);
    }

    /**
     * Params: page (from 1), limit. FriendsRequestData: the requests to the user, newest first, as
     * ExtUserBean: nid, uid, nickname, avatar, msg, timestamp and operation.
     */
    private Api.Reply applyList(State.User user, Map<String, String> params) {
        List<State.Apply> mine = state.applies.stream().filter(a -> a.to.equals(user.uid))
                .sorted(Comparator.comparingInt((State.Apply a) -> -a.timestamp)).collect(Collectors.toList());
        int limit = Math.max(1, parseInt(params.get("limit"), 20));
        int from = Math.min(mine.size(), (Math.max(1, parseInt(params.get("page"), 1)) - 1) * limit);
        JSONArray list = new JSONArray();
        for (State.Apply apply : mine.subList(from, Math.min(mine.size(), from + limit))) {
            State.User asker = state.userByUid(apply.from);
            JSONObject row = new JSONObject(true);
            row.put("nid", apply.nid);
            row.put("uid", asker.uid);
            row.put("nickname", asker.nickname);
            row.put("avatar", asker.avatar);
            row.put("msg", apply.message);
            row.put("timestamp", String.valueOf(apply.timestamp));
            row.put("operation", apply.operation);
            list.add(row);
        }
        return Api.ok(list);
    }

    /** apply_friend_agree/<nid> or apply_friend_refuse/<nid>: the user answers a request to them. */
    private Api.Reply answer(State.User user, String nid, boolean agree) {
        State.Apply apply = null;
        for (State.Apply a : state.applies) if (a.nid.equals(nid) && a.to.equals(user.uid)) apply = a;
        if (apply == null) throw new IllegalArgumentException("好友申请不存在");
        answer(user, apply, agree);
        return Api.ok(null);
    }

    /**
     * user answers apply, a request to them. Agreeing makes both friends and tells both apps:
     * addFriend {uid: the other} on presence-<uid>.
     */
    void answer(State.User user, State.Apply apply, boolean agree) {
        if (!apply.operation.equals("not_operated")) throw new IllegalArgumentException("该申请已处理");
        apply.operation = agree ? "agree" : "refuse";
        if (!agree) return;
        State.User other = other(apply.from);
        state.makeFriends(user, other);
        socket.push("presence-" + user.uid, "addFriend", new JSONObject().fluentPut("uid", other.uid));
        socket.push("presence-" + other.uid, "addFriend", new JSONObject().fluentPut("uid", user.uid));
    }

    /**
     * del_friend/<uid>: ends the friendship both ways, drops each from the other's tags and tells
     * uid's app (removeFriend).
     */
    private Api.Reply deleteFriend(State.User user, String uid) {
        State.User other = friend(user, uid);
        state.friends.get(user.uid).remove(other.uid);
        state.friends.get(other.uid).remove(user.uid);
        for (State.Tag tag : user.tags) tag.uids.remove(other.uid);
        for (State.Tag tag : other.tags) tag.uids.remove(user.uid);
        socket.push("presence-" + other.uid, "removeFriend", new JSONObject().fluentPut("uid", user.uid));
        return Api.ok(null);
    }

    /** Params: friend_uid, remark; an empty remark removes it. */
    private Api.Reply remark(State.User user, Map<String, String> params) {
        State.User other = friend(user, params.getOrDefault("friend_uid", ""));
        String remark = params.getOrDefault("remark", "").trim();
        if (remark.isEmpty()) user.remarks.remove(other.uid); else user.remarks.put(other.uid, remark);
        return Api.ok(null);
    }

    // ---- tags ----

    private Api.Reply tag(State.User user, String action, Map<String, String> params) {
        switch (action) {
            case "get": return tagList(user);
            case "create_title": return createTag(user, params);
            case "bind_tag": return bindTags(user, params);
            case "detail": return Api.ok(tagJson(user, tag(user, params)));
            case "delete": return deleteTag(user, params);
            case "save": return saveTag(user, params);
            case "choose_friend_list": return friendsInGroups(user, params);
            case "send_message": return sendToTag(user, params);
            case "get_message_history_list": return history(user, params);
            default: return Api.error(404, "接口不存在: tag/" + action);
        }
    }

    /** The user's tag named by the tag_id parameter. */
    private static State.Tag tag(State.User user, Map<String, String> params) {
        String id = params.getOrDefault("tag_id", "");
        for (State.Tag tag : user.tags) if (tag.id.equals(id)) return tag;
        throw new IllegalArgumentException("标签不存在");
    }

    /** TagBean: id, title and users, the tag's friends as ExtUserBean. */
    private JSONObject tagJson(State.User user, State.Tag tag) {
        JSONArray users = new JSONArray();
        for (String uid : tag.uids) users.add(chat.friendJson(user, state.userByUid(uid)));
        JSONObject data = new JSONObject(true);
        data.put("id", tag.id);
        data.put("title", tag.title);
        data.put("users", users);
        return data;
    }

    /** TagsData: the user's tags, oldest first. */
    private Api.Reply tagList(State.User user) {
        JSONArray data = new JSONArray();
        for (State.Tag tag : user.tags) data.add(tagJson(user, tag));
        return Api.ok(data);
    }

    private static String title(State.User user, Map<String, String> params, State.Tag renamed) {
        String title = params.getOrDefault("title", "").trim();
        if (title.isEmpty()) throw new IllegalArgumentException("请输入标签名");
        for (State.Tag tag : user.tags) {
            if (tag != renamed && tag.title.equals(title)) throw new IllegalArgumentException("标签名已存在");
        }
        return title;
    }

    /** Params: title. SingleTagData: the new, empty tag. */
    private Api.Reply createTag(State.User user, Map<String, String> params) {
        State.Tag tag = new State.Tag();
        tag.title = title(user, params, null);
        tag.id = state.newTagId();
        user.tags.add(tag);
        return Api.ok(tagJson(user, tag));
    }

    /** Params: user_id, a friend; tag_ids, comma-joined: the friend is in exactly those tags. */
    private Api.Reply bindTags(State.User user, Map<String, String> params) {
        State.User other = friend(user, params.getOrDefault("user_id", ""));
        List<String> ids = Arrays.asList(params.getOrDefault("tag_ids", "").split(","));
        for (State.Tag tag : user.tags) {
            tag.uids.remove(other.uid);
            if (ids.contains(tag.id)) tag.uids.add(other.uid);
        }
        return Api.ok(null);
    }

    /** Params: tag_id. */
    private Api.Reply deleteTag(State.User user, Map<String, String> params) {
        user.tags.remove(tag(user, params));
        return Api.ok(null);
    }

    /** Params: tag_id, title and user_ids, comma-joined friends: the tag's new title and friends. */
    private Api.Reply saveTag(State.User user, Map<String, String> params) {
        State.Tag tag = tag(user, params);
        String title = title(user, params, tag);
        List<String> uids = new ArrayList<>();
        for (String uid : params.getOrDefault("user_ids", "").split(",")) {
            if (!uid.isEmpty() && !uids.contains(uid)) uids.add(friend(user, uid).uid);
        }
        tag.title = title;
        tag.uids.clear();
        tag.uids.addAll(uids);
        return Api.ok(null);
    }

    /** Params: gids, comma-joined groups of the user. FriendsRequestData: the user's friends in them. */
    private Api.Reply friendsInGroups(State.User user, Map<String, String> params) {
        Set<String> members = new HashSet<>();
        for (String gid : params.getOrDefault("gids", "").split(",")) {
            State.Group group = state.groupByGid(gid);
            if (group == null || group.member(user.uid) == null) throw new IllegalArgumentException("群聊不存在");
            members.addAll(group.members.keySet());
        }
        JSONArray found = new JSONArray();
        for (Object row : chat.friends(user)) if (members.contains(((JSONObject) row).getString("uid"))) found.add(row);
        return Api.ok(found);
    }

    /**
     * Params: tag_id, content_type, content, remark. Sends it as a friend message to each of the
     * tag's friends, as the chat socket relays one, and keeps it in the user's send history.
     */
    private Api.Reply sendToTag(State.User user, Map<String, String> params) {
        State.Tag tag = tag(user, params);
        if (tag.uids.isEmpty()) throw new IllegalArgumentException("标签中没有好友");
        State.TagMessage sent = new State.TagMessage();
        sent.id = state.newMid();
        sent.tag_id = tag.id;
        sent.content_type = params.getOrDefault("content_type", "txt");
        sent.content = params.getOrDefault("content", "");
        sent.remark = params.get("remark");
        sent.created_at = (int) (System.currentTimeMillis() / 1000);
        if (sent.content.isEmpty()) throw new IllegalArgumentException("请输入发送的内容");
        for (String uid : tag.uids) {
            JSONObject data = new JSONObject(true);
            data.put("to", uid);
            data.put("type", "friend");
            data.put("content_type", sent.content_type);
            data.put("content", sent.content);
            data.put("remark", sent.remark);
            data.put("verify", "tag:" + sent.id + ":" + uid);
            socket.relay(user, data);
            sent.uids.add(uid);
        }
        user.tagMessages.add(sent);
        return Api.ok(null);
    }

    /**
     * Params: last_id ("0": from the newest). TagHistoryData: {last_id, list}, the user's sends
     * older than last_id, newest first, HISTORY_PAGE at a time; usernames are the names the user
     * sees, joined with "、".
     */
    private Api.Reply history(State.User user, Map<String, String> params) {
        String lastId = params.getOrDefault("last_id", "0");
        List<State.TagMessage> older = new ArrayList<>();
        for (int i = user.tagMessages.size() - 1; i >= 0; i--) {
            State.TagMessage sent = user.tagMessages.get(i);
            if (lastId.equals("0") || Long.parseLong(sent.id) < Long.parseLong(lastId)) older.add(sent);
        }
        JSONArray list = new JSONArray();
        for (State.TagMessage sent : older.subList(0, Math.min(HISTORY_PAGE, older.size()))) {
            List<String> names = new ArrayList<>();
            for (String uid : sent.uids) {
                State.User other = state.userByUid(uid);
                names.add(user.remarks.getOrDefault(uid, other.nickname));
            }
            JSONObject row = new JSONObject(true);
            row.put("id", sent.id);
            row.put("tag_id", sent.tag_id);
            row.put("from_id", user.uid);
            row.put("content_type", sent.content_type);
            row.put("content", sent.content);
            row.put("remark", sent.remark);
            row.put("uids", String.join(",", sent.uids));
            row.put("usernames", String.join("、", names));
            row.put("user_count", String.valueOf(sent.uids.size()));
            row.put("created_at", sent.created_at);
            list.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("last_id", list.isEmpty() ? lastId : list.getJSONObject(list.size() - 1).getString("id"));
        data.put("list", list);
        return Api.ok(data);
    }

    // ---- the desktop client's login ----

    private State.PcLogin pcLogin(Map<String, String> params) {
        State.PcLogin login = state.pcLoginByCode(params.getOrDefault("code", ""));
        if (login == null) throw new IllegalArgumentException("二维码无效");
        return login;
    }

    /** Params: code. The user scanned the code: it waits for their confirmation. */
    private Api.Reply qrLoginLink(State.User user, Map<String, String> params) {
        State.PcLogin login = pcLogin(params);
        if (!login.status.equals("waiting") && !(login.status.equals("linked") && user.uid.equals(login.uid))) {
            return Api.error(CODE_USED, "二维码已失效，请重新扫码");
        }
        login.status = "linked";
        login.uid = user.uid;
        return Api.ok(null);
    }

    /**
     * Params: code, check ("2" confirm, "3" cancel), auto_login. Confirming logs the desktop
     * client in as the user, with that auto_login.
     */
    private Api.Reply qrLoginAuth(State.User user, Map<String, String> params) {
        State.PcLogin login = pcLogin(params);
        boolean confirm = "2".equals(params.get("check"));
        if (!confirm && !"3".equals(params.get("check"))) throw new IllegalArgumentException("参数错误");
        if (login.status.equals("confirmed") || login.status.equals("canceled")
                || login.uid != null && !login.uid.equals(user.uid)) {
            return Api.error(CODE_USED, "二维码已失效，请重新扫码");
        }
        login.uid = user.uid;
        login.status = confirm ? "confirmed" : "canceled";
        if (confirm) {
            user.pcLogin = true;
            user.pcAutoLogin = parseInt(params.get("auto_login"), 0);
        }
        return Api.ok(null, confirm ? "登录成功" : "已取消登录");
    }

    /** Logs the user's desktop client out. */
    private Api.Reply pcLoginOut(State.User user) {
        if (!user.pcLogin) throw new IllegalArgumentException("桌面端未登录");
        user.pcLogin = false;
        return Api.ok(null);
    }

    /** PcConfigData: auto_login and app_notice. */
    private Api.Reply pcConfig(State.User user) {
        JSONObject data = new JSONObject(true);
        data.put("auto_login", user.pcAutoLogin);
        data.put("app_notice", user.pcAppNotice);
        return Api.ok(data);
    }

    /** Params: auto_login, app_notice. */
    private Api.Reply savePcConfig(State.User user, Map<String, String> params) {
        user.pcAutoLogin = parseInt(params.get("auto_login"), user.pcAutoLogin);
        user.pcAppNotice = parseInt(params.get("app_notice"), user.pcAppNotice);
        return Api.ok(null);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
