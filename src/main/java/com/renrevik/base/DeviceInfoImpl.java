/*
 * Answers the DeviceInfo queries for this device. The constructor stores the display metrics and
 * locale, works out the ad size, and reads MCC, MNC and IMEI once; country, lang, dip, dpi, screen
 * size in pixels, ad size, mcc, mnc and imei are read from those stored values. Other getters
 * query Build, Settings, system services, MainApp or AppCache at each call, so network type, IP
 * and time zone follow later changes.
 */
package com.renrevik.base;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.renrevik.MainApp;
import com.renrevik.everyday.R;
import com.renrevik.prefs.AppCache;
import com.renrevik.util.DisplayUtil;
import com.renrevik.util.IpUtils;
import com.renrevik.util.Md5Util;
import com.renrevik.util.NetworkUtil;
import com.renrevik.util.Sha1Utils;
import com.s2s.splash.model.DeviceInfo;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfoImpl implements DeviceInfo{
    private Context context;
    private DisplayMetrics metrics;
    private Locale locale;
    private int adWidth;
    private int adHeight;
    private String mnc;
    private String mcc;
    private String imei;

    public DeviceInfoImpl(Context context) {
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
        // The locale is captured once, so country and lang keep the values from construction time.
        this.locale = context.getResources().getConfiguration().locale;
        int width = this.metrics.widthPixels;
        int height = this.metrics.heightPixels;
        int longSide;
        int shortSide;
        // On a phone, the ad spans the short side and the long side less 100 dp: 1080x1920 at
        // density 3.0 gives 1080 wide and 1920 - 300 = 1620 high. Otherwise a fixed 440x660 dp
        // box, or 332x500 dp when isTablet is true, is scaled by density, so 332x500 at 2.0 gives
        // 664x1000. dip() reads metrics, which is why metrics is set first.
        if (DisplayUtil.isPhone(context)) {
            longSide = Math.max(width, height);
            shortSide = Math.min(height, width);
            this.adHeight = longSide - (int)(100.0F * this.dip());
            this.adWidth = shortSide;
        } else {
            longSide = 660;
            shortSide = 440;
            if (DisplayUtil.isTablet(context)) {
                longSide = 500;
                shortSide = 332;
            }

            this.adHeight = (int)((float)longSide * this.dip());
            this.adWidth = (int)((float)shortSide * this.dip());
        }
        // Unless both checks pass, mcc, mnc and imei stay null and their getters return null.
        if (PermissionUtils.isPermissionDeclared(context, Manifest.permission.READ_PHONE_STATE)
                && PermissionUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                Configuration configuration = this.context.getResources().getConfiguration();
                // The configuration values are a fallback. An operator code of three or more
                // characters replaces them, with its first three characters as MCC and the rest as
                // MNC, so "310260" gives "310" and "260", and "310" gives an empty MNC.
                this.mcc = String.valueOf(configuration.mcc);
                this.mnc = String.valueOf(configuration.mnc);
                TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                this.imei = telephonyManager.getDeviceId();
                String operator = telephonyManager.getNetworkOperator();
                if(operator != null && operator.length() >= 3) {
                    this.mcc = operator.substring(0, 3);
                    this.mnc = operator.substring(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int ad_height() {
        return this.adHeight;
    }

    @Override
    public int ad_width() {
        return this.adWidth;
    }

    @Override
    public String android_id() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String android_id_md5() {
        // Both hashes are computed again from the current ANDROID_ID on every call.
        return Md5Util.md5(this.android_id());
    }

    @Override
    public String android_id_sha1() {
        return  Sha1Utils.sha1(this.android_id());
    }

    @Override
    public String app_version() {
        return this.context.getString(R.string.app_version);
    }

    @Override
    public String brand() {
        return Build.BRAND;
    }

    @Override
    public String channel() {
        return MainApp.getInstance().readChannelFromManifest();
    }

    @Override
    public String country() {
        return this.locale.getCountry();
    }

    @Override
    public int device_screen_size() {
        return DisplayUtil.getScreenSize(this.context);
    }

    @Override
    public String device_type() {
        return DisplayUtil.isPhone(this.context)?"phone":"tablet";
    }

    @Override
    public float dip() {
        return this.metrics.density;
    }

    @Override
    public int dpi() {
        return this.metrics.densityDpi;
    }

    @Override
    public String gaid() {
        // Always empty.
        return "";
    }

    @Override
    public String imei() {
        return this.imei;
    }

    @Override
    public String ip() {
       return IpUtils.getIpAddress(this.context);
    }

    @Override
    public String lang() {
        return this.locale.getLanguage();
    }

    @Override
    public String mac() {
        // Reads the current Wi-Fi connection info on every call.
        WifiManager manager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = manager.getConnectionInfo();
        return wifi.getMacAddress();
    }

    @Override
    public String manufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String mcc() {
        return this.mcc;
    }

    @Override
    public String mnc() {
        return this.mnc;
    }

    @Override
    public String model() {
        return Build.MODEL;
    }

    @Override
    public String network_type() {
        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String type = "2g";
        // Wi-Fi takes precedence over any cellular type. Otherwise the radio type maps to a
        // generation, and any type not listed, including unknown, reports "2g"; for example,
        // NETWORK_TYPE_LTE gives "4g" and NETWORK_TYPE_HSPAP gives "3g".
        if(NetworkUtil.isWifiConnected(context)) {
            type = "wifi";
        } else {
            switch(telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4g";
                    break;
                default:
                    type = "2g";
            }
        }


        return type;
    }

    @Override
    public String osversion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int osversion_int() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String package_name() {
        return this.context.getPackageName();
    }

    @Override
    public String platform() {
        return "android";
    }

    @Override
    public int screen_height() {
        return this.metrics.heightPixels;
    }

    @Override
    public int screen_width() {
        return this.metrics.widthPixels;
    }

    @Override
    public String tzone() {
        // Offset in minutes, formatted as sign, hours and minutes. For example, 28800000 ms is
        // 480 min and gives "+0800"; -18000000 ms is -300 min and gives "-0500"; 19800000 ms is
        // 330 min and gives "+0530".
        long offsetMinutes = (long)this.tzone_offset() / 1000L / 60L;
        String sign = offsetMinutes >= 0L?"+":"-";
        // Both parts use Math.abs because Java division and remainder keep the sign: -330 min
        // gives -5 and -30, which is printed as "-0530".
        long hours = Math.abs(offsetMinutes / 60L);
        long minutes = Math.abs(offsetMinutes % 60L);
        return String.format("%s%02d%02d", new Object[]{sign, Long.valueOf(hours), Long.valueOf(minutes)});
    }

    @Override
    public int tzone_offset() {
        TimeZone tz =    TimeZone.getDefault();
        // getRawOffset excludes daylight saving, so tzone and tzone_offset give the standard
        // offset even in summer time.
        return tz.getRawOffset();
    }

    @Override
    public String uid() {
        // Read from MainApp on each call.
        return MainApp.getInstance().deviceId;
    }

    @Override
    public String user_agent() {
        return  AppCache.getInstance().getWebviewUserAgent();
    }
}
