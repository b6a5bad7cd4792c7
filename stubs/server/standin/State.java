// Stand-in for the app's backend: the state that the stand-in server works from.
package standin;

import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the stand-in knows. Requests are handled one at a time while holding this object's
 * lock; tests may read and change the fields directly (synchronized on it when the app is busy).
 */
public final class State {

    public static final class User {
        public String uid;
        public String phone;
        public String password;
        /** The account number shown as "号：<username>"; login accepts it as well as the phone. */
        public String username;
        public String nickname;
        public String avatar = "";
        public String sign = "";
        /** 4 a plain viewer (the app's default level); 1 and 2 manage the live rooms, 3 an anchor, 5 an assistant. */
        public int role = 4;
        /** With role 2, non-zero marks an assistant. */
        public int is_assistant;
        public int country_type = 1;
        /** 1: the app clears its local chats at its next start (get_user). */
        public int clear_msg;
        /** Remarks this user gave friends, by the friend's uid. */
        public final Map<String, String> remarks = new HashMap<>();
        /** Null while logged out. */
        public String token;
        /** Seconds: when they last logged out (at first, when they signed up). */
        public int logout_timestamp = (int) (System.currentTimeMillis() / 1000);
        public String reg_id;
        /** uids of the anchors (State.anchors) this user follows, in the order followed (follow_anchor), and of those
         *  among them pinned (topping) or with the live reminder on (push). */
        public final LinkedHashSet<Integer> followedAnchors = new LinkedHashSet<>();
        public final Set<Integer> toppedAnchors = new LinkedHashSet<>();
        public final Set<Integer> pushedAnchors = new LinkedHashSet<>();
        /** tournament_ids of the matches this user made an appointment for (appointment/list). */
        public final Set<String> appointments = new LinkedHashSet<>();
        /** Picture emojis this user saved, newest first (user/emo/list, user/emo/delete). */
        public final List<Emoji> emojis = new ArrayList<>();
        /** Friend tags this user made (tag/*), oldest first, and what they sent to tags, oldest first. */
        public final List<Tag> tags = new ArrayList<>();
        public final List<TagMessage> tagMessages = new ArrayList<>();
        /** The desktop client: logged in by a confirmed code (is_pclogin), and its settings (get_pc_config). */
        public boolean pcLogin;
        public int pcAutoLogin;
        public int pcAppNotice;
    }

    /** A friend tag: its title and its friends' uids. */
    public static final class Tag {
        public String id;
        public String title;
        public final List<String> uids = new ArrayList<>();
    }

    /** A message sent to a tag's friends (tag/send_message): one friend message to each of uids. */
    public static final class TagMessage {
        public String id;
        public String tag_id;
        public String content_type;
        public String content;
        public String remark;
        public final List<String> uids = new ArrayList<>();
        /** Seconds. */
        public int created_at;
    }

    /**
     * A login code that the desktop client shows as the QR code "01pclogin:<code>": "waiting" until
     * a phone scans it (qr_login_link: "linked", with that user's uid), then "confirmed" or
     * "canceled" (qr_login_auth). A code is used once.
     */
    public static final class PcLogin {
        public String code;
        public String uid;
        public String status = "waiting";
    }

    /** A picture emoji that a user saved: EmojiCachedBean's fields. */
    public static final class Emoji {
        public int id;
        public String name = "";
        public String image_url;
        public String remark = "";
        public int width;
        public int height;
        public String device_id;
    }

    /** A chat message as stored and relayed (MsgBean's fields; sendId is the sender's verify). */
    public static final class Message {
        public String mid;
        public String sendId;
        /** "friend" or "group". */
        public String type;
        public String from;
        public String to;
        public String content_type;
        public String content;
        public String remark;
        public String quote;
        /** Seconds. */
        public int timestamp;
        public String from_name;
        public String from_avatar;
        public String to_name;
        public String to_avatar;
        /** A group message: the sender's nickname in the group (Member.user_remark). */
        public String from_name_remark;
        /** Set by revoke: the recipients' copies become the revoked notice. */
        public boolean revoked;
    }

    /** A friend request: from asks to become to's friend. */
    public static final class Apply {
        private static final AtomicInteger NEXT_NID = new AtomicInteger(1);

        /** What apply_friend_agree/<nid> and apply_friend_refuse/<nid> name. */
        public final String nid = String.valueOf(NEXT_NID.getAndIncrement());
        public String from;
        public String to;
        public String message = "";
        /** Seconds, when it was (last) asked. */
        public int timestamp = (int) (System.currentTimeMillis() / 1000);
        /** "not_operated", "agree" or "refuse". */
        public String operation = "not_operated";
        /** Set once get_off_line_msg has handed it to `to`. */
        public boolean delivered;
    }

