// Stand-in for the haibin CalendarView library (jcenter, gone): a month calendar, a week bar
// (Sunday first) over the MonthView subclass given to setMonthView. It opens on today's month;
// scrollToCalendar shows another month and selects a day; tapping a day of the month selects it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private final LinearLayout weekBar;
    private MonthView monthView;
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private int itemHeight;
    private OnCalendarSelectListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = shownYear = today.get(java.util.Calendar.YEAR);
        curMonth = shownMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        selected = day(curYear, curMonth, curDay);
        itemHeight = (int) (56 * getResources().getDisplayMetrics().density);
        weekBar = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.GRAY);
            weekBar.addView(name, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    public int getCurYear() {
        return curYear;
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** Creates the month grid from a MonthView subclass with a (Context) constructor. */
    public void setMonthView(Class<?> cls) {
        MonthView view;
        try {
            view = (MonthView) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " is not a MonthView with a (Context) constructor", e);
        }
        if (monthView != null) {
            removeView(monthView);
        }
        monthView = view;
        monthView.calendarView = this;
        monthView.setItemHeight(itemHeight);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        weekBar.getLayoutParams().height = height;
        weekBar.requestLayout();
        if (monthView != null) {
            monthView.setItemHeight(height);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the days whose key (Calendar.toString(), yyyyMMdd) is in the map, with its scheme. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates != null ? schemeDates : new HashMap<>();
        refresh();
    }

    /** Shows the month of the day and selects it, as if not clicked. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        shownYear = year;
        shownMonth = month;
        select(day(year, month, day), false);
    }

    void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        refresh();
        if (listener != null) {
            listener.onCalendarSelect(calendar, isClick);
        }
    }

    private void refresh() {
        if (monthView != null) {
            monthView.setup(shownYear, shownMonth, selected, schemes);
        }
    }

    public interface OnCalendarSelectListener {
        /** A day outside the calendar's range was chosen. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
