// Stand-in for the app's backend: the HTTP endpoints of group chats, worked from State.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Called from Api.handle; replies in Api's shape. Roles are the app's identity numbers: 0 member,
 * 1 owner, 2 admin. Its socket frames (message, revoke, group_del_msg) go on group-<gid> to the
 * members' connections, and are kept for get_off_line_msg for members that they did not reach.
 * A refusal is an IllegalArgumentException whose message the reply carries (code 400).
 */
final class GroupApi {

    private final State state;
    private final ChatSocket socket;

    GroupApi(State state, ChatSocket socket) {
        this.state = state;
        this.socket = socket;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return Api.error(401, "登录已失效，请重新登录");
        // Most name their group as gid (a parameter) or in the path (detail_group/<gid>).
        String gid = arg.isEmpty() ? params.getOrDefault("gid", "") : arg;
        try {
            switch (name) {
                case "create_group": return create(user, params);
                case "lists_group": return listGroups(user);
                case "search_group": return searchGroups(user, params.getOrDefault("keyword", "").trim());
                case "detail_group": return detail(user, group(gid));
                case "lists_member_group": return listMembers(user, group(gid));
                case "add_member_group": return addMembers(user, group(gid), params);
                case "del_member_group": return deleteMembers(user, group(gid), params);
                case "transfer": return transfer(user, group(gid), params);
                case "update_group": return update(user, group(gid), params);
                case "remark_group": return remark(user, group(gid), params);
                case "group_portrait": return portrait(user, group(gid), params);
                case "leave_group": return leave(user, group(gid));
                case "delete_group": return delete(user, group(gid));
                case "send_notice": return sendNotice(user, group(gid), params);
                case "get_qrcode": return qrcode(user, group(gid));
                case "get_group": return Api.ok(publicJson(group(gid)));
                case "join_group": return join(user, group(gid)) == null ? Api.ok(null) : Api.error(201, "申请已发送，等待审核");
                case "apply_list_group": return applyList(user, group(gid));
                case "apply_agree_group": return answerApply(user, arg, "agree");
                case "apply_refuse_group": return answerApply(user, arg, "refuse");
                case "get_forbidden_users": return forbiddenUsers(user, group(gid));
                case "forbidden_user": return forbid(user, group(gid), params);
                case "forbidden_status": return forbiddenStatus(user, group(gid), params);
                case "set_super": return setSuper(user, group(gid), params, true);
                case "cancel_super": return setSuper(user, group(gid), params, false);
                case "revoke": return revoke(user, group(params.getOrDefault("to", "")), params);
                case "del_msg_group": return deleteMessage(user, group(gid), params);
                default: return Api.error(404, "接口不存在: " + name);
            }
        } catch (IllegalArgumentException refused) {
            return Api.error(400, refused.getMessage());
        }
    }

    private State.Group group(String gid) {
        State.Group group = state.groupByGid(gid);
        if (group == null) throw new IllegalArgumentException("群聊不存在");
        return group;
    }

    private static State.Member member(State.Group group, State.User user) {
        State.Member member = group.member(user.uid);
        if (member == null) throw new IllegalArgumentException("你不是该群成员");
        return member;
    }

    /** The owner or an admin. */
    private static State.Member manager(State.Group group, State.User user) {
        State.Member member = member(group, user);
        if (member.identity == 0) throw new IllegalArgumentException("只有群主和管理员可以操作");
        return member;
    }

    private static State.Member owner(State.Group group, State.User user) {
        State.Member member = member(group, user);
        if (member.identity != 1) throw new IllegalArgumentException("只有群主可以操作");
        return member;
    }

    /** The member named by the uid parameter. */
    private static State.Member target(State.Group group, Map<String, String> params) {
        State.Member member = group.member(params.get("uid"));
        if (member == null) throw new IllegalArgumentException("该用户不是群成员");
        return member;
    }

