/*
 * Encrypts a short UTF-8 string under an RSA public key and returns the ciphertext as single-line
 * Base64; key and size errors are thrown to the caller.
 */
package app.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption with a Base64 X.509 public key; PKCS#1 padding, Base64 result. */
public final class RsaUtil {

    public static String encrypt(String text, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding uses 11 bytes, so a 2048-bit key accepts at most 245 bytes of UTF-8
        // input.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private RsaUtil() {
    }
}
