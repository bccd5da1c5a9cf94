/*
 * Loads a Huawei splash ad into a SplashView for the instance key and attaches that view to a
 * caller-supplied container when shown. Loading reports ready with no view, and display events
 * forward show and click. Failure and dismissal are dropped once destroyed. Only show with a
 * container can succeed; the one-argument show always fails.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomSplashEvent;
import com.mitavio.sdk.utils.AdLog;

import java.util.Map;

public class HuaweiSplash extends CustomSplashEvent {

    private SplashView mSplashAdView;

    @Override
    public int getMediation() {
        return 32;
    }

    @Override
    public boolean isReady() {
        // Ready needs all three: not destroyed, a view created by loadAd, and the SDK reporting it
        // loaded. It becomes false after destroy nulls the view.
        return !isDestroyed && mSplashAdView != null && mSplashAdView.isLoaded();
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> extras) {
        HuaweiHolder.init(activity);
        // An extras check failure returns with no callback here, while an activity check failure
        // is reported as a load error.
        if (!check(activity, extras)) {
            return;
        }
        if (!check(activity)) {
            onInsError(AdapterErrorBuilder.buildLoadError(
                    "Splash", mAdapterName, "Activity is null"));
            return;
        }

        mSplashAdView = new SplashView(activity);
        mSplashAdView.setAudioFocusType(1);
        // These display events follow the view being attached in showSplashAd.
        mSplashAdView.setAdDisplayListener(new SplashAdDisplayListener() {

            @Override
            public void onAdShowed() {
                onInsShowSuccess();
            }

            @Override
            public void onAdClick() {
                onInsClicked();
            }
        });
        AdParam adParam = new AdParam.Builder().build();
        mSplashAdView.load(mInstancesKey,
                1, adParam,
                new SplashView.SplashAdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        AdLog.getSingleton().LogE(getClass().getName() + "Splash ad onADLoaded");
                        // No view is handed over at load time; the view is added to the caller's
                        // container in showSplashAd.
                        onInsReady(null);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AdLog.getSingleton().LogE(getClass().getName() + "Splash ad load failed: code = " + errorCode);
                        if (isDestroyed) {
                            return;
                        }
                        onInsError(AdapterErrorBuilder.buildLoadError(
                                "Splash", mAdapterName, errorCode, "onAdFailedToLoad"));
                    }

                    @Override
                    public void onAdDismissed() {
                        AdLog.getSingleton().LogE(getClass().getName() + "Splash ad onAdSkip");
                        if (isDestroyed) {
                            return;
                        }
                        onInsDismissed();
                    }
                });
    }

    @Override
    public void show(Activity activity) {
        // Passes null, so the container check below always fails, with a message naming the
        // two-argument form.
        showSplashAd(null);
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        super.show(activity, container);
        showSplashAd(container);
    }

    private void showSplashAd(ViewGroup adViewLayout) {
        if (adViewLayout == null) {
            onInsShowFailed(AdapterErrorBuilder.buildShowError("Splash",
                    mAdapterName, "Splash container is null, please use \"SplashAd.showAd(Activity, ViewGroup)\""));
            return;
        }
        // Not ready also covers calls made after destroy or before loading has finished.
        if (!isReady()) {
            onInsShowFailed(AdapterErrorBuilder.buildShowError("Splash",
                    mAdapterName, "SplashAd not ready"));
            return;
        }
        // Adding the loaded view to the container is the only step in this class that places it in
        // a layout; onAdShowed then reports show success.
        adViewLayout.addView(mSplashAdView);
    }

    @Override
    public void destroy(Activity activity) {
        // Set before teardown so late failure and dismissal callbacks are ignored.
        isDestroyed = true;
        if (mSplashAdView != null) {
            mSplashAdView.destroyView();
            mSplashAdView = null;
        }

    }
}
