package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * The discover page (JSON): the themes, and the new ones.
 */
public class DiscoverBean {

    public List<ThemeBean> theme;
    public List<ThemeBean> newTheme;
}
