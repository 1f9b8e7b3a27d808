/*
 * Loads the team names and game type of one recording from the games content provider and shows
 * them with two score fields prefilled from the launching intent. The save button writes a Game
 * through DatabaseHelper and then moves on to another screen. Callers build the launch intent with
 * newIntent, and both onCreate and save read its extras back. save relies on onCreate having
 * already filled the team names, game type and score fields.
 */
package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Game;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.provider.FubalyticsContract;

import java.util.ArrayList;

/**
 * Final score of a recorded game: shows both teams, takes both scores, saves them with the game
 * and then opens the upload queue or the home screen.
 */
public class ScoreActivity extends Activity {
    /**
     * Intent extra keys: newIntent writes them, and onCreate and save read them back, so both
     * sides must use the same key.
     */
    private static final String EXTRA_RECORDING_ID = "RECORDING_ID";
    private static final String EXTRA_HOME_SCORE = "HOME_SCORE";
    private static final String EXTRA_AWAY_SCORE = "AWAY_SCORE";
    private static final String EXTRA_EDITABLE = "EDITABLE";
    private static final String EXTRA_SHOW_QUEUE = "SHOW_QUEUE";

    private long mRecordingId;
    private String mHomeTeamName;
    private String mAwayTeamName;
    /**
     * Stays -1 when no game row matches the recording id, and save then stores -1 as the game
     * type.
     */
    private int mGameTypeId = -1;
    private EditText mHomeScore;
    private EditText mAwayScore;

    /**
     * @param editable  whether the scores can be changed
     * @param showQueue after saving, open the upload queue; else the home screen
     */
    public static Intent newIntent(Context context, long recordingId, int homeScore, int awayScore,
                                   boolean editable, boolean showQueue) {
        Intent intent = new Intent(context, ScoreActivity.class);
        intent.putExtra(EXTRA_RECORDING_ID, recordingId);
        intent.putExtra(EXTRA_HOME_SCORE, homeScore);
        intent.putExtra(EXTRA_AWAY_SCORE, awayScore);
        intent.putExtra(EXTRA_EDITABLE, editable);
        intent.putExtra(EXTRA_SHOW_QUEUE, showQueue);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        // Defaults to -1 when the extra is missing, and the query below then looks for
        // recording_id "-1".
        mRecordingId = getIntent().getLongExtra(EXTRA_RECORDING_ID, -1);

        // Only the first matching row is read. With a null cursor or no row, the names stay null
        // and the game type stays -1.
        Cursor cursor = getContentResolver().query(FubalyticsContract.Games.CONTENT_URI,
                new String[]{"home_team_name", "away_team_name", "game_type_id"},
                "recording_id=?", new String[]{"" + mRecordingId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mHomeTeamName = cursor.getString(0);
                mAwayTeamName = cursor.getString(1);
                mGameTypeId = cursor.getInt(2);
            }
            cursor.close();
        }
        ((TextView) findViewById(R.id.score_home_team)).setText(mHomeTeamName);
        ((TextView) findViewById(R.id.score_away_team)).setText(mAwayTeamName);

        // The scores can be edited unless the caller passed false.
        boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, true);
        mHomeScore = (EditText) findViewById(R.id.score_home);
        mAwayScore = (EditText) findViewById(R.id.score_away);
        mHomeScore.setText("" + getIntent().getIntExtra(EXTRA_HOME_SCORE, 0));
        mAwayScore.setText("" + getIntent().getIntExtra(EXTRA_AWAY_SCORE, 0));
        mHomeScore.setEnabled(editable);
        mAwayScore.setEnabled(editable);

        findViewById(R.id.score_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * Blank or whitespace-only text counts as 0; for example, " " gives 0 and " 3 " gives 3. Any
     * other non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private static int parseScore(EditText field) {
        String text = field.getText().toString().trim();
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    private void save() {
        // The game is saved with an empty event list, the team names and game type read in
        // onCreate, and the scores as they stand in the fields at the time of the click.
        DatabaseHelper.getInst().saveGame(new Game(mRecordingId, mHomeTeamName, parseScore(mHomeScore),
                mAwayTeamName, parseScore(mAwayScore), new ArrayList<>(), mGameTypeId));
        // Opens the home screen when the extra is missing. CLEAR_TOP closes the activities above
        // the target if it is already in the task, and finish removes this screen, so back does
        // not return to the score form.
        Intent intent = new Intent(this, getIntent().getBooleanExtra(EXTRA_SHOW_QUEUE, false)
                ? UploadQueueActivity.class : MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
