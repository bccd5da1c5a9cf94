/*
 * Stores one app-promotion configuration in the "promotion_file" SharedPreferences. It uses that
 * configuration to decide where a floating icon appears, to open or download the promoted app, and
 * to record tap and show events. initPromotionConfig copies a PromotionBean into the file. The
 * getters read it back with empty-string or false defaults, so they return those defaults until it
 * has run. Whether the promotion window was shown, and the date it was shown, are kept in the same
 * file but written separately. Tap and show events carry the stored flag through
 * EventUtils.recordThinkDataEvent.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.PromotionBean;

public class SPFPromotionUtils {
    public static final String PROMOTION_PCK_NAME = "package_name";
    public static final String PROMOTION_DOWNLOAD_URL = "download_url";
    public static final String PROMOTION_FLOAT_ICON_LOCATION = "float_icon_location";
    public static final String PROMOTION_FLOAT_ICON_ENABLED = "float_icon_enabled";
    public static final String PROMOTION_FLOAT_ICON_IMG = "float_icon_img";
    public static final String PROMOTION_HOME_POPUP_IMG = "promotion_home_popup_img";
    public static final String PROMOTION_HOME_COVER_ENABLED = "promotion_home_cover_enabled";
    public static final String PROMOTION_FLAG = "promotion_flag";
    public static final String PROMOTION_THEME_URL = "promotion_theme_url";
    public static final String PROMOTION_HAVE_SHOW = "promotion_have_show";
    public static final String PROMOTION_SHOW_DATE = "promotion_show_date";

    public static SharedPreferences getPromotionSPF(Context context) {
        // MODE_PRIVATE keeps the file private to this app. Every accessor below reopens the file
        // through this method.
        return context.getSharedPreferences("promotion_file", Context.MODE_PRIVATE);
    }

    public static void initPromotionConfig(Context context, final PromotionBean promotionBean) {
        // Each call overwrites every promotion key but leaves PROMOTION_HAVE_SHOW and
        // PROMOTION_SHOW_DATE untouched.
        SharedPreferences.Editor edit = getPromotionSPF(context).edit();
        edit.putString(PROMOTION_PCK_NAME, promotionBean.package_name);
        edit.putString(PROMOTION_DOWNLOAD_URL, promotionBean.download_url);
        edit.putString(PROMOTION_FLOAT_ICON_LOCATION, promotionBean.float_icon_location);
        edit.putBoolean(PROMOTION_FLOAT_ICON_ENABLED, promotionBean.float_icon_enabled);
        edit.putString(PROMOTION_FLOAT_ICON_IMG, promotionBean.float_icon_img);
        edit.putString(PROMOTION_HOME_POPUP_IMG, promotionBean.home_popup_img);
        edit.putBoolean(PROMOTION_HOME_COVER_ENABLED, promotionBean.home_popup_enabled);
        edit.putString(PROMOTION_FLAG, promotionBean.flag);
        edit.putString(PROMOTION_THEME_URL, promotionBean.themeUrl);
        // apply writes to disk in the background. Readers in this process see the new values at
        // once, but a crash right after may lose them.
        edit.apply();
    }

    public static String getPromotionPkgName(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_PCK_NAME, "");
    }

    public static String getPromotionDownloadUrl(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_DOWNLOAD_URL, "");
    }

    public static String getFloatIconUrl(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_FLOAT_ICON_IMG, "");
    }

    public static String getHomePopupUrl(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_HOME_POPUP_IMG, "");
    }

    public static boolean isShowHomeCover(Context context) {
        return getPromotionSPF(context).getBoolean(PROMOTION_HOME_COVER_ENABLED, false);
    }

    public static String getPromotionFlag(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_FLAG, "");
    }

    public static String getPromotionThemeUrl(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_THEME_URL, "");
    }

    public static void setPromotionWindowShowed(Context context, boolean showed) {
        getPromotionSPF(context).edit().putBoolean(PROMOTION_HAVE_SHOW, showed).apply();
    }

    public static boolean isPromotionWindowShowed(Context context) {
        return getPromotionSPF(context).getBoolean(PROMOTION_HAVE_SHOW, false);
    }

    public static void setPromotionShowDate(Context context, String date) {
        getPromotionSPF(context).edit().putString(PROMOTION_SHOW_DATE, date).apply();
    }

    public static String getPromotionShowDate(Context context) {
        return getPromotionSPF(context).getString(PROMOTION_SHOW_DATE, "");
    }

    public static boolean isShowFloatIcon(Context context, String location) {
        boolean enabled = getPromotionSPF(context).getBoolean(PROMOTION_FLOAT_ICON_ENABLED, false);
        if (!enabled) {
            return false;
        }
        // The "all" default applies only when no location is stored; a stored empty string hides
        // the icon.
        String prom_location = getPromotionSPF(context).getString(PROMOTION_FLOAT_ICON_LOCATION, "all");
        if (TextUtils.isEmpty(prom_location)) {
            return false;
        }

        // all
        if (prom_location.equalsIgnoreCase("all")) {
            return true;
        }

        // theme
        if (prom_location.equalsIgnoreCase("theme") && !"normal".equalsIgnoreCase(location)) {
            return true;
        }

        // single
        if (prom_location.equalsIgnoreCase(location)) {
            return true;
        }

        // separator
        if (prom_location.contains(",")) {
            String[] split = prom_location.split(",");
            for(String str : split) {
                if (str.equalsIgnoreCase(location)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 跳转广告包
     * @param context 上下文
     * @param locationType 广告栏位类型
     * @param locationInfo 广告栏位具体信息
     */
    public static void jumpPromotionApp(Context context, String locationType, String locationInfo) {
        String promotionPkgName = SPFPromotionUtils.getPromotionPkgName(context);
        String promotionDownloadUrl = SPFPromotionUtils.getPromotionDownloadUrl(context);

        // Stays false if the package lookup throws, so the tap event then reports app_enabled as
        // false.
        boolean appEnabled = false;
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getApplicationInfo throws when the package is not installed. Control then goes to
            // the catch block, which opens the download URL instead.
            appEnabled = context.getApplicationContext().getPackageManager().getApplicationInfo(promotionPkgName, 0).enabled;
            if (appEnabled) {
                // If the package has no launcher activity, this returns null and startActivity
                // throws. The catch block then falls back to the download URL.
                intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(promotionPkgName);
                context.startActivity(intent);
            } else {
                // An installed but disabled app is sent to the download URL through a VIEW intent.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(promotionDownloadUrl));
                context.startActivity(intent);
            }
        } catch(Exception e) {
            // This is a second attempt after any failure above. Errors here are swallowed, so the
            // method still goes on to record the tap.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(promotionDownloadUrl));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }

        // The tap is recorded whether or not an activity was started.
        recordTapEvent(context, locationType, locationInfo, "app", appEnabled);
    }

    /**
     * 记录点击打点事件
     * @param context
     * @param locationType 广告栏位类型
     * @param locationInfo 广告栏位具体信息
     * @param promotionType 点击类型
     */
    public static void recordTapEvent(Context context, String locationType, String locationInfo, String promotionType, boolean appEnabled) {
        String promotionFlag = getPromotionFlag(context);
        // Only "app" taps include app_enabled; other promotion types send the same fields without
        // it.
        if ("app".equalsIgnoreCase(promotionType)) {
            EventUtils.recordThinkDataEvent(context, "promotion_tap",
                    "location_type", locationType,
                    "app_enabled", appEnabled,
                    "flag", promotionFlag,
                    "promotion_type", promotionType,
                    "location_info", locationInfo);
        } else {
            EventUtils.recordThinkDataEvent(context, "promotion_tap",
                    "location_type", locationType,
                    "flag", promotionFlag,
                    "promotion_type", promotionType,
                    "location_info", locationInfo);
        }
    }

    /**
     * 记录曝光打点事件
     * @param context
     * @param locationType 广告栏位类型
     * @param locationInfo 广告栏位具体信息
     */
    public static void recordShowEvent(Context context, String locationType, String locationInfo) {
        String promotionFlag = getPromotionFlag(context);
        // url is the last path segment of the stored float icon or home popup image URL, chosen by
        // locationType ignoring case, and is empty for any other type. For example, "a/b/icon.png"
        // gives "icon.png".
        EventUtils.recordThinkDataEvent(context, "promotion_show",
                "location_type", locationType,
                "url", "float_icon".equalsIgnoreCase(locationType) ? Uri.parse(getFloatIconUrl(context)).getLastPathSegment() :
                        "home_popup".equalsIgnoreCase(locationType) ? Uri.parse(getHomePopupUrl(context)).getLastPathSegment() : "",
                "flag", promotionFlag,
                "location_info", locationInfo);
    }
}
