// Stand-in for the app's backend: the app's chat socket (SocketThread, ApiConfig.wsUrl).
package standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** Accepts connections and does nothing else yet: the issue where chat messages are relayed to their recipients fills this in. */
final class ChatSocket extends WebSocketServer implements StandInServer.Started {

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
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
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
