/*
 * Encodes bytes to standard Base64 text with no '=' padding, and decodes Base64 text back to
 * bytes. Each character is found by a linear search of the single alphabet string. encode packs
 * each 3-byte group into a 24-bit int and emits four 6-bit indexes, and a trailing 1 or 2 bytes
 * give 2 or 3 characters. decode pads the input to a multiple of 4, then decodeInto skips
 * whitespace, rebuilds 24-bit groups through decodeChar and stops at the first '=' in a group.
 */
package com.baidu.netdisk.sdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64编码的工具类，仅限内部使用
 */
final class Base64Codec {

    private static final String TAG = "Base64";

    private static String[] ALPHABETS = {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"};

    /**
     * Maps a Base64 character to its 6-bit value by scanning the alphabet. '=' counts as 0 so
     * padded groups still combine, and any other character outside the alphabet throws a
     * RuntimeException, which decode catches.
     */
    private static int decodeChar(final char c, final int model) {
        final char[] alphabet = ALPHABETS[0].toCharArray();
        if (c == '=') {
            return 0;
        } else {
            for (int i = 0; i < 64; i++) {
                if (alphabet[i] == c) {
                    return i;
                }
            }
        }
        throw new RuntimeException("unexpected code: " + c);
    }

    /**
     * BASE64编码，结尾不补'='
     *
     * @param data 原数据
     * @return Base64编码后的数据
     */
    static String encode(final byte[] data) {
        int start = 0;
        final int len = data.length;
        final char[] alphabet = ALPHABETS[0].toCharArray();

        StringBuffer buf = new StringBuffer(data.length * 3 / 2);

        // end is the last index where a full 3-byte group can start. For len 5, end is 2, so only
        // index 0 forms a full group and i leaves the loop at 3.
        final int end = len - 3;
        int i = start;

        while (i <= end) {
            // Masking with 0x0ff stops negative bytes from sign-extending. For example, bytes 0x4D
            // 0x61 0x6E give d = 0x4D616E, whose 6-bit slices 19, 22, 5, 46 encode as "TWFu".
            int d =
                    ((data[i] & 0x0ff) << 16) | ((data[i + 1] & 0x0ff) << 8)
                            | (data[i + 2] & 0x0ff);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
            buf.append(alphabet[d & 0x3f]);

            i += 3;
        }

        // Two leftover bytes carry 16 bits, so three characters are emitted and the all-zero
        // fourth slice is dropped: "Ma" gives 0x4D6100, which encodes as "TWE". Empty input
        // matches neither branch and returns "".
        if (i == start + len - 2) {
            int d = ((data[i] & 0x0ff) << 16) | ((data[i + 1] & 255) << 8);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
        } else if (i == start + len - 1) {
            int d = ((data[i] & 0x0ff) << 16);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);

        }
        return buf.toString();
    }

    /**
     * 从下标0开始编码前len个字节，结尾不补'='；start与传入的buf不被使用
     */
    private static StringBuffer encodeInto(byte[] data, int start, int len, StringBuffer buf) {
        final char[] alphabet = ALPHABETS[0].toCharArray();

        buf = new StringBuffer(data.length * 3 / 2);

        final int end = len - 3;
        int i = 0;

        while (i <= end) {
            int d =
                    ((data[i] & 0x0ff) << 16) | ((data[i + 1] & 0x0ff) << 8)
                            | (data[i + 2] & 0x0ff);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
            buf.append(alphabet[d & 0x3f]);

            i += 3;
        }

        // Tail handling is the same as in encode: two leftover bytes give three characters and one
        // leftover byte gives two.
        if (i == len - 2) {
            int d = ((data[i] & 0x0ff) << 16) | ((data[i + 1] & 255) << 8);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
            buf.append(alphabet[(d >> 6) & 0x3f]);
        } else if (i == len - 1) {
            int d = ((data[i] & 0x0ff) << 16);

            buf.append(alphabet[(d >> 18) & 0x3f]);
            buf.append(alphabet[(d >> 12) & 0x3f]);
        }

        return buf;
    }

    /**
     * Empty input or a null stream writes nothing, so decode then returns an empty array.
     */
    private static void decodeInto(final String base64Data, final ByteArrayOutputStream out) {
        if (TextUtils.isEmpty(base64Data) || out == null) {
            return;
        }

        String base64 = base64Data;

        final int len = base64.length();

        // Padding restores whole 4-character groups, so "TWE" (length 3) becomes "TWE=". len keeps
        // the unpadded length, so the loop still ends at the original text.
        int n = base64.length() % 4;
        if (n > 0) {
            for (int i = 0; i < 4 - n; i++) {
                base64 += "=";
            }
        }

        final char[] data = base64.toCharArray();

        int i = 0;
        while (i < len) {
            // Characters at or below space, meaning whitespace and control characters, are skipped
            // before each group.
            while (i < len && data[i] <= ' ') {
                i++;
            }
            if (i == len) {
                break;
            }

            int tri =
                    (decodeChar(data[i], 0) << 18) + (decodeChar(data[i + 1], 0) << 12)
                            + (decodeChar(data[i + 2], 0) << 6) + (decodeChar(data[i + 3], 0));

            // A group yields up to three bytes. An '=' in the third position means one real byte
            // and an '=' in the fourth means two, and decoding stops there. "TWE=" gives tri
            // 0x4D6100, writes 0x4D and 0x61, then stops.
            int outCode1 = (tri >> 16) & 255;
            out.write(outCode1);
            if (data[i + 2] == '=') {
                break;
            }

            int outCode2 = (tri >> 8) & 255;
            out.write(outCode2);
            if (data[i + 3] == '=') {
                break;
            }

            int outCode3 = tri & 255;
            out.write(outCode3);

            i += 4;
        }
    }

    /**
     * BASE64解码
     */
    public static byte[] decode(final String s) {
        // A null string gives null. Any exception while decoding is logged and also gives null,
        // because decodedBytes is assigned only after decodeInto returns.
        if (s == null) {
            return null;
        }
        byte[] decodedBytes = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            decodeInto(s, out);
            decodedBytes = out.toByteArray();
            out.close();
        } catch (final Exception e) {
            NetDiskLogger.error(TAG, "", e);
        } finally {
            try {
                out.close();
            } catch (final IOException ex) {
                NetDiskLogger.error(TAG, "", ex);
            }
        }
        return decodedBytes;
    }

}
