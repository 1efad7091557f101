/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package newdim.com.dwgview.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utility {

    /**
     * 32 lowercase hex digits of the MD5 of s (UTF-8).
     */
    public static String enc32(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte an int in 0..255, printed as exactly two digits: -1
                // becomes ff and 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
