/*
 * Connects the MitaVio ad SDK to BaseAdapter by reporting every SDK event through adsListener.
 * initAds starts OmAds for rewarded video and interstitials, and the listeners for those two types
 * are registered only once init succeeds. hasInterstitial and hasRewardVideo start init on demand.
 * The splash flow runs in order: the two-argument requestSplash adds a layout over the activity,
 * the four-argument form stores its container and loads, and onSplashAdLoad shows the ad into it.
 * Any dismiss or failure callback clears that container on the main thread. Banners go through a
 * lazily created container that is pinned to the top or bottom.
 */
package com.priletec;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitavio.sdk.InitCallback;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.banner.BannerAd;
import com.mitavio.sdk.banner.BannerAdListener;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.interstitial.InterstitialAdListener;
import com.mitavio.sdk.splash.SplashAd;
import com.mitavio.sdk.splash.SplashAdListener;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.mitavio.sdk.video.RewardedVideoListener;
import com.priletec.ads.BaseAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import java.util.Map;

/**
 * Adapter that drives the MitaVio SDK and forwards its events to adsListener. It serves as
 * its own splash listener, so the splash callbacks below arrive on this object.
 */
public class MitaVio extends BaseAdapter implements SplashAdListener {

    /**
     * Set by the four-argument requestSplash and read by onSplashAdLoad. The dismiss and failure
     * callbacks set it to null inside their main-thread posts.
     */
    public FrameLayout splashContainer;
    //开屏赞助商logo
    public ImageView splashImage;
    /**
     * Created once by showBanner(activity, isTop) and then reused. hideBanner empties it but
     * leaves it attached to the activity.
     */
    public ViewGroup bannerContainer;
    /**
     * Each call to the three-argument showBanner destroys this banner and replaces it. hideBanner
     * destroys it and sets it to null.
     */
    public BannerAd bannerAd;

