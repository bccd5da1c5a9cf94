// Stand-in for the ads SDK's controller (the SDK can't be had here). As the SDK does, it loads the
// mediation adapter by name (com.priletec.<mediation>, a BaseAdapter: MitaVio, whose ids come from
// the manifest), turns the adapter's AdsListener events into the listeners below, and registers
// ConnectionReceiver, asking for the ads again when the network comes back. The adapter drives the
// mediation SDK's stand-ins, which load at once: interstitials report opened and closed, reward
// videos opened, complete and closed, a splash or banner is the network's plain "Ad" view.
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class AdController implements BaseAdapter.AdsListener, ConnectionReceiver.OnNetConnect {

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

    private static final String MEDIATION = "MitaVio";

    private static final AdController INSTANCE = new AdController();

    private BaseAdapter adapter;
    private Activity activity;
    private Context receiverContext;
    private String appId;
    private boolean debug;
    private MediationListener mediationListener;
    private InterstitialStateListener interstitialStateListener;
    private RewardVideoStateStateListener rewardVideoStateListener;
    private BannerStateListener bannerStateListener;
    private SplashListener splashListener;
    private VideoAdListener videoListener;

    public static AdController instance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appId, boolean debug, MediationListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.debug = debug;
        mediationListener = listener;
        if (adapter == null) {
            try {
                adapter = (BaseAdapter) Class.forName("com.priletec." + MEDIATION)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                onInitFail(e.toString());
                return;
            }
            adapter.setMediationType(MEDIATION);
            adapter.setAdsListener(this);
            ConnectionReceiver.instance().setOnNetConnect(this);
        }
        if (receiverContext != activity.getApplicationContext()) {
            receiverContext = activity.getApplicationContext();
            ConnectionReceiver.instance().registerConnectionReceiver(receiverContext);
        }
        adapter.initAds(activity, appId, debug, false);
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
        setUp(activity);
        return adapter != null && adapter.hasInterstitial(activity);
    }

    public boolean hasRewardVideo(Activity activity) {
        setUp(activity);
        return adapter != null && adapter.hasRewardVideo(activity);
    }

    public void showInterstitial(Activity activity, VideoAdListener listener) {
        videoListener = listener;
        setUp(activity);
        if (adapter != null) {
            adapter.showInterstitial(activity, false);
        }
    }

    public void showRewardVideo(Activity activity, VideoAdListener listener) {
        showRewardVideo(activity, null, listener);
    }

    public void showRewardVideo(Activity activity, String scene, VideoAdListener listener) {
        videoListener = listener;
        setUp(activity);
        if (adapter != null) {
            adapter.showRewardVideo(activity, null, scene, false);
        }
    }

    /**
     * A show before init sets the SDK up first; the ad is then not loaded yet, so the show fails
     * and closes without a reward. A show or check from another screen loads the ads again there.
     */
    private void setUp(Activity activity) {
        if (adapter == null) {
            init(activity, null, false, null);
        } else if (activity != this.activity) {
            // Ads load for the screen that shows them, as the screen set up with may be gone.
            this.activity = activity;
            adapter.initAds(activity, appId, debug, false);
        }
    }

    public void showBanner(Activity activity, String bannerId, ViewGroup container) {
        if (adapter != null) {
            adapter.showBanner(activity, container, bannerId);
        }
    }

    public void hideBanner() {
        if (adapter != null) {
            adapter.hideBanner();
        }
    }

    /**
     * The adapter shows the splash in the container as soon as it has loaded; the SDK loads it for
     * the container's screen.
     */
    public void loadSplash(ViewGroup container) {
        if (adapter == null || container == null || !(container.getContext() instanceof Activity)) {
            post(() -> onSplashLoadedFailed("no splash"));
            return;
        }
        setUp((Activity) container.getContext());
        adapter.requestSplash((Activity) container.getContext(), null, container, 0);
    }

    public void showSplash(Activity activity) {
    }

    public void onDestroy() {
        hideBanner();
    }

    // ConnectionReceiver.OnNetConnect

    @Override
    public void onNetConnect() {
        if (activity != null && (!hasInterstitial(activity) || !hasRewardVideo(activity))) {
            adapter.initAds(activity, appId, debug, false);
        }
    }

    @Override
    public void onNetDisConnect() {
    }

    // BaseAdapter.AdsListener

    @Override
    public void initAds(String appID) {
        if (interstitialStateListener != null) {
            interstitialStateListener.onRequest();
        }
        if (rewardVideoStateListener != null) {
            rewardVideoStateListener.onRequest();
        }
    }

    @Override
    public void getDeviceID(String id) {
    }

    @Override
    public void onInitSucceed() {
        if (mediationListener != null) {
            mediationListener.onInitSucceed();
        }
    }

    @Override
    public void onInitFail(String type) {
        if (mediationListener != null) {
            mediationListener.onFailed();
        }
    }

    @Override
    public void onGDPRAuthorization(boolean authorization, Activity activity) {
    }

    @Override
    public void onInterstitialTrigger() {
    }

    @Override
    public void onInterstitialRequest() {
        if (interstitialStateListener != null) {
            interstitialStateListener.onRequest();
        }
    }

    @Override
    public void onInterstitialLoaded() {
        if (interstitialStateListener != null) {
            interstitialStateListener.onLoaded();
        }
    }

    @Override
    public void onInterstitialLoadedFailed(String type) {
        if (interstitialStateListener != null) {
            interstitialStateListener.onFailed();
        }
    }

    @Override
    public void onInterstitialPlayFailed(String type) {
        onVideoClose();
    }

    @Override
    public void onInterstitialOpen() {
        if (videoListener != null) {
            videoListener.onOpen();
        }
    }

    @Override
    public void onInterstitialClick() {
    }

    @Override
    public void onInterstitialClose() {
        onVideoClose();
    }

    @Override
    public void onRewardVideoTrigger() {
    }

    @Override
    public void onRewardVideoRequest() {
        if (rewardVideoStateListener != null) {
            rewardVideoStateListener.onRequest();
        }
    }

    @Override
    public void onRewardVideoLoaded() {
        if (rewardVideoStateListener != null) {
            rewardVideoStateListener.onLoaded();
        }
    }

    @Override
    public void onRewardVideoLoadedFailed(String type) {
        if (rewardVideoStateListener != null) {
            rewardVideoStateListener.onFailed();
        }
    }

    @Override
    public void onRewardVideoOpen() {
        if (videoListener != null) {
            videoListener.onOpen();
        }
    }

    @Override
    public void onRewardVideoPlayFailed(String type) {
        onVideoClose();
    }

    @Override
    public void onRewardVideoPlayBackError(String type) {
        onVideoClose();
    }

    @Override
    public void onRewardVideoInterrupt() {
        onVideoClose();
    }

    @Override
    public void onRewardVideoClick() {
    }

    @Override
    public void onRewardVideoComplete() {
        if (videoListener != null) {
            videoListener.omComplete();
        }
        onVideoClose();
    }

    @Override
    public void onBannerRequest() {
    }

    @Override
    public void onBannerLoaded() {
        if (bannerStateListener != null) {
            bannerStateListener.onLoaded();
        }
    }

    @Override
    public void onBannerLoadedFailed(String type) {
        if (bannerStateListener != null) {
            bannerStateListener.onFailed();
        }
    }

    @Override
    public void onBannerClick() {
    }

    @Override
    public void onBannerImpression() {
        if (bannerStateListener != null) {
            bannerStateListener.onImpression();
        }
    }

    @Override
    public void onSplashRequest() {
    }

    @Override
    public void onSplashLoaded() {
        if (splashListener != null) {
            splashListener.onAdLoad();
        }
    }

    @Override
    public void onSplashLoadedFailed(String type) {
        if (splashListener != null) {
            splashListener.onFailed(type);
        }
    }

    @Override
    public void onSplashClick() {
    }

    @Override
    public void onSplashImpression() {
        if (splashListener != null) {
            splashListener.onSplashImpression();
        }
    }

    @Override
    public void onNativeRequest() {
    }

    @Override
    public void onNativeLoaded(View view, String id) {
    }

    @Override
    public void onNativeFailed(String type) {
    }

    @Override
    public void onNativeClick() {
    }

    @Override
    public void onNativeImpression() {
    }

    private void onVideoClose() {
        VideoAdListener listener = videoListener;
        videoListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
