package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The colours and background animations of one month of the daily calendar (table
 * CALENDAR_THEME_BEAN).
 */
public class CalendarThemeBean {

    public Long id;
    public String year;
    public String month;
    public String themeColor;
    public String bgAnimatorUrl;
    public String bgAnimatorIpadUrl;
    /** The month's pictures of the day, as the calendar data gives them (not stored here). */
    public List<ImgInfo> pic;

    public String getThemeColor() {
        return themeColor;
    }

    public String getBgAnimatorUrl() {
        return bgAnimatorUrl;
    }

    public String getBgAnimatorIpadUrl() {
        return bgAnimatorIpadUrl;
    }
}
