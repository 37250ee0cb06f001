/*
 * Forgiving conversions from text. Numbers and booleans fall back to a default instead of
 * throwing, and dates are tried against a few fixed patterns. Date, double and Bitmap values are
 * turned back into text or bytes. Date text goes through toDate and is then re-formatted with a
 * Locale.US SimpleDateFormat.
 */
package com.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TypeConvert {

	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Each pattern has to consume the whole text, so "2012-05-01 08:30" fails the first pattern
	 * and matches the second.
	 */
	private static final String[] DATE_FORMATS = { DATETIME_FORMAT,
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static int ToInt(String value) {
		return ToInt(value, 0);
	}

	/**
	 * The text is trimmed first. Anything that is not a plain int falls back to the default:
	 * ToInt(" 42 ", -1) is 42, while ToInt("4.2", -1) and ToInt("99999999999", -1) are both -1.
	 */
	public static int ToInt(String value, int defaultValue) {
		if (value == null)
			return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Same rules as ToInt, with 0 as the fallback.
	 */
	public static long ToLng(String value) {
		if (value == null)
			return 0;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean toBool(String value) {
		if (value == null)
			return false;
		String s = value.trim();
		// Only "1" or "true" in any letter case gives true; "yes", "0" and "" give false.
		return s.equals("1") || s.equalsIgnoreCase("true");
	}

	public static double toDouble(String value) {
		if (value == null)
			return 0;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd", and the ISO form
	 * "yyyy-MM-ddTHH:mm:ss" (a fraction or zone after the seconds is dropped). Null when it can not.
	 */
	public static Date toDate(String value) {
		if (value == null)
			return null;
		String s = value.trim();
		if (s.length() == 0)
			return null;
		// ISO example: "2012-05-01T08:30:00.123+08:00" has 'T' at index 10. It is cut to 19
		// characters, and the T becomes a space, giving "2012-05-01 08:30:00".
		boolean iso = s.length() > 10 && s.charAt(10) == 'T';
		// Cutting at 19 characters drops a ".5" fraction from the space form too, e.g. "2012-05-01
		// 08:30:00.5".
		if (s.length() > 19 && (iso || s.charAt(19) == '.'))
			s = s.substring(0, 19);
		if (iso)
			s = s.substring(0, 10) + " " + s.substring(11);
		for (String format : DATE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			// Strict parsing rejects impossible dates such as "2012-02-30" instead of rolling them
			// into March.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(s, pos);
			// The index check rejects trailing text: for "2012-05-01abc" the last pattern stops at
			// index 10 of 13, so the result is null.
			if (date != null && pos.getIndex() == s.length())
				return date;
		}
		return null;
	}

	public static String toDateString(String value, String format) {
		return toDateString(toDate(value), format);
	}

	private static String toDateString(Date value, String format) {
		// A null or unparseable date gives "" rather than throwing.
		if (value == null)
			return "";
		return new SimpleDateFormat(format, Locale.US).format(value);
	}

	public static String toDateTimeString(String value) {
		return toDateString(toDate(value), DATETIME_FORMAT);
	}

	public static String toDateTimeString(Date value) {
		return toDateString(value, DATETIME_FORMAT);
	}

	public static String toString(String value) {
		return value == null ? "" : value;
	}

	public static String toString(double value, String pattern) {
		// US symbols make '.' the decimal separator on every device, e.g. toString(3.5, "0.00")
		// gives "3.50".
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US))
				.format(value);
	}

	public static byte[] BitmapToBytes(Bitmap bmp, String extname) {
		if (bmp == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100, with the same extension rule as ImageUtil, where anything other than jpg or
		// jpeg gives PNG.
		bmp.compress(ImageUtil.getCompressFormat(extname), 100, out);
		return out.toByteArray();
	}

	public static Bitmap BytesToBimap(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		// decodeByteArray returns null for bytes it cannot decode, so both bad and empty input
		// give null.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
