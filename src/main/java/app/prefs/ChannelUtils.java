/*
 * Reads the build channel from the CHANNEL meta-data in the app's manifest and answers questions
 * about it. The answers are case-insensitive name checks, lookups in a static map from channel to
 * store package, and install checks done through PackageChecker. Every predicate calls getChannel
 * again, so each call queries the PackageManager and nothing is cached. The map is filled once in
 * the static initializer, and its insertion order decides which installed store
 * getInstalledMarketPackage returns. Restriction answers combine the channel with flags read
 * through AppPreferences.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ChannelUtils {
    
    // 渠道管理器，维护已知的渠道列表
    private static final boolean DEBUG = false;
    /**
     * LinkedHashMap keeps the put order below, and that order is the priority used when several
     * stores are installed; the map is private and only written in the static block.
     */
    private static LinkedHashMap<String, String> MARKET_PACKAGES = new LinkedHashMap<>();
    
    
    static {
        MARKET_PACKAGES.put("vivo", "com.bbk.appstore");
        MARKET_PACKAGES.put("yingyongbao", "com.tencent.android.qqdownloader");
        MARKET_PACKAGES.put("oppo", "com.oppo.market");
        MARKET_PACKAGES.put("huawei", "com.huawei.appmarket");
        MARKET_PACKAGES.put("xiaomi", "com.xiaomi.market");
    }

    /**
     * 检查是否为华为渠道
     */
    public static boolean isHuawei(Context context) {
        return "huawei".equalsIgnoreCase(getChannel(context));
    }

    /**
     * 检查是否为三星渠道
     */
    public static boolean isSanxing(Context context) {
        return "sanxing".equalsIgnoreCase(getChannel(context));
    }

    /**
     * 检查是否为vivo渠道
     */
    public static boolean isVivo(Context context) {
        return "vivo".equalsIgnoreCase(getChannel(context));
    }

    /**
     * 检查是否为toufang渠道
     */
    public static boolean isToufang(Context context) {
        return "toufang".equalsIgnoreCase(getChannel(context));
    }

    /**
     * 检查指定渠道对应的应用商店是否已安装
     */
    public static boolean hasInstalledApp(Context context, String packageName) {
        // Null or empty input returns false before any package lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // 检查是否为逗号分隔的多个渠道名
        if (packageName.contains(",")) {
            // split does not trim, so " oppo" with a leading space is not a key; any name that is
            // not a key resolves to an empty package string, and that string is what gets checked.
            String[] packages = packageName.split(",");
            for (String pkg : packages) {
                if (PackageChecker.isPackageInstalled(context, getPackageForChannel(pkg))) {
                    return true;
                }
            }
            return false;
        } else {
            String marketPackage = getPackageForChannel(packageName);

            // 检查包是否安装
            return PackageChecker.isPackageInstalled(context, marketPackage);
        }
    }

    /**
     * 判断是否为抖音渠道
     */
    public static boolean isDouyin(Context context) {
        String channel = getChannel(context);
        return "douyin".equalsIgnoreCase(channel);
    }

    /**
     * 检查是否为其他渠道（非抖音、非快手、非qudao_233渠道）
     */
    public static boolean isOtherChannel(Context context) {
        String channel = getChannel(context);
        // A missing or null channel counts as other, because none of the three comparisons can
        // match it.
        return !"douyin".equalsIgnoreCase(channel) 
            && !"kuaishou".equalsIgnoreCase(channel) 
            && !"qudao_233".equalsIgnoreCase(channel);
    }

    public static boolean isChannelRestricted(Context context) {    
        String channel = getChannel(context);
        
        // Only three channels can be restricted, each when its flag is false; for example, the
        // first branch with getConfigFlag returning false yields true, and any other channel,
        // including empty, yields false.
        if ("huawei".equalsIgnoreCase(channel)) {    
            return !isHuaweiBlocked(context);
        } else if ("sanxing".equalsIgnoreCase(channel)) {
            return !isSanxingBlocked(context);
        } else if ("vivo".equalsIgnoreCase(channel)) {
            return !isVivoBlocked(context);
        }
        
        return false;
    }

    /**
     * 检查是否为toufang渠道
     */
    public static boolean isToufangChannel(Context context) {
        // 检测渠道
        String channel = getChannel(context);
        return "toufang".equalsIgnoreCase(channel);
    }

    /**
     * 获取当前渠道
     */
    public static String getChannel(Context context) {
        if (context == null) {  
            return "";
        }
        // If the meta-data bundle exists but has no CHANNEL key, Bundle.getString returns null, so
        // callers can receive null as well as an empty string.
        String prevalue = "";
        // Any exception, including NameNotFoundException, is swallowed, and the value assigned so
        // far is returned.
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    prevalue = ai.metaData.getString("CHANNEL");
                }
            }
        } catch (Exception ignored) {

        }
        return prevalue;
    }

    // 获取已安装的应用商店包名
    public static String getInstalledMarketPackage(Context context) {
        // Walks the keys in insertion order and returns the first installed package; if the second
        // and fifth stores are both installed, the second one wins.
        Iterator<String> iterator = MARKET_PACKAGES.keySet().iterator();
        while (iterator.hasNext()) {
            String channel = iterator.next();
            // Always true here, since each key comes from the map's own key set.
            if (MARKET_PACKAGES.containsKey(channel)) {
                String marketPackage = MARKET_PACKAGES.get(channel);
                if (!TextUtils.isEmpty(marketPackage)
                        && PackageChecker.isPackageInstalled(context, marketPackage)) {
                    return marketPackage;
                }
            }
        }

        return "";
    }

    // 从逗号分隔的渠道名中找到已安装的应用商店包名
    public static String findInstalledPackage(Context context, String packageName) {
        // Uses the same split and lookup rules as hasInstalledApp, but returns the resolved
        // package of the first installed entry instead of a boolean.
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        
        if (packageName.contains(",")) {
            // 多渠道名情况：遍历一次，返回第一个已安装的包名
            String[] packages = packageName.split(",");
            for (String pkg : packages) {
                String resolvedPkg = getPackageForChannel(pkg);
                if (PackageChecker.isPackageInstalled(context, resolvedPkg)) {
                    return resolvedPkg;
                }
            }
        } else {
            // 单渠道名情况：直接检查是否安装
            String resolvedPkg = getPackageForChannel(packageName);
            if (PackageChecker.isPackageInstalled(context, resolvedPkg)) {
                return resolvedPkg;
            }
        }

        return "";
    }

    /**
     * Gives the same result as getChannelPackage: the store package for the current channel, or an
     * empty string for an unknown or null channel.
     */
    public static String getMarketPackage(Context context) {
        String channel = getChannel(context);
        if (MARKET_PACKAGES.containsKey(channel)) {
            return MARKET_PACKAGES.get(channel);
        }
        return "";
    }

    public static String getPackageForChannel(String channel) {
        if (MARKET_PACKAGES.containsKey(channel)) {
            return MARKET_PACKAGES.get(channel);
        }
        return "";
    }

    // 获取渠道对应的包名
    public static String getChannelPackage(Context context) {
        String channel = getChannel(context);
        if (MARKET_PACKAGES.containsKey(channel)) {
            return MARKET_PACKAGES.get(channel);
        }
        return "";
    }

    /**
     * Unlike the isX checks, this lookup is case-sensitive, so "Vivo" is not a known channel,
     * while isVivo would accept it.
     */
    public static boolean isKnownChannel(Context context) {
        String channel = getChannel(context);
        return MARKET_PACKAGES.containsKey(channel);
    }
    
    /**
     * isChannelRestricted negates this value, so a true flag lifts the restriction for that
     * channel.
     */
    public static boolean isHuaweiBlocked(Context context) {
        return AppPreferences.getConfigFlag(context);
    }

    public static boolean isSanxingBlocked(Context context) {
        return AppPreferences.getSanxingAdConfig(context);
    }

    public static boolean isVivoBlocked(Context context) {
        return AppPreferences.getDoNotSayConfig(context);
    }
    
    /**
     * Returns the compile-time constant DEBUG, which is false as declared.
     */
    public static boolean isDisabled() {
        return DEBUG;
    }

}
