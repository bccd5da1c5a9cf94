package com.obtetro.coloringbynumber.database;

/**
 * The A/B test configuration (JSON); -1 leaves the choice to the app.
 */
public class ABConfigBean {

    public int weekCardType = -1;
    public int hint_expand = -1;
    public int reward_window = -1;
}
