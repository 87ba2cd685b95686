// Stand-in for the Alipay SDK's PayTask: a local billing stand-in that answers every order unpaid
// (resultStatus 6001, cancelled). Only a test calling setNextResultStatus("9000") makes the next answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String STATUS_CANCELLED = "6001";

	private static volatile String nextResultStatus = STATUS_CANCELLED;

	public PayTask(Activity activity) {
	}

	/** Test hook: resultStatus of the next pay answer only; afterwards it is 6001 again. */
	public static void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus;
			nextResultStatus = STATUS_CANCELLED;
		}
		String memo = "9000".equals(status) ? "paid" : STATUS_CANCELLED.equals(status) ? "cancelled" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
