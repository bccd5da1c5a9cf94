/*
 * Reads and writes the user-property SharedPreferences file. The VIP flag, the 22092215 flag and
 * the per-theme story zip versions are handled by this class itself, through getPreferences. The
 * other methods forward under older names to AppPreferences methods, passing the arguments in the
 * same order, so both names reach the same stored value. Writes here use apply: the new value is
 * readable at once, and the disk write happens in the background.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.BestWeekConfig;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;

/**
 * The older name of AppPreferences: every getter and setter of AppPreferences is reached through
 * this class too, and the ones the older callers name differently lead to the same keys of the
 * same file. Only the VIP flag, the 22092215 ad config and the story zip versions are kept here.
 */
public class SPFUtils extends AppPreferences {

    /**
     * Gives out the same file name AppPreferences uses, so code that opens the file directly sees
     * these keys too.
     */
    public static final String USER_PROPERTY_FILE = AppPreferences.userProperty;

    private static final String vipUser = "vip_user";
    private static final String config22092215 = "config_22092215";
    private static final String storyZipVersion = "story_zip_version_";

    /**
     * Uses the application context, so an activity's Context and the app's open the same file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(AppPreferences.userProperty, Context.MODE_PRIVATE);
    }

    public static boolean getIsVIPUser(Context context) {
        // A missing key reads as false, both here and for the 22092215 flag below.
        return getPreferences(context).getBoolean(vipUser, false);
    }

    public static void setVIPUser(Context context, boolean isVip) {
        getPreferences(context).edit().putBoolean(vipUser, isVip).apply();
    }

    public static boolean get22092215Config(Context context) {
        return getPreferences(context).getBoolean(config22092215, false);
    }

    public static void set22092215Config(Context context, boolean show) {
        getPreferences(context).edit().putBoolean(config22092215, show).apply();
    }

    /**
     * 0 until a zip of the story has been extracted.
     */
    public static int getStoryZipVersion(String themeId) {
        // The key is the prefix plus the theme id, so theme 12 reads story_zip_version_12 and each
        // theme keeps its own version; a null id makes the key story_zip_version_null. No Context
        // is needed because the file is opened through AppUtils.getContext().
        return getPreferences(AppUtils.getContext()).getInt(storyZipVersion + themeId, 0);
    }

    public static void setStoryZipVersion(String themeId, int version) {
        // Because apply updates memory at once, a getStoryZipVersion call right after this returns
        // the new version even before the disk write ends.
        getPreferences(AppUtils.getContext()).edit().putInt(storyZipVersion + themeId, version).apply();
    }

    /**
     * From here on each method only forwards. The value sits under the AppPreferences key, so the
     * old name and the AppPreferences name read what the other wrote.
     */
    public static boolean get082101230509Config(Context context) {
        return getConfigFlag(context);
    }

    public static void set082101230509Config(Context context, boolean show) {
        setConfigFlag(context, show);
    }

    /**
     * Same result as getFirstOpen; this class adds no default or key of its own.
     */
    public static boolean getIsFirstOpen(Context context) {
        return getFirstOpen(context);
    }

    public static int getABTest143(Context context) {
        return getAbTest143(context);
    }

    public static int getWeekCardABTest(Context context) {
        return getWeekCardAbTest(context);
    }

    public static void setWeekCardABTest(Context context, int abTest) {
        setWeekCardAbTest(context, abTest);
    }

    public static int getPurchaseRandomIndex(Context context) {
        return getRandomIndexPurchase(context);
    }

    public static void setPurchaseRandomIndex(Context context, int index) {
        setRandomIndexPurchase(context, index);
    }

    public static String getPurchasedThemeJson(Context context) {
        return getPurchasedTheme(context);
    }

    public static void setPurchasedThemeJson(Context context, String json) {
        setPurchasedTheme(context, json);
    }

    public static int getTemplateRewardWindowType(Context context) {
        return getRewardWindowType(context);
    }

    public static void setTemplateRewardWindowType(Context context, int type) {
        setRewardWindowType(context, type);
    }

    /**
     * The best-week getters take no Context, just like the AppPreferences methods they call.
     */
    public static boolean getBestWeekEntryItem() {
        return getBestWeekItem();
    }

    public static String getBestWeekEntryItemImg() {
        return getBestWeekItemImg();
    }

    public static boolean getBestWeekEntryWindow() {
        return getBestWeekWindow();
    }

    public static String getBestWeekEntryWindowImg() {
        return getBestWeekWindowImg();
    }

    public static void setBestWeekEntryWindowFinish(boolean isFinish) {
        // Passes the flag straight to setBestWeekWindowFinish.
        setBestWeekWindowFinish(isFinish);
    }

    /**
     * As saveBestWeekConfig: the caller applies the editor.
     */
    public static void setBestWeekEntry(BestWeekConfig config, SharedPreferences.Editor editor) {
        saveBestWeekConfig(config, editor);
    }

    public static void setBestWeekEntryOff(SharedPreferences.Editor editor) {
        // Like setBestWeekEntry, this only fills the editor the caller gives; nothing is stored
        // until the caller applies or commits it.
        resetBestWeekConfig(editor);
    }

    public static void setIsShowPalmistryBanner(Context context, boolean show) {
        setPalmistryPicShow(context, show);
    }

    public static void setPalmistryJson(Context context, String json) {
        setPalmistryPicJson(context, json);
    }

    /**
     * Arguments in the order of setEditGiftConfig: fixed count, show time, index, count.
     */
    public static void setToolConfigInfo(Context context, int giftFixCount, int giftShowTime, int giftIndex, int giftCount) {
        setEditGiftConfig(context, giftFixCount, giftShowTime, giftIndex, giftCount);
    }

    public static void setUserPropertyValue(Context context, int value) {
        // Passes the int unchanged to setUserValue.
        setUserValue(context, value);
    }
}
