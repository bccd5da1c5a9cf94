package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.tools.EventUtils;

/**
 * The cross-promotion of another app: the home popup and the floating icon in the editor, their
 * config in the "promotion_file" preferences, the once-a-day popup state, the jump to the
 * promoted app and the show and tap events.
 */
public class ReminderPrefs {

    private static final String PROMOTION_PCK_NAME = "package_name";
    private static final String PROMOTION_DOWNLOAD_URL = "download_url";
    private static final String PROMOTION_FLOAT_ICON_LOCATION = "float_icon_location";
    private static final String PROMOTION_FLOAT_ICON_ENABLED = "float_icon_enabled";
    private static final String PROMOTION_FLOAT_ICON_IMG = "float_icon_img";
    private static final String PROMOTION_HOME_POPUP_IMG = "promotion_home_popup_img";
    private static final String PROMOTION_HOME_COVER_ENABLED = "promotion_home_cover_enabled";
    private static final String PROMOTION_FLAG = "promotion_flag";
    private static final String PROMOTION_THEME_URL = "promotion_theme_url";
    private static final String PROMOTION_HAVE_SHOW = "promotion_have_show";
    private static final String PROMOTION_SHOW_DATE = "promotion_show_date";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("promotion_file", Context.MODE_PRIVATE);
    }

    //==============================================================================================
    // home popup

    /**
     * Whether the home popup is switched on.
     */
    public static boolean isClickRateButton(Context context) {
        return getPreferences(context).getBoolean(PROMOTION_HOME_COVER_ENABLED, false);
    }

    public static String getPopupImage(Context context) {
        return getPreferences(context).getString(PROMOTION_HOME_POPUP_IMG, "");
    }

    /**
     * The theme the popup opens; empty means it jumps to the promoted app.
     */
    public static String getPopupLink(Context context) {
        return getPreferences(context).getString(PROMOTION_THEME_URL, "");
    }

    public static boolean isPopupShown(Context context) {
        return getPreferences(context).getBoolean(PROMOTION_HAVE_SHOW, false);
    }

    public static void setPopupShown(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean(PROMOTION_HAVE_SHOW, shown).apply();
    }

    /**
     * The "yyyy-MM-dd" day the popup last showed.
     */
    public static String getLastPopupDate(Context context) {
        return getPreferences(context).getString(PROMOTION_SHOW_DATE, "");
    }

    public static void setLastPopupDate(Context context, String date) {
        getPreferences(context).edit().putString(PROMOTION_SHOW_DATE, date).apply();
    }

    public static void onPopupShown(Context context, String locationType, String locationInfo) {
        reportEvent(context, locationType, locationInfo);
    }

    public static void onPopupClicked(Context context, String locationType, String locationInfo) {
        jumpTo(context, locationType, locationInfo);
    }

    /**
     * Records a tap that leads somewhere other than the promoted app, e.g. a theme.
     */
    public static void onPopupJump(Context context, String locationType, String locationInfo, String promotionType, boolean appEnabled) {
        EventUtils.logEvent(context, "promotion_tap",
                "location_type", locationType,
                "flag", getPreferences(context).getString(PROMOTION_FLAG, ""),
                "promotion_type", promotionType,
                "location_info", locationInfo);
    }

    //==============================================================================================
    // floating icon

    /**
     * The icon shows where its location setting names: "all", "theme" (any template that is not a
     * normal one), one location, or a comma list of them.
     */
    public static boolean isPromotionEnabled(Context context, String location) {
        SharedPreferences preferences = getPreferences(context);
        if (!preferences.getBoolean(PROMOTION_FLOAT_ICON_ENABLED, false)) {
            return false;
        }
        String configured = preferences.getString(PROMOTION_FLOAT_ICON_LOCATION, "all");
        if (TextUtils.isEmpty(configured)) {
            return false;
        }
        if ("all".equalsIgnoreCase(configured)) {
            return true;
        }
        if ("theme".equalsIgnoreCase(configured) && !"normal".equalsIgnoreCase(location)) {
            return true;
        }
        for (String item : configured.split(",")) {
            if (item.equalsIgnoreCase(location)) {
                return true;
            }
        }
        return false;
    }

    public static String getPromotionIconUrl(Context context) {
        return getPreferences(context).getString(PROMOTION_FLOAT_ICON_IMG, "");
    }

    //==============================================================================================
    // jump and events

    /**
     * Launches the promoted app when installed, else opens its download page, and records the tap.
     */
    public static void jumpTo(Context context, String locationType, String locationInfo) {
        SharedPreferences preferences = getPreferences(context);
        String packageName = preferences.getString(PROMOTION_PCK_NAME, "");
        String downloadUrl = preferences.getString(PROMOTION_DOWNLOAD_URL, "");
        boolean appEnabled = AppUtils.isAppInstalled(context, packageName);
        try {
            Intent intent = appEnabled
                    ? context.getPackageManager().getLaunchIntentForPackage(packageName)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.log("promotion", e.getMessage());
        }
        EventUtils.logEvent(context, "promotion_tap",
                "location_type", locationType,
                "app_enabled", appEnabled,
                "flag", preferences.getString(PROMOTION_FLAG, ""),
                "promotion_type", "app",
                "location_info", locationInfo);
    }

    /**
     * Records that the popup or the icon was shown, with the file name of its image.
     */
    public static void reportEvent(Context context, String locationType, String locationInfo) {
        String image = "float_icon".equalsIgnoreCase(locationType) ? getPromotionIconUrl(context)
                : "home_popup".equalsIgnoreCase(locationType) ? getPopupImage(context) : "";
        EventUtils.logEvent(context, "promotion_show",
                "location_type", locationType,
                "url", TextUtils.isEmpty(image) ? "" : Uri.parse(image).getLastPathSegment(),
                "flag", getPreferences(context).getString(PROMOTION_FLAG, ""),
                "location_info", locationInfo);
    }
}
