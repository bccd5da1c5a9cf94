package app.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.retention.RetentionSpf;

/**
 * Records the install facts once, on the first launch after install: the install time (for the
 * counters and the next-day retention check) and the version code installed.
 */
public class AppLaunchHelper {

    /**
     * Needs MMKV initialised, since the install time lives in CountPrefs.
     */
    public static void init(Context context) {
        if (CountPrefs.getUserInstallTime() == 0) {
            long now = System.currentTimeMillis();
            CountPrefs.setUserInstallTime(now);
            RetentionSpf.setUserInstallMillis(now);
        }
        if (AppPreferences.getAppInstallVersionCode() == -1) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                AppPreferences.setAppInstallVersionCode(info.versionCode);
            } catch (Exception e) {
                LogUtils.log("AppLaunchHelper", e.getMessage());
            }
        }
    }
}
