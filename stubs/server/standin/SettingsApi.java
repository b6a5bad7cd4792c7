// Stand-in for the app's backend: the settings' endpoints (feedback), worked from State.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Called from Api.handle; replies in Api's shape. */
final class SettingsApi {

    private final State state;

    SettingsApi(State state) {
        this.state = state;
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        if (user == null) return Api.error(401, "登录已失效，请重新登录");
        if (name.equals("feedback")) return feedback(user, params);
        if (name.equals("check_code")) return checkCode(user, params);
        return Api.error(404, "接口不存在: " + name + "/" + arg);
    }

    /** A logged-in user's check of the SMS code last sent to their phone (param code); used up, and the session stays. */
    private Api.Reply checkCode(State.User user, Map<String, String> params) {
        String code = params.getOrDefault("code", "");
        if (code.isEmpty() || !code.equals(state.smsCodes.get(user.phone))) return Api.error(400, "验证码错误");
        state.smsCodes.remove(user.phone);
        return Api.ok(null);
    }

    /** Params: content (required), contact, imgs (a JSON array of the uploaded files' URLs); kept in State.feedbacks. */
    private Api.Reply feedback(State.User user, Map<String, String> params) {
        String content = params.getOrDefault("content", "");
        if (content.isEmpty()) return Api.error(400, "请输入您的建议");
        JSONObject feedback = new JSONObject(true);
        feedback.put("uid", user.uid);
        feedback.put("content", content);
        feedback.put("contact", params.getOrDefault("contact", ""));
        feedback.put("imgs", JSON.parseArray(params.getOrDefault("imgs", "[]")));
        state.feedbacks.add(feedback);
        return Api.ok(null);
    }
}
