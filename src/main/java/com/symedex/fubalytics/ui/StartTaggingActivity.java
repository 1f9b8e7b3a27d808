/*
 * Shows a single start button that opens GameTaggingActivity.
 */
package com.symedex.fubalytics.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.symedex.fubalytics.R;

/**
 * Start screen of game tagging without video: one button opens the tagging screen.
 */
public class StartTaggingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tagging);
        findViewById(R.id.start_tagging_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so it stays below the tagging screen on the back
                // stack.
                startActivity(new Intent(StartTaggingActivity.this, GameTaggingActivity.class));
            }
        });
    }
}
