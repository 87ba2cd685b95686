/*
 * Reads the stored server response for a function name and returns the URL for the built-in
 * WebView, taken from its loadurl entry.
 */
package com.renrevik.serverparams;

import android.text.TextUtils;

/**
 * 读取服务器下发内置webview配置参数
 *
 */
public final class WebConfigParser {

    public static final class WebConfig {
        // 要加载的地址
        public String url;
    }

    /**
     * 读取服务器下发内置webview参数
     *
     * @param key
     *            功能名
     * @return 如果返回 null, 表示读取参数失败或者无效
     */
    public static WebConfig parseWebConfig(final String key) {
        WebConfig webConfig = null;
        try {
            // 内置webview的配置
            final ServerParamsUtil.ServerResponse response = ServerParamsUtil.getValidResponse(key);
            // Null unless the response is still valid, has result 0 and status "on", and has a
            // non-null extras list.
            if (response == null || response.result != 0 || !"on".equals(response.status)) {
                webConfig = null;
            } else if (response.extras == null) {
                webConfig = null;
            } else {
                // A config is returned even without a loadurl entry, in which case url stays null.
                webConfig = new WebConfig();
                for (final ServerParamsUtil.ServerParam param : response.extras) {
                    if (!TextUtils.isEmpty(param.key) && !TextUtils.isEmpty(param.value)) {
                        if ("loadurl".equals(param.key)) {
                            webConfig.url = param.value;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            webConfig = null;
        }
        return webConfig;
    }
}
