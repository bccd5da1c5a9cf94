/*
 * Draws each day cell of a month grid from the CalendarView library's MonthView and picks one look
 * per day: a day with a scheme gets a disc and the scheme text colour, otherwise today gets a
 * ring, a future day gets dimmed text, and any other day gets the plain colour. The colour pairs
 * are static, so every month view shares them, and a setter call changes all months on their next
 * draw. Days outside the shown month draw neither a disc nor a number.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * The daily calendar's month grid over the theme's colour. A day with a picture is a disc in the
 * scheme colour with its number in the scheme text colour; today is ringed; days still to come
 * are dimmed. Each pair of colours is {ring or disc, text}; the calendar sets them for all months.
 */
public class CalenderMonthView extends MonthView {

    /**
     * Index 1 is the text colour read in onDrawText, so any array set here needs at least two
     * entries.
     */
    private static int[] noHasSchemeColors = {Color.WHITE, Color.WHITE};
    private static int[] currentDayColors = {Color.WHITE, Color.WHITE};
    private static int[] futureDayColors = {Color.WHITE, Color.WHITE};
    private static int hasSchemeTextColor = Color.parseColor("#FF40BC58");

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public CalenderMonthView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2F * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public static void setNoHasSchemeColor(int[] colors) {
        noHasSchemeColors = colors;
    }

    public static void setCurrentDayColors(int[] colors) {
        currentDayColors = colors;
    }

    public static void setFutureDayColors(int[] colors) {
        futureDayColors = colors;
    }

    public static void setHasSchemeTextColor(int color) {
        hasSchemeTextColor = color;
    }

    @Override
    protected void onPreviewHook() {
        // The disc and the ring span 76% of the cell's shorter side: a 100 by 80 cell gives a
        // radius of 30.4.
        radius = Math.min(mItemWidth, mItemHeight) * 0.38F;
        textPaint.setTextSize(mCurMonthTextPaint.getTextSize());
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        ringPaint.setColor(currentDayColors[0]);
        // This is set after setColor, which would otherwise reset the alpha, so the selection ring
        // is half transparent.
        ringPaint.setAlpha(128);
        canvas.drawCircle(x + mItemWidth / 2F, y + mItemHeight / 2F, radius, ringPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        if (!calendar.isCurrentMonth()) {
            return;
        }
        canvas.drawCircle(x + mItemWidth / 2F, y + mItemHeight / 2F, radius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        if (!calendar.isCurrentMonth()) {
            return;
        }
        float cx = x + mItemWidth / 2F;
        int alpha = 255;
        int color;
        // Order matters: a scheme wins over today, and today is checked before the time test, so
        // today is never dimmed.
        if (hasScheme) {
            color = hasSchemeTextColor;
        } else if (calendar.isCurrentDay()) {
            ringPaint.setColor(currentDayColors[0]);
            canvas.drawCircle(cx, y + mItemHeight / 2F, radius, ringPaint);
            color = currentDayColors[1];
        } else if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            color = futureDayColors[1];
            alpha = 128;
        } else {
            color = noHasSchemeColors[1];
        }
        textPaint.setColor(color);
        // Must follow setColor, since setColor replaces the alpha with the colour's own.
        textPaint.setAlpha(alpha);
        canvas.drawText(String.valueOf(calendar.getDay()), cx, y + mTextBaseLine, textPaint);
    }
}
