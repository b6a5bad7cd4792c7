// Stand-in for the app's backend: the user centre's endpoints (followed anchors and custom emoji), worked from State.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Api.error;
import static standin.Api.ok;

/** Follows (State.User.followedAnchors, anchors from matches.json) with their top and push switches, and emoji; replies as Api's. */
final class UserApi {

    private static final int FOLLOW_PAGE = 20;

    private final State state;

    UserApi(State state) {
        this.state = state;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        switch (name) {
            case "follow_anchor_list": return followAnchorList(user, params);
            case "follow_anchor": return follow(user, params);
            case "push": return toggle(user.pushedAnchors, params, true);
            case "not_push": return toggle(user.pushedAnchors, params, false);
            case "topping": return toggle(user.toppedAnchors, params, true);
            case "cancel": return toggle(user.toppedAnchors, params, false);
            case "user": return arg.equals("emo/list") ? emojiList(user) : arg.equals("emo/create") ? emojiCreate(user, params)
                    : arg.equals("emo/delete") ? emojiDelete(user, params) : error(404, "接口不存在: user/" + arg);
            default: return error(404, "接口不存在: " + name);
        }
    }

    private JSONObject anchor(Integer uid) {
        for (JSONObject anchor : state.anchors) if (String.valueOf(uid).equals(anchor.getString("uid"))) return anchor;
        return null;
    }

    private static Integer uid(Map<String, String> params) {
        try {
            return Integer.valueOf(params.getOrDefault("uid", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Params: page (from 1, 20 a page). UserAttentionData.UserAttentionEntity: count, next (1 when a
     * later page exists) and list, the followed anchors (TVUser fields), topped ones first.
     */
    private Api.Reply followAnchorList(State.User user, Map<String, String> params) {
        List<Integer> rows = new ArrayList<>(user.followedAnchors);
        rows.sort((a, b) -> Boolean.compare(user.toppedAnchors.contains(b), user.toppedAnchors.contains(a)));
        int page;
        try {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (RuntimeException e) {
            page = 1;
        }
        int from = Math.min(rows.size(), (page - 1) * FOLLOW_PAGE);
        int to = Math.min(rows.size(), from + FOLLOW_PAGE);
        JSONArray list = new JSONArray();
        for (Integer uid : rows.subList(from, to)) {
            JSONObject anchor = anchor(uid);
            if (anchor == null) continue;
            JSONObject row = new JSONObject(true);
            row.put("uid", anchor.getString("uid"));
            row.put("member_id", anchor.getString("member_id"));
            row.put("nickname", anchor.getString("nickname"));
            row.put("face", anchor.getString("avatar"));
            row.put("num", AnchorApi.fans(state, anchor));
            row.put("is_live", state.matches.stream().anyMatch(m -> m.getString("tournament_id")
                    .equals(anchor.getString("tournament_id")) && m.getIntValue("state") > 0) ? 1 : 0);
            row.put("is_top", user.toppedAnchors.contains(uid) ? 1 : 0);
            row.put("is_push", user.pushedAnchors.contains(uid) ? 1 : 0);
            list.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("count", rows.size());
        data.put("next", to < rows.size() ? 1 : 0);
        data.put("list", list);
        return ok(data);
    }

    /** Params: uid (the anchor's), is_follow (1 follow, 0 unfollow, which drops its top and push too). */
    private Api.Reply follow(State.User user, Map<String, String> params) {
        Integer uid = uid(params);
        if (uid == null || anchor(uid) == null) return error(400, "主播不存在");
        if ("1".equals(params.get("is_follow"))) {
            user.followedAnchors.add(uid);
        } else {
            user.followedAnchors.remove(uid);
            user.toppedAnchors.remove(uid);
            user.pushedAnchors.remove(uid);
        }
        return ok(null, "1".equals(params.get("is_follow")) ? "关注成功" : "已取消关注");
    }

    /** Params: uid, a followed anchor's; puts it into or takes it out of the set (push / not_push, topping / cancel). */
    private Api.Reply toggle(Set<Integer> set, Map<String, String> params, boolean on) {
        Integer uid = uid(params);
        if (uid == null || anchor(uid) == null) return error(400, "主播不存在");
        if (on) set.add(uid); else set.remove(uid);
        return ok(null);
    }

    /** Params: image_url, width, height, device_id. Saves a picture emoji, newest first; SingletonEmojiData: the emoji. */
    private Api.Reply emojiCreate(State.User user, Map<String, String> params) {
        String url = params.getOrDefault("image_url", "");
        if (url.isEmpty()) return error(400, "请上传表情");
        State.Emoji emoji = new State.Emoji();
        emoji.id = user.emojis.stream().mapToInt(e -> e.id).max().orElse(0) + 1;
        emoji.image_url = url;
        emoji.width = Integer.parseInt(params.getOrDefault("width", "0"));
        emoji.height = Integer.parseInt(params.getOrDefault("height", "0"));
        emoji.device_id = params.get("device_id");
        user.emojis.add(0, emoji);
        return ok(emojiJson(user, emoji));
    }

    /** EmojiCachedBean's fields. */
    private static JSONObject emojiJson(State.User user, State.Emoji emoji) {
        JSONObject row = new JSONObject(true);
        row.put("id", emoji.id);
        row.put("uid", user.uid);
        row.put("name", emoji.name);
        row.put("image_url", emoji.image_url);
        row.put("remark", emoji.remark);
        row.put("width", emoji.width);
        row.put("height", emoji.height);
        row.put("device_id", emoji.device_id);
        return row;
    }

    /** ImgEmojiData: the token's user's saved emojis, newest first. */
    private Api.Reply emojiList(State.User user) {
        JSONArray data = new JSONArray();
        for (State.Emoji emoji : user.emojis) data.add(emojiJson(user, emoji));
        return ok(data);
    }

    /** Params: emo_ids, ids joined with commas. Removes those of the token's user's emojis. */
    private Api.Reply emojiDelete(State.User user, Map<String, String> params) {
        String emoIds = params.getOrDefault("emo_ids", "");
        if (emoIds.isEmpty()) return error(400, "请选择要删除的表情");
        List<String> ids = Arrays.asList(emoIds.split(","));
        user.emojis.removeIf(emoji -> ids.contains(String.valueOf(emoji.id)));
        return ok(null);
    }
}
