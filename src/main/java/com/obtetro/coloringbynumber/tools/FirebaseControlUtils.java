/*
 * Caches server-driven ad and editor settings in the private preferences file "fireBase_config",
 * along with the no-ads price, the fix and template versions and a one-time update flag.
 * setFireBaseConfig writes the ad and editor values in one call. Until it has run, the getters
 * return hard-coded defaults: interstitial interval 10, the _100 interval 5, reward check 5, edit
 * reward interval 30, slide count 5 and the hint shown immediately.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseControlUtils {

    /**
     * Every getter and setter goes through getSharedPreferences, so they all share this one file.
     * Changing the name makes them read a different, empty file.
     */
    public static String FIREBASE_CONFIG_FILE = "fireBase_config";

    public static String ANDROID_INTERSTITIAL_INTERVAL = "android_interstitial_interval";
    public static String ANDROID_INTERSTITIAL_INTERVAL_100 = "android_interstitial_interval_100";
    public static String REWARD_CHECK = "reward_check";
    public static String EDIT_REWARD_INTERVAL = "edit_reward_interval";
    public static String EDIT_PATH_SLIDE_COUNT = "edit_path_slide_count";
    public static String EDIT_REWARD_HINT_SHOW_IMMEDIATE = "edit_reward_hint_show_immediate";
    public static String BANNER_URL = "banner_url";
    public static String FIX_VERSION = "fix_version";
    public static String UPDATE_ON_LINE_ONCE = "update_on_line_once";
    public static String TEMPLATE_VERSION = "template_version";
    public static String NO_AD_PRICE = "no_ad_price";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FIREBASE_CONFIG_FILE, Context.MODE_PRIVATE);
    }

    public static void setFireBaseConfig(Context context, int rewardCheck, int androidInterstitialInterval, int androidInterstitialActiveInterval_100,
                                         int editRewardInterval, int editPathSlideCount, boolean editRewardHintShowImmediate, String bannerUrl) {
        // Five of the values are ints in a row, so swapped arguments still compile. The order is
        // rewardCheck, interstitial interval, _100 interval, edit reward interval, slide count.
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(REWARD_CHECK, rewardCheck).apply();
        editor.putInt(ANDROID_INTERSTITIAL_INTERVAL, androidInterstitialInterval).apply();
        editor.putInt(ANDROID_INTERSTITIAL_INTERVAL_100, androidInterstitialActiveInterval_100).apply();
        editor.putInt(EDIT_REWARD_INTERVAL, editRewardInterval).apply();
        editor.putInt(EDIT_PATH_SLIDE_COUNT, editPathSlideCount).apply();
        editor.putBoolean(EDIT_REWARD_HINT_SHOW_IMMEDIATE, editRewardHintShowImmediate).apply();
        // Passing null for bannerUrl removes the key, so getBannerUrl then returns its default "".
        editor.putString(BANNER_URL, bannerUrl).apply();
        editor.apply();
    }

    public static String getBannerUrl(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(BANNER_URL, "");
    }

    public static boolean getEditRewardHintShow(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Defaults to true, unlike the other booleans here, so the hint shows immediately until a
        // stored setting says otherwise.
        return sharedPreferences.getBoolean(EDIT_REWARD_HINT_SHOW_IMMEDIATE, true);
    }

    public static int getEditRewardInterval(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(EDIT_REWARD_INTERVAL, 30);
    }

    public static int getEditPathViewSlideCount(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(EDIT_PATH_SLIDE_COUNT, 5);
    }

    public static int getAndroidInterstitialActiveInterval(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(ANDROID_INTERSTITIAL_INTERVAL, 10);
    }

    public static int getAndroidInterstitialActiveInterval_100(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(ANDROID_INTERSTITIAL_INTERVAL_100, 5);
    }

    public static int getAndroidRewardCheck(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(REWARD_CHECK, 5);
    }

    public static void setFixVersion(Context context, int fixVersion) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(FIX_VERSION, fixVersion).apply();
        editor.apply();
    }

    public static int getFixVersion(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(FIX_VERSION, 0);
    }

    /**
     * Stays false until setUpdateOnLineOnce(true) is called; nothing in this file clears it
     * afterwards.
     */
    public static boolean getUpdateOnLineOnce(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(UPDATE_ON_LINE_ONCE, false);
    }

    public static void setUpdateOnLineOnce(Context context, boolean isUpdateOnLineOnce) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(UPDATE_ON_LINE_ONCE, isUpdateOnLineOnce).apply();
        editor.apply();
    }

    public static String getNoAdPrice(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // This default string is returned as is until setNoAdPrice stores a value; it is not
        // parsed as a number here.
        return sharedPreferences.getString(NO_AD_PRICE, "$4.99");
    }

    public static void setNoAdPrice(Context context, String price) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NO_AD_PRICE, price).apply();
        editor.apply();
    }

    public static int getTemplateVersion(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getInt(TEMPLATE_VERSION, 0);
    }

    public static void setTemplateVersion(Context context, int templateVersion) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TEMPLATE_VERSION, templateVersion).apply();
        editor.apply();
    }
}
