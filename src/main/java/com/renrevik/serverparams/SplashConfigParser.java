/*
 * Turns the stored server response for a given function name into a SplashConfig describing
 * whether and how a splash page is shown.
 */
package com.renrevik.serverparams;

import android.text.TextUtils;

/**
 * 获取启动页的配置信息
 *
 */
public final class SplashConfigParser {

    /**
     * Fields the response doesn't set keep Java defaults: false, 0 or null.
     */
    public static final class SplashConfig {
        // 是否显示启动页
        public boolean splashOn;
        // 启动页时长
        public int splashTime;
        // 启动页显示间隔
        public int splashInterval;
        // 是否支持跳过
        public boolean splashSkip;

        public String splashDownload;
    }

    /**
     * 读取启动页是否显示等数据
     *
     * @param key
     *            功能名
     * @return 如果返回 null, 表示读取参数失败或者无效
     */
    public static SplashConfig parseSplashConfig(final String key) {
        SplashConfig splashConfig = null;
        try {
            // 获取启动页的控制数据
            final ServerParamsUtil.ServerResponse response = ServerParamsUtil.getValidResponse(key);
            // Only a valid response with result 0 and status "on" is used; any other response, or
            // one without extras, gives null.
            if (response == null || response.result != 0 || !"on".equals(response.status)) {
                splashConfig = null;
            } else if (response.extras == null) {
                splashConfig = null;
            } else {
                splashConfig = new SplashConfig();
                for (final ServerParamsUtil.ServerParam param : response.extras) {
                    // Entries with an empty key or value are skipped, and a repeated key
                    // overwrites the earlier one, so its last occurrence wins.
                    if (!TextUtils.isEmpty(param.key) && !TextUtils.isEmpty(param.value)) {
                        if ("splashinterval".equals(param.key)) {
                            // A non-numeric interval or time throws NumberFormatException, which
                            // is caught below, so the whole config becomes null rather than a
                            // partial one.
                            splashConfig.splashInterval = Integer.parseInt(param.value);
                        }
                        if ("splashon".equals(param.key)) {
                            // Only the exact string "on" enables this, so values like "ON" or "1"
                            // turn it off; splashskip follows the same rule.
                            splashConfig.splashOn = "on".equals(param.value);
                        }
                        if ("splashskip".equals(param.key)) {
                            splashConfig.splashSkip = "on".equals(param.value);
                        }
                        if ("splashtime".equals(param.key)) {
                            splashConfig.splashTime = Integer.parseInt(param.value);
                        }
                        if ("splashdownload".equals(param.key)) {
                            splashConfig.splashDownload = param.value;
                        }

                    }
                }
            }
        } catch (final Exception e) {
            splashConfig = null;
        }
        return splashConfig;
    }

}
