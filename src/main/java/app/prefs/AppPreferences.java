/*
 * Stores the app's settings, one-time flags, counters, default values and cached server strings as
 * key-value pairs in one private SharedPreferences file named by userProperty. Every accessor
 * reaches that file through getPreferences, which turns whatever Context it gets into the
 * application context. So the methods that take a Context, the ones that call
 * AppUtils.getContext() and the ones that use PaintByNumberApplication.getInstance() all read and
 * write the same store. Setters open a fresh editor and call apply(), which changes the in-memory
 * value at once and writes to disk in the background. Getters return a default chosen per key when
 * nothing is stored. A few helpers build keys at run time from a caller string, two best-week
 * helpers only stage edits on an editor the caller supplies, and the track methods pair a stored
 * flag with a one-time analytics call.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.BestWeekConfig;

import java.util.UUID;

/**
 * Every field and method is static, so the class is used without instances; all lasting state
 * lives in the preference file, and the fields only hold key names.
 */
public class AppPreferences {

    /**
     * Each string below is the actual storage key, not just a label. Changing a string makes
     * installed copies lose sight of data already saved under the old key, and every getter then
     * falls back to its default. The private fields declared without final are never reassigned in
     * this class, so they behave as constants.
     */
    private static String appZone = "app_zone";
    private static final String emptyKey = "";
    private static final String deepLinkUrl = "deep_link_url";
    private static String appTimeZone = "app_time_zone";
    private static final String skinIconUrl = "skin_icon_url";
    private static final String skinJson = "skin_json";
    private static String purchasedTheme = "purchased_theme";
    private static final String showMaskActivity = "show_mask_activity";
    private static final String shareMaskActivity = "share_mask_activity";
    private static final String newToolVersion = "new_tool_version";
    private static final String reference = "reference";
    private static final String lastRefreshTemplateTime = "last_refresh_template_time";
    private static final String initLocalTemplate = "init_local_template";
    private static final String showFindTeachingTip = "show_find_teaching_tip";
    private static final String endUpdateGroup = "end_update_group";
    /**
     * Public because getSkinName returns it as the fallback, which lets callers compare the
     * current skin against this value.
     */
    public static final String normalSkinName = "normal";
    private static String initTextureDataFirst = "init_texture_data_first";
    /**
     * Public key constants like this one can also be used by other code with an editor of its own.
     * Several of them, this one included, are only read by this class.
     */
    public static final String qqGroup = "qq_group";
    private static final String showNextTeachingTip = "show_next_teaching_tip";
    private static final String showTopRewardTeachingTip = "show_top_reward_teaching_tip";
    private static final String newUser220 = "new_user_220";
    /**
     * The best-week keys here and below are written in bulk by saveBestWeekConfig and partly
     * cleared by resetBestWeekConfig. Their getters use the AppUtils context.
     */
    private static final String bestWeekItem = "best_week_item";
    private static final String bestWeekItemImg = "best_week_item_img";
    private static String shareWithWechat = "share_with_wechat";
    private static String hasAwardTimes143 = "has_award_times_143";
    private static String progressHintDuration = "progress_hint_duration";
    private static final String accessBrushToolWay = "access_brush_tool_way";
    public static final String editRedPacketUrl = "edit_red_packet_url";
    public static final String brushUseTime = "brush_use_time";
    public static final String startNewbiePic = "start_newbie_pic";
    private static String firstPurchase = "first_purchase";
    private static String awardHintCount143 = "award_hint_count_143";
    private static final String hasExpandClickArea = "has_expand_click_area";
    private static String isFirstFinish = "is_first_finish";
    private static String firstOpen = "first_open";
    private static String palmistryPicChangeTime = "palmistry_pic_change_time";
    public static final String editRedPacketImgUrl = "edit_red_packet_img_url";
    public static final String editRedPacketShowTime = "edit_red_packet_show_time";
    private static String palmistryFaceClickUrl = "palmistry_face_click_url";
    public static final String socialBonusEnter2 = "socialbonus_enter_2";
    public static final String socialBonusEnter1 = "socialbonus_enter_1";
    public static final String firstPaintInAd = "first_paint_in_ad";
    public static final String showInmobiAd = "show_inmobi_ad";
    private static final String expandClickArea = "expand_click_area";
    private static final String expandClickAreaCount = "expand_click_area_count";
    private static String isNewUser143 = "is_new_user_143";
    private static final String brushTeaching = "brush_teaching";
    private static final String noviceTeaching = "novice_teaching";
    private static String doNotSayConfig = "do_not_say_config";
    public static final String showRecommendImg = "show_recommend_img";
    private static final String updateGroupType = "update_group_type";
    private static String palmistryHandClickUrl = "palmistry_hand_click_url";
    private static final String skinName = "skin_name";
    private static String appVersion = "app_version";
    private static final String anonymousToken = "anonymous_token";
    private static final String bestWeekFloat = "best_week_float";
    private static final String bestWeekFloatType = "best_week_float_type";
    private static final String bestWeekFloatUrl = "best_week_float_url";
    private static final String bestWeekBgTopPic = "best_week_bg_top_pic";
    private static final String bestWeekBgBottomPic = "best_week_bg_bottom_pic";
    private static final String bestWeekBgTopLottie = "best_week_bg_top_lottie";
    private static final String bestWeekWindowFinish = "best_week_window_finish";
    private static final String bestWeekWindow = "best_week_window";
    private static final String bestWeekWindowImg = "best_week_window_img";
    private static final String bestWeekIsVote = "best_week_is_vote";
    public static final String showGdtSplash = "show_gdt_splash";
    private static final String newUser220Type = "new_user_220_type";
    public static final String showToolGiftDelay = "show_tool_gift_delay";
    private static String firstPaintHintType = "first_paint_hint_type";
    private static final String hideUserWorkThemeUrlEmpty = "hide_user_work_theme_url_empty";
    private static String firstPaintHintNumber = "first_paint_hint_number";

    /**
     * Deprecation only adds a compile-time warning. The key stays in the file and the matching
     * setter and getter still work on it.
     */
    @Deprecated
    public static final String showCommerceEntrance = "show_commerce_entrance";

    private static final String editGiftFixCount = "edit_gift_fix_count";
    private static String palmistryPicShow = "palmistry_pic_show";
    private static final String editGiftShowTime = "edit_gift_show_time";
    private static final String editGiftCount = "edit_gift_count";
    private static final String editGiftIndex = "edit_gift_index";
    private static final String showPopReward = "show_pop_reward";
    private static final String showMainTeachingTip = "show_main_teaching_tip";
    private static String showRateUsWindow = "show_rate_us_window";
    /**
     * Names the preference file that getPreferences opens for every accessor. The field is public
     * and not final, so assigning a new value sends all later reads and writes to a different
     * file, and data written earlier stays in the old one.
     */
    public static String userProperty = "user_property";
    private static String isHasBuyOneGift = "is_has_buy_one_gift";
    private static String isHasBuyWeeksCard = "is_has_buy_weeks_card";
    private static String buyWeeksCardDate = "buy_weeks_card_date";
    private static String buyWeeksCardDuration = "buy_weeks_card_duration";
    private static String isFirstSession = "is_first_session";
    private static String openSigmobAd = "open_sigmob_ad";
    private static String openYumiAd = "open_yumi_ad";
    private static String configFlag = "config_082101230509";
    private static String specialUser = "special_user";
    private static String sanxingAdConfig = "sanxing_ad_config";
    private static String netTime = "net_time";
    private static String adConfig = "ad_config";
    private static String bannerJson = "banner_json";
    private static String userUseTime = "user_use_time";
    private static String userId = "user_id";
    private static String userValue = "user_value";
    private static String userTotalSpend = "user_total_spend";
    private static String randomIndexPurchase = "random_index_purchase";
    private static String newThemeJson = "new_theme_json";
    private static String currentDate143 = "current_date_143";
    private static String abTest143 = "ab_test_143";
    private static String installDate143 = "install_date_143";
    private static String shareHintObtainCount143 = "share_hint_obtain_count_143";
    private static String isNewUserFirstReward143 = "is_new_user_first_reward_143";
    private static String weeksCardGetHintDate = "weeks_card_get_hint_date";
    private static String lastOpenDateUi = "last_open_date_ui";
    private static String lastTimeCountdown143 = "last_time_countdown_143";
    private static String isNewUserWeekCard = "is_new_user_week_card";
    private static String purchaseJson = "purchase_json";
    private static String palmistryPicJson = "palmistry_pic_json";
    private static String calendarDayRedDot = "calendar_day_red_dot";
    private static String themeDayRedDot = "theme_day_red_dot";
    private static String showSplashAd = "show_splash_ad";
    private static String weekCardAbTest = "week_card_ab_test";
    private static String rewardWindowType = "reward_window_type";
    private static String shareHintScheme143 = "share_hint_scheme_143";
    private static String weekCardDailyCount = "week_card_daily_count";
    private static final String skinPurchase = "skin_purchase";
    private static String firstPaint = "first_paint";
    private static String calendarDataVersion = "calendar_data_version";
    private static String hideLipstickTemplate = "hide_lipstick_template";
    private static String userValueChangeTime = "user_value_change_time";
    /**
     * The stored key string differs from the field name. It is the string "user_record_time_date"
     * that must stay the same for saved values to be found.
     */
    private static String userUseTimeDate = "user_record_time_date";

