/*
 * Sets up process-wide state when the application starts: a static self reference, storage
 * directories, a persisted device id, a log header, broadcast watchers, and the push and
 * image-loader services. onCreate runs these in an order the rest depends on. AppCache reads
 * cacheRoot through getInstance, so initStoragePaths must finish first. initStoragePaths chooses a
 * base directory: external storage when it is mounted and passes a writability check, else the
 * first writable candidate found under StoragePaths, else the internal files dir. It then derives
 * cacheDir, tempDir and logDir from that base. Activities call onActivityForeground and
 * onActivityBackground to start and stop the watchers and the crash handler.
 */
package com.renrevik;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrevik.base.CrashHandler;
import com.renrevik.broadcast.WatchingExternalStorageBroadcast;
import com.renrevik.broadcast.WatchingNetworkBroadcast;
import com.renrevik.everyday.R;
import com.renrevik.prefs.AppCache;
import com.renrevik.util.CacheDirs;
import com.renrevik.util.FileUtils;
import com.renrevik.util.Logger;
import com.renrevik.util.Md5Util;
import com.renrevik.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainApp extends Application {
	/**
	 * Set at the start of onCreate and null before that, so static callers such as AppCache must
	 * not run earlier.
	 */
	private static MainApp instance;

	public String cacheRoot;
	public String cacheDir;
	public String tempDir;
	public String logDir;

	public String deviceId;

	/**
	 * Static, and rebuilt from empty on every initStoragePaths call; it stays empty whenever
	 * external storage is mounted.
	 */
	public static final List<String> storageCandidates = new ArrayList<String>();
	private String baseDir = null;

	private WatchingNetworkBroadcast networkWatcher;
	private WatchingExternalStorageBroadcast storageWatcher;

	public static MainApp getInstance()
	{
		return instance;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private String getDataDirPath() {
		return "Android/data" + File.separator + getPackageName();
	}

	private String getCacheDirPath() {
		return getDataDirPath() + File.separator + ".cache";
	}

	/**
	 * Relies on onCreate having created both watchers; calling this earlier throws a
	 * NullPointerException.
	 */
	public final void onActivityForeground(Activity activity) {
		networkWatcher.startWatching();
		storageWatcher.startWatching();
		CrashHandler.install(activity);
	}

	public final void onActivityBackground() {
		networkWatcher.stopWatching();
		storageWatcher.stopWatching();
		CrashHandler.uninstall();
	}

	public final WatchingNetworkBroadcast getNetworkWatcher() {
		return networkWatcher;
	}

	public final void initStoragePaths() {
		// Set only once, to the internal files directory with a trailing separator; it later
		// serves as AppCache's directory and as the last-resort base.
		if (cacheRoot == null) {
			cacheRoot = getFilesDir().getAbsolutePath().concat(File.separator);
		}

		storageCandidates.clear();
		baseDir = null;

		if (!isExternalStorageMounted()) {
			// A root that passes the check itself, like "/mnt/", is taken as it is; otherwise each
			// visible, writable child directory of it is added with a trailing separator.
			for (String path : StoragePaths.PATHS) {
				if (FileUtils.isReadWritable(path)) {
					storageCandidates.add(path);
				} else {
					File root = new File(path);
					if (root.isDirectory()) {
						File[] files = root.listFiles();
						if (files != null) {
							for (File file : files) {
								if (file.isDirectory() && !file.isHidden() && FileUtils.isReadWritable(file.getPath())) {
									String dir = file.getPath();
									if (!dir.endsWith(File.separator)) {
										dir = dir + File.separator;
									}
									storageCandidates.add(dir);
								}
							}
						}
					}
				}
			}
		}

		boolean useSdCard = false;
		if (isExternalStorageMounted()) {
			useSdCard = true;
			String dataDir = getDataDirPath();
			String cache = CacheDirs.cacheDir(this, dataDir);
			if (TextUtils.isEmpty(cache))
				useSdCard = false;
			else {
				// External storage is used only if the data path under the returned cache dir is
				// writable, and the check is retried once after deleting whatever is at that path.
				String path = cache + File.separator + dataDir;
				if (!FileUtils.isReadWritable(path)) {
					FileUtils.deleteFile(path);
					if (!FileUtils.isReadWritable(path))
						useSdCard = false;
				}
			}
		}

		if (useSdCard) {
			baseDir = CacheDirs.cacheDir(this, getCacheDirPath() + File.separator + "qdd/");
		} else if (storageCandidates != null && storageCandidates.size() > 0) {
			// The trailing separator is trimmed so the joins below add exactly one: for "/mnt/",
			// cacheDir becomes "/mnt/Android/data/<package>/.cache/" and tempDir is that plus
			// "qdd/temp/".
			baseDir = storageCandidates.get(0);
			if (baseDir != null && baseDir.endsWith(File.separator)) {
				baseDir = baseDir.substring(0, baseDir.length() - 1);
			}
		}

		if (baseDir != null) {
			cacheDir = baseDir + File.separator + getCacheDirPath() + File.separator;
			tempDir = baseDir + File.separator + getCacheDirPath() + File.separator + "qdd/temp/";
			logDir = baseDir + File.separator + getCacheDirPath() + File.separator + "qdd/log/";
		} else {
			// With no usable base, all three directories fall back inside cacheRoot; for example,
			// tempDir is cacheRoot plus "temp/".
			cacheDir = cacheRoot;
			tempDir = cacheRoot + "temp/";
			logDir = cacheRoot + "log/";
		}
	}

	public final String getVersionName() {
		// Joins app_version, app_svn and the manifest channel, so "1.2", "345" and "xyz" give
		// "1.2.345-xyz".
		return getString(R.string.app_version) + "." + getString(R.string.app_svn) + "-" + readChannelFromManifest();
	}

	public final String getAppVersion() {
		return getString(R.string.app_version);
	}

	public final String getChannel() {
		// The cached channel wins. Only when none is stored is the manifest value read, saved to
		// AppCache and returned, so later manifest changes are not picked up.
		String channel = AppCache.getInstance().getChannel();
		if (channel == null) {
			String manifestChannel = readChannelFromManifest();
			if (!manifestChannel.equals(channel)) {
				AppCache.getInstance().setChannel(manifestChannel);
				return manifestChannel;
			}
		}
		return channel;
	}

	public final String readChannelFromManifest() {
		try {
			// Reads the KEY_CHANNEL meta-data entry; if the package lookup fails, the result is an
			// empty string.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return String.valueOf(info.metaData.get("KEY_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return "";
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first because AppCache.getInstance, used a few steps below, reaches the app
		// through getInstance and reads the cacheRoot that initStoragePaths sets.
		instance = this;
		initStoragePaths();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		String deviceId = AppCache.getInstance().getDeviceId();
		// A device id is generated only on first run and then persisted, so it stays the same
		// across launches. An empty ANDROID_ID, or the one specific value compared below, gets a
		// random-digit id with its own prefix; any other value is MD5-hashed.
		if (deviceId == null) {
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null || androidId.length() == 0) {
				deviceId = "aaa" + StringUtils.randomDigits();
			} else if (androidId.equals("9774d56d682e549c")) {
				deviceId = "bbb" + StringUtils.randomDigits();
			} else {
				deviceId = Md5Util.md5(androidId);
			}
			AppCache.getInstance().setDeviceId(deviceId);
		}
		this.deviceId = deviceId;
		Logger.header = getVersionName();
		// The watchers are created here but only started from onActivityForeground.
		networkWatcher = new WatchingNetworkBroadcast(this);
		storageWatcher = new WatchingExternalStorageBroadcast(this);
		PushManager.getInstance().initialize(getApplicationContext());
	}

}
