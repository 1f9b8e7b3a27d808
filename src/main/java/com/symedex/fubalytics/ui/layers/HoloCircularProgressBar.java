/*
 * Draws a dark gray full ring and, on top of it, a green arc that starts at the top and sweeps the
 * progress times 360 degrees clockwise. setProgress clamps the value to 0..1 and asks for a
 * redraw.
 */
package com.symedex.fubalytics.ui.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 1.
 */
public class HoloCircularProgressBar extends View {
    private static final float STROKE_WIDTH = 12f;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress = 0;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(STROKE_WIDTH);
        mBackgroundPaint.setColor(Color.DKGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(STROKE_WIDTH);
        mProgressPaint.setColor(Color.rgb(111, 168, 64));
    }

    public void setProgress(float progress) {
        // For example, 1.5 becomes 1 and -0.2 becomes 0, so the arc never goes past a full turn.
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is inset by the stroke width so that the stroke, which is centered on the
        // bounds, stays inside the view. For example, a 100 x 80 view gives size 68 and bounds
        // from 16 to 84 across and 6 to 74 down.
        float size = Math.min(getWidth(), getHeight()) - STROKE_WIDTH;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mBounds.set(left, top, left + size, top + size);
        canvas.drawArc(mBounds, 0, 360, false, mBackgroundPaint);
        // Android measures angles clockwise from the right, so -90 is the top of the ring.
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mProgressPaint);
    }
}
