/*
 * Base receiver that decodes the upload broadcasts into typed callbacks, and subclasses override
 * the empty hooks they need. Every intent carries the item id. Progress intents add a percentage,
 * and finish intents add a status and the server-side video id.
 */
package com.symedex.fubalytics.sync.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symedex.fubalytics.utils.LogUtils;

public class UploadReceiver extends BroadcastReceiver {
    public static final String ACTION_UPDATE_PROGRESS = "com.symedex.fubalytics.action.UPDATE_PROGRESS";
	public static final String ACTION_STARTED = "com.symedex.fubalytics.action.STARTED";
	public static final String ACTION_FINISHED = "com.symedex.fubalytics.action.FINISHED";
	public static final String ACTION_CANCELED = "com.symedex.fubalytics.action.CANCELED";

	public static final String EXTRA_ITEM_ID = "com.symedex.fubalytics.extra.itemid";
	public static final String EXTRA_PROGRESS = "com.symedex.fubalytics.extra.progress";
	public static final String EXTRA_STATUS = "com.symedex.fubalytics.extra.status";
	public static final String EXTRA_VIDEO_ID = "com.symedex.fubalytics.extra.videoid";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			long itemId = intent.getLongExtra(EXTRA_ITEM_ID, 0);
			if (ACTION_UPDATE_PROGRESS.equals(action)) {
				int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
				onProgress(itemId, progress);
			} else if (ACTION_STARTED.equals(action)) {
				onStart(itemId);
			} else if (ACTION_FINISHED.equals(action)) {
				// A finish broadcast without a status reads as STATUS_UNKNOWN. The service's
				// offline broadcast carries no video id, so onFinish gets 0 for it.
				int status = intent.getIntExtra(EXTRA_STATUS,	UploadInfo.STATUS_UNKNOWN);
				long videoId = intent.getLongExtra(EXTRA_VIDEO_ID, 0);
				onFinish(itemId, status, videoId);
			}
			else if (ACTION_CANCELED.equals(action)) {
				LogUtils.LOGI(LogUtils.makeLogTag(UploadReceiver.class), "received cancel broadcast");
				onCancel(itemId);
			}
		}
	}

	/**
	 * Progress is a whole percentage from 0 to 100, truncated by the sender's integer division.
	 */
	public void onProgress(long itemId, int progress) {
	}

	public void onStart(long itemId) {
	}
	public void onCancel(long itemId) {
	}
	/**
	 * uploadedApiId is the id from the server reply, or 0 when the upload failed or never ran.
	 */
	public void onFinish(long itemId, int status, long uploadedApiId) {
	}
}
