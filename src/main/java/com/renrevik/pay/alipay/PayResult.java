/*
 * Keeps the raw text, and on parse cuts out what lies between the status prefix and the next
 * closing brace.
 */
package com.renrevik.pay.alipay;

/**
 * Result string of PayTask.pay, in the form
 * resultStatus={9000};memo={...};result={...}. getResultStatus is null until parse runs, and
 * stays null when the string is null or has no resultStatus.
 */
public final class PayResult {

	private static final String STATUS_PREFIX = "resultStatus={";

	private String rawResult;
	private String resultStatus;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parse() {
		if (rawResult == null) {
			return;
		}
		int start = rawResult.indexOf(STATUS_PREFIX);
		if (start < 0) {
			return;
		}
		start += STATUS_PREFIX.length();
		// For "resultStatus={9000};memo={}", start moves past the 14-character prefix and the
		// status becomes "9000". Without a closing brace the status stays null.
		int end = rawResult.indexOf('}', start);
		if (end >= 0) {
			resultStatus = rawResult.substring(start, end);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
