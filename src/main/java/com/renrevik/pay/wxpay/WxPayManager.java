/*
 * Runs the WeChat in-app payment flow from the device. pay converts the amount to fen and checks
 * the installed WeChat client. TokenTask then fetches an access token in the background, and
 * PrepayTask posts a signed unified-order XML to obtain a prepay id. PrepayTask's onPostExecute
 * signs a second parameter set and sends a PayReq to the WeChat client. paramList, nonceStr,
 * timestamp and sign are shared mutable state that each signing step overwrites, so one instance
 * should run only one payment at a time.
 */
package com.renrevik.pay.wxpay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.renrevik.everyday.R;
import com.renrevik.pay.PayConfig;
import com.renrevik.pay.PayImmediateActivity;
import com.renrevik.util.ToastUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class WxPayManager {
	private Activity activity;
	private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
	private String                  title;
	private String                  body; // 商品或支付单简要描述
	private int                     totalFee; // 标价金额，单位为分
	private String                  outTradeNo; // 商户系统内部的订单号
	private String                  notifyUrl; // 接收微信支付异步通知回调地址
	private String                  nonceStr = ""; // 随机字符串
	private String                  timestamp; // 时间戳
	private String                  sign     = ""; // 签名

	/**
	 * buildRequestXml and PrepayTask each rebuild this list from scratch. buildSign sorts it in
	 * place.
	 */
	private List<NameValuePair>     paramList = new ArrayList<NameValuePair>();

	public WxPayManager(Activity activity) {
		this.activity = activity;
	}

	public final void pay(String title, String body, float totalFee, String outTradeNo, String notifyUrl) {
		this.title = title;
		this.body = body;
		// The amount is rounded to the nearest fen rather than truncated, so small float error
		// cannot lose a fen. For example, 19.99 becomes 1999.
		this.totalFee = Math.round(totalFee * 100.0f);
		this.outTradeNo = outTradeNo;
		this.notifyUrl = notifyUrl;

		this.wxApi = WXAPIFactory.createWXAPI(this.activity, PayConfig.wxAppId);
		this.wxApi.registerApp(PayConfig.wxAppId);
		// Payment goes ahead only when the installed client reports an API level at least this
		// high. Otherwise the user is told to install WeChat and the payment screen closes.
		boolean isPaySupported = this.wxApi.getWXAppSupportAPI() >= 0x22000001;
		if (isPaySupported) {
			// Starts the chained background flow and returns at once. Results arrive on the UI
			// thread in TokenTask.onPostExecute.
			new TokenTask().execute();
		}
		else {
			ToastUtil.showResource(activity, R.string.home_please_install_wx);
			if (PayImmediateActivity.current != null) PayImmediateActivity.current.finish();
		}
	}

	private String postUnifiedOrder(String accessToken) {
		// Returns null when the request, the read or the parse fails, or when the response has no
		// prepay_id element.
		String url = PayConfig.wxPrepayUrl + "?access_token=" + accessToken;
		HttpPost request = new HttpPost(url);
		try {
			StringEntity requestEntity = new StringEntity(buildRequestXml(), "UTF-8");
			requestEntity.setContentType("text/xml charset=utf-8");
			request.setEntity(requestEntity);
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		DefaultHttpClient httpClient = PayConfig.createHttpClient();
		String prepayId = null;
		try {
			HttpResponse response = httpClient.execute(request);
			String xml = EntityUtils.toString(response.getEntity(), "UTF-8");
			prepayId = parsePrepayId(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prepayId;
	}

	private static String fetchAccessToken() {
		String accessToken = null;
		// The configured URL must already carry a query string, because these parameters are
		// appended with '&'.
		String url = PayConfig.wxAccessTokenUrl + "&appid=" + PayConfig.wxAppId + "&secret=" + PayConfig.wxAppSecret;
		HttpGet request = new HttpGet(url);
		DefaultHttpClient httpClient = PayConfig.createHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			String json = EntityUtils.toString(response.getEntity());
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				String token = jo.getString("access_token");
				int expiresIn = jo.getInt("expires_in");
				// The token is accepted only when expires_in is exactly 7200. Any other value, a
				// missing field or unparsable JSON returns null, which TokenTask reports as a
				// network error.
				if (expiresIn == 7200) {
					accessToken = token;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}

	/**
	 * Keeps the text of the last prepay_id element. return_code, return_msg and result_code are
	 * read past but not checked, so an error response with no prepay_id returns null.
	 */
	private static String parsePrepayId(String xml) {
		String prepayId = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("return_code".equals(parser.getName())) {
						parser.nextText();
					}
					else if ("return_msg".equals(parser.getName())) {
						parser.nextText();
					}
					else if ("result_code".equals(parser.getName())) {
						parser.nextText();
					}
					else if ("prepay_id".equals(parser.getName())) {
						prepayId = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			return prepayId;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String buildRequestXml() {
		// Clearing removes any earlier parameter set. The sign is computed only after all fields
		// are added and is appended afterwards, so it is not part of its own input.
		paramList.clear();
		paramList.add(new BasicNameValuePair("appid", PayConfig.wxAppId));
		paramList.add(new BasicNameValuePair("mch_id", PayConfig.wxMchId));
		nonceStr = generateNonceStr();
		paramList.add(new BasicNameValuePair("nonce_str", nonceStr));
		paramList.add(new BasicNameValuePair("body", body));
		paramList.add(new BasicNameValuePair("out_trade_no", outTradeNo));
		String localIpAddress = getLocalIpAddress();
		paramList.add(new BasicNameValuePair("spbill_create_ip", localIpAddress == null ? "0.0.0.0" : localIpAddress));
		paramList.add(new BasicNameValuePair("trade_type", "APP"));
		paramList.add(new BasicNameValuePair("notify_url", notifyUrl));
		paramList.add(new BasicNameValuePair("total_fee", totalFee + ""));
		sign = buildSign();
		if (sign != null) {
			paramList.add(new BasicNameValuePair("sign", sign));
		}

		// 参数
		StringBuilder xml = new StringBuilder();
		xml.append("<xml>");
		// Elements come out in the sorted order left by buildSign, with sign last because it is
		// added after sorting.
		for (NameValuePair nvp : paramList) {
			xml.append("<" + nvp.getName() + ">");
			// escape values so that characters such as & or < keep the XML well-formed
			xml.append(TextUtils.htmlEncode(String.valueOf(nvp.getValue())));
			xml.append("</" + nvp.getName() + ">");
		}
		xml.append("</xml>");
		return xml.toString();
	}

	/**
	 * Sorts paramList by name using case-sensitive ordinal String order. It then joins the pairs
	 * as name=value& without URL-encoding, appends key= and the API key, and returns the uppercase
	 * MD5 hex. For example, [b=2, a=1] with key K hashes "a=1&b=2&key=K". A null value is joined
	 * as the text null.
	 */
	private String buildSign() {
		if (paramList != null && !paramList.isEmpty()) {
			Collections.sort(paramList, new Comparator<NameValuePair>() {
				@Override
				public final int compare(NameValuePair first, NameValuePair second) {
					return first.getName().compareTo(second.getName());
				}
			});
		}
		StringBuffer sb = new StringBuffer();
		for (NameValuePair nvp : paramList) {
			sb.append(nvp.getName()).append("=").append(nvp.getValue()).append("&");
		}
		sb.append("key=").append(PayConfig.wxApiKey);
		return Md5Util.md5(sb.toString()).toUpperCase();
	}

	/**
	 * Builds 16 characters, each drawn from 36 lowercase letters and digits with java.util.Random.
	 */
	private static String generateNonceStr() {
		Random random = new Random();
		StringBuffer string = new StringBuffer();
		String all = "abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < 16; i++) {
			char c = all.charAt(random.nextInt(all.length()));
			string.append(c);
		}
		return string.toString();
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order. Returns null
	 * when there is none or when listing the interfaces throws SocketException.
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();) {
				NetworkInterface n = niEnum.nextElement();
				Enumeration<InetAddress> enumIpAddr = n.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The second background step. It posts the unified order off the UI thread with the token from
	 * TokenTask, then on the UI thread signs the client parameters and launches WeChat.
	 */
	private final class PrepayTask extends AsyncTask {
		private String accessToken;

		public PrepayTask(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return postUnifiedOrder(accessToken);
		}

		@Override
		protected final void onPostExecute(Object prepayId) {
			String prepayIdStr = (String) prepayId;
			// A null result covers every failure in postUnifiedOrder: the network, the parse, or a
			// missing prepay_id.
			if (prepayIdStr == null) {
				ToastUtil.showResource(activity, R.string.home_account_setting_network_error);
				if (PayImmediateActivity.current != null) PayImmediateActivity.current.finish();
			}
			else {
				// This signature covers a different field set from the unified order. Each value
				// signed here must equal the matching PayReq field set below, including the same
				// nonceStr and timestamp.
				paramList.clear();
				paramList.add(new BasicNameValuePair("appid", PayConfig.wxAppId));
				paramList.add(new BasicNameValuePair("partnerid", PayConfig.wxMchId));
				paramList.add(new BasicNameValuePair("prepayid", prepayIdStr));
				paramList.add(new BasicNameValuePair("package", "Sign=WXPay"));
				nonceStr = generateNonceStr();
				paramList.add(new BasicNameValuePair("noncestr", nonceStr));
				timestamp = "" + System.currentTimeMillis();
				paramList.add(new BasicNameValuePair("timestamp", timestamp));
				sign = buildSign();
				if (sign != null) {
					paramList.add(new BasicNameValuePair("sign", sign));
				}
				// A fresh IWXAPI is created and registered again before sending, replacing the one
				// created in pay.
				wxApi = WXAPIFactory.createWXAPI(activity, PayConfig.wxAppId);
				wxApi.registerApp(PayConfig.wxAppId);
				com.tencent.mm.sdk.modelpay.PayReq payReq = new com.tencent.mm.sdk.modelpay.PayReq();
				payReq.appId = PayConfig.wxAppId;
				payReq.partnerId = PayConfig.wxMchId;
				payReq.prepayId = prepayIdStr;
				payReq.packageValue = "Sign=WXPay";
				payReq.nonceStr = nonceStr;
				payReq.timeStamp = timestamp;
				payReq.sign = sign;
				wxApi.sendReq(payReq);
			}

		}

	}

	/**
	 * The first background step. It fetches the access token off the UI thread, chains to
	 * PrepayTask on success, and on null shows the network error and finishes the payment screen.
	 */
	private final class TokenTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object[] params) {
			return fetchAccessToken();
		}

		@Override
		protected final void onPostExecute(Object accessToken) {
			String accessTokenStr = (String) accessToken;
			if (accessTokenStr == null) {
				ToastUtil.showResource(activity, R.string.home_account_setting_network_error);
				if (PayImmediateActivity.current != null) PayImmediateActivity.current.finish();
			}
			else {
				new PrepayTask(accessTokenStr).execute();
			}
		}

	}
}
