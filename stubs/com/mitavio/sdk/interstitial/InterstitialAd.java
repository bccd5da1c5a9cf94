// Stand-in for the ad-mediation SDK's interstitial: the network adapters (see OmAds) load it; it is
// ready when one of them has one, and showing it shows that one, whose events come back here.
// Events arrive on the main looper.
package com.mitavio.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.mediation.InterstitialAdCallback;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

import java.util.HashMap;

public class InterstitialAd {

    private static final String PLACEMENT = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final Scene SCENE = new Scene("default");
    private static InterstitialAdListener listener;

    private static final InterstitialAdCallback CALLBACK = new InterstitialAdCallback() {
        @Override
        public void onInterstitialAdInitSuccess() {
        }

        @Override
        public void onInterstitialAdInitFailed(Error error) {
        }

        @Override
        public void onInterstitialAdLoadSuccess() {
            if (listener != null) {
                listener.onInterstitialAdAvailabilityChanged(true);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(Error error) {
        }

        @Override
        public void onInterstitialAdShowSuccess() {
            if (listener != null) {
                listener.onInterstitialAdShowed(SCENE);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(Error error) {
            if (listener != null) {
                listener.onInterstitialAdShowFailed(SCENE, error);
            }
        }

        @Override
        public void onInterstitialAdClick() {
            if (listener != null) {
                listener.onInterstitialAdClicked(SCENE);
            }
        }

        @Override
        public void onInterstitialAdClosed() {
            if (listener != null) {
                listener.onInterstitialAdClosed(SCENE);
            }
            load(OmAds.getActivity());
        }
    };

    /** Has every network adapter load one. */
    public static void load(Activity host) {
        for (CustomAdsAdapter adapter : OmAds.getAdapters()) {
            adapter.initInterstitialAd(host, new HashMap<>(), CALLBACK);
            adapter.loadInterstitialAd(host, PLACEMENT, new HashMap<>(), CALLBACK);
        }
    }

    public static void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
        if (adListener != null && isReady()) {
            post(() -> adListener.onInterstitialAdAvailabilityChanged(true));
        }
    }

    public static boolean isReady() {
        return ready() != null;
    }

    public static void showAd() {
        CustomAdsAdapter adapter = ready();
        if (adapter == null) {
            post(() -> CALLBACK.onInterstitialAdShowFailed(new Error(1, "not ready")));
            return;
        }
        adapter.showInterstitialAd(OmAds.getActivity(), PLACEMENT, CALLBACK);
    }

    private static CustomAdsAdapter ready() {
        for (CustomAdsAdapter adapter : OmAds.getAdapters()) {
            if (adapter.isInterstitialAdAvailable(PLACEMENT)) {
                return adapter;
            }
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
