/*
 * Appends error entries to a per-day log file. logError builds the entry with formatLine and
 * stackTraceOf and creates the file when it is missing. appendToFile then writes header plus entry
 * in append mode, and closeQuietly flushes and syncs the stream. A null or empty directory writes
 * nothing.
 */
package com.renrevik.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class Logger {
    /**
     * One builder shared by every formatLine call; the method is synchronized so concurrent
     * callers do not interleave their text in it.
     */
    private static final StringBuilder buffer = new StringBuilder();
    /**
     * Written before every entry, followed by a newline.
     */
    public static String header = "";

    /**
     * Produces "level date tag content" plus a newline, then the detail on its own line only when
     * the detail is non-null and non-empty.
     */
    private static synchronized String formatLine(final String level, final String tag, final String content, final String detail) {
        buffer.setLength(0);
        buffer.append(level).append(" ")
                .append(DateUtils.formatDate(new Date()))
                .append(" ")
                .append(tag)
                .append(" ")
                .append(content)
                .append("\n");
        if (detail != null && detail.length() > 0) {
            buffer.append(detail)
                    .append("\n");
        }
        return buffer.toString();
    }

    /**
     * A null throwable gives an empty trace, so the entry then has no detail line.
     */
    private static String stackTraceOf(final Throwable th) {
        String trace = "";
        if (th != null) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            Throwable e = th;
            // printStackTrace prints the whole cause chain itself. An exception thrown while
            // printing is dropped.
            if (e != null) {
                try {
                    e.printStackTrace(pw);
                } catch (Exception unused) {
                }
            }
            trace = sw.toString();
            if (trace == null) {
                trace = "";
            }
        }
        return trace;
    }

    /**
     * File streams are flushed and synced to disk before closing, so an appended entry reaches
     * storage. Sync and close errors are dropped; a failed sync still closes.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                if (closeable instanceof FileOutputStream) {
                    FileOutputStream fos = (FileOutputStream) closeable;
                    fos.flush();
                    fos.getFD().sync();
                }
            } catch (IOException unused) {
            }
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    public static void logError(String dir, String tag, String content, Throwable throwable) {
        String line = formatLine("ERROR", tag, content, stackTraceOf(throwable));
        String fileName;
        if (dir != null && dir.length() > 0) {
            // dir is concatenated directly with a yyyyMMdd date and ".log", so it needs a trailing
            // separator: "logs/" yields a file inside logs, while "logs" glues the date onto the
            // directory name.
            fileName = dir == null ? "" : dir + DateUtils.formatDate(new Date(), "yyyyMMdd") + ".log";
            File file = new File(fileName);
            if (!file.exists()) {
                // Parent directories are created first; a failure here is only printed, and the
                // append below is still attempted.
                try {
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            appendToFile(fileName, header + "\n" + line);
        }
    }

    /**
     * Opens in append mode so earlier entries stay; content is encoded with the platform default
     * charset, and logError ignores the returned success flag.
     */
    private static boolean appendToFile(String fileName, String content) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileName, true);
            fileOutputStream.write(content.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fileOutputStream);
        }
    }
}
