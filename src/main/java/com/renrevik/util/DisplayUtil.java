/*
 * Static helpers that read display metrics and configuration to size and classify the screen,
 * adjust the window, test for a display cutout, and show or hide the soft keyboard. isPhone and
 * isTablet both go through smallestWidthDp, so they judge the same width against the same 600 and
 * 720 limits. Nothing is cached: each call reads the context's resources or the view's window
 * again.
 */
package com.renrevik.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Device kinds by smallest screen width: phone below 600 dp, tablet from 600 dp to below 720 dp.
 * Wider devices are neither phone nor tablet.
 */
public final class DisplayUtil {
    /**
     * Limits in dp, compared with smallestWidthDp.
     */
    private static final int TABLET_MIN_DP = 600;
    private static final int LARGE_TABLET_MIN_DP = 720;

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the Configuration screen size class: 1 small, 2 normal, 3 large, 4 xlarge, or 0 if
     * undefined.
     */
    public static int getScreenSize(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the others.
        return context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Falls back to the display metrics when the configuration leaves it undefined.
     */
    private static int smallestWidthDp(Context context) {
        int dp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (dp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Uses the shorter side so the result does not change with rotation: 1080 x 1920
            // pixels at density 3 gives 360 dp, which is a phone. The int cast drops any fraction.
            dp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        }
        return dp;
    }

    public static boolean isPhone(Context context) {
        return smallestWidthDp(context) < TABLET_MIN_DP;
    }

    public static boolean isTablet(Context context) {
        int dp = smallestWidthDp(context);
        // 600 dp counts as a tablet; 720 dp counts as neither.
        return dp >= TABLET_MIN_DP && dp < LARGE_TABLET_MIN_DP;
    }

    /**
     * True when the context is an activity whose window has FLAG_FULLSCREEN.
     */
    public static boolean isFullscreen(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Window window = ((Activity) context).getWindow();
        // An activity without a window counts as not fullscreen.
        return window != null
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19.
     */
    public static boolean canCustomizeWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Makes the status bar translucent and hides the action bar. Either argument may be null.
     */
    public static void customizeWindow(Window window, ActionBar actionBar) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Fills outRect with the visible display frame of the view's window; a null view empties it.
     */
    public static void getVisibleFrame(View view, Rect outRect) {
        if (outRect == null) {
            return;
        }
        if (view == null) {
            outRect.setEmpty();
            return;
        }
        view.getWindowVisibleDisplayFrame(outRect);
    }

    /**
     * True when a display cutout overlaps the frame. Needs API 28; a null view falls back to the
     * decor view of an activity context. Before attachment there are no insets, so it is false.
     */
    public static boolean hasDisplayCutout(View view, Context context, Rect frame) {
        // Before API 28 the DisplayCutout classes do not exist, so the check stops before touching
        // them. A null or empty frame cannot overlap anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || frame == null || frame.isEmpty()) {
            return false;
        }
        if (view == null && context instanceof Activity && ((Activity) context).getWindow() != null) {
            view = ((Activity) context).getWindow().getDecorView();
        }
        if (view == null) {
            return false;
        }
        WindowInsets insets = view.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return false;
        }
        // One overlapping rect is enough. Rect.intersects needs a real overlap, so a cutout that
        // only touches the frame's edge does not count.
        for (Rect rect : cutout.getBoundingRects()) {
            if (Rect.intersects(rect, frame)) {
                return true;
            }
        }
        return false;
    }

    private static InputMethodManager inputMethodManager(View view) {
        // May return null, which both keyboard methods check before use.
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focuses the view first, since the keyboard only attaches to a focused view. Null does nothing.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        InputMethodManager imm = inputMethodManager(view);
        if (imm != null) {
            // Flags 0 asks for the keyboard with no extra behaviour.
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Null does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = inputMethodManager(view);
        if (imm != null) {
            // The keyboard is hidden by window token, so any view in the same window gives the
            // same result.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as hideKeyboard; used when the view's window is going away.
     */
    public static void closeKeyboard(View view) {
        hideKeyboard(view);
    }
}
