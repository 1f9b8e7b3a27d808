/*
 * Shows either the sign-in form or the home screen, depending on whether a user is signed in.
 * Sign-in saves the session, runs LookupSync, then fills the home screen from the synced event
 * types. Starting a recording chains three steps. The recording is created on the server, its
 * players are fetched and stored, and a local Game is saved before RecordingActivity opens. All
 * server answers arrive on the main thread, so the views are touched directly.
 */
package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Club;
import com.symedex.fubalytics.model.EventType;
import com.symedex.fubalytics.model.Game;
import com.symedex.fubalytics.model.GameEvent;
import com.symedex.fubalytics.model.PlayersByRecording;
import com.symedex.fubalytics.model.UserMe;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.provider.projections.QueryEventTypes;
import com.symedex.fubalytics.sync.ApiHelper;
import com.symedex.fubalytics.sync.LookupSync;
import com.symedex.fubalytics.utils.UIUtils;
import com.symedex.fubalytics.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: the sign-in form while signed out, else the home screen with the user's club, the
 * form that starts a recording and the ways to the app's other screens.
 */
public class MainActivity extends Activity {

    private View mSignInForm;
    private View mSignInProgress;
    private View mHomeView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private ArrayAdapter<String> mEventTypesAdapter;
    /**
     * Kept in the same order as mEventTypesAdapter, so a spinner position indexes straight into
     * this list.
     */
    private List<EventType> mEventTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSignInForm = findViewById(R.id.sign_in_form);
        mSignInProgress = findViewById(R.id.sign_in_progress);
        mHomeView = findViewById(R.id.home_view);
        mEmailView = (EditText) findViewById(R.id.sign_in_email);
        mPasswordView = (EditText) findViewById(R.id.sign_in_password);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });
        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ForgotPasswordActivity.class));
            }
        });
        // Starts empty; showHome fills it after event types are in the provider.
        mEventTypesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mEventTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.new_recording_event_type)).setAdapter(mEventTypesAdapter);
        findViewById(R.id.new_recording_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptNewRecording();
            }
        });
        findViewById(R.id.home_upload_queue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UploadQueueActivity.class));
            }
        });
        findViewById(R.id.home_game_tagging_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, StartTaggingActivity.class));
            }
        });
        findViewById(R.id.home_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.home_sign_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored session before going back to the sign-in form.
                UserUtils.clearData();
                showHome(false);
            }
        });

        // The first screen depends only on whether a session is already stored.
        showHome(UserUtils.isLoggedIn());
    }

    /**
     * Called after sign-in, sign-out and at start. Each signed-in call reloads the event types
     * from the provider, so lists saved by LookupSync appear.
     */
    private void showHome(boolean signedIn) {
        mHomeView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        mSignInForm.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        // The progress view is hidden in both cases, which ends any sign-in spinner.
        mSignInProgress.setVisibility(View.GONE);
        if (signedIn) {
            ((TextView) findViewById(R.id.home_club_name)).setText(UserUtils.getClubName());
            Cursor cursor = getContentResolver().query(FubalyticsContract.EventTypes.CONTENT_URI,
                    QueryEventTypes.PROJECTION_SIMPLE, null, null, "event_types._id ASC");
            List<EventType> eventTypes = DatabaseHelper.getInst().getEventTypesForCursor(cursor);
            // The cursor is closed only after the helper has read it; the check covers a provider
            // that returns null.
            if (cursor != null) cursor.close();
            // A null result becomes an empty list, so later size checks never see null.
            mEventTypes = eventTypes != null ? eventTypes : new ArrayList<EventType>();
            // Cleared first so repeated calls do not duplicate the names.
            mEventTypesAdapter.clear();
            for (EventType eventType : mEventTypes) {
                mEventTypesAdapter.add(eventType.getName());
            }
        }
    }

    /**
     * Creates the recording on the server, saves its players and its game, then starts recording.
     */
    private void attemptNewRecording() {
        final EditText opponentView = (EditText) findViewById(R.id.new_recording_opponent);
        opponentView.setError(null);
        // Trimmed, so an opponent of only spaces counts as empty.
        final String opponent = opponentView.getText().toString().trim();
        int position = ((Spinner) findViewById(R.id.new_recording_event_type)).getSelectedItemPosition();
        if (TextUtils.isEmpty(opponent)) {
            opponentView.setError(getString(R.string.error_field_required));
            opponentView.requestFocus();
            return;
        }
        // The position is -1 when the spinner is empty, as when no event types were synced, and
        // that shows the sync error.
        if (position < 0 || position >= mEventTypes.size()) {
            Toast.makeText(this, R.string.error_sync, Toast.LENGTH_LONG).show();
            return;
        }
        final int eventType = mEventTypes.get(position).getId();
        final boolean isPublic = ((CheckBox) findViewById(R.id.new_recording_public)).isChecked();
        // Shared by all three steps, so any failure shows the same message and stops the chain.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, R.string.error_new_recording, Toast.LENGTH_LONG).show();
            }
        };
        ApiHelper.getInst().createRecording(opponent, eventType, isPublic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final long recordingId;
                try {
                    // A missing or non-numeric id throws and is reported like a network error.
                    recordingId = new JSONObject(response).getLong("id");
                } catch (JSONException e) {
                    errorListener.onErrorResponse(new VolleyError(e));
                    return;
                }
                ApiHelper.getInst().getPlayersByRecording(recordingId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The players of both teams are stored under the new recording id in
                            // one batch. If that fails, no Game is saved and recording does not
                            // start.
                            getContentResolver().applyBatch(FubalyticsContract.CONTENT_AUTHORITY, DatabaseHelper.getInst()
                                    .savePlayersByRecording(recordingId, playersByRecording(new JSONObject(response))));
                        } catch (Exception e) {
                            errorListener.onErrorResponse(new VolleyError(e));
                            return;
                        }
                        // The local game starts at 0 to 0 with no events. The user's club is home
                        // and the chosen event type id is stored as the game type.
                        DatabaseHelper.getInst().saveGame(new Game(recordingId, UserUtils.getClubName(), 0, opponent, 0,
                                new ArrayList<GameEvent>(), eventType));
                        // Club is Serializable, which lets it travel as an Intent extra.
                        Club club = new Club();
                        club.setName(UserUtils.getClubName());
                        club.setLogo_path(UserUtils.getClubLogoPath());
                        Intent intent = new Intent(MainActivity.this, RecordingActivity.class);
                        intent.putExtra("RECORDING_ID", recordingId);
                        intent.putExtra("EVENT_TYPE", eventType);
                        intent.putExtra("HOME_CLUB", club);
                        intent.putExtra("OPPONENT_CLUB_NAME", opponent);
                        intent.putExtra("IS_PUBLIC_VIDEO", isPublic);
                        // Seconds since the epoch, not milliseconds.
                        intent.putExtra("START_TIME", System.currentTimeMillis() / 1000);
                        startActivity(intent);
                    }
                }, errorListener, MainActivity.class);
            }
        }, errorListener, MainActivity.class);
    }

    private static PlayersByRecording playersByRecording(JSONObject json) throws JSONException {
        PlayersByRecording players = new PlayersByRecording();
        // Both team arrays are required; getJSONArray throws when either is missing.
        players.setHometeam(players(json.getJSONArray("hometeam")));
        players.setOpponent_team(players(json.getJSONArray("opponent_team")));
        return players;
    }

    private static ArrayList<PlayersByRecording.Player> players(JSONArray array) throws JSONException {
        ArrayList<PlayersByRecording.Player> players = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PlayersByRecording.Player player = new PlayersByRecording.Player();
            player.setId(json.getInt("id"));
            player.setNr(json.getInt("nr"));
            player.setName(json.getString("name"));
            // A missing icon path becomes "", while id, nr and name are required.
            player.setIcon_path(json.optString("icon_path", ""));
            players.add(player);
        }
        return players;
    }

    private void attemptSignIn() {
        mEmailView.setError(null);
        mPasswordView.setError(null);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        EditText errorView = null;
        // The password is checked before the email, so when both are wrong the email field gets
        // the focus. For example, with both fields empty, both show errors and the focus lands on
        // the email.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            errorView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            errorView = mEmailView;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            errorView = mEmailView;
        }
        if (errorView != null) {
            errorView.requestFocus();
            return;
        }

        // The form is swapped for the progress view until the answer arrives.
        UIUtils.switchViews(true, mSignInForm, mSignInProgress);
        ApiHelper.getInst().signIn(email, password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The session must be stored before LookupSync, because ApiHelper signs each
                    // lookup request with the token it reads at request time.
                    saveSession(new JSONObject(response));
                } catch (JSONException e) {
                    signInFailed();
                    return;
                }
                // The home screen is shown whether or not the sync worked; a failure only adds a
                // toast.
                LookupSync.start(new LookupSync.Listener() {
                    @Override
                    public void onSyncFinished(boolean success) {
                        if (!success) {
                            Toast.makeText(MainActivity.this, R.string.error_sync, Toast.LENGTH_LONG).show();
                        }
                        showHome(true);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error, such as refused credentials, gives the same refused
                // message.
                signInFailed();
            }
        }, MainActivity.class);
    }

    private void signInFailed() {
        // Brings the form back so the user can try again.
        UIUtils.switchViews(false, mSignInForm, mSignInProgress);
        Toast.makeText(this, R.string.error_sign_in_refused, Toast.LENGTH_LONG).show();
    }

    /**
     * The user object, the club object, the user's id and club_id, and auth_token are required.
     * The other fields default to null.
     */
    private static void saveSession(JSONObject response) throws JSONException {
        JSONObject user = response.getJSONObject("user");
        UserMe userMe = new UserMe();
        userMe.setId(user.getInt("id"));
        userMe.setClub_id(user.getInt("club_id"));
        userMe.setEmail(user.optString("email", null));
        userMe.setFirstname(user.optString("firstname", null));
        userMe.setLastname(user.optString("lastname", null));
        userMe.setLang(user.optString("lang", null));
        JSONObject clubJson = response.getJSONObject("club");
        Club club = new Club();
        club.setName(clubJson.optString("name", null));
        club.setLogo_path(clubJson.optString("logo_path", null));

        // Stored only after every required read above has passed, so a malformed answer stores
        // nothing.
        UserUtils.setAuthToken(response.getString("auth_token"));
        UserUtils.saveUserData(userMe);
        UserUtils.saveClubData(club);
    }
}
