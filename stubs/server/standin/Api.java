// Stand-in for the app's backend: the HTTP API's endpoints, worked from State.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Every reply is {"code":200,"msg":...,"data":...}; errors carry another code and a message that
 * the app shows. Data field names are those of the app's reply classes (entity.*).
 */
final class Api {

    static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    /** The shipped match list, read relative to the project root (the working directory). */
    static final String MATCHES_FILE = "stubs/server/standin/matches.json";

    private final State state;
    private final Random random = new Random();
    /** The chat, group and contact endpoints; set by StandInServer once the chat socket is up. */
    ChatApi chat;
    GroupApi group;
    ForwardApi forward;
    CallApi call;
    ContactApi contact;
    RoomApi room;
    /** The match endpoints. */
    final MatchApi match;
    /** The settings endpoints (feedback). */
    final SettingsApi settings;
    /** The user centre's endpoints. */
    final UserApi users;
    /** The news, comment and recording endpoints. */
    final NewsApi news;

    Api(State state) {
        this.state = state;
        this.match = new MatchApi(state);
        this.settings = new SettingsApi(state);
        this.users = new UserApi(state);
        this.news = new NewsApi(state);
    }

    static Reply ok(Object data) {
        return ok(data, "success");
    }

    /** A success whose msg the app shows. */
    static Reply ok(Object data, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 200);
        reply.put("msg", msg);
        reply.put("data", data);
        return new Reply(200, JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
    }

    static Reply error(int code, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        return new Reply(200, reply.toJSONString());
    }

    Reply handle(String method, String path, String token, Map<String, String> params) {
        String name = path;
        String arg = "";
        int slash = path.indexOf('/');
        if (slash >= 0) {
            name = path.substring(0, slash);
            arg = path.substring(slash + 1);
        }
        State.User user = state.userByToken(token);
        state.calls.merge(path, 1, Integer::sum);
        switch (name) {
            case "chatroom_status": return chatroomStatus();
            case "config": return config();
            case "get_version": return getVersion();
            case "tags_all": return tagsAll();
            case "set_reg_id": return setRegId(user, params);
            case "get_captcha": return getCaptcha();
            case "send_sms": return sendSms(user, params);
            case "send_sms2": return sendSms2(params);
            case "check_code": return user != null ? settings.handle(name, arg, user, params) : checkCode(user, params);
            case "register": return register(params);
            case "login": return login(params);
            case "reset_password": return resetPassword(params);
            case "get_user": return getUser(user);
            case "login_out": return loginOut(user);
            case "search": return search(user, params);
            case "update_user": return updateUser(user, params);
            case "get_qrcode": return "2".equals(params.get("type")) ? group.handle(name, arg, user, params) : getQrcode(user, params);
            case "anchor_lists": return new AnchorApi(state).anchorLists(user);
            case "follow_anchor_list": case "follow_anchor": case "push": case "not_push": case "topping": case "cancel":
                return users.handle(name, arg, user, params);
            case "appointment": return arg.equals("list") ? appointmentList(user) : match.handle(name, arg, user, params);
            case "user": return arg.startsWith("emo/") ? users.handle(name, arg, user, params) : unknown(method, path, params);
            case "revoke": return "2".equals(params.get("type")) ? group.handle(name, arg, user, params) : chat.handle(name, arg, user, params);
            case "match_lists": case "hot_key": case "match_search": return match.handle(name, arg, user, params);
            case "football_score_list": case "basketball_score_list": case "get_match_follow_list": case "set_match_follow": case "get_public_anchor":
            case "football_score_league": case "basketball_score_league":
                return match.handle(name, arg, user, params);
            case "get_off_line_msg": case "read_msg": case "disturb_chat": case "top_chat":
            case "get_friend_info": case "get_friend_list": case "ali": return chat.handle(name, arg, user, params);
            case "create_group": case "detail_group": case "lists_group": case "lists_member_group": case "add_member_group":
            case "del_member_group": case "transfer": case "update_group": case "remark_group": case "group_portrait":
            case "leave_group": case "delete_group": case "send_notice": case "apply_list_group": case "apply_agree_group":
            case "apply_refuse_group": case "get_forbidden_users": case "forbidden_user": case "forbidden_status":
            case "set_super": case "cancel_super": case "del_msg_group": case "get_group": case "join_group":
            case "search_group": return group.handle(name, arg, user, params);
            case "get_friend_lists": case "search_friend": case "apply_friend": case "apply_friend_lists":
            case "apply_friend_agree": case "apply_friend_refuse": case "del_friend": case "remark_friend": case "tag":
            case "qr_login_link": case "qr_login_auth": case "pc_login_out": case "get_pc_config":
            case "save_pc_config": return contact.handle(name, arg, user, params);
            case "message": return forward.handle(name, arg, user, params);
            case "match": case "anchor": case "get_room_msg": case "send_room": case "del_room_msg":
            case "forbidden_speech_live_room": case "football_odds": case "basketball_odds":
            case "odds": case "football_data": case "get_basketball_text": return room.handle(name, arg, user, params);
            case "set_agora_token": case "push_voice_event": case "group_voice_in": return call.handle(name, arg, user, params);
            case "feedback": return settings.handle(name, arg, user, params);
            case "article_list": case "article_banner": case "article_detail": case "relevance_article": case "article_comments":
            case "quote_comments": case "create_comment": case "quote_comment": case "article_like": case "comment_like":
            case "videos": return news.handle(name, arg, user, params);
            case "new_index": case "live_lists_new": return new RecommendApi(state, room, news).handle(name, arg, user, params);
            default: return unknown(method, path, params);
        }
    }

