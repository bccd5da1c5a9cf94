// Stand-in for the ad-mediation SDK's splash: as the SDK does, it loads the networks' splash events
// by name (com.mitavio.sdk.mobileads.<Network>Splash, see OmAds) on the screen the SDK was last set
// up on, in order until one is ready; showing it shows that one in the container, whose shown and
// dismissed reports come back here.
package com.mitavio.sdk.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.mediation.CustomAdEvent;
import com.mitavio.sdk.mediation.CustomSplashEvent;
import com.mitavio.sdk.utils.error.Error;

import java.util.Collections;
import java.util.List;

public class SplashAd {

    private static final String PLACEMENT = "YOUR_SPLASH_PLACEMENT_ID";
    private static SplashAdListener listener;
    private static CustomSplashEvent ready;

    public static void setSplashAdListener(SplashAdListener adListener) {
        listener = adListener;
    }

    public static void setLoadTimeout(int timeoutMs) {
    }

    public static void loadAd() {
        loadAd(PLACEMENT);
    }

    public static void loadAd(String placementId) {
        ready = null;
        load(OmAds.getActivity(), placementId, 0);
    }

    private static void load(Activity activity, String placementId, int index) {
        List<String> networks = OmAds.getNetworks();
        if (index >= networks.size()) {
            post(() -> {
                if (listener != null) {
                    listener.onSplashAdFailed("no fill");
                }
            });
            return;
        }
        Object instance = OmAds.newInstance(networks.get(index) + "Splash");
        if (!(instance instanceof CustomSplashEvent)) {
            load(activity, placementId, index + 1);
            return;
        }
        CustomSplashEvent event = (CustomSplashEvent) instance;
        event.setInsListener(new CustomAdEvent.InsListener() {
            @Override
            public void onInsReady(View view) {
                ready = event;
                if (listener != null) {
                    listener.onSplashAdLoad();
                }
            }

            @Override
            public void onInsError(Error error) {
                event.destroy(activity);
                load(activity, placementId, index + 1);
            }

            @Override
            public void onInsShowSuccess() {
                if (listener != null) {
                    listener.onSplashAdShowed();
                }
            }

            @Override
            public void onInsShowFailed(Error error) {
                if (listener != null) {
                    listener.onSplashAdShowFailed(error.toString());
                }
            }

            @Override
            public void onInsDismissed() {
                event.destroy(activity);
                if (listener != null) {
                    listener.onSplashAdDismissed();
                }
            }
        });
        try {
            event.loadAd(activity, Collections.singletonMap(CustomAdEvent.KEY_INSTANCE, placementId));
        } catch (Throwable e) {
            load(activity, placementId, index + 1);
        }
    }

    public static boolean isReady() {
        return ready != null && ready.isReady();
    }

    public static void showAd(ViewGroup container) {
        CustomSplashEvent event = ready;
        ready = null;
        if (event == null) {
            post(() -> {
                if (listener != null) {
                    listener.onSplashAdShowFailed("not ready");
                }
            });
            return;
        }
        event.show(OmAds.getActivity(), container);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
