/*
 * Draws the parent's progress ring, then writes the progress as a percent centred over it.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The progress ring of a video being saved, with the percent written in its middle.
 */
public class VideoCircleProgressView extends CircleProgressView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoCircleProgressView(Context context) {
        this(context, null);
    }

    public VideoCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the text size follows the user's font-size setting.
        textPaint.setTextSize(14F * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first so the text lands on top of it.
        super.onDraw(canvas);
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // text's height on the view; e.g. ascent -13 and descent 3 at height 100 give a baseline
        // at 50 + 5 = 55.
        float y = getHeight() / 2F - (textPaint.descent() + textPaint.ascent()) / 2F;
        canvas.drawText(getPaintProgress() + "%", getWidth() / 2F, y, textPaint);
    }
}
