package com.symedex.fubalytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.symedex.fubalytics.ui.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Lets the main looper run, as the phone would, until something the app does in the background
 * has happened.
 */
public class TestSupport {

    /**
     * Signs in from the launcher and waits for the lookup sync and the home screen.
     */
    public static MainActivity signIn() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.sign_in_email)).setText("coach@fc-blau.example");
        ((EditText) main.findViewById(R.id.sign_in_password)).setText("blau1234");
        main.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> main.findViewById(R.id.home_view).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Signs in and starts a recording from the home screen; returns the intent it starts.
     */
    public static Intent startRecordingFromHome(String opponent, int eventType) throws Exception {
        final MainActivity main = signIn();
        ((EditText) main.findViewById(R.id.new_recording_opponent)).setText(opponent);
        ((Spinner) main.findViewById(R.id.new_recording_event_type)).setSelection(eventType);
        main.findViewById(R.id.new_recording_button).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // counted, not timed: the app's clock is the test's fake clock
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
