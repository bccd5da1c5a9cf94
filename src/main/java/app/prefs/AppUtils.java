package app.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.Closeable;
import java.io.File;

/**
 * Static helpers shared by the screens: context, sizes, toasts, file names of templates and
 * works, opening the editor, other apps and links, and the Adjust event tokens. Several methods
 * come under more than one name because callers use different forms; each such alias forwards to
 * one implementation.
 */
public class AppUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One toast is reused so a new message replaces the one on screen instead of queuing.
     */
    private static Toast toast;

    private static long lastClickTime;

    private static String currentActivityName;

    //==============================================================================================
    // context and resources

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Falls back to the current application found by reflection while the Application instance is
     * not set yet, as in a secondary process before onCreate.
     */
    public static Context getAppContext() {
        if (PaintByNumberApplication.getInstance() != null) {
            return PaintByNumberApplication.getInstance();
        }
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            return (Application) activityThread.getMethod("getApplication").invoke(thread);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(@StringRes int res) {
        return getAppContext().getString(res);
    }

    public static String getResString(@StringRes int res) {
        return getString(res);
    }

    /**
     * Lines are joined without line breaks. A failed read returns what was read so far.
     */
    public static String readAssetFile(Context context, String fileName) {
        return com.obtetro.coloringbynumber.tools.Utils.getAssetJson(context, fileName);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    //==============================================================================================
    // sizes and device

    /**
     * Rounds to the nearest pixel; a null context gives 1.
     */
    public static int dp2px(Context context, float dp) {
        if (context == null) return 1;
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        if (context == null) return 1;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True for the large and extra-large screen size classes.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /**
     * Without an argument this is the file-name flag the template grid reads (see getFileName),
     * not the screen size: it equals useLegacyPath.
     */
    public static boolean isTablet() {
        return useLegacyPath();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * The country of the current locale, e.g. "CN".
     */
    public static String getDefaultZone(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Any failure, a missing permission included, gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the external files directory has no more than reqSizeMb free. A zero or negative
     * request counts as 1 MB; without an external files directory there is room.
     */
    public static boolean isStorageInsufficient(int reqSizeMb) {
        long size = (reqSizeMb <= 0 ? 1 : reqSizeMb) * 1024L * 1024L;
        File dir = getAppContext().getExternalFilesDir(null);
        return dir != null && dir.getFreeSpace() <= size;
    }

    public static boolean hasFlag(int reqSizeMb) {
        return isStorageInsufficient(reqSizeMb);
    }

    /**
     * A tap within 800 ms of the last accepted one is fast; the window runs from the accepted tap.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        long gap = now - lastClickTime;
        if (0 < gap && gap < 800) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * A null activity counts as destroyed.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityDestroyed(activity);
    }

    public static void recordActivityName(String name) {
        currentActivityName = name;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    /**
     * An installed but disabled app counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    //==============================================================================================
    // toasts

    public static void showToast(String message) {
        mainHandler.post(() -> {
            Context context = getAppContext();
            if (context == null) return;
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        });
    }

    public static void showToast(@StringRes int res) {
        showToast(getString(res));
    }

    public static void showToastRes(@StringRes int res) {
        showToast(res);
    }

    public static void showErrorToast(@StringRes int res) {
        showToast(res);
    }

    /**
     * Shares the toast with showToast, so the length is the one it was created with.
     */
    public static void showLongToast(String message) {
        showToast(message);
    }

    //==============================================================================================
    // lists

    public static void scrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Called when a page is asked to release its resources on tab reselect; the list goes back to
     * its top.
     */
    public static void releaseRecyclerView(RecyclerView recyclerView) {
        scrollToTop(recyclerView);
    }

    //==============================================================================================
    // template and work files

    /**
     * With the new-user file layout a template is stored under its numeric id instead of its SVG
     * name.
     */
    public static boolean useLegacyPath() {
        return AppPreferences.getNewUser220();
    }

    public static String getWorkFilePrefix(boolean useId, String svgFileName, long imgInfoId) {
        return useId ? String.valueOf(imgInfoId) : svgFileName;
    }

    public static String getWorkFileName(boolean useId, String svgFileName, long imgInfoId) {
        return getWorkFilePrefix(useId, svgFileName, imgInfoId);
    }

    public static String getFileName(boolean useId, String svgFileName, long imgInfoId) {
        return getWorkFilePrefix(useId, svgFileName, imgInfoId);
    }

    /**
     * A null template maps to the fixed name "PaintByNumber".
     */
    public static String getPaintFilePrefix(ImgInfo imgInfo) {
        if (imgInfo == null) {
            return "PaintByNumber";
        }
        return getWorkFilePrefix(useLegacyPath(), imgInfo.getName(), imgInfo.getId());
    }

    public static String getPaintFileName(ImgInfo imgInfo) {
        return getPaintFilePrefix(imgInfo);
    }

    public static String getImgFileName(ImgInfo imgInfo) {
        return getPaintFilePrefix(imgInfo);
    }

    public static String getWorkName(UserWork userWork) {
        return getWorkFilePrefix(useLegacyPath(), userWork.getSvgFileName(), userWork.getImgInfoId());
    }

    /**
     * With the folder layout the SVG is looked up in its own folder first, then at the flat path.
     */
    public static boolean hasLocalSvg(String svgFileName, boolean inFolder) {
        File filesDir = getAppContext().getFilesDir();
        if (inFolder && new File(filesDir + "/" + svgFileName + "/" + svgFileName + ".svg").exists()) {
            return true;
        }
        return new File(filesDir + "/" + svgFileName + ".svg").exists();
    }

    public static boolean isSvgCached(String svgFileName, boolean inFolder) {
        return hasLocalSvg(svgFileName, inFolder);
    }

    /**
     * The flat path is returned when the folder copy does not exist, whether or not it exists.
     */
    public static String getSvgFilePath(String svgFileName, boolean inFolder) {
        File filesDir = getAppContext().getFilesDir();
        if (inFolder) {
            File file = new File(filesDir + "/" + svgFileName + "/" + svgFileName + ".svg");
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return new File(filesDir + "/" + svgFileName + ".svg").getAbsolutePath();
    }

    /**
     * Any name starting with a lowercase "t" is a texture template.
     */
    public static boolean isTextureImage(ImgInfo imgInfo) {
        return imgInfo.getName().startsWith("t");
    }

    public static boolean isColorTexture(ImgInfo imgInfo) {
        return isTextureImage(imgInfo);
    }

    /**
     * The finished picture of a template on the resource server.
     */
    public static String getFinishedUrl(String svgName) {
        return "http://cdn.example/resource/paintly/complete/" + svgName + "_ok.jpg";
    }

    public static String getFinishPicUrl(String svgName) {
        return getFinishedUrl(svgName);
    }

    public static String getFinishedImagePath(String svgName) {
        return getFinishedUrl(svgName);
    }

    /**
     * The comma-separated audios of a template, each prefixed with its audio domain. An index past
     * the end sticks to the last entry; no audio or no domain gives "".
     */
    public static String getAudioUrl(ImgInfo imgInfo, int index) {
        String audios = imgInfo.getAudios();
        String audioDomain = imgInfo.getAudioDomain();
        if (TextUtils.isEmpty(audios) || TextUtils.isEmpty(audioDomain)) {
            return "";
        }
        String[] audioUrls = audios.split(",");
        return audioDomain + audioUrls[Math.min(Math.max(index, 0), audioUrls.length - 1)];
    }

    public static String getStoryAudioUrl(ImgInfo imgInfo, int index) {
        return getAudioUrl(imgInfo, index);
    }

    public static String getVoicePath(ImgInfo imgInfo, int index) {
        return getAudioUrl(imgInfo, index);
    }

    /**
     * A folder for downloaded APKs, ending in "/": external downloads when storage is mounted,
     * else the app's files directory.
     */
    public static String getDownloadPath(Context context) {
        String filePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VersionPath/";
        } else {
            filePath = context.getFilesDir().getAbsolutePath() + "/VersionPath/";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    //==============================================================================================
    // opening screens, apps and links

    public static void openTemplate(Context context, ImgInfo imgInfo, boolean withReward, String picFlag) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", imgInfo.getId());
        intent.putExtra("enter_with_reward", withReward);
        intent.putExtra("pic_flag", picFlag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startTemplate(Context context, ImgInfo imgInfo, boolean withReward, String picFlag) {
        openTemplate(context, imgInfo, withReward, picFlag);
    }

    public static void openUserWork(Context context, UserWork userWork, boolean withReward, String picFlag) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", userWork.getImgInfoId());
        intent.putExtra("enter_with_reward", withReward);
        intent.putExtra("svg_name", userWork.getSvgFileName());
        intent.putExtra("pic_flag", picFlag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPaintActivity(Context context, UserWork userWork, boolean withReward, String picFlag) {
        openUserWork(context, userWork, withReward, picFlag);
    }

    /**
     * A Douyin link ("snssdk1128...") opens in the given app when it is installed; any other link
     * opens with ACTION_VIEW. Nothing happens when no app can take it.
     */
    public static void openAppUri(Context context, String packageName, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (url.startsWith("snssdk1128") && isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.log("openAppUri", e.getMessage());
        }
    }

    public static void openWeb(Context context, String packageName, String url) {
        openAppUri(context, packageName, url);
    }

    public static void openLink(Context context, String packageName, String url) {
        openAppUri(context, packageName, url);
    }

    public static void openAdPage(Context context, String packageName, String url) {
        openAppUri(context, packageName, url);
    }

    public static void openActionUrl(Context context, String packageName, String url) {
        openAppUri(context, packageName, url);
    }

    /**
     * Opens this app's page in the given store; a missing store opens nothing.
     */
    public static void openMarket(Context context, String storePackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            if (!TextUtils.isEmpty(storePackage)) {
                intent.setPackage(storePackage);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.log("openMarket", e.getMessage());
        }
    }

    /**
     * The FileProvider authority is the package name.
     */
    public static void installApk(Context context, String apkPath) {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Opens QQ's join-group page for the group key; without QQ a toast says so.
     */
    public static boolean joinQQGroup(Context context, String key, int from) {
        try {
            EventUtils.logEvent(context, "QQGroup", "reason", from);
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            showToast("未安装qq或安装的版本不支持");
            return false;
        }
    }

    public static boolean joinQqGroup(Context context, String key, int from) {
        return joinQQGroup(context, key, from);
    }

    //==============================================================================================
    // feature switches and events

    /**
     * The new tool set (wand and brush offers) belongs to users of test segment "abt_tool_1"; with
     * no user property row the user counts as one.
     */
    public static boolean isNewToolEnabled() {
        UserPropertyBean bean = GreenDaoUtils.queryUserPropertyBean();
        String segment = bean != null ? bean.getAbt_segment() : "abt_tool_1";
        return "abt_tool_1".equalsIgnoreCase(segment);
    }

    public static boolean isAdEnabled() {
        return isNewToolEnabled();
    }

    /**
     * Sends an Adjust event by its token.
     */
    public static void trackEvent(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public static void trackEventToken(String token) {
        trackEvent(token);
    }

    public static void reportEvent(String token) {
        trackEvent(token);
    }

    public static void reportToken(String token) {
        trackEvent(token);
    }

    public static void logEvent(String token) {
        trackEvent(token);
    }

    /**
     * Reports a finished purchase as revenue: its own Adjust event for the known offers, then the
     * revenue event every purchase sends, and the user's total spend (stored in yuan, reported in
     * dollars at 6.87).
     */
    public static void recordPurchase(Context context, PurchaseBean purchase) {
        if (purchase == null) return;
        String token = null;
        // A theme bought on its own page has no item name.
        String itemName = purchase.getPurchaseItemName() == null ? "" : purchase.getPurchaseItemName();
        switch (itemName) {
            case "noAd":
            case "test_noad":
                token = "kzd2ua";
                break;
            case "hint_10":
            case "test_hint_10":
                token = "9tfki9";
                break;
            case "hint_500_noAd":
                token = "otjcr7";
                break;
            case "hint_80_noAd":
            case "test_hint_80_noAd":
                token = "7q2wh5";
                break;
            case "hint_200_noAd":
                token = "nyv2ad";
                break;
            case "first_purchase":
            case "test_first_purchase":
                token = "a6hdlp";
                break;
            default:
                break;
        }
        if (token != null) {
            AdjustEvent event = new AdjustEvent(token);
            event.setRevenue(purchase.getPurchaseRealPrice(), "CNY");
            Adjust.trackEvent(event);
        }
        AdjustEvent revenue = new AdjustEvent("tntp6z");
        revenue.setRevenue(purchase.getPurchaseRealPrice(), "CNY");
        Adjust.trackEvent(revenue);
        EventUtils.setUserProperty(context, "total_spend", Math.round(AppPreferences.getUserTotalSpend(context) / 6.87));
    }

    public static void reportPurchase(Context context, PurchaseBean purchase) {
        recordPurchase(context, purchase);
    }

    public static void savePurchase(Context context, PurchaseBean purchase) {
        recordPurchase(context, purchase);
    }
}
