/*
 * Static facade over the AdController singleton that sets up its callbacks once, turns ad events
 * into tracking calls and passes them on to an app listener. init stores the app and mediation
 * listeners, then on its first call registers the SDK init, interstitial, reward and banner
 * listeners and builds mAdsManagerCenterListener. Every interstitial and reward event, from
 * loading or from showAd, goes through that center listener, which calls EventUtils and then
 * mAdsManagerListener. The center listener also stamps interstitialShowTime when an interstitial
 * or reward closes, and checkInterstitialAdTime uses that stamp to space ads at least ten seconds
 * apart. All state is in static fields, so the newest init or setAdListener call decides who
 * receives events.
 */
package com.obtetro.coloringbynumber.KKMediation;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obtetro.coloringbynumber.tools.AdUtils;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.priletec.ads.AdController;

public class AdsManagerOm {

    /**
     * Log tag used by the center listener's LogUtils.Loge calls.
     */
    public static final String TAG = "CJY==AdsManager";

    /**
     * 广告回调
     */
    public static AdsManagerListener mAdsManagerListener;

    /**
     * 插屏展示时间，用于控制展示间隔
     */
    public static long interstitialShowTime = 0L;

    /**
     * 默认聚合回调
     */
    public static AdController.MediationListener sMediationListener;
    /**
     * Forwards SDK state to tracking and to mAdsManagerListener.
     */
    public static AdsCenterManagerListener mAdsManagerCenterListener;

    /**
     * Marks the SDK as already set up for init.
     */
    private static boolean sAdControllerInitialized;

    /**
     * 初始化聚合sdk
     */
    public static void init(Activity context, AdsManagerListener adsManagerListener,
                            AdController.MediationListener mediationListener) {

        // Both fields are replaced on every call, including repeat calls that return early below.
        // The SDK callbacks registered once read these fields only when they fire, so they reach
        // the newest listeners.
        mAdsManagerListener = adsManagerListener;
        sMediationListener = mediationListener;

        // AdController setup runs only once.
        if (sAdControllerInitialized) {
            return;
        }

        // This forwarding listener is registered only on the first init. It calls whatever
        // sMediationListener holds when the SDK fires and does nothing if that is null.
        AdController.instance().init(context, null, false, new AdController.MediationListener() {
            @Override
            public void onInitSucceed() {
                if (sMediationListener != null) {
                    sMediationListener.onInitSucceed();
                }
            }

            @Override
            public void onFailed() {
                if (sMediationListener != null) {
                    sMediationListener.onFailed();
                }
            }
        });

        // Interstitial state reaches tracking only through mAdsManagerCenterListener. While that
        // field is null, the null checks drop the event.
        AdController.instance().setInterstitialStateListener(new AdController.InterstitialStateListener() {
            @Override
            public void onLoaded() {
                LogUtils.adsLog("InterstitialOnLoaded");
                if (mAdsManagerCenterListener != null) {
                    // The platform is always reported as AdPlatform.TT, and failures below carry
                    // the literal message "error".
                    mAdsManagerCenterListener.onAdLoadSuccess(AdType.INTERSTITIAL, AdPlatform.TT);
                }
            }

            @Override
            public void onFailed() {
                LogUtils.adsLog("InterstitialOnFailed");
                if (mAdsManagerCenterListener != null) {
                    mAdsManagerCenterListener.onAdLoadFailed(AdType.INTERSTITIAL,"error");
                }
            }

            @Override
            public void onRequest() {
                LogUtils.adsLog("InterstitialOnRequest");
                if (mAdsManagerCenterListener != null) {
                    mAdsManagerCenterListener.onAdRequest(AdType.INTERSTITIAL);
                }
            }
        });

        // Mirrors the interstitial listener with AdType.REWARD_VIDEO, without logging.
        AdController.instance().setRewardVideoStateStateListener(new AdController.RewardVideoStateStateListener() {
            @Override
            public void onLoaded() {
                if (mAdsManagerCenterListener != null) {
                    mAdsManagerCenterListener.onAdLoadSuccess(AdType.REWARD_VIDEO, AdPlatform.TT);
                }
            }

            @Override
            public void onFailed() {
                if (mAdsManagerCenterListener != null) {
                    mAdsManagerCenterListener.onAdLoadFailed(AdType.REWARD_VIDEO,"error");
                }
            }

            @Override
            public void onRequest() {
                if (mAdsManagerCenterListener != null) {
                    mAdsManagerCenterListener.onAdRequest(AdType.REWARD_VIDEO);
                }
            }
        });

        // Banner events are only logged. They are not tracked and not passed to any listener.
        AdController.instance().setBannerStateListener(new AdController.BannerStateListener() {
            @Override
            public void onLoaded() {
                LogUtils.adsLog("bannerLoad");
            }

            @Override
            public void onFailed() {
                LogUtils.adsLog("bannerFailed");
            }

            @Override
            public void onImpression() {
                LogUtils.adsLog("bannerImpression");

            }
        });

        // Setup is marked as done only after all SDK listeners are registered.
        initNormalAdsManagerCenterListener();
        sAdControllerInitialized = true;

    }

