/*
 * Holds UploadQueueVideo items for simple one-line rows and declares the callbacks for deleting
 * and retrying a row by its position.
 */
package com.symedex.fubalytics.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.symedex.fubalytics.model.UploadQueueVideo;

/**
 * The rows of the upload queue list, one per queued clip.
 */
public class UploadQueueVideosAdapter extends ArrayAdapter<UploadQueueVideo> {

    public UploadQueueVideosAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public interface OnDeleteItemListener {
        void onDelete(int position);
    }

    public interface OnRetryItemListener {
        void onRetry(int position);
    }
}
