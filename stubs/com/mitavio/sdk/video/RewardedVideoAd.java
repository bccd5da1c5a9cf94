// Stand-in for the ad-mediation SDK's reward video: the network adapters (see OmAds) load it; it is
// ready when one of them has one, and showing it shows that one, whose events (shown, started,
// rewarded, ended, closed) come back here. Events arrive on the main looper.
package com.mitavio.sdk.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.mediation.RewardedVideoCallback;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

import java.util.HashMap;

public class RewardedVideoAd {

    private static final String PLACEMENT = "YOUR_REWARD_PLACEMENT_ID";
    private static final Scene SCENE = new Scene("default");
    private static RewardedVideoListener listener;

    private static final RewardedVideoCallback CALLBACK = new RewardedVideoCallback() {
        @Override
        public void onRewardedVideoInitSuccess() {
        }

        @Override
        public void onRewardedVideoInitFailed(Error error) {
        }

        @Override
        public void onRewardedVideoLoadSuccess() {
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(true);
            }
        }

        @Override
        public void onRewardedVideoLoadFailed(Error error) {
        }

        @Override
        public void onRewardedVideoAdShowSuccess() {
            if (listener != null) {
                listener.onRewardedVideoAdShowed(SCENE);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(Error error) {
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(SCENE, error);
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            if (listener != null) {
                listener.onRewardedVideoAdStarted(SCENE);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded() {
            if (listener != null) {
                listener.onRewardedVideoAdRewarded(SCENE);
            }
        }

        @Override
        public void onRewardedVideoAdEnded() {
            if (listener != null) {
                listener.onRewardedVideoAdEnded(SCENE);
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (listener != null) {
                listener.onRewardedVideoAdClosed(SCENE);
            }
            post(() -> load(OmAds.getActivity()));
        }
    };

    /** Has every network adapter load one. */
    public static void load(Activity host) {
        for (CustomAdsAdapter adapter : OmAds.getAdapters()) {
            adapter.initRewardedVideo(host, new HashMap<>(), CALLBACK);
            adapter.loadRewardedVideo(host, PLACEMENT, new HashMap<>(), CALLBACK);
        }
    }

    public static void setAdListener(RewardedVideoListener adListener) {
        listener = adListener;
        if (adListener != null && isReady()) {
            post(() -> adListener.onRewardedVideoAvailabilityChanged(true));
        }
    }

    public static boolean isReady() {
        return ready() != null;
    }

    public static void showAd() {
        CustomAdsAdapter adapter = ready();
        if (adapter == null) {
            post(() -> CALLBACK.onRewardedVideoAdShowFailed(new Error(1, "not ready")));
            return;
        }
        adapter.showRewardedVideo(OmAds.getActivity(), PLACEMENT, CALLBACK);
    }

    private static CustomAdsAdapter ready() {
        for (CustomAdsAdapter adapter : OmAds.getAdapters()) {
            if (adapter.isRewardedVideoAvailable(PLACEMENT)) {
                return adapter;
            }
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