    /** A group (GroupDetailsBean's own fields); its owner is the member with identity 1. */
    public static final class Group {
        public String gid;
        public String groupname;
        public String avatar = "";
        /** The announcement (send_notice): its text and the group_notice message that carried it. */
        public String groupnotice = "";
        public String noticeMid;
        /** 1: a join needs an owner's or admin's approval (join_group answers 201 and a GroupApply waits). */
        public int agree_join;
        /** "on": members may not add each other as friends from the group. */
        public String add_friend = "off";
        /** 1: only the owner and admins may send. */
        public int forbid_talk;
        /** By uid, in the order they joined. */
        public final Map<String, Member> members = new LinkedHashMap<>();

        public Member member(String uid) {
            return uid == null ? null : members.get(uid);
        }

        public Member owner() {
            for (Member member : members.values()) if (member.identity == 1) return member;
            return null;
        }
    }

    /** One user's membership of a group and their own settings of it. */
    public static final class Member {
        public String uid;
        /** As the app's identity/role: 0 member, 1 owner, 2 admin. */
        public int identity;
        /** Their nickname in the group (remark_group user_remark). */
        public String user_remark = "";
        /** Their own name for the group (remark_group remark) and their is_show switch. */
        public String remark = "";
        public int is_show;
        /** Muted until this time in seconds (forbidden_user); 0: not muted. */
        public long forbidden_until;

        public boolean muted() {
            return forbidden_until > System.currentTimeMillis() / 1000;
        }
    }

    /** A request to join a group (join_group while agree_join is 1). */
    public static final class GroupApply {
        public String nid;
        public String gid;
        public String uid;
        /** "not_operated", "agree" or "refuse". */
        public String operation = "not_operated";
    }

    /** A voice call: a friend call between from and to, or a group call in the group to (a gid). */
    public static final class VoiceCall {
        /** "friend" or "group". */
        public String type;
        public String from;
        public String to;
        /** The uids in the call now. */
        public final Set<String> joined = new LinkedHashSet<>();
        /** "<uid>:<event>" as push_voice_event received them. */
        public final List<String> events = new ArrayList<>();
        public boolean ended;
    }

    public final List<User> users = new ArrayList<>();
    /** Last SMS code sent per phone; removed once used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Captcha codes per key handed out by get_captcha; removed once used by send_sms2. */
    public final Map<String, String> captchas = new HashMap<>();
    public String lastCaptchaKey;
    public String lastCaptchaCode;

    /** What get_version offers; the app's own versionName is 1.0.0. */
    public String version = "1.0.0";
    public int versionState = 0;
    public String versionContent = "";
    public String versionUrl = "";
    public String versionMd5 = "";

    /** config */
    public int groupMemberLimit = 1000;
    public int forwardMessageCount = 20;
    public int forwardChatCount = 20;
    public boolean domainReplace = false;
    public String originalDomain;
    public String newDomain;

    /** chatroom_status */
    public int chatStatus = 0;
    public String chatNotice = "";
    public int chatChannels = 0;

    /** tags_all: key_type to its tags. */
    public final Map<String, List<String>> tags = new LinkedHashMap<>();

    /** Match rows (LiveListData.LiveBean fields), dated when the server started. */
    public final List<JSONObject> matches = new ArrayList<>();
    /** The schedule's first day (the server's start day) and how many days it covers (matches.json). */
    public java.time.LocalDate scheduleStart = java.time.LocalDate.now();
    public int scheduleDays = 5;
    /** Live-room chat (RoomApi): each message's `to` is its room_id, oldest first. */
    public final List<Message> roomMessages = new ArrayList<>();
    /** uids muted in each room, by room_id (forbidden_speech_live_room). */
    public final Map<String, Set<String>> roomMutes = new HashMap<>();
    /** The anchors (matches.json anchors and the rooms' anchors: TVUser fields). */
    public final List<JSONObject> anchors = new ArrayList<>();

    /** How often each endpoint or object (path without its query) was asked for. */
    public final Map<String, Integer> calls = new HashMap<>();

    // ---- chat ----

    /** Friends of each uid (both ways). */
    public final Map<String, Set<String>> friends = new HashMap<>();
    /** Every message stored, oldest first. */
    public final List<Message> messages = new ArrayList<>();
    /** Per recipient uid: messages not yet acknowledged by a receipt (what get_off_line_msg returns). */
    public final Map<String, List<Message>> unreceived = new HashMap<>();
    /** Per uid: revokes (OffLineData.RevokeBean) not yet acknowledged by a receipt. */
    public final Map<String, List<JSONObject>> offlineRevokes = new HashMap<>();
    /** Per uid: read notices (OffLineData.ReadBean) that found the uid offline; get_off_line_msg hands them out once. */
    public final Map<String, List<JSONObject>> offlineReads = new HashMap<>();
    /** Friend requests, oldest first. */
    public final List<Apply> applies = new ArrayList<>();
    /** Per uid: group messages deleted (OffLineData.GroupDelMsgBean {gid, mid}) not yet acknowledged by a receipt. */
    public final Map<String, List<JSONObject>> offlineGroupDels = new HashMap<>();
    /** Per uid: the chats ("friend<uid>", "group<gid>") set to do-not-disturb, and those pinned (top_chat). */
    public final Map<String, Set<String>> disturbed = new HashMap<>();
    public final Map<String, Set<String>> pinned = new HashMap<>();
    /** Groups, oldest first, and the requests to join them. */
    public final List<Group> groups = new ArrayList<>();
    public final List<GroupApply> groupApplies = new ArrayList<>();
    /** Desktop login codes, oldest first. */
    public final List<PcLogin> pcLogins = new ArrayList<>();
    /** Uploaded objects by their key (the URL path they were PUT to, e.g. "expired/conversation/and_1.amr"), and their Content-Type. */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();
    /** Set when the server starts: the base of its own URLs, e.g. "http://127.0.0.1:1234/". */
    public String apiUrl;

