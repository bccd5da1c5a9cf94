package com.obtetro.coloringbynumber.database;

/**
 * The ad strategy test of the remote configuration (JSON); -1 leaves the reward picture user type
 * to the app.
 */
public class AdTest {

    public int edit_hint_normal_trigger_anim_scale_count;
    public int reward_pic_type_test = -1;
}
