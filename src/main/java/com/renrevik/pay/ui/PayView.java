/*
 * Builds the payment screen in code. The constructor reads the order JSON from the activity's
 * intent into fields, lays out the title, the sum and one button per channel, and finishes the
 * activity when the order can't be read. A click picks the channel from the button's tag, marks
 * the view active and hands the stored order to PaymentLauncher. The active flag is shared by
 * onClick, setActive and canClose, and it stays set until setActive(false) is called.
 */
package com.renrevik.pay.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevik.base.BaseView;
import com.renrevik.everyday.R;
import com.renrevik.pay.PayConfig;
import com.renrevik.pay.channel.PaymentLauncher;
import com.renrevik.pay.channel.PaymentLauncher.PayChannel;
import com.renrevik.util.ToastUtil;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Shows the order from the activity's KEY_DESCRIBE extra and pays it with the chosen channel.
 * While a payment is starting the view is active and ignores further choices.
 */
public final class PayView extends BaseView implements View.OnClickListener {

	private Activity activity;
	private PaymentLauncher paymentLauncher;
	private Button aliButton;
	private Button wxButton;
	private boolean active;

	private String title;
	private String body;
	private float sum;
	private String tradeNo;
	private String notifyUrlWx;
	private String notifyUrlAli;

	public PayView(Activity activity) {
		super(activity);
		this.activity = activity;
		paymentLauncher = new PaymentLauncher(activity);
		// The order is read before the layout is built so the title and sum texts have values. On
		// failure the layout is still built, with a null title and a zero sum, before the activity
		// finishes.
		boolean orderRead = readOrder();
		buildView();
		if (!orderRead) {
			// Same handling as PayImmediateActivity for a missing or malformed order.
			ToastUtil.showResource(activity, R.string.home_pay_format_error);
			activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
			activity.finish();
		}
	}

	private boolean readOrder() {
		try {
			JSONObject describeJson = new JSONObject(activity.getIntent().getStringExtra(PayConfig.KEY_DESCRIBE));
			title = describeJson.getString(PayConfig.KEY_TITLE);
			body = describeJson.getString(PayConfig.KEY_BODY);
			// Going through toString and Double accepts the sum whether the JSON holds it as a
			// number or as a string: 12.5 and "12.5" both give 12.5f.
			sum = Double.valueOf(describeJson.get(PayConfig.KEY_SUM).toString()).floatValue();
			tradeNo = describeJson.getString(PayConfig.KEY_TRADE_NO);
			notifyUrlWx = describeJson.getString(PayConfig.KEY_NOTIFY_URL_WX);
			notifyUrlAli = describeJson.getString(PayConfig.KEY_NOTIFY_URL_ALI);
			return true;
		} catch (Exception e) {
			// also covers a missing extra and a sum that is not a number
			return false;
		}
	}

	private void buildView() {
		// 16 dp in pixels, rounded; at density 2 this is 32.5, which the cast makes 32.
		int padding = (int) (activity.getResources().getDisplayMetrics().density * 16 + 0.5f);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView titleText = new TextView(activity);
		titleText.setText(title);
		titleText.setTextSize(20);
		layout.addView(titleText);

		TextView sumText = new TextView(activity);
		// Locale.US keeps a dot as the decimal mark, so 12.5 shows as ¥12.50.
		sumText.setText(String.format(Locale.US, "¥%.2f", sum));
		sumText.setPadding(0, padding / 2, 0, padding);
		layout.addView(sumText);

		aliButton = addButton(layout, "支付宝", PayConfig.KEY_ALI);
		wxButton = addButton(layout, "微信支付", PayConfig.KEY_WX);
		rootView = layout;
	}

	private Button addButton(LinearLayout layout, String text, String channelKey) {
		Button button = new Button(activity);
		button.setText(text);
		// The tag is how onClick tells the two buttons apart.
		button.setTag(channelKey);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	public View getContentView() {
		return getRootView();
	}

	/**
	 * Inactive re-enables both buttons so a new channel can be chosen.
	 */
	public void setActive(boolean active) {
		this.active = active;
		aliButton.setEnabled(!active);
		wxButton.setEnabled(!active);
	}

	/**
	 * Back may leave only while no payment is starting.
	 */
	public boolean canClose() {
		return !active;
	}

	@Override
	public void onClick(View v) {
		if (active) {
			return;
		}
		// Any tag other than KEY_ALI, including a null one, goes to PayChannel.WeChat.
		PayChannel payChannel = PayConfig.KEY_ALI.equals(v.getTag()) ? PayChannel.AliPay : PayChannel.WeChat;
		// Marking the view active before starting disables both buttons, so a second tap cannot
		// start a second payment.
		setActive(true);
		paymentLauncher.startPayment(payChannel, tradeNo, title, body, sum, notifyUrlWx, notifyUrlAli);
	}
}
