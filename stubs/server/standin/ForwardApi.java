// Stand-in for the app's backend: forwarding (message/forward), worked from State.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Called from Api.handle; replies in Api's shape. A forward sends each message, in order, to each
 * chat as the user's own message, through the chat socket's relay (stored, kept for
 * get_off_line_msg and pushed), exactly as if the user had sent it there; the user gets each one
 * too (kept for get_off_line_msg and pushed on presence-<uid>), as a sent message's sender has it.
 */
final class ForwardApi {

    private final State state;
    private final ChatSocket socket;

    ForwardApi(State state, ChatSocket socket) {
        this.state = state;
        this.socket = socket;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return Api.error(401, "登录已失效，请重新登录");
        if (name.equals("message") && arg.equals("forward")) return forward(user, params);
        return Api.error(404, "接口不存在: " + name + "/" + arg);
    }

    /**
     * Params: message, a JSON array of {content, content_type, remark}; to, a JSON array of
     * {id, type ("friend" or "group")}. Refused as a whole when a chat refuses it (not a friend,
     * not a member, muted) or a count passes the config's limits.
     */
    private Api.Reply forward(State.User user, Map<String, String> params) {
        JSONArray messages;
        JSONArray to;
        try {
            messages = JSON.parseArray(params.getOrDefault("message", ""));
            to = JSON.parseArray(params.getOrDefault("to", ""));
        } catch (RuntimeException e) {
            return Api.error(400, "参数错误");
        }
        if (messages == null || messages.isEmpty() || to == null || to.isEmpty()) return Api.error(400, "参数错误");
        if (messages.size() > state.forwardMessageCount) return Api.error(400, "最多转发" + state.forwardMessageCount + "条消息");
        if (to.size() > state.forwardChatCount) return Api.error(400, "最多选择" + state.forwardChatCount + "个会话");
        for (int i = 0; i < to.size(); i++) {
            JSONObject chat = to.getJSONObject(i);
            String type = chat.getString("type");
            String id = chat.getString("id");
            if ("group".equals(type)) {
                State.Group group = state.groupByGid(id);
                State.Member member = group == null ? null : group.member(user.uid);
                if (member == null) return Api.error(400, "你不是该群成员");
                if (member.muted()) return Api.error(400, "你已被禁言");
            } else if (!"friend".equals(type) || !state.areFriends(user.uid, id)) {
                return Api.error(400, "对方不是你的好友");
            }
        }
        for (int i = 0; i < to.size(); i++) {
            JSONObject chat = to.getJSONObject(i);
            for (int j = 0; j < messages.size(); j++) {
                JSONObject message = messages.getJSONObject(j);
                JSONObject data = new JSONObject(true);
                data.put("to", chat.getString("id"));
                data.put("type", chat.getString("type"));
                data.put("content_type", message.getString("content_type"));
                data.put("content", message.getString("content"));
                data.put("remark", message.getString("remark"));
                data.put("verify", "forward:" + System.nanoTime());
                try {
                    socket.deliver(user.uid, socket.relay(user, data));
                } catch (IllegalArgumentException refused) {
                    return Api.error(400, refused.getMessage());
                }
            }
        }
        return Api.ok(null);
    }
}
