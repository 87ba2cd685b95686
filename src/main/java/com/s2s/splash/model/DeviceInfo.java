package com.s2s.splash.model;

/**
 * Every query parameter of the ad request comes from here. AdRequestImpl calls each method by
 * reflection and uses its name as the parameter name. Renaming a method renames its parameter, and
 * a null return is sent as an empty value.
 */
public interface DeviceInfo {
	/**
	 * 用户 uuid
	 */
	String uid();

	/**
	 * 设备类型
	 */
	String device_type();

	/**
	 * 平台
	 */
	String platform();

	/**
	 * Android id
	 */
	String android_id();

	/**
	 * Android sha1 id
	 */
	String android_id_sha1();

	/**
	 * Android md5 id
	 */
	String android_id_md5();

	/**
	 * imei
	 */
	String imei();

	/**
	 * Mac 地址
	 */
	String mac();

	/**
	 * 语言，eg: zh_CN
	 */
	String lang();

	/**
	 * 包名
	 */
	String package_name();

	/**
	 * 应用版本
	 */
	String app_version();

	/**
	 * 渠道
	 */
	String channel();

	/**
	 * model 型号， 小米4 等
	 */
	String model();

	/**
	 * 厂商 小米 等
	 */
	String manufacturer();

	/**
	 * 操作系统版本 4.4 等
	 */
	String osversion();

	/**
	 * 操作系统版本 int 19 等
	 */
	int osversion_int();

	/**
	 * 屏幕宽度
	 */
	int screen_width();

	/**
	 * 屏幕高度，像素
	 */
	int screen_height();

	/**
	 * 移动 SIM 卡所属移动国家代码
	 */
	String mcc();

	/**
	 * 移动 SIM 卡所属移动网络代码
	 */
	String mnc();

	/**
	 * 移动 SIM 卡所属国家 eg: cn
	 */
	String country();

	/**
	 * 时区
	 */
	String tzone();

	/**
	 * 时区差
	 */
	int tzone_offset();

	/**
	 * 品牌 小米 等
	 */
	String brand();

	/**
	 * dpi
	 */
	int dpi();

	/**
	 * device_screen_size 屏幕大小
	 */
	int device_screen_size();

	/**
	 * google advertising id (GAID)
	 */
	String gaid();

	/**
	 * 网络类型 eg: Wifi
	 */
	String network_type();

	/**
	 * ip 的信息
	 */
	String ip();

	/**
	 * 应用在手机屏幕所占宽度
	 */
	int ad_width();

	/**
	 * 应用在手机屏幕高度
	 */
	int ad_height();

	/**
	 * 密度
	 */
	float dip();

	/**
	 * When non-empty, this is also sent as the User-Agent header on tracking requests.
	 */
	String user_agent();

}
