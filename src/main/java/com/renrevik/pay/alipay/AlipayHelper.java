/*
 * Starts an Alipay payment and reacts to its outcome. pay builds a quoted key=value order string,
 * signs it with the configured RSA private key and runs the blocking PayTask on a new thread. The
 * raw result comes back through a Handler to the thread that built this helper, and its status
 * decides whether the held activity finishes with RESULT_OK.
 */
package com.renrevik.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrevik.util.ToastUtil;
import com.renrevik.everyday.R;
import com.renrevik.pay.PayConfig;
import com.renrevik.pay.PayImmediateActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class AlipayHelper {

	private Activity activity;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates this
	 * object, so the helper must be constructed on a thread that has a looper, normally the UI
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.parse();
				String resultStatus = payResult.getResultStatus();
				// 9000 is treated as paid. 8000 only shows a pending-confirmation toast and keeps
				// the screen open. Any other status closes PayImmediateActivity.current without
				// setting a result.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.showResource(activity, R.string.home_sdk_pay_success);
					Intent intent = activity.getIntent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showText(activity, "支付结果确认中", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showText(activity, "支付失败", Toast.LENGTH_SHORT);
					if (PayImmediateActivity.current != null) {
						PayImmediateActivity.current.finish();
					}				
				}
			}
				break;
			// Nothing in this file sends what 2; the handler only shows msg.obj in a toast.
			case 2: {
				ToastUtil.showText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT);
			}
				break;
			}
		}
	};

	//支付宝支付业务
	public void pay(final String title, final String describe, float sum, String tradeNo, String notifyUrl) {
		// start paying
		String orderInfo = getOrderInfo(title, describe, sum, tradeNo, notifyUrl);
		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// Base64 output can contain +, / and =, which this encoding turns into %2B, %2F and %3D.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// PayTask.pay blocks until the user leaves Alipay, so it runs on a separate thread and
		// reports back through handler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				// 支付结果
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 在后台线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public AlipayHelper(Activity activity) {
		this.activity = activity;
	}

	
	/**
	 * Every value is wrapped in double quotes and the fields are joined with &. price uses float
	 * toString, so 12.5f gives total_fee="12.5".
	 */
	private String getOrderInfo(String subject, String body, float price, String outTradeNo, String notifyUrl) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + '"' + PayConfig.alipayPartner + '"';

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + '"' + PayConfig.alipaySellerAccount + '"';

		// 商户订单号
		orderInfo += "&out_trade_no=" + '"' + outTradeNo + '"';

		// 商品的标题
		orderInfo += "&subject=" + '"' + subject + '"';

		// 商品描述
		orderInfo += "&body=" + '"' + body + '"';

		// 商品总价
		orderInfo += "&total_fee=" + '"' + price + '"';

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + '"' + notifyUrl + '"';

		// 服务接口名称
		orderInfo += "&service=" + '"' + "mobile.securitypay.pay" + '"';

		// 支付类型
		orderInfo += "&payment_type=" + '"' + "1" + '"';

		// 参数编码
		orderInfo += "&_input_charset=" + '"' + "utf-8" + '"';

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=" + '"' + "30m" + '"';

		return orderInfo;
	}

	/**
	 * get the sign type we use.
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Returns whatever RsaSigner gives, which is null when signing fails.
	 */
	private String sign(String content) {
		return RsaSigner.sign(content, PayConfig.alipayRsaPrivate);
	}	
}
