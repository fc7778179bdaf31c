/*
 * Sends all logging through the static DEBUG flag and writes at error level under one tag. isDEBUG
 * also lets AdManager replace real ads with immediate callbacks.
 */
package com.belvalor.sdk;

import android.util.Log;

/**
 * 日志打印
 */
public final class Logger {
    private static final String TAG = "pickle_log";

    private static boolean DEBUG;

    public  static void init(){

    }

    public static void log(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void log(Throwable throwable) {
        if (DEBUG) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
    }
}
