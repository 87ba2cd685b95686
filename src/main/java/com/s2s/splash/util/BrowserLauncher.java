/*
 * Opens a URL in a browser app, preferring packages from a fixed list. The intent is ACTION_VIEW
 * on the URL; buildIntent tries to pin it to one package, and open() starts it with the given
 * context.
 */
package com.s2s.splash.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class BrowserLauncher
{
    /**
     * Prefixes in priority order; a package matches when its name starts with one, so a longer
     * name that begins with the same text also matches.
     */
    public static final String[] browserPackages = {
        "com.android.browser",
        "com.android.chrome",

        "com.ijinshan.browser_fast",
        "com.baidu.browser.apps",
        "com.tencent.mtt",
        "com.UCMobile",
        "com.uc.browser",
        "com.oupeng.browser",
        "com.oupeng.mini.android"
    };

    public static void open(Context context, String url)
    {
        context.startActivity(buildIntent(context, url));
    }

    private static Intent buildIntent(Context ctx, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try
        {
            PackageManager pm = ctx.getPackageManager();

            // The first choice is the device's default handler, kept only if it is a listed
            // browser.
            ResolveInfo resolve = pm.resolveActivity(intent, 0);
            if (StringUtils.startsWithAny(browserPackages, resolve.activityInfo.packageName))
            {
                intent.setPackage(resolve.activityInfo.packageName);
            }

            if (intent.getPackage() == null)
            {
                // Otherwise the outer loop walks the list in order, so the first listed prefix
                // with any installed match wins over later ones; if none matches, the first
                // resolved activity is used.
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                outer:for (String pkg : browserPackages)
                {
                    for (int i = 0; i < infos.size(); ++i)
                    {
                        ActivityInfo ainfo = infos.get(i).activityInfo;
                        if (ainfo.applicationInfo.packageName.startsWith(pkg))
                        {
                            intent.setPackage(ainfo.applicationInfo.packageName);
                            break outer;
                        }
                    }
                }
                if (intent.getPackage() == null && infos.size() > 0)
                {
                    intent.setPackage(infos.get(0).activityInfo.packageName);
                }
            }

        }
        catch (Exception ignored)
        {
        }

        // Any exception during lookup returns the intent as pinned so far, possibly unpinned,
        // which leaves the choice to the system.
        return intent;
    }
}
