// Stand-in for the app's backend: the app's match socket (app.livescore.socket.BaseSocketClient).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * A client subscribes with {"type":"init","task_id":...} (footballlive, basketballlive,
 * football_list, app_fmatches_<id>, app_bmatches_<id>); a score change of a match goes to the
 * subscribers of its sport's live list ({"type":"live","result":[row]}, with surplus_time), of the football minute
 * list when its minute changed ({"type":"on_time","result":[{tournament_id,on_time}]}) and of that
 * match ({"type":"matches","result":row}). Heartbeats ({"init":"pong"}) need no answer.
 */
final class MatchSocket extends WebSocketServer implements StandInServer.Started {

    private final State state;
    private final CountDownLatch started = new CountDownLatch(1);
    /** The task each open connection subscribed to. */
    private final Map<WebSocket, String> tasks = new ConcurrentHashMap<>();

    MatchSocket(InetSocketAddress address, State state) {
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
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = JSON.parseObject(message);
            if ("init".equals(json.getString("type")) && json.getString("task_id") != null) {
                tasks.put(conn, json.getString("task_id"));
            }
        } catch (RuntimeException ignored) {
            // not JSON: dropped, as the real socket does
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        tasks.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) tasks.remove(conn);
    }

    /** Whether any client subscribed to task. */
    boolean subscribed(String task) {
        return tasks.containsValue(task);
    }

    /** Sends a changed match (a State.matches row) to the subscribers of the tasks it concerns. */
    void changed(JSONObject match, boolean minuteChanged) {
        boolean football = "1".equals(match.getString("tournament_type"));
        JSONObject row = new JSONObject(true);
        row.put("tournament_id", match.getLongValue("tournament_id"));
        row.put("home_score", match.getIntValue("home_score"));
        row.put("away_score", match.getIntValue("away_score"));
        row.put("state", match.getIntValue("state"));
        row.put("on_time", match.getString("on_time"));
        // the Live tab's lists name the match match_id (SocketScoreBean)
        row.put("match_id", match.getString("tournament_id"));
        // the basketball list's rows show the minutes left in the period (surplus_time); the match screen takes on_time
        JSONObject live = (JSONObject) row.clone();
        live.put("surplus_time", match.getString("surplus_time"));
        send(football ? "footballlive" : "basketballlive", "live", new JSONArray().fluentAdd(live));
        if (football && minuteChanged) {
            JSONObject time = new JSONObject(true);
            time.put("tournament_id", row.get("tournament_id"));
            time.put("on_time", row.get("on_time"));
            send("football_list", "on_time", new JSONArray().fluentAdd(time));
        }
        send((football ? "app_fmatches_" : "app_bmatches_") + match.getString("tournament_id"), "matches", row);
    }

    void send(String task, String type, Object result) {
        JSONObject message = new JSONObject(true);
        message.put("type", type);
        message.put("result", result);
        String text = message.toJSONString();
        for (Map.Entry<WebSocket, String> entry : tasks.entrySet()) {
            if (entry.getValue().equals(task) && entry.getKey().isOpen()) entry.getKey().send(text);
        }
    }
}
