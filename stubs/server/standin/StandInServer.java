// Stand-in for the app's backend: one server on 127.0.0.1 for the HTTP API and both sockets.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.java_websocket.server.WebSocketServer;

/**
 * The API is plain HTTP/1.1 on its own small listener: the app appends rsa_str to GET queries
 * unencoded (backslashes, brackets), which the JDK's HttpServer refuses as a bad request line.
 * Parameters come as rsa_str (see app.net.SignInterceptor) or plain form/query parameters.
 */
public final class StandInServer {

    private static KeyPair keyPair;

    private final State state = new State();
    private final Api api = new Api(state);
    private final ServerSocket http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ChatSocket chatSocket;
    private final MatchSocket matchSocket;

    private StandInServer() throws Exception {
        Api.loadMatches(state);
        http = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
        chatSocket = startSocket(new ChatSocket(new InetSocketAddress("127.0.0.1", 0), state));
        state.apiUrl = apiUrl();
        api.chat = new ChatApi(state, chatSocket);
        api.group = new GroupApi(state, chatSocket);
        api.forward = new ForwardApi(state, chatSocket);
        api.call = new CallApi(state, chatSocket);
        api.contact = new ContactApi(state, chatSocket, api.chat);
        api.room = new RoomApi(state, chatSocket);
        matchSocket = startSocket(new MatchSocket(new InetSocketAddress("127.0.0.1", 0), state));
    }