    private static Reply unknown(String method, String path, Map<String, String> params) {
        System.out.println("[stand-in] no endpoint: " + method + " " + path + " " + params);
        Reply reply = error(404, "接口不存在: " + path);
        return new Reply(404, reply.json);
    }

    // ---- start-up loads ----

    /** AppChatStatusData: status, notice, channels. */
    private Reply chatroomStatus() {
        JSONObject data = new JSONObject(true);
        data.put("status", state.chatStatus);
        data.put("notice", state.chatNotice);
        data.put("channels", state.chatChannels);
        return ok(data);
    }

    /** ConfigData.ConfigBean. */
    private Reply config() {
        JSONObject data = new JSONObject(true);
        data.put("forward_message_count", state.forwardMessageCount);
        data.put("forward_chat_count", state.forwardChatCount);
        data.put("original_domain", state.originalDomain);
        data.put("new_domain", state.newDomain);
        data.put("domain_replace", state.domainReplace);
        data.put("group_member_limit", state.groupMemberLimit);
        return ok(data);
    }

    /** UpdateData.UpdateBean; the app prompts when ver sorts after its versionName. */
    private Reply getVersion() {
        JSONObject data = new JSONObject(true);
        data.put("ver", state.version);
        data.put("state", state.versionState);
        data.put("content", state.versionContent);
        data.put("url", state.versionUrl);
        data.put("md5_sign", state.versionMd5);
        return ok(data);
    }