    /** Voice calls, oldest first. */
    public final List<VoiceCall> voiceCalls = new ArrayList<>();
    /** Feedback sent from the app, oldest first: {uid, content, contact, imgs}. */
    public final List<JSONObject> feedbacks = new ArrayList<>();

    private int nextUid = 10001;
    private long nextMid = 1;
    private int nextGid = 20001;
    private int nextNid = 1;
    private int nextTagId = 1;

    /** Adds a user as register does. */
    public User addUser(String phone, String password) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.phone = phone;
        user.password = password;
        user.username = "919" + user.uid;
        user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.add(user);
        return user;
    }

    /** The letter a contact list files name under: its first letter, or its first character's pinyin initial, else "#". */
    public static String letter(String name) {
        char first = name == null || name.isEmpty() ? '#' : name.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0) first = pinyin[0].charAt(0);
        first = Character.toUpperCase(first);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User user : users) if (token.equals(user.token)) return user;
        return null;
    }

    public User userByPhone(String phone) {
        for (User user : users) if (user.phone.equals(phone)) return user;
        return null;
    }

    public User userByUid(String uid) {
        for (User user : users) if (user.uid.equals(uid)) return user;
        return null;
    }

    /** The anchor of that member_id, or null. */
    public JSONObject anchor(String memberId) {
        for (JSONObject anchor : anchors) if (anchor.getString("member_id").equals(memberId)) return anchor;
        return null;
    }

    /** Login accepts the phone or the username. */
    public User userByAccount(String account) {
        for (User user : users) if (user.phone.equals(account) || user.username.equals(account)) return user;
        return null;
    }

    public String newToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    public void makeFriends(User a, User b) {
        friends.computeIfAbsent(a.uid, k -> new LinkedHashSet<>()).add(b.uid);
        friends.computeIfAbsent(b.uid, k -> new LinkedHashSet<>()).add(a.uid);
    }

    public boolean areFriends(String a, String b) {
        return friends.getOrDefault(a, Set.of()).contains(b);
    }

    public Message messageByMid(String mid) {
        for (Message message : messages) if (message.mid.equals(mid)) return message;
        return null;
    }

    /** The friend messages relayed to uid, oldest first. */
    public List<Message> received(String uid) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) if ("friend".equals(message.type) && uid.equals(message.to)) list.add(message);
        return list;
    }

    public Group groupByGid(String gid) {
        for (Group group : groups) if (group.gid.equals(gid)) return group;
        return null;
    }

    public Group groupByName(String name) {
        for (Group group : groups) if (group.groupname.equals(name)) return group;
        return null;
    }

    /** Adds a group owned by owner, as create_group does. */
    public Group addGroup(User owner, String groupname) {
        Group group = new Group();
        group.gid = String.valueOf(nextGid++);
        group.groupname = groupname;
        groups.add(group);
        addMember(group, owner.uid).identity = 1;
        return group;
    }

    public Member addMember(Group group, String uid) {
        Member member = new Member();
        member.uid = uid;
        group.members.put(uid, member);
        return member;
    }

    GroupApply newGroupApply(Group group, User user) {
        GroupApply apply = new GroupApply();
        apply.nid = String.valueOf(nextNid++);
        apply.gid = group.gid;
        apply.uid = user.uid;
        groupApplies.add(apply);
        return apply;
    }

    /** The running call of type that uid takes part in with other (a friend's uid or a gid), or null. */
    public VoiceCall voiceCall(String type, String uid, String other) {
        for (VoiceCall call : voiceCalls) {
            if (call.ended || !call.type.equals(type)) continue;
            if (type.equals("group") ? call.to.equals(other)
                    : call.from.equals(uid) && call.to.equals(other) || call.from.equals(other) && call.to.equals(uid)) return call;
        }
        return null;
    }

    /** The friend request from -> to, or null. */
    public Apply applyBetween(String from, String to) {
        for (Apply apply : applies) if (apply.from.equals(from) && apply.to.equals(to)) return apply;
        return null;
    }

    public PcLogin pcLoginByCode(String code) {
        for (PcLogin login : pcLogins) if (login.code.equals(code)) return login;
        return null;
    }

    String newTagId() {
        return String.valueOf(nextTagId++);
    }

    String newMid() {
        return String.valueOf(nextMid++);
    }
}
