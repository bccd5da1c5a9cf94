package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetro.coloringbynumber.database.IpActivityTaskBean;

/**
 * The Mickey IP activity: its switches (stored when the activity config is read) and the user's
 * progress in its tasks, in the "topic_file" preferences. Every write uses apply(). The free
 * no-ad time and the free skin time it grants are end times in epoch milliseconds kept as strings.
 */
public class ActivationUtils {

    private static final String IP_ACTIVITY_START = "ip_activity_start";
    private static final String MICKEY_ENTER_FLOAT = "mickey_enter_float";
    private static final String MICKEY_ENTER_THEME = "mickey_enter_theme";
    private static final String MICKEY_ENTER_POP = "mickey_enter_pop";
    private static final String MICKEY_ENTER_POP_IMG = "mickey_enter_pop_img";
    private static final String MICKEY_SHOP_URL = "mickey_shop_url";
    private static final String TOOL_USED = "tool_used";
    private static final String SHARE_THEME = "share_theme";
    private static final String SHARE_IP_MICKEY = "share_ip_mickey";
    private static final String OPEN_SHOP = "open_shop";
    private static final String OPEN_DAY = "open_day";
    private static final String FREE_VIP_END_TIME = "free_vip_end_time";
    private static final String FREE_SKIN_END_TIME = "free_skin_end_time";
    private static final String SHOW_COUNT = "show_count";
    private static final String HAVE_UN_RECEIVE_REWARD = "have_un_receive_reward";
    private static final String TASK_LEVEL = "task_level";

    /**
     * The task whose reward is pending. Held in memory only, so it is null after a restart until
     * set again.
     */
    private static IpActivityTaskBean taskRewards;

    private static SharedPreferences getPreferences() {
        return AppUtils.getAppContext().getSharedPreferences("topic_file", Context.MODE_PRIVATE);
    }

    //==============================================================================================
    // switches

    /**
     * True until the activity config has stored a value, so the activity counts as running from
     * the first launch.
     */
    public static boolean isActivated() {
        return getPreferences().getBoolean(IP_ACTIVITY_START, true);
    }

    public static boolean isEnabled() {
        return isActivated();
    }

    public static boolean isMickeyOpen() {
        return isActivated();
    }

    public static boolean isMickeyEnabled() {
        return isActivated();
    }

    public static boolean isMickeyEntryEnabled() {
        return isActivated();
    }

    /**
     * The floating entry on the home and editor screens.
     */
    public static boolean isMickeyEntryVisible() {
        return getPreferences().getBoolean(MICKEY_ENTER_FLOAT, false);
    }

    /**
     * The entry shown on the activity's theme.
     */
    public static boolean isMickeyEntranceOpen() {
        return getPreferences().getBoolean(MICKEY_ENTER_THEME, false);
    }

    public static boolean isMickeyThemeOpen() {
        return isActivated() && isMickeyEntranceOpen();
    }

    /**
     * The activity's home popup.
     */
    public static boolean isDiamondEnabled() {
        return getPreferences().getBoolean(MICKEY_ENTER_POP, false);
    }

    /**
     * The home popup's picture; empty until the activity config stores one.
     */
    public static String getPopupImage() {
        return getPreferences().getString(MICKEY_ENTER_POP_IMG, "");
    }

    public static String getShopUrl() {
        return getPreferences().getString(MICKEY_SHOP_URL, "https://dgpower.tmall.com");
    }

    /**
     * The entry gif grows with the task level: level 1 shows mickey_1.gif.
     */
    public static int getMickeyGifVersion() {
        return getPreferences().getInt(TASK_LEVEL, 1);
    }

    //==============================================================================================
    // progress

    /**
     * A reward is waiting to be claimed; the entries then show their red dot.
     */
    public static boolean hasMickeyRedDot() {
        return getPreferences().getBoolean(HAVE_UN_RECEIVE_REWARD, false);
    }

    public static boolean hasMickeyDot() {
        return hasMickeyRedDot();
    }

    public static boolean isShopIconVisible() {
        return hasMickeyRedDot();
    }

    public static void setMickeyReached(boolean reached) {
        getPreferences().edit().putBoolean(HAVE_UN_RECEIVE_REWARD, reached).apply();
    }

    public static int getMickeyShowCount() {
        return getPreferences().getInt(SHOW_COUNT, 1);
    }

    public static void increaseMickeyShowCount() {
        getPreferences().edit().putInt(SHOW_COUNT, getMickeyShowCount() + 1).apply();
    }

    public static int getToolNum() {
        return getPreferences().getInt(TOOL_USED, 0);
    }

    /**
     * Adds to the stored count of tools used.
     */
    public static void markToolUsed(int used) {
        getPreferences().edit().putInt(TOOL_USED, getToolNum() + used).apply();
    }

    /**
     * The activity page was shared (share task type "0").
     */
    public static boolean isShareDone() {
        return getPreferences().getBoolean(SHARE_IP_MICKEY, false);
    }

    public static void setMickeyShared(boolean shared) {
        getPreferences().edit().putBoolean(SHARE_IP_MICKEY, shared).apply();
    }

    /**
     * The activity's theme was shared to WeChat (share task type "1").
     */
    public static boolean isShareWechatDone() {
        return getPreferences().getBoolean(SHARE_THEME, false);
    }

    public static void setThemeShared(boolean shared) {
        getPreferences().edit().putBoolean(SHARE_THEME, shared).apply();
    }

    /**
     * The shop was opened (action task type "0").
     */
    public static boolean isActionDone() {
        return getPreferences().getBoolean(OPEN_SHOP, false);
    }

    public static int getLoginDays() {
        return getPreferences().getInt(OPEN_DAY, 0);
    }

    /**
     * The open day is counted while the activity runs.
     */
    public static boolean needReport() {
        return isActivated();
    }

    /**
     * Counts one more open day; the caller calls it once per new calendar day.
     */
    public static void report() {
        getPreferences().edit().putInt(OPEN_DAY, getLoginDays() + 1).apply();
    }

    public static IpActivityTaskBean getTaskRewards() {
        return taskRewards;
    }

    public static void setTaskRewards(IpActivityTaskBean task) {
        taskRewards = task;
    }

    //==============================================================================================
    // granted times

    /**
     * End of the free no-ad time, or null when none was granted.
     */
    public static String getExpiryTime() {
        return getPreferences().getString(FREE_VIP_END_TIME, null);
    }

    /**
     * Null removes the end time.
     */
    public static void setExpiryTime(String endTime) {
        getPreferences().edit().putString(FREE_VIP_END_TIME, endTime).apply();
    }

    /**
     * End of the free skin time, "-1" for no end, or null when none was granted.
     */
    public static String getEndSkinFreeTime() {
        return getPreferences().getString(FREE_SKIN_END_TIME, null);
    }
}
