/*
 * Writes a Bitmap to a path as a PNG, returning false if the file can't be opened and otherwise
 * whatever Bitmap.compress returns.
 */
package com.renrevik.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapFileSaver {
    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_4444;
    private static final String TAG = BitmapFileSaver.class.getSimpleName();

    private static int counter = 0;

    public static boolean saveBitmap(Bitmap bm, String path) {
        return writeBitmap(bm, path);
    }

    private static boolean writeBitmap(Bitmap bm, String path) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        }

        if (fout == null)
            return false;

        // PNG is lossless, so the quality 100 has no effect. The stream is closed through
        // FileUtils, which flushes and syncs it, whether or not compression succeeded.
        boolean compressed = bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
        FileUtils.closeQuietly(fout);
        return compressed;
    }
}
