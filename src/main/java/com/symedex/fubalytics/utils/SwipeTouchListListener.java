package com.symedex.fubalytics.utils;

import android.view.View;

/**
 * Holds the callbacks a swipeable queue list reports to: whether a row may be swiped, and the row
 * view as it is swiped in or out.
 */
public class SwipeTouchListListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onSwipeIn(View view, int position);

        void onSwipeOut(View view, int position);
    }
}
