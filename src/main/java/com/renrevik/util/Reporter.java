/*
 * Static report, flush and reset hooks; all three method bodies are empty.
 */
package com.renrevik.util;

public final class Reporter {
    private static String message = null;

    public static void report() {
    }

    public static void flush() {

    }

    public static void reset() {

    }
}
