// Stand-in for the haibin CalendarView library (jcenter, gone): the grid of one month, 6 weeks of
// 7 days starting on Sunday. A subclass draws each day through the three onDraw hooks;
// CalendarView creates it from the class given to setMonthView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MonthView extends View {
    protected final Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Size of one day cell, in px. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of a day's text from the cell's top. */
    protected float mTextBaseLine;

    private final List<Calendar> days = new ArrayList<>(42);
    private Map<String, Calendar> schemes;
    private Calendar selected;
    CalendarView calendarView;

    public MonthView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint}) {
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        // These colours, the 14sp text size above and the selected fill below are fixed in this
        // stub, whereas the library sets its paints from the CalendarView's attributes.
        mCurMonthTextPaint.setColor(Color.BLACK);
        mOtherMonthTextPaint.setColor(Color.LTGRAY);
        mCurDayTextPaint.setColor(Color.RED);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80CFCFCF);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
    }

    /**
     * Draws the selected day's background. Returns whether the day's scheme is drawn over it as
     * well.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws a day's scheme; mSchemePaint holds the scheme's colour. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Called once the cell size is known, before drawing. */
    protected void onPreviewHook() {
    }

    void setup(int year, int month, Calendar selected, Map<String, Calendar> schemes) {
        this.selected = selected;
        this.schemes = schemes;
        days.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        int todayYear = c.get(java.util.Calendar.YEAR);
        int todayMonth = c.get(java.util.Calendar.MONTH) + 1;
        int todayDay = c.get(java.util.Calendar.DAY_OF_MONTH);
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            day.setCurrentDay(day.getYear() == todayYear && day.getMonth() == todayMonth && day.getDay() == todayDay);
            days.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight * 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days.isEmpty()) {
            return;
        }
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        onPreviewHook();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            Calendar scheme = schemes != null ? schemes.get(day.toString()) : null;
            if (scheme != null) {
                day.setScheme(scheme.getScheme());
                day.setSchemeColor(scheme.getSchemeColor());
            } else {
                day.setScheme(null);
                day.setSchemeColor(0);
            }
            boolean hasScheme = scheme != null;
            boolean isSelected = day.equals(selected);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                // A scheme colour of 0 is used as is here, so such a scheme is drawn transparent;
                // the library falls back to the view's scheme theme colour.
                mSchemePaint.setColor(day.getSchemeColor());
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int column = Math.min(6, (int) (event.getX() / mItemWidth));
            int index = (int) (event.getY() / mItemHeight) * 7 + column;
            // A tap on a day of another month is ignored here, whereas the library, in its default
            // mode, selects that day and turns to its month.
            if (index >= 0 && index < days.size() && days.get(index).isCurrentMonth() && calendarView != null) {
                calendarView.select(days.get(index), true);
            }
        }
        return true;
    }
}
