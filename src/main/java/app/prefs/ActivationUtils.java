/*
 * Each static method forwards to one SPFTopicUtils getter or setter and holds no state of its own.
 * Several names read the same stored value, so changing one source changes all its aliases.
 * setMickeyReached writes the flag that hasMickeyRedDot and its aliases read, and setTaskRewards
 * writes the task that getTaskRewards returns.
 */
package app.prefs;

import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;

/**
 * The Mickey IP activity's switches and the user's progress in its tasks, under the names its
 * callers use: each hands on to tools.SPFTopicUtils, which keeps them in "topic_file".
 */
public class ActivationUtils {

    /**
     * The activity's master switch: isEnabled, isMickeyOpen, isMickeyEnabled, isMickeyEntryEnabled
     * and needReport all return exactly this value.
     */
    public static boolean isActivated() {
        return SPFTopicUtils.getIpActivityStart();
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

    public static boolean isMickeyEntryVisible() {
        return SPFTopicUtils.getMickeyEnterFloat();
    }

    public static boolean isMickeyEntranceOpen() {
        return SPFTopicUtils.getMickeyEnterTheme();
    }

    /**
     * True only when both the activity switch and the theme-entrance flag are on; the &&
     * short-circuits, so the entrance flag is not read while the activity is off.
     */
    public static boolean isMickeyThemeOpen() {
        return isActivated() && isMickeyEntranceOpen();
    }

    public static boolean isDiamondEnabled() {
        return SPFTopicUtils.getMickeyEnterPop();
    }

    public static String getPopupImage() {
        return SPFTopicUtils.getMickeyEnterPopImg();
    }

    public static String getShopUrl() {
        return SPFTopicUtils.getMickeyShopUrl();
    }

    /**
     * The value returned is the stored task level.
     */
    public static int getMickeyGifVersion() {
        return SPFTopicUtils.getTaskLevel();
    }

    /**
     * hasMickeyDot and isShopIconVisible return this same unreceived-reward flag.
     */
    public static boolean hasMickeyRedDot() {
        return SPFTopicUtils.haveUnReceiveReward();
    }

    public static boolean hasMickeyDot() {
        return hasMickeyRedDot();
    }

    public static boolean isShopIconVisible() {
        return hasMickeyRedDot();
    }

    /**
     * Writes the unreceived-reward flag, so passing true turns on hasMickeyRedDot, hasMickeyDot
     * and isShopIconVisible together.
     */
    public static void setMickeyReached(boolean reached) {
        SPFTopicUtils.setHaveUnReceiveReward(reached);
    }

    public static int getMickeyShowCount() {
        return SPFTopicUtils.getShowCount();
    }

    public static void increaseMickeyShowCount() {
        SPFTopicUtils.setShowCountUpdate();
    }

    public static int getToolNum() {
        return SPFTopicUtils.getToolUsed();
    }

    public static void markToolUsed(int used) {
        SPFTopicUtils.setToolUsed(used);
    }

    public static boolean isShareDone() {
        return SPFTopicUtils.getShareIpMickey();
    }

    public static void setMickeyShared(boolean shared) {
        SPFTopicUtils.setShareIpMickey(shared);
    }

    public static boolean isShareWechatDone() {
        return SPFTopicUtils.getShareTheme();
    }

    public static void setThemeShared(boolean shared) {
        SPFTopicUtils.setShareTheme(shared);
    }

    public static boolean isActionDone() {
        return SPFTopicUtils.getOpenShop();
    }

    public static int getLoginDays() {
        return SPFTopicUtils.getOpenDay();
    }

    /**
     * Nothing here checks whether the day was already recorded: the answer is true whenever the
     * activity is on.
     */
    public static boolean needReport() {
        return isActivated();
    }

    public static void report() {
        SPFTopicUtils.setOpenDay();
    }

    public static IpActivityTaskBean getTaskRewards() {
        return SPFTopicUtils.getCurrentTask();
    }

    public static void setTaskRewards(IpActivityTaskBean task) {
        SPFTopicUtils.setCurrentTask(task);
    }

    /**
     * The free-VIP end time, kept as a string; getEndSkinFreeTime reads the separate free-skin end
     * time.
     */
    public static String getExpiryTime() {
        return SPFTopicUtils.getFreeVipEndTime();
    }

    public static void setExpiryTime(String endTime) {
        SPFTopicUtils.setFreeVipEndTime(endTime);
    }

    public static String getEndSkinFreeTime() {
        return SPFTopicUtils.getFreeSkinEndTime();
    }
}
