/*
 * Names of the logged editor actions: entering and leaving the editor and the share page, taps on
 * its buttons, getting and using the brush, wand and hint tools, and the steps of the tool gift.
 */
package com.obtetro.coloringbynumber.appEnum;

/**
 * Editor actions that the painting screen logs.
 */
public enum EditEvent {
    ENTER_EDITOR,
    QUIT_EDITOR,
    ENTER_SHARING,
    QUIT_SHARING,
    FINISH_PIC,
    LONG_PRESS,
    TAP_SOCIAL,
    TAP_NEXT,
    TAP_SAVE,
    TAP_SHARE,
    TAP_WATERMARK,
    TAP_BRUSH,
    GET_BRUSH,
    USE_BRUSH,
    TAP_WAND,
    GET_WAND,
    GET_WAND_POPUP,
    GET_WAND_POPUP_TAP,
    USE_WAND,
    GET_HINT_1,
    GET_HINT_2,
    GET_HINT_3,
    USE_HINT,
    TOOL_GIFT_SHOW,
    TOOL_GIFT_POP_SHOW,
    TOOL_GIFT_TAP,
    TOOL_GIFT_DOUBLE_TAP,
    TOOL_GIFT_ACTIVE
}
