/*
 * Performs one multipart POST of a video file to the server's videos endpoint and reports its
 * course through local broadcasts and UploadStatusUtils. run marks the item as uploading and
 * announces the start. It then calls runInternal, which holds wake and Wi-Fi locks while the
 * request streams, and whose progress listener feeds byte counts through State into throttled
 * broadcasts. The outcome lands in the shared UploadInfo.status, which run maps to a queue state
 * and a finished or canceled broadcast. cancel is called from another thread and aborts the
 * request in flight.
 */
package com.symedex.fubalytics.sync.upload;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.sync.Api;
import com.symedex.fubalytics.utils.LogUtils;
import com.symedex.fubalytics.utils.UserUtils;
import com.symedex.fubalytics.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class UploadRunnable implements Runnable{
	private static final String TAG = LogUtils.makeLogTag(UploadRunnable.class);
	/**
	 * Progress is broadcast only when more than this many bytes have been sent since the last
	 * broadcast and more than MIN_PROGRESS_TIME milliseconds have passed; both conditions must
	 * hold.
	 */
	public static final int MIN_PROGRESS_STEP = 4096;
	public static final long MIN_PROGRESS_TIME = 1500;

	private Context mContext;
	/**
	 * Cleared when State cannot be built. run then skips the request and reports the status the
	 * service set, STATUS_UNKNOWN, which maps to FAILED.
	 */
	private boolean willRun = true;
	private UploadInfo mInfo;
	private State mState;

	/**
	 * Volatile because cancel reads it from another thread to abort the request.
	 */
	private volatile HttpPost mHttpPost;
	private CloseableHttpClient mHttpClient;
	private CloseableHttpResponse mHttpResponse;

	/**
	 * Set by cancel from another thread. After the request fails, it decides between a canceled
	 * result and an ordinary upload error.
	 */
	private volatile boolean mIsCancelled;

	private long mTotalSize;

	public UploadRunnable(Context context, UploadInfo uploadInfo){
		Utils.setUncaughtExHandler(Thread.currentThread());
		mContext = context;
		mInfo = uploadInfo;
		mIsCancelled = false;
		try {
			mState = new State(context, uploadInfo);
		} catch (Exception e) {
			willRun = false;			
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		long videoId = 0;
		
		if (willRun){
			UploadStatusUtils.getInstance().setVideoStatus(mInfo.itemId, VideoEnums.UploadQueueStatus.UPLOADING);
			Intent startedIntent = createBasicIntent(UploadReceiver.ACTION_STARTED);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(startedIntent);

			videoId = runInternal();
		}
		
		VideoEnums.UploadQueueStatus videoStatus;
		// Status 0 is STATUS_SUCCESS and 2 is STATUS_ERROR_NO_RETRY, the cancel case, which
		// returns the item to ADDED_TO_QUEUE. Every other status becomes FAILED.
		if (mInfo.status == 0)	
			videoStatus = VideoEnums.UploadQueueStatus.UPLOADED;
		else 
			if (mInfo.status == 2)
				videoStatus = VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE;
			else
				videoStatus = VideoEnums.UploadQueueStatus.FAILED;
		
		UploadStatusUtils.getInstance().setVideoStatus(mInfo.itemId, videoStatus);
		if (videoStatus == VideoEnums.UploadQueueStatus.UPLOADED) {
			UploadStatusUtils.getInstance().setVideoRemoteId(mInfo.itemId, videoId);
		} else {
			// Outcomes other than success clear the uploaded-byte count that the progress listener
			// kept updating.
			UploadStatusUtils.getInstance().setVideoUploadedBytes(mInfo.itemId, 0);
		}
			

		// A cancel is reported as ACTION_CANCELED instead of ACTION_FINISHED, but it still carries
		// the status and a video id of 0.
		Intent finishIntent = createBasicIntent((mInfo.status == UploadInfo.STATUS_ERROR_NO_RETRY ? UploadReceiver.ACTION_CANCELED : UploadReceiver.ACTION_FINISHED));
		finishIntent.putExtra(UploadReceiver.EXTRA_STATUS, mInfo.status);
		finishIntent.putExtra(UploadReceiver.EXTRA_VIDEO_ID, videoId);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(finishIntent);
		
		if (mInfo.status == 0)
			UploadStatusUtils.getInstance().sendTag(mInfo.itemId);
		
	}

	/**
	 * Returns the id from the server's JSON reply, or 0 if any step throws; the outcome itself
	 * goes into mInfo.status. The client and POST are created before the try, so cancel can reach
	 * them while locks are being taken.
	 */
	private long runInternal() {
        long ret = 0;
        //create HttpClient and POST
        mHttpClient = HttpClients.createDefault();
        HttpContext localContext = new BasicHttpContext();
        String address = String.format(Api.BASE_URL + "videos.json?auth_token=%1$s", UserUtils.getAuthToken());
        mHttpPost = new HttpPost(address);
        PowerManager.WakeLock wl = null;
        WifiManager.WifiLock mWifiLock = null;
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        WifiManager wm = (WifiManager)this.mContext.getSystemService(Context.WIFI_SERVICE);
        LogUtils.LOGI(TAG, "Initializing upload for " + mInfo.itemId + "; recording time:" + mInfo.start_time);
		try {

			// The partial wake lock and the high-performance Wi-Fi lock keep the CPU and radio up
			// for the whole transfer; finally releases both on every path.
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wl.acquire();			
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, UploadRunnable.class.getSimpleName());
            mWifiLock.acquire();
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("file", new FileBody(new File(mInfo.filepath)));
			builder.addPart("recording_id", new StringBody(""+mInfo.recording_id));
			builder.addPart("start_time", new StringBody(""+mInfo.start_time));
			builder.addPart("game_phase_id", new StringBody(""+mInfo.game_phase_id));
            // Wraps the built multipart entity so the transfer reports byte counts. Each report
            // updates State, may broadcast progress, and stores the count for the item.
            CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    mState.mCurrentBytes = num;
                    reportProgress(mState);
					UploadStatusUtils.getInstance().setVideoUploadedBytes(mState.mInfo.itemId, num);
                }
            }, builder.build());
            // This length is the denominator for the percentage in reportProgress.
            mTotalSize = multipartEntity.getContentLength();
            mState.mTotalBytes = mTotalSize;
			mHttpPost.setEntity(multipartEntity);
			// A cancel that came before the request existed aborts it now, so execute throws.
			if (mIsCancelled)
				mHttpPost.abort();
			VideoUploadReceiver.urgentlySetUploadAsStarted(mInfo.itemId);
			mHttpResponse = mHttpClient.execute(mHttpPost, localContext);
			// Success is set as soon as execute returns, whatever the HTTP status code. A reply
			// that is not JSON or lacks an id then throws, and the catch records
			// STATUS_ERROR_UPLOAD while the method returns 0.
			mInfo.status = UploadInfo.STATUS_SUCCESS;
			String serverResponse = EntityUtils.toString(mHttpResponse.getEntity());
			LogUtils.LOGE(TAG, "serverResponse: " + serverResponse + ", http status: " + mHttpResponse.getStatusLine().getStatusCode());
            JSONObject obj = new JSONObject(serverResponse);
            ret = obj.getLong("id");
		} catch (Exception ex) {
			LogUtils.LOGE(TAG, "Error uploading " + mInfo.filepath, ex);
			//check if we need to set error or request cancel
			if (mIsCancelled)
				mInfo.status = UploadInfo.STATUS_ERROR_NO_RETRY;
			else
				mInfo.status = UploadInfo.STATUS_ERROR_UPLOAD;
        } finally {
            if(wl != null) {
                wl.release();
            }
            if(mWifiLock != null) {
                mWifiLock.release();
            }
            try {
                if (mHttpResponse != null)
                    mHttpResponse.close();
                mHttpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
		return ret;
	}

    private void reportProgress(State state) {
        final long now = SystemClock.elapsedRealtime();

        final long sinceLastNotification = now - state.mTimeLastNotification;

        // Example: with 10,000,000 total bytes, 5,000,000 sent, 4,000,000 last notified and the
        // last broadcast 2,000 ms ago, both tests pass and progress is 5,000,000 * 100 /
        // 10,000,000 = 50.
        if (state.mCurrentBytes - state.mBytesNotified > MIN_PROGRESS_STEP
                && sinceLastNotification > MIN_PROGRESS_TIME) {
            LogUtils.LOGW(TAG, "Uploaded " + state.mCurrentBytes);
            state.mBytesNotified = state.mCurrentBytes;
            state.mTimeLastNotification = now;
            Intent intent = createBasicIntent(UploadReceiver.ACTION_UPDATE_PROGRESS);
            // Multiplying before dividing keeps the whole percentage instead of rounding the
            // fraction down to 0 first.
            int progress = (int) (state.mCurrentBytes * 100 / state.mTotalBytes);
            intent.putExtra(UploadReceiver.EXTRA_ITEM_ID, state.mInfo.itemId);
            intent.putExtra(UploadReceiver.EXTRA_PROGRESS, progress);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

	private Intent createBasicIntent(String action) {
		Intent intent = new Intent(action);
		intent.putExtra(UploadReceiver.EXTRA_ITEM_ID, mInfo.itemId);
		return intent;
	} 

	/**
	 * Progress bookkeeping for one upload, written by the transfer listener and read by
	 * reportProgress.
	 */
	static class State {
		public long mTotalBytes = -1;
		public long mCurrentBytes = 0;
		public long mBytesNotified = 0;
		public long mTimeLastNotification = 0;
		public String mFilename;
		public FileOutputStream mStream;
		public boolean mGotData = false;
		public String mRequestUri;
		public UploadInfo mInfo;

		/**
		 * mTotalBytes starts at 0 here, and runInternal later sets the real length. A failure in
		 * this constructor clears willRun.
		 */
		public State(Context context, UploadInfo info) throws Exception {
			mTotalBytes = 0;
			mCurrentBytes = 0;
			mInfo = info;
		}
	}

	public long getItemId(){
		return mInfo.itemId;
	}

	/**
	 * Runs on the service's main thread while the upload blocks the worker thread. Aborting the
	 * POST makes a pending execute throw, and runInternal's catch then sees mIsCancelled and
	 * records STATUS_ERROR_NO_RETRY.
	 */
	public void cancel() {
		LogUtils.LOGE(TAG, "cancel called");
		mIsCancelled = true;
		if (mHttpPost != null)
			mHttpPost.abort();
		if (mHttpResponse != null) try {
			mHttpResponse.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mHttpClient != null) try {
			mHttpClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
