/*
 * Builds VIEW intents for URLs that prefer a listed browser package, and extracts a file name from
 * a URL. buildBrowserIntent first checks the default handler, then scans all matching activities
 * in BROWSER_PACKAGES order, and finally falls back to the first matching activity.
 */
package com.renrevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class BrowserIntents {

	/**
	 * Order sets priority: when several listed browsers are installed, the earliest prefix here
	 * wins. Matching is by package-name prefix.
	 */
	public static final String[] BROWSER_PACKAGES = new String[] { "com.android.browser",
			"com.android.chrome", "com.ijinshan.browser_fast", "com.baidu.browser.apps", "com.tencent.mtt", "com.UCMobile",
			"com.uc.browser", "com.oupeng.browser", "com.oupeng.mini.android" };

	public static String getUrlFileName(String url) {
		int pos = url.indexOf("?");
		if (pos > 0 && pos < url.length()) {
			return StringUtils.getFileName(url.substring(0, pos));
		}
		return StringUtils.getFileName(url);
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(buildBrowserIntent(context, url));
	}

	private static Intent buildBrowserIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		try {
			PackageManager pm = context.getPackageManager();
			ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
			if (StringUtils.startsWithAny(BROWSER_PACKAGES, resolveInfo.activityInfo.packageName)) {
				intent.setPackage(resolveInfo.activityInfo.packageName);
			}

			if (intent.getPackage() == null) {
				List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				// Preferences form the outer loop, so the first listed browser found wins even if
				// it appears later in pkgAppsList.
				for (String browser : BROWSER_PACKAGES) {
					for (int i = 0; i < pkgAppsList.size(); i++) {
						ResolveInfo info = pkgAppsList.get(i);
						ActivityInfo activityInfo = info.activityInfo;
						if (activityInfo.applicationInfo.packageName.startsWith(browser)) {
							intent.setPackage(activityInfo.applicationInfo.packageName);
							break;
						}
					}

					if (intent.getPackage() != null) {
						break;
					}
				}

				if (intent.getPackage() == null && pkgAppsList.size() > 0) {
					intent.setPackage(pkgAppsList.get(0).activityInfo.packageName);
				}
			}
		} catch (Exception e) {

		}

		return intent;
	}
}
