/*
 * Downloads an update package on a background task, reports progress through a
 * DownloadProgressHelper, and hands the saved file to the system installer. onPreExecute resets
 * the counters and shows the helper at 0%. doInBackground runs download with the URL as its first
 * argument. Each chunk written publishes a percentage, and onProgressUpdate forwards it with the
 * byte counts. onPostExecute then either shows a network-error toast or dismisses the helper and
 * starts installation. downloadedBytes and totalLength are written by the worker and read by the
 * progress callback.
 */
package com.renrevik.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renrevik.MainApp;
import com.renrevik.base.BackgroundTask;
import com.renrevik.util.FileUtils;
import com.renrevik.util.ToastUtil;
import com.renrevik.everyday.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloader extends BackgroundTask {
    public static String apkFileName = "qdd_%s.apk";
    private Context context;
    private DownloadProgressHelper callback;
    private int downloadedBytes;
    private int totalLength;
    /**
     * The response must report exactly this length. Any other value, including -1 for an unknown
     * length, makes download return 0 before anything is written.
     */
    private int expectedLength;
    private String saveDir;

    public ApkDownloader(Context context, DownloadProgressHelper callback, int expectedLength) {
        this.context = context;
        this.callback = callback;
        this.expectedLength = expectedLength;
        saveDir = MainApp.getInstance().cacheDir;
    }

    @Override
    protected final void onPreExecute() {
        totalLength = 0;
        downloadedBytes = 0;
        callback.show(context, "0%");
    }

    @Override
    protected final void onProgressUpdate(Object[] params) {
        Integer[] values = (Integer[]) params;
        super.onProgressUpdate(values);
        int percent = values[0];
        callback.updateProgress(downloadedBytes, totalLength, percent + "%");
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Integer result = (Integer) resultObject;
        super.onPostExecute(result);
        // 0 covers both a length mismatch and any exception during the download, and 1 means the
        // stream was read to its end. Any other value does nothing.
        if (result.intValue() == 0) {
            String msg = context.getString(R.string.home_auto_update_netError);
            ToastUtil.showText(context, msg, Toast.LENGTH_SHORT);
            callback.dismiss();
        } else if (1 == result.intValue()) {
            callback.dismiss();
            File apkFile = new File(saveDir, apkFileName);
            installApk(context, apkFile);
        }
    }

    public static void installApk(Context context, File apkFile) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (!MainApp.isExternalStorageMounted()) {
            String cmd = "chmod 777 " + apkFile.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();

            try {
                runtime.exec(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // NEW_TASK lets the installer start from a context that is not an Activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    private Integer download(String... params) {
        String urlString = params[0];
        RandomAccessFile raf = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        boolean success = false;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection reports -1 when the server sends no length, which only passes the
            // check if expectedLength is also -1.
            totalLength = conn.getContentLength();
            if (expectedLength != totalLength) {
                conn.disconnect();
                return 0;
            }
            is = conn.getInputStream();
            File file = new File(saveDir, apkFileName);
            // Any earlier copy is deleted and recreated so the new download starts from an empty
            // file, and seek(0) keeps writes at its start.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            raf = new RandomAccessFile(file, "rw");
            raf.seek(0);
            byte[] buf = new byte[1024];
            int numRead;
            while ((numRead = is.read(buf, 0, 1024)) > 0) {
                downloadedBytes += numRead;
                raf.write(buf, 0, numRead);
                // The multiply is done in long so large files don't overflow int. For example,
                // 10,000,000 bytes read of 40,000,000 gives 1,000,000,000 / 40,000,000 = 25.
                int percent =  (int) (downloadedBytes * 100L / totalLength);
                publishProgress(new Integer[]{percent});
            }
            success = true;
        } catch (Exception ignored) {
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(raf);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return success ? 1 : 0;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return download((String[]) params);
    }

    public static String getSaveDirectory() {
        return MainApp.getInstance().cacheDir;
    }
}
