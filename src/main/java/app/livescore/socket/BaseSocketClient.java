/*
 * Owns one OkHttp WebSocket to ApiConfig.wsBackupUrl and acts as its listener. Subclasses supply
 * the subscribe message, which is sent on every open, and a handler for each text frame. A failure
 * schedules a reconnect on the main looper after two seconds, while reConnect and checkConnection
 * replace the socket on demand. reconnectEnabled and retryCount are the shared state that decides
 * whether a new socket is made.
 */
package app.livescore.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltabex.station01.net.OkClientHelper;

import common.util.DisplayUtils;

import app.net.ApiConfig;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;

/**
 * 直播 socket 基类，统一处理"init → 收消息 → 心跳 → 失败重连"。
 *
 * 子类只需要：
 *   1. 实现 [buildInitMessage] 构造订阅消息
 *   2. 实现 [handleMessage] 处理收到的原始字符串消息
 *
 * 失败后延迟 2 秒重连，累计上限 100 次后停止。
 */
public abstract class BaseSocketClient extends WebSocketListener {
    /** 最大重连次数，超过后不再自动重连 */
    private static final int MAX_RETRY = 100;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WebSocket socket;
    /**
     * Cleared only by reConnect(false, …); once false, neither failures nor heartbeats reconnect.
     */
    public boolean reconnectEnabled = true;
    /** onOpen 时清零 */
    public int openCount = 0;
    /** 已用过的重连次数，onFailure 时累加 */
    public int retryCount = 0;

    public BaseSocketClient(Context context) {
        this.context = context;
        // The socket is requested before the subclass constructor assigns its own fields.
        connect();
    }

    public final void connect() {
        Request request = new Request.Builder().url(ApiConfig.wsBackupUrl).build();
        socket = OkClientHelper.Companion.getOkHttpClient().newWebSocket(request, this);
    }

    public abstract String buildInitMessage() throws JSONException;

    public abstract void handleMessage(String msg);

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // retryCount is not reset here, so failures keep counting across successful opens until
        // checkConnection or reConnect(…, true) clears it.
        openCount = 0;
        try {
            webSocket.send(buildInitMessage());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** 收到的文本消息直接交给子类处理。 */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        handleMessage(text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (!reconnectEnabled) return;
        // The count rises only while the network is up; with it down, nothing is scheduled and no
        // attempt is used. For example, the failure that makes it 100 still retries, and the next
        // one makes it 101 and stops.
        if (DisplayUtils.Companion.isNetworkAvailable(context) && ++retryCount <= MAX_RETRY) {
            mainHandler.postDelayed(() -> {
                // Checked again when the delay ends, because stop may have run during the wait,
                // and a failure from a socket that has since been replaced is ignored.
                if (reconnectEnabled && webSocket == socket) reConnect(true, false);
            }, 2000);
        }
    }

    /** 关闭当前连接；enable 为 true 时重新连接并保持自动重连。 */
    public synchronized void reConnect(boolean enable, boolean resetRetryCount) {
        this.reconnectEnabled = enable;
        if (resetRetryCount) retryCount = 0;
        if (socket != null) {
            // Code 1000 asks for a normal close; cancel then releases the socket at once.
            socket.close(1000, "");
            socket.cancel();
            socket = null;
        }
        if (enable) connect();
    }

    /**
     * 心跳：发送 pong；连接不存在或发送失败（send 返回 false）时重置重连次数并立即重连。
     */
    public void checkConnection() {
        // The pong doubles as a liveness probe, because OkHttp's send returns false once the
        // socket is closing, closed or cancelled.
        if (reconnectEnabled && (socket == null || !socket.send("{\"init\":\"pong\"}"))) {
            retryCount = 0;
            reConnect(true, false);
        }
    }
}