    /** AllTagsData: a list of {key_type, value: [tags]}. */
    private Reply tagsAll() {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<String>> entry : state.tags.entrySet()) {
            JSONObject group = new JSONObject(true);
            group.put("key_type", entry.getKey());
            group.put("value", new ArrayList<>(entry.getValue()));
            data.add(group);
        }
        return ok(data);
    }

    /**
     * Reads the shipped matches; each has day_offset (days from today) and time ("HH:mm"),
     * from which the LiveBean day, start and match times are set.
     */
    static void loadMatches(State state) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(MATCHES_FILE)), StandardCharsets.UTF_8);
        LocalDate today = state.scheduleStart;
        JSONObject file = JSON.parseObject(text);
        state.scheduleDays = file.getIntValue("schedule_days");
        for (Object item : file.getJSONArray("matches")) {
            JSONObject match = new JSONObject(true);
            match.putAll((JSONObject) item);
            LocalDateTime start = LocalDateTime.of(today.plusDays(match.getIntValue("day_offset")),
                    LocalTime.parse(match.getString("time")));
            long seconds = start.atZone(ZoneId.systemDefault()).toEpochSecond();
            match.remove("day_offset");
            match.remove("time");
            match.put("day", start.toLocalDate().toString());
            match.put("start_time", start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            match.put("start_time_int", String.valueOf(seconds));
            match.put("match_time", start.format(DateTimeFormatter.ofPattern("HH:mm")));
            match.put("match_time_int", (int) seconds);
            match.putIfAbsent("is_reservation", 0);
            state.matches.add(match);
        }
        JSONArray anchors = file.getJSONArray("anchors");
        if (anchors != null) {
            for (Object item : anchors) state.anchors.add((JSONObject) item);
        }
    }

    /** Params: channel, reg_id. Stores the push registration id of the token's user. */
    private Reply setRegId(State.User user, Map<String, String> params) {
        if (user == null) return notLoggedIn();
        user.reg_id = params.get("reg_id");
        return ok(null);
    }

    // ---- account ----

    /** Base64ResultData: key and img, a data URI of a PNG showing a 4-digit code. */
    private Reply getCaptcha() {
        String code = String.format("%04d", random.nextInt(10000));
        String key = UUID.randomUUID().toString().replace("-", "");
        state.captchas.put(key, code);
        state.lastCaptchaKey = key;
        state.lastCaptchaCode = code;
        // Text runs cannot show the image, so its code is logged as well.
        System.out.println("Captcha image shows: " + code);
        JSONObject data = new JSONObject(true);
        data.put("key", key);
        data.put("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(drawCaptcha(code)));
        return ok(data);
    }

    private byte[] drawCaptcha(String code) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            double angle = (random.nextInt(31) - 15) * Math.PI / 180;
            int x = 12 + i * 26;
            int y = 33;
            g.rotate(angle, x + 8, y - 10);
            g.drawString(code.substring(i, i + 1), x, y);
            g.rotate(-angle, x + 8, y - 10);
        }
        g.dispose();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Params: phone (the token's user's phone when absent). */
    private Reply sendSms(State.User user, Map<String, String> params) {
        String phone = params.getOrDefault("phone", user == null ? "" : user.phone);
        if (phone.isEmpty()) return error(400, "请输入手机号");
        return sms(phone);
    }

    /** Params: phone, key, img_code; the captcha of that key must match and is used up. */
    private Reply sendSms2(Map<String, String> params) {
        String phone = params.getOrDefault("phone", "");
        String key = params.getOrDefault("key", "");
        String imgCode = params.getOrDefault("img_code", "");
        if (phone.isEmpty()) return error(400, "请输入手机号");
        if (imgCode.isEmpty()) return error(400, "请输入图形验证码");
        if (!imgCode.equals(state.captchas.get(key))) return error(400, "图形验证码错误");
        state.captchas.remove(key);
        return sms(phone);
    }

    private Reply sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(null);
    }

    /** True and used up when code is the last one sent to phone. */
    private boolean useSmsCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(state.smsCodes.get(phone))) return false;
        state.smsCodes.remove(phone);
        return true;
    }

    /**
     * Params: phone (the token's user's phone when absent), code. Logs the phone's user in:
     * UserInfoData with the new token.
     */
    private Reply checkCode(State.User tokenUser, Map<String, String> params) {
        String phone = params.getOrDefault("phone", tokenUser == null ? "" : tokenUser.phone);
        State.User user = state.userByPhone(phone);
        if (user == null) return error(400, "该手机号未注册");
        if (!useSmsCode(phone, params.get("code"))) return error(400, "验证码错误");
        state.newToken(user);
        return ok(userJson(user, true));
    }

    /** Params: phone, password, code. UserInfoData of the new user (not logged in). */
    private Reply register(Map<String, String> params) {
        String phone = params.getOrDefault("phone", "");
        String password = params.getOrDefault("password", "");
        if (phone.isEmpty()) return error(400, "请输入手机号");
        if (password.isEmpty()) return error(400, "请输入密码");
        if (state.userByPhone(phone) != null) return error(400, "该手机号已注册");
        if (!useSmsCode(phone, params.get("code"))) return error(400, "验证码错误");
        return ok(userJson(state.addUser(phone, password), false));
    }

    /** Params: username (phone or username), password, reg_id, device_id, device_info. */
    private Reply login(Map<String, String> params) {
        State.User user = state.userByAccount(params.getOrDefault("username", ""));
        if (user == null || !user.password.equals(params.get("password"))) return error(400, "账号或密码错误");
        String regId = params.get("reg_id");
        if (regId != null && !regId.isEmpty() && !regId.equals("null")) user.reg_id = regId;
        state.newToken(user);
        return ok(userJson(user, true));
    }

    /** Params: phone, code, password. */
    private Reply resetPassword(Map<String, String> params) {
        String phone = params.getOrDefault("phone", "");
        String password = params.getOrDefault("password", "");
        State.User user = state.userByPhone(phone);
        if (user == null) return error(400, "该手机号未注册");
        if (password.isEmpty()) return error(400, "请输入密码");
        if (!useSmsCode(phone, params.get("code"))) return error(400, "验证码错误");
        user.password = password;
        return ok(null);
    }

    /** UserInfoData of the token's user. */
    private Reply getUser(State.User user) {
        if (user == null) return notLoggedIn();
        return ok(userJson(user, false));
    }

    /** Ends the token's session; a session already gone is logged out too. */
    private Reply loginOut(State.User user) {
        if (user != null) {
            user.token = null;
            user.logout_timestamp = (int) (System.currentTimeMillis() / 1000);
        }
        return ok(null);
    }

    /** Params: any of nickname, sign, avatar; each given one replaces the token's user's field. */
    private Reply updateUser(State.User user, Map<String, String> params) {
        if (user == null) return notLoggedIn();
        if (params.containsKey("nickname")) user.nickname = params.get("nickname");
        if (params.containsKey("sign")) user.sign = params.get("sign");
        if (params.containsKey("avatar")) user.avatar = params.get("avatar");
        return ok(null);
    }

    /**
     * Params: type (1: a user's code; 2, a group's, is GroupApi's), gid (the user's uid);
     * is_refresh in the query asks for it again and gets the same code, which names only the user.
     * SingleData.SingleBean: qr_url, a data URI of a PNG QR code of "user:<uid>", which the app's
     * scanner opens as that user's page.
     */
    private Reply getQrcode(State.User user, Map<String, String> params) {
        if (user == null) return notLoggedIn();
        if (!"1".equals(params.get("type"))) return error(400, "二维码类型错误");
        State.User owner = state.userByUid(params.getOrDefault("gid", ""));
        if (owner == null) return error(400, "用户不存在");
        JSONObject data = new JSONObject(true);
        data.put("qr_url", "data:image/png;base64," + Base64.getEncoder().encodeToString(drawQrCode("user:" + owner.uid)));
        return ok(data);
    }

    static byte[] drawQrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LiveListData: match_list, the matches that the token's user made an appointment for
     * (is_reservation 1), grouped per day in date order, each day's matches by start time.
     */
    private Reply appointmentList(State.User user) {
        if (user == null) return notLoggedIn();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject match : state.matches) {
            if (!user.appointments.contains(match.getString("tournament_id"))) continue;
            JSONObject row = new JSONObject(true);
            row.putAll(match);
            row.put("is_reservation", 1);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(m -> m.getIntValue("match_time_int")));
        TreeMap<String, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject match : rows) {
            days.computeIfAbsent(match.getString("day"), d -> new ArrayList<>()).add(match);
        }
        JSONArray matchList = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
            JSONObject entity = new JSONObject(true);
            entity.put("date", day.getKey());
            entity.put("list", day.getValue());
            matchList.add(entity);
        }
        JSONObject data = new JSONObject(true);
        data.put("match_list", matchList);
        return ok(data);
    }

    /**
     * Params: keyword, a whole account number (username) or phone, or part of a nickname.
     * FriendsRequestData: the matching users other than the searcher, as ExtUserBean.
     */
    private Reply search(State.User user, Map<String, String> params) {
        if (user == null) return notLoggedIn();
        String keyword = params.getOrDefault("keyword", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (State.User other : state.users) {
            if (other != user && !keyword.isEmpty() && (keyword.equals(other.phone) || keyword.equals(other.username)
                    || other.nickname.contains(keyword))) {
                JSONObject data = new JSONObject(true);
                data.put("uid", other.uid);
                data.put("username", other.username);
                data.put("nickname", other.nickname);
                data.put("avatar", other.avatar);
                found.add(data);
            }
        }
        return ok(found);
    }

    private static Reply notLoggedIn() {
        return error(401, "登录已失效，请重新登录");
    }

    /** ExtUserBean fields that the app reads. */
    private static JSONObject userJson(State.User user, boolean withToken) {
        JSONObject data = new JSONObject(true);
        data.put("uid", user.uid);
        data.put("username", user.username);
        data.put("nickname", user.nickname);
        data.put("avatar", user.avatar);
        data.put("sign", user.sign);
        data.put("phone", user.phone);
        data.put("role", user.role);
        data.put("is_assistant", user.is_assistant);
        data.put("country_type", user.country_type);
        data.put("clear_msg", user.clear_msg);
        data.put("is_pclogin", user.pcLogin ? 1 : 0);
        if (withToken) data.put("token", user.token);
        return data;
    }
}