    /** Starts the API and both sockets on free ports of 127.0.0.1. */
    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getLocalPort() + "/";
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + chatSocket.getPort() + "/";
    }

    public String matchWsUrl() {
        return "ws://127.0.0.1:" + matchSocket.getPort() + "/";
    }

    /** The public key as Base64 X.509 text, the form of SignInterceptor.publicKeyBytes. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    public State state() {
        return state;
    }

    /**
     * Sends a friend message as `from` to `to`, stored and delivered exactly as if from's client had
     * sent it over the chat socket (remark: a voice message's seconds, an image's name ...).
     * Throws IllegalArgumentException when the stand-in refuses it (not friends ...).
     */
    public State.Message sendAs(State.User from, State.User to, String contentType, String content, String remark) {
        return send(from, "friend", to.uid, contentType, content, remark);
    }

    /**
     * Sends a message as member `from` to group, stored and delivered exactly as if from's client
     * had sent it over the chat socket. Throws IllegalArgumentException when the stand-in refuses
     * it (not a member, muted ...).
     */
    public State.Message sendToGroup(State.User from, State.Group group, String contentType, String content, String remark) {
        return send(from, "group", group.gid, contentType, content, remark);
    }

    /** The socket's send frame as from's client makes it, relayed as the chat socket relays one. */
    private State.Message send(State.User from, String type, String to, String contentType, String content, String remark) {
        JSONObject data = new JSONObject(true);
        data.put("to", to);
        data.put("type", type);
        data.put("content_type", contentType);
        data.put("content", content);
        data.put("remark", remark);
        data.put("verify", "verify:" + System.nanoTime());
        synchronized (state) {
            return chatSocket.relay(from, data);
        }
    }

    /**
     * user asks to join group as the app's join_group/<gid> does: joins at once (null) or, while
     * the group's agree_join is 1, a request waits for the owner or an admin (returned). Throws
     * IllegalArgumentException when refused (already a member, group full).
     */
    public State.GroupApply askToJoin(State.User user, State.Group group) {
        synchronized (state) {
            return api.group.join(user, group);
        }
    }

    /** from calls friend to, as the app's call does (set_agora_token): to's app rings. Returns the call. */
    public State.VoiceCall callAs(State.User from, State.User to) {
        synchronized (state) {
            api.call.call(from, "friend", to.uid);
            return state.voiceCall("friend", from.uid, to.uid);
        }
    }

    /**
     * user agrees to from's friend request as the app's apply_friend_agree does: both become
     * friends and their apps are told. Throws IllegalArgumentException when there is no pending
     * request.
     */
    public void agreeAs(State.User user, State.User from) {
        synchronized (state) {
            State.Apply apply = state.applyBetween(from.uid, user.uid);
            if (apply == null) throw new IllegalArgumentException("好友申请不存在");
            api.contact.answer(user, apply, true);
        }
    }

    /** from says text in the live room room_id as the app's send_room does: the room's viewers get it, unless from is muted there. */
    public void sayInRoom(State.User from, String roomId, String text) {
        synchronized (state) {
            api.room.send(from, roomId, text);
        }
    }

    /**
     * A company's current odds of a match change (kind asia, eu or bs; home, middle, away as the
     * odds tab shows them): the stand-in keeps them in the company's history and pushes them to
     * the match's subscribers on the match socket (odds).
     */
    public void pushOdds(String tournamentId, String kind, long companyId, String home, String middle, String away) {
        synchronized (state) {
            pushMatch(tournamentId, "odds", api.room.changeOdds(tournamentId, kind, companyId, home, middle, away));
        }
    }

    /**
     * A match's status changes on the match socket: a live event (TLiveData fields, with text or content) goes
     * out as text_live, changed stats (FootDataBase fields) as ftechnicals or btechnicals; the
     * stand-in keeps them for its status tab.
     */
    public void pushStatus(String tournamentId, String json) {
        synchronized (state) {
            JSONObject change = api.room.changeStatus(tournamentId, JSON.parseObject(json));
            boolean basketball = "2".equals(api.room.match(tournamentId).getString("tournament_type"));
            pushMatch(tournamentId, RoomApi.isEvent(change) ? "text_live" : basketball ? "btechnicals" : "ftechnicals", change);
        }
    }

    /** Sends type's result to the subscribers of the match (app_fmatches_<id> or app_bmatches_<id>). */
    private void pushMatch(String tournamentId, String type, Object result) {
        boolean basketball = "2".equals(api.room.match(tournamentId).getString("tournament_type"));
        matchSocket.send((basketball ? "app_bmatches_" : "app_fmatches_") + tournamentId, type, result);
    }

    /** A PNG of a QR code that says text, as the stand-in draws its own (get_qrcode). */
    public static byte[] qrCode(String text) {
        return Api.drawQrCode(text);
    }

    /**
     * The match's score changes as the real feed reports it: the stand-in keeps the new score (later
     * lists show it) and pushes it on the match socket; onTime, when not null, is its new minute.
     * Throws IllegalArgumentException for an unknown tournament_id.
     */
    public void pushScore(String tournamentId, int home, int away, String onTime) {
        synchronized (state) {
            JSONObject match = state.matches.stream().filter(m -> tournamentId.equals(m.getString("tournament_id")))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no match " + tournamentId));
            match.put("home_score", home);
            match.put("away_score", away);
            boolean minuteChanged = onTime != null && !onTime.equals(match.getString("on_time"));
            if (onTime != null) match.put("on_time", onTime);
            matchSocket.changed(match, minuteChanged);
        }
    }

    /** Whether an app's match socket subscribed to task (footballlive, app_fmatches_<id> ...). */
    public boolean subscribed(String task) {
        return matchSocket.subscribed(task);
    }

    /** Whether uid's app is connected to the chat socket (subscribed to presence-<uid>). */
    public boolean online(String uid) {
        return chatSocket.online(uid);
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
        try {
            chatSocket.stop(1000);
            matchSocket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        System.out.println("api:      " + server.apiUrl());
        System.out.println("ws:       " + server.wsUrl());
        System.out.println("match ws: " + server.matchWsUrl());
        System.out.println("public key: " + server.publicKey());
        Thread.currentThread().join();
    }

    /** RSA-4096, made once per JVM: generating one takes seconds. */
    private static synchronized KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(4096);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    private static <T extends WebSocketServer> T startSocket(T socket) throws InterruptedException {
        socket.setReuseAddr(true);
        socket.start();
        if (!((Started) socket).started().await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("socket did not start");
        }
        return socket;
    }

    /** Both socket servers count down their latch in onStart, once bound. */
    interface Started {
        CountDownLatch started();
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!http.isClosed()) {
            try {
                Socket socket = http.accept();
                open.add(socket);
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves requests on one connection until the client closes it (OkHttp keeps it alive). */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null) return;
                if (requestLine.isEmpty()) continue;
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                byte[] body = in.readNBytes(length);
                int first = requestLine.indexOf(' ');
                int last = requestLine.lastIndexOf(' ');
                String method = requestLine.substring(0, first);
                String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
                boolean close = "close".equalsIgnoreCase(headers.get("connection")) || requestLine.endsWith("HTTP/1.0");
                if (Oss.serve(state, method, target, headers, body, out, close)) {
                    if (close) return;
                    continue;
                }

                int status = 200;
                String reply;
                try {
                    Api.Reply r = handle(method, target, headers, body);
                    status = r.status;
                    reply = r.json;
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Api.error(500, "服务器错误: " + e).json;
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\n"
                        + (close ? "Connection: close\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            open.remove(socket);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private Api.Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
        Map<String, String> params = new HashMap<>();
        String rsa = null;
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String name = percentDecode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : percentDecode(pair.substring(eq + 1));
                if (name.equals("rsa_str")) rsa = value; else if (!name.isEmpty()) params.put(name, value);
            }
        }
        String type = headers.getOrDefault("content-type", "");
        if (body.length > 0 && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (name.equals("rsa_str")) rsa = value; else if (!name.isEmpty()) params.put(name, value);
            }
        }
        if (rsa != null) {
            try {
                params.putAll(decrypt(rsa));
            } catch (Exception e) {
                return Api.error(400, "参数解密失败");
            }
        }
        synchronized (state) {
            return api.handle(method, path, headers.getOrDefault("token", ""), params);
        }
    }

    /** %XX only; '+' stays '+' (the app's rsa_str is Base64 and is not form-encoded). */
    private static String percentDecode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] raw = text.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length
                    && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                bytes.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                bytes.write(raw[i]);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reverses SignInterceptor.encryptParams: a JSON array of Base64 RSA chunks ('/' escaped as
     * '\/'), whose plain texts joined are the Base64 of the parameters' JSON.
     */
    private static Map<String, String> decrypt(String rsaStr) throws Exception {
        JSONArray chunks = JSON.parseArray(rsaStr);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < chunks.size(); i++) {
            String chunk = chunks.getString(i).replace("\\/", "/").replace(' ', '+');
            if (chunk.isEmpty()) continue;
            encoded.append(new String(cipher.doFinal(Base64.getDecoder().decode(chunk)), StandardCharsets.UTF_8));
        }
        Map<String, String> params = new HashMap<>();
        if (encoded.length() == 0) return params;
        JSONObject json = JSON.parseObject(new String(Base64.getDecoder().decode(encoded.toString()), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        return params;
    }
}