    /**
     * 设置AdsManager回调接口
     */
    public static void setAdListener(AdsManagerListener adListener) {

        // A null argument keeps the current listener rather than clearing it. Only release() sets
        // it to null.
        if (adListener != null) {
            mAdsManagerListener = adListener;
        }

        // Builds the center listener if init has not done so yet, so callbacks from showAd are
        // still tracked and forwarded.
        if (mAdsManagerCenterListener == null) {
            initNormalAdsManagerCenterListener();
        }

    }

    public static void loadAd(Activity context, AdType adType, AdPlatform... mAdPlatform) {


    }

    /**
     * Replaces the center listener on each call. The new instance keeps no state of its own and
     * reads mAdsManagerListener each time an event arrives.
     */
    public static void initNormalAdsManagerCenterListener() {

        mAdsManagerCenterListener = new AdsCenterManagerListener() {
            @Override
            public void onAdRequest(AdType adType) {
                LogUtils.Loge(TAG,"onAdRequest==" + adType);
                // Request tracking runs only when an app listener is set. Failure and success
                // tracking below run whether or not one is set.
                if (mAdsManagerListener != null) {
                    if (adType == AdType.INTERSTITIAL) {
                        EventUtils.trackInterstitialRequest(Utils.getApp());
                    }
                    if (adType == AdType.REWARD_VIDEO) {
                        EventUtils.trackRewardRequest(Utils.getApp());
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdType adType, String msg) {
                LogUtils.Loge(TAG,"onAdLoadFailed==");
                if (adType == AdType.REWARD_VIDEO) {
                    EventUtils.trackRewardRequestFailed(Utils.getApp(),msg);
                } else if (adType == AdType.INTERSTITIAL) {
                    EventUtils.trackInterstitialRequestFailed(Utils.getApp(),msg);
                }
            }

            @Override
            public void onAdLoadSuccess(AdType adType, AdPlatform mAdPlatform) {
                LogUtils.Loge(TAG,"onAdLoadSuccess==" + adType + "====" + mAdPlatform);
                if (adType == AdType.REWARD_VIDEO) {
                    EventUtils.trackRewardRequestSuccess(Utils.getApp());
                } else if (adType == AdType.INTERSTITIAL) {
                    EventUtils.trackInterstitialRequestSuccess(Utils.getApp());
                }
                // Only INTERSTITIAL and REWARD_VIDEO loads are forwarded. Any other type is
                // neither tracked nor forwarded.
                if (mAdsManagerListener != null) {
                    if (adType == AdType.INTERSTITIAL) {
                        mAdsManagerListener.onAdLoadSuccess(AdType.INTERSTITIAL, mAdPlatform);
                    } else if (adType == AdType.REWARD_VIDEO) {
                        mAdsManagerListener.onAdLoadSuccess(AdType.REWARD_VIDEO, mAdPlatform);
                    }
                }
            }

            @Override
            public void onAdShow(AdType adType, AdPlatform mAdPlatform) {
                LogUtils.Loge(TAG,"onAdShow==" + adType + "====" + mAdPlatform);
                if (mAdsManagerListener != null) {
                    mAdsManagerListener.onAdShow(adType, mAdPlatform);
                }
            }

            @Override
            public void onAdClose(AdType adType, AdPlatform mAdPlatform) {
                LogUtils.Loge(TAG,"onAdClose==" + adType + "====" + mAdPlatform);
                // The app listener hears the close before the impression is tracked and before the
                // show time is stamped.
                if (mAdsManagerListener != null) {
                    mAdsManagerListener.onAdClose(adType, mAdPlatform);
                }

//              根据类型统计插屏的展示
                if (adType == AdType.INTERSTITIAL) {
                    EventUtils.trackInterstitialImpression(Utils.getApp());
                }
//                奖励视频也记录展示时间
                if (adType == AdType.INTERSTITIAL || adType == AdType.REWARD_VIDEO) {
                    // For example, a close at time t makes checkInterstitialAdTime return false
                    // until t + 10000 ms.
                    interstitialShowTime = System.currentTimeMillis();
                }

            }

            @Override
            public void onComplete(AdType adType, AdPlatform mAdPlatform) {
                LogUtils.Loge(TAG,"onComplete==" + adType + "====" + mAdPlatform);
                if (mAdsManagerListener != null) {
                    mAdsManagerListener.onComplete(adType, mAdPlatform);
                }
            }

        };

    }

    /**
     * 是否有激励视频广告可以展示
     */
    public static boolean isHasRewardVideo(AppCompatActivity context) {
        boolean mFlag = AdController.instance().hasRewardVideo(context);
        return mFlag;
    }

    public static boolean isRewardVideoLoading() {

        return false;
    }


    public static boolean isHasInterstitial(AppCompatActivity mContext) {
        boolean mFlag = AdController.instance().hasInterstitial(mContext);
        return mFlag;
    }


    public static void showBanner(AppCompatActivity context, FrameLayout mLayout) {
        AdController.instance().showBanner(context, "244", mLayout);
    }

    public static void clearBanner() {
        AdController.instance().hideBanner();
    }



    /**
     * Interstitials pass two gates before showing, while reward videos are never gated. A type
     * other than INTERSTITIAL or REWARD_VIDEO does nothing.
     */
    public static void showAd(Activity context, AdType adType) {

//        满足条件时不展示插屏广告
        if (adType == AdType.INTERSTITIAL){
//            判断是否是商店弹窗
            if (AdUtils.checkIsStoreReview(context)) {
                return;
            }

            // The null check sits here because the general null return comes only after this
            // block. A true SPFUtils.getFirstPaint blocks the interstitial.
            if (context != null && SPFUtils.getFirstPaint(context)) {
                return;
            }
        }

        // A null context ends the call for every ad type.
        if (context == null) {
            return;
        }

        if (adType == AdType.REWARD_VIDEO) {
            // Open, close and omComplete are routed to the center listener as onAdShow, onAdClose
            // and onComplete with AdPlatform.TT. Nothing is sent if the center listener is null.
            AdController.instance().showRewardVideo(context, new AdController.VideoAdListener() {
                @Override
                public void onOpen() {
                    if (mAdsManagerCenterListener != null){
                        mAdsManagerCenterListener.onAdShow(adType, AdPlatform.TT);
                    }
                }

                @Override
                public void onClose() {
                    if (mAdsManagerCenterListener != null){
                        mAdsManagerCenterListener.onAdClose(adType, AdPlatform.TT);
                    }
                }

                @Override
                public void omComplete() {
                    if (mAdsManagerCenterListener != null){
                        mAdsManagerCenterListener.onComplete(adType, AdPlatform.TT);
                    }
                }
            });
        } else if (adType == AdType.INTERSTITIAL) {
            // Same routing as the reward path. This close is what records the impression and
            // stamps interstitialShowTime.
            AdController.instance().showInterstitial(context, new AdController.VideoAdListener() {
                @Override
                public void onOpen() {
                    if (mAdsManagerCenterListener != null){
                        mAdsManagerCenterListener.onAdShow(adType, AdPlatform.TT);
                    }
                }

                @Override
                public void onClose() {
                    if (mAdsManagerCenterListener != null){
                        mAdsManagerCenterListener.onAdClose(adType, AdPlatform.TT);
                    }
                }

                @Override
                public void omComplete() {
                    if (mAdsManagerCenterListener != null){
                        mAdsManagerCenterListener.onComplete(adType, AdPlatform.TT);
                    }
                }
            });
        }
    }


    /**
     * Returns true once at least 10000 ms have passed since the last interstitial or reward close.
     * While interstitialShowTime is still 0, the difference is the whole current epoch time, so
     * the first check is true. Example: a close at 1000 and a check at 9000 gives 8000, which is
     * false.
     */
    public static boolean checkInterstitialAdTime() {

        long currentTime = System.currentTimeMillis();

        return currentTime - interstitialShowTime >= 10 * 1000;
    }

    /**
     * Only the app listener is cleared. The setup flag stays, so a later init still returns
     * before setting up AdController again.
     */
    public static void release() {
        mAdsManagerListener = null;
        // mAdsManagerCenterListener and sMediationListener are not cleared here.
        AdController.instance().onDestroy();
    }
}
