/*
 * Records a match's tags into a CSV report named after the session's start time while a stopwatch
 * runs. onCreate opens the report, loads game phases and tag types from JSON files on external
 * storage, and builds one button per tag type: entries marked positive go to the left column and
 * all others to the right. Each tag, whether from a button or from speech recognition, is held as
 * a single pending line and is only appended when the next tag arrives or Stop is pressed, so the
 * delete button can drop the latest tag before it reaches the file. The toSaveFile flag is set
 * once a tag line has been appended, and it decides whether Stop keeps the report or deletes it.
 * Back deletes the report, asking first if any tag exists. One map of per-button counts, shown in
 * brackets on each button, is shared by the click, voice and delete paths.
 */
package com.symedex.fubalytics.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.GamePhase;
import com.symedex.fubalytics.model.TagType;
import com.symedex.fubalytics.utils.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Every path that records a tag uses the same step: append the pending line if there is one, then
 * make the new line pending.
 */
public class GameTaggingActivity extends Activity {


    //Path to gamePhases file
    private final static String jsonFilePathPhases = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/Fubalytics/.json/gamePhases.json";
    //Path to TagTypes file
    private final static String jsonFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/Fubalytics/.json/tagTypes.json";

    private Button mTeam1TeamTypesSpinner;
    private ArrayAdapter<TagType> mTagTypeAdapter;
    /**
     * Shows the name of the chosen phase and opens the phase dialog when tapped.
     */
    private Button mSelectGamePhase;
    private Button mStopButton;
    /**
     * Only the pending line can be dropped; lines already appended to the writer stay in the
     * report.
     */
    private Button mDeleteVideo;
    private ArrayAdapter<String> mGamePhasesAdapter;
    private List<TagType> mTagTypeHomeList;
    private List<TagType> mTagTypeOpponentList;
    private List<GamePhase> mGamePhaseList;
    /**
     * Keyed by the translated display name, so the item picked in the dialog maps back to its JSON
     * object; two phases with the same display name would leave only the later one here.
     */
    private Map<String, JSONObject> mGamePhases = new HashMap<>();
    /**
     * Normalized tag name to tag id for positive tags, used to match speech results; for example
     * "Shot on Goal" is stored under "shotongoal".
     */
    private Map<String, Long> mHomeTags = new HashMap<>();
    /**
     * Same as the home map, for tags whose "positive" flag is false.
     */
    private Map<String, Long> mAwayTags = new HashMap<>();
    private AlertDialog phaseDialog;
    /**
     * Stays null until a phase is picked from the dialog, and getStringCSV writes phase 1 while it
     * is null.
     */
    private JSONObject mSelectedGamePhase = null;
    private boolean isStarted = false;
    /**
     * Becomes true only when a tag line is appended; the header and the initial line written in
     * onCreate do not count, so a session with no kept tags ends with the file deleted.
     */
    private boolean toSaveFile = false;
    /**
     * The one pending CSV line, or null when nothing is pending; holding it back is what lets the
     * delete button cancel the latest tag.
     */
    private String mPreviousLineForFile = null;

    // Loader ids
    private static final int LOADER_GAME_PHASES = 1;
    private static final int LOADER_HOME_TAGS = 2;
    private static final int LOADER_OPPONENT_TAGS = 3;

    //Timer
    Chronometer stopWatch;
    long startTime;
    /**
     * Whole seconds since the chronometer base, refreshed on each tick; for example 125 gives
     * asText "02:05".
     */
    long countUp;
    String asText;

    //CSV Writer
    FileWriter csvWriter;
    /**
     * The report file itself, removed by Stop or Back when no tag line was kept.
     */
    private File fileNameToDelete;
    private String mLineToWriteToFile;
    private String mCurrentTagName;
    /**
     * This field and the next two always describe the last tagged button, whether the tag came
     * from a click or from speech; the delete handler reads them to find that button and its
     * count.
     */
    private int mTagButtonIndex;
    private String mTagButtonText;
    private int mTagButtonId;
    /**
     * Lets onActivityResult tell the speech result apart from other results.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;//Code used for speech recognition
    /**
     * Button view id to tap count; home ids run 0, 1, 2… and away ids 1000, 1001…, so one map
     * holds both sides as long as there are fewer than 1000 home tags.
     */
    private Map<Integer,Integer> mTagsIndexesHash = new HashMap<>();
    /**
     * Normalized tag name to button view id, per side, so a spoken tag can update its button's
     * count and text.
     */
    private Map<String,Integer> mNormalizedTagsHome = new HashMap<>();
    private Map<String,Integer> mNormalizedTagsAway = new HashMap<>();

