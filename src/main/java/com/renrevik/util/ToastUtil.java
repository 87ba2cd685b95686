/*
 * Shows toasts through one shared Toast, main-thread Handler and ToastRunnable, all created on
 * first use. showText moves the call to the main thread if needed. showOnMain then drops any
 * pending show, cancels the visible toast when the text changes, loads the runnable's fields and
 * posts it.
 */
package com.renrevik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {
    private static Toast toast = null;
    private static Handler handler = null;
    private static ToastRunnable runnable = null;
    private static boolean initialized = false;

    @SuppressLint("ShowToast")
    synchronized private static void init(Context context) {
        // The body runs once; the Toast keeps the Context of the first caller, and later contexts
        // are ignored.
        if (!initialized) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            handler = new Handler(Looper.getMainLooper());
            runnable = new ToastRunnable();
            initialized = true;
        }
    }

    /**
     * Any failure, such as an unknown resId, is swallowed and nothing is shown.
     */
    public static void showResource(Context context, int resId) {
        try {
            showText(context, context.getString(resId), Toast.LENGTH_SHORT);
        } catch (Throwable unused) {
        }
    }

    public static void showText(Context context, CharSequence text, int duration) {
        if (text != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showOnMain(context, text, duration);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public final void run() {
                        showOnMain(context, text, duration);
                    }
                });
            }
        }
    }

    private static void showOnMain(Context context, CharSequence text, int duration) {
        if (text != null) {
            init(context);
            // Removing the pending post first means rapid calls show only the latest text.
            handler.removeCallbacks(runnable);
            // Repeating the same text keeps the current toast instead of cancelling it, so it is
            // shown again without being cancelled first.
            if (!text.equals(runnable.text) && toast != null) {
                toast.cancel();
            }
            runnable.text = text;
            runnable.duration = duration;
            runnable.gravity = Gravity.CENTER;
            runnable.xOffset = 0;
            runnable.yOffset = 0;
            handler.post(runnable);
        }
    }

    static final class ToastRunnable implements Runnable {
        private CharSequence text = null;
        private int duration = Toast.LENGTH_SHORT;
        private int gravity = 0;
        private int xOffset = 0;
        private int yOffset = 0;

        ToastRunnable() {
        }

        /**
         * Runs on the main thread through handler; exceptions from the Toast are swallowed.
         */
        public final void run() {
            try {
                toast.setText(text);
                toast.setDuration(duration);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            } catch (Throwable unused) {
            }
        }
    }
}
