/*
 * Static helpers used across the app: reading asset text, converting units and screen sizes,
 * showing toasts, and launching other apps, stores and links through Intents. They also pick cache
 * directories, find SVG files, report purchases and events through Adjust, hash strings, and start
 * NewToolPathActivity with extras. Most helpers stand alone, but some share static state: the one
 * reused mToast, lastClickTime for filtering double clicks, and currentActivityName. Many helpers
 * reach the Application through getApp(), and the SVG helpers look for files under its internal
 * files directory. Many helpers catch and log failures, so callers get an empty string, false or
 * no action instead of an exception.
 */
package com.obtetro.coloringbynumber.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.pay.PurchaseBean;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class Utils {

    /**
     * Reads the named asset line by line and joins the lines without any separator, so line breaks
     * are dropped. A failure part way through is only logged, so the caller gets whatever text was
     * read so far, or "" if the open itself failed.
     */
    public static String getAssetJson(Context context, String jsonFileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(assetManager.open(jsonFileName));
            bf = new BufferedReader(is);
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            LogUtils.Loge("CJY==getJson", e.getMessage());
        } finally {
            closeStream(is);
            closeStream(bf);
        }
        return stringBuilder.toString();
    }

    /**
     * Null-tolerant close that logs and swallows any exception, so the finally blocks that call it
     * can always finish.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the context is null, the service is missing, or there is no active
     * network. Otherwise it reports only whether the active network is available, not whether it
     * can reach any server.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean netConnect = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                netConnect = networkInfo != null && networkInfo.isAvailable();
            }
        }
        return netConnect;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28. A null context yields 1 rather than 0.
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) return 1;
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A null context yields 1, which avoids a divide by zero in callers that divide by the width.
     */
    public static int getDeviceWidth(Context context) {
        if (context == null) return 1;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Unlike getDeviceWidth, there is no null check here, so a null context throws.
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Takes the heap limit and the current heap size in whole megabytes, subtracts one from the
     * other, and halves the result. For example, a 256 MB limit with 100 MB already allocated
     * gives (256 - 100) / 2 = 78.
     */
    public static int getFreeMemory() {
        int memory = 0;
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long currentMemory = (int) (maxMemory / 1024 / 1024) - (int) (totalMemory / 1024 / 1024);
        memory = (int) currentMemory / 2;
        return memory;
    }

    /**
     * The toast is created once, and later calls only replace its text, so a new message
     * overwrites the one on screen instead of queuing behind it.
     */
    @SuppressLint("ShowToast")
    public static void makeText(String message) {
        try {
            if (mToast == null) {
                if (null == Utils.getApp()) return;
                mToast = Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT);
            }
            mToast.setText(message);
            mToast.show();
        } catch (Exception e) {
            // On a thread with no Looper the toast call throws, so this branch gives the thread a
            // Looper and shows the toast there. The Looper quits after the toast's short duration,
            // so the calling thread stays inside this call until then.
            Looper.prepare();
            if (mToast == null) {
                if (null == Utils.getApp()) return;
                mToast = Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT);
            }
            mToast.setText(message);
            mToast.show();
            new Handler().postDelayed(Looper.myLooper()::quitSafely, 2000);
            Looper.loop();
        }
    }

    /**
     * Resource-id twin of makeText(String). The id must be a string resource, because setText(int)
     * resolves it.
     */
    @SuppressLint("ShowToast")
    public static void makeText(@StringRes final int id) {
        try {
            if (mToast == null) {
                if (null == Utils.getApp()) return;
                mToast = Toast.makeText(Utils.getApp(), id, Toast.LENGTH_SHORT);
            }
            mToast.setText(id);
            mToast.show();
        } catch (Exception e) {
            // Same fallback as the String overload: it prepares a Looper for a thread that lacks
            // one, and loop() keeps the caller here until the toast's short duration has passed.
            Looper.prepare();
            if (mToast == null) {
                if (null == Utils.getApp()) return;
                mToast = Toast.makeText(Utils.getApp(), id, Toast.LENGTH_SHORT);
            }
            mToast.setText(id);
            mToast.show();
            new Handler().postDelayed(Looper.myLooper()::quitSafely, 2000);
            Looper.loop();
        }
    }

    /**
     * Has no Looper fallback, so it must be called on a thread that has a Looper. If mToast
     * already exists, its original duration is kept and LENGTH_LONG only applies when this call
     * creates it.
     */
    @SuppressLint("ShowToast")
    public static void makeTextLong(String message) {
        if (mToast == null) {
            if (null == Utils.getApp()) return;
            mToast = Toast.makeText(Utils.getApp(), message, Toast.LENGTH_LONG);
        }
        mToast.setText(message);
        mToast.show();
    }

    @SuppressLint("ShowToast")
    public static void makeTextLong(@StringRes final int id) {
        if (mToast == null) {
            if (null == Utils.getApp()) return;
            mToast = Toast.makeText(Utils.getApp(), id, Toast.LENGTH_LONG);
        }
        mToast.setText(id);
        mToast.show();
    }

    /**
     * Shared by all four toast methods. Whichever method creates it first fixes its duration for
     * every later call.
     */
    public static Toast mToast;


    /**
     * Returns the installed package's enabled flag. An empty name returns false, and so does an
     * unknown package, because its lookup throws and the exception is logged.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return false;

        try {
            boolean result = context.getPackageManager()
                    .getApplicationInfo(pkgName, 0).enabled;
            return result;
        } catch (Exception e) {
            LogUtils.Loge("CJY==", e.getMessage());
        }
        return false;
    }

    public static boolean checkSDCard() {
        final String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Returns a value from 0 to maxCount - 1. Random.nextInt throws for a maxCount of zero or
     * less.
     */
    public static int getRandomCount(int maxCount) {
        Random random = new Random();
        return random.nextInt(maxCount);
    }

    /**
     * With isNewGson set, it looks first for filesDir/name/name.svg and then for the flat
     * filesDir/name.svg. Otherwise it checks only the flat path.
     */
    public static boolean existSvgFile(String svgFileName, boolean isNewGson) {
        if (isNewGson) {
            File file = new File(getApp().getFilesDir() + "/" + svgFileName + "/" + svgFileName + ".svg");
            if (file.exists()) {
                return true;
            }

            File file1 = new File(getApp().getFilesDir() + "/" + svgFileName + ".svg");
            return file1.exists();
        }
        File file = new File(getApp().getFilesDir() + "/" + svgFileName + ".svg");
        return file.exists();
    }

    /**
     * Uses ANDROID_ID and falls back to the Wi-Fi MAC address with its colons removed. The result
     * can still be null or empty when neither source yields a value, or when an exception is
     * swallowed after id was set.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdString(Context context) {
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    id = wifi.getConnectionInfo().getMacAddress();
                    id = id.replace(":", "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getDeviceId();
        } catch (Exception e) {
            LogUtils.Loge("CJY==IMEI", e.getMessage());
            return "";
        }
    }

    /**
     * With no package name, or a disabled package, it opens url with ACTION_VIEW. For an enabled
     * package it sets only the package on the intent. An uninstalled package makes the lookup
     * throw, and the silent catch means nothing is started.
     */
    public static void jump2App(Context context, String packageName, String url) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (TextUtils.isEmpty(packageName)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else {
                if (context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0).enabled)
                    intent.setPackage(packageName);
                else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                }

            }
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * url must not be null. For URLs with the given scheme prefix, an unresolvable package shows a
     * toast and leaves realPackageName null, so viewUrl then lets any matching app handle the
     * link.
     */
    public static void jump2AppUrl(@NonNull Context context, String packageName, String url) {
        if (url.startsWith("snssdk1128")) {
            String realPackageName = null;
            try {
                if (context.getPackageManager().getApplicationInfo(packageName, 0).enabled)
                    realPackageName = packageName;
            } catch (Exception e) {
                makeText("没有安装应用");
                LogUtils.Loge("CJY==", e.getMessage());
            }

            // An empty mimeType makes viewUrl call setData instead of setDataAndType.
            viewUrl(context, realPackageName, url, "");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.Loge("CJY==url", e.getMessage());
            }
        }
    }

    /**
     * Starts the activity only if resolveActivity finds a handler, so an unhandled URL or package
     * does nothing instead of throwing ActivityNotFoundException.
     */
    public static void viewUrl(@NonNull Context context, String packageName, String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(url);
        if (TextUtils.isEmpty(mimeType)) {
            intent.setData(data);
        } else {
            intent.setDataAndType(data, mimeType);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.Loge("CJY==", e.getMessage());
            }
        }
    }

    /**
     * Picks an entry from a comma-separated list by click count, clamped to the last entry. For
     * example, audios "a.mp3,b.mp3" with clickCallTimes 5 gives index min(5, 1) = 1, so the result
     * is audioDomain + "b.mp3". clickCallTimes must not be negative. It returns "" when either
     * field is empty.
     */
    public static String getAudioUrl(ImgInfo imgInfo, int clickCallTimes) {
        String audios = imgInfo.getAudios();
        String audioDomain = imgInfo.getAudioDomain();
        if (!TextUtils.isEmpty(audios) && !TextUtils.isEmpty(audioDomain)) {
            if (audios.contains(",")) {
                String[] audioUrls = audios.split(",");
                int index = clickCallTimes >= audioUrls.length ? audioUrls.length - 1 : clickCallTimes;
                return audioDomain + audioUrls[index];
            } else {
                return audioDomain + audios;
            }
        } else {
            return "";
        }
    }

    /**
     * Returns "abt_tool_1" only when no UserPropertyBean is stored. A stored bean's segment is
     * returned as is, even if it is null.
     */
    public static String getNewToolUserType() {
        UserPropertyBean userPropertyBean = GreenDaoUtils.queryUserPropertyBean();
        if (userPropertyBean != null) {
            return userPropertyBean.getAbt_segment();
        } else {
            return "abt_tool_1";
        }
    }

    /**
     * True when the segment equals "abt_tool_1" ignoring case, which includes the no-bean default.
     * A null segment gives false.
     */
    public static boolean isUserOwnNewTool() {
        return "abt_tool_1".equalsIgnoreCase(getNewToolUserType());
    }

    /**
     * Prefers the app-specific external Downloads directory, then the root of external storage,
     * then internal files. The path always ends with "/VersionPath/", and the directory is created
     * if it is missing.
     */
    public static String getDownloadApkCachePath(Context context) {
        String filePath = "";
        if (checkSDCard()) {
            File dataFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dataFile == null) {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VersionPath/";
            } else {
                filePath = dataFile.getAbsolutePath() + "/VersionPath/";
            }
        } else {
            filePath = context.getFilesDir().getAbsolutePath()
                    + "/VersionPath/";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return filePath;
    }

    /**
     * Same fallback order as getDownloadApkCachePath, except that external storage is also skipped
     * when WRITE_EXTERNAL_STORAGE has not been granted.
     */
    public static String getSoundFileCachePath(Context context) {
        String filePath = "";
        // 没有挂载SD卡，无法写文件
        if (checkSDCard() && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            File dataFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dataFile == null) {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sound/";
            } else {
                filePath = dataFile.getAbsolutePath() + "/sound/";
            }
        } else {
            filePath = context.getFilesDir().getAbsolutePath()
                    + "/sound/";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    public static void installApk(Context context, String apkPath) {
        File apkFile = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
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
     * Opens this app's market details page, limited to the store given by packageName. If that
     * store is missing, startActivity throws and the exception is only logged.
     */
    public static void openShop(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            intent.setPackage(packageName);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.Loge("CJY==rate", e.getMessage());
        }

    }

    public static void checkPlatformMarket(Context context) {
        try {
            String packageName = AdUtils.getPckNameFromChannel(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            if (checkAppInstalled(context, packageName)) {
                intent.setPackage(packageName);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.Loge("CJY==rate", e.getMessage());
        }
    }

    /**
     * Logs the event token, then sends it to Adjust with no revenue attached.
     */
    public static void sendAdjustEvent(String thinkingEvent) {
        LogUtils.Loge("CJY==think==adjust", thinkingEvent);
        AdjustEvent event = new AdjustEvent(thinkingEvent);
        Adjust.trackEvent(event);
    }

    /**
     * Both bounds are inclusive and are parsed in the device's default locale and time zone as
     * "yyyy-MM-dd HH:mm:ss". An empty or unparseable bound gives false.
     */
    public static boolean isBetweenTime(String startData, String endData) {
        if (TextUtils.isEmpty(startData) || TextUtils.isEmpty(endData))
            return false;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long now = System.currentTimeMillis();
            long start_time = Objects.requireNonNull(sdf.parse(startData)).getTime();
            long end_time = Objects.requireNonNull(sdf.parse(endData)).getTime();
            return now >= start_time && now <= end_time;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean getIsNewUser220() {
        return SPFUtils.getNewUser220();
    }

    /**
     * True only when the new-user flag is set and the stored type is 2 or 3.
     */
    public static boolean getIsNewUser220Content() {
        boolean newUer220 = SPFUtils.getNewUser220();
        boolean check1 = (SPFUtils.getNewUser220Type() == 2 || SPFUtils.getNewUser220Type() == 3);
        return newUer220 && check1;
    }


    /**
     * Returns a new Gson with MyAdapter registered for the raw List type. The Gson passed in is
     * handed to the adapter and is not changed.
     */
    public static Gson getIntGson(Gson gson) {
        Type type = TypeToken.get(List.class).getType();
        return new GsonBuilder().registerTypeAdapter(type, new MyAdapter(gson)).create();
    }

    /**
     * When the flag is on, the image id in decimal becomes the SVG name. Otherwise the stored file
     * name is used.
     */
    public static String getSvgName(boolean isUseNewUserAbTest, String svgFileName, long imgInfoId) {
        return isUseNewUserAbTest ? String.valueOf(imgInfoId) : svgFileName;
    }

    /**
     * A null image gives the fixed name "PaintByNumber".
     */
    public static String getSvgName(ImgInfo imgInfo) {
        if (imgInfo == null) {
            return "PaintByNumber";
        } else {
            boolean isUseNewUserAbTest = SPFUtils.getNewUser220();
            return Utils.getSvgName(isUseNewUserAbTest, imgInfo.getName(), imgInfo.getId());
        }
    }

    public static String getSvgName(UserWork userWork) {
        boolean isUseNewUserAbTest = SPFUtils.getNewUser220();
        return getSvgName(isUseNewUserAbTest, userWork.getSvgFileName(), userWork.getImgInfoId());
    }

    /**
     * Mirrors existSvgFile's lookup order, but falls back to the flat path even when no file
     * exists there, so the result must still be checked before it is read.
     */
    public static String getFileAbsolutePath(String svgFileName, boolean isNewGson) {
        if (isNewGson) {
            File file = new File(getApp().getFilesDir() + "/" + svgFileName + "/" + svgFileName + ".svg");
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        File localFile = new File(getApp().getFilesDir() + "/" + svgFileName + ".svg");
        return localFile.getAbsolutePath();
    }

    /**
     * Copies in 1 KB chunks and overwrites targetFile. Errors are only printed, so a failed copy
     * can leave a partial or empty target and the caller cannot tell.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            byte[] bf = new byte[1024];
            int length;
            while ((length = inputStream.read(bf)) > 0) {
                outputStream.write(bf, 0, length);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Texture images are recognised by a name starting with a lowercase "t". A null name throws.
     */
    public static boolean isTexture(ImgInfo imgInfo) {
        return imgInfo.getName().startsWith("t");
    }

    public static boolean isTexture(UserWork userWork) {
        return userWork.getSvgFileName().startsWith("t");
    }

    /**
     * Known item names, including their test variants, map to one Adjust event token each, and an
     * unknown name sends no item event. Every non-null purchase also sends the general token and
     * its revenue.
     */
    public static void recordRevenueByAdjust(Context context, PurchaseBean purchaseBean) {
        if (purchaseBean != null) {
            String thinkingEvent = null;
            switch (purchaseBean.getPurchaseItemName()) {
                case "noAd":
                case "test_noad":
                    thinkingEvent = "kzd2ua";
                    break;
                case "hint_10":
                case "test_hint_10":
                    thinkingEvent = "9tfki9";
                    break;
                case "hint_500_noAd":
                    thinkingEvent = "otjcr7";
                    break;
                case "hint_80_noAd":
                case "test_hint_80_noAd":
                    thinkingEvent = "7q2wh5";
                    break;
                case "hint_200_noAd":
                    thinkingEvent = "nyv2ad";
                    break;
                case "skin":
                    thinkingEvent = "5astgk";
                    break;
                case "first_purchase":
                case "test_first_purchase":
                    thinkingEvent = "a6hdlp";
                    break;
            }
            if (!TextUtils.isEmpty(thinkingEvent)) {
                AdjustEvent adjustEvent = new AdjustEvent(thinkingEvent);
                adjustEvent.setRevenue(purchaseBean.getPurchaseRealPrice(), "CNY");
                Adjust.trackEvent(adjustEvent);
            }

            AdjustEvent adjustEvent = new AdjustEvent("tntp6z");
            adjustEvent.setRevenue(purchaseBean.getPurchaseRealPrice(), "CNY");
            Adjust.trackEvent(adjustEvent);
            // Sets total_spend to the stored total spend divided by 6.87 and rounded. For example,
            // a stored total of 68.7 gives Math.round(10.0) = 10.
            EventUtils.recordThinkDataUserProperty(context, "total_spend", Math.round(SPFUtils.getUserTotalSpend(context) / 6.87));
        }
    }

    /**
     * Records the event before launching, so it is logged even when the launch fails. The key is
     * appended to an already URL-encoded query. If no app handles the link, it shows a toast and
     * returns false.
     */
    public static boolean joinQQGroup(Context context, String key, int from) {
        try {
            EventUtils.recordThinkDataEvent(context, "QQGroup", "reason", from);
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Utils.makeText("未安装qq或安装的版本不支持");
            return false;
        }
    }

    /**
     * True for both large and xlarge screen layouts, since the masked size values increase with
     * screen size.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shared by every caller, so two clicks on different views within 800 ms also count as a
     * double click.
     */
    public static long lastClickTime;

    /**
     * A blocked click does not update lastClickTime, so gaps are measured from the last accepted
     * click. For example, clicks at 1000, 1500 and 1900 ms give false, then true (500 ms gap),
     * then false (900 ms gap). A gap of zero is not treated as fast.
     */
    public static boolean isFastDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long secondClickTime = currentTimeMillis - lastClickTime;
        if (0 < secondClickTime && secondClickTime < 800) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    public static String getCompleteOkPic(String svgName) {
        // Builds the remote completion image URL from the SVG name, with the suffix "_ok.jpg".
        return "http://cdn.example/resource/paintly/complete/" + svgName + "_ok.jpg";
    }

    public static void scrollToTop(RecyclerView recyclerView) {
        if (null == recyclerView)
            return;

        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Sends the image id under "svg_path" and marks the entry as social with no reward.
     */
    public static void startPathActivityFromSocial(Context context, ImgInfo imgInfo, String imgFlag) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", imgInfo.getId());
        intent.putExtra("enter_with_reward", false);
        intent.putExtra("enter_with_social", true);
        intent.putExtra("pic_flag", imgFlag);
        context.startActivity(intent);
    }


    /**
     * Throws if getApp() returns null.
     */
    public static String getString(@StringRes int res) {
        return getApp().getString(res);
    }

    /**
     * Prefers the application singleton and falls back to reflection. Callers that dereference the
     * result rely on one of these two sources being available.
     */
    public static Application getApp() {
        if (PaintByNumberApplication.getInstance() != null) {
            return PaintByNumberApplication.getInstance();
        }
        return getApplicationByReflect();
    }

    /**
     * Reads the Application from the framework's ActivityThread through reflection. Any failure
     * returns null.
     */
    public static Application getApplicationByReflect() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            return (Application) activityThread.getMethod("getApplication").invoke(thread);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Global value that callers set and read through the accessors below. Nothing in this class
     * updates it on its own.
     */
    public static String currentActivityName;

    public static void setCurrentActivityName(String currentActivityNameTemp) {
        currentActivityName = currentActivityNameTemp;
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    // 检查内存是否足够
    public static boolean checkNoFreeSpace(int reqSize) {
        reqSize = reqSize <= 0 ? 1 : reqSize;
        long size = reqSize * 1024 * 1024;

        File filesDir = getApp().getExternalFilesDir(null);
        if (filesDir != null) {
            return (filesDir.getFreeSpace() <= size);
        }

        return false;
    }

    /**
     * Differs from the other launchers by also passing the work's SVG file name, and by letting
     * the caller set the reward flag.
     */
    public static void startPathActivityFromProduct(Context context, UserWork userWork, boolean finish, String imgFlag) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", userWork.getImgInfoId());
        intent.putExtra("enter_with_reward", finish);
        intent.putExtra("svg_name", userWork.getSvgFileName());
        intent.putExtra("pic_flag", imgFlag);
        context.startActivity(intent);
    }

    public static void startPathActivityFromPic(Context context, ImgInfo imgInfo, boolean b, String imgFlag) {
        Intent intent = new Intent(context, NewToolPathActivity.class);
        intent.putExtra("svg_path", imgInfo.getId());
        intent.putExtra("enter_with_reward", b);
        intent.putExtra("pic_flag", imgFlag);
        context.startActivity(intent);
    }

    /**
     * Country code from the configuration's primary locale. It can be empty when the locale has no
     * country.
     */
    public static String getCurrentCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * A null activity counts as destroyed, so callers can use this one check before touching UI.
     */
    public static boolean checkDestroy(AppCompatActivity appCompatActivity) {
        if (appCompatActivity == null) {
            return true;
        }

        return appCompatActivity.isFinishing() || appCompatActivity.isDestroyed();
    }

    /**
     * Hashes only the first signing certificate. Each digest byte is written as two uppercase hex
     * digits followed by a colon, so the 20-byte SHA-1 gives 60 characters. Any failure returns
     * "".
     */
    public static String getSHA1Signature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                String appendString = Integer.toHexString(0xFF & aPublicKey)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (Exception e) {
            LogUtils.Loge("CJY==signature", e.getMessage());
            return "";
        }

    }


    /**
     * Returns 32 lowercase hex characters. Single-digit bytes are zero-padded, so 0x0a becomes
     * "0a". Null or empty input gives "".
     */
    public static String md5(final String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * scaledDensity includes the user's font-size setting. For example, 14sp at 3.0 gives 42.5,
     * which becomes 42.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Same N-and-later FileProvider rule as installApk. The authority must equal the package name.
     */
    public static Uri getFileUri(final Context context, final File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        else
            return Uri.fromFile(file);
    }

    /**
     * The category id of a type id: "type_100" gives "100".
     */
    public static String getCategoryIdByTypeId(String typeId) {
        // When there is no underscore, indexOf returns -1 and the +1 makes the index 0, so the
        // whole string is returned. A null typeId throws.
        return typeId.substring(typeId.indexOf('_') + 1);
    }

}
