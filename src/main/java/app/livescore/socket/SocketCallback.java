package app.livescore.socket;

/** [MatchSocketClient] 的事件回调。 */
public interface SocketCallback {
    /** socket 收到的原始 JSON 消息（已过滤 ping）。 */
    void onMessage(String jsonString);

    /** 构造 init 订阅消息前调用。 */
    void onConnecting();

}
