package com.symedex.fubalytics.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symedex.fubalytics.R;
import com.symedex.fubalytics.sync.ApiHelper;
import com.symedex.fubalytics.utils.UIUtils;

/**
 * Activity that allows an existing user to request a new password. Upon a request the result
 * will be displayed and the back button will close this screen.
 */
public class ForgotPasswordActivity extends Activity {

    /**
     * The email as it was when the last restore attempt was made, read from the field.
     */
    private String mEmail;

    // UI references.
    private EditText mEmailView;
    private View mForgotPasswordFormView;
    private Button mRestoreButton;
    private Button mBackButton;

    private View mRequestStatusView;
    private View mRequestResultView;
    private TextView mRequestResultText;

    /**
     * Success and error both show the same success text, so the screen gives no hint of whether
     * the address was known. Each hides the progress view and then shows the result.
     */
    private Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            showProgress(false);
            mRequestResultText.setText(R.string.restore_success);
            showRequestStatus(true);
        }
    };

    /**
     * On a network or server failure this shows the same message as on success.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
            mRequestResultText.setText(R.string.restore_success);
            showRequestStatus(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setupActionBar();
        mEmailView = (EditText) findViewById(R.id.email);

        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Runs the restore on the restore IME action or on IME_NULL, which the Enter key
                // sends; other actions are passed back to the system.
                if (id == R.id.restore || id == EditorInfo.IME_NULL) {
                    attemptRestore();
                    return true;
                }
                return false;
            }
        });

        mRestoreButton = (Button) findViewById(R.id.restore_password_button);
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRestore();
            }
        });

        mRequestResultText = (TextView) findViewById(R.id.request_result_message);
        mRequestResultView = findViewById(R.id.request_result);
        mRequestStatusView = findViewById(R.id.request_status);
        mForgotPasswordFormView = findViewById(R.id.forgot_password_form);

        mBackButton = (Button) findViewById(R.id.restore_status_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Attempts to post the password restore request to API.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual request is attempted.
     */
    private void attemptRestore() {
        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the restore attempt.
        mEmail = mEmailView.getText().toString();

        boolean cancel = false;
        // Points to the field to focus when validation fails; it is set whenever cancel becomes
        // true.
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt password restore and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and submit reset request.
            showProgress(true);
            // The request runs asynchronously, and the result comes back through the two listeners
            // above. The activity class is passed along with the listeners.
            ApiHelper.getInst().resetPasswordRequest(mEmail, mResponseListener, mErrorListener, ForgotPasswordActivity.class);
        }
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // The action bar, and so the Up button, only exists from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress UI and hides the reset form.
     */
    private void showProgress(final boolean show) {
        // Passing true hides the form and shows the progress view, and false does the reverse.
        UIUtils.switchViews(show,mForgotPasswordFormView, mRequestStatusView);
    }

    /**
     * Shows the request result and hides the reset form.
     */
    private void showRequestStatus(final boolean show) {
        // With true the form is hidden and the result view with the back button is shown.
        UIUtils.switchViews(show,mForgotPasswordFormView, mRequestResultView);
    }
}
