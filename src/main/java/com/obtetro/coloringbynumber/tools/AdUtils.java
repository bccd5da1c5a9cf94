/*
 * Reads the build's channel name from the manifest meta-data key "CHANNEL" and derives from it
 * which app store package to use and which ad or payment behaviour applies. shopMap links channel
 * names to store package names, and the lookup methods return "" for a name it does not hold. The
 * install checks pass the mapped names through Utils.checkAppInstalled. The channel checks compare
 * ignoring case, while shopMap lookups are case-sensitive.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class AdUtils {
    /**
     * Insertion order matters: getExistAppShop walks the keys in this order and returns the first
     * installed store, so the earlier entry wins when several stores are installed.
     */
    public static LinkedHashMap<String,String> shopMap = new LinkedHashMap<>();
    static {
        shopMap.put("vivo","com.bbk.appstore");
        shopMap.put("yingyongbao","com.tencent.android.qqdownloader");
        shopMap.put("oppo","com.oppo.market");
        shopMap.put("huawei","com.huawei.appmarket");
        shopMap.put("xiaomi","com.xiaomi.market");
    }

    /**
     * 获取渠道商店的包名
     * @param context
     * @return
     */
    public static String getUpgradeShopPckName(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        if (shopMap.containsKey(appChannelNAME)){
            return shopMap.get(appChannelNAME);
        }
        return "";
    }

    public static String getPckNameFromShop(String shopName){
        if (shopMap.containsKey(shopName)) {
            return shopMap.get(shopName);
        }
        return "";
    }

    /**
     * shops is a comma-separated list of shopMap keys, and the method returns true as soon as one
     * of them maps to an installed store. Names are split without trimming, so a space after a
     * comma makes that name miss shopMap and map to "" before the install check. Empty or null
     * input gives false.
     */
    public static boolean checkFixShopsExist(Context context, String shops){
        if (!TextUtils.isEmpty(shops)){
            if (shops.contains(",")){
                String[] split = shops.split(",");
                for (String str : split) {
                    if (Utils.checkAppInstalled(context, getPckNameFromShop(str))){
                        return true;
                    }
                }
                return false;
            } else {
                return Utils.checkAppInstalled(context, getPckNameFromShop(shops));
            }
        }
        return false;
    }

    /**
     * Runs the same scan as checkFixShopsExist but returns the package of the first installed
     * store in list order. It returns "" when none is installed or shops is empty.
     */
    public static String getFixShopPckName(Context context, String shops){
        if (!TextUtils.isEmpty(shops)){
            if (shops.contains(",")){
                String[] split = shops.split(",");
                for (String str : split) {
                    String pckNameFromShop = getPckNameFromShop(str);
                    if (Utils.checkAppInstalled(context, pckNameFromShop)){
                        return pckNameFromShop;
                    }
                }
            } else {
                String pckNameFromShop = getPckNameFromShop(shops);
                if (Utils.checkAppInstalled(context, pckNameFromShop)){
                    return pckNameFromShop;
                }
            }
        }
        return "";
    }

    public static String getPckNameFromChannel(Context context){
        String channel = getAppChannelNAME(context);
        if (shopMap.containsKey(channel)){
            return shopMap.get(channel);
        }
        return "";
    }

    /**
     * Returns "" when no store from shopMap is installed.
     */
    public static String getExistAppShop(Context context) {
        Iterator<String> iterator = shopMap.keySet().iterator();
        while(iterator.hasNext()){
            String channel = iterator.next();
            if (shopMap.containsKey(channel)){
                String pkgName = shopMap.get(channel);
                if (!TextUtils.isEmpty(pkgName)){
                    if (Utils.checkAppInstalled(context,pkgName)){
                        return pkgName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 当前是否是商店
     * @param context
     * @return
     */
    public static boolean checkIsStoreReview(Context context){
        // For three channels the result is the inverse of that channel's stored ad flag, so a
        // false flag makes the build count as under store review. Every other channel, including
        // an empty or null name, gives false.
        String appChannelNAME = getAppChannelNAME(context);
        if ("huawei".equalsIgnoreCase(appChannelNAME)) {
            return !show082101230509Ad(context);
        } else if ("sanxing".equalsIgnoreCase(appChannelNAME)) {
            return !show19011424091407Ad(context);
        } else if ("vivo".equalsIgnoreCase(appChannelNAME)) {
            return !show22092215Ad(context);
        }
        return false;
    }

    public static boolean checkIsTestVersion(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("toufang".equalsIgnoreCase(appChannelNAME));
    }

    public static boolean checkIsSpecialChannel(Context context) {
        // True for every channel except the three listed, so an empty, null or unknown name gives
        // true.
        String appChannelNAME = getAppChannelNAME(context);
        return (!("douyin".equalsIgnoreCase(appChannelNAME) || "kuaishou".equalsIgnoreCase(appChannelNAME) || "qudao_233".equalsIgnoreCase(appChannelNAME)));
    }

    public static boolean checkAppForToufang(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("toufang".equalsIgnoreCase(appChannelNAME));
    }

    public static boolean checkAppFor22092215(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("vivo".equalsIgnoreCase(appChannelNAME));
    }

    public static boolean checkAppFor082101230509(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("huawei".equalsIgnoreCase(appChannelNAME));
    }

    public static boolean checkAppFor19011424091407(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("sanxing".equalsIgnoreCase(appChannelNAME));
    }

    public static boolean checkIsDouYin(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("douyin".equalsIgnoreCase(appChannelNAME));
    }

    /**
     * 渠道号
     * @param context
     * @return
     */
    public static String getAppChannelNAME(Context context) {
        // A null context yields "" rather than throwing.
        if (context == null) {
            return "";
        }
        String channelName = "";
        // Any failure, such as the package not being found, is swallowed and leaves channelName at
        // "". If the meta-data exists but has no CHANNEL key, getString returns null, so callers
        // can get null as well as "". The literal-first equalsIgnoreCase calls and the
        // LinkedHashMap lookups here take null without throwing.
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    channelName = applicationInfo.metaData.getString("CHANNEL");
                }
            }
        } catch (Exception e) {
        }
        return channelName;
    }

    public static boolean show22092215Ad(Context context) {
        return SPFUtils.get22092215Config(context);
    }

    public static boolean show082101230509Ad(Context context) {
        return SPFUtils.get082101230509Config(context);
    }

    public static boolean show19011424091407Ad(Context context) {
        return SPFUtils.getSanxingAdConfig(context);
    }

    public static boolean checkChannelRemoveIap(Context context){
        String appChannelNAME = getAppChannelNAME(context);
        return ("taptap".equalsIgnoreCase(appChannelNAME));
    }

}
