/*
 * Date arithmetic and formatting helpers built on Calendar and SimpleDateFormat, with parsing
 * handed to TypeConvert.toDate. Each call builds its own Calendar or formatter, so calls share no
 * state.
 */
package com.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static Date addMinutes(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	public static Date addHours(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * Works on a new Calendar in the default time zone, so the Date passed in is left unchanged.
	 * Overflow carries into larger fields: adding 1 day to 31 January gives 1 February, and a
	 * negative amount moves back.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return cal.getTime();
	}

	public static String fmtDateToStr(Date date, String format) {
		if (date == null)
			return "";
		// Locale.US keeps digits and month names in English whatever the device language is.
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	public static Date string2Date(String value) {
		return TypeConvert.toDate(value);
	}
}
