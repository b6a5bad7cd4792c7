// Stand-in for the app's backend: the hot anchors' ranking, worked from State's anchors and follows.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

import static standin.Api.error;
import static standin.Api.ok;

/** anchor_lists, and anchor/detail of an anchor without a room; replies as Api's. */
final class AnchorApi {

    private final State state;

    AnchorApi(State state) {
        this.state = state;
    }

    /**
     * HotAnchorData: State.anchors as TVUser, most fans first. num is the fans (fans(), as
     * anchor/detail's fans_num); is_follow is the token's user's.
     */
    Api.Reply anchorLists(State.User user) {
        JSONArray data = new JSONArray();
        for (JSONObject anchor : state.anchors) {
            int uid = anchor.getIntValue("uid");
            JSONObject row = new JSONObject(true);
            row.put("uid", anchor.getString("uid"));
            row.put("member_id", anchor.getString("member_id"));
            row.put("nickname", anchor.getString("nickname"));
            row.put("face", anchor.getString("avatar"));
            row.put("num", fans(state, anchor));
            row.put("is_follow", user != null && user.followedAnchors.contains(uid) ? 1 : 0);
            data.add(row);
        }
        data.sort(Comparator.comparingInt(row -> -((JSONObject) row).getIntValue("num")));
        return ok(data);
    }

    /** An anchor's fans: its own count plus the users who follow it. */
    static int fans(State state, JSONObject anchor) {
        int uid = anchor.getIntValue("uid");
        return anchor.getIntValue("num") + (int) state.users.stream().filter(u -> u.followedAnchors.contains(uid)).count();
    }

    /** AnchorData of an anchor without a room (anchor/detail): its profile, no live, no schedule. */
    Api.Reply detail(State.User user, String memberId) {
        JSONObject anchor = state.anchor(memberId);
        if (anchor == null) return error(400, "主播不存在");
        JSONObject detail = new JSONObject(true);
        detail.put("uid", anchor.getString("uid"));
        detail.put("member_id", memberId);
        detail.put("nickname", anchor.getString("nickname"));
        detail.put("username", anchor.getString("uid"));
        detail.put("face", anchor.getString("avatar"));
        detail.put("is_follow", user != null && user.followedAnchors.contains(anchor.getIntValue("uid")) ? 1 : 0);
        detail.put("fans_num", fans(state, anchor));
        detail.put("live", new JSONArray());
        JSONObject data = new JSONObject(true);
        data.put("detail", detail);
        data.put("schedule", new JSONArray());
        return ok(data);
    }
}