    /**
     * Read with a default of true by getUserRedDot, unlike most flags here, which default to
     * false.
     */
    private static String userRedDot = "user_red_dot";


    /**
     * Neither resetBestWeekConfig nor saveBestWeekConfig touches this flag, so it survives a
     * best-week reset and keeps its last value until set here again.
     */
    public static void setBestWeekWindowFinish(boolean isFinish) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(bestWeekWindowFinish, isFinish).apply();
    }

    /**
     * Returns false until setBestWeekWindowFinish has stored a value.
     */
    public static boolean getBestWeekWindowFinish() {
        return getPreferences(AppUtils.getContext()).getBoolean(bestWeekWindowFinish, false);
    }


    /**
     * resetBestWeekConfig also clears this vote flag to false, but saveBestWeekConfig never sets
     * it. After a reset followed by a save, the value stays false until this setter runs.
     */
    public static void setBestWeekIsVote(boolean isVote) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(bestWeekIsVote, isVote).apply();
    }

    public static boolean getBestWeekIsVote() {
        return getPreferences(AppUtils.getContext()).getBoolean(bestWeekIsVote, false);
    }


    /**
     * The parameter is named showCommerceEntrance, but the value is stored under the
     * firstPaintHintType key, not under the deprecated commerce key.
     */
    public static void setFirstPaintHintType(Context context, int showCommerceEntrance) {
        getPreferences(context).edit().putInt(AppPreferences.firstPaintHintType, showCommerceEntrance).apply();
    }

    public static int getFirstPaintHintType(Context context) {
        // Returns -1 until a value is stored. A stored -1 reads the same as a missing one.
        return getPreferences(context).getInt(firstPaintHintType, -1);
    }

    /**
     * Only stages four boolean writes on the caller's editor and never calls apply or commit, so
     * nothing changes until the caller commits that editor. The URL and image strings are left
     * alone, so their getters keep returning the last saved addresses. The window-finish flag is
     * not reset either.
     */
    public static void resetBestWeekConfig(SharedPreferences.Editor editor) {
        editor.putBoolean(bestWeekItem, false)
                .putBoolean(bestWeekFloat, false)
                .putBoolean(bestWeekWindow, false)
                .putBoolean(bestWeekIsVote, false);
    }

    /**
     * Copies ten fields from config onto the caller's editor without committing, so these keys can
     * land in one apply together with the caller's other edits. A null config throws
     * NullPointerException at the first field read. The vote flag and the window-finish flag are
     * not part of this copy.
     */
    public static void saveBestWeekConfig(BestWeekConfig config, SharedPreferences.Editor editor) {
        editor.putBoolean(bestWeekItem, config.best_week_item)
                .putBoolean(bestWeekFloat, config.best_week_float)
                .putString(bestWeekFloatUrl, config.best_week_float_url)
                .putString(bestWeekFloatType, config.best_week_float_type)
                .putBoolean(bestWeekWindow, config.best_week_window)
                .putString(bestWeekWindowImg, config.best_week_window_img)
                .putString(bestWeekItemImg, config.best_week_item_img)
                .putString(bestWeekBgTopPic, config.best_week_bg_top_pic)
                .putString(bestWeekBgBottomPic, config.best_week_bg_bottom_pic)
                .putString(bestWeekBgTopLottie, config.best_week_bg_top_lottie)
        ;
    }

    /**
     * No setter for this key exists in this class, so the value changes only when other code
     * writes the public key. The default is false.
     */
    public static boolean getShowGdtSplash(Context context) {
        return getPreferences(context).getBoolean(showGdtSplash, false);
    }

    /**
     * Set to true only through saveBestWeekConfig and back to false only through
     * resetBestWeekConfig. There is no single-key setter here.
     */
    public static boolean getBestWeekWindow() {
        return getPreferences(AppUtils.getContext()).getBoolean(bestWeekWindow, false);
    }

    public static String getBestWeekWindowImg() {
        // Falls back to a fixed remote image address until saveBestWeekConfig stores a value taken
        // from the server config.
        return getPreferences(AppUtils.getContext()).getString(bestWeekWindowImg, "http://cdn.example/paintbynumber/activity/bestpic_windows.png");
    }

    /**
     * The parameter shadows the static key field, so the key has to be qualified as
     * AppPreferences.shareWithWechat. Without the qualifier, the boolean argument would land in
     * the key position and the call would not compile.
     */
    public static void setShareWithWechat(Context context, boolean shareWithWechat) {
        getPreferences(context).edit().putBoolean(AppPreferences.shareWithWechat, shareWithWechat).apply();
    }

    public static boolean getShareWithWechat(Context context) {
        return getPreferences(context).getBoolean(shareWithWechat, false);
    }


    /**
     * Every setter with a parameter named after its key field uses the AppPreferences prefix for
     * the same reason. Only the prefixed name refers to the key string.
     */
    public static void setRewardWindowType(Context context, int rewardWindowType) {
        getPreferences(context).edit().putInt(AppPreferences.rewardWindowType, rewardWindowType).apply();
    }

    public static int getRewardWindowType(Context context) {
        // Defaults to 2 rather than 0 or -1, so a fresh install reads 2 before any value is
        // stored.
        return getPreferences(context).getInt(rewardWindowType, 2);
    }

    public static void setShowPopReward(Context context, int showPopAward) {
        getPreferences(context).edit().putInt(AppPreferences.showPopReward, showPopAward).apply();
    }

    public static int getShowPopReward(Context context) {
        // Returns -1 until setShowPopReward runs. The setter's parameter name differs, but it
        // writes the same key.
        return getPreferences(context).getInt(showPopReward, -1);
    }


    public static void setProgressHintDuration(Context context, int progressHintDuration) {
        getPreferences(context).edit().putInt(AppPreferences.progressHintDuration, progressHintDuration).apply();
    }

    public static int getProgressHintDuration(Context context) {
        // Defaults to 3000 until a value is stored. No unit conversion happens here, so callers
        // get back exactly the int that was stored.
        return getPreferences(context).getInt(progressHintDuration, 3000);
    }

    /**
     * Uses AppUtils.getContext() instead of taking a Context. Because getPreferences switches to
     * the application context, both styles reach the same file.
     */
    public static void setAccessBrushToolWay(int accessBrushToolWay) {
        getPreferences(AppUtils.getContext()).edit().putInt(AppPreferences.accessBrushToolWay, accessBrushToolWay).apply();
    }


    public static int getAccessBrushToolWay() {
        return getPreferences(AppUtils.getContext()).getInt(accessBrushToolWay, 0);
    }


    public static void setBrushUseTime(int brushUseTime) {
        getPreferences(AppUtils.getContext()).edit().putInt(AppPreferences.brushUseTime, brushUseTime).apply();
    }

    public static int getBrushUseTime() {
        // Defaults to 15 when unset. The matching key constant is public, so code outside this
        // class can write the same value.
        return getPreferences(AppUtils.getContext()).getInt(brushUseTime, 15);
    }


    public static void setInitLocalTemplate(boolean isInit) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(initLocalTemplate, isInit).apply();
    }

    /**
     * Returns false until setInitLocalTemplate(true) has run once, so callers can use it as a
     * guard for one-time local template setup.
     */
    public static boolean getInitLocalTemplate() {
        return getPreferences(AppUtils.getContext()).getBoolean(initLocalTemplate, false);
    }

    public static void setHasAwardTimes143(Context context, int hasAwardTimes) {
        getPreferences(context).edit().putInt(AppPreferences.hasAwardTimes143, hasAwardTimes).apply();
    }

    public static int getHasAwardTimes143(Context context) {
        // Starts at 0. The setter overwrites the count rather than adding to it, so any increment
        // is read, computed and written back by the caller.
        return getPreferences(context).getInt(hasAwardTimes143, 0);
    }

    @Deprecated
    public static void setShowCommerceEntrance(Context context, int showCommerceEntrance) {
        // Still writes the deprecated key. The annotation does not stop the write, it only warns
        // callers at compile time.
        getPreferences(context).edit().putInt(AppPreferences.showCommerceEntrance, showCommerceEntrance).apply();
    }

    @Deprecated
    public static int getShowCommerceEntrance(Context context) {
        return getPreferences(context).getInt(showCommerceEntrance, 0);
    }


    public static void setShowMainTeachingTip(boolean showTeachingTip) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(showMainTeachingTip, showTeachingTip).apply();
    }

    /**
     * The teaching-tip flags here and below all default to false and are stored under separate
     * keys, so setting one never affects another.
     */
    public static boolean getShowMainTeachingTip() {
        return getPreferences(AppUtils.getContext()).getBoolean(showMainTeachingTip, false);
    }

    public static void setShowFindTeachingTip(boolean showTeachingTip) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(showFindTeachingTip, showTeachingTip).apply();
    }

    public static boolean getShowFindTeachingTip() {
        return getPreferences(AppUtils.getContext()).getBoolean(showFindTeachingTip, false);
    }

    public static void setShowNextTeachingTip(boolean showTeachingTip) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(showNextTeachingTip, showTeachingTip).apply();
    }

    public static boolean getShowNextTeachingTip() {
        return getPreferences(AppUtils.getContext()).getBoolean(showNextTeachingTip, false);
    }


    public static void setShowTopRewardTeachingTip(boolean showTeachingTip) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(showTopRewardTeachingTip, showTeachingTip).apply();
    }

    public static boolean getShowTopRewardTeachingTip() {
        return getPreferences(AppUtils.getContext()).getBoolean(showTopRewardTeachingTip, false);
    }


    public static int getShowToolGiftDelay() {
        // Defaults to 1. This class only reads it, and the public key lets other code store a
        // different delay.
        return getPreferences(AppUtils.getContext()).getInt(showToolGiftDelay, 1);
    }


    public static void setEndUpdateGroup(int endUpdateGroup) {
        getPreferences(AppUtils.getContext()).edit().putInt(AppPreferences.endUpdateGroup, endUpdateGroup).apply();
    }

    public static int getEndUpdateGroup() {
        // Defaults to 1, while getUpdateGroupType below defaults to -1. The two keys are
        // independent even though their names are related.
        return getPreferences(AppUtils.getContext()).getInt(endUpdateGroup, 1);
    }

    public static void setUpdateGroupType(int updateGroupType) {
        getPreferences(AppUtils.getContext()).edit().putInt(AppPreferences.updateGroupType, updateGroupType).apply();
    }

    public static int getUpdateGroupType() {
        return getPreferences(AppUtils.getContext()).getInt(updateGroupType, -1);
    }

    public static void setShowMaskActivity(boolean showMaskActivity) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(AppPreferences.showMaskActivity, showMaskActivity).apply();
    }

    public static boolean getShowMaskActivity() {
        return getPreferences(AppUtils.getContext()).getBoolean(showMaskActivity, false);
    }

    public static void setShareMaskActivity(int shareMaskActivity) {
        getPreferences(AppUtils.getContext()).edit().putInt(AppPreferences.shareMaskActivity, shareMaskActivity).apply();
    }

    public static int getShareMaskActivity() {
        // Defaults to 1, although the related showMaskActivity flag defaults to false.
        return getPreferences(AppUtils.getContext()).getInt(shareMaskActivity, 1);
    }

    public static void setNewUser220(boolean newUser220) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(AppPreferences.newUser220, newUser220).apply();
    }

    public static boolean getNewUser220() {
        return getPreferences(AppUtils.getContext()).getBoolean(newUser220, false);
    }

    public static void setNewUser220Type(int newUser220Type) {
        getPreferences(AppUtils.getContext()).edit().putInt(AppPreferences.newUser220Type, newUser220Type).apply();
    }

    public static int getNewUser220Type() {
        // Returns -1 until set, the same sentinel style used by several other int keys here.
        return getPreferences(AppUtils.getContext()).getInt(newUser220Type, -1);
    }

    public static void setNewToolVersion(boolean newToolVersion) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(AppPreferences.newToolVersion, newToolVersion).apply();
    }

    public static boolean getNewToolVersion() {
        return getPreferences(AppUtils.getContext()).getBoolean(newToolVersion, false);
    }

    public static void setInitTextureDataFirst(Context context, boolean initTextureDataFirst) {
        getPreferences(context).edit().putBoolean(AppPreferences.initTextureDataFirst, initTextureDataFirst).apply();
    }

    public static boolean getInitTextureDataFirst(Context context) {
        // Defaults to true, so the first read on a new install returns true until
        // setInitTextureDataFirst(false) is stored.
        return getPreferences(context).getBoolean(initTextureDataFirst, true);
    }

    public static void setLastRefreshTemplateTime(String lastRefreshTemplateTime) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.lastRefreshTemplateTime, lastRefreshTemplateTime).apply();
    }

    public static String getLastRefreshTemplateTime() {
        // The time is kept as an opaque string and is not parsed here. An empty string is returned
        // before the first store.
        return getPreferences(AppUtils.getContext()).getString(lastRefreshTemplateTime, "");
    }

    public static void setReference(String reference) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.reference, reference).apply();
    }

    public static String getReference() {
        return getPreferences(AppUtils.getContext()).getString(reference, "");
    }

    public static boolean getShowRecommendImg(Context context) {
        return getPreferences(context).getBoolean(showRecommendImg, false);
    }

    /**
     * Read-only here with a default of false. The public key constant lets other code turn it on.
     */
    public static boolean getStartNewbiePic() {
        return getPreferences(AppUtils.getContext()).getBoolean(startNewbiePic, false);
    }

    public static String getEditRedPacketUrl(Context context) {
        return getPreferences(context).getString(editRedPacketUrl, "");
    }

    public static int getEditRedPacketShowTime(Context context) {
        // Defaults to 120 when nothing is stored. This class provides no conversion or range
        // check.
        return getPreferences(context).getInt(editRedPacketShowTime, 120);
    }

    public static String getEditRedPacketImgUrl(Context context) {
        return getPreferences(context).getString(editRedPacketImgUrl, "");
    }

    /**
     * Writes four gift values through one editor and one apply, so they become visible in memory
     * together and a reader never sees a partly updated set. The order of the put calls does not
     * affect the result.
     */
    public static void setEditGiftConfig(Context context, int giftFixCount, int giftShowTime, int giftIndex, int giftCount) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(editGiftShowTime, giftShowTime);
        editor.putInt(editGiftIndex, giftIndex);
        editor.putInt(editGiftCount, giftCount);
        editor.putInt(editGiftFixCount, giftFixCount);
        // A single apply both publishes the batch in memory and schedules one disk write for all
        // four keys.
        editor.apply();
    }

    public static void setPalmistryPicShow(Context context, boolean palmistryPicShow) {
        getPreferences(context).edit().putBoolean(AppPreferences.palmistryPicShow, palmistryPicShow).apply();
    }

    public static boolean getPalmistryPicShow(Context context) {
        return getPreferences(context).getBoolean(palmistryPicShow, false);
    }

    public static void setFirstPaint(Context context, boolean firstPaint) {
        getPreferences(context).edit().putBoolean(AppPreferences.firstPaint, firstPaint).apply();
    }

    public static boolean getFirstPaint(Context context) {
        // Defaults to false. It is a separate key from firstPaintInAd and firstPaintHintType.
        return getPreferences(context).getBoolean(firstPaint, false);
    }

    public static void setHideLipstickTemplate(Context context, boolean hideLipstickTemplate) {
        getPreferences(context).edit().putBoolean(AppPreferences.hideLipstickTemplate, hideLipstickTemplate).apply();
    }

    public static boolean getHideLipstickTemplate(Context context) {
        return getPreferences(context).getBoolean(hideLipstickTemplate, false);
    }

    public static void setHideUserWorkThemeUrlEmpty(boolean hideUserWorkThemeUrlEmpty) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(AppPreferences.hideUserWorkThemeUrlEmpty, hideUserWorkThemeUrlEmpty).apply();
    }

    public static boolean getHideUserWorkThemeUrlEmpty() {
        return getPreferences(AppUtils.getContext()).getBoolean(hideUserWorkThemeUrlEmpty, false);
    }

    public static void setHasExpandClickArea(Context context, boolean hasExpandClickArea) {
        getPreferences(context).edit().putBoolean(AppPreferences.hasExpandClickArea, hasExpandClickArea).apply();
    }

    public static boolean getHasExpandClickArea(Context context) {
        return getPreferences(context).getBoolean(hasExpandClickArea, false);
    }

    public static void setFirstPaintHintNumber(Context context, int firstPaintHintNumber) {
        getPreferences(context).edit().putInt(AppPreferences.firstPaintHintNumber, firstPaintHintNumber).apply();
    }

    public static int getFirstPaintHintNumber(Context context) {
        // Defaults to 3 hints when unset.
        return getPreferences(context).getInt(firstPaintHintNumber, 3);
    }

    /**
     * The defaults of the four edit-gift getters are 1, 20, 3 and 1 in order. These are what
     * callers see before setEditGiftConfig has run.
     */
    public static int getEditGiftFixCount(Context context) {
        return getPreferences(context).getInt(editGiftFixCount, 1);
    }

    public static int getEditGiftShowTime(Context context) {
        return getPreferences(context).getInt(editGiftShowTime, 20);
    }

    public static int getEditGiftCount(Context context) {
        return getPreferences(context).getInt(editGiftCount, 3);
    }

    public static int getEditGiftIndex(Context context) {
        return getPreferences(context).getInt(editGiftIndex, 1);
    }

    public static boolean getBestWeekItem() {
        return getPreferences(AppUtils.getContext()).getBoolean(bestWeekItem, false);
    }

    public static boolean getBestWeekFloat() {
        return getPreferences(AppUtils.getContext()).getBoolean(bestWeekFloat, false);
    }

    public static String getBestWeekFloatType() {
        // Defaults to the string "lottie", so before the server config is saved callers see that
        // float type even though the float URL is still empty.
        return getPreferences(AppUtils.getContext()).getString(bestWeekFloatType, "lottie");
    }

    public static String getBestWeekFloatUrl() {
        return getPreferences(AppUtils.getContext()).getString(bestWeekFloatUrl, "");
    }

    public static String getBestWeekBgTopPic() {
        // Like the other best-week image getters, this one falls back to a fixed remote asset
        // address until saveBestWeekConfig stores a server value.
        return getPreferences(AppUtils.getContext()).getString(bestWeekBgTopPic, "http://cdn.example/paintbynumber/activity/bestpic_page_bg.png");
    }

    public static String getBestWeekBgTopLottie() {
        return getPreferences(AppUtils.getContext()).getString(bestWeekBgTopLottie, "http://cdn.example/paintbynumber/activity/top_play.json");
    }

    public static String getBestWeekBgBottomPic() {
        return getPreferences(AppUtils.getContext()).getString(bestWeekBgBottomPic, "http://cdn.example/paintbynumber/activity/bestpic_note.png");
    }

    public static String getBestWeekItemImg() {
        return getPreferences(AppUtils.getContext()).getString(bestWeekItemImg, "http://cdn.example/paintbynumber/activity/bestpic_page.png");
    }


    public static void setExpandClickArea(Context context, int expandClickArea) {
        getPreferences(context).edit().putInt(AppPreferences.expandClickArea, expandClickArea).apply();
    }

    public static int getExpandClickArea(Context context) {
        // Defaults to 1, while the related count below defaults to -1.
        return getPreferences(context).getInt(expandClickArea, 1);
    }

    public static void setExpandClickAreaCount(Context context, int expandClickAreaCount) {
        getPreferences(context).edit().putInt(AppPreferences.expandClickAreaCount, expandClickAreaCount).apply();
    }

    public static int getExpandClickAreaCount(Context context) {
        // Returns -1 until a count has been stored.
        return getPreferences(context).getInt(expandClickAreaCount, -1);
    }

    public static void setIsNewUser143(Context context, boolean isNewUser143) {
        getPreferences(context).edit().putBoolean(AppPreferences.isNewUser143, isNewUser143).apply();
    }

    public static boolean getIsNewUser143(Context context) {
        return getPreferences(context).getBoolean(isNewUser143, false);
    }

    public static void setBrushTeaching(boolean brushTeaching) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(AppPreferences.brushTeaching, brushTeaching).apply();
    }

    public static boolean getBrushTeaching() {
        return getPreferences(AppUtils.getContext()).getBoolean(brushTeaching, false);
    }

    public static void setNoviceTeaching(boolean noviceTeaching) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(AppPreferences.noviceTeaching, noviceTeaching).apply();
    }

    public static boolean getNoviceTeaching() {
        return getPreferences(AppUtils.getContext()).getBoolean(noviceTeaching, false);
    }

    public static void setDoNotSayConfig(Context context, boolean doNotSayConfig) {
        getPreferences(context).edit().putBoolean(AppPreferences.doNotSayConfig, doNotSayConfig).apply();
    }

    public static boolean getDoNotSayConfig(Context context) {
        return getPreferences(context).getBoolean(doNotSayConfig, false);
    }

    /**
     * The parameter has the same name as the key field, so the AppPreferences prefix is needed
     * here. With putString(String, String), dropping the prefix would still compile but would
     * store the URL under a key equal to the URL itself.
     */
    public static void setSkinIconUrl(String skinIconUrl) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.skinIconUrl, skinIconUrl).apply();
    }

    public static String getSkinIconUrl() {
        return getPreferences(AppUtils.getContext()).getString(skinIconUrl, "");
    }

    public static void setSkinJson(String skinJson) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.skinJson, skinJson).apply();
    }

    public static String getSkinJson() {
        return getPreferences(AppUtils.getContext()).getString(skinJson, "");
    }

    public static String getQqGroup() {
        // Falls back to a fixed string literal. This class has no setter for the key, so any other
        // value comes from code writing the public qqGroup key directly.
        return getPreferences(AppUtils.getContext()).getString(qqGroup, "qU0QQ9-atyAbNvT-oB3LMWJsEr1grhNp");
    }

    public static String getSocialBonusEnter1() {
        // Both social bonus getters fall back to fixed addresses and are read-only here.
        return getPreferences(AppUtils.getContext()).getString(socialBonusEnter1, "https://social.example/enter1/");
    }

    public static String getSocialBonusEnter2() {
        return getPreferences(AppUtils.getContext()).getString(socialBonusEnter2, "https://social.example/enter2/");
    }


    public static void setFirstOpen(Context context, boolean firstOpen) {
        getPreferences(context).edit().putBoolean(AppPreferences.firstOpen, firstOpen).apply();
    }

    public static boolean getFirstOpen(Context context) {
        return getPreferences(context).getBoolean(firstOpen, false);
    }

    public static void setIsFirstFinish(Context context, boolean isFisrtFinish) {
        getPreferences(context).edit().putBoolean(AppPreferences.isFirstFinish, isFisrtFinish).apply();
    }

    public static boolean getIsFirstFinish(Context context) {
        return getPreferences(context).getBoolean(isFirstFinish, false);
    }


    public static void setPalmistryHandClickUrl(Context context, String palmistryHandClickUrl) {
        getPreferences(context).edit().putString(AppPreferences.palmistryHandClickUrl, palmistryHandClickUrl).apply();
    }

    public static String getPalmistryHandClickUrl(Context context) {
        return getPreferences(context).getString(palmistryHandClickUrl, "");
    }

    public static void setPalmistryPicChangeTime(Context context, int palmistryPicChangeTime) {
        getPreferences(context).edit().putInt(AppPreferences.palmistryPicChangeTime, palmistryPicChangeTime).apply();
    }

    public static int getPalmistryPicChangeTime(Context context) {
        return getPreferences(context).getInt(palmistryPicChangeTime, 30);
    }

    public static void setPalmistryFaceClickUrl(Context context, String palmistryFaceClickUrl) {
        getPreferences(context).edit().putString(AppPreferences.palmistryFaceClickUrl, palmistryFaceClickUrl).apply();
    }

    public static String getPalmistryFaceClickUrl(Context context) {
        return getPreferences(context).getString(palmistryFaceClickUrl, "");
    }


    /**
     * The key is named app_version, but it holds a boolean flag rather than a version number.
     */
    public static void setAppVersion(Context context, boolean isOK) {
        getPreferences(context).edit().putBoolean(AppPreferences.appVersion, isOK).apply();
    }

    public static boolean getAppVersion(Context context) {
        return getPreferences(context).getBoolean(appVersion, false);
    }

    public static void setSkinName(String skinName) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.skinName, skinName).apply();
    }

    public static String getSkinName() {
        // Returns normalSkinName until setSkinName stores another name.
        return getPreferences(AppUtils.getContext()).getString(skinName, normalSkinName);
    }

    public static void setAnonymousToken(String anonymousToken) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.anonymousToken, anonymousToken).apply();
    }

    public static String getAnonymousToken() {
        // Returns an empty string when no token has been saved. No token is created here.
        return getPreferences(AppUtils.getContext()).getString(anonymousToken, "");
    }

    public static void setIsFirstSession(Context context, boolean isFirstSession) {
        getPreferences(context).edit().putBoolean(AppPreferences.isFirstSession, isFirstSession).apply();
    }

    public static boolean getIsFirstSession(Context context) {
        // Defaults to true, so a fresh install reports a first session until
        // setIsFirstSession(false) is stored.
        return getPreferences(context).getBoolean(isFirstSession, true);
    }

    public static void setIsHasBuyOneGift(Context context, boolean isOneGift) {
        getPreferences(context).edit().putBoolean(AppPreferences.isHasBuyOneGift, isOneGift).apply();
    }

    public static boolean getIsHasBuyOneGift(Context context) {
        return getPreferences(context).getBoolean(isHasBuyOneGift, false);
    }


    public static void setIsHasBuyWeeksCard(Context context, boolean isHasBuyWeeksCard) {
        getPreferences(context).edit().putBoolean(AppPreferences.isHasBuyWeeksCard, isHasBuyWeeksCard).apply();
    }

    public static boolean getIsHasBuyWeeksCard(Context context) {
        return getPreferences(context).getBoolean(isHasBuyWeeksCard, false);
    }

    public static void setBuyWeeksCardDate(Context context, long buyWeeksCardDate) {
        getPreferences(context).edit().putLong(AppPreferences.buyWeeksCardDate, buyWeeksCardDate).apply();
    }

    public static long getBuyWeeksCardDate(Context context) {
        // Stored as a long, with 0 returned when no purchase date was saved.
        return getPreferences(context).getLong(buyWeeksCardDate, 0);
    }


    public static void setBuyWeeksCardDuration(Context context, int buyWeeksCardDuration) {
        getPreferences(context).edit().putInt(AppPreferences.buyWeeksCardDuration, buyWeeksCardDuration).apply();
    }

    public static int getBuyWeeksCardDuration(Context context) {
        // Defaults to 7 when no duration has been stored.
        return getPreferences(context).getInt(buyWeeksCardDuration, 7);
    }


    public static void setFirstPurchase(Context context, boolean isFirstPurchase) {
        getPreferences(context).edit().putBoolean(AppPreferences.firstPurchase, isFirstPurchase).apply();
    }

    public static boolean getFirstPurchase(Context context) {
        // Defaults to true until a purchase is recorded with setFirstPurchase(false).
        return getPreferences(context).getBoolean(firstPurchase, true);
    }

    @Deprecated
    public static void setOpenYumiAd(Context context, boolean openYumiAd) {
        getPreferences(context).edit().putBoolean(AppPreferences.openYumiAd, openYumiAd).apply();
    }

    @Deprecated
    public static boolean getOpenYumiAd(Context context) {
        return getPreferences(context).getBoolean(openYumiAd, false);
    }


    public static void setOpenSigmobAd(Context context, boolean openSigmobAd) {
        getPreferences(context).edit().putBoolean(AppPreferences.openSigmobAd, openSigmobAd).apply();
    }

    public static boolean getOpenSigmobAd(Context context) {
        // Defaults to true, unlike the neighbouring ad flags, which default to false.
        return getPreferences(context).getBoolean(openSigmobAd, true);
    }

    public static void setShowInmobiAd(Context context, boolean openInmobiAd) {
        getPreferences(context).edit().putBoolean(AppPreferences.showInmobiAd, openInmobiAd).apply();
    }

    public static boolean getShowInmobiAd(Context context) {
        return getPreferences(context).getBoolean(showInmobiAd, false);
    }

    public static void setAdConfig(Context context, String adConfig) {
        getPreferences(context).edit().putString(AppPreferences.adConfig, adConfig).apply();
    }

    /**
     * Returns the raw stored configuration string, or an empty string when unset. It is not parsed
     * here.
     */
    public static String getAdConfig(Context context) {
        return getPreferences(context).getString(adConfig, "");
    }


    public static void setConfigFlag(Context context, boolean configFlag) {
        getPreferences(context).edit().putBoolean(AppPreferences.configFlag, configFlag).apply();
    }

    public static boolean getConfigFlag(Context context) {
        return getPreferences(context).getBoolean(configFlag, false);
    }


    public static void setSpecialUser(Context context, boolean specialUser) {
        getPreferences(context).edit().putBoolean(AppPreferences.specialUser, specialUser).apply();
    }

    public static boolean getSpecialUser(Context context) {
        return getPreferences(context).getBoolean(specialUser, false);
    }

    public static void setSanxingAdConfig(Context context, boolean sanxingAdConfig) {
        getPreferences(context).edit().putBoolean(AppPreferences.sanxingAdConfig, sanxingAdConfig).apply();
    }

    public static boolean getSanxingAdConfig(Context context) {
        return getPreferences(context).getBoolean(sanxingAdConfig, false);
    }

    public static void setNetTime(Context context, long netTime) {
        getPreferences(context).edit().putLong(AppPreferences.netTime, netTime).apply();
    }

    public static long getNetTime(Context context) {
        // Returns 0 when no time has been stored.
        return getPreferences(context).getLong(netTime, 0);
    }


    public static void setBannerJson(Context context, String bannerJson) {
        getPreferences(context).edit().putString(AppPreferences.bannerJson, bannerJson).apply();
    }

    public static String getBannerJson(Context context) {
        return getPreferences(context).getString(bannerJson, "");
    }


    public static void setUserUseTime(Context context, long userUseTime) {
        getPreferences(context).edit().putLong(AppPreferences.userUseTime, userUseTime).apply();
    }

    public static long getUserUseTime(Context context) {
        // Returns 0 until a usage time is stored. The value is overwritten, not added to.
        return getPreferences(context).getLong(userUseTime, 0);
    }


    public static void setUserId(Context context, String userId) {
        getPreferences(context).edit().putString(AppPreferences.userId, userId).apply();
    }

    public static String getUserId(Context context) {
        // When no id is stored, a new random UUID is generated on every call and is not written
        // back. Two calls before setUserId therefore return different ids, and only a value passed
        // to setUserId stays the same across calls.
        return getPreferences(context).getString(userId, UUID.randomUUID().toString());
    }

    public static void setUserValue(Context context, int userValue) {
        getPreferences(context).edit().putInt(AppPreferences.userValue, userValue).apply();
    }

    public static int getUserValue(Context context) {
        return getPreferences(context).getInt(userValue, 0);
    }

    public static void setUserTotalSpend(Context context, int userTotalSpend) {
        getPreferences(context).edit().putInt(AppPreferences.userTotalSpend, userTotalSpend).apply();
    }

    public static int getUserTotalSpend(Context context) {
        return getPreferences(context).getInt(userTotalSpend, 0);
    }

    public static void setRandomIndexPurchase(Context context, int randomIndexPurchase) {
        getPreferences(context).edit().putInt(AppPreferences.randomIndexPurchase, randomIndexPurchase).apply();
    }

    public static int getRandomIndexPurchase(Context context) {
        // Returns -1 until an index has been stored.
        return getPreferences(context).getInt(randomIndexPurchase, -1);
    }

    public static void setNewThemeJson(Context context, String newThemeJson) {
        // With a null Context this setter quietly does nothing. Accessors without such a guard
        // throw NullPointerException inside getPreferences when they get a null Context.
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(AppPreferences.newThemeJson, newThemeJson).apply();
    }

    public static String getNewThemeJson(Context context) {
        // The null guard returns an empty string, the same value as when nothing is stored, so
        // callers cannot tell a missing Context from an empty cache.
        if (context == null) {
            return "";
        }
        return getPreferences(context).getString(newThemeJson, "");
    }

    public static void setCurrentDate143(Context context, String currentDate143) {
        getPreferences(context).edit().putString(AppPreferences.currentDate143, currentDate143).apply();
    }

    public static String getCurrentDate143(Context context) {
        return getPreferences(context).getString(currentDate143, "");
    }

    public static void setAbTest143(Context context, int abTest143) {
        getPreferences(context).edit().putInt(AppPreferences.abTest143, abTest143).apply();
    }

    public static int getAbTest143(Context context) {
        // Returns -1 until a test group is stored.
        return getPreferences(context).getInt(abTest143, -1);
    }


    public static void setShareHintObtainCount143(Context context, int shareHintObtainCount) {
        getPreferences(context).edit().putInt(AppPreferences.shareHintObtainCount143, shareHintObtainCount).apply();
    }

    public static int getShareHintObtainCount143(Context context) {
        // Defaults to 1 when no count has been stored.
        return getPreferences(context).getInt(shareHintObtainCount143, 1);
    }


    public static void setIsNewUserFirstReward143(Context context, boolean isNewUserReward143) {
        getPreferences(context).edit().putBoolean(AppPreferences.isNewUserFirstReward143, isNewUserReward143).apply();
    }

    public static boolean getIsNewUserFirstReward143(Context context) {
        // Defaults to true, so a fresh install counts as eligible until
        // setIsNewUserFirstReward143(false) is stored.
        return getPreferences(context).getBoolean(isNewUserFirstReward143, true);
    }


    public static void setAwardHintCount143(Context context, int awardHintCount) {
        getPreferences(context).edit().putInt(AppPreferences.awardHintCount143, awardHintCount).apply();
    }

    public static int getAwardHintCount143(Context context) {
        // Defaults to 3.
        return getPreferences(context).getInt(awardHintCount143, 3);
    }


    /**
     * The parameter is named abTest143, but the value goes to the weekCardAbTest key, not the
     * abTest143 key.
     */
    public static void setWeekCardAbTest(Context context, int abTest143) {
        getPreferences(context).edit().putInt(AppPreferences.weekCardAbTest, abTest143).apply();
    }

    public static int getWeekCardAbTest(Context context) {
        return getPreferences(context).getInt(weekCardAbTest, -1);
    }


    public static void setShareHintScheme143(Context context, int shareHintScheme) {
        getPreferences(context).edit().putInt(AppPreferences.shareHintScheme143, shareHintScheme).apply();
    }

    public static int getShareHintScheme143(Context context) {
        // Defaults to 20 when unset.
        return getPreferences(context).getInt(shareHintScheme143, 20);
    }

    public static void setInstallDate143(Context context, String installDate) {
        // No prefix is needed here because the parameter installDate does not shadow the
        // installDate143 field.
        getPreferences(context).edit().putString(installDate143, installDate).apply();
    }

    public static String getInstallDate143(Context context) {
        return getPreferences(context).getString(installDate143, "");
    }


    public static void setLastTimeCountdown143(Context context, long lastTimeCountdown) {
        getPreferences(context).edit().putLong(lastTimeCountdown143, lastTimeCountdown).apply();
    }

    /**
     * The method name drops the 143 suffix, but it reads the lastTimeCountdown143 key. The
     * primitive long from getLong is autoboxed, so the returned Long is never null, and 0 comes
     * back when unset.
     */
    public static Long getLastTimeCountdown(Context context) {
        return getPreferences(context).getLong(lastTimeCountdown143, 0);
    }


    public static void setLastOpenDateUi(Context context, String lastOpenDateUi) {
        // With a null Context the call is skipped without writing anything. The getter below
        // returns an empty string in that case.
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(AppPreferences.lastOpenDateUi, lastOpenDateUi).apply();
    }

    public static String getLastOpenDateUi(Context context) {
        if (context == null) {
            return "";
        }
        return getPreferences(context).getString(lastOpenDateUi, "");
    }


    public static void setWeeksCardGetHintDate(Context context, String weeksCardGetHintDate) {
        getPreferences(context).edit().putString(AppPreferences.weeksCardGetHintDate, weeksCardGetHintDate).apply();
    }

    public static String getWeeksCardGetHintDate(Context context) {
        return getPreferences(context).getString(weeksCardGetHintDate, "");
    }


    public static void setIsNewUserWeekCard(Context context, boolean isNewUserWeekCard) {
        getPreferences(context).edit().putBoolean(AppPreferences.isNewUserWeekCard, isNewUserWeekCard).apply();
    }

    public static boolean getIsNewUserWeekCard(Context context) {
        return getPreferences(context).getBoolean(isNewUserWeekCard, false);
    }

    public static void setPurchaseJson(Context context, String purchaseJson) {
        getPreferences(context).edit().putString(AppPreferences.purchaseJson, purchaseJson).apply();
    }

    public static String getPurchaseJson(Context context) {
        return getPreferences(context).getString(purchaseJson, "");
    }

    public static void setPalmistryPicJson(Context context, String palmistryPicJson) {
        getPreferences(context).edit().putString(AppPreferences.palmistryPicJson, palmistryPicJson).apply();
    }

    public static String getPalmistryPicJson(Context context) {
        return getPreferences(context).getString(palmistryPicJson, "");
    }


    /**
     * The red-dot setters and getters guard against a null Context. The getters return false in
     * that case, which matches the stored default.
     */
    public static void setCalendarDayRedDot(Context context, boolean shouldShowRedDot) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(AppPreferences.calendarDayRedDot, shouldShowRedDot).apply();
    }

    public static boolean getCalendarDayRedDot(Context context) {
        if (context == null) {
            return false;
        }
        return getPreferences(context).getBoolean(calendarDayRedDot, false);
    }

    public static void setThemeDayRedDot(Context context, boolean shouldShowRedDot) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(AppPreferences.themeDayRedDot, shouldShowRedDot).apply();
    }

    public static boolean getThemeDayRedDot(Context context) {
        if (context == null) {
            return false;
        }
        return getPreferences(context).getBoolean(themeDayRedDot, false);
    }

    public static void setShowSplashAd(Context context, boolean isShowAd) {
        getPreferences(context).edit().putBoolean(AppPreferences.showSplashAd, isShowAd).apply();
    }

    public static boolean getShowSplashAd(Context context) {
        return getPreferences(context).getBoolean(showSplashAd, false);
    }


    public static void setShowRateUsWindow(Context context, boolean showRateUsWindow) {
        getPreferences(context).edit().putBoolean(AppPreferences.showRateUsWindow, showRateUsWindow).apply();
    }

    public static boolean getShowRateUsWindow(Context context) {
        return getPreferences(context).getBoolean(showRateUsWindow, false);
    }


    public static void setWeekCardDailyCount(Context context, int weekCardDailyCount) {
        getPreferences(context).edit().putInt(AppPreferences.weekCardDailyCount, weekCardDailyCount).apply();
    }

    public static int getWeekCardDailyCount(Context context) {
        // Defaults to 20 when unset.
        return getPreferences(context).getInt(weekCardDailyCount, 20);
    }



    /**
     * Replaces the whole comma-separated purchase list, unlike addSkinPurchase, which appends to
     * it.
     */
    public static void setSkinPurchase(String skinPurchase) {
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.skinPurchase, skinPurchase).apply();
    }


    /**
     * Reads the current list, adds a comma only when the list is not empty, then appends the new
     * name and writes the result back. For example, an empty list becomes "a", and then "a"
     * becomes "a,b". Duplicates are not checked, so adding "a" again gives "a,b,a". A null
     * argument is appended as the text "null" by StringBuilder.
     */
    public static void addSkinPurchase(String skinPurchase) {
        StringBuilder stringBuilder = new StringBuilder(getSkinPurchase());
        // This emptiness check keeps the stored list from starting with a comma on the first
        // purchase.
        if (!TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.append(",");
        }
        stringBuilder.append(skinPurchase);
        getPreferences(AppUtils.getContext()).edit().putString(AppPreferences.skinPurchase, stringBuilder.toString()).apply();
    }


    /**
     * Returns the raw comma-joined string, or an empty string when nothing has been bought. Any
     * splitting is done by the caller.
     */
    public static String getSkinPurchase() {
        return getPreferences(AppUtils.getContext()).getString(skinPurchase, "");
    }


    public static void setCalendarDataVersion(Context context, int calendarDataVersion) {
        // A null Context skips the write. The getter then returns version 0, the same as an unset
        // value.
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(AppPreferences.calendarDataVersion, calendarDataVersion).apply();
    }

    public static int getCalendarDataVersion(Context context) {
        if (context == null) {
            return 0;
        }
        return getPreferences(context).getInt(calendarDataVersion, 0);
    }


    public static long getUserValueChangeTime(Context context) {
        // The default is 15 * 60 * 1000 = 900000. Read as milliseconds, that is fifteen minutes.
        return getPreferences(context).getLong(userValueChangeTime, 15 * 60 * 1000);
    }


    public static void setPurchasedTheme(Context context, String purchasedTheme) {
        // A null Context skips the write, and the getter returns an empty string in that case.
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(AppPreferences.purchasedTheme, purchasedTheme).apply();
    }

    public static String getPurchasedTheme(Context context) {
        if (context == null) {
            return "";
        }
        return getPreferences(context).getString(purchasedTheme, "");
    }


    public static void setUserUseTimeDate(Context context, long userUseTimeDate) {
        getPreferences(context).edit().putLong(AppPreferences.userUseTimeDate, userUseTimeDate).apply();
    }

    public static long getUserUseTimeDate(Context context) {
        // Returns 0 when unset.
        return getPreferences(context).getLong(userUseTimeDate, 0);
    }

    /**
     * The parameter is named isProductPage, but its value is stored as the user red-dot flag.
     */
    public static void setUserRedDot(Context context, boolean isProductPage) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(AppPreferences.userRedDot, isProductPage).apply();
    }

    public static boolean getUserRedDot(Context context) {
        if (context == null) {
            return false;
        }
        // Defaults to true, so the red dot reads as on until it is cleared. A null Context returns
        // false instead.
        return getPreferences(context).getBoolean(userRedDot, true);
    }

    /**
     * Builds the key by appending "intro" to the caller's key, so "brush" becomes "brushintro".
     * These keys share the file with the fixed keys above.
     */
    public static void setIntroShown(String key, boolean isShown) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(key + "intro", isShown).apply();
    }

    public static boolean getIntroShown(String key) {
        // Defaults to true for any key that has not been stored, so an intro reads as already
        // shown until it is explicitly set to false.
        return getPreferences(AppUtils.getContext()).getBoolean(key + "intro", true);
    }


    /**
     * Builds the key by appending "zip" to postId, so post "42" is stored under "42zip". Each post
     * therefore keeps its own version number.
     */
    public static void setZipVersion(String postId, int zipVersion) {
        getPreferences(AppUtils.getContext()).edit().putInt(postId + "zip", zipVersion).apply();
    }

    public static int getZipVersion(String postId) {
        // Returns 0 for a post that has no stored zip version.
        return getPreferences(AppUtils.getContext()).getInt(postId + "zip", 0);
    }

    /**
     * Appends "finish" to postId, so post "42" uses "42finish". That key is different from its
     * "42zip" key, and both can live side by side.
     */
    public static void setFinishFlag(String postId, boolean hasFinish) {
        getPreferences(AppUtils.getContext()).edit().putBoolean(postId + "finish", hasFinish).apply();
    }

    public static boolean getFinishFlag(String postId) {
        return getPreferences(AppUtils.getContext()).getBoolean(postId + "finish", false);
    }

    public static void setEmptyKeyFlag(Context context, boolean hasFinish) {
        getPreferences(context).edit().putBoolean(emptyKey, hasFinish).apply();
    }

    public static boolean getEmptyKeyFlag(Context context) {
        return getPreferences(context).getBoolean(emptyKey, false);
    }

    /**
     * Uses the caller's key exactly as given, so it can read or write any int key in the file,
     * including fixed keys above. If that key already holds a value of another type, the
     * framework's getInt throws ClassCastException.
     */
    public static void setIntForKey(String key, int value) {
        getPreferences(AppUtils.getContext()).edit().putInt(key, value).apply();
    }

    public static int getIntForKey(String key) {
        // Returns 0 for a key that has not been stored.
        return getPreferences(AppUtils.getContext()).getInt(key, 0);
    }


    /**
     * Uses the literal key "birthday" rather than a field constant. The string is stored as given,
     * with no format check.
     */
    public static void setBirthday(String birthday) {
        SharedPreferences spF = getPreferences(PaintByNumberApplication.getInstance());
        spF.edit()
                .putString("birthday", birthday)
                .apply();
    }

    public static String getBirthday() {
        SharedPreferences spF = getPreferences(PaintByNumberApplication.getInstance());
        return spF.getString("birthday", "");
    }

    /**
     * 初始化创建多少个模板
     */
    public static void setReuseOldTemplateCount(int createCount) {
        // The setter uses AppUtils.getContext() and the getter uses the application instance.
        // getPreferences maps both to the application context, so they share one file.
        getPreferences(AppUtils.getContext()).edit().putInt("ReuseOldTemplateCount", createCount).apply();
    }

    /**
     * 初始化创建多少个模板
     */
    public static int getReuseOldTemplateCount() {
        // Defaults to 6 when no count has been stored.
        return getPreferences(PaintByNumberApplication.getInstance()).getInt("ReuseOldTemplateCount", 6);
    }

    /**
     * 获得创建模板时间范围
     */
    public static String getReuseOldTemplateDayRange() {
        // Returned as one unparsed string. Split on its comma, the default "90,180" gives 90 and
        // 180.
        return getPreferences(PaintByNumberApplication.getInstance()).getString("ReuseOldTemplateDayRange", "90,180");
    }

    /**
     * 设置创建模板时间范围
     */
    public static void setReuseOldTemplateDayRange(String dayRange) {
        // Stored as given. This class does not check that the string contains a comma or numbers.
        getPreferences(AppUtils.getContext()).edit().putString("ReuseOldTemplateDayRange", dayRange).apply();
    }

    /**
     * 是否第一次提示获取权限
     */
    public static boolean getShowFirstPermission() {
        // Defaults to true until setShowFirstPermission(false) is stored.
        return getPreferences(PaintByNumberApplication.getInstance()).getBoolean("ShowFirstPermission", true);
    }

    /**
     * 设置第一次提示获取权限
     */
    public static void setShowFirstPermission(boolean showAll) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putBoolean("ShowFirstPermission", showAll).apply();
    }


    /**
     * 存储权限，隐私协议
     */
    public static void setAgreePermission(boolean flag) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putBoolean("AgreePermission", flag).apply();
    }

    public static boolean getAgreePermission() {
        // Defaults to false, so the agreement reads as not given until setAgreePermission(true)
        // runs.
        return getPreferences(PaintByNumberApplication.getInstance()).getBoolean("AgreePermission", false);
    }

    public static String getAdjustNetwork() {
        // Defaults to the string "organic" when no network has been stored.
        return getPreferences(PaintByNumberApplication.getInstance()).getString("adjustNetwork", "organic");
    }

    public static void setAdjustNetwork(String adjustNetwork) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putString("adjustNetwork", adjustNetwork).apply();
    }


    /**
     * 存储是否显示广告下载软件
     */
    public static boolean getShowAdDownloadDialog() {
        // Defaults to true.
        return getPreferences(PaintByNumberApplication.getInstance()).getBoolean("showAdDownloadDialog", true);
    }

    public static void setShowAdDownloadDialog(boolean flag) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putBoolean("showAdDownloadDialog", flag).apply();
    }

    /**
     * 存储第一次时Fcm 打的安装包版本号
     */
    public static int getFcmInstallVersionCode()
    {
        // Returns -1 until a version code is stored, so any real version code, which is zero or
        // more, can be told apart from unset.
        return getPreferences(PaintByNumberApplication.getInstance()).getInt("FcmInstallVersionCode", -1);
    }

    public static void setFcmInstallVersionCode(int flag)
    {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putInt("FcmInstallVersionCode",flag).apply();
    }

    /**
     * 存储安装包版本号
     */
    public static int getAppInstallVersionCode() {
        // Follows the same -1 convention for an unset version code as the getter above.
        return getPreferences(PaintByNumberApplication.getInstance()).getInt("AppInstallVersionCode", -1);
    }

    public static void setAppInstallVersionCode(int flag) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putInt("AppInstallVersionCode", flag).apply();
    }


    /**
     * 设置Fcm推送是否接收过
     */
    public static void setHasAccessFcm(boolean flag) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putBoolean("HasAccessFcm", flag).apply();
    }

    /**
     * 存储是否接收过Fcm推送消息
     */
    public static boolean getHasAccessFcm() {
        // Defaults to false until setHasAccessFcm(true) is stored.
        return getPreferences(PaintByNumberApplication.getInstance()).getBoolean("HasAccessFcm", false);
    }

    /**
     * 首次进入主界面时上报一次事件
     */
    public static void trackFirstEnterMainActivity() {
        // Reads the flag with a default of true, sends the event, and only then stores false.
        // apply updates the in-memory value at once, so a later call in the same process already
        // sees false and skips the event. If trackEvent throws, the flag stays true and the next
        // call tries again.
        SharedPreferences spF = getPreferences(PaintByNumberApplication.getInstance());
        if (spF.getBoolean("firstEnterMainActivity", true)) {
            AppUtils.trackEvent("v6vpq3");
            spF.edit()
                    .putBoolean("firstEnterMainActivity", false)
                    .apply();
        }
    }

    /**
     * 首次展示插屏广告时上报一次事件
     */
    public static void trackFirstInterstitialShow() {
        // Same send-once pattern as the method above, but with its own flag key, so each event's
        // first report is tracked separately.
        SharedPreferences spF = getPreferences(PaintByNumberApplication.getInstance());
        if (spF.getBoolean("firstInterstitialShow", true)) {
            AppUtils.trackEvent("mz2vgh");
            spF.edit()
                    .putBoolean("firstInterstitialShow", false)
                    .apply();
        }
    }

    /**
     * 首次展示激励广告时上报一次事件
     */
    public static void trackFirstRewardShow() {
        // Same send-once pattern for its own flag key. The flag is cleared only after the event
        // call returns.
        SharedPreferences spF = getPreferences(PaintByNumberApplication.getInstance());
        if (spF.getBoolean("firstRewardShow", true)) {
            AppUtils.trackEvent("aenf4c");
            spF.edit()
                    .putBoolean("firstRewardShow", false)
                    .apply();
        }
    }

    /**
     * 首次进入模板时上报一次事件
     */
    public static void trackFirstEnterTemplate() {
        // Same send-once pattern again. Once stored, the false flag lasts until the preference
        // file is cleared.
        SharedPreferences spF = getPreferences(PaintByNumberApplication.getInstance());
        if (spF.getBoolean("firstEnterTemplate", true)) {
            AppUtils.trackEvent("sw52m3");
            spF.edit()
                    .putBoolean("firstEnterTemplate", false)
                    .apply();
        }
    }

    public static void setFirstPaintInAd(Context context, boolean isShowAd) {
        getPreferences(context).edit().putBoolean(AppPreferences.firstPaintInAd, isShowAd).apply();
    }

    public static boolean getFirstPaintInAd(Context context) {
        // Defaults to true.
        return getPreferences(context).getBoolean(firstPaintInAd, true);
    }


    public static void setDeepLinkUrl(Context context, String deepLinkUrl) {
        getPreferences(context).edit().putString(AppPreferences.deepLinkUrl, deepLinkUrl).apply();
    }

    /**
     * Returns an empty string when no deep link has been stored. The URL is kept as given, with no
     * parsing.
     */
    public static String getDeepLinkUrl(Context context) {
        return getPreferences(context).getString(deepLinkUrl, "");
    }

    /**
     * The time-zone setter and the zone setter below write different keys, so storing one leaves
     * the other unchanged.
     */
    public static void setAppTimeZone(Context context, String value) {
        getPreferences(context).edit().putString(appTimeZone, value).apply();
    }

    public static String getAppTimeZone(Context context) {
        return getPreferences(context).getString(appTimeZone, "");
    }

    public static void setAppZone(Context context, String value) {
        getPreferences(context).edit().putString(appZone, value).apply();
    }

    public static String getAppZone(Context context) {
        return getPreferences(context).getString(appZone, "");
    }


    /**
     * 0 until the first launch has been stored.
     */
    public static long getFirstLaunchTime(Context context) {
        return getPreferences(context).getLong("first_launch_time", 0);
    }

    /**
     * Writes every time it is called, so calling it again replaces the first stored time. It has
     * no check for an existing value.
     */
    public static void setFirstLaunchTime(Context context, long time) {
        getPreferences(context).edit().putLong("first_launch_time", time).apply();
    }

    /**
     * Stores the count under the literal key "daily_count". The value is replaced, not added to.
     */
    public static void setDailyCount(Context context, int count) {
        getPreferences(context).edit().putInt("daily_count", count).apply();
    }

    /**
     * 防沉迷验证是否已通过
     */
    public static boolean isFcmVerified() {
        // Defaults to false until setFcmVerified(true) is stored.
        return getPreferences(PaintByNumberApplication.getInstance()).getBoolean("FcmVerified", false);
    }

    public static void setFcmVerified(boolean flag) {
        getPreferences(PaintByNumberApplication.getInstance()).edit().putBoolean("FcmVerified", flag).apply();
    }

    /**
     * The single entry point to storage. It calls getApplicationContext so that activity and
     * application contexts open the same private file named by userProperty. A null context throws
     * NullPointerException here.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(userProperty, Context.MODE_PRIVATE);
    }

}
