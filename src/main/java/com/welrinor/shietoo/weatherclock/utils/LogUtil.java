/*
 * Error-level logging that is switched on only by the isDev flag.
 */
package com.welrinor.shietoo.weatherclock.utils;

public class LogUtil {
    /**
     * Stays false here, so both overloads print nothing.
     */
    private static boolean isDev = false;
    private static final String APP_TAG = "aaa";

    public static void logString(String s){
        if (isDev) {
            android.util.Log.e(APP_TAG, s);
        }
    }

    public static void logString(String tag, String s){
        if (isDev) {
            android.util.Log.e(tag, s);
        }
    }
}
