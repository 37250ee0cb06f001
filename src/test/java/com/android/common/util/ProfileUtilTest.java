/*
 * Checks under Robolectric that ProfileUtil stores string values by key and reads them back, and
 * that getIntValue returns the caller's default whenever the stored value is missing or is not a
 * whole number.
 */
package com.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileUtilTest {

	@Test
	public void valuesAreKeptAndReadBack() {
		Context context = TestSupport.context();
		// A fresh test application has stored nothing under dbpath, so the first read gives null
		// rather than an empty string.
		assertNull(ProfileUtil.getValue(context, "dbpath"));
		ProfileUtil.updateValue(context, "dbpath", "/data/ttexam/");
		assertEquals("/data/ttexam/", ProfileUtil.getValue(context, "dbpath"));
	}

	@Test
	public void intValueFallsBackToTheDefault() {
		Context context = TestSupport.context();
		// A missing key, an empty string and "abc" each give back the default 7; only the parsable
		// "42" replaces it.
		assertEquals(Integer.valueOf(7), ProfileUtil.getIntValue(context, "count", 7));
		ProfileUtil.updateValue(context, "count", "");
		assertEquals(Integer.valueOf(7), ProfileUtil.getIntValue(context, "count", 7));
		ProfileUtil.updateValue(context, "count", "abc");
		assertEquals(Integer.valueOf(7), ProfileUtil.getIntValue(context, "count", 7));
		ProfileUtil.updateValue(context, "count", "42");
		assertEquals(Integer.valueOf(42), ProfileUtil.getIntValue(context, "count", 7));
	}
}
