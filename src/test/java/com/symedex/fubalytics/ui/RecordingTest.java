/*
 * Robolectric tests for recording a game: starting it from the home screen, the segmented camera
 * recording, tagging clips, game phases and the final score screen. setUp gives the emulated phone
 * a back camera with low and high camcorder profiles, free storage and an accelerometer. record()
 * opens RecordingActivity, fires the preview surface callbacks and lets the countdown pass. Clips
 * need real video to be cut from, so recordedSegment copies a bundled test video to the path of
 * the newest RECORDING segment row. It returns that row's timestamp, which the tests then use as
 * the id of the upload queue row for a clip from that segment. Time moves only through explicit
 * idles of the main looper, plus waitFor on a condition where clips are cut.
 */
package com.symedex.fubalytics.ui;

import static com.symedex.fubalytics.TestSupport.startRecordingFromHome;
import static com.symedex.fubalytics.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Club;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.provider.projections.QueryUploadQueueVideosWithTag;
import com.symedex.fubalytics.standin.ClubApiStandIn;
import com.symedex.fubalytics.sync.Api;
import com.symedex.fubalytics.sync.upload.UploadService;
import com.symedex.fubalytics.ui.layers.CameraPreview;
import com.symedex.fubalytics.utils.UserUtils;
import com.symedex.fubalytics.utils.Utils;
import com.symedex.fubalytics.utils.cache.ImageCacheManager;
import com.symedex.fubalytics.video.UtilsV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The league value 0 passed to startRecordingFromHome reaches the recording screen as
     * EVENT_TYPE 1 and is saved as game_type_id 1.
     */
    private static final int EVENT_TYPE_LEAGUE = 0;
    private static final int EVENT_TYPE_TRAINING = 3;

    private ActivityController<RecordingActivity> mController;
    private RecordingActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ClubApiStandIn.ensureStarted();
        UserUtils.clearUserPrefs();
        SystemClock.setCurrentTimeMillis(1450000000000L);
        // the phone: a back camera with camcorder profiles, free space, an accelerometer
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The low profile runs at 15 fps and 176x144, the high one at 30 fps and 1280x720. Their
        // mean frame rate, 45 / 2 = 22 in integer terms, is what the frame rate test relies on.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 2, 100000, 15, 176, 144, 3, 12000, 8000, 1));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 4000000, 30, 1280, 720, 3, 96000, 44100, 2));
        // 1,000,000 blocks in total, free and available, so external storage reports plenty of
        // room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        SensorManager sensors = (SensorManager) Utils.getContext().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer gives getDefaultSensor a sensor to return, which the orientation hint
        // test sends events through.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        // the local broadcast manager outlives the test, so the screen lets go of its receivers
        if (mController != null) {
            mController.pause();
        }
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task that falls
     * due, so countdowns and segment timers move on.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the recording screen, creates the preview surface and lets the countdown run out.
     */
    private void record(Intent intent) {
        // setup runs create, start and resume, but the preview still needs its surface, which
        // Robolectric does not create by itself.
        mController = Robolectric.buildActivity(RecordingActivity.class, intent).setup();
        mActivity = mController.get();
        createSurface();
        // By 4.2 s the countdown layer is gone, as the segment test checks.
        idle(4200);
    }

    private void createSurface() {
        CameraPreview preview = (CameraPreview) ((ViewGroup) mActivity.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Each registered callback is told the surface exists, as the system would on a device.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * The recorder writes the segment now recording: the given test video is placed at its path.
     */
    private static long recordedSegment(String video) throws Exception {
        // Newest first, so once a later segment has started, the copy goes to it rather than to an
        // earlier one.
        Cursor cursor = Utils.getContext().getContentResolver().query(FubalyticsContract.TempVideos.CONTENT_URI,
                new String[]{"timestamp", "path"}, "status=?", new String[]{"RECORDING"}, "timestamp DESC");
        assertTrue(cursor.moveToFirst());
        long timestamp = cursor.getLong(0);
        try (InputStream in = RecordingTest.class.getResourceAsStream("/video/" + video)) {
            // Overwrites whatever sits at the segment path, so clips cut from it have a real
            // duration.
            Files.copy(in, new File(cursor.getString(1)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        cursor.close();
        // The upload queue row for a clip from this segment gets this timestamp as its id.
        return timestamp;
    }

    private static int segmentCount() {
        // Counts every segment row whatever its status, so any new segment raises the count.
        Cursor cursor = Utils.getContext().getContentResolver().query(FubalyticsContract.TempVideos.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static ContentValues queueRow(long id) {
        Cursor cursor = Utils.getContext().getContentResolver().query(FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                new String[]{"status", "file_path", "game_phase_id"}, "id=?", new String[]{"" + id}, null);
        ContentValues values = null;
        // Null means no queue row for that id, which the tests read as a clip cancelled or never
        // queued.
        if (cursor.moveToFirst()) {
            values = new ContentValues();
            values.put("status", cursor.getString(0));
            values.put("file_path", cursor.getString(1));
            values.put("game_phase_id", cursor.getInt(2));
        }
        cursor.close();
        return values;
    }

    private static boolean clipMade(long id) {
        ContentValues row = queueRow(id);
        // A row with an empty file_path exists, but its clip has not been cut yet.
        return row != null && !row.getAsString("file_path").isEmpty();
    }

    private GridView visibleGrid() {
        // Running pending main looper work first lets a menu that was just requested appear before
        // the lookup.
        idle(100);
        ViewGroup menus = (ViewGroup) mActivity.findViewById(R.id.menus_layer);
        View grid = menus.findViewById(R.id.gridView);
        // The tag grid is taken if present, otherwise the player grid, so callers get whichever
        // menu is showing.
        return (GridView) (grid != null ? grid : menus.findViewById(R.id.choose_player_grid));
    }

    private void clickCell(GridView grid, int position) {
        // The cell view comes from the adapter rather than from the laid-out grid, so the click
        // does not depend on the grid having child views yet.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void startRecordingCreatesItOnTheServerSavesPlayersAndGameAndPassesTheExtras() throws Exception {
        Intent intent = startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE);

        assertEquals(RecordingActivity.class.getName(), intent.getComponent().getClassName());
        long recordingId = intent.getLongExtra("RECORDING_ID", -1);
        assertTrue(ClubApiStandIn.ensureStarted().getRecordings().containsKey(recordingId));
        assertEquals(1, intent.getIntExtra("EVENT_TYPE", -1));
        assertEquals("FC Blau", ((Club) intent.getSerializableExtra("HOME_CLUB")).getName());
        assertEquals("SV Rot", intent.getStringExtra("OPPONENT_CLUB_NAME"));
        assertTrue(intent.getBooleanExtra("IS_PUBLIC_VIDEO", false));
        assertTrue(intent.hasExtra("START_TIME"));

        Cursor players = Utils.getContext().getContentResolver().query(FubalyticsContract.Players.CONTENT_URI,
                new String[]{"side"}, "recording_id=?", new String[]{"" + recordingId}, null);
        // Seven player rows are stored for this recording, whichever side they are on.
        assertEquals(7, players.getCount());
        players.close();
        Cursor game = Utils.getContext().getContentResolver().query(FubalyticsContract.Games.CONTENT_URI,
                new String[]{"home_team_name", "away_team_name", "game_type_id"}, "recording_id=?", new String[]{"" + recordingId}, null);
        assertTrue(game.moveToFirst());
        assertEquals("FC Blau", game.getString(0));
        assertEquals("SV Rot", game.getString(1));
        assertEquals(1, game.getInt(2));
        game.close();
    }

    @Test
    public void emptyOpponentShowsAnError() throws Exception {
        UserUtils.setAuthToken("token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.new_recording_button).performClick();
        // Pressing new recording with the opponent field blank sets the required-field error on
        // that field.
        assertEquals(main.getString(R.string.error_field_required), ((EditText) main.findViewById(R.id.new_recording_opponent)).getError());
    }

    @Test
    public void recordingRunsInSegmentsAndShowsTheOrientationHint() throws Exception {
        // this camera lists only fps ranges, in frames per 1000 s: (15000,15000),(10000,30000)
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // With the frame-rate list removed, only the fps ranges are left for choosing the
        // recorder's rate.
        parameters.remove("preview-frame-rate-values");
        camera.setParameters(parameters);
        camera.release();
        record(startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE));
        // medium quality takes the range end nearest to 22 fps, the mean of the two profiles
        MediaRecorder recorder = ReflectionHelpers.getField(mActivity, "mMediaRecorder");
        // The range ends 15, 15, 10 and 30 fps lie 7, 7, 12 and 8 away from 22, so 15 is chosen.
        assertEquals(15, ((ShadowMediaRecorder) Shadow.extract(recorder)).getVideoFrameRate());

        assertEquals(View.GONE, mActivity.findViewById(R.id.countdown_layer).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.action_menu).getVisibility());
        recordedSegment("segment12.mp4");

        SensorManager sensors = (SensorManager) Utils.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Gravity along x shows the orientation hint, and gravity along y, sent next, hides it
        // again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{9.8f, 0f, 0f}).build());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.orientation_layer).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 9.8f, 0f}).build());
        assertEquals(View.GONE, mActivity.findViewById(R.id.orientation_layer).getVisibility());
    }

    @Test
    public void tagChosenAfterTheSegmentChangedStaysWithItsCutClip() throws Exception {
        // The Wi-Fi-only upload preference is turned off before recording; the test ends by
        // expecting UploadService to be started for the clip.
        PreferenceManager.getDefaultSharedPreferences(Utils.getContext()).edit().putBoolean("only_use_wifi_checkbox", false).commit();
        record(startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE));
        long segment = recordedSegment("segment25.mp4");

        // the first 10 s are refused
        mActivity.findViewById(R.id.action_menu).performClick();
        assertEquals(mActivity.getString(R.string.please_wait_20_seconds), ShadowToast.getTextOfLatestToast());
        // A refused press creates no queue row for the segment.
        assertEquals(null, queueRow(segment));

        // After 11 s more the first 10 s have passed, so the press adds the segment's row with
        // status NONE while its clip is cut.
        idle(11000);
        mActivity.findViewById(R.id.action_menu).performClick();
        assertEquals("NONE", queueRow(segment).getAsString("status"));
        // a second press while the clip is made is refused
        mActivity.findViewById(R.id.interruption_menu).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.action_menu).performClick();
        assertEquals(mActivity.getString(R.string.please_wait_for_previos_video), ShadowToast.getTextOfLatestToast());

        mActivity.findViewById(R.id.team1_view).performClick();
        // Choosing the home team leads on to the tag grid with a Next button.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.button_next).getVisibility());

        // the clip is cut from the 25 s segment before a tag is chosen: it waits untagged
        idle(10400);
        // Waits until the row has a file path, which means the clip was written.
        waitFor(() -> clipMade(segment));
        assertEquals("NOT_TAGGED", queueRow(segment).getAsString("status"));
        String clip = queueRow(segment).getAsString("file_path");
        // the cut keeps the footage after the last key frame
        assertEquals(20.0, UtilsV.getDuration(clip), 0.1);

        // Tag cell 1 is Shot on goal, and choosing it moves the waiting clip onto the queue at
        // once.
        clickCell(visibleGrid(), 1);
        assertEquals("ADDED_TO_QUEUE", queueRow(segment).getAsString("status"));
        GridView players = visibleGrid();
        // Four home players to pick from; cell 2 becomes the clip's player, read back through the
        // joined tag-and-player query.
        assertEquals(4, players.getAdapter().getCount());
        clickCell(players, 2);

        Cursor cursor = Utils.getContext().getContentResolver().query(
                FubalyticsContract.UploadQueueVideos.CONTENT_URI_QUEUE_VIDEOS_WITH_TAG_AND_PLAYERS,
                QueryUploadQueueVideosWithTag.PROJECTION_SIMPLE, "upload_queue_videos.id=?", new String[]{"" + segment}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Shot on goal", cursor.getString(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT));
        assertEquals("Sara Klein", cursor.getString(QueryUploadQueueVideosWithTag.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME));
        cursor.close();

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // The started service gets the segment id as its item.
        assertEquals(segment, upload.getLongExtra(UploadService.EXTRA_ITEM, 0));
    }

    @Test
    public void shortSegmentIsJoinedWithTheOneBefore() throws Exception {
        record(startRecordingFromHome("TSV Gruen", EVENT_TYPE_LEAGUE));
        long first = recordedSegment("segment25.mp4");
        idle(11000);
        mActivity.findViewById(R.id.action_menu).performClick();
        // The opponent side is chosen; tag cell 0 follows.
        mActivity.findViewById(R.id.team2_view).performClick();
        clickCell(visibleGrid(), 0);
        // the opponent has no players, so the pick is skipped
        assertEquals(View.GONE, mActivity.findViewById(R.id.menus_layer).getVisibility());
        idle(10400);
        waitFor(() -> clipMade(first));
        assertEquals("ADDED_TO_QUEUE", queueRow(first).getAsString("status"));

        // After 1.1 s more the newest RECORDING row is taken as the next segment, and a shorter
        // test video is placed there.
        idle(1100);
        long second = recordedSegment("segment12.mp4");
        mActivity.findViewById(R.id.action_menu).performClick();
        mActivity.findViewById(R.id.team1_view).performClick();
        clickCell(visibleGrid(), 0);
        // Tag cell 0, then player cell 0, for the home side.
        clickCell(visibleGrid(), 0);
        idle(10400);
        waitFor(() -> clipMade(second));
        assertEquals("ADDED_TO_QUEUE", queueRow(second).getAsString("status"));
        // The clip still lasts about 20 s although its segment is shorter, because footage of the
        // segment before is joined to it.
        assertEquals(20.0, UtilsV.getDuration(queueRow(second).getAsString("file_path")), 1.5);

        // a joined clip made before Close is taken off the queue and the disk
        idle(1100);
        long third = recordedSegment("segment12.mp4");
        // No team is chosen for this clip, so it is still untagged when Close is pressed.
        mActivity.findViewById(R.id.action_menu).performClick();
        idle(10400);
        waitFor(() -> clipMade(third));
        String clip = queueRow(third).getAsString("file_path");
        mActivity.findViewById(R.id.button_close).performClick();
        // Close removes the untagged row, and the file check below shows the clip is gone from
        // disk.
        assertEquals(null, queueRow(third));
        assertFalse(new File(clip).exists());
    }

    @Test
    public void closeBeforeATagCancelsOnlyThatClip() throws Exception {
        record(startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE));
        long first = recordedSegment("segment25.mp4");
        idle(11000);
        mActivity.findViewById(R.id.action_menu).performClick();
        // Close right after the press cancels the clip: the menus close at once, and once the cut
        // would be done the row is gone.
        mActivity.findViewById(R.id.button_close).performClick();
        assertEquals(View.GONE, mActivity.findViewById(R.id.menus_layer).getVisibility());
        idle(10400);
        waitFor(() -> queueRow(first) == null);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FubalyticsApp");
        // No clip file whose name starts with TAG_ is left in DCIM/FubalyticsApp.
        assertEquals(0, dir.listFiles((d, name) -> name.startsWith("TAG_")).length);

        // a tagged clip is kept when the next one is cancelled
        idle(1100);
        long second = recordedSegment("segment25.mp4");
        idle(11000);
        mActivity.findViewById(R.id.action_menu).performClick();
        mActivity.findViewById(R.id.team1_view).performClick();
        clickCell(visibleGrid(), 0);
        // The player pick is skipped; the clip keeps its team and tag.
        mActivity.findViewById(R.id.choose_player_skip).performClick();
        idle(10400);
        waitFor(() -> clipMade(second));
        idle(1100);
        recordedSegment("segment25.mp4");
        idle(11000);
        mActivity.findViewById(R.id.action_menu).performClick();
        // Cancelling the third segment's clip leaves the second clip's row and file in place.
        mActivity.findViewById(R.id.button_close).performClick();
        assertNotNull(queueRow(second));
        assertTrue(new File(queueRow(second).getAsString("file_path")).exists());
    }

    @Test
    public void teamLayerShowsTheHomeClubLogoServedAndKeepsItInTheDiskCache() throws Exception {
        record(startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE));
        recordedSegment("segment25.mp4");
        idle(11000);
        mActivity.findViewById(R.id.action_menu).performClick();
        final NetworkImageView logo = (NetworkImageView) mActivity.findViewById(R.id.team1_logo);
        // the image loader hands on its responses in batches, 100 ms apart
        waitFor(() -> {
            idle(100);
            // The wait ends only once the drawable is the 64 px wide image.
            return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64;
        });
        assertEquals(0xFF153EA8, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(32, 32));
        // the disk cache holds it under the image loader's key
        Bitmap cached = ImageCacheManager.getInstance().getCache().getBitmap(
                "#W96#H96#S" + logo.getScaleType().ordinal() + Api.BASE_NON_API_URL + "/logos/1.png");
        assertEquals(0xFF153EA8, cached.getPixel(32, 32));
    }

    @Test
    public void gamePhasesPauseResumeAndEndTheRecording() throws Exception {
        record(startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE));
        mActivity.findViewById(R.id.interruption_menu).performClick();
        GridView phases = visibleGrid();
        // Seven game phases; cell 1 is the second half.
        assertEquals(7, phases.getAdapter().getCount());
        assertEquals(mActivity.getString(R.string.gp_half2), ((TextView) phases.getAdapter().getView(1, null, phases)).getText().toString());

        clickCell(phases, 1);
        // Choosing a phase pauses recording behind a waiting layer that names the phase.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.waiting_layer).getVisibility());
        assertEquals(mActivity.getString(R.string.waiting_for_game_phase, mActivity.getString(R.string.gp_half2)),
                ((TextView) mActivity.findViewById(R.id.waiting_for_text_view)).getText().toString());
        long before = recordedSegment("segment12.mp4");
        mActivity.findViewById(R.id.waiting_layer).performClick();
        idle(500);
        // Tapping the waiting layer resumes with a new segment, whose timestamp is later than that
        // of the segment recording before the pause.
        assertTrue(recordedSegment("segment12.mp4") > before);

        mActivity.findViewById(R.id.interruption_menu).performClick();
        // Phase cell 5 opens the upload queue while recording waits; the tap on the waiting layer
        // afterwards resumes it.
        clickCell(visibleGrid(), 5);
        assertEquals(UploadQueueActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        mActivity.findViewById(R.id.waiting_layer).performClick();
        idle(500);

        mActivity.findViewById(R.id.interruption_menu).performClick();
        // Cell 6 ends the game and shows the closing layer.
        clickCell(visibleGrid(), 6);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.thats_all_layer).getVisibility());
        // back in the foreground after the final whistle, no new segment is recorded
        int segments = segmentCount();
        mController.pause().resume();
        createSurface();
        idle(500);
        assertEquals(segments, segmentCount());
        mActivity.findViewById(R.id.show_queue_button).performClick();
        // For this league game the show_queue button opens the score screen.
        assertEquals(ScoreActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finalScoreIsSavedThenTheQueueOrHomeOpens() throws Exception {
        Intent recording = startRecordingFromHome("SV Rot", EVENT_TYPE_LEAGUE);
        long recordingId = recording.getLongExtra("RECORDING_ID", -1);
        // The score screen is opened directly with the recording's id, without recording any
        // video.
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class,
                ScoreActivity.newIntent(Utils.getContext(), recordingId, 0, 0, true, true)).setup().get();
        assertEquals("FC Blau", ((TextView) score.findViewById(R.id.score_home_team)).getText().toString());
        assertEquals("SV Rot", ((TextView) score.findViewById(R.id.score_away_team)).getText().toString());
        ((EditText) score.findViewById(R.id.score_home)).setText("3");
        ((EditText) score.findViewById(R.id.score_away)).setText("1");
        score.findViewById(R.id.score_save_button).performClick();

        Cursor game = Utils.getContext().getContentResolver().query(FubalyticsContract.Games.CONTENT_URI,
                new String[]{"home_team_score", "away_team_score", "game_type_id"}, "recording_id=?", new String[]{"" + recordingId}, null);
        assertTrue(game.moveToFirst());
        // Saving writes the typed scores into the game row and keeps game_type_id 1.
        assertEquals(3, game.getInt(0));
        assertEquals(1, game.getInt(1));
        assertEquals(1, game.getInt(2));
        game.close();
        // With the last newIntent flag true, saving opens the upload queue.
        assertEquals(UploadQueueActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());

        score = Robolectric.buildActivity(ScoreActivity.class,
                ScoreActivity.newIntent(Utils.getContext(), recordingId, 3, 1, true, false)).setup().get();
        score.findViewById(R.id.score_save_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trainingEndsWithoutTheScoreScreen() throws Exception {
        record(startRecordingFromHome("SV Rot", EVENT_TYPE_TRAINING));
        mActivity.findViewById(R.id.interruption_menu).performClick();
        // For training, cell 6 also ends the recording, and the home button leads straight to
        // MainActivity with no score screen.
        clickCell(visibleGrid(), 6);
        mActivity.findViewById(R.id.home_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
