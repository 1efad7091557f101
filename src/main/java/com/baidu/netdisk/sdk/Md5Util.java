/*
 * Computes the MD5 digest of a byte array and returns it as lowercase hex, 32 characters for the
 * 16-byte digest. Any failure is logged at verbose level and gives null.
 */
package com.baidu.netdisk.sdk;

import java.security.MessageDigest;

/**
 * 实现MD5签名
 */
final class Md5Util {

    /**
     * 算法名
     */
    private static final String ALGORITHM = "MD5";

    /**
     * 计算指定字节数组的MD5摘要值
     *
     * @param array 字节数组
     * @return String MD5摘要值
     */
    final static String md5Hex(final byte[] array) {
        String sign;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
            messageDigest.update(array);
            byte[] result = messageDigest.digest();
            sign = toHex(result);
        } catch (final Exception e) {
            NetDiskLogger.verbose("MD5", "", e);
            sign = null;
        }
        return sign;
    }

    private static String toHex(final byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF turns a negative byte such as -1 into 255, written "ff". Single-digit values
            // get a leading zero, so 0x0A becomes "0a" and every byte takes two characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                ret.append("0");
            }
            ret.append(hex);
        }

        return ret.toString();
    }
}
