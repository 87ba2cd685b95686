/*
 * Static helpers for random digit strings, joining, blank checks, array membership and prefix
 * tests, and extracting the file name or extension from a path.
 */
package com.renrevik.util;

import java.util.Random;

public final class StringUtils {
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Builds 29 characters, each picked by Math.abs(x) % 10; e.g. x = -13 gives 3, and digits[3]
     * is '4'. Integer.MIN_VALUE is mapped to 0 first because Math.abs of it stays negative and
     * would index out of range.
     */
    public static String randomDigits() {
        char[] digits = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        Random rnd = new Random();
        int n = 29;
        StringBuffer r = new StringBuffer();
        for (int i = 0; i < n; i++) {
            int x = rnd.nextInt();
            r.append(digits[Math.abs(x == Integer.MIN_VALUE ? 0 : x) % digits.length]);
        }
        return r.toString();
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * A null or empty array appends nothing; a null element is appended as the text null.
     */
    private static void appendJoined(String[] array, String separator, StringBuilder result) {
        if (!(array == null || array.length == 0)) {
            int i = 0;
            while (i < array.length) {
                if (i != 0) {
                    result.append(separator);
                }
                result.append(array[i]);
                i++;
            }
        }
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A null array or str gives false; a null element never matches because str.equals(null) is
     * false.
     */
    public static boolean contains(String[] array, String str) {
        if (array != null && str != null) {
            for (int i = 0; i < array.length; i++) {
                if (str.equals(array[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the last path segment, searching for '/' first and for char 92 only when no '/'
     * exists. "a/b/c.txt" gives "c.txt". A trailing separator is skipped, so "a/b/" gives "b" and
     * "b/" gives "b". A lone "/" and a string without separators come back unchanged, and null
     * gives "".
     */
    public static String getFileName(String str) {
        if (str != null) {
            int index = -1;
            if (str != null) {
                index = str.lastIndexOf('/');
                if (index == -1) {
                    index = str.lastIndexOf(92);
                }
            }
            int i = index;
            int length = str.length();
            if (i != -1) {
                if (i == length - 1) {
                    int searchFrom = index - 1;
                    if (str != null) {
                        index = str.lastIndexOf('/', searchFrom);
                        if (index == -1) {
                            index = str.lastIndexOf(92, searchFrom);
                        }
                    }
                    if (index == -1) {
                        if (length != 1) {
                            str = str.substring(0, i);
                        }
                    } else {
                        str = str.substring(index + 1, i);
                    }
                } else {
                    str = str.substring(i + 1);
                }
            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * An empty prefix in the array matches every str.
     */
    public static boolean startsWithAny(String[] array, String str) {
        if (!(str == null || array == null)) {
            for (int i = 0; i < array.length; i++) {
                if (str.startsWith(array[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the last char 46; a match at index 0 or as the final character yields no extension, so
     * only text after an inner match is returned.
     */
    public static String getExtension(String str) {
        String extension = "";
        if (str != null) {
            int dotIndex = str.lastIndexOf(46);
            if (dotIndex > 0 && dotIndex < str.length() - 1) {
                extension = str.substring(dotIndex + 1);
            }
        }
        return extension;
    }

    public static String join(String[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        appendJoined(array, separator, sb);
        return sb.toString();
    }
}
