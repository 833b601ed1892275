/*
 * Preference keys, the permission request code and MyEvent codes; the two zero codes are used in
 * separate places and never compared.
 */
package com.welrinor.shietoo.weatherclock;

public class Constants {
    public static final String LANGUAGE_INDEX = "pref_language_index";
    public static final String PREF_HISTORY_TEXT = "pref_history_text";

    public static final int PERMISSION_REQUEST_CODE = 0;
    public static final int ADD_NEW_SONG_ITEM = 0;
    public static final int PLAY_SONG = 1;
}