    /** The users of members, a JSON array of uids such as ["10002","10003"]. */
    private List<State.User> users(String members) {
        List<State.User> users = new ArrayList<>();
        JSONArray uids;
        try {
            uids = JSON.parseArray(members);
        } catch (RuntimeException e) {
            uids = null;
        }
        if (uids == null || uids.isEmpty()) throw new IllegalArgumentException("请选择成员");
        for (int i = 0; i < uids.size(); i++) {
            State.User user = state.userByUid(uids.getString(i));
            if (user == null) throw new IllegalArgumentException("用户不存在");
            if (!users.contains(user)) users.add(user);
        }
        return users;
    }

    private void checkLimit(State.Group group, int adding) {
        if (group.members.size() + adding > state.groupMemberLimit) throw new IllegalArgumentException("群聊人数已达上限");
    }

    /**
     * Params: members, the friends to invite. CreateGroupData: the new group (GroupDetailsBean),
     * owned by the user and named after its first three members.
     */
    private Api.Reply create(State.User user, Map<String, String> params) {
        List<State.User> users = users(params.getOrDefault("members", ""));
        users.remove(user);
        if (users.isEmpty()) throw new IllegalArgumentException("请选择成员");
        for (State.User other : users) {
            if (!state.areFriends(user.uid, other.uid)) throw new IllegalArgumentException(other.nickname + "不是你的好友");
        }
        if (users.size() + 1 > state.groupMemberLimit) throw new IllegalArgumentException("群聊人数已达上限");
        List<String> names = new ArrayList<>();
        names.add(user.nickname);
        for (State.User other : users) if (names.size() < 3) names.add(other.nickname);
        State.Group group = state.addGroup(user, String.join("、", names));
        for (State.User other : users) state.addMember(group, other.uid);
        return Api.ok(groupJson(user, group));
    }

    /** GroupListData: the user's groups (GroupDetailsBean). */
    private Api.Reply listGroups(State.User user) {
        JSONArray list = new JSONArray();
        for (State.Group group : state.groups) if (group.member(user.uid) != null) list.add(groupJson(user, group));
        return Api.ok(list);
    }

    /**
     * search_group: user's groups whose name or user's remark of it holds keyword (ignoring case),
     * or a member's nickname or group nickname does; then name is the first such member's.
     */
    private Api.Reply searchGroups(State.User user, String keyword) {
        String key = keyword.toLowerCase();
        JSONArray list = new JSONArray();
        for (State.Group group : state.groups) {
            if (group.member(user.uid) == null || key.isEmpty()) continue;
            String name = group.members.values().stream().map(m -> {
                String nickname = state.userByUid(m.uid).nickname;
                return nickname != null && nickname.toLowerCase().contains(key) ? nickname
                        : m.user_remark.toLowerCase().contains(key) ? m.user_remark : null;
            }).filter(n -> n != null).findFirst().orElse(null);
            boolean named = group.groupname.toLowerCase().contains(key) || group.member(user.uid).remark.toLowerCase().contains(key);
            if (!named && name == null) continue;
            JSONObject data = groupJson(user, group);
            if (!named) data.put("name", name);
            list.add(data);
        }
        return Api.ok(list);
    }

    /**
     * detail_group/<gid>. GroupInfoData.GroupInfoBean: is_owner, total, manager_uid (the owner),
     * group, members, supervise_uid (the admins) and notices, the announcement's message as JSON
     * text ("" when none).
     */
    private Api.Reply detail(State.User user, State.Group group) {
        member(group, user);
        JSONArray members = new JSONArray();
        for (State.Member member : group.members.values()) members.add(memberJson(user, member));
        State.Message notice = group.noticeMid == null ? null : state.messageByMid(group.noticeMid);
        JSONObject data = new JSONObject(true);
        data.put("is_owner", group.owner().uid.equals(user.uid));
        data.put("total", group.members.size());
        data.put("manager_uid", group.owner().uid);
        data.put("group", groupJson(user, group));
        data.put("members", members);
        data.put("supervise_uid", uids(group, 2));
        data.put("notices", notice == null ? "" : ChatSocket.json(notice).toJSONString());
        return Api.ok(data);
    }

