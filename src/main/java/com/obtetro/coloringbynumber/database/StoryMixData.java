package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * A story as the story screen shows it: the theme and its list items.
 */
public class StoryMixData {

    public ThemeBean themeBean;
    public List<ThemeMultipleItem> themeMultipleItemList;
}
