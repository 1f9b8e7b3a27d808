package com.symedex.fubalytics.sync.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.model.VideoEnums.UploadQueueStatus;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.provider.projections.QueryTagsForUploadQueueVideo;
import com.symedex.fubalytics.provider.projections.QueryUploadQueueVideos;
import com.symedex.fubalytics.sync.ApiHelper;
import com.symedex.fubalytics.utils.LogUtils;
import com.symedex.fubalytics.utils.SettingsUtils;
import com.symedex.fubalytics.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for changing status of videos, retry sending tags etc. Singleton.
 */
public class UploadStatusUtils {
    private Context mContext;

    /**
     * Created eagerly when the class loads, so the Handler constructor runs on whatever thread
     * first touches this class; it needs a Looper on that thread or construction fails.
     */
    private static UploadStatusUtils ourInstance = new UploadStatusUtils();
    private Handler mHandler;

    public static UploadStatusUtils getInstance() {
        return ourInstance;
    }

    private UploadStatusUtils() {
        // Retry callbacks in sendTag and assignPlayer are posted here, so they run on the thread
        // that created the singleton.
        mHandler = new Handler();
        mContext = Utils.getContext();
    }

    /**
     * Sets in database the status of a video
     *
     * @param queueId The ID of the item in the database
     * @param status  The new status value. See enum UploadQueueStatus
     */
    public void setVideoStatus(long queueId, UploadQueueStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        Utils.getContext().getContentResolver()
                .update(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                        values, "id=?",
                        new String[]{queueId + ""});
    }

    /**
     * Sets the online ID of a video in database (the ID of the video in the online collection)
     *
     * @param queueId  The ID of the item in the database
     * @param videoId The remote ID of the video
     */
    public void setVideoRemoteId(long queueId, long videoId) {
        ContentValues valuesQueue = new ContentValues();
        valuesQueue.put("video_id", videoId);
        Utils.getContext().getContentResolver()
                .update(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                        valuesQueue, "id=?",
                        new String[]{queueId + ""});

        // The tag rows are keyed by the local queue ID in video_id_hash, so they get the remote
        // video_id here once the server has assigned one.
        ContentValues valuesTags = new ContentValues();
        valuesTags.put("video_id", videoId);
        Utils.getContext().getContentResolver()
                .update(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI,
                        valuesTags, "video_id_hash=?",
                        new String[]{queueId + ""});
    }

    /**
     * Saves in DB the number of uploaded bytes
     *
     * @param queueId The ID of the item in the database
     * @param uploadedBytes The number of bytes uploaded so far
     */
    public void setVideoUploadedBytes(long queueId, long uploadedBytes) {

        ContentValues values = new ContentValues();
        values.put("bytes_uploaded", uploadedBytes);
        Utils.getContext().getContentResolver()
                .update(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                        values, "id=?",
                        new String[]{queueId + ""});
    }

    /**
     * Gets the videos marked as ready and puts them on the upload queue
     */
    public void startUploads() {
        Cursor cursor = mContext.getContentResolver().query(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                QueryUploadQueueVideos.PROJECTION_SIMPLE,
                "status=?",
                new String[]{UploadQueueStatus.ADDED_TO_QUEUE.name()},
                "upload_queue_videos._id DESC");
        // Videos are visited newest first because of the descending _id sort.
        List<UploadQueueVideo> uploadQueueVideos = DatabaseHelper.getInst().getUploadQueueVideosForCursor(cursor);
        if (cursor != null) cursor.close();

        if (uploadQueueVideos != null) {
            for (UploadQueueVideo video : uploadQueueVideos) {
                com.symedex.fubalytics.sync.upload.UploadServiceHelper.uploadItem(video.getId());
            }
        }
    }

