/*
 * Static helpers built around one stored application context: the network checks read the
 * connectivity service through it, while the broadcast and exception helpers take their target as
 * an argument. setContext must run before getContext, isOnline or isNetworkGood are relied on,
 * because the network checks call into the stored context.
 */
package com.symedex.fubalytics.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.symedex.fubalytics.sync.upload.UploadReceiver;

public class Utils {
    private static final String TAG = LogUtils.makeLogTag(Utils.class);

    private static Context mContext;

    /**
     * Called once by the application, so every helper can reach the application context.
     */
    public static void setContext(Context context) {
        // Storing the application context, not the one passed in, keeps an activity handed here
        // from being held by this static field.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Any connected network counts here, whatever its type; with no active network the answer is
     * false.
     */
    public static boolean isOnline() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * A good network is a connected Wi-Fi network.
     */
    public static boolean isNetworkGood() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork() {
        // Throws NullPointerException if setContext has not run yet, since mContext is still null.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static void registerUploadReceiver(Context context, UploadReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UploadReceiver.ACTION_STARTED);
        filter.addAction(UploadReceiver.ACTION_UPDATE_PROGRESS);
        filter.addAction(UploadReceiver.ACTION_FINISHED);
        filter.addAction(UploadReceiver.ACTION_CANCELED);
        // The receiver hears only these four upload actions, and only broadcasts sent through the
        // in-process LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Logs an uncaught exception of the given thread before handing it to the default handler.
     */
    public static void setUncaughtExHandler(Thread thread) {
        // The default handler is captured now, so one installed later is not the one delegated to;
        // when none exists, the exception is only logged.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogUtils.LOGE(TAG, "Uncaught exception in " + t.getName(), e);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }
}
