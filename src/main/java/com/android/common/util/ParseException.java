/*
 * Checked exception with an optional message and no extra state.
 */
package com.android.common.util;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}
}
