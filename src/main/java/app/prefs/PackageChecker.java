package app.prefs;

import android.content.Context;

import java.io.Closeable;

/**
 * Small helpers the file and share classes of this package lean on: the application context,
 * quiet closing, installed-package checks and toasts.
 */
public class PackageChecker {

    public static Context getAppContext() {
        return AppUtils.getAppContext();
    }

    public static void close(Closeable closeable) {
        AppUtils.closeQuietly(closeable);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    public static void showToast(String message) {
        AppUtils.showToast(message);
    }
}
