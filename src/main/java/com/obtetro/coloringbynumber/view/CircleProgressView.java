/*
 * Draws a faint full ring as the track and, on top of it, a rounded arc whose sweep is the stored
 * percentage of a turn. setPaintProgress clamps and stores the value, then asks for a redraw.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the painting progress, in percent.
 */
public class CircleProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3F * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33000000"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF4A90E2"));
    }

    /**
     * Progress from 0 to 100; values outside are clamped.
     */
    public void setPaintProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getPaintProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke so that the stroke, which is centred on the oval's edge, is
        // not clipped by the view bounds.
        float inset = trackPaint.getStrokeWidth() / 2F;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcBounds, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise: 25 percent gives 360 * 25 / 100 =
        // 90 degrees. The 360F keeps the product in float.
        canvas.drawArc(arcBounds, -90F, 360F * progress / 100F, false, progressPaint);
    }
}
