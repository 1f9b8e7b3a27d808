/*
 * Runs the upload queue end to end under Robolectric: rows inserted through the content resolver
 * represent tagged clips, UploadVideoActivity lists them per game, a tap starts UploadService, and
 * the server object records what arrives. Robolectric records startService calls without running
 * them, so runStartedService takes the next recorded intent and hands it to one UploadService kept
 * in mService. The main looper is paused and advanced by hand with idle, which is why clicks and
 * waits advance its clock. setUp clears user prefs, makes sure UploadStatusUtils exists and
 * reports a connected Wi-Fi network, which only the connectivity test changes.
 */
package com.symedex.fubalytics.ui;

import static com.symedex.fubalytics.TestSupport.startRecordingFromHome;
import static com.symedex.fubalytics.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.standin.ClubApiStandIn;
import com.symedex.fubalytics.sync.upload.UploadService;
import com.symedex.fubalytics.sync.upload.UploadStatusUtils;
import com.symedex.fubalytics.utils.UserUtils;
import com.symedex.fubalytics.utils.Utils;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private ClubApiStandIn mServer;
    private ContentResolver mResolver;
    /**
     * Built on the first runStartedService and then reused, so a later cancel reaches the same
     * service instance that is running the upload; duplicateStartIsQueuedOnce builds it directly.
     */
    private ServiceController<UploadService> mService;

    @Before
    public void setUp() throws Exception {
        mServer = ClubApiStandIn.ensureStarted();
        UserUtils.clearUserPrefs();
        // Called only to make sure the instance exists before any screen or broadcast in the test
        // uses it.
        UploadStatusUtils.getInstance();
        mResolver = Utils.getContext().getContentResolver();
        // Every test starts on connected Wi-Fi, so the Wi-Fi-only setting doesn't hold uploads
        // back.
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    private static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With connected false, the active network is set to null, which is how offline shows to
        // code that asks ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * A tagged clip in the queue, as the recording screen leaves it.
     */
    private long queueClip(long recordingId, long id, File file, int tagTypeId, Integer playerId) {
        // The queue row and its tag row are linked by video_id_hash equal to the clip id, the same
        // key the refused-tag test later updates by.
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("file_path", file.getAbsolutePath());
        cv.put("game_phase_id", 1);
        cv.put("recording_id", recordingId);
        // ADDED_TO_QUEUE is the state the screen offers a start button for, and the state a cancel
        // returns the row to.
        cv.put("status", "ADDED_TO_QUEUE");
        cv.put("bytes_uploaded", 0);
        cv.put("start_time", 42);
        cv.put("tag_time", id);
        mResolver.insert(FubalyticsContract.UploadQueueVideos.CONTENT_URI, cv);
        ContentValues tag = new ContentValues();
        tag.put("tag_type_id", tagTypeId);
        tag.put("video_id_hash", id);
        tag.put("is_public", true);
        tag.put("event", "Shot on goal");
        // With no player, no player columns are set, and the row then hides its player view.
        if (playerId != null) {
            tag.put("player_id", playerId);
            tag.put("name", "Sara Klein");
        }
        mResolver.insert(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, tag);
        // Returns the id so callers can look up status and remote id by it.
        return id;
    }

    /**
     * A recorded clip, padded to 2 MB so that sending it takes a moment, as it does on a phone.
     */
    private static File clipFile(String name) throws Exception {
        File file = new File(Utils.getContext().getExternalFilesDir(null), name);
        // Starts from a real video resource so the file holds playable content for the show
        // button.
        try (InputStream in = UploadTest.class.getResourceAsStream("/video/segment12.mp4")) {
            Files.copy(in, file.toPath());
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Extends the file to exactly 2 × 1024 × 1024 = 2,097,152 bytes, the size the first
            // test expects on the server.
            raf.setLength(2 * 1024 * 1024);
        }
        return file;
    }

    private static File bigFile(String name, int megabytes) throws Exception {
        File file = new File(Utils.getContext().getExternalFilesDir(null), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The multiply is done in long; 64 gives 67,108,864 bytes with no video content, only
            // size.
            raf.setLength(megabytes * 1024 * 1024L);
        }
        return file;
    }

    /**
     * Values that put a row back in the queue, used after faking an UPLOADING state.
     */
    private static ContentValues queued() {
        ContentValues values = new ContentValues();
        values.put("status", "ADDED_TO_QUEUE");
        return values;
    }

    private String status(long id) {
        // Only column 0, status, is read; the video_id column is unused here.
        Cursor cursor = mResolver.query(FubalyticsContract.UploadQueueVideos.CONTENT_URI, new String[]{"status", "video_id"},
                "id=?", new String[]{"" + id}, null);
        // Returns null when no row has that id, which the swipe test uses to show that the row was
        // deleted.
        String status = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return status;
    }

    private UploadVideoActivity openUploadScreen() {
        // Only create() runs: the queue screen must forward straight to UploadVideoActivity, whose
        // intent is checked and then built with full setup.
        UploadQueueActivity queue = Robolectric.buildActivity(UploadQueueActivity.class).create().get();
        Intent next = shadowOf(queue).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, next).setup().get();
        // Runs 100 ms of main-looper work so posted tasks finish before the list rows are read.
        idle(100);
        return activity;
    }

    /**
     * A tap; the row buttons ignore a second tap until the main looper has run.
     */
    private static void click(View view) {
        view.performClick();
        idle(10);
    }

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task due in that window;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Android runs the service the app started.
     */
    private void runStartedService() {
        // getNextStartedService removes the oldest recorded start, so each call handles exactly
        // one startService from the app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        if (mService == null) {
            mService = Robolectric.buildService(UploadService.class, intent).create();
        }
        // onStartCommand is called directly, with start id 1 each time.
        mService.get().onStartCommand(intent, 0, 1);
    }

    private JSONObject serverTagOf(long remoteVideoId) {
        // Scans every server tag for a matching video_id and returns the first match, or null
        // while none has arrived.
        for (JSONObject tag : mServer.getTags().values()) {
            if (((Number) tag.get("video_id")).longValue() == remoteVideoId) return tag;
        }
        return null;
    }

    /**
     * Reads the server-assigned video id from the queue row; the tests treat 0 as not yet set.
     */
    private long remoteId(long id) {
        Cursor cursor = mResolver.query(FubalyticsContract.UploadQueueVideos.CONTENT_URI, new String[]{"video_id"},
                "id=?", new String[]{"" + id}, null);
        cursor.moveToFirst();
        long remote = cursor.getLong(0);
        cursor.close();
        return remote;
    }

    @Test
    public void uploadScreenListsTheGameAndUploadsTheClipItsTagAndPlayer() throws Exception {
        // The RECORDING_ID extra is the recording the clip is queued under; -1 means the extra was
        // absent.
        long recordingId = startRecordingFromHome("SV Rot", 0).getLongExtra("RECORDING_ID", -1);
        final long clip = queueClip(recordingId, 1450000000001L, clipFile("clip1.mp4"), 11, 103);

        UploadVideoActivity activity = openUploadScreen();
        ListView games = (ListView) activity.findViewById(R.id.upload_events_games);
        // One game row, whose title, event and player come from the recording's game row and the
        // inserted tag row.
        assertEquals(1, games.getAdapter().getCount());
        View row = games.getChildAt(0);
        assertEquals("FC Blau 0 : 0 SV Rot", ((TextView) row.findViewById(R.id.upload_game_title)).getText().toString());
        assertEquals("Shot on goal", ((TextView) row.findViewById(R.id.event_upload_item_type)).getText().toString());
        assertEquals("Sara Klein", ((TextView) row.findViewById(R.id.event_upload_item_player)).getText().toString());

        click(row.findViewById(R.id.event_upload_item_start));
        // Cancel shows as soon as start is tapped, before the service has run.
        assertEquals(View.VISIBLE, row.findViewById(R.id.event_upload_item_cancel).getVisibility());
        // The tap only asked Android to start the service; this runs it.
        runStartedService();
        // Both conditions are needed because the status can change before the remote id is stored.
        waitFor(() -> "UPLOADED".equals(status(clip)) && remoteId(clip) != 0);
        final long remote = remoteId(clip);
        assertTrue(mServer.getVideos().containsKey(remote));
        // The size on the server equals the 2 MiB local file, so the whole file was sent.
        assertEquals(new File(activity.getExternalFilesDir(null), "clip1.mp4").length(),
                ((Number) mServer.getVideos().get(remote).get("size")).longValue());
        // The tag follows the video, so this waits until the tag with its player has arrived.
        waitFor(() -> serverTagOf(remote) != null && serverTagOf(remote).get("player_id") != null);
        assertEquals(11L, ((Number) serverTagOf(remote).get("tag_type_id")).longValue());
        assertEquals(103L, ((Number) serverTagOf(remote).get("player_id")).longValue());
        TextView text = (TextView) row.findViewById(R.id.event_upload_item_uploaded_text_view);
        assertEquals(activity.getString(R.string.video_uploaded_successfully), text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void showSendsTheClipToAPlayerOrSaysThereIsNone() throws Exception {
        long recordingId = startRecordingFromHome("SV Rot", 0).getLongExtra("RECORDING_ID", -1);
        File file = clipFile("clip2.mp4");
        queueClip(recordingId, 1450000000002L, file, 11, null);
        UploadVideoActivity activity = openUploadScreen();
        View row = ((ListView) activity.findViewById(R.id.upload_events_games)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.event_upload_item_player).getVisibility());

        // With checkActivities(true), starting an activity that nothing resolves fails, so the
        // view intent finds no player and the toast appears; with false, the start is recorded
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(row.findViewById(R.id.event_upload_item_show));
        assertEquals(activity.getString(R.string.no_videoplayer_found), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(row.findViewById(R.id.event_upload_item_show));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data points at the clip file itself.
        assertEquals(file.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void swipingAGameAwayDeletesItsRowsAndFiles() throws Exception {
        long recordingId = startRecordingFromHome("SV Rot", 0).getLongExtra("RECORDING_ID", -1);
        File file = clipFile("clip3.mp4");
        long clip = queueClip(recordingId, 1450000000003L, file, 11, null);
        ContentValues empty = new ContentValues();
        // A second game under recording 999 with no clips, so the list shows two games and one of
        // them is empty.
        empty.put("recording_id", 999);
        empty.put("home_team_name", "FC Blau");
        empty.put("away_team_name", "No clips");
        mResolver.insert(FubalyticsContract.Games.CONTENT_URI, empty);

        UploadVideoActivity activity = openUploadScreen();
        ListView games = (ListView) activity.findViewById(R.id.upload_events_games);
        assertEquals(2, games.getAdapter().getCount());
        // Both swipes use position 0 because the other game moves up once the first is removed.
        swipeAway(games, 0);
        swipeAway(games, 0);

        assertEquals(0, games.getAdapter().getCount());
        // The swipe removed the queue row, the tag row, both game rows and the clip file on disk.
        assertNull(status(clip));
        assertFalse(file.exists());
        Cursor cursor = mResolver.query(FubalyticsContract.Games.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        cursor = mResolver.query(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    private static void swipeAway(ListView list, int position) {
        View row = list.getChildAt(position);
        int[] location = new int[2];
        row.getLocationOnScreen(location);
        // The gesture runs along the row's vertical centre, starting 10 px inside its left edge.
        float y = location[1] + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, location[0] + 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each one-twelfth of the row width further right; with width
            // 480 the last move ends at left + 10 + 400. i * getWidth() is an int multiply before
            // the float divide.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, location[0] + 10 + i * row.getWidth() / 12f, y, 0));
        }
        // Lift at 200 ms, 90% of the width in (432 px for width 480), far enough to count as a
        // swipe away.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, location[0] + 10 + row.getWidth() * 0.9f, y, 0));
        // Two seconds of looper time for whatever work the list posts after the swipe.
        idle(2000);
    }

    @Test
    public void cancelDuringAnUploadPutsTheClipBackInTheQueue() throws Exception {
        long recordingId = startRecordingFromHome("SV Rot", 0).getLongExtra("RECORDING_ID", -1);
        // 64 MB keeps the upload running long enough to cancel it partway.
        final long clip = queueClip(recordingId, 1450000000004L, bigFile("big.mp4", 64), 11, null);
        UploadVideoActivity activity = openUploadScreen();
        View row = ((ListView) activity.findViewById(R.id.upload_events_games)).getChildAt(0);

        click(row.findViewById(R.id.event_upload_item_start));
        runStartedService();
        // Confirms the service reached UPLOADING before progress is awaited.
        waitFor(() -> "UPLOADING".equals(status(clip)));
        // progress is reported while the file is sent, at most every 1.5 s
        waitFor(() -> {
            // Each poll moves the clock 1.6 s, longer than the reporting interval, so every step
            // lets the upload post progress.
            idle(1600);
            return ((ProgressBar) row.findViewById(R.id.event_upload_item_progress)).getProgress() > 0;
        });
        // the progress the upload reports for the last clock step is shown before the tap; no
        // more comes while the clock stands
        Thread.sleep(300);
        // The sleep lets the background upload post its report; idle() then runs everything
        // already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();

        click(row.findViewById(R.id.event_upload_item_cancel));
        // Cancel also goes through startService, so the service has to run again to act on it.
        runStartedService();
        waitFor(() -> "ADDED_TO_QUEUE".equals(status(clip)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.event_upload_item_start).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.event_upload_item_cancel).getVisibility());
        // No server video belongs to this recording, so the cancelled upload left nothing on the
        // server.
        for (JSONObject video : mServer.getVideos().values()) {
            assertTrue(((Number) video.get("recording_id")).longValue() != recordingId);
        }
    }

    @Test
    public void refusedUploadIsMarkedFailedWithTheStartButtonBack() throws Exception {
        // The returned recording is not used; the clip is queued under 4711 instead.
        startRecordingFromHome("SV Rot", 0);
        // the server knows no recording 4711
        final long clip = queueClip(4711, 1450000000005L, clipFile("clip5.mp4"), 11, null);
        ContentValues game = new ContentValues();
        game.put("recording_id", 4711);
        // A game row for 4711, so the clip has a game to be listed under.
        mResolver.insert(FubalyticsContract.Games.CONTENT_URI, game);
        UploadVideoActivity activity = openUploadScreen();
        View row = ((ListView) activity.findViewById(R.id.upload_events_games)).getChildAt(0);

        click(row.findViewById(R.id.event_upload_item_start));
        runStartedService();
        // Waits for both the FAILED status and the start button, since the view updates after the
        // row does.
        waitFor(() -> "FAILED".equals(status(clip)) && row.findViewById(R.id.event_upload_item_start).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.video_uploaded_failed),
                ((TextView) row.findViewById(R.id.event_upload_item_uploaded_text_view)).getText().toString());
    }

    @Test
    public void refusedTagIsSentAgainTenSecondsLater() throws Exception {
        long recordingId = startRecordingFromHome("SV Rot", 0).getLongExtra("RECORDING_ID", -1);
        // a tag type the server doesn't know is refused
        final long clip = queueClip(recordingId, 1450000000006L, clipFile("clip6.mp4"), 999, null);
        openUploadScreen();
        // Nothing is tapped; this call starts the queued clip, and the next line runs the service
        // intent it recorded.
        UploadStatusUtils.startOrStopUploads();
        runStartedService();
        waitFor(() -> "UPLOADED".equals(status(clip)) && remoteId(clip) != 0);
        final long remote = remoteId(clip);
        idle(1000);
        // After a second of looper time the tag is still missing, because the server refused type
        // 999.
        assertNull(serverTagOf(remote));

        ContentValues fixed = new ContentValues();
        fixed.put("tag_type_id", 12);
        // Type 12 is written to the tag row keyed by video_id_hash, the clip id, so the next send
        // can succeed.
        mResolver.update(FubalyticsContract.TagsForUploadQueueVideos.CONTENT_URI, fixed, "video_id_hash=?", new String[]{"" + clip});
        waitFor(() -> {
            // Each poll moves the clock 1 s; going by the test's name, the resend comes about ten
            // seconds after the refusal.
            idle(1000);
            return serverTagOf(remote) != null;
        });
        assertEquals(12L, ((Number) serverTagOf(remote).get("tag_type_id")).longValue());
    }

    @Test
    public void connectivityChangeStartsOrPausesUploadsPerTheWifiSetting() throws Exception {
        // Queued under recording 1 without starting a recording; only the service intents are
        // checked here.
        long clip = queueClip(1, 1450000000007L, clipFile("clip7.mp4"), 11, null);
        Context app = RuntimeEnvironment.getApplication();

        // on Wi-Fi queued clips start
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.ACTION_START, started.getAction());
        // The intent carries the queued clip's id in EXTRA_ITEM.
        assertEquals(clip, started.getLongExtra(UploadService.EXTRA_ITEM, 0));

        // off Wi-Fi with the Wi-Fi-only setting running uploads are paused
        ContentValues uploading = new ContentValues();
        uploading.put("status", "UPLOADING");
        // Marked UPLOADING so the receiver has a running upload to pause.
        mResolver.update(FubalyticsContract.UploadQueueVideos.CONTENT_URI, uploading, "id=?", new String[]{"" + clip});
        // Connected, but on mobile, while the Wi-Fi-only setting is still at its default of true.
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        Intent paused = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.ACTION_CANCEL, paused.getAction());
        assertEquals(clip, paused.getLongExtra(UploadService.EXTRA_ITEM, 0));
        // Put back in the queue so the next broadcast has a queued clip to start.
        mResolver.update(FubalyticsContract.UploadQueueVideos.CONTENT_URI, queued(), "id=?", new String[]{"" + clip});

        // without the setting they start on any network
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("only_use_wifi_checkbox", false).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(UploadService.ACTION_START, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        // offline nothing happens
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // Offline, no start is recorded, so getNextStartedService returns null.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void duplicateStartIsQueuedOnce() throws Exception {
        long recordingId = startRecordingFromHome("SV Rot", 0).getLongExtra("RECORDING_ID", -1);
        final long big = queueClip(recordingId, 1450000000008L, bigFile("big8.mp4", 5), 11, null);
        final long small = queueClip(recordingId, 1450000000009L, clipFile("clip9.mp4"), 11, null);
        // The count taken first means videos already on the server don't affect the check.
        int before = mServer.getVideos().size();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadService.class).setAction(UploadService.ACTION_START);
        // Built directly instead of through runStartedService, so mService is set here.
        mService = Robolectric.buildService(UploadService.class, start).create();
        // The 5 MB file goes first so it is still UPLOADING when the small clip is started.
        mService.get().onStartCommand(new Intent(start).putExtra(UploadService.EXTRA_ITEM, big), 0, 1);
        waitFor(() -> "UPLOADING".equals(status(big)));
        mService.get().onStartCommand(new Intent(start).putExtra(UploadService.EXTRA_ITEM, small), 0, 2);
        // The same clip is started twice with different start ids; these two starts must add only
        // one server video.
        mService.get().onStartCommand(new Intent(start).putExtra(UploadService.EXTRA_ITEM, small), 0, 3);
        waitFor(() -> "UPLOADED".equals(status(small)));
        // Three seconds of looper time for both uploads to finish and for any duplicate to appear.
        idle(3000);

        // Two new videos, one big and one small; a duplicate upload would make three.
        assertEquals(before + 2, mServer.getVideos().size());
    }
}
