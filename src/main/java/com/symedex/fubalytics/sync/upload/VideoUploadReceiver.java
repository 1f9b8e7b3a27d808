/*
 * Keeps a shared map from upload-queue item id to the row widgets that show that item's upload,
 * and updates those widgets as upload callbacks arrive. Screens register widgets through the set
 * methods, which create the map entry on first use; the progress, finish and cancel callbacks then
 * look the entry up by id and skip ids that have none. Start writes UPLOADING to the database for
 * any item, while cancel writes ADDED_TO_QUEUE only for an item that has an entry. Finish and
 * cancel drop the entry, so widgets must be registered again before a later upload of the same
 * item is shown.
 */
package com.symedex.fubalytics.sync.upload;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.VideoEnums.UploadQueueStatus;
import com.symedex.fubalytics.utils.LogUtils;

import java.util.HashMap;

public class VideoUploadReceiver extends UploadReceiver {
    public static final String TAG = LogUtils.makeLogTag(VideoUploadReceiver.class);

    private Context mContext;
    /**
     * Static, so every receiver instance and the static urgentlySetUploadAsStarted share one map;
     * an entry made through one instance is seen by callbacks on another.
     */
    private static volatile HashMap<Long, UploadViews> mUploadList = new HashMap<Long, UploadViews>(8);
    private Handler mHandler;

