package com.obtetro.coloringbynumber.component;

/**
 * What a reward video, once watched, pays out.
 */
public enum RewardCategory {
    NONE,
    TEMPLATE,
    TEMPLATE_SIMPLE,
    PIC_REWARD,
    PURCHASE_REWARD,
    SIGN_IN_REWARD,
    SHARE_HINT_REPLENISH,
    EDIT_COLOR_HINT_LEFT,
    EDIT_COLOR_HINT_TOP,
    EDIT_COLOR_HINT_POPUP,
    TOOL_BRUSH,
    PAINT_GIFT,
    PAINT_GIFT_DOUBLE,
    WATER_MARK
}
