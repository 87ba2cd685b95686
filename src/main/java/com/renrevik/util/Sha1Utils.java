/*
 * Hashes text with SHA-1 from java.security and writes the 20-byte digest as hex, two characters
 * per byte with the high half first.
 */
package com.renrevik.util;

import java.security.MessageDigest;

public final class Sha1Utils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Null gives null. Like Md5Util.md5, the text is encoded with the platform default charset.
     */
    public static String sha1(String src) {
        return src == null ? null : sha1(src.getBytes());
    }

    /**
     * Returns 40 lowercase hex chars, or null if SHA-1 is unavailable.
     */
    private static String sha1(byte[] data) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(data);
            byte[] bytes = messageDigest.digest();
            char[] digestChars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The byte is widened with its sign, so the mask keeps only the wanted four bits:
                // 0xAB gives 'a' here and 'b' on the next line.
                digestChars[i * 2] = HEX_DIGITS[(bytes[i] >>> 4) & 15];
                digestChars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 15];
            }
            result = new String(digestChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
