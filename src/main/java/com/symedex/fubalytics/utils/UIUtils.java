package com.symedex.fubalytics.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class UIUtils {

    /**
     * Change 2 view visibility (gone <-> visible) with an smooth animation
     * @param show      true to fade in and show the 'to' view and fade out and hide the 'from' view, otherwise do the opposite
     * @param from      view that is shown and will be faded out
     * @param to        view that is hidden (occupying no space) and will be faded in
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void switchViews(final boolean show, final View from, final View to) {
        // Animates only on API 13 and above, otherwise it just toggles visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = Utils.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Both views are made visible before fading so each animation can be seen; the end
            // listeners then set the final GONE or VISIBLE.
            to.setVisibility(View.VISIBLE);
            to.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // With show false, 'to' is faded out and gone and 'from' is faded back
                            // in.
                            to.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
            from.setVisibility(View.VISIBLE);
            from.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            from.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            to.setVisibility(show ? View.VISIBLE : View.GONE);
            from.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
