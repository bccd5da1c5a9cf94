/*
 * Keeps two small values in the default MMKV store: a counter of how many times the discussion
 * area was opened, and a flag for showing share buttons.
 */
package com.obtetro.coloringbynumber.tools;

import com.tencent.mmkv.MMKV;

public class MMKVUtils {
    private static final String MMKV_KEY_SOCIAL_DISCUSS_NUM = "social_discuss_num";
    private static final String SHOW_THEME_AND_STORY_SHARE_BTN = "ShowThemeAndStoryShareBtn";

    // 打开讨论区的次数递增
    public static int eventSocialDiscussNum() {
        MMKV defaultMMKV = MMKV.defaultMMKV();
        int decodeInt = defaultMMKV.decodeInt(MMKV_KEY_SOCIAL_DISCUSS_NUM, 0);
        // A missing key decodes as 0, so the first call stores and returns 1.
        int count = decodeInt + 1;
        defaultMMKV.encode(MMKV_KEY_SOCIAL_DISCUSS_NUM, count);
        return count;
    }

    // 讨论区是否显示影集和动画的点击分享按钮
    public static boolean getSocialShowThemeAndStoryShareBtn() {
        // Reads false until the setter has stored a value.
        return MMKV.defaultMMKV().decodeBool(SHOW_THEME_AND_STORY_SHARE_BTN, false);
    }

    public static void setSocialShowThemeAndStoryShareBtn(boolean isShow) {
        MMKV.defaultMMKV().encode(SHOW_THEME_AND_STORY_SHARE_BTN, isShow);
    }
}
