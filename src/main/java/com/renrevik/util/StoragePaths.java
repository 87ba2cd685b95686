/*
 * Lists storage volume mount paths. Up to API 10 it parses the output of the mount command; on
 * newer releases it calls StorageManager's getVolumePaths through reflection, falls back to the
 * primary external storage directory, and adds a fixed extra disk path when readable. Failures are
 * reported and turn into a null result instead of an exception.
 */
package com.renrevik.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StoragePaths {
    private static final String logTag = null;

    /**
     * Returns mount points of vold block devices and fuse mounts, an empty list when none match,
     * or null if running or reading the command fails.
     */
    private static ArrayList<String> getMountedVolumesFromMount() {
        ArrayList<String> volumes;
        Process process = null;
        try {
            volumes = new ArrayList<>();
            process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            byte[] readBuffer = new byte[1024];
            StringBuffer output = new StringBuffer();
            // Reads the whole output before matching, since one mount line may span two 1024-byte
            // reads.
            while (true) {
                int read = inputStream.read(readBuffer);
                if (read == -1)
                    break;
                String chunk = new String(readBuffer, 0, read);
                output.append(chunk);
            }
            String mounts = output.toString();
            // Matches '/dev/block/vold/N:M' or '/dev/fuse', whitespace, a path and whitespace; for
            // '/dev/fuse /storage/sdcard1 fuse', the split gives the mount point
            // '/storage/sdcard1' as parts[1].
            Pattern pattern = Pattern.compile("((/dev/block/vold/[\\d]+:[\\d]+)" + "|(/dev/fuse))" + "\\s" + "[/[\\w-_]+]+" + "\\s");
            Matcher matcher = pattern.matcher(mounts);
            while (matcher.find()) {
                String line = mounts.substring(matcher.start(), matcher.end());
                String[] parts = line.split("\\s+");
                if (parts.length <= 1)
                    continue;
                volumes.add(parts[1]);
            }
        } catch (Exception e) {
            e.getMessage();
            Reporter.report();
            volumes = null;
        } finally {
            if (process != null) {
                FileUtils.closeQuietly(process.getInputStream());
                process.destroy();
            }
        }
        return volumes;
    }


    /**
     * Returns null when no source yields paths, so callers must check before use.
     */
    public static ArrayList<String> getStorageVolumePaths(Context context) {
        ArrayList<String> volumePaths = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                volumePaths = getMountedVolumesFromMount();
            } catch (Exception e) {
                String tag = logTag;
                e.getMessage();
                Reporter.report();
            }
        } else {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = null;
            try {
                // getVolumePaths is looked up by reflection; if the lookup fails, the primary
                // external directory is used instead.
                getVolumePaths = StorageManager.class.getMethod("getVolumePaths", (Class<?>[]) null);
                getVolumePaths.setAccessible(true);
            } catch (Exception e) {
                String tag = logTag;
                e.getMessage();
                Reporter.report();
            }
            String[] paths;
            if (getVolumePaths != null) {
                try {
                    paths = (String[]) getVolumePaths.invoke(storageManager, (Object[]) null);
                } catch (Exception e) {
                    String tag = logTag;
                    e.getMessage();
                    Reporter.report();
                    paths = null;
                }
            } else {
                // fall back to the primary external storage directory
                try {
                    File externalDir = Environment.getExternalStorageDirectory();
                    // Yields that one path only if the directory exists, otherwise null.
                    paths = Environment.getExternalStorageDirectory().exists()
                            ? new String[]{externalDir.getAbsolutePath()} : null;
                } catch (Exception e) {
                    String tag = logTag;
                    e.getMessage();
                    paths = null;
                    Reporter.report();
                }
            }
            if (paths != null) {
                volumePaths = new ArrayList<String>();
                int count = paths.length;
                for (int j = 0; j < count; j++) {
                    volumePaths.add(paths[j]);
                }
            }
            // Appended only when some path was already found and this fixed path is readable.
            if (volumePaths != null && FileUtils.isReadable("/data/system/scsi/Disk1")) {
                volumePaths.add("/data/system/scsi/Disk1");
            }
        }
        return volumePaths;
    }
}
