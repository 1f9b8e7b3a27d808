package com.symedex.fubalytics.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.symedex.fubalytics.R;

/**
 * The video quality and Wi-Fi-only upload settings that SettingsUtils reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
