/*
 * Shows a three-second countdown as an inflated view holding a number and a circular progress bar.
 * A caller places the view from getLayer on screen, then calls startCountdown, which steps the
 * number 3, 2, 1, 0 about once a second while filling the bar from 0 to 1, and finally notifies
 * the listener.
 */
package com.symedex.fubalytics.ui.layers;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.symedex.fubalytics.R;

public class CountdownLayer {

    // ---------------------------------------------------------------------------------------------
    // region [ Members and Constants ]
    // ---------------------------------------------------------------------------------------------

    private static final int SECONDS = 3;
    private final Context     mContext;
    private View              mLayer;             // This view
    private HoloCircularProgressBar mCircularProgressBar;
    private TextView          mCountdownTextView;
    private CountDownTimer    mCountDownTimer;

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Constructor ]
    // ---------------------------------------------------------------------------------------------

    public CountdownLayer(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller attaches the view itself through getLayer.
        mLayer = inflater.inflate(R.layout.layer_countdown, null);

        mCircularProgressBar = (HoloCircularProgressBar) mLayer.findViewById(R.id.countdown_progress_bar);
        mCountdownTextView = (TextView) mLayer.findViewById(R.id.countdown_text);
    }

    // ---------------------------------------------------------------------------------------------
    // region [ Getters/Setters/Interfaces ]
    // ---------------------------------------------------------------------------------------------

    public View getLayer() {
        return mLayer;
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Utils ]
    // ---------------------------------------------------------------------------------------------

    public void startCountdown(final ICountdownListener listener) {
        // Runs 4100 ms with one-second ticks; the extra 100 ms puts each tick a little past a
        // whole second (about 4100, 3100, 2100 and 1100 ms left), so the rounding below lands on
        // clear values.
        mCountDownTimer = new CountDownTimer((SECONDS+1)*1000+100, 1000) {
            public void onTick(long millisUntilFinished) {
                // Subtracting one second shows the number still to count: 4100 ms gives round(3.1)
                // = 3, then 2, 1, and 0 on the tick near 1100 ms.
                mCountdownTextView.setText(""+(Math.round((millisUntilFinished-1000.0)/1000.0)));
                // Progress climbs in thirds: 4100 ms gives (4 - 4) / 3 = 0, 3100 ms gives 1/3,
                // 2100 ms gives 2/3 and 1100 ms gives (4 - 1) / 3 = 1.
                mCircularProgressBar.setProgress((float) (SECONDS+1-Math.round(millisUntilFinished/1000.0))/SECONDS);
            }

            public void onFinish() {
                // Sets the end state however the ticks fell, then calls back; with a null listener
                // the countdown simply ends here.
                mCountdownTextView.setText("0");
                mCircularProgressBar.setProgress((float) 1);
                if (listener != null) listener.finished();
            }
        }.start();
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Listener/Callback ]
    // ---------------------------------------------------------------------------------------------

    public interface ICountdownListener {
        void finished();
    }

    // endregion
}
