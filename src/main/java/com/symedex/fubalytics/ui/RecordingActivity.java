package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Club;
import com.symedex.fubalytics.model.GamePhase;
import com.symedex.fubalytics.model.PlayersByRecording;
import com.symedex.fubalytics.model.TagType;
import com.symedex.fubalytics.model.TempVideo;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.provider.projections.QueryGamePhases;
import com.symedex.fubalytics.provider.projections.QueryPlayers;
import com.symedex.fubalytics.provider.projections.QueryTagTypes;
import com.symedex.fubalytics.provider.projections.QueryTempVideos;
import com.symedex.fubalytics.sync.Api;
import com.symedex.fubalytics.sync.upload.UploadServiceHelper;
import com.symedex.fubalytics.ui.adapter.GamePhasesGridViewAdapter;
import com.symedex.fubalytics.ui.adapter.PlayersGridViewAdapter;
import com.symedex.fubalytics.ui.layers.CameraPreview;
import com.symedex.fubalytics.ui.layers.CountdownLayer;
import com.symedex.fubalytics.ui.layers.InterruptionLayer;
import com.symedex.fubalytics.ui.layers.OrientationLayer;
import com.symedex.fubalytics.ui.layers.TagsLayer;
import com.symedex.fubalytics.utils.CameraUtils;
import com.symedex.fubalytics.utils.ImageUtils;
import com.symedex.fubalytics.utils.Lists;
import com.symedex.fubalytics.utils.LogUtils;
import com.symedex.fubalytics.utils.MonitorExternalSpace;
import com.symedex.fubalytics.utils.SettingsUtils;
import com.symedex.fubalytics.utils.Utils;
import com.symedex.fubalytics.video.CutVideo;
import com.symedex.fubalytics.video.JoinVideo;
import com.symedex.fubalytics.video.SimpleThreadFactory;
import com.symedex.fubalytics.video.UtilsV;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordingActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, TagsLayer.PlaceholderFragment.IDataProvider,
        TagsLayer.PlaceholderFragment.ITagClicked, InterruptionLayer.PlaceholderFragment.IGamePhasesProvider,
        InterruptionLayer.PlaceholderFragment.IPhaseClicked, OrientationLayer.OrientationLayerCallback, GamePhasesGridViewAdapter.ISelectedGamePhase {

    private static final String TAG = LogUtils.makeLogTag(RecordingActivity.class);

    public static final String VIDEO_PATH = "VIDEO_PATH";
    public static final String VIDEO_PROCESSED = "VIDEO_PROCESSED";
    public static final String VIDEO_TIMESTAMP = "VIDEO_TIMESTAMP";

    private static final int LOADER_HOME_TAGS = 1;
    private static final int LOADER_OPPONENT_TAGS = 2;
    private static final int LOADER_GAME_PHASES = 3;
    private static final int LOADER_PLAYERS_HOMETEAM = 4;
    private static final int LOADER_PLAYERS_OPPONENT_TEAM = 5;

    private static final int SECONDS_BEFORE_CLICK = 10;
    private static final int SECONDS_AFTER_CLICK = 10;

    // Button to tag the game
    private Button mActionMenuButton;

    private LayoutInflater mInflater;

    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mMediaRecorder;
    private boolean mIsRecording = false;
    private boolean mSurfaceCreated = false;

    private FrameLayout mMenusLayer;
    private View mSelectTeamLayer;

    private Button mInterruptionMenuButton;
    private InterruptionLayer mInterruptionLayer;

    private int mSelectedGamePhase = 1;
    private int mPreviousGamePhase = -1;

    // Orientation Layer
    private FrameLayout mOrientationLayer;
    private OrientationLayer mOrientationLayerController;

    // Countdown Layer
    private CountdownLayer mCountdownLayer;
    private FrameLayout mCountdownFrameLayer;

    // Close button to exit the menu layer
    private ImageView mButtonClose;
    // Back button to go to the team selection
    private ImageView mButtonBack;
    // Next and previous page buttons
    private ImageView mButtonNext;
    private ImageView mButtonPrevious;
    private ViewPager mLastViewPager = null;

    // Select team logos
    private NetworkImageView mTeam1Logo;
    private NetworkImageView mTeam2Logo;

    // Select team names
    private TextView mTeam1TextView;
    private TextView mTeam2TextView;

    // Whole area to select to tag for a team
    private View mTeam1View;
    private View mTeam2View;

    // Player selection layers
    private View mSelectPlayerHometeamLayer;
    private Button mSelectPlayerHometeamSkip;
    private GridView mSelectPlayerHometeamGridView;
    private PlayersGridViewAdapter mSelectPlayerHometeamAdapter;
    private View mSelectPlayerOpponentTeamLayer;
    private Button mSelectPlayerOpponentTeamSkip;
    private GridView mSelectPlayerOpponentTeamGridView;
    private PlayersGridViewAdapter mSelectPlayerOpponentTeamAdapter;

    // Ids of last entries
    private long mLastTagId;

    // All available tags of the teams we play
    // Will be used for the ViewPagers
    private List<TagType> mHomeTagsList;
    private List<TagType> mOpponentTagsList;
    // All available gamephases that can interrupt a recording
    // Will be use for the ViewPager
    private List<GamePhase> mGamePhaseList;

    // LAYERS and VIEWS that the above lists will use
    private TagsLayer mHomeTags;
    private TagsLayer mOpponentTags;

    //Layer with recording ending and showing
    //  -> Show queue  -> goes to UploadQueue
    //  -> Home        -> goes to Main
    private FrameLayout mThatsAllLayer;

    // Just a window that is visible when the current process was stopped
    // from recording. Currently only used with the Interruption option.
    // Click the window to continue recording.
    private FrameLayout mWaitingLayer;

    // Window that is on top of the camera preview. It disappears after 3 sec
    private FrameLayout mAddedToQueueLayer;

    // Interruption, hometeam or opponent team were selected
    private int mEventType;

    private long mRecordingId;

    // Monitors the available space on the external storage and
    // notifies the low space listener when it runs low.
    private MonitorExternalSpace mMonitorListener;

    private String mSelectedClub1Name;
    private String mSelectedClub2Name;

    private Club mSelectedClub1;
    private Club mSelectedClub2;

    // Display Name of the device. E.g. Samsung Galaxy S3
    private String deviceName;

    private float mDist; //  Variable to hold the spacing between two fingers to control zoom on tablets

    // Camera parameters used for recording quality and zoom
    Camera.Parameters mCameraParams;
    // Video Status when the last video was tagged
    VideoEnums.UploadQueueStatus mLastVideoStatus;
    // Timestamp of our current video
    private long mCurrentVideoTimestamp;

    private boolean mIsPublicVideo;
    private long mStartTime;
    // Previous one
    private long mLastRecordingVideoTimestamp;

    // Timer to delete old recordings
    private Timer mDeleteTimer;
    // Handler to open and close windows
    private Handler mHandler = new Handler();

    // Thread that gets started when a recording stops and calls
    // CutVideo or JoinVideo
    private ExecutorService mThreadExecutor = null;
    // Cut the 20 secs. of the last recorded video
    private CutVideo mLastCutVideo = null;
    // Join 20 secs. of the last recorded video
    private JoinVideo mLastJoinVideo = null;
    // Handle if the last video finished successfully
    private boolean mVideoProcessingDone = true;
    // This holds the list of videos that were canceled during processing
    private List<Long> mAbortedVideos = Lists.newArrayList();
    // Whether the last recorded video was tagged
    private boolean mVideoTagged = false;

    private long mFirstRun;

    /**
     * Initialization Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1); // no title
        getWindow().setFlags(1024, 1024); // fullscreen
        getWindow().addFlags(128); // keep screen on
        setContentView(R.layout.activity_recording);

        mInflater = getLayoutInflater();

        // GET Extras
        if (getIntent().getExtras() != null) {
            mRecordingId = getIntent().getExtras().getLong("RECORDING_ID", -1);
            mEventType = getIntent().getExtras().getInt("EVENT_TYPE", -1);
            mSelectedClub1 = (Club) getIntent().getExtras().get("HOME_CLUB");
            mSelectedClub2 = (Club) getIntent().getExtras().get("OPPONENT_CLUB");
            mSelectedClub1Name = getIntent().getExtras().getString("HOME_CLUB_NAME");
            mSelectedClub2Name = getIntent().getExtras().getString("OPPONENT_CLUB_NAME");
            mIsPublicVideo = getIntent().getBooleanExtra("IS_PUBLIC_VIDEO", true);
            mStartTime = getIntent().getLongExtra("START_TIME", System.currentTimeMillis() / 1000);
        }

        deviceName = getDeviceName();

        mHomeTagsList = Lists.newArrayList();
        mOpponentTagsList = Lists.newArrayList();
        mGamePhaseList = Lists.newArrayList();

        // Pause and final whistle are there before the loader returns, so the interruption menu is
        // never empty.
        GamePhase phase = new GamePhase();
        phase.setName(getString(R.string.pause));
        phase.setId(200);
        mGamePhaseList.add(phase);
        phase = new GamePhase();
        phase.setName(getString(R.string.final_whistle));
        phase.setId(100);
        mGamePhaseList.add(phase);

        getLoaderManager().restartLoader(LOADER_HOME_TAGS, null, this);
        getLoaderManager().restartLoader(LOADER_OPPONENT_TAGS, null, this);
        getLoaderManager().restartLoader(LOADER_GAME_PHASES, null, this);
        getLoaderManager().restartLoader(LOADER_PLAYERS_HOMETEAM, null, this);
        getLoaderManager().restartLoader(LOADER_PLAYERS_OPPONENT_TEAM, null, this);

        // Back button (appears in our menu layers)
        mButtonBack = (ImageView) findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenusLayer.removeAllViews();
                mMenusLayer.addView(mSelectTeamLayer);
                mButtonBack.setVisibility(View.GONE);
                mButtonNext.setVisibility(View.GONE);
                mButtonPrevious.setVisibility(View.GONE);
            }
        });

        // Close button (appears in our menu layers)
        mButtonClose = (ImageView) findViewById(R.id.button_close);
        mButtonClose.setOnClickListener(mButtonCloseOnClickListener);

        // Previous button (appears in our menu layer when a viewpager fragment layer gets called)
        mButtonPrevious = (ImageView) findViewById(R.id.button_previous);
        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastViewPager != null) {
                    mLastViewPager.setCurrentItem(mLastViewPager.getCurrentItem() - 1, true);
                }
            }
        });

        // Next button (appears in our menu layer when a viewpager fragment layer gets called)
        mButtonNext = (ImageView) findViewById(R.id.button_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastViewPager != null) {
                    mLastViewPager.setCurrentItem(mLastViewPager.getCurrentItem() + 1, true);
                }
            }
        });

        // Countdown
        mCountdownFrameLayer = (FrameLayout) findViewById(R.id.countdown_layer);
        mCountdownLayer = new CountdownLayer(this);
        mCountdownFrameLayer.addView(mCountdownLayer.getLayer());

        // Menu layers holder
        mMenusLayer = (FrameLayout) findViewById(R.id.menus_layer);

        // Orientation Layer
        mOrientationLayer = (FrameLayout) findViewById(R.id.orientation_layer);

        // Added to queue layer
        mAddedToQueueLayer = (FrameLayout) findViewById(R.id.added_to_queue);

        // Waiting for
        mWaitingLayer = (FrameLayout) findViewById(R.id.waiting_layer);
        mWaitingLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitingLayer.setVisibility(View.GONE);
                showButtons();
                // Resume recording after user has clicked his way from
                // the GamePhase Waiting Layer
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // resume monitoring free space
                        mMonitorListener.setPauseAlert(false);
                        // Resumes with a new segment; the paused segment is scheduled for deletion
                        // by startAnotherVideo.
                        startAnotherVideo();
                    }
                }, 400);
            }
        });

        // ThatsAll layer -> the recording was stopped because of final whistle
        mThatsAllLayer = (FrameLayout) findViewById(R.id.thats_all_layer);
        // show queue clicked, go to upload queue
        mThatsAllLayer.findViewById(R.id.show_queue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Event type 4 records home tags only and ends in the upload queue; any other type
                // ends in the score screen.
                if (mEventType == 4) {
                    intent = new Intent(RecordingActivity.this, UploadQueueActivity.class);
                } else {
                    intent = ScoreActivity.newIntent(RecordingActivity.this, mRecordingId, 0, 0, true, true);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // home button clicked, go to main
        mThatsAllLayer.findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (mEventType == 4) {
                    intent = new Intent(RecordingActivity.this, MainActivity.class);
                } else {
                    intent = ScoreActivity.newIntent(RecordingActivity.this, mRecordingId, 0, 0, true, false);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Initialize our menu layers
        // Team Selection Layer
        mSelectTeamLayer = mInflater.inflate(R.layout.layer_choose_team, mMenusLayer, false);

        // HomeTeam Tags ViewPager Layer
        mHomeTags = new TagsLayer(this, getFragmentManager(), 0, mHomeTagsList.size());
        if (mSelectedClub1 != null) {
            mHomeTags.setTeamName(mSelectedClub1.getName());
        }
        // Opponent Team Tags ViewPager Layer
        mOpponentTags = new TagsLayer(this, getFragmentManager(), 1, mOpponentTagsList.size());
        if (mSelectedClub2 != null) {
            mOpponentTags.setTeamName(mSelectedClub2.getName());
        }

        // Interruption Layer / ViewPager
        mInterruptionLayer = new InterruptionLayer(this, getFragmentManager(), mGamePhaseList.size());

        // InterruptionMenu
        mInterruptionMenuButton = (Button) findViewById(R.id.interruption_menu);
        mInterruptionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideButtons();
                mMenusLayer.removeAllViews();
                mMenusLayer.setVisibility(View.VISIBLE);
                mInterruptionLayer.getViewPager().setCurrentItem(0, false);
                mMenusLayer.addView(mInterruptionLayer.getViewPager());
                mLastViewPager = mInterruptionLayer.getViewPager();
                // show the close button
                mButtonClose.setVisibility(View.VISIBLE);
            }
        });

        // Action Menu Layer (Will be used for the game action tags)
        mActionMenuButton = (Button) findViewById(R.id.action_menu);
        mActionMenuButton.setOnClickListener(mActionButtonOnClickListener);

        // Set up Team Selection Layer
        mTeam1Logo = (NetworkImageView) mSelectTeamLayer.findViewById(R.id.team1_logo);
        mTeam1Logo.setDefaultImageResId(R.drawable.team_no_logo);
        mTeam1Logo.setErrorImageResId(R.drawable.team_no_logo);
        if (mSelectedClub1 != null && mSelectedClub1.getLogo_path() != null && !mSelectedClub1.getLogo_path().equals("")) {
            ImageUtils.load(mTeam1Logo, Api.BASE_NON_API_URL + mSelectedClub1.getLogo_path(), R.drawable.team_no_logo, R.drawable.team_no_logo, 0);
        }
        mTeam2Logo = (NetworkImageView) mSelectTeamLayer.findViewById(R.id.team2_logo);
        mTeam2Logo.setDefaultImageResId(R.drawable.team_no_logo);
        mTeam2Logo.setErrorImageResId(R.drawable.team_no_logo);
        if (mSelectedClub2 != null && mSelectedClub2.getLogo_path() != null && !mSelectedClub2.getLogo_path().equals("")) {
            ImageUtils.load(mTeam2Logo, Api.BASE_NON_API_URL + mSelectedClub2.getLogo_path(), R.drawable.team_no_logo, R.drawable.team_no_logo, 0);
        }
        mTeam1TextView = (TextView) mSelectTeamLayer.findViewById(R.id.team1_name_textview);
        if (mSelectedClub1 != null) {
            mTeam1TextView.setText(mSelectedClub1.getName());
        } else {
            mTeam1TextView.setText(mSelectedClub1Name);
        }
        mTeam1View = mSelectTeamLayer.findViewById(R.id.team1_view);
        mTeam1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenusLayer.removeAllViews();
                mMenusLayer.addView(mHomeTags.getTagsLayer());
                mLastViewPager = mHomeTags.getViewPager();
                mButtonBack.setVisibility(View.VISIBLE);
                mHomeTags.getViewPagerIndicator()
                        .setOnPageChangeListener(onHomeTagsViewPagerPagesChangeListener);
                mHomeTags.getViewPager().setCurrentItem(0, false);
                // (n-1)/8 is the last page index: 9 tags give 1, so Next is shown; 8 tags give 0.
                if (((mHomeTagsList.size() - 1) / 8) > 0) {
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            }
        });
        mTeam2TextView = (TextView) mSelectTeamLayer.findViewById(R.id.team2_name_textview);
        if (mSelectedClub2 != null) {
            mTeam2TextView.setText(mSelectedClub2.getName());
        } else {
            mTeam2TextView.setText(mSelectedClub2Name);
        }
        mTeam2View = mSelectTeamLayer.findViewById(R.id.team2_view);
        mTeam2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenusLayer.removeAllViews();
                mMenusLayer.addView(mOpponentTags.getTagsLayer());
                mLastViewPager = mOpponentTags.getViewPager();
                mButtonBack.setVisibility(View.VISIBLE);
                mOpponentTags.getViewPagerIndicator()
                        .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                if (i == 0) {
                                    mButtonPrevious.setVisibility(View.GONE);
                                } else {
                                    mButtonPrevious.setVisibility(View.VISIBLE);
                                }
                                if ((i < (mOpponentTagsList.size() - 1) / 8)) {
                                    mButtonNext.setVisibility(View.VISIBLE);
                                } else {
                                    mButtonNext.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });
                mOpponentTags.getViewPager().setCurrentItem(0, false);
                if (((mOpponentTagsList.size() - 1) / 8) > 0) {
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            }
        });

        // Player Home Team
        mSelectPlayerHometeamLayer = mInflater.inflate(R.layout.layer_choose_player, mMenusLayer, false);
        // skip button
        mSelectPlayerHometeamSkip = (Button) mSelectPlayerHometeamLayer.findViewById(R.id.choose_player_skip);
        mSelectPlayerHometeamSkip.setOnClickListener(skipOnClickListener);
        // grid view
        mSelectPlayerHometeamGridView = (GridView) mSelectPlayerHometeamLayer.findViewById(R.id.choose_player_grid);
        mSelectPlayerHometeamAdapter = new PlayersGridViewAdapter(this);
        mSelectPlayerHometeamGridView.setAdapter(mSelectPlayerHometeamAdapter);
        mSelectPlayerHometeamGridView.setOnItemClickListener(playerItemClickListener);

        // Player Opponent Team
        mSelectPlayerOpponentTeamLayer = mInflater.inflate(R.layout.layer_choose_player, mMenusLayer, false);
        // skip button
        mSelectPlayerOpponentTeamSkip = (Button) mSelectPlayerOpponentTeamLayer.findViewById(R.id.choose_player_skip);
        mSelectPlayerOpponentTeamSkip.setOnClickListener(skipOnClickListener);
        // grid view
        mSelectPlayerOpponentTeamGridView = (GridView) mSelectPlayerOpponentTeamLayer.findViewById(R.id.choose_player_grid);
        mSelectPlayerOpponentTeamAdapter = new PlayersGridViewAdapter(this);
        mSelectPlayerOpponentTeamGridView.setAdapter(mSelectPlayerOpponentTeamAdapter);
        mSelectPlayerOpponentTeamGridView.setOnItemClickListener(playerItemClickListener);

        // CountdownLayer - once the countdown is finished the recording starts.
        // Posting the Runnable to make sure it gets started after layout.
        mCountdownFrameLayer.post(new Runnable() {
            @Override
            public void run() {
                mCountdownLayer.startCountdown(new CountdownLayer.ICountdownListener() {
                    @Override
                    public void finished() {
                        mCountdownFrameLayer.setVisibility(View.GONE);
                        // show buttons
                        showButtons();
                        // start orientation detector
                        mOrientationLayerController = new OrientationLayer(RecordingActivity.this, RecordingActivity.this);
                        mOrientationLayerController.onResume();
                        // Recording starts here only if the surface is already ready; otherwise
                        // the SURFACE_CREATED receiver starts it.
                        if (mSurfaceCreated && mCamera != null) {
                            startRecording();
                            mFirstRun = System.currentTimeMillis();
                        }
                    }
                });
            }
        });
    }


    /**
     * Here delete all temp videos that are under construction
     * and cannot be interrupted
     */
    private void cancelVideo() {
        if (mLastCutVideo != null) {
            if (mLastCutVideo.isDone()) {
                getContentResolver().delete(FubalyticsContract.UploadQueueVideos.CONTENT_URI, "file_path=?", new String[]{mLastCutVideo.getResultFilePath()});
                new File(mLastCutVideo.getResultFilePath()).delete();
            } else {
                // A processing job is still running, so its timestamp is remembered and the result
                // is thrown away when VIDEO_PROCESSED arrives.
                mAbortedVideos.add(mLastRecordingVideoTimestamp);
            }
        } else if (mLastJoinVideo != null) {
            if (mLastJoinVideo.isDone()) {
                getContentResolver().delete(FubalyticsContract.UploadQueueVideos.CONTENT_URI, "file_path=?", new String[]{mLastJoinVideo.getResultFilePath()});
                new File(mLastJoinVideo.getResultFilePath()).delete();
            } else {
                mAbortedVideos.add(mLastRecordingVideoTimestamp);
            }
        } else {
            // No cut or join has been created yet, so the result is marked as aborted before it
            // exists.
            mAbortedVideos.add(mLastRecordingVideoTimestamp);
        }
    }

    private void makeRecording() {
        // Wait until the seconds after the click have been recorded
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mThreadExecutor == null) {
                    mThreadExecutor = Executors.newSingleThreadExecutor(new SimpleThreadFactory("makeRecording"));
                }
                // handle possible run out of space in device
                // so that we don't get any more alerts while we are already processing a video
                mMonitorListener.setPauseAlert(true);

                // Cleared so cancelVideo sees no cut or join result from an earlier tag while this
                // one is still being processed.
                mLastJoinVideo = null;
                mLastCutVideo = null;

                // stop the current segment
                pauseRecording();

                // The timestamp is captured now because startAnotherVideo below replaces
                // mCurrentVideoTimestamp with the next segment's.
                mThreadExecutor.execute(new MakeRecordingRunnable(mCurrentVideoTimestamp));
                // start the next segment
                if (mCamera != null) {
                    startAnotherVideo();
                }
            }
        }, (SECONDS_AFTER_CLICK * 1000) + 300);
   }

    private class MakeRecordingRunnable implements Runnable {

        long mFilename;

        public MakeRecordingRunnable(long filename) {
            this.mFilename = filename;
        }

        @Override
        public void run() {
            // Get duration of the last recorded segment
            double videoLength = UtilsV.getDuration(getOutputMediaFile(mFilename).getAbsolutePath());

            // The segment must be marked DONE_REC before the join query below, otherwise it would
            // not be among the segments found by that query.
            updateRecordingAsDoneInDb(mFilename, (int) (videoLength * 1000));

            // If the segment is longer than 20 secs. make CutVideo
            // If not: make JoinVideo ("stitch" the previous segments)
            if (videoLength > (SECONDS_BEFORE_CLICK + SECONDS_AFTER_CLICK)) {
                String path = getOutputMediaFile(mFilename).getAbsolutePath();
                // Keeps only the last 20 s of the segment: for a 35.0 s segment the cut starts at
                // 15.0 s.
                double startVideoFrom = videoLength - SECONDS_AFTER_CLICK - SECONDS_BEFORE_CLICK;
                mLastCutVideo = new CutVideo(RecordingActivity.this, path, startVideoFrom, mLastRecordingVideoTimestamp);
                mLastCutVideo.shorten();
            } else {
                // 1. find if we have previous video segments that we need to join with
                // in order to get at least 20000 of video for the cut
                int totalLength = 0;

                Cursor cursor = getContentResolver().query(FubalyticsContract.TempVideos.CONTENT_URI, QueryTempVideos.PROJECTION_SIMPLE,
                        "status=?", new String[]{VideoEnums.TempVideoStatus.DONE_REC.name()},
                        "temp_videos._id DESC");

                List<TempVideo> videos = Lists.newArrayList();

                // Walks segments newest first and stops once at least 20000 ms are collected, so
                // the last segment read can push the total past 20000; e.g. segments of 12000 and
                // 9000 ms give 21000 ms, and 1 s is cut off the front.
                while (cursor.moveToNext() && totalLength < (1000 * (SECONDS_BEFORE_CLICK + SECONDS_AFTER_CLICK))) {
                    TempVideo tempVideo = new TempVideo();
                    tempVideo.setTimestamp(cursor.getLong(QueryTempVideos.TEMP_VIDEO_TIMESTAMP));
                    tempVideo.setLength(cursor.getInt(QueryTempVideos.TEMP_VIDEO_LENGTH));
                    tempVideo.setPath(cursor.getString(QueryTempVideos.TEMP_VIDEO_PATH));
                    tempVideo.setStatus(VideoEnums.TempVideoStatus.DONE_REC);

                    totalLength += tempVideo.getLength();
                    videos.add(tempVideo);
                    LogUtils.LOGE(TAG, "using for join: " + tempVideo.getPath());
                }
                cursor.close();
                LogUtils.LOGE(TAG, totalLength + " total, cut off " + ((totalLength / 1000.0) - (SECONDS_BEFORE_CLICK + SECONDS_AFTER_CLICK)));

                // The cut-off start is the total length minus 20 s, in seconds; with 21000 ms that
                // is 1.0, so the joined result keeps the final 20 s.
                mLastJoinVideo = new JoinVideo(RecordingActivity.this, videos, totalLength / 1000.0 - (SECONDS_BEFORE_CLICK + SECONDS_AFTER_CLICK), mLastRecordingVideoTimestamp);
                mLastJoinVideo.append();
            }
        }
    }

    /**
     * Pauses the recording and releases essential resources
     */
    private void pauseRecording() {
        LogUtils.LOGE(TAG, "pausing recorder");
        // stop() is called only on a recorder that was started; a recorder that is only prepared
        // is just reset and released.
        if (mMediaRecorder != null && mIsRecording) {
            mMediaRecorder.stop();  // stop the recording
        }
        mIsRecording = false;
        releaseMediaRecorder(); // release the MediaRecorder object
        if (mCamera != null) {
            mCamera.lock();         // take camera access back from MediaRecorder
        }
    }

    /**
     * Update a temp_video to the DONE_REC status with it's length
     * after it finished to record.
     *
     * @param timestamp
     * @param millis Length of the video in milli seconds
     */
    private void updateRecordingAsDoneInDb(long timestamp, int millis) {
        LogUtils.LOGE(TAG, "updating " + timestamp + " with length " + millis);

        ContentValues cv = new ContentValues();
        cv.put("length", millis);
        cv.put("status", VideoEnums.TempVideoStatus.DONE_REC.toString());
        getContentResolver().update(FubalyticsContract.TempVideos.CONTENT_URI, cv, "timestamp=?", new String[]{"" + timestamp});
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mOrientationLayerController != null) {
            mOrientationLayerController.onResume();
        }

        // Create an instance of Camera
        mCamera = CameraUtils.getCameraInstance();
        mCameraParams = mCamera.getParameters();

        // Create camera preview
        mPreview = new CameraPreview(this, mCamera);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.removeAllViews();
        preview.addView(mPreview);

        // Timer to delete old recordings
        mDeleteTimer = new Timer();
        // set listener and register it at a newly initialized MonitorListener
        mMonitorListener = new MonitorExternalSpace(mLowSpaceListener);

        // Delete old recording that's in the wait time between starting and deletion
        if (mCurrentVideoTimestamp > 0) {
            deleteLastRecordingFromDiskTask(mCurrentVideoTimestamp);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mSurfaceCreatedBroadcastReceiver, new IntentFilter("SURFACE_CREATED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mVideoDoneBroadcastReceiver, new IntentFilter(VIDEO_PROCESSED));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Camera.Parameters params = mCamera.getParameters();

        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) { // optical tele
            // This model zooms one step per key press through the standard zoom; other devices use
            // the "zoom-action" parameter from press to release.
            if (this.deviceName.equals("PANASONIC DMC-CM1")) {
                mCamera.cancelAutoFocus();
                handleOpticalZoom(false, params);
            } else {
                mCameraParams.set("zoom-action", "optical-tele-start");
                mCamera.setParameters(mCameraParams);
            }
        } else if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) { // optical wide angle
            if (this.deviceName.equals("PANASONIC DMC-CM1")) {
                mCamera.cancelAutoFocus();
                handleOpticalZoom(true, params);
            } else {
                mCameraParams.set("zoom-action", "optical-wide-start");
                mCamera.setParameters(mCameraParams);
            }
        } else {
            super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
            if (!this.deviceName.equals("PANASONIC DMC-CM1")) {
                mCameraParams.set("zoom-action", "zoom-stop");
                mCamera.setParameters(mCameraParams);
            }
        } else if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            if (!this.deviceName.equals("PANASONIC DMC-CM1")) {
                mCameraParams.set("zoom-action", "zoom-stop");
                mCamera.setParameters(mCameraParams);
            }
        } else {
            super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void handleOpticalZoom(boolean zoom_out, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();

        // The wide key raises the zoom step here, and the tele key lowers it.
        if (zoom_out == true) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (zoom_out == false) {
            if (zoom > 0) {
                zoom--;
            }
        }
        params.setZoom(zoom);
        mCamera.setParameters(params);
    }

    /**
     * Handles touch screen motion events: pinch to zoom with two fingers,
     * autofocus when a single finger is lifted.
     *
     * @param event The motion event.
     * @return Always true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Camera.Parameters params = mCamera.getParameters();
        final int action = event.getActionMasked();

        // If multiple fingers are down, measure the distance between them and handle zooming
        if (event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // Get the distance when the second pointer touch
                mDist = getFingerSpacing(event);
            } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                mCamera.cancelAutoFocus();
                handleZoom(event, params);
            }
        } else if (action == MotionEvent.ACTION_UP) { // If the lifted event is the only one, autofocus
            handleFocus(event, params);
        }
        return true;
    }

    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        float newDist = getFingerSpacing(event);
        // Each move changes the zoom by at most one step in the direction the spacing changed.
        if (newDist > mDist) {
            //zoom in
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (newDist < mDist) {
            //zoom out
            if (zoom > 0) {
                zoom--;
            }
        }
        // The baseline moves on every move event, so zoom follows the speed of the pinch.
        mDist = newDist;
        params.setZoom(zoom);
        mCamera.setParameters(params);
    }

    // Determine the space between the first two fingers
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * On "lifted" event we trigger an autofocus if the camera supports it.
     *
     * @param event
     */
    public void handleFocus(MotionEvent event, Camera.Parameters params) {
        int pointerId = event.getPointerId(0);
        event.findPointerIndex(pointerId);

        //Get Focus Mode
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is released before the camera so that the camera is locked again first.
        releaseMediaRecorder();       // if you are using MediaRecorder, release it first

        // Mark the current segment as done with its length
        updateRecordingAsDoneInDb(mCurrentVideoTimestamp, (int) (System.currentTimeMillis() - mCurrentVideoTimestamp));

        releaseCamera();              // release the camera immediately on pause event

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSurfaceCreatedBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoDoneBroadcastReceiver);

        mMonitorListener.stopTimerTask();

        if (mOrientationLayerController != null) {
            mOrientationLayerController.onPause();
        }
    }


    /**
     * Clean floating temp files on the disk when leaving the activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanTempVideos();
        if (mThreadExecutor != null)
            mThreadExecutor.shutdown();
    }


    private class DeleteFileTimerTask extends TimerTask {
        private String mFilePath;

        public DeleteFileTimerTask(String filePath) {
            this.mFilePath = filePath;
            LogUtils.LOGE(TAG, "new DeleteFileTimerTask for " + filePath);
        }

        @Override
        public void run() {
            deleteRecordingFileImmediately(this.mFilePath);
            // Alerts come back only after an old segment file is actually removed.
            mMonitorListener.setPauseAlert(false);
        }
    }


    /**
     * Custom behavior for back press. Does nothing while the menu,
     * final whistle or waiting layer is visible - otherwise
     * shows a dialog to confirm leaving.
     */
    @Override
    public void onBackPressed() {
        if (mMenusLayer.getVisibility() != View.VISIBLE && mThatsAllLayer.getVisibility() != View.VISIBLE && mWaitingLayer.getVisibility() != View.VISIBLE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.are_you_sure_you_want_to_exit)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RecordingActivity.super.onBackPressed();
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void showButtons() {
        mActionMenuButton.setVisibility(View.VISIBLE);
        mInterruptionMenuButton.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.GONE);
        mButtonClose.setVisibility(View.GONE);
        // show next and previous only when needed
        mButtonNext.setVisibility(View.GONE);
        mButtonPrevious.setVisibility(View.GONE);
    }

    public void hideButtons() {
        mActionMenuButton.setVisibility(View.INVISIBLE);
        mInterruptionMenuButton.setVisibility(View.INVISIBLE);
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            // Takes the camera back from the recorder; this expects mCamera to be non-null
            // whenever a recorder exists.
            mCamera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mPreview.getHolder().removeCallback(mPreview);
            mCamera = null;
        }
    }

    private void startRecording() {
        mCurrentVideoTimestamp = System.currentTimeMillis();
        // initialize video camera
        if (prepareVideoRecorder()) {
            LogUtils.LOGE(TAG, "start recording");
            new Thread(mMonitorListener).start();

            mMediaRecorder.start();   // Camera is available and unlocked, MediaRecorder is prepared, now you can start recording
            mIsRecording = true;

            // Add new recording
            insertNewRecordingToDb();

        } else {
            releaseMediaRecorder();   // prepare didn't work, release the camera
            LogUtils.LOGE(TAG, "ERROR: couldn't prepare recorder");
        }
    }

    private boolean prepareVideoRecorder() {
        boolean prepared = true;

        LogUtils.LOGE(TAG, "prepare recorder");

        if (mCamera != null) {
            // The preview is stopped before the camera is unlocked and handed to MediaRecorder.
            mCamera.stopPreview();
        }

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock camera from application
        if (mCamera != null) {
            mCamera.unlock();
        }
        // Step 2: Set sources
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Step 3: Set the recording quality
        CameraUtils.setMediaRecorderQuality(mMediaRecorder, mCameraParams);

        // Step 4: Set output file
        mMediaRecorder.setOutputFile(getOutputMediaFile(mCurrentVideoTimestamp).toString());
        // Step 5: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            LogUtils.LOGE(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return prepared;
    }

    private File getOutputMediaFile(long filename) {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FubalyticsApp");
        // create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            LogUtils.LOGE(TAG, "failed to create directory");
            return null;
        }
        // create a media file name
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + filename + ".mp4");

        return mediaFile;
    }

    /**
     * a helper function that stops the current video and starts new one
     */
    private void startAnotherVideo() {
        // The segment that just ended is deleted 23 s later, giving the cut or join enough time to
        // read it first.
        deleteLastRecordingFromDiskTask(mCurrentVideoTimestamp);
        LogUtils.LOGE(TAG, "startAnotherVideo");

        // Stops the recorder even when mIsRecording is false, so calling this right after
        // pauseRecording relies on pauseRecording having already set mMediaRecorder to null.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            releaseMediaRecorder();
            mCamera.lock();
        }

        // The timestamp is the file name and the temp_videos key, so it must be set before
        // prepareVideoRecorder builds the output path.
        mCurrentVideoTimestamp = System.currentTimeMillis();
        if (prepareVideoRecorder()) {

            mMediaRecorder.start();
            mIsRecording = true;

            insertNewRecordingToDb();
        } else {
            releaseMediaRecorder();
            LogUtils.LOGE(TAG, "Couldn't start another video!");
        }
    }

    private void deleteLastRecordingFromDiskTask(long filename) {
        if (mDeleteTimer == null)
            mDeleteTimer = new Timer();
        mDeleteTimer.schedule(new DeleteFileTimerTask(getOutputMediaFile(filename).getAbsolutePath()),
                (SECONDS_AFTER_CLICK + SECONDS_BEFORE_CLICK) * 1000 + 3000); // 3 sec. delay for safety
    }

    /**
     * Add a temp_video entry for the currently recording video
     * to the db.
     */
    private void insertNewRecordingToDb() {
        LogUtils.LOGE(TAG, "Inserting " + mCurrentVideoTimestamp);

        ContentValues cv = new ContentValues();
        cv.put("timestamp", mCurrentVideoTimestamp);
        cv.put("path", getOutputMediaFile(mCurrentVideoTimestamp).getAbsolutePath());
        cv.put("status", VideoEnums.TempVideoStatus.RECORDING.toString());

        getContentResolver().insert(FubalyticsContract.TempVideos.CONTENT_URI, cv);
    }

    @Override
    public int getSelectedGamePhase() {
        return mSelectedGamePhase;
    }

    @Override
    public int getPreviousSelectedGamePhase() {
        return mPreviousGamePhase;
    }

    /**
     * Deletes a recording that is currently saved on the disk
     * and also deletes the recording entry from the temp_videos
     * table in the database.
     *
     * @param filePath
     */
    private void deleteRecordingFileImmediately(String filePath) {
        LogUtils.LOGE(TAG, "deleting " + filePath);
        getContentResolver().delete(FubalyticsContract.TempVideos.CONTENT_URI, "path=?", new String[]{filePath});

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void cleanTempVideos() {
        Cursor cursor = getContentResolver().query(FubalyticsContract.TempVideos.CONTENT_URI, QueryTempVideos.PROJECTION_SIMPLE, null, null, "temp_videos._id DESC");
        // Deletes every temp segment file and row, including ones still waiting on a delete timer.
        while (cursor.moveToNext()) {
            deleteRecordingFileImmediately(cursor.getString(QueryTempVideos.TEMP_VIDEO_PATH));
        }
        cursor.close();
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id     The ID whose loader is to be created.
     * @param bundle Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> ret = null;
        String selection = null;
        String[] selectionArgs = null;
        switch (id) {
            case LOADER_HOME_TAGS:
                selection = "positive=?";
                selectionArgs = new String[]{"1"};
                ret = new CursorLoader(Utils.getContext(), FubalyticsContract.TagTypes.CONTENT_URI, QueryTagTypes.PROJECTION_SIMPLE, selection, selectionArgs, "tag_types._id ASC");
                break;
            case LOADER_OPPONENT_TAGS:
                selection = "positive=?";
                selectionArgs = new String[]{"0"};
                ret = new CursorLoader(Utils.getContext(), FubalyticsContract.TagTypes.CONTENT_URI, QueryTagTypes.PROJECTION_SIMPLE, selection, selectionArgs, "tag_types._id ASC");
                break;
            case LOADER_GAME_PHASES:
                ret = new CursorLoader(Utils.getContext(), FubalyticsContract.GamePhases.CONTENT_URI, QueryGamePhases.PROJECTION_SIMPLE, selection, selectionArgs, "game_phases._id ASC");
                break;
            case LOADER_PLAYERS_HOMETEAM:
                selection = "recording_id=? AND side=?";
                // Players are filtered by the recording id from the intent, which is -1 if the
                // extra is missing.
                selectionArgs = new String[]{"" + mRecordingId, "hometeam"};
                ret = new CursorLoader(Utils.getContext(), FubalyticsContract.Players.CONTENT_URI, QueryPlayers.PROJECTION_SIMPLE, selection, selectionArgs, "players._id ASC");
                break;
            case LOADER_PLAYERS_OPPONENT_TEAM:
                selection = "recording_id=? AND side=?";
                selectionArgs = new String[]{"" + mRecordingId, "opponent_team"};
                ret = new CursorLoader(Utils.getContext(), FubalyticsContract.Players.CONTENT_URI, QueryPlayers.PROJECTION_SIMPLE, selection, selectionArgs, "players._id ASC");
                break;
        }
        return ret;
    }

    /**
     * <p>Called when a previously created loader has finished its load.  Note
     * that normally an application is <em>not</em> allowed to commit fragment
     * transactions while in this call, since it can happen after an
     * activity's state is saved.  See {@link android.app.FragmentManager#beginTransaction()
     * FragmentManager.openTransaction()} for further discussion on this.
     * <p/>
     * <p>This function is guaranteed to be called prior to the release of
     * the last data that was supplied for this Loader.  At this point
     * you should remove all use of the old data (since it will be released
     * soon), but should not do your own release of the data since its Loader
     * owns it and will take care of that.  The Loader will take care of
     * management of its data so you don't have to.  In particular:
     * <p/>
     * <ul>
     * <li> <p>The Loader will monitor for changes to the data, and report
     * them to you through new calls here.  You should not monitor the
     * data yourself.  For example, if the data is a {@link android.database.Cursor}
     * and you place it in a {@link android.widget.CursorAdapter}, use
     * the {@link android.widget.CursorAdapter#CursorAdapter(android.content.Context,
     * android.database.Cursor, int)} constructor <em>without</em> passing
     * in either {@link android.widget.CursorAdapter#FLAG_AUTO_REQUERY}
     * or {@link android.widget.CursorAdapter#FLAG_REGISTER_CONTENT_OBSERVER}
     * (that is, use 0 for the flags argument).  This prevents the CursorAdapter
     * from doing its own observing of the Cursor, which is not needed since
     * when a change happens you will get a new Cursor throw another call
     * here.
     * <li> The Loader will release the data once it knows the application
     * is no longer using it.  For example, if the data is
     * a {@link android.database.Cursor} from a {@link android.content.CursorLoader},
     * you should not call close() on it yourself.  If the Cursor is being placed in a
     * {@link android.widget.CursorAdapter}, you should use the
     * {@link android.widget.CursorAdapter#swapCursor(android.database.Cursor)}
     * method so that the old Cursor is not closed.
     * </ul>
     *
     * @param cursorLoader The Loader that has finished.
     * @param cursor       The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            switch (cursorLoader.getId()) {
                case LOADER_HOME_TAGS:
                    List<TagType> homeTags = DatabaseHelper.getInst().getTagTypesForCursor(cursor);
                    if (homeTags != null) {
                        mHomeTagsList.clear();
                        mHomeTagsList.addAll(homeTags);
                        mHomeTags.setNewSize(homeTags.size());
                    }
                    break;
                case LOADER_OPPONENT_TAGS:
                    List<TagType> opponentTags = DatabaseHelper.getInst().getTagTypesForCursor(cursor);
                    if (opponentTags != null) {
                        mOpponentTagsList.clear();
                        mOpponentTagsList.addAll(opponentTags);
                        mOpponentTags.setNewSize(opponentTags.size());
                    }
                    break;
                case LOADER_GAME_PHASES:
                    List<GamePhase> gamePhases = DatabaseHelper.getInst().getGamePhasesForCursor(cursor);
                    if (gamePhases != null) {
                        // The database phases come first, then pause (200) and final whistle
                        // (100), just as onCreate sets them up before loading.
                        mGamePhaseList.clear();
                        mGamePhaseList.addAll(gamePhases);
                        // Add Pause and final whistle phases
                        GamePhase phase = new GamePhase();
                        phase.setName(getString(R.string.pause));
                        phase.setId(200);
                        mGamePhaseList.add(phase);
                        phase = new GamePhase();
                        phase.setName(getString(R.string.final_whistle));
                        phase.setId(100);
                        mGamePhaseList.add(phase);
                        mInterruptionLayer.setNewSize(mGamePhaseList.size());
                    }
                    break;
                case LOADER_PLAYERS_HOMETEAM:
                    List<PlayersByRecording.Player> players = DatabaseHelper.getInst().getPlayersForCursor(cursor);
                    if (players != null) {
                        mSelectPlayerHometeamAdapter.clear();
                        mSelectPlayerHometeamAdapter.addAll(players);
                        mSelectPlayerHometeamAdapter.notifyDataSetChanged();
                    }
                    break;
                case LOADER_PLAYERS_OPPONENT_TEAM:
                    players = DatabaseHelper.getInst().getPlayersForCursor(cursor);
                    if (players != null) {
                        mSelectPlayerOpponentTeamAdapter.clear();
                        mSelectPlayerOpponentTeamAdapter.addAll(players);
                        mSelectPlayerOpponentTeamAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * <p>Called when a previously created loader is being reset, thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing here holds the cursors, since the lists were copied in onLoadFinished.
        loader.reset();
    }

    /**********************************************************************************
     * Implemented the IDataProvider interface from the PlaceholderFragment.
     * The HolderFragment requests here with the tab side for the TagsLayer (home or away)
     * and the current active tab for the ViewPager (8 tags per page, pages start at 1).
     */
    @Override
    public List<TagType> provideTags(int side, int page) {
        List<TagType> ret = null;
        switch (side) {
            case 0:
                // Pages start at 1 with 8 tags each: page 2 of 11 tags is items 8 to 10.
                ret = mHomeTagsList.subList((page - 1) * 8, Math.min(page * 8, mHomeTagsList.size()));
                break;
            case 1:
                ret = mOpponentTagsList.subList((page - 1) * 8, Math.min(page * 8, mOpponentTagsList.size()));
                break;
        }
        return ret;
    }

    @Override
    public List<GamePhase> providePhases(int page) {
        return mGamePhaseList.subList((page - 1) * 8, Math.min(page * 8, mGamePhaseList.size()));
    }

    @Override
    public Context provideContext() {
        return this;
    }

    @Override
    public void tagClicked(TagType tag) {
        ContentValues cv;

        // Remember the TagType that was clicked for later addition
        // of the PlayerId to complete the entry (TagsForUploadQueueVideos)
        cv = new ContentValues();
        cv.put("tag_type_id", tag.getId());
        // Keyed by the clip's queue row, which stays the same when the next segment starts.
        cv.put("video_id_hash", mLastRecordingVideoTimestamp);
        cv.put("is_public", mIsPublicVideo);
        cv.put("event", tag.getName());
        getContentResolver().insert(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, cv);

        // The tag row is keyed by the clip's timestamp; the player pick later updates every tag
        // row with that key.
        mLastTagId = mLastRecordingVideoTimestamp;

        // The processed clip arrived before the tag, so its queue row is promoted now that a tag
        // exists.
        if (mLastVideoStatus == VideoEnums.UploadQueueStatus.NOT_TAGGED) {
            cv = new ContentValues();
            cv.put("status", VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE.name());
            getContentResolver().update(FubalyticsContract.UploadQueueVideos.CONTENT_URI, cv, "id=?", new String[]{"" + mLastRecordingVideoTimestamp});
        }

        showPlayersSelection(tag.isPositive());
    }

    /**
     * Shows player selection for the home team for positive tags, otherwise for the opponent team.
     * Skips selection if there are 0 players in the team.
     *
     * @param home show home team or not
     */
    private void showPlayersSelection(boolean home) {
        mMenusLayer.removeAllViews();
        mMenusLayer.addView(home ? mSelectPlayerHometeamLayer : mSelectPlayerOpponentTeamLayer);
        mButtonClose.setVisibility(View.GONE);
        mButtonBack.setVisibility(View.GONE);
        mButtonNext.setVisibility(View.GONE);
        mButtonPrevious.setVisibility(View.GONE);

        if (home) {
            // With no players, the pick is skipped right away so the tag still ends the same way a
            // manual skip would.
            if (mSelectPlayerHometeamAdapter.getCount() == 0) {
                skipOnClickListener.onClick(null);
            }
        } else {
            if (mSelectPlayerOpponentTeamAdapter.getCount() == 0) {
                skipOnClickListener.onClick(null);
            }
        }
    }

    /**
     * Initiate the actual upload process into the queue.
     * If user is on Wifi or the settings are to upload everything we initiate it.
     *
     * @param timestamp timestamp of the video to upload
     */
    private void initUpload(long timestamp) {
        mAddedToQueueLayer.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAddedToQueueLayer.setVisibility(View.GONE);
            }
        }, 3000);
        if (!SettingsUtils.onlyUseWiFi() || Utils.isNetworkGood()) {
            // start service to upload these files
            UploadServiceHelper.uploadItem(timestamp);
        }
    }

    @Override
    public void phaseClicked(GamePhase phase) {
        // Phase changes are blocked while a clip is being processed, because pausing would stop
        // the segment the clip needs.
        if (!mVideoProcessingDone) {
            Toast.makeText(this, R.string.please_wait_for_previos_video, Toast.LENGTH_SHORT).show();
        } else {
            String name = phase.getName();

            // pause game phase doesn't change the selected game phase
            if (!name.equals(getString(R.string.pause))) {
                mPreviousGamePhase = mSelectedGamePhase;
                mSelectedGamePhase = phase.getId();
            }

            // Only acts when chosen from the open menu layer.
            if (mMenusLayer.getVisibility() == View.VISIBLE) {
                // handle possible run out of space in device
                // so that we don't get any more alerts while we are already processing a video
                mMonitorListener.setPauseAlert(true);
                // pause the current recording
                pauseRecording();
                mMenusLayer.setVisibility(View.GONE);
                mButtonClose.setVisibility(View.GONE);
                mButtonBack.setVisibility(View.GONE);
                mButtonNext.setVisibility(View.GONE);
                mButtonPrevious.setVisibility(View.GONE);

                // Try to get translation for this id
                int nameId = getResources().getIdentifier("gp_" + name, "string", getPackageName());
                if (nameId != 0) {
                    name = getString(nameId);
                } else {
                    if (name.equals(getString(R.string.final_whistle))) {
                        // show the final layer
                        mThatsAllLayer.setVisibility(View.VISIBLE);
                        // Final whistle leaves recording paused and shows the end layer instead of
                        // the waiting layer.
                        return;
                    }
                    if (name.equals(getString(R.string.pause))) {
                        Intent intent = new Intent(this, UploadQueueActivity.class);
                        startActivity(intent);
                    }
                }
                ((TextView) mWaitingLayer.findViewById(R.id.waiting_for_text_view)).setText(getString(R.string.waiting_for_game_phase, name));
                mWaitingLayer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Show the layer that tells the user to rotate the device
     *
     * @param rotation rotation of the layer; 90, 180 and 270 pick the matching rotate icon
     */
    @Override
    public void showOrientationLayer(int rotation) {
        mOrientationLayer.setRotation(rotation);
        mOrientationLayer.setVisibility(View.VISIBLE);
        switch (rotation) {
            case 90:
                ((ImageView) mOrientationLayer.findViewById(R.id.icon_rotate)).setImageResource(R.drawable.icon_rotate_right);
                break;
            case 180:
                ((ImageView) mOrientationLayer.findViewById(R.id.icon_rotate)).setImageResource(R.drawable.icon_rotate_flip);
                break;
            case 270:
                ((ImageView) mOrientationLayer.findViewById(R.id.icon_rotate)).setImageResource(R.drawable.icon_rotate_left);
                break;
        }

    }

    @Override
    public void hideOrientationLayer() {
        mOrientationLayer.setVisibility(View.GONE);
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model string already starts with it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * On low space start a new segment so old ones can be deleted
     */
    MonitorExternalSpace.AlertLowSpaceListener mLowSpaceListener = new MonitorExternalSpace.AlertLowSpaceListener() {
        @Override
        public void alert() {
            // Starting a new segment lets the older ones be deleted by their timers; alerts stay
            // paused until a delete task runs.
            if (mIsRecording) {
                // don't start listening for signals if we are already doing some work
                mMonitorListener.setPauseAlert(true);
                startAnotherVideo();
            }
        }
    };

    /**
     * Once the camera is connected with the surface this gets called and starts recording
     */
    private BroadcastReceiver mSurfaceCreatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("SURFACE_CREATED")) {
                mSurfaceCreated = true;
                // video camera can't start until countdown layer is gone, and stays stopped while
                // the final whistle or waiting layer is shown
                if (mCountdownFrameLayer.getVisibility() == View.GONE && mThatsAllLayer.getVisibility() != View.VISIBLE
                        && mWaitingLayer.getVisibility() != View.VISIBLE) {
                    startRecording();
                    mFirstRun = System.currentTimeMillis();
                }
            }
        }
    };

    /**
     * Once we have the video fully processed, i.e. cut or joined then add it to the queue
     */
    private BroadcastReceiver mVideoDoneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(VIDEO_PROCESSED)) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String videoPath = intent.getStringExtra(VIDEO_PATH);
                        // allow processing of the next video after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mVideoProcessingDone = true;
                            }
                        }, 1000);

                        // Defaults to 0 when the extra is missing, and 0 is never put in
                        // mAbortedVideos by the code shown.
                        Long timestamp = intent.getLongExtra(VIDEO_TIMESTAMP, 0);

                        // A clip that was canceled while being processed is removed from disk and
                        // from the queue instead of being queued.
                        if (mAbortedVideos.contains(timestamp)) {
                            // remove timestamp
                            mAbortedVideos.remove(timestamp);
                            // delete video from disk and queue
                            new File(videoPath).delete();
                            // Deletes by mLastRecordingVideoTimestamp, not by the timestamp from
                            // the broadcast.
                            getContentResolver().delete(FubalyticsContract.UploadQueueVideos.CONTENT_URI, "id=?", new String[]{"" + mLastRecordingVideoTimestamp});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("file_path", videoPath);
                            // If no tag or skip has happened yet, the clip waits as NOT_TAGGED,
                            // and a later tag, skip or player pick sends it to upload.
                            if (!mVideoTagged) {
                                cv.put("status", VideoEnums.UploadQueueStatus.NOT_TAGGED.name());
                                mLastVideoStatus = VideoEnums.UploadQueueStatus.NOT_TAGGED;
                            } else {
                                cv.put("status", VideoEnums.UploadQueueStatus.ADDED_TO_QUEUE.name());
                            }
                            getContentResolver().update(FubalyticsContract.UploadQueueVideos.CONTENT_URI, cv, "id=?", new String[]{"" + timestamp});
                            // if previous video is already tagged initiate upload
                            if (mVideoTagged) {
                                // start service to upload these files
                                initUpload(timestamp);
                            }
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener mButtonCloseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMenusLayer.getVisibility() == View.VISIBLE) {
                // hide the menu layer
                mMenusLayer.setVisibility(View.GONE);
                // show back the buttons at the sides
                showButtons();
                // If no TagType was selected for the last recording it is being canceled
                if (mMenusLayer.getChildAt(0) == mSelectTeamLayer ||
                        mMenusLayer.getChildAt(0) == mHomeTags.getTagsLayer() ||
                        mMenusLayer.getChildAt(0) == mOpponentTags.getTagsLayer()) {
                    cancelVideo();
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener onHomeTagsViewPagerPagesChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            if (i == 0) {
                mButtonPrevious.setVisibility(View.GONE);
            } else {
                mButtonPrevious.setVisibility(View.VISIBLE);
            }
            // Next is shown while the selected page is before the last page index, (n-1)/8.
            if ((i < (mHomeTagsList.size() - 1) / 8)) {
                mButtonNext.setVisibility(View.VISIBLE);
            } else {
                mButtonNext.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private View.OnClickListener mActionButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // don't tag too soon after the recording started
            if ((System.currentTimeMillis() - mFirstRun) <= SECONDS_BEFORE_CLICK * 1000) {
                Toast.makeText(RecordingActivity.this, R.string.please_wait_20_seconds, Toast.LENGTH_SHORT).show();
            } else {
                if (!mVideoProcessingDone) {
                    Toast.makeText(RecordingActivity.this, R.string.please_wait_for_previos_video, Toast.LENGTH_SHORT).show();
                } else {
                    mVideoTagged = false;
                    // Blocks new tags and phase changes until VIDEO_PROCESSED arrives and its
                    // one-second delay has passed.
                    mVideoProcessingDone = false;
                    mLastVideoStatus = VideoEnums.UploadQueueStatus.NONE;
                    // The clip's queue id is the timestamp of the segment being recorded when the
                    // button is pressed.
                    mLastRecordingVideoTimestamp = mCurrentVideoTimestamp;
                    // A Close before this clip is made must not take the earlier tag's clip for it.
                    mLastCutVideo = null;
                    mLastJoinVideo = null;

                    makeRecording();

                    ContentValues cv = new ContentValues();
                    cv.put("id", mLastRecordingVideoTimestamp);
                    cv.put("file_path", "");
                    cv.put("game_phase_id", mSelectedGamePhase);
                    cv.put("recording_id", mRecordingId);
                    cv.put("status", VideoEnums.UploadQueueStatus.NONE.name());
                    cv.put("bytes_uploaded", 0);
                    // Seconds since the match started, using mStartTime, which defaults to the
                    // time the activity was created.
                    cv.put("start_time", ((System.currentTimeMillis() / 1000) - mStartTime));
                    cv.put("tag_time", System.currentTimeMillis());
                    getContentResolver().insert(FubalyticsContract.UploadQueueVideos.CONTENT_URI, cv);

                    // hide the buttons at the sides
                    hideButtons();
                    mMenusLayer.removeAllViews();
                    mMenusLayer.setVisibility(View.VISIBLE);
                    // Show the home team tags directly
                    if (mEventType == 4) {
                        mHomeTags.getViewPager().setCurrentItem(0, false);
                        mMenusLayer.addView(mHomeTags.getTagsLayer());
                        mLastViewPager = mHomeTags.getViewPager();
                        mHomeTags.getViewPagerIndicator().setOnPageChangeListener(onHomeTagsViewPagerPagesChangeListener);
                        if (((mHomeTagsList.size() - 1) / 8) > 0) {
                            mButtonNext.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Go straight to team logos
                        mMenusLayer.addView(mSelectTeamLayer);
                    }
                    // show the close button
                    mButtonClose.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // set video status to upload
            if (mLastVideoStatus == VideoEnums.UploadQueueStatus.NOT_TAGGED) {
                // start service to upload these files
                initUpload(mLastRecordingVideoTimestamp);
            }
            // Tells the VIDEO_PROCESSED receiver that the pending clip may be queued for upload as
            // soon as it is ready.
            mVideoTagged = true;
            // NONE means processing has not finished yet; TAGGED records that a tag or skip
            // happened first.
            if (mLastVideoStatus == VideoEnums.UploadQueueStatus.NONE) {
                mLastVideoStatus = VideoEnums.UploadQueueStatus.TAGGED;
            }
            mMenusLayer.setVisibility(View.GONE);
            showButtons();
        }
    };

    private AdapterView.OnItemClickListener playerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlayersByRecording.Player player;
            if (parent == mSelectPlayerHometeamGridView) {
                player = (PlayersByRecording.Player) mSelectPlayerHometeamAdapter.getItem(position);
            } else {
                player = (PlayersByRecording.Player) mSelectPlayerOpponentTeamAdapter.getItem(position);
            }

            // Add PlayerId to TagType ->
            ContentValues cv = new ContentValues();
            cv.put("player_id", player.getId());
            cv.put("name", player.getName());
            getContentResolver().update(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, cv,
                    "video_id_hash=?", new String[]{"" + mLastTagId});

            // set video status to upload
            if (mLastVideoStatus == VideoEnums.UploadQueueStatus.NOT_TAGGED) {
                // start service to init upload
                initUpload(mLastRecordingVideoTimestamp);
            }
            mVideoTagged = true;
            if (mLastVideoStatus == VideoEnums.UploadQueueStatus.NONE) {
                mLastVideoStatus = VideoEnums.UploadQueueStatus.TAGGED;
            }

            mMenusLayer.setVisibility(View.GONE);
            showButtons();
        }
    };
}