    /**
     * Pauses all running uploads - or news ones due to bad network.
     */
    public void stopUploads() {
        Cursor cursor = mContext.getContentResolver().query(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                QueryUploadQueueVideos.PROJECTION_SIMPLE,
                "status=?",
                new String[]{UploadQueueStatus.UPLOADING.name()},
                "upload_queue_videos._id DESC");
        // Running uploads are cancelled first, then queued ones; the second pass only happens if
        // the first query produced a non-null list.
        List<UploadQueueVideo> uploadQueueVideos = DatabaseHelper.getInst().getUploadQueueVideosForCursor(cursor);
        if (cursor != null) cursor.close();

        if (uploadQueueVideos != null) {
            for (UploadQueueVideo video : uploadQueueVideos) {
                com.symedex.fubalytics.sync.upload.UploadServiceHelper.cancelUpload(video.getId());
            }

            cursor = mContext.getContentResolver().query(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                    QueryUploadQueueVideos.PROJECTION_SIMPLE,
                    "status=?",
                    new String[]{UploadQueueStatus.ADDED_TO_QUEUE.name()},
                    "upload_queue_videos._id DESC");
            uploadQueueVideos = DatabaseHelper.getInst().getUploadQueueVideosForCursor(cursor);
            if (cursor != null) cursor.close();

            if (uploadQueueVideos != null) {
                for (UploadQueueVideo video : uploadQueueVideos) {
                    com.symedex.fubalytics.sync.upload.UploadServiceHelper.cancelUpload(video.getId());
                }
            }
        }
    }

    /**
     * Retries sending a tag to server, which failed for some reason, normally no internet.
     * Automatically retries every 10 seconds.
     *
     * @param itemId The item ID.
     */
    public void sendTag(final long itemId) {
        // Tags are sent one row at a time in ascending _id order; only the first matching row is
        // read and submitted per call.
        Cursor cursor = mContext.getContentResolver().query(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI,
                QueryTagsForUploadQueueVideo.PROJECTION_SIMPLE,
                "video_id_hash=?",
                new String[]{itemId + ""},
                "tags_for_upload_queue_videos._id ASC");
        // An empty result or a null cursor means nothing to send, so no request and no retry are
        // made.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                // The cursor is kept open until the response, because the player column is read in
                // the response callback; each callback closes it.
                final Cursor c = cursor;
                int tagType = c.getInt(QueryTagsForUploadQueueVideo.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_TAG_TYPE_ID);
                long videoId = c.getLong(QueryTagsForUploadQueueVideo.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID);
                // The public flag is stored as an integer, and only the value 1 counts as true.
                boolean isPublic = c.getInt(QueryTagsForUploadQueueVideo.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_IS_PUBLIC) == 1;

                ApiHelper.getInst().submitTag(tagType, videoId, isPublic, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.LOGI("tag added", "" + itemId + "; response: " + response);

                        // The player column holds the player to assign to the created tag
                        if (json != null && c.isNull(QueryTagsForUploadQueueVideo.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID) == false &&
                                c.getLong(QueryTagsForUploadQueueVideo.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID) > 0) {
                            long tagId = json.optLong("id", 0);
                            long playerId = c.getLong(QueryTagsForUploadQueueVideo.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID);
                            assignPlayer(tagId, playerId);
                        }
                        c.close();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error body may be absent, for example when there is no network, in
                        // which case null is logged.
                        LogUtils.LOGI("tag upload failed; retry", "response: " +
                                (error.networkResponse != null ? new String(error.networkResponse.data) : null));
                        c.close();

                        // Retries forever every 10 seconds with no limit, re-querying the database
                        // each time so the current first tag row is sent.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendTag(itemId);
                            }
                        }, 10000);
                    }
                }, UploadStatusUtils.class);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private void assignPlayer(final long tagId, final long playerId) {
        ApiHelper.getInst().assignPlayer(tagId, playerId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGI("player assigned", "" + tagId + " " + playerId + "; response: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGI("assign player failed; retry", "response: " +
                        (error.networkResponse != null ? new String(error.networkResponse.data) : null));

                // Like sendTag, this keeps retrying every 10 seconds until the server accepts the
                // assignment.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        assignPlayer(tagId, playerId);
                    }
                }, 10000);
            }
        });
    }

    /**
     * Does nothing when offline. With the Wi-Fi-only setting on, uploads start only on a good
     * network and are paused otherwise; without that setting they always start when online.
     */
    public static void startOrStopUploads() {
        if (Utils.isOnline()) {
            if (SettingsUtils.onlyUseWiFi()) {
                if (Utils.isNetworkGood()) {
                    UploadStatusUtils.getInstance().startUploads();
                } else {
                    UploadStatusUtils.getInstance().stopUploads();
                }
            } else {
                UploadStatusUtils.getInstance().startUploads();
            }
        }
    }
}
