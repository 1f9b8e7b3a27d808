/*
 * Drives the sign-in flow of MainActivity under Robolectric against the server object from
 * ClubApiStandIn.ensureStarted, and checks what each path leaves behind: the session in UserUtils,
 * lookup rows behind the FubalyticsContract URIs, and JSON copies in external storage. setUp
 * clears user preferences before every test, so no session or token carries over between tests.
 * signIn only fills the two fields and taps the button, so tests that need the server's answer
 * poll with waitFor instead of asserting right after the tap. Other tests cover refusal, field
 * validation, sign-out, a rejected token, the forgot-password screen and the settings screen.
 */
package com.symedex.fubalytics.ui;

import static com.symedex.fubalytics.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.standin.ClubApiStandIn;
import com.symedex.fubalytics.sync.LookupSync;
import com.symedex.fubalytics.utils.SettingsUtils;
import com.symedex.fubalytics.utils.UserUtils;
import com.symedex.fubalytics.utils.Utils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Kept so a test can read what the server received, as the forgot-password test does with
     * getResetRequests.
     */
    private ClubApiStandIn mServer;

    @Before
    public void setUp() throws Exception {
        // Fetched before every test, so each test has a running server for the app's requests.
        mServer = ClubApiStandIn.ensureStarted();
        // Starts every test signed out: isLoggedIn is false and no stored auth token is left from
        // an earlier test.
        UserUtils.clearUserPrefs();
    }

    private static MainActivity signIn(String email, String password) {
        // setup() runs create, start and resume, so the sign-in views exist before findViewById is
        // called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) activity.findViewById(R.id.sign_in_password)).setText(password);
        // The click starts validation and, only when both fields pass, the sign-in request; any
        // network outcome arrives later.
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    /**
     * Counts every row at the URI with no projection or filter, and closes the cursor right away
     * so repeated counts in one test leave no cursor open.
     */
    private static int count(android.net.Uri uri) {
        Cursor cursor = Utils.getContext().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void signInKeepsTheSessionSyncsTheLookupsAndShowsHome() throws Exception {
        final MainActivity activity = signIn("coach@fc-blau.example", "blau1234");
        // The home view turns visible only after a successful sign-in, so polling it avoids racing
        // the request and the lookup sync.
        waitFor(() -> activity.findViewById(R.id.home_view).getVisibility() == View.VISIBLE);

        assertTrue(UserUtils.isLoggedIn());
        assertEquals(1, UserUtils.getUserId());
        assertEquals("FC Blau", ((TextView) activity.findViewById(R.id.home_club_name)).getText().toString());
        // The sync must have stored 14 tag types, 5 game phases, and 4 each of event types, team
        // types and team ranks.
        assertEquals(14, count(FubalyticsContract.TagTypes.CONTENT_URI));
        assertEquals(5, count(FubalyticsContract.GamePhases.CONTENT_URI));
        assertEquals(4, count(FubalyticsContract.EventTypes.CONTENT_URI));
        assertEquals(4, count(FubalyticsContract.TeamTypes.CONTENT_URI));
        assertEquals(4, count(FubalyticsContract.TeamRanks.CONTENT_URI));

        // The lookups are also written as JSON files under Fubalytics/.json, and reading them back
        // checks that the file copy matches the database rows in count and content.
        File dir = new File(Environment.getExternalStorageDirectory(), "Fubalytics/.json");
        JSONArray tags = new JSONArray(new String(Files.readAllBytes(new File(dir, "tagTypes.json").toPath())));
        assertEquals(14, tags.length());
        assertEquals("Goal", tags.getJSONObject(0).getString("name"));
        assertTrue(tags.getJSONObject(0).getBoolean("positive"));
        JSONArray phases = new JSONArray(new String(Files.readAllBytes(new File(dir, "gamePhases.json").toPath())));
        // Index 4 is the fifth and last of the 5 phases counted above.
        assertEquals("11m", phases.getJSONObject(4).getString("name"));
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() throws Exception {
        final MainActivity activity = signIn("coach@fc-blau.example", "wrong");
        // A refused sign-in shows a toast instead of the home view, so the wait is on the latest
        // toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.error_sign_in_refused), ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLoggedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.home_view).getVisibility());
    }

    @Test
    public void emptyOrInvalidFieldsShowAnErrorAndSendNothing() {
        // With both fields empty, each field gets the required-field error.
        MainActivity activity = signIn("", "");
        assertEquals(activity.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.sign_in_email)).getError());
        assertEquals(activity.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.sign_in_password)).getError());

        // A fresh activity: a value that is not an email address fails the email check, the
        // non-empty password gets no error, and the form stays visible because no sign-in began.
        activity = signIn("coach", "blau1234");
        assertEquals(activity.getString(R.string.error_invalid_email), ((EditText) activity.findViewById(R.id.sign_in_email)).getError());
        assertNull(((EditText) activity.findViewById(R.id.sign_in_password)).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_form).getVisibility());
    }

    @Test
    public void signOutClearsThePreferencesAndTheLookups() throws Exception {
        // A second account, whose club name is read back from UserUtils after sign-in.
        final MainActivity activity = signIn("trainer@sv-rot.example", "rot5678");
        waitFor(() -> activity.findViewById(R.id.home_view).getVisibility() == View.VISIBLE);
        assertEquals(14, count(FubalyticsContract.TagTypes.CONTENT_URI));
        assertEquals("SV Rot", UserUtils.getClubName());

        // Sign-out is checked right after the click with no wait, so clearing preferences and
        // lookup rows must finish synchronously.
        activity.findViewById(R.id.home_sign_out_button).performClick();

        assertFalse(UserUtils.isLoggedIn());
        assertNull(UserUtils.getClubName());
        assertNull(UserUtils.getFirstname());
        // Checks that every preference key is gone, not only the ones read above.
        assertEquals(0, UserUtils.getPrefs().getAll().size());
        assertEquals(0, count(FubalyticsContract.TagTypes.CONTENT_URI));
        assertEquals(0, count(FubalyticsContract.EventTypes.CONTENT_URI));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_form).getVisibility());
    }

    @Test
    public void callWithoutAValidTokenIsRefused() throws Exception {
        // Only a token is set, with no sign-in before it, and the server refuses that token.
        UserUtils.setAuthToken("not-a-token");
        // A one-element array lets the lambda store the callback's result; null means the callback
        // hasn't run yet.
        final Boolean[] result = new Boolean[1];
        LookupSync.start(success -> result[0] = success);
        waitFor(() -> result[0] != null);

        // The sync reports failure and stores no lookup rows.
        assertFalse(result[0]);
        assertEquals(0, count(FubalyticsContract.TagTypes.CONTENT_URI));
    }

    @Test
    public void forgotPasswordSendsTheRequestAndGoesBackUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This button doesn't sign in; it starts ForgotPasswordActivity, whose intent is read back
        // from the shadow.
        main.findViewById(R.id.forgot_password_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent builds the next screen, as Android would when it starts the
        // activity.
        final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.email);
        // The same checks as on the sign-in form: first an empty field, then a value that is not
        // an address.
        activity.findViewById(R.id.restore_password_button).performClick();
        assertEquals(activity.getString(R.string.error_field_required), email.getError());
        email.setText("nobody");
        activity.findViewById(R.id.restore_password_button).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError());

        email.setText("coach@fc-blau.example");
        activity.findViewById(R.id.restore_password_button).performClick();
        // The result view appears only after the server answers.
        waitFor(() -> activity.findViewById(R.id.request_result).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.restore_success),
                ((TextView) activity.findViewById(R.id.request_result_message)).getText().toString());
        // The server recorded a reset request for exactly the address typed in.
        assertTrue(mServer.getResetRequests().contains("coach@fc-blau.example"));

        // Tapping Up (android.R.id.home) must start MainActivity again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangeWhatSettingsUtilsReads() {
        // Only a token is set, with no sign-in request, before the home screen and its settings
        // button are used.
        UserUtils.setAuthToken("token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_settings_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // Before any change, the defaults read as medium quality and Wi-Fi only.
        assertEquals(SettingsUtils.VIDEO_QUALITY_MEDIUM, SettingsUtils.getVideoQuality());
        assertTrue(SettingsUtils.onlyUseWiFi());

        ((ListPreference) settings.findPreference("video_quality_list")).setValue("2");
        ((CheckBoxPreference) settings.findPreference("only_use_wifi_checkbox")).setChecked(false);

        // The preference objects write to the shared preferences that SettingsUtils reads, so the
        // new values show at once: list value "2" reads as high quality.
        assertEquals(SettingsUtils.VIDEO_QUALITY_HIGH, SettingsUtils.getVideoQuality());
        assertFalse(SettingsUtils.onlyUseWiFi());
    }
}
