/*
 * Stores A/B test flags and the reward-picture user group in the private preferences file
 * "ad_test_file". Every accessor goes through getSPF, so all keys share that one file.
 * initAbTestConfig copies server test settings from an AdTest into the file and settles the user
 * group, which getRewardPicUserType then reads; it returns -1 until a group is stored. The boolean
 * getters default to false. The setters write with apply, so a read in the same process sees the
 * new value at once while the disk write may lag.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.AdTest;

import java.util.Random;

public class AdTestSPFUtils {
    /**
     * Group values stored under REWARD_PIC_USER_TYPE. initAbTestConfig accepts only these two
     * values from the server and otherwise draws one of them at random.
     */
    public static final int REWARD_PIC_USER_NEW_LOGIC = 2;
    public static final int REWARD_PIC_USER_NORMAL = 1;

    public static final String IS_NEW_USER = "is_new_user";
    public static final String EDIT_HINT_NORMAL_TRIGGER_ANIM_SCALE_COUNT = "edit_hint_normal_trigger_anim_scale_count";
    public static final String REWARD_PIC_POP_DAILY_FIRST_SHOW = "reward_pic_pop_daily_first_show";
    public static final String REWARD_PIC_TEST_TRIGGER = "reward_pic_test_trigger";
    public static final String REWARD_PIC_USER_TYPE = "reward_pic_user_type";
    public static final String REWARD_PIC_TEST_CONDITION_TRIGGER = "reward_pop_test_condition_trigger";

    public static boolean getIsNewUser(Context context) {
        return getSPF(context).getBoolean(IS_NEW_USER, false);
    }

    public static void setIsNewUser(Context context, boolean isNew) {
        getSPF(context).edit().putBoolean(IS_NEW_USER, isNew).apply();
    }

    public static int getRewardPicUserType(Context context) {
        return getSPF(context).getInt(REWARD_PIC_USER_TYPE, -1);
    }

    public static void setRewardPicTestUserType(Context context, int type) {
        getSPF(context).edit().putInt(REWARD_PIC_USER_TYPE, type).apply();
    }

    public static SharedPreferences getSPF(Context context) {
        return context.getApplicationContext().getSharedPreferences("ad_test_file", Context.MODE_PRIVATE);
    }

    /**
     * All puts are gathered in one editor and committed by the single apply at the end, so the
     * scale count and the user type are saved together.
     */
    public static void initAbTestConfig(Context mContext, AdTest adTest) {
        SharedPreferences sharedPreferences = getSPF(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(EDIT_HINT_NORMAL_TRIGGER_ANIM_SCALE_COUNT, adTest.edit_hint_normal_trigger_anim_scale_count);

        // A server value of -1 means no forced group, and a random group is drawn only if none is
        // stored yet, so a user keeps the first group across launches. nextInt(2) gives 0 or 1, so
        // userType is 1 or 2; for example, 0 becomes 1, which is REWARD_PIC_USER_NORMAL.
        if (adTest.reward_pic_type_test == -1) {
            if (getRewardPicUserType(mContext) == -1) {
                Random random = new Random();
                int userType = random.nextInt(2) + 1;
                editor.putInt(REWARD_PIC_USER_TYPE, userType);
                EventUtils.recordThinkDataEvent(mContext, "abt_reward_window_new", "value", userType);
                EventUtils.recordThinkDataUserProperty(mContext, "abt_reward_window", userType);
            }
        } else {
            // A forced value overwrites any stored group, but only when it is 1 or 2. Any other
            // value leaves the stored group unchanged and records no event.
            if (adTest.reward_pic_type_test == AdTestSPFUtils.REWARD_PIC_USER_NORMAL || adTest.reward_pic_type_test == AdTestSPFUtils.REWARD_PIC_USER_NEW_LOGIC) {
                editor.putInt(REWARD_PIC_USER_TYPE, adTest.reward_pic_type_test);
                EventUtils.recordThinkDataEvent(mContext, "abt_reward_window_new", "value", adTest.reward_pic_type_test);
                EventUtils.recordThinkDataUserProperty(mContext, "abt_reward_window", adTest.reward_pic_type_test);
            }
        }
        editor.apply();
    }

    public static int getEditHintNormalTriggerAnimScaleCount(Context context) {
        return getSPF(context).getInt(EDIT_HINT_NORMAL_TRIGGER_ANIM_SCALE_COUNT, 0);
    }

    public static boolean getRewardPicPopDailyShowed(Context mContext) {
        return getSPF(mContext).getBoolean(REWARD_PIC_POP_DAILY_FIRST_SHOW, false);
    }

    public static void setRewardPicPopDailyShowed(Context mContext, boolean select) {
        getSPF(mContext).edit().putBoolean(REWARD_PIC_POP_DAILY_FIRST_SHOW, select).apply();
    }

    public static boolean getRewardPicTestTrigger(Context mContext) {
        return getSPF(mContext).getBoolean(REWARD_PIC_TEST_TRIGGER, false);
    }

    public static void setRewardPicTestTrigger(Context mContext, boolean select) {
        getSPF(mContext).edit().putBoolean(REWARD_PIC_TEST_TRIGGER, select).apply();
    }

    public static boolean getRewardPopTestConditionTrigger(Context mContext) {
        return getSPF(mContext).getBoolean(REWARD_PIC_TEST_CONDITION_TRIGGER,false);
    }

    public static void setRewardPopTestConditionTrigger(Context mContext, boolean select) {
        getSPF(mContext).edit().putBoolean(REWARD_PIC_TEST_CONDITION_TRIGGER, select).apply();
    }

    /**
     * Clears only the daily-first-show flag; the trigger flags and the user group are kept.
     */
    public static void resetTestCondition(Context mContext){
        SharedPreferences sharedPreferences = getSPF(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(REWARD_PIC_POP_DAILY_FIRST_SHOW, false);
        editor.apply();
    }

}
