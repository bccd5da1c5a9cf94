// Stand-in for the ad-mediation SDK's entry (the SDK can't be had here): init succeeds at once,
// reported on the main looper; from then on interstitials and reward videos are loaded.
package com.mitavio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OmAds {

    public enum AD_TYPE {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static boolean init;

    public static void init(Activity activity, String appKey, String channel, InitCallback callback,
                            AD_TYPE... types) {
        new Handler(Looper.getMainLooper()).post(() -> {
            init = true;
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public static boolean isInit() {
        return init;
    }
}
