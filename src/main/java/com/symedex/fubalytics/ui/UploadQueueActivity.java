/*
 * Sends the user straight to UploadVideoActivity and closes itself in onCreate. The rest of the
 * class is a flat upload-queue screen. A cursor loader reads upload_queue_videos rows, newest
 * first, into the list adapter. Each resume registers an upload receiver and a connectivity
 * receiver and restarts the load, and each pause unregisters both receivers. Adapter callbacks
 * handle two actions: delete removes the queue row, its tag rows, any running upload and the video
 * file, and retry re-queues an item.
 */
package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.ListView;

import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.provider.projections.QueryUploadQueueVideos;
import com.symedex.fubalytics.sync.upload.UploadServiceHelper;
import com.symedex.fubalytics.sync.upload.UploadStatusUtils;
import com.symedex.fubalytics.sync.upload.VideoUploadReceiver;
import com.symedex.fubalytics.ui.adapter.UploadQueueVideosAdapter;
import com.symedex.fubalytics.utils.SettingsUtils;
import com.symedex.fubalytics.utils.Utils;

import java.io.File;
import java.util.List;

public class UploadQueueActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, UploadQueueVideosAdapter.OnDeleteItemListener, UploadQueueVideosAdapter.OnRetryItemListener {

	/**
	 * Only this id is matched in onCreateLoader and onLoadFinished; any other id makes
	 * onCreateLoader return null.
	 */
	private static final int LOADER_UPLOAD_QUEUE_VIDEOS = 1;
	private static final int LOADER_TAGS_FOR_UPLOAD_QUEUE_VIDEOS = 2;

	UploadQueueVideosAdapter mUploadQueueVideosAdapter;
	private ListView mListView;

	private VideoUploadReceiver mUploadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The queue screen now forwards to the per-game upload screen
		startActivity(new Intent(UploadQueueActivity.this, UploadVideoActivity.class));
		// Finishing right after starting the new screen keeps this activity off the back stack, so
		// Back from UploadVideoActivity does not land here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This registration is paired with the unregistering in onPause, so the receivers are
		// active only while the screen is in the foreground.
		Utils.registerUploadReceiver(this, mUploadReceiver);

		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mConnectivityActionReceiver , intentFilter);

		// Restarting rather than initialising discards any earlier cursor, so every return to the
		// screen reloads the queue.
		restartLoader();
	}

	@Override
	protected void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadReceiver);

		unregisterReceiver(mConnectivityActionReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void restartLoader() {
		getLoaderManager().restartLoader(LOADER_UPLOAD_QUEUE_VIDEOS, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		switch (id) {
			case LOADER_UPLOAD_QUEUE_VIDEOS:
				// Sorting by _id descending puts the most recently queued video first.
				loader = new CursorLoader(Utils.getContext(), FubalyticsContract.UploadQueueVideos.CONTENT_URI, QueryUploadQueueVideos.PROJECTION_SIMPLE, null, null, "upload_queue_videos._id DESC");
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// A null or already closed cursor is ignored, so the adapter keeps whatever it showed
		// before.
		if (cursor == null || cursor.isClosed()) {
			return;
		}

		switch (cursorLoader.getId()) {
			case LOADER_UPLOAD_QUEUE_VIDEOS:
				List<UploadQueueVideo> uploadQueueVideos = DatabaseHelper.getInst().getUploadQueueVideosForCursor(cursor);

				// Clearing first makes each load replace the list instead of appending to it.
				mUploadQueueVideosAdapter.clear();

				if (uploadQueueVideos != null) {
					mUploadQueueVideosAdapter.addAll(uploadQueueVideos);
					mUploadQueueVideosAdapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		loader.reset();
	}

	@Override
	public void onDelete(int position) {
		UploadQueueVideo uploadQueueVideo = mUploadQueueVideosAdapter.getItem(position);

		// The tag rows are keyed by video_id_hash, which is matched here against the same id as
		// the queue row.
		getContentResolver().delete(FubalyticsContract.UploadQueueVideos.CONTENT_URI, "id=?", new String[] { uploadQueueVideo.getId() + "" });
		getContentResolver().delete(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, "video_id_hash=?", new String[] { uploadQueueVideo.getId() + "" });

		// Only an uploading or queued item is handed to cancelUpload. An uploaded or failed item
		// just loses its rows and file.
		if (uploadQueueVideo.getStatus() == VideoEnums.UploadQueueStatus.UPLOADING || uploadQueueVideo.getStatus() == VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE) {
			UploadServiceHelper.cancelUpload(uploadQueueVideo.getId());
		}

		// A failure while deleting the file is only printed. The rows are already gone, so the
		// item is still removed from the list below.
		try {
			File file = new File(uploadQueueVideo.getFilePath());

			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mUploadQueueVideosAdapter.remove(uploadQueueVideo);
		mUploadQueueVideosAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRetry(int position) {
		UploadQueueVideo uploadQueueVideo = mUploadQueueVideosAdapter.getItem(position);

		// The status is set on the in-memory item so the row redraws at once. It is also stored
		// through UploadStatusUtils for the upload side.
		uploadQueueVideo.setStatus(VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE);
		UploadStatusUtils.getInstance().setVideoStatus(uploadQueueVideo.getId(), VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE);

		// The upload starts now when the Wi-Fi-only setting is off or isNetworkGood() is true.
		// Otherwise the item stays ADDED_TO_QUEUE.
		if (!SettingsUtils.onlyUseWiFi() || Utils.isNetworkGood())
			UploadServiceHelper.uploadItem(uploadQueueVideo.getId());

		mUploadQueueVideosAdapter.notifyDataSetChanged();
	}

	/**
	 * On a connectivity change the reload waits 1000 ms, posted through a Handler on the thread
	 * that received the broadcast.
	 */
	private BroadcastReceiver mConnectivityActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						restartLoader();
					}
				}, 1000);
			}
		}
	};
}
