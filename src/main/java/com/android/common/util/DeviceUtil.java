/*
 * Reads the device's ANDROID_ID from Android secure settings.
 */
package com.android.common.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

	public static String GetDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null id becomes "", so callers get a string, not null.
		return id == null ? "" : id;
	}
}
