package app.calendar;

import com.haibin.calendarview.Calendar;

import java.util.List;
import java.util.Map;

import base.BaseView;

/**
 * The daily tab's view as its presenter drives it.
 */
public interface CalendarContract {

    interface View2 extends BaseView {

        void onCalendarListLoaded(List<CalendarItem> list);

        void showErrorState();

        /**
         * The days of the shown month that have a picture, keyed by Calendar.toString().
         */
        void setSchemeDates(Map<String, Calendar> map);

        /**
         * True while a theme colour change runs; the view starts no other until it ends.
         */
        void setThemeUpdating(boolean updating);
    }
}
