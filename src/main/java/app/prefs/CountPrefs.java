/*
 * Stores a few per-user counters and the install timestamp in the default MMKV store, each behind
 * a static getter and setter pair keyed by a fixed string. The class caches nothing, so every call
 * reads or writes the store directly. Each getter returns 0 until its setter has run once.
 */
package app.prefs;

import com.tencent.mmkv.MMKV;

public class CountPrefs {
    public static void setUserInstallTime(long installTime) {
        MMKV.defaultMMKV().encode("UserInstallTime", installTime);
    }

    public static long getUserInstallTime() {
        // The value comes back exactly as the caller stored it, with no unit applied here; 0 means
        // it was never set.
        return MMKV.defaultMMKV().decodeLong("UserInstallTime", 0);
    }

    public static void setCpWatchedCount(int count) {
        MMKV.defaultMMKV().encode("CpWatchedCount", count);
    }

    public static int getCpWatchedCount() {
        return MMKV.defaultMMKV().decodeInt("CpWatchedCount", 0);
    }

    public static void setRewardWatchedCount(int count) {
        MMKV.defaultMMKV().encode("RewardWatchedCount", count);
    }

    public static int getRewardWatchedCount() {
        return MMKV.defaultMMKV().decodeInt("RewardWatchedCount", 0);
    }

    public static void setRewardClickCount(int count) {
        MMKV.defaultMMKV().encode("RewardClickCount", count);
    }

    public static int getRewardClickCount() {
        return MMKV.defaultMMKV().decodeInt("RewardClickCount", 0);
    }

    public static void setCpClickCount(int count) {
        MMKV.defaultMMKV().encode("CpClickCount", count);
    }

    public static int getCpClickCount() {
        return MMKV.defaultMMKV().decodeInt("CpClickCount", 0);
    }

    /**
     * 保存用户完成的总模板数
     */
    public static void setTemplateFinishedCount(int count) {
        MMKV.defaultMMKV().encode("TemplateFinishedCount", count);
    }

    /**
     * 获取用户完成的总模板数
     */
    public static int getTemplateFinishedCount() {
        return  MMKV.defaultMMKV().decodeInt("TemplateFinishedCount", 0);
    }
}
