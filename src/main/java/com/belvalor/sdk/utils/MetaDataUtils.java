/*
 * Reads configuration values from the app's own manifest meta-data. Each typed getter asks the
 * PackageManager for this package's ApplicationInfo with meta-data included, and returns the value
 * under the key. If the key is absent or the lookup throws, it logs the error and returns a
 * default of 0, 0L, "" or false. The named getters wrap these for fixed keys, and the string ones
 * strip "meta_" from the result.
 */
package com.belvalor.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belvalor.sdk.Logger;

public class MetaDataUtils {
    public static final String APP_KEY = "APP_KEY";
    public static final String GAME_ID = "GAME_ID";
    public static final String POS_ID_REWARD = "POS_ID_REWARD";
    public static final String POS_ID_FULLSCREEN = "POS_ID_FULLSCREEN";
    public static final String POS_ID_INTER = "POS_ID_INTER";
    public static final String TIMER_AD_DELAY = "TIMER_AD_DELAY";
    public static final String TIMER_AD_TYPE = "TIMER_AD_TYPE";

    public static String getAppKey(Context context) {
        // Removes every occurrence of "meta_", not only a leading one, so "meta_abc" becomes
        // "abc". The replace call never sees null because getStringValue returns "" on a missing
        // key or failed lookup.
        return getStringValue(context, APP_KEY).replace("meta_","");
    }

    public static String getGameId(Context context) {
        return getStringValue(context, GAME_ID).replace("meta_","");
    }

    /**
     * A result of 0 can mean the key is absent, the lookup failed or 0 was configured, and callers
     * cannot tell these apart.
     */
    public static int getRewardPosId(Context context) {
        return getIntValue(context, POS_ID_REWARD);
    }

    public static int getFullscreenPosId(Context context) {
        return getIntValue(context, POS_ID_FULLSCREEN);
    }

    public static int getInterPosId(Context context) {
        return getIntValue(context, POS_ID_INTER);
    }

    public static int getTimerAdDelay(Context context) {
        return getIntValue(context, TIMER_AD_DELAY);
    }

    public static int getTimerAdType(Context context) {
        return getIntValue(context, TIMER_AD_TYPE);
    }

    public static int getIntValue(Context mContext, String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt(key, 0);
        } catch (Throwable e) {
            Logger.log(e);
        }

        return 0;
    }

    public static long getLongValue(Context mContext, String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getLong(key, 0L);
        } catch (Throwable e) {
            Logger.log(e);
        }

        return 0L;
    }

    public static String getStringValue(Context mContext, String key) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key, "");
        } catch (Throwable e) {
            Logger.log(e);
        }

        return "";
    }

    public static boolean getBooleanValue(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // False is returned both for a missing key and for a failed lookup.
            return appInfo.metaData.getBoolean(key, false);
        } catch (Throwable e) {
            Logger.log(e);
        }

        return false;
    }
}
