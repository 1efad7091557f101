/*
 * Implements the RC4 stream cipher with a key fetched from a native library and cached in a static
 * field shared by all instances. Each call reruns key scheduling, then XORs the input with the
 * keystream, so every message starts from a fresh state and the same call both encrypts and
 * decrypts. rc4String takes each char's low byte, while rc4Bytes works on raw bytes. The two
 * WithKey variants run the same steps with a key the caller supplies.
 */
package com.baidu.netdisk.sdk;

import android.text.TextUtils;

/**
 * RC4加密算法，密钥由本地库提供
 */
class RC4 {

    static {
        // Runs when the class is first used, and if the library cannot be loaded, the class fails
        // to initialize.
        System.loadLibrary("BDRC4_V1_1");
    }

    /**
     * An empty value means the key has not been fetched yet, and getKey calls the native method
     * only while the field is empty.
     */
    private static String cachedKey = "";

    private String getKey() {
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = convertToRC4Key();
        }
        return cachedKey;
    }

    private static byte[] rc4StringWithKey(final String ciphertext, final String rc4key) {
        int i = 0;
        int j = 0;
        final int s[] = new int[256];
        final byte key[] = new byte[256];

        for (i = 0; i < 256; i++) {
            s[i] = i;
        }

        for (i = 0; i < 256; i++) {
            // The key repeats to fill 256 slots, and the byte cast keeps only each char's low 8
            // bits. For a 5-char key, slot 7 takes char 2 (7 % 5).
            key[i] = (byte) rc4key.charAt(i % rc4key.length());
        }

        // Key scheduling: swaps driven by the key bytes permute s into a key-dependent order of 0
        // to 255.
        for (i = 0; i < 256; i++) {
            j = (j + s[i] + key[i]) % 256;
            final int temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        final char[] chs = ciphertext.toCharArray();
        final byte[] buffer = new byte[chs.length];
        i = 0;
        j = 0;
        for (int x = 0; x < chs.length; x++) {
            // Keystream generation: i steps 1, 2, through 255 and back to 0, while j accumulates
            // s[i]. After the swap, s[(s[i] + s[j]) % 256] is the next keystream byte.
            i++;
            i %= 256;
            j = (j + s[i]) % 256;

            int temp = s[i];
            s[i] = s[j];
            s[j] = temp;

            int t = (s[i] + s[j]) % 256;
            int k = s[t];

            // The char is widened to int and the XOR result is cast to byte, so only its low 8
            // bits survive. The input therefore needs to be single-byte text such as URI-encoded
            // JSON.
            int cch = chs[x];

            // encryption
            int plainchar = cch ^ (k & 0xFF);
            buffer[x] = (byte) plainchar;
        }
        return buffer;
    }

    private static byte[] rc4BytesWithKey(final byte[] chs, final String rc4key) {
        int i = 0;
        int j = 0;
        final int s[] = new int[256];
        final byte key[] = new byte[256];

        for (i = 0; i < 256; i++) {
            s[i] = i;
        }

        for (i = 0; i < 256; i++) {
            key[i] = (byte) rc4key.charAt(i % rc4key.length());
        }

        for (i = 0; i < 256; i++) {
            j = (j + s[i] + key[i]) % 256;
            final int temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        final byte[] buffer = new byte[chs.length];
        i = 0;
        j = 0;
        for (int x = 0; x < chs.length; x++) {
            i++;
            i %= 256;
            j = (j + s[i]) % 256;

            int temp = s[i];
            s[i] = s[j];
            s[j] = temp;

            int t = (s[i] + s[j]) % 256;
            int k = s[t];

            // cch is a signed byte widened to int, and the cast back to byte restores the same 8
            // bits, so negative bytes round-trip unchanged.
            int cch = chs[x];

            // encryption
            int plainchar = cch ^ (k & 0xFF);
            buffer[x] = (byte) plainchar;
        }
        return buffer;
    }

    /**
     * Used by DataCreator to encrypt the URI-encoded JSON before Base64 encoding.
     */
    final byte[] rc4String(final String ciphertext) {
        final String rc4key = getKey();
        int i = 0;
        int j = 0;
        final int s[] = new int[256];
        final byte key[] = new byte[256];

        for (i = 0; i < 256; i++) {
            s[i] = i;
        }

        for (i = 0; i < 256; i++) {
            key[i] = (byte) rc4key.charAt(i % rc4key.length());
        }

        for (i = 0; i < 256; i++) {
            j = (j + s[i] + key[i]) % 256;
            final int temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        final char[] chs = ciphertext.toCharArray();
        final byte[] buffer = new byte[chs.length];
        i = 0;
        j = 0;
        for (int x = 0; x < chs.length; x++) {
            i++;
            i %= 256;
            j = (j + s[i]) % 256;

            int temp = s[i];
            s[i] = s[j];
            s[j] = temp;

            int t = (s[i] + s[j]) % 256;
            int k = s[t];

            int cch = chs[x];

            // encryption
            int plainchar = cch ^ (k & 0xFF);
            buffer[x] = (byte) plainchar;
        }
        return buffer;
    }

    /**
     * Used by SDKService to decrypt Base64-decoded request data. Because the XOR is symmetric,
     * this reverses rc4String for ASCII input.
     */
    public final byte[] rc4Bytes(final byte[] chs) {
        final String rc4key = getKey();
        int i = 0;
        int j = 0;
        final int s[] = new int[256];
        final byte key[] = new byte[256];

        for (i = 0; i < 256; i++) {
            s[i] = i;
        }

        for (i = 0; i < 256; i++) {
            key[i] = (byte) rc4key.charAt(i % rc4key.length());
        }

        for (i = 0; i < 256; i++) {
            j = (j + s[i] + key[i]) % 256;
            final int temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        final byte[] buffer = new byte[chs.length];
        i = 0;
        j = 0;
        for (int x = 0; x < chs.length; x++) {
            i++;
            i %= 256;
            j = (j + s[i]) % 256;

            int temp = s[i];
            s[i] = s[j];
            s[j] = temp;

            int t = (s[i] + s[j]) % 256;
            int k = s[t];

            int cch = chs[x];

            // encryption
            int plainchar = cch ^ (k & 0xFF);
            buffer[x] = (byte) plainchar;
        }
        return buffer;
    }

    /**
     * Supplies the cipher key from the native library loaded in the static block.
     */
    private native String convertToRC4Key();
}
