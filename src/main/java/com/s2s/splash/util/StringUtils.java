/*
 * Null-tolerant string checks: isBlank treats null and whitespace-only text as blank, and
 * startsWithAny reports whether a string begins with any prefix, false if either argument is null.
 */
package com.s2s.splash.util;

public final class StringUtils
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static boolean isBlank(String str)
    {
        return str == null || str.trim().length() == 0;
    }

    public static boolean startsWithAny(String[] prefixes, String str)
    {
        if (str == null || prefixes == null) return false;
        for (int i = 0; i < prefixes.length; ++i)
        {
            if (str.startsWith(prefixes[i])) return true;
        }
        return false;
    }
}