    /**
     * lists_member_group/<gid>. AllGroupUserData.AllGroupBean: total, lists (every member, in the
     * order joined), supervise (the admins) and manager (the owner), as group members.
     */
    private Api.Reply listMembers(State.User user, State.Group group) {
        member(group, user);
        JSONArray lists = new JSONArray();
        JSONArray supervise = new JSONArray();
        JSONArray manager = new JSONArray();
        for (State.Member member : group.members.values()) {
            JSONObject json = memberJson(user, member);
            lists.add(json);
            if (member.identity == 2) supervise.add(json);
            if (member.identity == 1) manager.add(json);
        }
        JSONObject data = new JSONObject(true);
        data.put("total", group.members.size());
        data.put("lists", lists);
        data.put("supervise", supervise);
        data.put("manager", manager);
        return Api.ok(data);
    }

    /** Params: gid, members (uids as in create_group): the member's friends join at once. */
    private Api.Reply addMembers(State.User user, State.Group group, Map<String, String> params) {
        member(group, user);
        List<State.User> users = users(params.getOrDefault("members", ""));
        users.removeIf(other -> group.member(other.uid) != null);
        if (users.isEmpty()) throw new IllegalArgumentException("所选成员已在群中");
        for (State.User other : users) {
            if (!state.areFriends(user.uid, other.uid)) throw new IllegalArgumentException(other.nickname + "不是你的好友");
        }
        checkLimit(group, users.size());
        for (State.User other : users) state.addMember(group, other.uid);
        return Api.ok(null);
    }

    /** Params: gid, members (uids). The owner removes anyone else, an admin only plain members. */
    private Api.Reply deleteMembers(State.User user, State.Group group, Map<String, String> params) {
        State.Member me = manager(group, user);
        List<State.Member> removed = new ArrayList<>();
        for (State.User other : users(params.getOrDefault("members", ""))) {
            State.Member member = group.member(other.uid);
            if (member == null) throw new IllegalArgumentException(other.nickname + "不是群成员");
            if (member == me) throw new IllegalArgumentException("不能移除自己");
            if (member.identity == 1 || me.identity == 2 && member.identity == 2) throw new IllegalArgumentException("没有权限移除" + other.nickname);
            removed.add(member);
        }
        for (State.Member member : removed) group.members.remove(member.uid);
        return Api.ok(null, "操作成功");
    }

    /** Params: gid, uid. The owner hands the group to another member and becomes a plain member. */
    private Api.Reply transfer(State.User user, State.Group group, Map<String, String> params) {
        State.Member me = owner(group, user);
        State.Member member = target(group, params);
        if (member == me) throw new IllegalArgumentException("你已是群主");
        member.identity = 1;
        me.identity = 0;
        return Api.ok(null);
    }

    /** Params: gid and any of groupname, agree_join (1/0), add_friend (on/off), forbid_talk (1/0). */
    private Api.Reply update(State.User user, State.Group group, Map<String, String> params) {
        manager(group, user);
        String groupname = params.containsKey("groupname") ? params.get("groupname").trim() : null;
        if (groupname != null && groupname.isEmpty()) throw new IllegalArgumentException("请输入群名称");
        if (groupname != null) group.groupname = groupname;
        if (params.containsKey("agree_join")) group.agree_join = "1".equals(params.get("agree_join")) ? 1 : 0;
        if (params.containsKey("add_friend")) group.add_friend = "on".equals(params.get("add_friend")) ? "on" : "off";
        if (params.containsKey("forbid_talk")) group.forbid_talk = "1".equals(params.get("forbid_talk")) ? 1 : 0;
        return Api.ok(null);
    }

    /** Params: gid and any of remark (the user's name for the group), user_remark (their nickname in it), is_show (1/0). */
    private Api.Reply remark(State.User user, State.Group group, Map<String, String> params) {
        State.Member me = member(group, user);
        if (params.containsKey("remark")) me.remark = params.get("remark").trim();
        if (params.containsKey("user_remark")) me.user_remark = params.get("user_remark").trim();
        if (params.containsKey("is_show")) me.is_show = "1".equals(params.get("is_show")) ? 1 : 0;
        return Api.ok(null);
    }