    /**
     * Gets the manifest's CHANNEL_NAME meta-data, which initAds passes to OmAds.init. It returns
     * "" for a null context, a missing meta-data bundle or any exception. If the bundle exists but
     * has no such key, the result is null.
     */
    private String getMetaData(Context context) {
        if (context == null) return "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    return applicationInfo.metaData.getString("CHANNEL_NAME");
                }
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Runs only from the init success callback, so interstitial events flow only after a
     * successful OmAds.init.
     */
    private void setInterstitialListener() {
        InterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdShowed(Scene scene) {
                log("onInterstitialAdShowed " + scene.toString());
                adsListener.onInterstitialOpen();
            }

            @Override
            public void onInterstitialAdShowFailed(Scene scene, Error error) {
                log("onInterstitialAdShowFailed " + scene.toString() + error.toString());
                // The scene and error texts are joined with no separator, and a show failure is
                // reported as a load failure.
                adsListener.onInterstitialLoadedFailed(scene.toString() + error.toString());
            }

            @Override
            public void onInterstitialAdClicked(Scene scene) {
                log("onInterstitialAdClicked " + scene.toString());
                adsListener.onInterstitialClick();
            }

            @Override
            public void onInterstitialAdClosed(Scene scene) {
                log("onInterstitialAdClosed " + scene.toString());
                adsListener.onInterstitialClose();
            }

            @Override
            public void onInterstitialAdAvailabilityChanged(boolean b) {
                log("onInterstitialAdAvailabilityChanged" + b);
                // Only a change to available is reported. A change to unavailable produces no
                // adsListener event.
                if (b) adsListener.onInterstitialLoaded();
            }
        });

    }

    private void setVideoListener() {
        RewardedVideoAd.setAdListener(new RewardedVideoListener() {

            @Override
            public void onRewardedVideoAdStarted(Scene scene) {
                log("onRewardedVideoAdStarted");
                adsListener.onRewardVideoOpen();
            }

            @Override
            public void onRewardedVideoAdEnded(Scene scene) {
                log("onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdShowed(Scene scene) {
                log("onRewardedVideoAdShowed");

            }

            @Override
            public void onRewardedVideoAdShowFailed(Scene scene, Error error) {
                log("onRewardedVideoAdShowFailed" + error.toString());
                adsListener.onRewardVideoPlayFailed(error.toString());
            }

            @Override
            public void onRewardedVideoAdClicked(Scene scene) {
                log("onRewardedVideoAdClicked");
                adsListener.onRewardVideoClick();
            }

            @Override
            public void onRewardedVideoAdRewarded(Scene scene) {
                // This flag is the only link between the reward callback and the close callback.
                // onRewardedVideoAdClosed reads it to choose between complete and interrupt.
                isCompleteRewardVideo = true;
                log("onRewardedVideoAdRewarded");
            }

            @Override
            public void onRewardedVideoAdClosed(Scene scene) {
                log("onRewardedVideoAdClosed");
                // If the video is closed while the flag is false, for example when no reward
                // callback came, the close is reported as onRewardVideoInterrupt.
                if (isCompleteRewardVideo) {
                    adsListener.onRewardVideoComplete();
                } else {
                    adsListener.onRewardVideoInterrupt();
                }
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                log("onRewardedVideoAvailabilityChanged" + b);
                if (b) adsListener.onRewardVideoLoaded();
            }

        });
    }

    @Override
    public boolean hasInterstitial(Activity activity) {
        // Init is retried with the values BaseAdapter stored from the last initAds call. isReady
        // is then read at once, without waiting for the init callback.
        if (!OmAds.isInit()) {
            initAds(activity, appID, debug, isAutoReqInterstitial);
        }
        return InterstitialAd.isReady();
    }

    @Override
    public boolean hasRewardVideo(Activity activity) {
        if (!OmAds.isInit()) {
            initAds(activity, appID, debug, isAutoReqInterstitial);
        }
        // Like hasInterstitial, this can trigger init first, and it passes the interstitial
        // auto-request flag along unchanged.
        return RewardedVideoAd.isReady();
    }

    @Override
    public void hideBanner() {
        super.hideBanner();
        // The view removal and the banner destroy are posted to the main looper, so callers on any
        // thread can hide the banner.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                }
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
            }
        });
    }

    /**
     * super.initAds runs first because every check below reads the fields it sets (this.debug,
     * this.appID) rather than the parameters.
     */
    @Override
    public void initAds(Activity activity, String appID, boolean debug, boolean isAutoReqInterstitial) {
        super.initAds(activity, appID, debug, isAutoReqInterstitial);
        if (this.debug) {
            //开启Debug模式
            AdLog.getSingleton().isDebug(true);
        }
        // Init start is reported before the app ID is checked, so a failing init still reports a
        // start.
        adsListener.initAds("AdTiming");
        // An empty or null app ID ends the call with onInitFail, and OmAds.init is never reached.
        if (TextUtils.isEmpty(this.appID)) {
            log("初始化AdTiming时，广告位id位非法，初始化失败");
            adsListener.onInitFail("appKey不能为！");
            return;
        }
        // Only the REWARDED_VIDEO and INTERSTITIAL ad types are requested at init. Splash and
        // banner are not among them.
        OmAds.init(activity, this.appID, getMetaData(activity), new InitCallback() {
            @Override
            public void onSuccess() {
                adsListener.onInitSucceed();
                setVideoListener();
                setInterstitialListener();
            }

            @Override
            public void onError(Error error) {
                adsListener.onInitFail(error.toString());
            }
        }, OmAds.AD_TYPE.REWARDED_VIDEO, OmAds.AD_TYPE.INTERSTITIAL);
    }

    @Override
    public void log(Object message) {
        if (debug) {
            // Output goes to the error log level, and only when debug is set.
            Log.e("MitaVio", message.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed, but the field still holds it afterwards.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onSplashAdClicked() {
        log("开屏 === onSplashClick");
        adsListener.onSplashClick();
    }

    @Override
    public void onSplashAdDismissed() {
        log("开屏 === onSplashAdDismissed 跳过");
        // The cleanup is posted to the main thread. The null check is repeated inside the post
        // because another splash callback may clear the field before this runnable runs.
        if (splashContainer != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
                splashContainer = null;
            });
        }
        // A dismissal (skip or timeout) is reported as onSplashImpression, after the cleanup has
        // been queued.
        adsListener.onSplashImpression();
    }

    @Override
    public void onSplashAdFailed(String message) {
        log("开屏 === onSplashLoadedFailed" + message);
        if (splashContainer != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
                splashContainer = null;
            });
        }
        // A load failure uses the same cleanup as a dismissal, then reports onSplashLoadedFailed
        // with the SDK message.
        adsListener.onSplashLoadedFailed(message);
    }

    @Override
    public void onSplashAdLoad() {
        log("开屏 === onSplashAdLoad");
        // onSplashLoaded fires only when isReady confirms the load. A load callback that comes
        // back not ready produces no event.
        if (SplashAd.isReady()) {
            adsListener.onSplashLoaded();
            // With no container stored, the splash is loaded but never shown.
            if (splashContainer != null) {
                SplashAd.showAd(splashContainer);
            }
        }
    }

    @Override
    public void onSplashAdShowFailed(String message) {
        log("开屏 === onSplashAdShowFailed " + message);
        // A show failure is cleaned up and reported in the same way as a load failure, so
        // adsListener cannot tell the two apart.
        if (splashContainer != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (splashImage != null) {
                    splashImage.setVisibility(View.GONE);
                }
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                }
                splashContainer = null;
            });
        }
        adsListener.onSplashLoadedFailed(message);
    }

    @Override
    public void onSplashAdShowed() {
        log("开屏 === onSplashAdShowed");
    }

    @Override
    public void onSplashAdTick(long delay) {
        log("开屏 === onSplashAdTick" + delay);
    }

    @Override
    public void requestNative(Activity activity, String nativeID, Map<String, Integer> adSize) {
        super.requestNative(activity, nativeID, adSize);
    }

    @Override
    public void requestSplash(Activity activity, int logoId) {
        super.requestSplash(activity, logoId);
        // All view work runs on the UI thread. Inside it, the local splashContainer is the newly
        // inflated one and this.splashContainer is the earlier one.
        activity.runOnUiThread(() -> {
            //读取FrameLayout的布局
            View view = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
            //开屏广告的配置参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            //初始化开屏广告的布局
            FrameLayout splashContainer = view.findViewById(R.id.sp_container);
            //底部logo界面
            splashImage = view.findViewById(R.id.iv_logo);
            //清空之前的开屏布局
            if (this.splashContainer != null) {
                // The earlier container is emptied first, because the four-argument requestSplash
                // below overwrites the field with the new container.
                this.splashContainer.removeAllViews();
            }
            // A logoId of 0 or less leaves the logo's visibility as the layout sets it.
            if (logoId > 0) {
                splashImage.setVisibility(View.VISIBLE);
            }
            //初始化开屏广告
            activity.addContentView(view, params);
            // Hands the inflated sp_container to the four-argument form, which stores it and
            // starts the load.
            requestSplash(activity, null, splashContainer, logoId);
        });
    }

    @Override
    public void showBanner(Activity activity, boolean isTop) {
        super.showBanner(activity, isTop);
        // The container is created only once, so later calls reuse the same FrameLayout.
        if (bannerContainer == null)
            bannerContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container spans the full width at its content height and is pinned to the top or the
        // bottom edge.
        if (isTop) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is detached from any earlier parent before it is added again.
                // Adding a view that already has a parent throws IllegalStateException.
                if (bannerContainer.getParent() != null) {
                    ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                }
                activity.addContentView(bannerContainer, params);
                // The stored bannerID is passed on, so the three-argument form keeps it unless it
                // is empty.
                showBanner(activity, bannerContainer, bannerID);
            }
        });
    }

    @Override
    public void showInterstitial(Activity activity, boolean show) {
        super.showInterstitial(activity, show);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showAd is called on the UI thread without checking isReady. Any failure arrives
                // through onInterstitialAdShowFailed.
                InterstitialAd.showAd();
            }
        });
    }

    @Override
    public void showRewardVideo(Activity activity, String tag, String scene, boolean play) {
        super.showRewardVideo(activity, tag, scene, play);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The completion result comes later through the close callback, which reads
                // isCompleteRewardVideo.
                RewardedVideoAd.showAd();
            }
        });

    }

    @Override
    public void requestSplash(Activity activity, String splashName, ViewGroup splashContainer, int logoId) {
        super.requestSplash(activity, splashName, splashContainer, logoId);
        // The cast needs a FrameLayout. Any other ViewGroup throws ClassCastException here.
        this.splashContainer = (FrameLayout) splashContainer;
        // step1:Create Splash Ad
        SplashAd.setSplashAdListener(this); // set the listener.
        // The splash load is given 3000 ms. A timeout is expected to come back through
        // onSplashAdFailed.
        SplashAd.setLoadTimeout(3000);
        // step2:load ad.
        SplashAd.loadAd();
    }


    @Override
    public void showBanner(Activity activity, ViewGroup adBannerContainer, String bannerId) {
        super.showBanner(activity, adBannerContainer, bannerId);
        // A non-empty ID replaces the stored one. For example, passing "" keeps the previous
        // bannerID, which is how the two-argument showBanner reuses it.
        if (!TextUtils.isEmpty(bannerId)) {
            this.bannerID = bannerId;
        }
        //step1:Create Banner Ad:
        if (bannerAd != null) {
            // The earlier banner is destroyed first so that only one BannerAd is active at a time.
            bannerAd.destroy();
        }
        bannerAd = new BannerAd(activity, bannerID, new BannerAdListener() {
            @Override
            public void onAdReady(View view) {
                // Callback means that the Banner is ready.
                adsListener.onBannerLoaded();
                // onAdReady replaces the container's contents with the banner view, centred
                // horizontally. Any exception while placing the view is only logged, and
                // onBannerImpression is still reported.
                try {
                    if (adBannerContainer != null) {
                        adBannerContainer.removeAllViews();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                                , ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        view.setLayoutParams(params);
                        adBannerContainer.addView(view);
                    }
                } catch (Exception e) {
                    log("banner" + e.getLocalizedMessage());
                }
                adsListener.onBannerImpression();
            }

            @Override
            public void onAdFailed(String message) {
                // error info
                adsListener.onBannerLoadedFailed(message);
            }

            @Override
            public void onAdClicked() {
                // callback means the Banner is clicked.
                adsListener.onBannerClick();
            }
        });
        // step2:load banner ad.
        bannerAd.loadAd();
    }
}
