package com.obtetro.coloringbynumber.KKMediation;

import android.app.Activity;

/**
 * Short entry to AdsManagerOm for screens that only show an interstitial on leaving.
 */
public class AdHelper {

    /**
     * True once enough time has passed since the last full-screen ad.
     */
    public static boolean isAdReady() {
        return AdsManagerOm.checkInterstitialAdTime();
    }

    public static void showAd(Activity activity, AdType adType) {
        AdsManagerOm.showAd(activity, adType);
    }
}
