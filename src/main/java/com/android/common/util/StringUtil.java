package com.android.common.util;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	// Doubles single quotes so the text can sit inside a quoted SQL literal.
	public static String RepairStringInSQL(String value) {
		if (value == null)
			return "";
		return value.replace("'", "''");
	}
}
