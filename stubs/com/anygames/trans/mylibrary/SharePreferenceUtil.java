// Stand-in for the helper library's com.anygames.trans.mylibrary.SharePreferenceUtil (SharedPreferences).
package com.anygames.trans.mylibrary;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreferenceUtil {
    private static SharedPreferences preferences;

    private SharePreferenceUtil() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("anygames", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }
}
