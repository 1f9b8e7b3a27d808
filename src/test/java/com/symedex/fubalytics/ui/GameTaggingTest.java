/*
 * Robolectric tests for the game tagging screen, which setUp reaches before each test by signing
 * in and clicking from the home screen through the start screen. Tags are entered by button or by
 * a faked speech result, or removed with the delete button. Each test checks the button counters,
 * the toasts and the CSV report the screen keeps in the Fubalytics/CSV_Reports folder of external
 * storage. The report rows show that the last tag is held back until the next tag or Stop arrives,
 * so only the held tag can be deleted. Stop, Back and the activity lifecycle each decide whether
 * the report stays or is deleted.
 */
package com.symedex.fubalytics.ui;

import static com.symedex.fubalytics.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.standin.ClubApiStandIn;
import com.symedex.fubalytics.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTaggingTest {
    /**
     * Fixed clock in milliseconds; the report's utc-time column holds it in seconds, so every row
     * written in a test reads 1450000000.
     */
    private static final long NOW = 1450000000000L;

    private ActivityController<GameTaggingActivity> mController;
    private GameTaggingActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ClubApiStandIn.ensureStarted();
        UserUtils.clearUserPrefs();
        // Freezing the clock before any screen opens gives every report row the same time, which
        // the exact line comparisons rely on.
        SystemClock.setCurrentTimeMillis(NOW);
        // home → game tagging start screen → tagging screen
        MainActivity main = signIn();
        main.findViewById(R.id.home_game_tagging_button).performClick();
        // Each screen is built from the intent its predecessor started, so the tagging screen gets
        // the extras the start screen put in.
        StartTaggingActivity start = Robolectric.buildActivity(StartTaggingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.start_tagging_button).performClick();
        mController = Robolectric.buildActivity(GameTaggingActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        mActivity = mController.get();
    }

    /**
     * Home-team tag button by position in the left column; the label checks show position 0 as
     * Goal and 1 as Shot on goal.
     */
    private Button home(int index) {
        return (Button) ((LinearLayout) mActivity.findViewById(R.id.linearLayout_left)).getChildAt(index);
    }

    /**
     * Opponent tag button by position in the right column; position 0 is the opponent goal and 2
     * the foul.
     */
    private Button opponent(int index) {
        return (Button) ((LinearLayout) mActivity.findViewById(R.id.linearLayout_right)).getChildAt(index);
    }

    private static File report() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Fubalytics/CSV_Reports").listFiles();
        // Null covers both a missing folder and an empty one; the tests expect at most one report
        // at a time.
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * Every way out of the tagging screen is expected to start the start screen and finish the
     * tagging screen.
     */
    private static void assertReturnsToStart(Activity activity) {
        assertEquals(StartTaggingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The speak button must start a speech recognition request for a result, which is answered
     * with RESULT_OK and a single recognised phrase.
     */
    private void speak(String words) {
        mActivity.findViewById(R.id.btnSpeak).performClick();
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void tagsGoIntoTheReportOneBehindAndStopKeepsIt() throws Exception {
        assertEquals(10, ((LinearLayout) mActivity.findViewById(R.id.linearLayout_left)).getChildCount());
        assertEquals(4, ((LinearLayout) mActivity.findViewById(R.id.linearLayout_right)).getChildCount());
        assertEquals("Goal (0)", home(0).getText().toString());
        assertEquals("Opp. goal (0)", opponent(0).getText().toString());

        mActivity.findViewById(R.id.gamePhaseTaggingSpinner).performClick();
        AlertDialog phases = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = phases.getListView();
        assertEquals(mActivity.getString(R.string.gp_half2), list.getAdapter().getItem(1));
        // Choosing list position 1, the second half, makes the rows written after it carry
        // gamephaseid 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(mActivity.getString(R.string.gp_half2), ((Button) mActivity.findViewById(R.id.gamePhaseTaggingSpinner)).getText().toString());

        home(0).performClick();
        home(0).performClick();
        opponent(2).performClick();
        assertEquals("Goal (2)", home(0).getText().toString());
        assertEquals("Foul (1)", opponent(2).getText().toString());

        mActivity.findViewById(R.id.StopTaggingButton).performClick();
        assertEquals(mActivity.getString(R.string.file_created), ShadowToast.getTextOfLatestToast());
        assertReturnsToStart(mActivity);
        long seconds = NOW / 1000;
        // The header is followed by a tag 94 row in phase 1, which exists before any click, then
        // by two goals (10) and a foul (32) in phase 2. The foul was the held tag, so its row is
        // there because Stop writes it out.
        assertEquals(Arrays.asList("tagtypeid,utc-time,playerids,gamephaseid", "94," + seconds + ",[],1",
                "10," + seconds + ",[],2", "10," + seconds + ",[],2", "32," + seconds + ",[],2"),
                Files.readAllLines(report().toPath()));
    }

    @Test
    public void deleteLastTagDropsTheHeldLineOnlyOnce() throws Exception {
        home(3).performClick();
        home(1).performClick();
        // Deleting drops the held Shot on goal tag and takes its counter back to zero.
        mActivity.findViewById(R.id.delete_last_tag).performClick();
        assertEquals(mActivity.getString(R.string.tag_deleted_from_file), ShadowToast.getTextOfLatestToast());
        assertEquals("Shot on goal (0)", home(1).getText().toString());

        mActivity.findViewById(R.id.delete_last_tag).performClick();
        // The tag before it is already in the file, so a second delete is refused.
        assertEquals(mActivity.getString(R.string.cannot_delete_tag), ShadowToast.getTextOfLatestToast());

        mActivity.findViewById(R.id.StopTaggingButton).performClick();
        List<String> lines = Files.readAllLines(report().toPath());
        // The header, the tag 94 row and the first tag (13) remain.
        assertEquals(3, lines.size());
        assertTrue(lines.get(2).startsWith("13,"));
    }

    @Test
    public void spokenTagsAreMatchedToHomeOrOpponentButtons() throws Exception {
        speak("Shot on goal");
        assertEquals("Shot on goal (1)", home(1).getText().toString());
        // The leading word "opponent" selects the right-hand column, so this counts on the
        // opponent foul button.
        speak("opponent foul");
        assertEquals("Foul (1)", opponent(2).getText().toString());
        speak("banana");
        assertEquals("Tag banana " + mActivity.getString(R.string.tag_not_exist), ShadowToast.getTextOfLatestToast());

        mActivity.findViewById(R.id.StopTaggingButton).performClick();
        List<String> lines = Files.readAllLines(report().toPath());
        assertEquals(4, lines.size());
        // The rows are the header, 94, the shot on goal (11) and the opponent foul (32); the
        // unmatched phrase added none.
        assertTrue(lines.get(2).startsWith("11,"));
        assertTrue(lines.get(3).startsWith("32,"));
    }

    @Test
    public void reportIsClosedWhenTheScreenGoesAwayAndNoScreenOpensWithoutOne() throws Exception {
        // The report exists as soon as the screen opens, before any tag.
        File first = report();
        home(0).performClick();
        home(1).performClick();
        // e.g. a rotation: the lines written so far stay in the file
        mController.pause().stop().destroy();
        // The header, the tag 94 row and the first goal; the second click's tag was still held
        // back and is not in the file.
        assertEquals(3, Files.readAllLines(first.toPath()).size());

        // storage that takes no report: the screen says so and closes
        File dir = first.getParentFile();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        // A plain file now takes the report folder's name, so no report can be created under it.
        dir.createNewFile();
        // A new tagging screen with the same intent cannot create its report, so it shows a toast
        // and finishes.
        GameTaggingActivity activity = Robolectric.buildActivity(GameTaggingActivity.class, mActivity.getIntent()).setup().get();
        assertEquals(activity.getString(R.string.report_not_writable), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopWithoutTagsDeletesTheReport() {
        assertTrue(report() != null);
        // With no tags, Stop deletes the report rather than keeping it.
        mActivity.findViewById(R.id.StopTaggingButton).performClick();
        assertEquals(mActivity.getString(R.string.file_not_created), ShadowToast.getTextOfLatestToast());
        assertEquals(null, report());
        assertReturnsToStart(mActivity);
    }

    @Test
    public void backWithTagsAsksAndDeletesOnYes() {
        home(0).performClick();
        mActivity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.file_will_be_deleted), shadowOf(confirm).getMessage().toString());
        // The report stays until the dialog is answered.
        assertTrue(report() != null);

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work started by the click run before the file and the
        // screen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, report());
        assertReturnsToStart(mActivity);
        assertFalse(confirm.isShowing());
    }
}
