/*
 * Follows one touch at a time on a ListView. A press on a row that canDismiss allows starts a
 * VelocityTracker, and a mainly horizontal move past the touch slop turns into a swipe that drags
 * and fades the row. On release, the row either slides off screen or springs back into place. A
 * row that slides off then has its height animated down to 1 px in performDismiss, and a count of
 * running dismiss animations lets several swipes overlap. Only when the last of those animations
 * ends does onDismiss get all their positions, after which the row views are restored for reuse.
 * The listener from makeScrollListener must be set on the same list for the scroll pause to work.
 */
package com.symedex.fubalytics.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a ListView be swiped sideways out of the list. A row swiped past half its width
 * (or flung) slides out, its height collapses, and once every pending row has collapsed the
 * callbacks get the positions, highest first.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    /**
     * Touch slop in pixels: the horizontal travel must exceed it before a move can count as a
     * swipe.
     */
    private final int mSlop;
    /**
     * Sixteen times the system minimum fling speed, in pixels per second, so only a fast fling
     * dismisses a row that has not been dragged past half its width.
     */
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * The list width, which is both the half-width dismiss threshold and the slide-out distance.
     * It is read from the list on every touch while it is still below 2.
     */
    private int mViewWidth = 1;

    /**
     * Rows whose slide-out has ended and whose collapse has started. The list is emptied once
     * every collapse has finished.
     */
    private final List<PendingDismiss> mPendingDismisses = Lists.newArrayList();
    /**
     * The number of dismissals still animating. It goes up when a slide-out starts and down when
     * that row's collapse ends, so it reaches 0 only when no dismissal is in flight.
     */
    private int mDismissAnimationRefCount = 0;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * The adapter position of the pressed row, or INVALID_POSITION after reset.
     */
    private int mDownPosition;
    /**
     * Non-null only while the pressed row may be swiped; ACTION_DOWN clears it when canDismiss
     * refuses.
     */
    private View mDownView;
    /**
     * True while the user is scrolling the list by touch, and new presses are ignored during that
     * time.
     */
    private boolean mPaused;

    public interface DismissCallbacks {
        /**
         * Asked on each press, and a false result keeps the row from being swiped at all.
         */
        boolean canDismiss(int position);

        /**
         * Positions arrive highest first, so the callee can remove them from its data one by one
         * without shifting the positions still to be removed.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * Pauses swiping while the list scrolls, so a scroll is not taken for a swipe.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only touch scrolling pauses swiping; flinging and idle states turn it back on.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The list may not have been laid out yet when this listener is built, so the width is
        // fetched here once it is known.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                // Raw screen coordinates are used so that findChildAt can subtract the list's
                // position on screen.
                mDownView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Returns false so the list still handles the press itself, for clicks and
                // scrolling.
                return false;
            }
            // Only a tracked press needs cleanup here, and a row that was already being dragged
            // slides back to rest.
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker != null) {
                    if (mDownView != null && mSwiping) {
                        mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                    }
                    reset();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // The distance rule is checked first. For example, in a 600 px wide list a release
                // 301 px from the start dismisses the row toward the drag direction, whatever the
                // speed.
                if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // a fling only dismisses in the direction of the swipe
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The fling branch also needs a mainly horizontal speed within the system
                    // limits and an active swipe. dismiss is true there only when the speed's sign
                    // matches the drag direction, so when dismiss is true, dismissRight points the
                    // way the row was dragged.
                    dismissRight = velocityX > 0;
                }
                // A row the list can no longer find (INVALID_POSITION) is sprung back instead of
                // dismissed.
                if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                    // Copied into finals because reset below clears the fields before the
                    // slide-out ends.
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    // Counted from the start of the slide-out, so a second swipe made during this
                    // animation is reported in the same onDismiss call.
                    ++mDismissAnimationRefCount;
                    mDownView.animate().translationX(dismissRight ? mViewWidth : -mViewWidth).alpha(0)
                            .setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else if (mDownView != null) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                // The press state is reset right away, and the animations above keep their own
                // references to the row.
                reset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A move becomes a swipe once it passes the slop horizontally and its vertical
                // travel is under half the horizontal travel. For example, with an 8 px slop, 20
                // px right and 9 px down starts a swipe, but 20 px right and 10 px down does not.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Stops the list from taking over the gesture as a scroll.
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // let the list drop the press it started on this row
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // The row fades out fully at half the width. For example, in a 600 px list a
                    // 150 px drag gives alpha 0.5, and 300 px or more gives 0.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consumes the move so the list does not scroll while a row is being swiped.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns the visible child row under a screen point, or null when the point falls outside
     * every child. The point is shifted by the list's screen position because getHitRect is in the
     * list's own coordinates.
     */
    private View findChildAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the tracker to the system pool and clears all per-press state so the next
     * ACTION_DOWN starts fresh.
     */
    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // Taken before the collapse so the row can be given its height back afterwards.
        final int originalHeight = dismissView.getHeight();

        // Animates the layout height from its current value down to 1 px over the short animation
        // time.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This collapse is done. Callbacks fire only when no other slide-out or collapse
                // is still running.
                --mDismissAnimationRefCount;
                if (mDismissAnimationRefCount == 0) {
                    // all swiped rows have collapsed: report them highest position first
                    Collections.sort(mPendingDismisses);
                    int[] dismissPositions = new int[mPendingDismisses.size()];
                    // Reads the ascending list from its end. For example, pending positions 2, 7
                    // and 4 sort to 2, 4, 7 and come out as [7, 4, 2].
                    for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[mPendingDismisses.size() - 1 - i] = mPendingDismisses.get(i).position;
                    }
                    // Called while the rows are still collapsed, before their views are restored
                    // below.
                    mCallbacks.onDismiss(mListView, dismissPositions);

                    // the row views are recycled by the list, so put them back as they were
                    for (PendingDismiss pendingDismiss : mPendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
                        params.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(params);
                    }
                    // Cleared only after the callback, so rows from a later swipe form a new
                    // batch.
                    mPendingDismisses.clear();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame sets the row's height, which makes the list lay out again around the
                // shrinking row.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        // Added before the collapse starts, so this row is included when the count reaches zero.
        mPendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }

    private static class PendingDismiss implements Comparable<PendingDismiss> {
        private final int position;
        private final View view;

        PendingDismiss(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // Orders by ascending adapter position for the sort done before onDismiss.
            return Integer.compare(position, other.position);
        }
    }
}
