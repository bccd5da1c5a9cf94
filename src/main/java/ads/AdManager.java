package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.priletec.ads.AdController;

import app.prefs.ActivationUtils;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.LogUtils;

/**
 * The app's ads on top of the ad SDK's controller: one-time setup, the rules for when an ad may
 * show, and showing interstitials and reward videos. Results go to the showing screen when it is
 * an AdListener, else to the listener last registered, which also hears of each ad loaded. All
 * state is static, one per process.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    /**
     * Minimum time between the close of one full-screen ad and the next interstitial.
     */
    private static final long INTERSTITIAL_INTERVAL = 10 * 1000L;

    private static boolean initialized;

    private static AdListener adListener;

    private static long lastFullScreenClose;

    //==============================================================================================
    // setup and listeners

    /**
     * Sets up the SDK once, then only replaces the listener (null clears it). The SDK loads an
     * interstitial and a reward video as soon as it is set up.
     */
    public static void init(Activity activity, AdListener listener) {
        adListener = listener;
        if (initialized) {
            return;
        }
        initialized = true;
        AdController controller = AdController.instance();
        controller.setInterstitialStateListener(new AdController.InterstitialStateListener() {
            @Override
            public void onRequest() {
                EventUtils.trackInterstitialRequest(AppUtils.getAppContext());
            }

            @Override
            public void onLoaded() {
                EventUtils.trackInterstitialRequestSuccess(AppUtils.getAppContext());
                if (adListener != null) {
                    adListener.onAdDismissed(AdType.INTERSTITIAL, AdPlatform.TT);
                }
            }

            @Override
            public void onFailed() {
                EventUtils.trackInterstitialRequestFailed(AppUtils.getAppContext(), "error");
            }
        });
        controller.setRewardVideoStateStateListener(new AdController.RewardVideoStateStateListener() {
            @Override
            public void onRequest() {
                EventUtils.trackRewardRequest(AppUtils.getAppContext());
            }

            @Override
            public void onLoaded() {
                EventUtils.trackRewardRequestSuccess(AppUtils.getAppContext());
                if (adListener != null) {
                    adListener.onAdDismissed(AdType.REWARD_VIDEO, AdPlatform.TT);
                }
            }

            @Override
            public void onFailed() {
                EventUtils.trackRewardRequestFailed(AppUtils.getAppContext(), "error");
            }
        });
        controller.init(activity, null, false, new AdController.MediationListener() {
            @Override
            public void onInitSucceed() {
                LogUtils.log(TAG, "init succeeded");
            }

            @Override
            public void onFailed() {
                // A later load or show call sets the SDK up again.
                LogUtils.log(TAG, "init failed");
                initialized = false;
            }
        });
    }

    /**
     * A null listener keeps the current one.
     */
    public static void registerAdListener(AdListener listener) {
        if (listener != null) {
            adListener = listener;
        }
    }

    public static void loadRewardVideo(Activity activity) {
        init(activity, activity instanceof AdListener ? (AdListener) activity : adListener);
    }

    public static void preloadInterstitial(Activity activity) {
        init(activity, activity instanceof AdListener ? (AdListener) activity : adListener);
    }

    /**
     * Drops the listener and the banner; the SDK stays set up.
     */
    public static void destroy() {
        adListener = null;
        AdController.instance().onDestroy();
    }

    public static void destroy(Activity activity) {
        destroy();
    }

    public static void release() {
        destroy();
    }

    //==============================================================================================
    // rules

    /**
     * Whether the channel allows ads at all. Reward videos only need this: they are the user's own
     * choice, even for a user who bought no-ads.
     */
    public static boolean isEnabled(Context context) {
        return !ChannelUtils.isChannelRestricted(context);
    }

    /**
     * Interstitials need ads allowed, no purchase of no-ads, no free no-ad time running, not the
     * very first painting, and 10 s since the last full-screen ad closed.
     */
    public static boolean canShowAds() {
        Context context = AppUtils.getAppContext();
        return isEnabled(context)
                && !AppPreferences.getSpecialUser(context)
                && !isInFreeNoAdTime()
                && !AppPreferences.getFirstPaint(context)
                && System.currentTimeMillis() - lastFullScreenClose >= INTERSTITIAL_INTERVAL;
    }

    public static boolean isQuitAdEnabled() {
        return canShowAds();
    }

    public static boolean isInterstitialEnabled() {
        return canShowAds();
    }

    public static boolean canShowAd(Activity activity) {
        return canShowAds() && isInterstitialReady(activity);
    }

    public static boolean isInterstitialReady(Activity activity) {
        return initialized && AdController.instance().hasInterstitial(activity);
    }

    public static boolean isRewardVideoReady(Activity activity) {
        return initialized && AdController.instance().hasRewardVideo(activity);
    }

    public static boolean isAdReady(Activity activity) {
        return isRewardVideoReady(activity);
    }

    /**
     * The editor may point a user without hints at the reward video.
     */
    public static boolean isGuideEnabled(Activity activity) {
        return isEnabled(activity) && isRewardVideoReady(activity);
    }

    public static boolean canShowRewardTip(Activity activity) {
        return isEnabled(activity) && isRewardVideoReady(activity);
    }

    /**
     * A free no-ad time granted by the activity runs until its stored end time; a time that
     * cannot be read counts as none.
     */
    private static boolean isInFreeNoAdTime() {
        String endTime = ActivationUtils.getExpiryTime();
        if (TextUtils.isEmpty(endTime)) {
            return false;
        }
        try {
            return System.currentTimeMillis() < Long.parseLong(endTime);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //==============================================================================================
    // showing

    /**
     * Shows an interstitial or a reward video for the given placement. Interstitials follow
     * canShowAds; a reward video only needs the channel to allow ads. When none is ready the
     * listener hears onAdError.
     */
    public static void showAd(Activity activity, AdType type, String placement) {
        if (activity == null) {
            return;
        }
        init(activity, adListener);
        AdListener listener = activity instanceof AdListener ? (AdListener) activity : adListener;
        AdController controller = AdController.instance();
        if (type == AdType.REWARD_VIDEO) {
            if (!isEnabled(activity)) {
                return;
            }
            if (!controller.hasRewardVideo(activity)) {
                notifyError(listener, type, placement);
                return;
            }
            controller.showRewardVideo(activity, placement, new FullScreenListener(listener, type));
        } else if (type == AdType.INTERSTITIAL) {
            if (!canShowAds()) {
                return;
            }
            if (!controller.hasInterstitial(activity)) {
                notifyError(listener, type, placement);
                return;
            }
            controller.showInterstitial(activity, new FullScreenListener(listener, type));
        }
    }

    public static void show(Activity activity, AdType type, String placement) {
        showAd(activity, type, placement);
    }

    /**
     * Takes the banner off the screen.
     */
    public static void hideBanner(Activity activity, ViewGroup container) {
        AdController.instance().hideBanner();
        if (container != null) {
            container.removeAllViews();
        }
        AdListener listener = activity instanceof AdListener ? (AdListener) activity : adListener;
        if (listener != null) {
            listener.onAdClosed(AdType.BANNER, AdPlatform.TT);
        }
    }

    private static void notifyError(AdListener listener, AdType type, String placement) {
        LogUtils.log(TAG, type + " not ready for " + placement);
        if (listener != null) {
            listener.onAdError(type, AdPlatform.TT, -1, "not ready");
        }
    }

    /**
     * Passes the SDK's show callbacks on and keeps the close time for the interval rule.
     */
    private static class FullScreenListener implements AdController.VideoAdListener {

        private final AdListener listener;
        private final AdType type;

        FullScreenListener(AdListener listener, AdType type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void onOpen() {
            if (type == AdType.INTERSTITIAL) {
                AppPreferences.trackFirstInterstitialShow();
            } else {
                AppPreferences.trackFirstRewardShow();
            }
            if (listener != null) {
                listener.onAdShowed(type, AdPlatform.TT);
            }
        }

        @Override
        public void omComplete() {
            if (listener != null && type == AdType.REWARD_VIDEO) {
                listener.onAdRewarded(type, AdPlatform.TT);
            }
        }

        @Override
        public void onClose() {
            lastFullScreenClose = System.currentTimeMillis();
            if (type == AdType.INTERSTITIAL) {
                EventUtils.trackInterstitialImpression(AppUtils.getAppContext());
            }
            if (listener != null) {
                listener.onAdClosed(type, AdPlatform.TT);
            }
        }
    }
}
