/*
 * Stores the state of an IP activity campaign in the private preferences file "topic_file". It
 * holds the entry flags and links that initMickey writes from the server bean, plus the user's
 * task progress: tool uses, shares, open days, free themes and end times, rewards and task levels.
 * Each key has a getter with its own default and a setter that writes with apply(), so the
 * in-memory value changes at once while the disk write happens later. Counters and the reward-id
 * list are read-modify-write: the setter reads the current value, changes it and writes it back.
 * offMickey puts every progress key back to its getter's default, and initMickey calls it whenever
 * the campaign is switched off.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyMouseActivityBean;

import java.util.ArrayList;
import java.util.List;

public class SPFTopicUtils {

    /**
     * IP活动是否开启
     */
    public static final String IP_ACTIVITY_START = "ip_activity_start";

    /**
     * 是否显示悬浮入口
     */
    public static final String MICKEY_ENTER_FLOAT = "mickey_enter_float";

    /**
     * 是否在主题上显示入口
     */
    public static final String MICKEY_ENTER_THEME = "mickey_enter_theme";

    /**
     * 是否弹窗提示 & 图片链接
     */
    public static final String MICKEY_ENTER_POP = "mickey_enter_pop";
    public static final String MICKEY_ENTER_POP_IMG = "mickey_enter_pop_img";

    /**
     * 是否展示Shop入口 & 链接地址
     */
    public static final String MICKEY_ENTER_SHOP = "mickey_enter_shop";
    public static final String MICKEY_SHOP_URL = "mickey_shop_url";

    /**
     * 工具使用次数
     */
    public static final String TOOL_USED = "tool_used";

    /**
     * 是否已分享主题
     */
    public static final String SHARE_THEME = "share_theme";

    /**
     * 是否已分享IP主题
     */
    public static final String SHARE_IP_MICKEY = "share_ip_mickey";

    /**
     * 是否已打开商城
     */
    public static final String OPEN_SHOP = "open_shop";

    /**
     * 打开天数
     */
    public static final String OPEN_DAY = "open_day";

    /**
     * 免费主题列表，JSON格式
     */
    public static final String FREE_THEME_LIST = "free_theme_list";

    /**
     * 主题免费结束时间
     */
    public static final String FREE_THEME_END_TIME = "free_theme_end_time";

    /**
     * 免费会员结束时间
     */
    public static final String FREE_VIP_END_TIME = "free_vip_end_time";

    /**
     * 已领取奖励的任务id
     */
    public static final String RECEIVE_REWARD_ID = "receive_reward_id";

    /**
     * 已完成的任务id
     */
    public static final String COMPLETE_TASK_ID = "complete_task_id";

    /**
     * 皮肤免费结束时间
     */
    public static final String FREE_SKIN_END_TIME = "free_skin_end_time";

    /**
     * 奖励阶段记录
     */
    public static final String REWARD_LEVEL = "reward_level";

    /**
     * 展示次数
     */
    public static final String SHOW_COUNT = "show_count";

    /**
     * 用户是否有未领取的奖励
     */
    public static final String HAVE_UN_RECEIVE_REWARD = "have_un_receive_reward";

    /**
     * 当前任务等级
     */
    public static final String TASK_LEVEL = "task_level";

    /**
     * 用户当前达到的等级
     */
    public static final String REACH_TASK_LEVEL = "reach_task_level";

    /**
     * Held only in memory through setCurrentTask and never written to preferences, so it starts as
     * null in each new process until it is set again.
     */
    public static IpActivityTaskBean mCurrentTask;

    /**
     * Every accessor goes through here, so all keys share the one file "topic_file"; a different
     * file name would leave already stored progress unread.
     */
    public static SharedPreferences getSharedPreferences() {
        return Utils.getApp().getSharedPreferences("topic_file", Context.MODE_PRIVATE);
    }

    public static void setCurrentTask(IpActivityTaskBean currentTask) {
        mCurrentTask = currentTask;
    }

    public static IpActivityTaskBean getCurrentTask() {
        return mCurrentTask;
    }

    /**
     * Puts each progress key back to the default its getter uses: SHOW_COUNT and TASK_LEVEL to 1,
     * the rest to 0, false or empty. The entry flags and links stored by initMickey are not
     * touched. Passing null to putString removes the key, so the getters for those keys return
     * their null defaults, and setFreeThemeList starts a new list.
     */
    public static void offMickey() {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TOOL_USED, 0)
                .putBoolean(SHARE_THEME, false)
                .putBoolean(SHARE_IP_MICKEY, false)
                .putBoolean(OPEN_SHOP, false)
                .putInt(OPEN_DAY, 0)
                .putString(FREE_THEME_LIST, null)
                .putString(FREE_THEME_END_TIME, null)
                .putString(FREE_VIP_END_TIME, null)
                .putString(RECEIVE_REWARD_ID, "")
                .putString(COMPLETE_TASK_ID, "")
                .putString(FREE_SKIN_END_TIME, null)
                .putInt(REWARD_LEVEL, 0)
                .putInt(SHOW_COUNT, 1)
                .putBoolean(HAVE_UN_RECEIVE_REWARD, false)
                .putInt(TASK_LEVEL, 1)
                .putInt(REACH_TASK_LEVEL, 0);
        editor.apply();
    }

    public static void initMickey(MickeyMouseActivityBean bean) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        // The bean's flags and links are stored first and kept even when the campaign is off.
        editor.putBoolean(IP_ACTIVITY_START, bean.mickey_start);
        editor.putBoolean(MICKEY_ENTER_FLOAT, bean.mickey_enter_float);
        editor.putBoolean(MICKEY_ENTER_THEME, bean.mickey_enter_theme);
        editor.putBoolean(MICKEY_ENTER_POP, bean.mickey_enter_pop);
        editor.putString(MICKEY_ENTER_POP_IMG, bean.mickey_enter_pop_img);
        editor.putString(MICKEY_SHOP_URL, bean.mickey_shop);
        editor.putBoolean(MICKEY_ENTER_SHOP, bean.mickey_enter_shop);
        editor.apply();
        // Turning the campaign off also wipes the user's progress through offMickey, in a second,
        // separate apply(); turning it on keeps any existing progress.
        if (!bean.mickey_start) {
            offMickey();
        }
    }

    public static boolean getIpActivityStart() {
        SharedPreferences preferences = getSharedPreferences();
        // Defaults to true, unlike the entry flags, so before initMickey has ever run the campaign
        // counts as started.
        return preferences.getBoolean(IP_ACTIVITY_START, true);
    }

    public static boolean getMickeyEnterFloat() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(MICKEY_ENTER_FLOAT, false);
    }

    public static boolean getMickeyEnterTheme() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(MICKEY_ENTER_THEME, false);
    }

    public static boolean getMickeyEnterPop() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(MICKEY_ENTER_POP, false);
    }

    public static String getMickeyEnterPopImg() {
        SharedPreferences preferences = getSharedPreferences();
        // Returned when initMickey has not stored an image link, or stored null, which removes the
        // key.
        return preferences.getString(MICKEY_ENTER_POP_IMG, "http://pbncdn.priletec.com/paintbynumber/activity/IP_Mickey/IP_Mickey_pop.png");
    }

    public static String getMickeyShopUrl() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(MICKEY_SHOP_URL, "https://dgpower.tmall.com");
    }

    public static boolean getMickeyEnterShop() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(MICKEY_ENTER_SHOP, false);
    }

    public static int getToolUsed() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(TOOL_USED, 0);
    }

    /**
     * Overwrites the count with the given value, whereas setToolUsed adds to it.
     */
    public static void setToolUsedUpdate(int used) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putInt(TOOL_USED, used).apply();
    }

    public static boolean getShareTheme() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(SHARE_THEME, false);
    }

    public static boolean getShareIpMickey() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(SHARE_IP_MICKEY, false);
    }

    public static boolean getOpenShop() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(OPEN_SHOP, false);
    }

    public static int getOpenDay() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(OPEN_DAY, 0);
    }

    public static String getFreeThemeList() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(FREE_THEME_LIST, null);
    }

    public static String getFreeThemeEndTime() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(FREE_THEME_END_TIME, null);
    }

    public static String getFreeVipEndTime() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(FREE_VIP_END_TIME, null);
    }

    public static String getReceiveRewardId() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(RECEIVE_REWARD_ID, "");
    }

    public static String getCompleteTaskId() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(COMPLETE_TASK_ID, "");
    }

    public static String getFreeSkinEndTime() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getString(FREE_SKIN_END_TIME, null);
    }

    public static int getRewardLevel() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(REWARD_LEVEL, 0);
    }

    public static int getShowCount() {
        SharedPreferences preferences = getSharedPreferences();
        // Defaults to 1, the same value offMickey resets it to.
        return preferences.getInt(SHOW_COUNT, 1);
    }

    public static boolean haveUnReceiveReward() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getBoolean(HAVE_UN_RECEIVE_REWARD, false);
    }

    public static int getTaskLevel() {
        SharedPreferences preferences = getSharedPreferences();
        // Defaults to 1, while the reached level defaults to 0.
        return preferences.getInt(TASK_LEVEL, 1);
    }

    public static int getReachTaskLevel() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getInt(REACH_TASK_LEVEL, 0);
    }

    /**
     * Adds used to the stored count instead of replacing it; e.g. a stored 3 and used 2 give 5,
     * and a negative used lowers the count.
     */
    public static void setToolUsed(int used) {
        SharedPreferences preferences = getSharedPreferences();
        int toolUsed = preferences.getInt(TOOL_USED, 0);
        toolUsed += used;
        preferences.edit().putInt(TOOL_USED, toolUsed).apply();
    }

    public static void setShareTheme(boolean shareTheme) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putBoolean(SHARE_THEME, shareTheme).apply();
    }

    public static void setShareIpMickey(boolean shareIpMickey) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putBoolean(SHARE_IP_MICKEY, shareIpMickey).apply();
    }

    public static void setOpenShop(boolean openShop) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putBoolean(OPEN_SHOP, openShop).apply();
    }

    /**
     * Nothing here checks the date, so each call adds one; starting from the default 0, the first
     * call stores 1.
     */
    public static void setOpenDay() {
        SharedPreferences preferences = getSharedPreferences();
        int openDay = preferences.getInt(OPEN_DAY, 0);
        openDay++;
        preferences.edit().putInt(OPEN_DAY, openDay).apply();
    }

    /**
     * A null list removes the key. Otherwise the names are appended to the JSON array already
     * stored, keeping duplicates: stored ["a"] plus ["b","a"] gives ["a","b","a"]. When nothing is
     * stored, the default "" marks a first write and the list is saved as a new JSON array.
     */
    public static void setFreeThemeList(List<String> stringList) {
        SharedPreferences preferences = getSharedPreferences();
        if (stringList == null) {
            preferences.edit().putString(FREE_THEME_LIST, null).apply();
            return;
        }
        Gson gson = new Gson();
        String freeThemeListString = preferences.getString(FREE_THEME_LIST, "");
        if (freeThemeListString.isEmpty()) {
            preferences.edit().putString(FREE_THEME_LIST, gson.toJson(stringList)).apply();
        } else {
            List<String> stringList2 = gson.fromJson(freeThemeListString, new TypeToken<List<String>>() {
            }.getType());
            stringList2.addAll(stringList);
            preferences.edit().putString(FREE_THEME_LIST, gson.toJson(stringList2)).apply();
        }
    }

    public static void setFreeThemeEndTime(String freeThemeEndTime) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putString(FREE_THEME_END_TIME, freeThemeEndTime).apply();
    }

    /**
     * Null removes the key, so getFreeVipEndTime returns null again.
     */
    public static void setFreeVipEndTime(@Nullable String freeVipEndTime) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putString(FREE_VIP_END_TIME, freeVipEndTime).apply();
    }

    /**
     * Keeps RECEIVE_REWARD_ID as a JSON array of ids. An absent or empty value starts a
     * one-element list; otherwise the id is appended, duplicates included. For example, after
     * offMickey stores "", adding "t1" and then "t2" gives ["t1","t2"]. getReceiveRewardId returns
     * this JSON text, not a single id.
     */
    public static void setReceiveRewardId(String rewardId) {
        SharedPreferences preferences = getSharedPreferences();
        Gson gson = new Gson();
        String receiveRewardString = preferences.getString(RECEIVE_REWARD_ID, "");
        if (receiveRewardString.isEmpty()) {
            List<String> stringList = new ArrayList<>();
            stringList.add(rewardId);
            preferences.edit().putString(RECEIVE_REWARD_ID, gson.toJson(stringList)).apply();
        } else {
            List<String> stringList = gson.fromJson(receiveRewardString, new TypeToken<List<String>>() {
            }.getType());
            stringList.add(rewardId);
            preferences.edit().putString(RECEIVE_REWARD_ID, gson.toJson(stringList)).apply();
        }
    }

    /**
     * Unlike setReceiveRewardId, the value replaces the previous one as given; no JSON list is
     * built.
     */
    public static void setCompleteTaskId(String rewardId) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putString(COMPLETE_TASK_ID, rewardId).apply();
    }

    public static void setFreeSkinEndTime(String freeSkinEndTime) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putString(FREE_SKIN_END_TIME, freeSkinEndTime).apply();
    }

    public static void setRewardLevel(int rewardLevel) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putInt(REWARD_LEVEL, rewardLevel).apply();
    }

    /**
     * Starts from the same default of 1 as getShowCount, so the first call stores 2.
     */
    public static void setShowCountUpdate() {
        SharedPreferences preferences = getSharedPreferences();
        int showCount = preferences.getInt(SHOW_COUNT, 1);
        preferences.edit().putInt(SHOW_COUNT, ++showCount).apply();
    }

    /**
     * The argument is stored as given and is what haveUnReceiveReward returns later.
     */
    public static void setHaveUnReceiveReward(boolean received) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putBoolean(HAVE_UN_RECEIVE_REWARD, received).apply();
    }

    public static void setTaskLevel(int taskLevel) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putInt(TASK_LEVEL, taskLevel).apply();
    }

    public static void setReachTaskLevel(int reachTaskLevel) {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putInt(REACH_TASK_LEVEL, reachTaskLevel).apply();
    }

}