    /** Params: gid, avatar (the uploaded picture's URL). */
    private Api.Reply portrait(State.User user, State.Group group, Map<String, String> params) {
        manager(group, user);
        String avatar = params.getOrDefault("avatar", "");
        if (avatar.isEmpty()) throw new IllegalArgumentException("请上传群头像");
        group.avatar = avatar;
        return Api.ok(null);
    }

    /** leave_group/<gid>: a member other than the owner leaves. */
    private Api.Reply leave(State.User user, State.Group group) {
        if (member(group, user).identity == 1) throw new IllegalArgumentException("群主不能退出群聊，请先转让群主");
        group.members.remove(user.uid);
        return Api.ok(null);
    }

    /** delete_group/<gid>: the owner dissolves the group. */
    private Api.Reply delete(State.User user, State.Group group) {
        owner(group, user);
        state.groups.remove(group);
        state.groupApplies.removeIf(apply -> apply.gid.equals(group.gid));
        return Api.ok(null);
    }

    /**
     * Params: gid, content. The announcement: the owner's or an admin's group message of
     * content_type group_notice, relayed to the other members as any group message.
     * SingleMsgData: that message (MsgBean: mid, content, timestamp ...).
     */
    private Api.Reply sendNotice(State.User user, State.Group group, Map<String, String> params) {
        manager(group, user);
        String content = params.getOrDefault("content", "").trim();
        if (content.isEmpty()) throw new IllegalArgumentException("请输入群公告");
        State.Message message = socket.relayGroup(user, group, "group_notice", content, null, null, null);
        group.groupnotice = content;
        group.noticeMid = message.mid;
        return Api.ok(ChatSocket.json(message));
    }

    /**
     * get_qrcode with type 2 and gid, a group of the user's (is_refresh asks again and gets the
     * same code). SingleData.SingleBean: qr_url, a PNG data URI of "group:<gid>", which the app's
     * scanner opens as that group's page.
     */
    private Api.Reply qrcode(State.User user, State.Group group) {
        member(group, user);
        JSONObject data = new JSONObject(true);
        data.put("qr_url", "data:image/png;base64," + Base64.getEncoder().encodeToString(Api.drawQrCode("group:" + group.gid)));
        return Api.ok(data);
    }

    /** get_group/<gid>, for anyone (a scanned QR code): CreateGroupData's gid, groupname, avatar and num. */
    private JSONObject publicJson(State.Group group) {
        JSONObject data = new JSONObject(true);
        data.put("gid", group.gid);
        data.put("groupname", group.groupname);
        data.put("avatar", group.avatar);
        data.put("num", group.members.size());
        data.put("total", group.members.size());
        return data;
    }

    /**
     * The app's join_group/<gid>: user joins at once (null), or, while agree_join is 1, a request
     * waits for the owner or an admin (returned; asking again returns the same one). Throws
     * IllegalArgumentException when refused.
     */
    State.GroupApply join(State.User user, State.Group group) {
        if (group.member(user.uid) != null) throw new IllegalArgumentException("你已在群中");
        checkLimit(group, 1);
        if (group.agree_join != 1) {
            state.addMember(group, user.uid);
            return null;
        }
        for (State.GroupApply apply : state.groupApplies) {
            if (apply.gid.equals(group.gid) && apply.uid.equals(user.uid) && apply.operation.equals("not_operated")) return apply;
        }
        return state.newGroupApply(group, user);
    }

    /**
     * apply_list_group/<gid>, for the owner and admins. FriendsRequestData: the group's join
     * requests, newest first, as ExtUserBean: nid (the request), uid, nickname, avatar and
     * operation (not_operated, agree or refuse).
     */
    private Api.Reply applyList(State.User user, State.Group group) {
        manager(group, user);
        JSONArray list = new JSONArray();
        for (State.GroupApply apply : state.groupApplies) {
            if (!apply.gid.equals(group.gid)) continue;
            State.User applicant = state.userByUid(apply.uid);
            JSONObject json = new JSONObject(true);
            json.put("nid", apply.nid);
            json.put("uid", applicant.uid);
            json.put("nickname", applicant.nickname);
            json.put("avatar", applicant.avatar);
            json.put("operation", apply.operation);
            list.add(0, json);
        }
        return Api.ok(list);
    }

