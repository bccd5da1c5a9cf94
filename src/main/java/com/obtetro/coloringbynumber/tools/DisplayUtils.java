package com.obtetro.coloringbynumber.tools;

import android.content.Context;

import androidx.annotation.StringRes;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.io.Closeable;

/**
 * The older callers' names for helpers of Utils: every member of Utils is reached through this
 * class, and the ones named differently here lead to the same code.
 */
public class DisplayUtils extends Utils {

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return getDeviceWidth(context);
    }

    public static boolean isPad(Context context) {
        return isTabletDevice(context);
    }

    public static Context getAppContext() {
        return getApp();
    }

    public static void showToast(@StringRes int id) {
        makeText(id);
    }

    /**
     * Sends the Adjust event of the given token.
     */
    public static void trackEvent(String token) {
        sendAdjustEvent(token);
    }

    public static void closeQuietly(Closeable closeable) {
        closeStream(closeable);
    }

    /**
     * The file name of a picture's SVG, progress and exports.
     */
    public static String getFileName(ImgInfo imgInfo) {
        return getSvgName(imgInfo);
    }

    public static String getSvgFilePath(String svgFileName, boolean isNewGson) {
        return getFileAbsolutePath(svgFileName, isNewGson);
    }

    /**
     * Works store the template's category id and name, not its categories string.
     */
    public static boolean useCategoriesStr() {
        return false;
    }
}
