package com.obtetro.coloringbynumber.database;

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
