/*
 * Shows one game event's video as a list row and drives its upload. setGameEvent fills the type
 * and player labels. setUploadReceiver then hands the progress bar, status text and both buttons
 * to a VideoUploadReceiver keyed by the video id, and picks the row's starting state from the
 * video's upload status. The start and cancel taps change the row at once and pass the request to
 * UploadServiceHelper, while the receiver updates the registered views afterwards. setGameEvent
 * must run before setUploadReceiver, and both must run before the upload buttons are tapped.
 */
package com.symedex.fubalytics.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.GameEvent;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.sync.upload.UploadServiceHelper;
import com.symedex.fubalytics.sync.upload.UploadStatusUtils;
import com.symedex.fubalytics.sync.upload.VideoUploadReceiver;
import com.symedex.fubalytics.ui.adapter.UploadGamesAdapter;

import java.io.File;

public class EventListItemLayout extends FrameLayout {

    @InjectView(R.id.event_upload_item_type) TextView eventType;
    @InjectView(R.id.event_upload_item_player) TextView player;
    @InjectView(R.id.event_upload_item_show) Button showVideo;
    @InjectView(R.id.event_upload_item_start) Button uploadVideo;
    @InjectView(R.id.event_upload_item_cancel) Button cancelUpload;
    @InjectView(R.id.event_upload_item_progress) ProgressBar mProgressBar;
    @InjectView(R.id.event_upload_item_uploaded_text_view) TextView uploadSuccess;

    private GameEvent mGameEvent;
    private UploadGamesAdapter mUploadGamesAdapter;
    private VideoUploadReceiver mUploadReceiver;

    public EventListItemLayout(Context context) {
        super(context,null);
        // Inflates with this as parent but without attaching, so the child gets layout params for
        // a FrameLayout, then adds it explicitly. Injection searches only the inflated view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_event_upload, this, false);
        addView(view);
        ButterKnife.inject(this, view);
    }
    public EventListItemLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public EventListItemLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public void setGameEvent(GameEvent gameEvent) {
        mGameEvent = gameEvent;
        // A null or empty type shows a placeholder string instead of a blank label.
        if(TextUtils.isEmpty(mGameEvent.getType())) {
            eventType.setText(getContext().getString(R.string.tag_type_placeholder));
        } else {
            eventType.setText(mGameEvent.getType());
        }
        if(!TextUtils.isEmpty(mGameEvent.getPlayer())) {
            player.setText(mGameEvent.getPlayer());
        } else {
            player.setVisibility(GONE);
        }
    }

    @OnClick(R.id.event_upload_item_start) public void uploadStart(){
        // A video already UPLOADED is not queued again, so the tap does nothing.
        if(mGameEvent.getVideo().getStatus() != VideoEnums.UploadQueueStatus.UPLOADED) {
            uploadVideo.setVisibility(View.GONE);
            cancelUpload.setVisibility(View.VISIBLE);
            // The queued status is written both to the in-memory video and to the shared
            // UploadStatusUtils instance under the same id.
            mGameEvent.getVideo().setStatus(VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE);
            UploadStatusUtils.getInstance().setVideoStatus(mGameEvent.getVideo().getId(), VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE);
            mProgressBar.setVisibility(View.VISIBLE);
            uploadSuccess.setVisibility(View.GONE);
            // Registering the views again before the upload request lets the receiver's progress
            // and result updates reach this row.
            mUploadReceiver.setUploadProgressbar(mGameEvent.getVideo().getId(),mProgressBar);
            mUploadReceiver.setUploadSuccessTextView(mGameEvent.getVideo().getId(), uploadSuccess);
            UploadServiceHelper.uploadItem(mGameEvent.getVideo().getId());
        }
    }

    /**
     * Returns the row to its idle look with progress at zero and the failure text, then asks the
     * helper to cancel. The video's status is not changed here.
     */
    @OnClick(R.id.event_upload_item_cancel) void uploadCancel(){
        uploadVideo.setVisibility(View.VISIBLE);
        cancelUpload.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        uploadSuccess.setText(R.string.video_uploaded_failed);
        uploadSuccess.setVisibility(View.VISIBLE);
        UploadServiceHelper.cancelUpload(mGameEvent.getVideo().getId());
    }


