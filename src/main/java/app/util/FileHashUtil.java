/*
 * Streams a file through MD5 and returns the digest as lowercase hex; getFileHash does the work
 * and hash only delegates to it.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's bytes as 32 lowercase hex digits; an unreadable file gives "".
 */
public final class FileHashUtil {
    private FileHashUtil() {
    }

    public static String getFileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time, so a large file is never held in memory at once; read returns
            // -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff maps each byte to 0..255, so byte -1 prints "ff" and 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as {@link #getFileHash}.
     */
    public static String hash(File file) {
        return getFileHash(file);
    }
}
