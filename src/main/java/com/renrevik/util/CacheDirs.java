/*
 * Chooses a storage volume for a cache directory. It ranks the volume paths from StoragePaths by
 * StatFs block count in descending order. It returns the first volume on which dirName already
 * exists as a directory or can be created. A null list, an empty list, no usable volume or any
 * Throwable falls back to the external storage root.
 */
package com.renrevik.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class CacheDirs {
    /**
     * Returns 0 when StatFs rejects the path, so one bad path does not abort the whole selection.
     */
    private static long blockCount(String cachePath) {
        long blockCount = 0;
        try {
            blockCount = new StatFs(cachePath).getBlockCount();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return blockCount;
    }

    public static String cacheDir(Context context, String dirName) {
        try {
            List list = StoragePaths.getStorageVolumePaths(context);
            if (list == null) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            Pair[] pairs = new Pair[list.size()];
            int i = 0;
            for (Object item : list) {
                String path = (String) item;
                // Blocks, not bytes, are compared, so block size plays no part in the ranking.
                pairs[i] = new Pair(Long.valueOf(blockCount(path)), path);
                i++;
            }
            // largest volume first
            Arrays.sort(pairs, new Comparator<Pair>() {
                public final int compare(Pair volume, Pair otherVolume) {
                    return (int) ((Long) otherVolume.first - ((Long) volume.first));
                }
            });
            context.getExternalCacheDir();
            for (Pair pair : pairs) {
                String dirString = (String) pair.second;
                File dirFile = new File(dirString + File.separator + dirName);
                boolean usable = true;
                // A non-directory file at the target path is removed so mkdirs can create the
                // directory in its place.
                if (!dirFile.isDirectory()) {
                    dirFile.delete();
                }
                if (!(dirFile.exists() ? true : dirFile.mkdirs())) {
                    usable = false;
                }
                if (usable) {
                    // Returns the volume root, not the subdirectory: volume /storage/a with
                    // dirName cache returns /storage/a once /storage/a/cache exists.
                    return (String) pair.second;
                }
            }
        } catch (Throwable th) {
            th.getMessage();
            Reporter.report();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
