/*
 * Persists string settings in a private SharedPreferences file whose name is
 * ReleaseDataBase.DATABASE_SUBPATH followed by profileDatabase, which gives "ttexam_profile".
 * getValue reads a raw string, getIntValue parses it with a fallback, and updateValue writes it.
 */
package com.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.db.ReleaseDataBase;

/**
 * 保存一些需要持久化或交Activity共享的值
 */
public class ProfileUtil {

    private static final String TAG = "ProfileUtil";

    /**
     * Non-final; changing it or DATABASE_SUBPATH points to a different preferences file, so values
     * saved earlier are no longer found.
     */
    public static String profileDatabase = "_profile";

    // 取得设置内容
    public static String getValue(Context context, String itemName) {
        SharedPreferences preferences = context
                .getSharedPreferences(ReleaseDataBase.DATABASE_SUBPATH + profileDatabase,
                        Context.MODE_PRIVATE);
        // Returns null when the item was never stored.
        return preferences.getString(itemName, null);
    }

    // 取得int的设置
    public static Integer getIntValue(Context context, String itemName,
            int defaultValue) {
        String tmp = getValue(context, itemName);
        if (StringUtil.isEmpty(tmp)) {
            // A missing or empty value gives the default; any other string goes to
            // TypeConvert.ToInt with the same default.
            return defaultValue;
        } else {
            return TypeConvert.ToInt(tmp, defaultValue);
        }
    }

    // 更新设置内容
    public static void updateValue(Context context, String itemName,
            String itemValue) {
        SharedPreferences preferences = context
                .getSharedPreferences(ReleaseDataBase.DATABASE_SUBPATH + profileDatabase,
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(itemName, itemValue);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
}
