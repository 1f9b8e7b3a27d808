package com.symedex.fubalytics.utils;

import android.os.Environment;
import android.os.StatFs;

import java.util.Timer;
import java.util.TimerTask;

public class MonitorExternalSpace implements Runnable {

    // region [ Mem Vars ]

    private static long THRESHOLD  = 90;   // in MB
    private static long DELAY  = 5000;   // in MS
    private static final String TAG = LogUtils.makeLogTag(MonitorExternalSpace.class);
    private AlertLowSpaceListener mListener = null;
    private volatile boolean mPauseAlert = false;
    private Timer mTimer = new Timer();

    // endregion

    // region [ Constructor ]

    public MonitorExternalSpace(AlertLowSpaceListener listener) {
        mListener = listener;
    }

    // endregion

    @Override
    public void run() {
        // Checks free space every DELAY ms after an initial DELAY, on the Timer's own thread, so
        // alert() runs off the UI thread.
        mTimer.scheduleAtFixedRate(new TimerTask(){

            @Override
            public void run(){
                if (!mPauseAlert) {
                    long fm = FreeMemory();
                    // Alerts on every check while free space stays at or below THRESHOLD MB, not
                    // only once.
                    if (fm <= THRESHOLD && mListener != null)
                        mListener.alert();
                    LogUtils.LOGI(TAG, fm+"MB free");
                } else {
                    LogUtils.LOGI(TAG, "mes paused");
                }
            }
        }, DELAY, DELAY);
    }

    public void stopTimerTask() {
        // A cancelled Timer cannot be scheduled again, so run() cannot be called after this.
        if (mTimer != null)
            mTimer.cancel();
    }

    public void setPauseAlert(boolean pauseAlert) {
        mPauseAlert = pauseAlert;
    }

    /**
     * Get the available space on external storage.
     *
     * @return External Memory Available in MB
     */
    public long FreeMemory() {
        //Get the stats external memory
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        //Get again to find out how much free space and reduce it to MB.
        return ((long) stat.getAvailableBlocks() * stat.getBlockSize()) >> 20;
    }

    // ---------------------------------------------------------------------------------------------
    // region [ Callback ]
    // ---------------------------------------------------------------------------------------------

    /**
     * Implemented by whoever needs to be notified about low external space
     */
    public interface AlertLowSpaceListener {
        /**
         * Function to call when the external space is low
         */
        void alert();
    }

    // endregion
}
