// Stand-in for the ad-mediation SDK's splash: loads at once; showing it puts a plain "Ad" label
// into the container and reports shown and dismissed. Events arrive on the main looper.
package com.mitavio.sdk.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {

    private static SplashAdListener listener;
    private static boolean ready;

    public static void setSplashAdListener(SplashAdListener adListener) {
        listener = adListener;
    }

    public static void setLoadTimeout(int timeoutMs) {
    }

    public static void loadAd() {
        loadAd(null);
    }

    public static void loadAd(String placementId) {
        post(() -> {
            ready = true;
            if (listener != null) {
                listener.onSplashAdLoad();
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void showAd(ViewGroup container) {
        if (!ready || container == null) {
            post(() -> {
                if (listener != null) {
                    listener.onSplashAdShowFailed("not ready");
                }
            });
            return;
        }
        ready = false;
        TextView view = new TextView(container.getContext());
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        container.addView(view);
        post(() -> {
            if (listener != null) {
                listener.onSplashAdShowed();
                listener.onSplashAdDismissed();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
