package com.obtetro.coloringbynumber.database;

/**
 * The daily calendar data (JSON).
 */
public class CalendarJsonBean {
}