    public VideoUploadReceiver(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    /**
     * Updates the registered widgets, if any, and then marks the item UPLOADING in the database;
     * the status write happens even when the item has no entry.
     */
    @Override
    public void onStart(long itemId) {
        super.onStart(itemId);

        showUploadProgress(itemId);
        UploadStatusUtils.getInstance().setVideoStatus(itemId, UploadQueueStatus.UPLOADING);
    }

    /**
     * Switches a row to its in-progress look: cancel shown, start button and result text hidden,
     * bar visible. Nothing changes unless a progress bar is registered for the item; the buttons
     * and text are each optional.
     */
    public void showUploadProgress(long itemId) {
        if (mUploadList.containsKey(itemId)) {
            ProgressBar progressBar = mUploadList.get(itemId).getUploadProgressBar();
            mUploadList.get(itemId).getWaitingStatusImageView();
            if (progressBar != null) {
                if(mUploadList.get(itemId).getCancelButton() != null) {
                    mUploadList.get(itemId).getCancelButton().setVisibility(View.VISIBLE);
                }
                if(mUploadList.get(itemId).getStartButton() != null) {
                    mUploadList.get(itemId).getStartButton().setVisibility(View.GONE);
                }
                if(mUploadList.get(itemId).getUploadSuccessTextView() != null) {
                    mUploadList.get(itemId).getUploadSuccessTextView().setVisibility(View.GONE);
                }

                LogUtils.LOGE(TAG, "showUploadProgress itemId: " + itemId + "; " + progressBar.toString());
                progressBar.setVisibility(View.VISIBLE);
                // The bar only moves forward: with the bar at 40 and a stored value of 35 it stays
                // at 40; with a stored 55 it moves to 55.
                if (mUploadList.get(itemId).getProgressValue() > progressBar.getProgress()) {
                    progressBar.setProgress(mUploadList.get(itemId).getProgressValue());
                }
            }
        }
    }

    @Override
    public void onProgress(long itemId, int percent) {
        super.onProgress(itemId, percent);
        if (mUploadList.containsKey(itemId)) {
            ProgressBar progressBar = mUploadList.get(itemId).getUploadProgressBar();
            // A negative percent leaves the stored value and the widgets unchanged and is only
            // logged.
            if (percent >= 0) {
                mUploadList.get(itemId).setProgressValue(percent);
                showUploadProgress(itemId);
            }

            LogUtils.LOGE(TAG, "[Upload progress][Percent]: " + percent + "%");
        }
    }

    @Override
    public void onFinish(long itemId, int resultCode, long videoId) {
        super.onFinish(itemId, resultCode, videoId);
        if (mUploadList.containsKey(itemId)) {
            ProgressBar progressBar = mUploadList.get(itemId).getUploadProgressBar();
            TextView uploadSuccessText = mUploadList.get(itemId).getUploadSuccessTextView();
            Button cancelUploadBtn = mUploadList.get(itemId).getCancelButton();
            Button startUploadBtn = mUploadList.get(itemId).getStartButton();

            // Provided a progress bar is registered, result code 0 shows the success text, and 1
            // shows the failure text, re-shows the start button and resets the bar to 0; any other
            // code leaves the widgets as they are. In every case the entry is removed below.
            if (resultCode == 0 ||
                    resultCode == 1) {
                // Update View
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);

                    if (resultCode == 0) {
                        cancelUploadBtn.setVisibility(View.GONE);
                        uploadSuccessText.setText(R.string.video_uploaded_successfully);
                        uploadSuccessText.setVisibility(View.VISIBLE);
                        startUploadBtn.setVisibility(View.GONE);
                    } else if (resultCode != 2) {
                        startUploadBtn.setVisibility(View.VISIBLE);
                        cancelUploadBtn.setVisibility(View.GONE);
                        uploadSuccessText.setText(R.string.video_uploaded_failed);
                        uploadSuccessText.setVisibility(View.VISIBLE);

                        progressBar.setProgress(0);
                    }
                }
            }

            // After removal, further progress calls for this id are ignored and isUploadStarted
            // returns false until widgets or a value are set again.
            mUploadList.remove(itemId);
        }
    }

    @Override
    public void onCancel(long itemId) {
        super.onCancel(itemId);
        if(mUploadList.containsKey(itemId)) {
            // Puts a cancelled item back to ADDED_TO_QUEUE, the status
            // UploadStatusUtils.startUploads queries for; items with no entry keep their database
            // status.
            UploadStatusUtils.getInstance().setVideoStatus(itemId, UploadQueueStatus.ADDED_TO_QUEUE);
            mUploadList.remove(itemId);
        }
    }

    /**
     * Needs no receiver instance; setting the value to 0 makes isUploadStarted true for the item
     * before any progress event arrives.
     */
    public static void urgentlySetUploadAsStarted(long itemId) {
        if(mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }
        mUploadList.get(itemId).setProgressValue(0);
    }

    /**
     * True only while the stored value is in 0..99: a new entry holds -1 (false), 0 after
     * urgentlySetUploadAsStarted (true), 100 at full progress (false).
     */
    public boolean isUploadStarted(long itemId) {
        return mUploadList.containsKey(itemId) &&
                mUploadList.get(itemId).getProgressValue() < 100 &&
                mUploadList.get(itemId).getProgressValue() >= 0;
    }

    /**
     * This and each registration method below create an empty entry on first use, so widgets can
     * be attached before or after the upload starts, in any order.
     */
    public void setUploadProgressbar(long itemId, ProgressBar pb) {
        if (mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }

        LogUtils.LOGE(TAG, "setUploadProgressbar itemId: " + itemId + "; " + pb.toString());
        mUploadList.get(itemId).setUploadProgressBar(pb);
    }

    public void setUploadSuccessTextView(long itemId, TextView tv) {
        if (mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }
        mUploadList.get(itemId).setUploadSuccessTextView(tv);
    }

    public void setWaitingStatusImageView(long itemId, ImageView iv) {
        if (mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }
        mUploadList.get(itemId).setWaitingStatusImageView(iv);
    }

    public void setStartButton(long itemId, Button startBtn) {
        if (mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }
        mUploadList.get(itemId).setStartButton(startBtn);
    }

    public void setCancelButton(long itemId, Button cancelBtn) {
        if (mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }
        mUploadList.get(itemId).setCancelButton(cancelBtn);
    }

    public void setProgressValue(long itemId, int progressValue) {
        if (mUploadList.containsKey(itemId) == false) {
            mUploadList.put(itemId, new UploadViews());
        }
        mUploadList.get(itemId).setProgressValue(progressValue);
    }

    /**
     * Per-item holder for the registered widgets and the last progress percent; any widget stays
     * null when it was never registered.
     */
    private static class UploadViews {
        private ProgressBar mUploadProgressBar;
        /**
         * -1 marks an item with no progress recorded yet, which isUploadStarted treats as not
         * started.
         */
        private int mProgressValue = -1;
        private TextView mUploadSuccessTextView;
        private ImageView mWaitingStatusImageView;
        private Button mStartButton;
        private Button mCancelButton;

        public UploadViews() {}

        public ProgressBar getUploadProgressBar() {
            return mUploadProgressBar;
        }

        public void setUploadProgressBar(ProgressBar mUploadProgressBar) {
            this.mUploadProgressBar = mUploadProgressBar;
        }

        public int getProgressValue() {
            return mProgressValue;
        }

        public void setProgressValue(int mProgressValue) {
            this.mProgressValue = mProgressValue;
        }

        public TextView getUploadSuccessTextView() {
            return mUploadSuccessTextView;
        }

        public void setUploadSuccessTextView(TextView mUploadSuccessTextView) {
            this.mUploadSuccessTextView = mUploadSuccessTextView;
        }

        public ImageView getWaitingStatusImageView() {
            return mWaitingStatusImageView;
        }

        public void setWaitingStatusImageView(ImageView mWaitingStatusImageView) {
            this.mWaitingStatusImageView = mWaitingStatusImageView;
        }

        public Button getStartButton() {
            return mStartButton;
        }

        public void setStartButton(Button mStartButton) {
            this.mStartButton = mStartButton;
        }

        public Button getCancelButton() {
            return mCancelButton;
        }

        public void setCancelButton(Button mCancelButton) {
            this.mCancelButton = mCancelButton;
        }
    }
}
