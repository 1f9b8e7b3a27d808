package com.symedex.fubalytics;

import android.app.Application;

import com.symedex.fubalytics.utils.Utils;

/**
 * Gives the helpers the application context before any screen, service or provider call runs.
 */
public class FubalyticsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setContext(this);
    }
}
