// Stand-in for the ad-mediation SDK's interstitial: ready once the SDK is initialised; showing it
// reports shown and closed. Events arrive on the main looper.
package com.mitavio.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

public class InterstitialAd {

    private static final Scene SCENE = new Scene("default");
    private static InterstitialAdListener listener;

    public static void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
        if (adListener != null && isReady()) {
            post(() -> adListener.onInterstitialAdAvailabilityChanged(true));
        }
    }

    public static boolean isReady() {
        return OmAds.isInit();
    }

    public static void showAd() {
        InterstitialAdListener l = listener;
        if (l == null) {
            return;
        }
        boolean ready = isReady();
        post(() -> {
            if (!ready) {
                l.onInterstitialAdShowFailed(SCENE, new Error(1, "not ready"));
                return;
            }
            l.onInterstitialAdShowed(SCENE);
            l.onInterstitialAdClosed(SCENE);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
