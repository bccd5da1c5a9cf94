// Stand-in for the ad-mediation SDK's reward video: ready once the SDK is initialised; showing it
// reports shown, started, rewarded, ended and closed. Events arrive on the main looper.
package com.mitavio.sdk.video;

import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

public class RewardedVideoAd {

    private static final Scene SCENE = new Scene("default");
    private static RewardedVideoListener listener;

    public static void setAdListener(RewardedVideoListener adListener) {
        listener = adListener;
        if (adListener != null && isReady()) {
            post(() -> adListener.onRewardedVideoAvailabilityChanged(true));
        }
    }

    public static boolean isReady() {
        return OmAds.isInit();
    }

    public static void showAd() {
        RewardedVideoListener l = listener;
        if (l == null) {
            return;
        }
        boolean ready = isReady();
        post(() -> {
            if (!ready) {
                l.onRewardedVideoAdShowFailed(SCENE, new Error(1, "not ready"));
                return;
            }
            l.onRewardedVideoAdShowed(SCENE);
            l.onRewardedVideoAdStarted(SCENE);
            l.onRewardedVideoAdRewarded(SCENE);
            l.onRewardedVideoAdEnded(SCENE);
            l.onRewardedVideoAdClosed(SCENE);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
