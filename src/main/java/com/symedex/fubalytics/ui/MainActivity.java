package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Club;
import com.symedex.fubalytics.model.UserMe;
import com.symedex.fubalytics.sync.ApiHelper;
import com.symedex.fubalytics.sync.LookupSync;
import com.symedex.fubalytics.utils.UIUtils;
import com.symedex.fubalytics.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: the sign-in form while signed out, else the home screen with the user's club and the
 * ways to the app's screens.
 */
public class MainActivity extends Activity {

    private View mSignInForm;
    private View mSignInProgress;
    private View mHomeView;
    private EditText mEmailView;
    private EditText mPasswordView;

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
                UserUtils.clearData();
                showHome(false);
            }
        });

        showHome(UserUtils.isLoggedIn());
    }

    private void showHome(boolean signedIn) {
        mHomeView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        mSignInForm.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        mSignInProgress.setVisibility(View.GONE);
        if (signedIn) {
            ((TextView) findViewById(R.id.home_club_name)).setText(UserUtils.getClubName());
        }
    }

    private void attemptSignIn() {
        mEmailView.setError(null);
        mPasswordView.setError(null);
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        EditText errorView = null;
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

        UIUtils.switchViews(true, mSignInForm, mSignInProgress);
        ApiHelper.getInst().signIn(email, password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    saveSession(new JSONObject(response));
                } catch (JSONException e) {
                    signInFailed();
                    return;
                }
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
                signInFailed();
            }
        }, MainActivity.class);
    }

    private void signInFailed() {
        UIUtils.switchViews(false, mSignInForm, mSignInProgress);
        Toast.makeText(this, R.string.error_sign_in_refused, Toast.LENGTH_LONG).show();
    }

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

        UserUtils.setAuthToken(response.getString("auth_token"));
        UserUtils.saveUserData(userMe);
        UserUtils.saveClubData(club);
    }
}
