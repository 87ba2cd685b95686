/*
 * Holds process-wide payment settings as mutable statics. init copies the WeChat and Alipay
 * credentials and endpoints from string resources once. The KEY_ constants name the intent extra
 * and the JSON fields that carry an order, and createHttpClient builds an HTTP client with the
 * shared timeout. Code such as the WeChat entry activity and AlipayHelper reads these fields
 * directly, so init must run before them or they see null.
 */
package com.renrevik.pay;

import android.content.Context;

import com.renrevik.everyday.R;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class PayConfig {

	public static String wxAppId;
	public static String wxMchId;
	public static String wxAppSecret;
	public static String wxApiKey;

	public static String wxAccessTokenUrl;
	public static String wxPrepayUrl;

	public static String alipayPartner;
	public static String alipaySellerAccount;
	public static String alipayRsaPrivate;
	public static String alipayRsaPublic;

	/**
	 * Used as both the connect timeout and the socket read timeout in createHttpClient, so 10000
	 * gives 10 seconds for each.
	 */
	public static int timeoutMillis = 10000;
	public static String separator = "&";

	/**
	 * Names the intent extra whose value is a JSON string; the keys from KEY_TITLE on are field
	 * names inside that JSON.
	 */
	public static String KEY_DESCRIBE = "pay_describe";
	public static String KEY_SOURCE = "pay_source";
	public static String KEY_ALI = "pay_ali";
	public static String KEY_WX = "pay_wx";
	public static String KEY_RICES = "pay_rices";
	
	public static String KEY_TITLE = "pay_title";  //任务标题
	public static String KEY_SUM = "pay_sum"; //付款额
	public static String KEY_TYPE = "pay_type";
	public static String KEY_COUNT = "pay_count"; //付款次数描述
	
	public static String KEY_BODY = "pay_body"; //支付内容
	
	public static String KEY_TRADE_NO = "pay_trade_no"; //订单号
	public static String KEY_NOTIFY_URL_WX = "pay_notify_url_wx"; //通知地址
	public static String KEY_NOTIFY_URL_ALI = "pay_notify_url_ali"; //通知地址
	public static String KEY_PAY_WAY = "pay_way";

	public static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, PayConfig.timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, PayConfig.timeoutMillis);

		return new DefaultHttpClient(params);
	}

	/**
	 * Loads every field only while wxAppId is still null, so later calls do nothing and the
	 * resource strings are not reloaded after a context or configuration change.
	 */
	public final static void init(Context cxt) {
		if (PayConfig.wxAppId == null) {
			PayConfig.wxAppId = cxt.getString(R.string.wx_app_ip);
			PayConfig.wxMchId = cxt.getString(R.string.wx_mchid);
			PayConfig.wxAppSecret = cxt.getString(R.string.wx_appsecret_key);
			PayConfig.wxApiKey = cxt.getString(R.string.wx_api_key);
			PayConfig.wxAccessTokenUrl = cxt.getString(R.string.wx_get_access_token_url);
			PayConfig.wxPrepayUrl = cxt.getString(R.string.wx_prepay_url);
			
			PayConfig.alipayPartner = cxt.getString(R.string.alipay_partner);
			PayConfig.alipaySellerAccount = cxt.getString(R.string.alipay_seller_account);
			
			PayConfig.alipayRsaPrivate = cxt.getString(R.string.alipay_rsa_private);
			PayConfig.alipayRsaPublic = cxt.getString(R.string.alipay_rsa_public);
		}
	}
}
