/*
 * Swipe callbacks for the upload queue list rows. Swiping a row in hides its waiting and retry
 * icons. Swiping it out restores the icons from the video's status, which it reads through the
 * activity's adapter.
 */
package com.symedex.fubalytics.ui;

import android.view.View;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.utils.SwipeTouchListListener;

class UploadQueueDismissCallbacks implements SwipeTouchListListener.DismissCallbacks {

	final UploadQueueActivity activity;

	UploadQueueDismissCallbacks(UploadQueueActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean canDismiss(int position) {
		// Every row can be swiped, whatever its status.
		return true;
	}

	@Override
	public void onSwipeIn(View view, int position) {
		view.findViewById(R.id.video_upload_status_waiting_imageview).setVisibility(View.GONE);
		// The delete icon is not changed here.
		view.findViewById(R.id.video_upload_retry_imageview).setVisibility(View.GONE);
	}

	@Override
	public void onSwipeOut(View view, int position) {
		UploadQueueVideo video = activity.mUploadQueueVideosAdapter.getItem(position);

		// UPLOADED hides all three icons, FAILED shows only retry, and ADDED_TO_QUEUE shows only
		// waiting. Any other status, such as UPLOADING or NONE, leaves the icons as onSwipeIn set
		// them.
		if (video.getStatus() == VideoEnums.UploadQueueStatus.UPLOADED) {
			view.findViewById(R.id.video_upload_status_waiting_imageview).setVisibility(View.GONE);
			view.findViewById(R.id.video_upload_retry_imageview).setVisibility(View.GONE);
			view.findViewById(R.id.video_upload_delete_imageview).setVisibility(View.GONE);
		} else if (video.getStatus() == VideoEnums.UploadQueueStatus.FAILED) {
			view.findViewById(R.id.video_upload_status_waiting_imageview).setVisibility(View.GONE);
			view.findViewById(R.id.video_upload_retry_imageview).setVisibility(View.VISIBLE);
			view.findViewById(R.id.video_upload_delete_imageview).setVisibility(View.GONE);
		} else if (video.getStatus() == VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE) {
			view.findViewById(R.id.video_upload_status_waiting_imageview).setVisibility(View.VISIBLE);
			view.findViewById(R.id.video_upload_retry_imageview).setVisibility(View.GONE);
			view.findViewById(R.id.video_upload_delete_imageview).setVisibility(View.GONE);
		}
	}
}