    /** apply_agree_group/<nid> and apply_refuse_group/<nid>: agreeing adds the applicant. */
    private Api.Reply answerApply(State.User user, String nid, String operation) {
        State.GroupApply apply = null;
        for (State.GroupApply a : state.groupApplies) if (a.nid.equals(nid)) apply = a;
        if (apply == null) throw new IllegalArgumentException("申请不存在");
        State.Group group = group(apply.gid);
        manager(group, user);
        if (!apply.operation.equals("not_operated")) throw new IllegalArgumentException("该申请已处理");
        if (operation.equals("agree") && group.member(apply.uid) == null) {
            checkLimit(group, 1);
            state.addMember(group, apply.uid);
        }
        apply.operation = operation;
        return Api.ok(null);
    }

    /** get_forbidden_users/<gid>, for the owner and admins. ForbiddenListData: total and list, the muted members. */
    private Api.Reply forbiddenUsers(State.User user, State.Group group) {
        manager(group, user);
        JSONArray list = new JSONArray();
        for (State.Member member : group.members.values()) if (member.muted()) list.add(memberJson(user, member));
        JSONObject data = new JSONObject(true);
        data.put("total", list.size());
        data.put("list", list);
        return Api.ok(data);
    }

    /**
     * Params: gid, uid, time: mutes the member for time seconds (2147483647: until lifted), 0
     * lifts it. The owner mutes anyone else, an admin only plain members.
     */
    private Api.Reply forbid(State.User user, State.Group group, Map<String, String> params) {
        State.Member me = manager(group, user);
        State.Member member = target(group, params);
        if (member.identity == 1 || member.identity == 2 && me.identity != 1) throw new IllegalArgumentException("没有权限");
        long time = Long.parseLong(params.getOrDefault("time", "0"));
        member.forbidden_until = time <= 0 ? 0 : System.currentTimeMillis() / 1000 + time;
        return Api.ok(null);
    }

    /** Params (query): gid, uid. ForbiddenStateData.ForbiddenStateBean: isForbidden, whether uid is muted. */
    private Api.Reply forbiddenStatus(State.User user, State.Group group, Map<String, String> params) {
        member(group, user);
        JSONObject data = new JSONObject(true);
        data.put("isForbidden", target(group, params).muted());
        return Api.ok(data);
    }

    /** set_super and cancel_super. Params: gid, uid. The owner makes a plain member an admin, or back. */
    private Api.Reply setSuper(State.User user, State.Group group, Map<String, String> params, boolean admin) {
        owner(group, user);
        State.Member member = target(group, params);
        if (member.identity != (admin ? 0 : 2)) throw new IllegalArgumentException(admin ? "该成员不能设为管理员" : "该成员不是管理员");
        member.identity = admin ? 2 : 0;
        return Api.ok(null);
    }

    /**
     * revoke with type 2. Params: to (the gid), mid: the user's own message, or any for the owner
     * and admins. It is marked revoked and the other members get `revoke` {uid, gid, mid} (or,
     * not reached, a RevokeBean {mid, type "group", id: gid, uid} in get_off_line_msg).
     */
    private Api.Reply revoke(State.User user, State.Group group, Map<String, String> params) {
        State.Member me = member(group, user);
        State.Message message = groupMessage(group, params);
        if (!message.from.equals(user.uid) && me.identity == 0) throw new IllegalArgumentException("只能撤回自己的消息");
        message.revoked = true;
        JSONObject revoke = new JSONObject(true);
        revoke.put("uid", user.uid);
        revoke.put("gid", group.gid);
        revoke.put("mid", message.mid);
        Set<String> reached = socket.pushGroup(group, "revoke", revoke, user.uid);
        for (String uid : group.members.keySet()) {
            if (uid.equals(user.uid) || reached.contains(uid)) continue;
            JSONObject bean = new JSONObject(true);
            bean.put("mid", message.mid);
            bean.put("type", "group");
            bean.put("id", group.gid);
            bean.put("uid", user.uid);
            state.offlineRevokes.computeIfAbsent(uid, k -> new ArrayList<>()).add(bean);
        }
        return Api.ok(null);
    }

