// Stand-in for the ads SDK's controller (the SDK can't be had here): init succeeds and
// interstitials and reward videos load at once; a shown interstitial reports opened and closed, a
// shown reward video opened, complete and closed; a banner is a plain "Ad" label in the given
// container; a splash loads at once and, shown, puts an "Ad" label in its container and reports
// the impression. Every callback arrives on the main looper.
package com.priletec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdController {

    public interface MediationListener {
        void onInitSucceed();

        void onFailed();
    }

    public interface InterstitialStateListener {
        void onRequest();

        void onLoaded();

        void onFailed();
    }

    public interface RewardVideoStateStateListener {
        void onRequest();

        void onLoaded();

        void onFailed();
    }

    public interface BannerStateListener {
        void onLoaded();

        void onFailed();

        void onImpression();
    }

    public interface SplashListener {
        void onAdLoad();

        void onFailed(String message);

        void onSplashImpression();
    }

    public interface VideoAdListener {
        void onOpen();

        void omComplete();

        void onClose();
    }

    private static final AdController INSTANCE = new AdController();

    private InterstitialStateListener interstitialStateListener;
    private RewardVideoStateStateListener rewardVideoStateListener;
    private BannerStateListener bannerStateListener;
    private SplashListener splashListener;
    private TextView banner;
    private ViewGroup splashContainer;

    public static AdController instance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appId, boolean debug, MediationListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onInitSucceed();
            }
            if (interstitialStateListener != null) {
                interstitialStateListener.onRequest();
                interstitialStateListener.onLoaded();
            }
            if (rewardVideoStateListener != null) {
                rewardVideoStateListener.onRequest();
                rewardVideoStateListener.onLoaded();
            }
        });
    }

    public void setInterstitialStateListener(InterstitialStateListener listener) {
        interstitialStateListener = listener;
    }

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener listener) {
        rewardVideoStateListener = listener;
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    public boolean hasInterstitial(Activity activity) {
        return true;
    }

    public boolean hasRewardVideo(Activity activity) {
        return true;
    }

    public void showInterstitial(Activity activity, VideoAdListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onOpen();
                listener.onClose();
            }
        });
    }

    public void showRewardVideo(Activity activity, VideoAdListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onOpen();
                listener.omComplete();
                listener.onClose();
            }
        });
    }

    public void showRewardVideo(Activity activity, String scene, VideoAdListener listener) {
        showRewardVideo(activity, listener);
    }

    public void showBanner(Activity activity, String bannerId, ViewGroup container) {
        post(() -> {
            hideBanner();
            if (container == null) {
                return;
            }
            banner = label(activity);
            container.addView(banner);
            if (bannerStateListener != null) {
                bannerStateListener.onLoaded();
                bannerStateListener.onImpression();
            }
        });
    }

    public void hideBanner() {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }

    public void loadSplash(ViewGroup container) {
        splashContainer = container;
        post(() -> {
            if (splashListener != null) {
                splashListener.onAdLoad();
            }
        });
    }

    public void showSplash(Activity activity) {
        ViewGroup container = splashContainer;
        post(() -> {
            if (container != null) {
                container.removeAllViews();
                container.addView(label(activity));
            }
            if (splashListener != null) {
                splashListener.onSplashImpression();
            }
        });
    }

    public void onDestroy() {
        hideBanner();
        splashContainer = null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static TextView label(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
