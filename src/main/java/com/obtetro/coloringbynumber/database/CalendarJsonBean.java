package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The daily calendar data (JSON): its version, and for each month its look and its pictures of the
 * day.
 */
public class CalendarJsonBean {

    public int version;
    public List<CalendarThemeBean> calendar;
}