    /**
     * The report is opened first, and the screen finishes at once if that fails; only after that
     * are the delete button, phases, stopwatch, Stop button, tag buttons and speech button set up.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game_tagging);
        //get the current time, later it's added to file name
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(Calendar.getInstance().getTime());
        //Create a new Directory "Fubalytics/CSV_Reports" or open an existing directory
        //In this Directory the CSV reports will be kept
        String oldDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Fuablytics/CSV_Reports/";
        // An existing directory under the older spelled path is moved to this one before use.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Fubalytics/CSV_Reports/";
        File oldDir = new File(oldDirPath);
        File csvDir = new File(dirPath);
        //Rename the existing Directory from Fuablytics to Fubalytics
        oldDir.renameTo(csvDir);
        // The name is built from the start time down to the second, plus ".csv".
        String fileName = timeStamp + ".csv";

        // Header and initial line are written before any tag can be added, so every report starts
        // with these two lines.
        try{
            // Covers a first run, where there was no old directory to move and the new one does
            // not exist yet.
            if (!csvDir.exists()) {
                csvDir.mkdirs();
            }
            //Create a new file with the name "fileName" and write it to Directory "CSV_Reports"
            //Also remember the above mentioned File name for possible future deletion
            File csvFile = new File(csvDir, fileName);
            fileNameToDelete = csvFile;
            // The writer stays open for the whole session; text appended to it may sit in memory
            // until flush or close.
            csvWriter = new FileWriter(csvFile);
            //header line of .csv file
            csvWriter.append("tagtypeid,utc-time,playerids,gamephaseid\n");
            //Add initial tag 94 with game phase 1
            csvWriter.append(94 + "," + (System.currentTimeMillis() / 1000L) + "," + "[]" + "," + "1" + "\n");
        }catch (IOException e){
            e.printStackTrace();
            // Without a report file no tag could be kept, so the screen closes at once.
            Toast.makeText(this, R.string.report_not_writable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mGamePhaseList = Lists.newArrayList();
        mTagTypeHomeList = Lists.newArrayList();
        mTagTypeOpponentList = Lists.newArrayList();

        //Discard the last tag before it is written to the .csv file
        mDeleteVideo = (Button)findViewById(R.id.delete_last_tag);
        mDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second press straight after a delete finds no pending line and only shows the
                // cannot-delete message, so a count is lowered at most once per tag.
                if(mPreviousLineForFile != null) {
                    mPreviousLineForFile = null;

                    Button lastTagButton = (Button)findViewById(mTagButtonId);
                    String buttonText = mTagButtonText;

                    // The count was raised when this tag was made pending, so lowering it here
                    // cannot go below zero.
                    int x = mTagsIndexesHash.get(mTagButtonIndex);
                    x--;

                    mTagsIndexesHash.put(mTagButtonIndex,x);
                    // The text is cut before the bracket and keeps its trailing space; for example
                    // "Goal (3)" becomes "Goal " and then "Goal (2)".
                    String nameOfTag = buttonText.substring(0,buttonText.indexOf('('));
                    buttonText = nameOfTag + "(" + x + ")";
                    lastTagButton.setText(buttonText);

                    Toast.makeText(getApplicationContext(), R.string.tag_deleted_from_file, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.cannot_delete_tag, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Create a Parser to receive JSONArray out of JSONFile containing all gamePhases
        JSONParser parser = new JSONParser();

        //Receive all default game Phases
        FileReader file = null;
        // Phases come from a JSON array whose objects are expected to carry at least "name" and
        // "id".
        try {
            file = new FileReader(jsonFilePathPhases);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //Create JSONArray, containing parsed JSONFile
        JSONArray array = null;
        try {
            array = (JSONArray) parser.parse(file);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Use adapter to show all available gamePhases
        mGamePhasesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        int arraySize = array.size();
        JSONObject obj;
        for (int i = 0; i < arraySize; i++) {
            obj = (JSONObject)array.get(i);
            // The name is replaced in the stored object itself, so the adapter, the map key and
            // the object all use the same display name.
            obj.put("name",translateGamePhase((String) obj.get("name")));
            mGamePhasesAdapter.add((String) obj.get("name"));
            mGamePhases.put((String) obj.get("name"), obj);
        }
        //By click on phase Name a dialog appears containing all possible game Phases and after clicking game Phase is chosen
        mSelectGamePhase = (Button) findViewById(R.id.gamePhaseTaggingSpinner);
        mSelectGamePhase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap; -1 means no item starts out checked.
                phaseDialog = new AlertDialog.Builder(GameTaggingActivity.this)
                        .setSingleChoiceItems(mGamePhasesAdapter, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectGamePhase.setText(mGamePhasesAdapter.getItem(which));
                                phaseDialog.dismiss();
                                //Get current phase Id
                                mSelectedGamePhase = mGamePhases.get(mGamePhasesAdapter.getItem(which));
                            }
                        })
                        .setTitle(R.string.game_phase)
                        .create();

                phaseDialog.show();
            }
        });

        //init stopwatch
        stopWatch = (Chronometer) findViewById(R.id.TimeTagging);
        // The chronometer's own text is replaced on each tick with minutes and seconds; minutes
        // are not wrapped into hours, so 3725 seconds shows as "62:05".
        stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer arg0) {
                countUp = (SystemClock.elapsedRealtime() - arg0.getBase()) / 1000;
                asText = formatTime(countUp / 60) + ":" + formatTime(countUp % 60);
                stopWatch.setText(asText);
            }
        });
        //Start counting when activity starts
        stopWatch.start();

        mStopButton = (Button) findViewById(R.id.StopTaggingButton);
        // Stop keeps the report if any tag was written, otherwise deletes it, and in both cases
        // returns to StartTaggingActivity.
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Write the pending last tag to the .csv file, if there is one
                if(mPreviousLineForFile != null){
                    try {
                        //write last line of file and save
                        csvWriter.append(mPreviousLineForFile);
                        mPreviousLineForFile = null;
                        toSaveFile = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //finish file writing and create a new activity, if file is not empty display a message to user that file was saved
                if(toSaveFile) {
                    try {
                        // The writer is flushed and closed before leaving so all appended lines
                        // reach the file.
                        csvWriter.flush();
                        csvWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    GameTaggingActivity.this.startActivity(new Intent(GameTaggingActivity.this, StartTaggingActivity.class));
                    // finish removes this screen, so Back from the next screen does not return to
                    // a closed writer.
                    finish();
                    Toast.makeText(v.getContext(), R.string.file_created, Toast.LENGTH_SHORT).show();
                }
                //Otherwise create a new activity and delete the empty file. Show message to user, that file was not created
                else {
                    try {
                        csvWriter.flush();
                        csvWriter.close();
                        // The file is deleted only after the writer is closed.
                        fileNameToDelete.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    GameTaggingActivity.this.startActivity(new Intent(GameTaggingActivity.this, StartTaggingActivity.class));
                    finish();
                    Toast.makeText(v.getContext(), R.string.file_not_created, Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Create a Parser to receive JSONArray out of JSONFile containing all tagTypes
        JSONParser tagsParser = new JSONParser();
        FileReader tagsFile = null;
        try {
            tagsFile = new FileReader(jsonFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //Create JSONArray, containing parsed JSONFile
        JSONArray tagsArray = null;
        try {
            tagsArray = (JSONArray) tagsParser.parse(tagsFile);
            tagsFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<JSONObject> tagsListHome = Lists.newArrayList();
        List<JSONObject> tagsListAway = Lists.newArrayList();

        // Each tag goes to exactly one side by its "positive" flag, and both its button list and
        // its speech map are filled here.
        int tagsArraySize = tagsArray.size();
        for (int i = 0; i < tagsArraySize; i++) {
            JSONObject tagsArrayObject = (JSONObject)tagsArray.get(i);
            String s = (String)tagsArrayObject.get("name");
            s = normalizeTagName(s);
            if((Boolean)tagsArrayObject.get("positive")){
                tagsListHome.add(tagsArrayObject);
                // Tags whose names normalize to the same key keep only the id of the last one in
                // the file.
                mHomeTags.put(s, ((Long) tagsArrayObject.get("id")).longValue());
            }else{
                tagsListAway.add(tagsArrayObject);
                mAwayTags.put(s, ((Long) tagsArrayObject.get("id")).longValue());
            }
        }

        // Home buttons are created before away buttons, taking view ids 0 upward while away
        // buttons take 1000 upward.
        startButtonHome(tagsListHome);
        startButtonAway(tagsListAway);

        /** --------------------- Speech recognition below --------------------- */
        final ImageButton btnSpeak = (ImageButton)findViewById(R.id.btnSpeak);
        // Speech results arrive later in onActivityResult, not in this listener.
        btnSpeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
    }

    /**
     * Maps the stored keys "half2", "extension1", "extension2" and "11m" to localized text; any
     * other name, including an unknown one, gets the first-half text.
     */
    private String translateGamePhase(String phaseName) {
        String name;

        switch (phaseName) {
            case "half2":
                name = (String) getText(R.string.gp_half2);
                break;
            case "extension1":
                name = (String) getText(R.string.gp_extension1);
                break;
            case "extension2":
                name = (String) getText(R.string.gp_extension2);
                break;
            case "11m":
                name = (String) getText(R.string.gp_11m);
                break;
            default:
                name = (String) getText(R.string.gp_half1);
                break;
        }

        return name;
    }

    /**
     * Lowercases the name, removes all whitespace, then removes "opp.", "f.", "|", "gegner" and
     * "gegn."; for example "Opp. Shot | Goal" becomes "opp.shot|goal", then "shot|goal", then
     * "shotgoal".
     */
    private String normalizeTagName(String s){
        return s.toLowerCase().replaceAll("\\s+","").replaceAll("opp\\.","").replaceAll("f\\.","").replaceAll("\\|","").replaceAll("gegner","").replaceAll("gegn\\.","");
    }

    /** --------------- Speech recognition methods below -------------------- */

    private void promptSpeechInput() {
        // Asks for free-form speech in the device's default language; the recognized phrases
        // return under REQ_CODE_SPEECH_INPUT, and a device without a recognizer only gets a short
        // message.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        final Locale locale = java.util.Locale.getDefault();
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.getLanguage());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getText(R.string.say_smth));

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getText(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /** -------------- Speech recognition methods above ----------------- */


    //Format time to look like for example 00:05, 01:02, 10:00 etc.
    public String formatTime(long t) {
        // Pads a single digit with a leading zero: 5 gives "05" and 12 stays "12".
        return t < 10 ? "0" + Long.toString(t) : Long.toString(t);
    }


    /**
     * Adds one button per home tag to the left column, with the list index as its view id and a
     * starting count of 0.
     */
    public void startButtonHome(List<JSONObject> array) {
        for (int i=0; i < array.size(); i++){
            LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout_left);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );

            final Button btn = new Button(this);
            // Home ids start at 0, while away ids are offset by 1000 so the two sides share the
            // count map without clashes.
            btn.setId(i);
            final int buttonId = btn.getId();
            final JSONObject obj = array.get(i);
            final String tagName = (String)obj.get("name");
            final long tagId = (Long) obj.get("id");
            btn.setText(tagName + " (0)");
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundColor(Color.rgb(111,168,64));
            linear.addView(btn, params);

            // A white-bordered rectangle; it is set as the background now and set again after the
            // gray tap highlight ends.
            final GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(5, Color.WHITE);
            drawable.setColor(Color.rgb(64,43,43));

            mTagsIndexesHash.put(buttonId,0);
            mNormalizedTagsHome.put(normalizeTagName(tagName),buttonId);

            // Finds the button just added, so button and btn refer to the same view.
            final Button button = (Button) findViewById(buttonId);
            button.setBackgroundDrawable(drawable);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Remembered so the delete handler can find this button and undo its count.
                    mTagButtonIndex = buttonId;
                    mTagButtonId = buttonId;

                    // The count shown in brackets; each click raises it by one, for example "Goal
                    // (0)" becomes "Goal (1)".
                    int x = mTagsIndexesHash.get(buttonId);
                    x++;
                    mTagsIndexesHash.put(buttonId , x);
                    mTagButtonText = tagName + " (" + x + ")";
                    btn.setText(mTagButtonText);
                    btn.setBackgroundColor(Color.GRAY);
                    // Keeps the button gray for one second, then restores its bordered background.
                    new CountDownTimer(1000, 50) {
                        @Override
                        public void onTick(long millisUntilFinished) {}
                        @Override
                        public void onFinish() {
                            button.setBackgroundColor(Color.rgb(0, 0, 255));
                            button.setBackgroundDrawable(drawable);
                        }
                    }.start();

                    //Write clicked tag to .csv file
                    mLineToWriteToFile = getStringCSV(tagId);
                    mCurrentTagName = tagName;
                    try {
                        //save the last written tag to the FileWriter, before writing the new one
                        if(mPreviousLineForFile != null){
                            csvWriter.append(mPreviousLineForFile);
                            toSaveFile = true;
                        }
                        //remember the current tag to avoid saving odd tags on finish of activity
                        mPreviousLineForFile = mLineToWriteToFile;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //Notify User, that the tag was added to .csv file
                    Toast.makeText(getApplicationContext(), "Tag "+ mCurrentTagName + " " + getText(R.string.tag_added_to_file), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Mirrors startButtonHome for the right column, with view ids 1000 + index and red colors.
     */
    public void startButtonAway(List<JSONObject> array) {
        for (int i=0; i < array.size(); i++){
            LinearLayout linear = (LinearLayout) findViewById(R.id.linearLayout_right);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            final Button btn = new Button(this);
            // set id of button not the same as for first team
            btn.setId(1000 + i);
            final int buttonId = btn.getId();

            final JSONObject obj = array.get(i);
            final String tagName = (String)obj.get("name");
            btn.setTextColor(Color.WHITE);
            // Registered with a count of 0 before the button is laid out, like the home buttons.
            mTagsIndexesHash.put(buttonId, 0);
            mNormalizedTagsAway.put(normalizeTagName(tagName), buttonId);
            final long tagId = (Long) obj.get("id");
            btn.setText(tagName + " (0)");
            btn.setBackgroundColor(Color.rgb(255,0,0));
            linear.addView(btn, params);

            final GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(5, Color.WHITE);
            drawable.setColor(Color.rgb(111,168,64));

            final Button button = (Button) findViewById(buttonId);
            button.setBackgroundDrawable(drawable);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    mTagButtonIndex = buttonId;
                    mTagButtonId = buttonId;

                    int x = mTagsIndexesHash.get(buttonId);
                    x++;
                    mTagsIndexesHash.put(buttonId , x);
                    mTagButtonText = tagName + " (" + x + ")";

                    btn.setText(mTagButtonText);
                    // Gray for one second, then the bordered background returns.
                    button.setBackgroundColor(Color.GRAY);
                    new CountDownTimer(1000, 50) {
                        @Override
                        public void onTick(long millisUntilFinished) {}

                        @Override
                        public void onFinish() {
                            button.setBackgroundColor(Color.rgb(255, 0, 0));
                            button.setBackgroundDrawable(drawable);
                        }
                    }.start();

                    // Same append-then-replace step as a home click; only the tag id and button
                    // differ.
                    mLineToWriteToFile = getStringCSV(tagId);
                    mCurrentTagName = tagName;

                    try {
                        if(mPreviousLineForFile != null) {
                            csvWriter.append(mPreviousLineForFile);
                            toSaveFile = true;
                        }
                        mPreviousLineForFile = mLineToWriteToFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "Tag "+ mCurrentTagName + " " + getText(R.string.tag_added_to_file), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds one CSV row: tag id, current Unix time in seconds, an empty player list and the phase
     * id; for example id 12 with no phase chosen at second T gives "12,T,[],1" followed by a
     * newline.
     */
    public String getStringCSV(long id){
        String str = String.valueOf(id) + "," + (System.currentTimeMillis() / 1000L) + "," + "[]" + ",";
        // Phase 1 is used until a phase is picked, matching the initial line written in onCreate.
        if (mSelectedGamePhase == null){
            str +="1" + "\n";
        }
        else str += mSelectedGamePhase.get("id") + "\n";
        return str;
    }

    /**
     * With nothing written and nothing pending, the report is deleted without asking; otherwise
     * the user must confirm deleting it.
     */
    @Override
    public void onBackPressed() {

        // The initial line alone does not count as content, so such a report is still removed.
        if(!toSaveFile && mPreviousLineForFile == null) {
            try {
                csvWriter.flush();
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileNameToDelete.delete();
            GameTaggingActivity.this.startActivity(new Intent(GameTaggingActivity.this, StartTaggingActivity.class));
            finish();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Yes deletes the report even though it holds tags, and the pending line is dropped
            // with it.
            builder.setMessage(getText(R.string.file_will_be_deleted));
            builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Delete current file
                    try {
                        csvWriter.flush();
                        csvWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fileNameToDelete.delete();
                    GameTaggingActivity.this.startActivity(new Intent(GameTaggingActivity.this, StartTaggingActivity.class));
                    finish();
                    dialog.dismiss();
                }
            });


            // No closes only the dialog; the session and its open writer go on.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Closes the report when the screen goes away without Stop or Back, e.g. on rotation, so the
     * lines already written are kept on disk.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending line is not appended here, so a tag still waiting for possible deletion is
        // not written.
        if (csvWriter != null) try {
            csvWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the speech request is handled; the top phrase is matched first against home tags, then
     * against away tags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Only the best-ranked phrase is used; other alternatives are ignored.
                    String resHome = result.get(0);
                    // Lowercased with spaces removed, so "Shot on Goal" becomes "shotongoal" to
                    // match keys made by normalizeTagName.
                    resHome = resHome.toLowerCase().replaceAll("\\s+","");

                    // Removing "opponent" or "gegner" lets a spoken away tag match; for example
                    // "Opponent shot" becomes "opponentshot", then "shot".
                    String resAway = resHome.replaceAll("opponent", "").replaceAll("gegner","");

                    // Home is checked first, so a phrase that matches both a home and an away key
                    // is recorded as a home tag.
                    if(mHomeTags.containsKey(resHome)){
                        mLineToWriteToFile = getStringCSV(mHomeTags.get(resHome));
                        mCurrentTagName = resHome;
                        try {
                            //save the last written tag to the FileWriter, before writing the new one
                            if(mPreviousLineForFile != null){
                                csvWriter.append(mPreviousLineForFile);
                                toSaveFile = true;
                            }
                            //remember the current tag to avoid saving odd tags on finish of activity
                            mPreviousLineForFile = mLineToWriteToFile;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Both home maps use the same normalized names, so a key found in
                        // mHomeTags is also in mNormalizedTagsHome.
                        int id_ = mNormalizedTagsHome.get(resHome);
                        int x = mTagsIndexesHash.get(id_);
                        x++;
                        mTagsIndexesHash.put(id_, x);

                        Button b = (Button) findViewById(id_);
                        String buttonText = (String) b.getText();
                        // The name keeps its trailing space, so "Goal (2)" becomes "Goal (3)" and
                        // the message below reads "Tag Goal …".
                        String nameOfTag = buttonText.substring(0, buttonText.indexOf('('));
                        buttonText = nameOfTag + "(" + x + ")";
                        b.setText(buttonText);

                        // Sets the same last-tag fields as a click, so the delete button can undo
                        // a spoken tag.
                        mTagButtonText = buttonText;
                        mTagButtonIndex = id_;
                        mTagButtonId = id_;

                        Toast.makeText(getApplicationContext(), "Tag " + nameOfTag + getText(R.string.tag_added_to_file), Toast.LENGTH_SHORT).show();
                    }

                    else if (mAwayTags.containsKey(resAway)) {
                        mLineToWriteToFile = getStringCSV(mAwayTags.get(resAway));
                        mCurrentTagName = resAway;
                        try {
                            //save the last written tag to the FileWriter, before writing the new one
                            if(mPreviousLineForFile != null){
                                csvWriter.append(mPreviousLineForFile);
                                toSaveFile = true;
                            }
                            //remember the current tag to avoid saving odd tags on finish of activity
                            mPreviousLineForFile = mLineToWriteToFile;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The button id and count are updated exactly as on the home side.
                        int id_ = mNormalizedTagsAway.get(resAway);
                        int x = mTagsIndexesHash.get(id_);
                        x++;
                        mTagsIndexesHash.put(id_ , x);

                        Button b = (Button) findViewById(id_);
                        String buttonText = (String) b.getText();
                        String nameOfTag = buttonText.substring(0, buttonText.indexOf('('));
                        buttonText = nameOfTag + "(" + x + ")";
                        b.setText(buttonText);
                        mTagButtonText = buttonText;
                        mTagButtonIndex = id_;
                        mTagButtonId = id_;

                        Toast.makeText(getApplicationContext(), "Tag " + nameOfTag + getText(R.string.tag_added_to_file), Toast.LENGTH_SHORT).show();
                    }

                    else {
                        // The raw phrase is shown, so the user can see what was heard.
                        Toast.makeText(getApplicationContext(), "Tag " + result.get(0) + " " + getText(R.string.tag_not_exist), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }
}
