/*
 * Decrypts AES ciphertext using a key taken from the first 16 characters of a string and returns
 * the plaintext as a String. hexToBytes separately turns hex text into a byte array.
 */
package app.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * A null, empty or under-16-character key fails with BadPaddingException before any cipher is
     * created. Only the first 16 characters are used, encoded with the platform default charset,
     * and the plaintext is decoded with that charset as well.
     */
    public static String decrypt(String method, byte[] data, String key) throws NullPointerException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Objects.requireNonNull(data);
        if (TextUtils.isEmpty(key) || key.length() < 16) {
            throw new BadPaddingException();
        }
        Cipher instance = Cipher.getInstance(method);
        instance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(), "AES"));
        return new String(instance.doFinal(data));
    }

    public static String decryptAes(byte[] data, String key) throws NullPointerException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return decrypt("AES/ECB/PKCS7Padding", data, key);
    }

    /**
     * Parses a hex string; an odd-length string is read as if it had a leading zero.
     */
    public static byte[] hexToBytes(String str) throws NumberFormatException {
        // The length is rounded up, so 5 hex digits give 3 bytes.
        byte[] result = new byte[((str.length() + 1) / 2)];
        int index = 0;
        // For odd lengths the first digit goes straight in as a low nibble; for example, "abc"
        // yields 0x0A then 0xBC.
        int highNibble = str.length() % 2 == 1 ? 0 : 1;
        byte current = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = (char)str.charAt(i);
            if (c >= '0' && c <= '9') {
                c = (char)(c - '0');
            } else {
                if (c >= 'A' && c <= 'F') {
                    // Letters are taken as an offset from 'A' or 'a' and then shifted by 10 below,
                    // so 'C' becomes 2 and then 12.
                    c = (char)(c - 'A');
                } else if (c < 'a' || c > 'f') {
                    throw new NumberFormatException("Invalid hex digit '" + c + "'.");
                } else {
                    c = (char)(c - 'a');
                }
                c = (char)(c + 0xA);
            }
            if (highNibble != 0) {
                // Assigning rather than adding discards any leftover value from the previous byte.
                current = (byte) (c << 4);
            } else {
                // The low nibble is at most 15, so adding it never carries into the high nibble:
                // "ff" gives (byte)0xF0 plus 15, which is -1, or 0xFF.
                current += (byte) c;
                result[index] = current;
                index++;
            }
            highNibble ^= 1;
        }
        return result;
    }
}
