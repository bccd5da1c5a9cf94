/*
 * Each accessor opens the same private preferences file through the application context, so any
 * Context can be passed, and reads or writes a single key. Writes use apply(), so the new value
 * can be read back at once while the disk write happens later. Unset keys read as false for the
 * flags and -1 for the user type.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reward-picture popup test: which group the user is in and when the popup may show, in the
 * "ad_test_file" preferences.
 */
public class AdTestPrefs {

    private static final String IS_NEW_USER = "is_new_user";
    private static final String REWARD_PIC_POP_DAILY_FIRST_SHOW = "reward_pic_pop_daily_first_show";
    private static final String REWARD_PIC_TEST_TRIGGER = "reward_pic_test_trigger";
    private static final String REWARD_PIC_USER_TYPE = "reward_pic_user_type";
    /**
     * The stored key is "reward_pop_test_condition_trigger", not a "reward_pic_" name; changing
     * the string would orphan values already saved under it.
     */
    private static final String REWARD_PIC_TEST_CONDITION_TRIGGER = "reward_pop_test_condition_trigger";

    /**
     * Going through the application context keeps the file the same for every caller and holds no
     * reference to an activity.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("ad_test_file", Context.MODE_PRIVATE);
    }

    public static boolean isNewUser(Context context) {
        return getPreferences(context).getBoolean(IS_NEW_USER, false);
    }

    public static void setNewUser(Context context, boolean isNew) {
        getPreferences(context).edit().putBoolean(IS_NEW_USER, isNew).apply();
    }

    /**
     * -1 until a group is assigned, then 1 (normal) or 2 (the test's popup logic).
     */
    public static int getRewardPicUserType(Context context) {
        return getPreferences(context).getInt(REWARD_PIC_USER_TYPE, -1);
    }

    /**
     * Any int is stored as given; nothing limits it to the values the getter documents.
     */
    public static void setRewardPicUserType(Context context, int type) {
        getPreferences(context).edit().putInt(REWARD_PIC_USER_TYPE, type).apply();
    }

    public static boolean isRewardPicTestTrigger(Context context) {
        return getPreferences(context).getBoolean(REWARD_PIC_TEST_TRIGGER, false);
    }

    public static void setRewardPicTestTrigger(Context context, boolean trigger) {
        getPreferences(context).edit().putBoolean(REWARD_PIC_TEST_TRIGGER, trigger).apply();
    }

    public static boolean isRewardPopTestConditionTrigger(Context context) {
        return getPreferences(context).getBoolean(REWARD_PIC_TEST_CONDITION_TRIGGER, false);
    }

    /**
     * Whether the popup has shown today; reset once a day.
     */
    public static boolean isRewardPicPopDailyFirstShow(Context context) {
        return getPreferences(context).getBoolean(REWARD_PIC_POP_DAILY_FIRST_SHOW, false);
    }

    public static void setRewardPicPopDailyFirstShow(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(REWARD_PIC_POP_DAILY_FIRST_SHOW, shown).apply();
    }

    /**
     * Writes false rather than removing the key, so the getter reads false afterwards just as it
     * does for a key that was never set.
     */
    public static void resetRewardPicPopDailyFirstShow(Context context) {
        setRewardPicPopDailyFirstShow(context, false);
    }
}
