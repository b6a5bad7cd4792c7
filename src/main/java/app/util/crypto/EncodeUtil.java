package app.util.crypto;

import android.util.Base64;

/** Base64 text encoding of request parameters before they are encrypted. */
public final class EncodeUtil {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    private EncodeUtil() {
    }
}
