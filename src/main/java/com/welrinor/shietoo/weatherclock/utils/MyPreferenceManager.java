/*
 * Thin wrappers over the default SharedPreferences, each fetching it anew per call.
 */
package com.welrinor.shietoo.weatherclock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreferenceManager {

    /**
     * Writes with apply(), so the value is visible at once in memory while the disk write finishes
     * in the background.
     */
    public static void setFirstVisit(Context c, String key, boolean s) {
        SharedPreferences app_preferences =
                PreferenceManager.getDefaultSharedPreferences(c);
        app_preferences.edit().putBoolean(key, s).apply();
    }

    /**
     * Returns true for a key never written, so a first launch reads as a first visit until
     * setFirstVisit stores false.
     */
    public static boolean getFirstVisit(Context c, String key) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(c);
        return app_preferences.getBoolean(key, true);
    }

    public static void setString(Context c, String key, String s) {
        SharedPreferences app_preferences =
                PreferenceManager.getDefaultSharedPreferences(c);
        app_preferences.edit().putString(key, s).apply();
    }

    public static String getString(Context c, String key) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // An unset key yields "", so callers cannot tell a missing value from a stored empty
        // string.
        return app_preferences.getString(key, "");
    }

    public static void setint(Context c, String key, int i) {
        SharedPreferences app_preferences =
                PreferenceManager.getDefaultSharedPreferences(c);
        app_preferences.edit().putInt(key, i).apply();
    }

    public static int getInt(Context c, String key) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // An unset key reads as 0, which is indistinguishable from a stored zero.
        return app_preferences.getInt(key, 0);
    }


}
