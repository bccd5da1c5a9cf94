package com.obtetro.coloringbynumber.database;

/**
 * A theme the user saved to their works (table USER_WORK_THEME_BEAN, one row per theme url).
 * themeFlag names it to the server; needSave is 1 while it still has to be sent.
 */
public class UserWorkThemeBean {

    public Long id;
    public String themeUrl;
    public String thumbnail;
    public String title;
    public long time;
    public String themeFlag;
    public int needSave;

    public UserWorkThemeBean() {
    }

    public UserWorkThemeBean(String themeUrl, String thumbnail, String title, long time) {
        this.themeUrl = themeUrl;
        this.thumbnail = thumbnail;
        this.title = title;
        this.time = time;
        this.themeFlag = themeUrl;
    }

    public String getThemeUrl() {
        return themeUrl;
    }
}