    /**
     * del_msg_group/<gid>. Params: mid, the user's own message or any for the owner and admins.
     * It is deleted and every member's devices get group_del_msg {gid, mid} (or, not reached, the
     * same in get_off_line_msg's group_del_msg).
     */
    private Api.Reply deleteMessage(State.User user, State.Group group, Map<String, String> params) {
        State.Member me = member(group, user);
        State.Message message = groupMessage(group, params);
        if (!message.from.equals(user.uid) && me.identity == 0) throw new IllegalArgumentException("只能删除自己的消息");
        state.messages.remove(message);
        for (List<State.Message> list : state.unreceived.values()) list.remove(message);
        JSONObject del = new JSONObject(true);
        del.put("gid", group.gid);
        del.put("mid", message.mid);
        Set<String> reached = socket.pushGroup(group, "group_del_msg", del, null);
        for (String uid : group.members.keySet()) {
            if (!reached.contains(uid)) state.offlineGroupDels.computeIfAbsent(uid, k -> new ArrayList<>()).add(del);
        }
        return Api.ok(null);
    }

    private State.Message groupMessage(State.Group group, Map<String, String> params) {
        State.Message message = state.messageByMid(params.getOrDefault("mid", ""));
        if (message == null || !"group".equals(message.type) || !message.to.equals(group.gid)) throw new IllegalArgumentException("消息不存在");
        return message;
    }

    private static List<String> uids(State.Group group, int identity) {
        return group.members.values().stream().filter(m -> m.identity == identity).map(m -> m.uid).collect(Collectors.toList());
    }

    /** GroupDetailsBean of group as user sees it: role, remark, user_remark and is_show are user's own. */
    private JSONObject groupJson(State.User user, State.Group group) {
        State.Member me = group.member(user.uid);
        JSONObject data = new JSONObject(true);
        data.put("gid", group.gid);
        data.put("gaccount", group.gid);
        data.put("groupname", group.groupname);
        data.put("avatar", group.avatar);
        data.put("remark", me.remark);
        data.put("owner_uid", group.owner().uid);
        data.put("total", group.members.size());
        data.put("num", group.members.size());
        data.put("is_disturb", state.disturbed.getOrDefault(user.uid, Set.of()).contains("group" + group.gid) ? 1 : 0);
        data.put("role", me.identity);
        data.put("user_remark", me.user_remark);
        data.put("is_show", me.is_show);
        data.put("groupnotice", group.groupnotice);
        data.put("forbid_talk", group.forbid_talk);
        data.put("agree_join", group.agree_join);
        data.put("add_friend", group.add_friend);
        data.put("apply_count", state.groupApplies.stream()
                .filter(a -> a.gid.equals(group.gid) && a.operation.equals("not_operated")).count());
        return data;
    }

    /**
     * A member as ExtUserBean / GroupUserTable: remarks is the viewer's remark for them,
     * user_remark their nickname in the group, name the first of those set or their nickname,
     * letter that of their nickname (State.letter), state whether they are connected.
     */
    private JSONObject memberJson(State.User viewer, State.Member member) {
        State.User user = state.userByUid(member.uid);
        JSONObject data = new JSONObject(true);
        data.put("uid", user.uid);
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("remarks", viewer.remarks.getOrDefault(user.uid, ""));
        data.put("user_remark", member.user_remark);
        data.put("name", !data.getString("remarks").isEmpty() ? data.getString("remarks") : !member.user_remark.isEmpty() ? member.user_remark : user.nickname);
        data.put("logout_timestamp", user.logout_timestamp);
        data.put("identity", member.identity);
        data.put("letter", State.letter(user.nickname));
        data.put("state", user.token != null && socket.online(user.uid) ? "online" : "offline");
        return data;
    }
}
