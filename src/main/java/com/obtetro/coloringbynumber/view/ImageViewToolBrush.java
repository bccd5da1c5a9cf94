/*
 * Draws the button's image and then, only while showBorder is set, a rounded orange arc over it.
 * The arc starts at the top, runs clockwise, and covers sweepAngleRatio of a full turn. Each
 * setter redraws at once.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The brush tool button. While the brush runs, an arc around it shows the share of its time that
 * is left, from 1 (full) down to 0.
 */
public class ImageViewToolBrush extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float sweepAngleRatio = 1F;
    private boolean showBorder;

    public ImageViewToolBrush(Context context) {
        this(context, null);
    }

    public ImageViewToolBrush(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(3F * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#FFFF8A3D"));
    }

    public float getSweepAngleRatio() {
        return sweepAngleRatio;
    }

    public void setSweepAngle(float ratio) {
        // Out-of-range input is clamped, so 1.5 draws a full ring and -0.2 draws none.
        this.sweepAngleRatio = Math.max(0F, Math.min(1F, ratio));
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) {
            return;
        }
        // An inset of half the stroke keeps the arc inside the view bounds.
        float inset = borderPaint.getStrokeWidth() / 2F;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A ratio of 0.25 sweeps 90 degrees, from 12 to 3 o'clock.
        canvas.drawArc(arcBounds, -90F, 360F * sweepAngleRatio, false, borderPaint);
    }
}
