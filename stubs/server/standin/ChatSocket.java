// Stand-in for the app's backend: the app's chat socket (SocketThread, ApiConfig.wsUrl).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The wire format documented at the top of SocketThread: JSON text frames
 * {"event", "channel", "data"}. A connection subscribes with its login token; presence-<uid>
 * makes it that user's. Messages are stored in State, kept for get_off_line_msg until the
 * recipient's receipt, and pushed to the recipient's presence channel when it is connected (a
 * group message: to the other members' connections on group-<gid>).
 */
final class ChatSocket extends WebSocketServer implements StandInServer.Started {

    /** What one connection is: its user (once presence-<uid> is subscribed) and its channels. */
    private static final class Client {
        String uid;
        final Set<String> channels = new HashSet<>();
    }

    private final State state;
    private final CountDownLatch started = new CountDownLatch(1);

    ChatSocket(InetSocketAddress address, State state) {
        super(address);
        this.state = state;
    }

    @Override
    public CountDownLatch started() {
        return started;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Client());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject frame;
        try {
            frame = JSON.parseObject(message);
        } catch (RuntimeException e) {
            System.out.println("[stand-in] chat socket: not JSON: " + message);
            return;
        }
        Client client = conn.getAttachment();
        String channel = frame.getString("channel");
        synchronized (state) {
            switch (String.valueOf(frame.getString("event"))) {
                case "subscribe":
                    JSONObject data = frame.getJSONObject("data");
                    State.User user = state.userByToken(data == null ? null : data.getString("token"));
                    if (user == null) {
                        // A session that is gone ends the connection; the client opens a new one.
                        System.out.println("[stand-in] chat socket: token refused, closing: " + message);
                        conn.close(4001, "登录已失效");
                        return;
                    }
                    if (channel == null || channel.startsWith("presence-") && !channel.equals("presence-" + user.uid)) {
                        System.out.println("[stand-in] chat socket: subscription refused: " + message);
                        return;
                    }
                    if (channel.startsWith("presence-")) client.uid = user.uid;
                    client.channels.add(channel);
                    return;
                case "unsubscribe":
                    client.channels.remove(channel);
                    return;
                case "send":
                    onSend(conn, client, frame.getJSONObject("data"));
                    return;
                case "receipt":
                    JSONArray mids = frame.getJSONArray("data");
                    if (client.uid == null || mids == null) return;
                    state.unreceived.getOrDefault(client.uid, new ArrayList<>()).removeIf(m -> mids.contains(m.mid));
                    state.offlineRevokes.getOrDefault(client.uid, new ArrayList<>()).removeIf(r -> mids.contains(r.getString("mid")));
                    state.offlineGroupDels.getOrDefault(client.uid, new ArrayList<>()).removeIf(d -> mids.contains(d.getString("mid")));
                    return;
                default:
                    System.out.println("[stand-in] chat socket: unknown frame: " + message);
            }
        }
    }

    /** send: stored and relayed, then send_ack to the sender with the stored mid or a refusal. */
    private void onSend(WebSocket conn, Client client, JSONObject data) {
        if (data == null) return;
        JSONObject ack = new JSONObject(true);
        ack.put("verify", data.getString("verify"));
        try {
            if (client.uid == null) throw new IllegalArgumentException("未登录");
            State.Message stored = relay(state.userByUid(client.uid), data);
            ack.put("code", 200);
            ack.put("msg", "success");
            ack.put("mid", stored.mid);
            ack.put("timestamp", stored.timestamp);
        } catch (IllegalArgumentException refused) {
            ack.put("code", 400);
            ack.put("msg", refused.getMessage());
        }
        conn.send(frame("send_ack", null, ack));
    }

    /**
     * Stores a message from `from` (data as a send frame has it), keeps it for the recipient's
     * get_off_line_msg until a receipt and pushes it to the recipient's presence channel; type
     * "group" goes to relayGroup when from may send there. Throws IllegalArgumentException with
     * the reason when refused. The caller holds the state's lock.
     */
    State.Message relay(State.User from, JSONObject data) {
        String to = data.getString("to");
        String contentType = data.getString("content_type");
        if ("group".equals(data.getString("type"))) {
            State.Group group = state.groupByGid(to);
            State.Member member = group == null ? null : group.member(from.uid);
            if (member == null) throw new IllegalArgumentException("你不是该群成员");
            if (member.muted()) throw new IllegalArgumentException("你已被禁言");
            if (group.forbid_talk == 1 && member.identity == 0) throw new IllegalArgumentException("全员禁言中");
            if (contentType == null || contentType.isEmpty()) throw new IllegalArgumentException("消息类型为空");
            return relayGroup(from, group, contentType, data.getString("content"), data.getString("remark"),
                    data.getString("quote"), data.getString("verify"));
        }
        if (!"friend".equals(data.getString("type"))) throw new IllegalArgumentException("消息类型错误");
        State.User recipient = state.userByUid(to);
        if (recipient == null || !state.areFriends(from.uid, to)) throw new IllegalArgumentException("对方不是你的好友");
        if (contentType == null || contentType.isEmpty()) throw new IllegalArgumentException("消息类型为空");
        State.Message message = new State.Message();
        message.mid = state.newMid();
        message.sendId = data.getString("verify");
        message.type = "friend";
        message.from = from.uid;
        message.to = to;
        message.content_type = contentType;
        message.content = data.getString("content");
        message.remark = data.getString("remark");
        message.quote = data.getString("quote");
        message.timestamp = (int) (System.currentTimeMillis() / 1000);
        message.from_name = from.nickname;
        message.from_avatar = from.avatar;
        message.to_name = recipient.nickname;
        message.to_avatar = recipient.avatar;
        state.messages.add(message);
        deliver(to, message);
        return message;
    }

    /** Keeps message for uid's get_off_line_msg until a receipt and pushes it on presence-<uid>. */
    void deliver(String uid, State.Message message) {
        state.unreceived.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
        push("presence-" + uid, "message", json(message));
    }

    /**
     * Stores a message from a member to group (to: the gid), keeps it for every other member's
     * get_off_line_msg until a receipt and pushes it on group-<gid>. The caller has checked that
     * from may send and holds the state's lock.
     */
    State.Message relayGroup(State.User from, State.Group group, String contentType, String content,
                             String remark, String quote, String verify) {
        State.Message message = new State.Message();
        message.mid = state.newMid();
        message.sendId = verify;
        message.type = "group";
        message.from = from.uid;
        message.to = group.gid;
        message.content_type = contentType;
        message.content = content;
        message.remark = remark;
        message.quote = quote;
        message.timestamp = (int) (System.currentTimeMillis() / 1000);
        message.from_name = from.nickname;
        message.from_avatar = from.avatar;
        message.from_name_remark = group.member(from.uid).user_remark;
        message.to_name = group.groupname;
        message.to_avatar = group.avatar;
        state.messages.add(message);
        for (String uid : group.members.keySet()) {
            if (!uid.equals(from.uid)) state.unreceived.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
        }
        pushGroup(group, "message", json(message), from.uid);
        return message;
    }

    /**
     * Sends a frame on group-<gid> to the connections of the group's members other than except;
     * returns the uids it reached.
     */
    Set<String> pushGroup(State.Group group, String event, Object data, String except) {
        String channel = "group-" + group.gid;
        Set<String> reached = new HashSet<>();
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client == null || client.uid == null || client.uid.equals(except) || group.member(client.uid) == null
                    || !client.channels.contains(channel) || !conn.isOpen()) continue;
            try {
                conn.send(frame(event, channel, data));
                reached.add(client.uid);
            } catch (WebsocketNotConnectedException closing) {
                // The connection closed meanwhile: the member is offline.
            }
        }
        return reached;
    }

    /** Sends a frame to every connection on channel; false when none is. */
    boolean push(String channel, String event, Object data) {
        boolean sent = false;
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client != null && client.channels.contains(channel) && conn.isOpen()) {
                try {
                    conn.send(frame(event, channel, data));
                    sent = true;
                } catch (WebsocketNotConnectedException closing) {
                    // The connection closed meanwhile: the recipient is offline.
                }
            }
        }
        return sent;
    }

    /** Whether uid has a connection on its presence channel. */
    boolean online(String uid) {
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client != null && uid.equals(client.uid) && conn.isOpen()) return true;
        }
        return false;
    }

    /** MsgBean's JSON of a stored message. */
    static JSONObject json(State.Message m) {
        JSONObject json = new JSONObject(true);
        json.put("mid", m.mid);
        json.put("sendId", m.sendId);
        json.put("type", m.type);
        json.put("from", m.from);
        json.put("to", m.to);
        json.put("content_type", m.content_type);
        json.put("content", m.content);
        json.put("remark", m.remark);
        json.put("quote", m.quote);
        json.put("timestamp", m.timestamp);
        json.put("from_name", m.from_name);
        json.put("from_avatar", m.from_avatar);
        json.put("from_name_remark", m.from_name_remark);
        json.put("to_name", m.to_name);
        json.put("to_avatar", m.to_avatar);
        return json;
    }

    private static String frame(String event, String channel, Object data) {
        JSONObject json = new JSONObject(true);
        json.put("event", event);
        if (channel != null) json.put("channel", channel);
        json.put("data", data);
        return json.toJSONString();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
