/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters, or returns
 * null for null input or a digest failure.
 */
package com.renrevik.util;

import java.security.MessageDigest;

public final class Md5Util {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String src) {
        return src == null ? null : md5(src.getBytes());
    }

    private static String md5(byte[] data) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] bytes = messageDigest.digest();
            char[] digestChars = new char[32];
            int i = 0;
            int pos = 0;
            while (i < 16) {
                int next = pos + 1;
                // The byte is sign-extended before the shift, so the mask keeps only the high
                // nibble: byte -91 gives (0xFFFFFFA5 >>> 4) & 15 = 10, i.e. 'a', then 5 for the
                // low nibble.
                digestChars[pos] = HEX_DIGITS[(bytes[i] >>> 4) & 15];
                pos = next + 1;
                digestChars[next] = HEX_DIGITS[bytes[i] & 15];
                i++;
            }
            result = new String(digestChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
