/*
 * Formats and parses dates with shared SimpleDateFormat instances keyed by their exact pattern
 * string. An unknown pattern silently falls back to the default, which has three spaces between
 * date and time. Each shared instance is locked while in use because SimpleDateFormat is not
 * thread-safe.
 */
package com.renrevik.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class DateUtils {

	private final static DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd   HH:mm");

	/**
	 * Keys must match exactly, so "yyyy-MM-dd HH:mm" with one space and the three-space default
	 * are separate entries.
	 */
	private static final HashMap<String, DateFormat> formatCache = new HashMap<String, DateFormat>();

	static {
		formatCache.put("yyyy-MM-dd   HH:mm", DEFAULT_FORMAT);
		registerFormat("yyyyMMdd");
		registerFormat("yyyy-MM-dd");
		registerFormat("yyyy.MM.dd");
		registerFormat("MM/dd/yyyy   HH:mm");// us
		registerFormat("dd/MM/yyyy   HH:mm");
		registerFormat("yyyy-MM-dd HH:mm");
	}

	private static void registerFormat(String format) {
		formatCache.put(format, new SimpleDateFormat(format));
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd   HH:mm");
	}

	public static String formatDate(Date date, String format) {
		DateFormat df = formatCache.get(format);
		if (df == null) {
			df = DEFAULT_FORMAT;
		}
		synchronized (df) {
			return df.format(date);
		}
	}

	/**
	 * Returns null when the text does not match the pattern. An unregistered pattern parses with
	 * the default instead.
	 */
	public static Date parseDate(String dateStr, String format) {
		Date date = null;
		try {
			DateFormat df = formatCache.get(format);
			if (df == null) {
				df = DEFAULT_FORMAT;
			}

			synchronized (df) {
				date = df.parse(dateStr);
			}
		} catch (ParseException e) {
		}
		return date;
	}

	public static boolean isSameDay(Date date, Date otherDate) {
		// Compares calendar days in the default time zone. A new formatter is made each call, so
		// no lock is needed here.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = dateFormat.format(date);
		String otherDateStr = dateFormat.format(otherDate);
		return dateStr.equals(otherDateStr);
	}
}
