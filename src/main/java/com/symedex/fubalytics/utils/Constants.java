/*
 * Holds shared constant values: the action string for error broadcasts, a development flag that is
 * off, and web address strings used elsewhere.
 */
package com.symedex.fubalytics.utils;

public class Constants {

    public static final String ACTION_ERROR = "com.symedex.fubalytics.action.ACTION_ERROR_RECEIVED";
    public static final boolean DEV = false;

    public static final String REGISTRATION_DONE_URL = "http://sports-video.example/profile/addresses/new";
    public static final String COOKIES_URL = "sports-video.example";
    public static final String STORAGE_URL = "https://sports-video.example/profile/billing?auth_token=%1$s";
}
