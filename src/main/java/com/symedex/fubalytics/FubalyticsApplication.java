package com.symedex.fubalytics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.symedex.fubalytics.sync.upload.UploadStatusUtils;
import com.symedex.fubalytics.utils.Utils;

/**
 * Gives the helpers the application context before any screen, service or provider call runs,
 * and starts or pauses the uploads whenever the connectivity changes.
 */
public class FubalyticsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setContext(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UploadStatusUtils.startOrStopUploads();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