    @OnClick(R.id.event_upload_item_show) void showVideo() {

        // With no file path the intent carries a null data URI, still typed as video/mp4.
        Uri fileUri = null;
        if(!TextUtils.isEmpty(mGameEvent.getVideo().getFilePath())) {
            fileUri = Uri.fromFile(new File(mGameEvent.getVideo().getFilePath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "video/mp4");
        try{
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.no_videoplayer_found), Toast.LENGTH_SHORT).show();
        }
    }

    public void setUploadReceiver(final VideoUploadReceiver uploadReceiver) {
        mUploadReceiver = uploadReceiver;
        // All four views are registered under the video id before the state checks, so the
        // receiver can update them whichever branch runs.
        mUploadReceiver.setUploadProgressbar(mGameEvent.getVideo().getId(),mProgressBar);
        mUploadReceiver.setUploadSuccessTextView(mGameEvent.getVideo().getId(),uploadSuccess);
        mUploadReceiver.setStartButton(mGameEvent.getVideo().getId(), uploadVideo);
        mUploadReceiver.setCancelButton(mGameEvent.getVideo().getId(), cancelUpload);

        // Branches are tested in order, and a status that matches none of them leaves the views as
        // they are.
        if(mGameEvent.getVideo().getStatus() == VideoEnums.UploadQueueStatus.UPLOADING && mUploadReceiver.isUploadStarted(mGameEvent.getVideo().getId()) ){
            uploadSuccess.setVisibility(View.GONE);
            // Percent sent is bytes uploaded over file size, with the float cast keeping the
            // fraction. For example, 2,500,000 bytes of a 10,000,000-byte file gives 250,000,000 /
            // 10,000,000 = 25.
            mUploadReceiver.setProgressValue(mGameEvent.getVideo().getId(),(int)(((float)mGameEvent.getVideo().getBytesUploaded()*100)/new File(mGameEvent.getVideo().getFilePath()).length()));
            mUploadReceiver.showUploadProgress(mGameEvent.getVideo().getId());
            uploadVideo.setVisibility(View.GONE);
        } else if(mGameEvent.getVideo().getStatus() == VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE && mUploadReceiver.isUploadStarted(mGameEvent.getVideo().getId())){
            uploadSuccess.setVisibility(View.GONE);
            // Queued and started but with no bytes counted yet, so progress starts at 0 and the
            // bar is forced visible.
            mUploadReceiver.setProgressValue(mGameEvent.getVideo().getId(), 0);
            mUploadReceiver.showUploadProgress(mGameEvent.getVideo().getId());
            mProgressBar.setVisibility(View.VISIBLE);
            uploadVideo.setVisibility(View.GONE);
        }else if (mGameEvent.getVideo().getStatus() == VideoEnums.UploadQueueStatus.UPLOADED){ //uploaded
            uploadSuccess.setVisibility(View.VISIBLE);
            uploadSuccess.setText(R.string.video_uploaded_successfully);
            mProgressBar.setVisibility(View.GONE);
            uploadVideo.setVisibility(View.GONE);
        }else if (mGameEvent.getVideo().getStatus() == VideoEnums.UploadQueueStatus.FAILED ||
                (!mUploadReceiver.isUploadStarted(mGameEvent.getVideo().getId()) && (mGameEvent.getVideo().getStatus() == VideoEnums.UploadQueueStatus.UPLOADING || mGameEvent.getVideo().getStatus() == VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE))){ //failed or uploading started stopped suddenly
            // Reached for FAILED, or for UPLOADING or ADDED_TO_QUEUE when the receiver no longer
            // reports the upload as started. The start button returns so the upload can be
            // retried.
            uploadSuccess.setText(R.string.video_uploaded_failed);
            uploadSuccess.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            uploadVideo.setVisibility(View.VISIBLE);
        }
    }

    public void setUploadGamesAdapter(UploadGamesAdapter uploadGamesAdapter) {
        this.mUploadGamesAdapter = uploadGamesAdapter;
    }

}
