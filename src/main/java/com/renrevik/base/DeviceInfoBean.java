/*
 * Holds device and app attributes for JSON through Gson: each field is marked @Expose, its
 * @SerializedName equals the field name, and the names match the methods of DeviceInfoImpl.
 * Platform, OS version, SDK level, model, brand and manufacturer are filled from android.os.Build
 * when an instance is created. The android_id and its hashes, gaid, mac, imei, mnc, mcc, ip, uid
 * and user_agent start as empty strings, network_type as "2g", tzone as "+0800" and tzone_offset
 * as 28800000, which is 8*60*60*1000 ms. Country, lang, app_version, package_name, channel and
 * device_type start as null, and the numeric screen, density and ad fields start at zero.
 */
package com.renrevik.base;

import android.os.Build;

/**
 * @Description: 设备信息
 */
public class DeviceInfoBean {
    
    /**
     * 当前平台 ： "android"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("platform")
    public String platform = "android"; // 平台
    /**
     * 当前app版本号
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("app_version")
    public String app_version; // 当前app版本号
    /**
     * 系统版本："4.4.2"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("osversion")
    public String osversion = Build.VERSION.RELEASE; // 系统版本："4.4.2"
    /**
     * Build.VERSION.SDK_INT, read once per instance. Unlike the osversion string, Gson writes it
     * as a JSON number, so it can be compared directly with API levels such as
     * Build.VERSION_CODES.M, which is 23.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("osversion_int")
    public int osversion_int = Build.VERSION.SDK_INT; // Build.VERSION.SDK_INT
    /**
     * 机型："Android Build Model"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("model")
    public String model = Build.MODEL; // "Android Build Model"
    /**
     * 品牌："OPPO"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("brand")
    public String brand = Build.BRAND; // "OPPO"
    /**
     * 生产制造商："OPPO"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("manufacturer")
    public String manufacturer = Build.MANUFACTURER; // "OPPO"
    /**
     * Android_id in settings
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("android_id")
    public String android_id = ""; // Android_id in settings
    /**
     * Md5( Android_id in settings).
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("android_id_md5")
    public String android_id_md5 = ""; // Md5( Android_id in settings).
    /**
     * Sha1( Android_id in settings).
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("android_id_sha1")
    public String android_id_sha1 = ""; // Sha1( Android_id in settings).
    /**
     * 谷歌广告标识.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("gaid")
    public String gaid = ""; // 谷歌广告标识.
    /**
     * 物理地址
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("mac")
    public String mac = ""; // 物理地址
    /**
     * IMEI
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("imei")
    public String imei = ""; // IMEI
    /**
     * 当前网络类型 : "2g","3g","4g","wifi"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("network_type")
    public String network_type = "2g"; // 当前网络类型 : "2g","3g","4g","wifi"
    /**
     * 当前时区名："+0800"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("tzone")
    public String tzone = "+0800"; // 当前时区名："+0800"
    /**
     * 当前时区偏移值："28800000", in milliseconds.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("tzone_offset")
    public int tzone_offset = 8*60*60*1000; // 当前时区偏移值："28800000", in milliseconds.
    /**
     * 当前国家/地区
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("country")
    public String country; // 当前国家/地区
    /**
     * 当前语言
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("lang")
    public String lang; // 当前语言
    /**
     * 移动网络手机的MNC值
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("mnc")
    public String mnc = ""; //  移动网络手机的MNC值
    /**
     * 移动网络手机的MCC值
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("mcc")
    public String mcc = ""; // 移动网络手机的MCC值
    /**
     * 当前屏幕尺寸
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("device_screen_size")
    public int device_screen_size;
    /**
     * 设备类型 : "phone","tablet"
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("device_type")
    public String device_type; // 设备类型 : "phone","tablet"
    /**
     * IP 地址
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ip")
    public String ip = ""; // IP 地址
    /**
     * 客户端在服务端的标识id
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("uid")
    public String uid = ""; // 客户端在服务端的标识id
    /**
     * 广告宽度
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ad_width")
    public int ad_width; // 广告宽度
    /**
     * 广告高度
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ad_height")
    public int ad_height; // 广告高度
    /**
     * 屏幕宽度
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("screen_width")
    public int screen_width; // 屏幕宽度
    /**
     * 屏幕高度
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("screen_height")
    public int screen_height; // 屏幕高度
    /**
     * app上标记的包名
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("package_name")
    public String package_name; // app上标记的包名
    /**
     * apk的渠道号
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("channel")
    public String channel; // apk的渠道号
    /**
     * Dpi
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("dpi")
    public int dpi; // Dpi
    /**
     * Dips
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("dip")
    public float dip; // Dips
    /**
     * webView 的User-Agent
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("user_agent")
    public String user_agent = ""; // webView 的User-Agent
}
