/*
 * Queues upload requests by local item id and runs them one at a time on a single worker thread.
 * Start and cancel commands arrive on the main thread, edit the shared id list under the service's
 * lock, and post a message. Each message makes the worker take the head of the list, load the
 * queued video row, and run an UploadRunnable synchronously. Each handled message calls stopSelf
 * with its start id, so the service stops once the latest command is processed.
 */
package com.symedex.fubalytics.sync.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.utils.Lists;
import com.symedex.fubalytics.utils.LogUtils;
import com.symedex.fubalytics.utils.Utils;

import java.util.List;

public class UploadService extends Service {
	public static final String ACTION_START = "com.symedex.fubalytics.action.start";
	public static final String EXTRA_ITEM = "com.symedex.fubalytics.extra.item";
	public static final String ACTION_CANCEL = "com.symedex.fubalytics.action.cancel";
	private String TAG = LogUtils.makeLogTag(UploadService.class);
	/**
	 * Shared between the main thread, which adds and removes ids, and the worker, which takes the
	 * head; both hold the service's lock while they do.
	 */
	private volatile List<Long> mTimestampsIds = null;
	/**
	 * Assigned on the worker thread and read on the main thread by the cancel branch; it keeps the
	 * last runnable even after that upload has finished.
	 */
	private UploadRunnable mCurrentUpload = null;
	private Looper serviceLooper;
	private ServiceHandler serviceHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		HandlerThread thread = new HandlerThread("UploadService:Worker");
		thread.start();
		Utils.setUncaughtExHandler(thread);
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
		LogUtils.LOGE(TAG, "UploadService created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null) {
				Message msg = serviceHandler.obtainMessage();
				msg.arg1 = startId; 
				if ( ACTION_START.equals(action)) {
					long localId = intent.getLongExtra(EXTRA_ITEM, 0);
					// Id 0 means no id was given, and the command is dropped without posting a
					// message.
					if (localId != 0) {
						synchronized (this) {
							if (mTimestampsIds == null) {
								mTimestampsIds = Lists.newArrayList();
							}
							// A duplicate id is queued once, but each start still posts a message;
							// surplus messages find the list empty and only call stopSelf.
							if (!mTimestampsIds.contains(localId))
								mTimestampsIds.add(localId);
						}
						LogUtils.LOGE(TAG, "Uploading " + mTimestampsIds.size() + " items" );
						serviceHandler.sendMessage(msg);
					}
				} else if (ACTION_CANCEL.equals(action)) {
					long localId = intent.getLongExtra(EXTRA_ITEM, 0);
					synchronized (this) {
						if (mTimestampsIds != null && mTimestampsIds.contains(localId))
							mTimestampsIds.remove(localId);
					}
					if (mCurrentUpload != null && mCurrentUpload.getItemId() == localId)
						mCurrentUpload.cancel();
					// The cancel still posts a message, so the worker moves on to the next queued
					// id, if any, and calls stopSelf.
					serviceHandler.sendMessage(msg);
					sendCancelIntent(localId);
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		serviceLooper.quit();
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages carry no item; the worker simply takes the next queued id, so messages and
			// ids need not match one to one.
			processPendingUserCalls();
			stopSelf(msg.arg1);
		}
	}



	private void processPendingUserCalls() {

		long item;
		synchronized (this) {
			if (mTimestampsIds == null || mTimestampsIds.size() == 0)
				return;

			item = mTimestampsIds.get(0);
			mTimestampsIds.remove(item);
		}
		// Connectivity is checked before and again after the database read. In both cases the id
		// has already left the queue and is reported with STATUS_ERROR_NO_INTERNET.
		if (!Utils.isOnline()){
			sendFinishIntent(UploadInfo.STATUS_ERROR_NO_INTERNET, item);
			return;
		}
		
		UploadInfo info = new UploadInfo();
		info.itemId = item;
		info.status = UploadInfo.STATUS_UNKNOWN;

		UploadQueueVideo video = DatabaseHelper.getInst().getUploadQueueVideoById(item);
		// A missing queue row drops the id without any broadcast.
		if (video == null)
			return;

		info.filepath= video.getFilePath();
		info.recording_id= video.getRecordingId();
		info.start_time= video.getStartTime();
		info.game_phase_id= video.getGamePhaseId();

		if (!Utils.isOnline()){
			sendFinishIntent(UploadInfo.STATUS_ERROR_NO_INTERNET, item);
			return;
		}

		mCurrentUpload = new UploadRunnable(this, info);
		// run is called directly, so the upload blocks this worker thread and later commands wait
		// behind it.
		mCurrentUpload.run();
		
	}


	private void sendFinishIntent(int status, long item) {
		Intent finishIntent = new Intent(UploadReceiver.ACTION_FINISHED);
		finishIntent.putExtra(UploadReceiver.EXTRA_ITEM_ID, item);
		finishIntent.putExtra(UploadReceiver.EXTRA_STATUS, status);
		LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
	}

	private void sendCancelIntent(long itemId) {
		Intent intent = new Intent(UploadReceiver.ACTION_CANCELED);
		intent.putExtra(UploadReceiver.EXTRA_ITEM_ID, itemId);
		LogUtils.LOGE(TAG, "sendind cancel broadcast");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		throw new UnsupportedOperationException("Not allowed");
	}
}
