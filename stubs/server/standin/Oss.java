// Stand-in for Aliyun OSS: the object upload that the OSS Android SDK makes, and the GET of an uploaded URL.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK (2.9.5) addresses objects by its endpoint's host: an Aliyun host virtual-hosted
 * (bucket.host, which does not resolve here), an IP path-style /<bucket>/<key> but with a Host header
 * taken from ClientConfiguration.ipWithHeader, which OssUploader does not set (OkHttp then refuses the
 * request: "value for name Host == null"), and any other host as a bucket's own domain (CNAME):
 * PUT http://<host:port>/<key>. So ali/token names this server as "localhost" (under Robolectric,
 * whose InetAddresses.isNumericAddress resolves names, support.ShadowInetAddresses restores Android's
 * literal-only check), and an object lives at the path it was PUT to: PUT <key> with the bytes as
 * the body and an OSS signature (not checked).
 * The SDK reads x-oss-request-id and ETag from the answer and, with CRC64 on, compares
 * x-oss-hash-crc64ecma (unsigned decimal) with its own CRC-64/ECMA of the body. GET and HEAD of an
 * uploaded path serve the object back; the API uses neither PUT nor those paths.
 */
final class Oss {

    private Oss() {
    }

    /** Answers a PUT, or a GET/HEAD of an uploaded object; false (nothing written) otherwise. */
    static boolean serve(State state, String method, String target, Map<String, String> headers, byte[] body,
                         OutputStream out, boolean close) throws IOException {
        int q = target.indexOf('?');
        String key = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", ""), StandardCharsets.UTF_8);
        byte[] bytes;
        String type;
        synchronized (state) {
            if (method.equals("PUT")) {
                state.objects.put(key, body);
                state.objectTypes.put(key, headers.getOrDefault("content-type", "application/octet-stream"));
            } else if (!(method.equals("GET") || method.equals("HEAD")) || !state.objects.containsKey(key)) {
                return false;
            } else {
                state.calls.merge(key, 1, Integer::sum);
            }
            bytes = state.objects.get(key);
            type = state.objectTypes.get(key);
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nServer: AliyunOSS\r\n");
        head.append("x-oss-request-id: ").append(UUID.randomUUID().toString().replace("-", "").toUpperCase()).append("\r\n");
        head.append("ETag: \"").append(md5Hex(bytes)).append("\"\r\n");
        head.append("x-oss-hash-crc64ecma: ").append(Long.toUnsignedString(crc64(bytes))).append("\r\n");
        if (method.equals("PUT")) {
            head.append("Content-MD5: ").append(Base64.getEncoder().encodeToString(md5(bytes))).append("\r\n");
        } else {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("Content-Length: ").append(method.equals("PUT") ? 0 : bytes.length).append("\r\n");
        if (close) head.append("Connection: close\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (method.equals("GET")) out.write(bytes);
        out.flush();
        return true;
    }

    /** CRC-64/ECMA-182 as OSS computes it (reflected, initial and final value all ones). */
    static long crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(bytes)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
