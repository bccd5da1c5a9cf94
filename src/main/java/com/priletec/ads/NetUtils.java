/*
 * Answers connection questions from the active network that the system ConnectivityManager
 * reports. Every public method goes through activeNetwork and treats a null context, a missing
 * service or no active network as not connected.
 */
package com.priletec.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device's network connection, as ConnectionReceiver reports it.
 */
public class NetUtils {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network connected on any other type, such as ethernet, gives false here and from
        // isMobileConnected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The ConnectivityManager.TYPE_* of the active network, or -1 without one.
     */
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected yet also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
