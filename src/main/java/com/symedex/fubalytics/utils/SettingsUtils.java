/*
 * Reads user settings from the default shared preferences: the video quality, stored as a string
 * and parsed to a VIDEO_QUALITY constant with medium as default, and a Wi-Fi-only flag that
 * defaults to true.
 */
package com.symedex.fubalytics.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsUtils {

    public static final int VIDEO_QUALITY_LOW = 0;
    public static final int VIDEO_QUALITY_MEDIUM = 1;
    public static final int VIDEO_QUALITY_HIGH = 2;

    public static int getVideoQuality() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
        // A stored string that is not a number makes parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString("video_quality_list", String.valueOf(VIDEO_QUALITY_MEDIUM)));
    }

    public static boolean onlyUseWiFi() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
        return prefs.getBoolean("only_use_wifi_checkbox", true);
    }
}
