/*
 * Connects the mediation layer's interstitial and rewarded-video requests to the Huawei ads SDK.
 * It keeps one SDK ad object per placement id, in two concurrent maps. Init calls start the shared
 * SDK setup through HuaweiHolder and report the result of the base-class check. Load calls reuse a
 * stored ad that is already loaded, or else create a new one, store it and request it. Show calls
 * look the ad up again and play it. Interstitial show events reach the callback given at load
 * time, while rewarded show events go to a listener built with the callback given at show time.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.mediation.InterstitialAdCallback;
import com.mitavio.sdk.mediation.RewardedVideoCallback;
import com.mitavio.sdk.utils.AdLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HuaweiAdapter extends CustomAdsAdapter {

    /**
     * Maps placement id to rewarded ad. An entry is stored before its load finishes, so its
     * presence alone does not mean it is ready. It is removed when the ad is closed.
     */
    private ConcurrentMap<String, RewardAd> mIRewardAd = new ConcurrentHashMap<>();

    /**
     * Maps placement id to interstitial ad. An entry is stored before loading and is removed on
     * load failure or close, but only if it still maps to that same instance.
     */
    private ConcurrentMap<String, InterstitialAd> mInterstitialAd = new ConcurrentHashMap<>();

    /**
     * Set when the SDK grants a reward during playback and read when the ad closes to decide
     * whether to send the ended event. It is a single field for the whole adapter, not one per
     * placement.
     */
    private boolean isVideoComplete = false;

    @Override
    public int getAdNetworkId() {
        return 32;
    }

    @Override
    public String getMediationVersion() {
        return HwAds.getSDKVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.1.0";
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> params,
                                   InterstitialAdCallback adCallback) {
        super.initInterstitialAd(activity, params, adCallback);
        // SDK setup is only posted to the main thread, so it may not have run yet when the success
        // callback below fires.
        HuaweiHolder.init(activity);
        // An empty or null string from the base-class check means the activity passed; any other
        // text is passed on as the failure reason.
        String error = check(activity);
        if (TextUtils.isEmpty(error)) {
            if (adCallback != null) {
                adCallback.onInterstitialAdInitSuccess();
            }
        } else {
            if (adCallback != null) {
                adCallback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError(
                        "Interstitial", mAdapterName, error));
            }
        }
    }

    @Override
    public void initRewardedVideo(Activity activity,
                                  Map<String, Object> params, RewardedVideoCallback adCallback) {
        super.initRewardedVideo(activity, params, adCallback);
        AdLog.getSingleton().LogE(getClass().getName() + "激励初始化");
        HuaweiHolder.init(activity);
        String error = check(activity);
        if (TextUtils.isEmpty(error)) {
            if (adCallback != null) {
                adCallback.onRewardedVideoInitSuccess();
            }
        } else {
            if (adCallback != null) {
                adCallback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError(
                        "Rewarded Video", mAdapterName, error));
            }
        }
    }

    @Override
    public boolean isInterstitialAdAvailable(String placementId) {
        // A null or empty id returns false before reaching the map, since ConcurrentHashMap.get
        // throws on a null key.
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (mInterstitialAd.get(placementId) == null) {
            return false;
        }

        // A stored ad that is still loading, or whose load failed, reports false here through
        // isLoaded.
        return mInterstitialAd.get(placementId).isLoaded();
    }

    @Override
    public boolean isRewardedVideoAvailable(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (mIRewardAd.get(placementId) == null) {
            return false;
        }

        return mIRewardAd.get(placementId).isLoaded();
    }

    @Override
    public void loadInterstitialAd(Activity activity, String placementId,
                                   Map<String, Object> params, InterstitialAdCallback adCallback) {
        super.loadInterstitialAd(activity, placementId, params, adCallback);
        AdLog.getSingleton().LogE(getClass().getName() + "插屏广告加载中");
        String error = check(activity, placementId);
        if (TextUtils.isEmpty(error)) {
            // A ready ad for this placement is reported at once without a new request; otherwise
            // realLoadInterAd creates a new ad that replaces any stored one.
            InterstitialAd iAd = mInterstitialAd.get(placementId);
            if (iAd != null && iAd.isLoaded()) {
                if (adCallback != null) {
                    adCallback.onInterstitialAdLoadSuccess();
                }
            } else {
                realLoadInterAd(activity, placementId, adCallback);
            }
        } else {
            if (adCallback != null) {
                adCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                        "Interstitial", mAdapterName, error));
            }
        }
    }

    @Override
    public void loadRewardedVideo(Activity activity, String placementId,
                                  Map<String, Object> params, RewardedVideoCallback adCallback) {
        super.loadRewardedVideo(activity, placementId, params, adCallback);
        // Rewarded loading is done in loadRvAd, which follows the same check, reuse-or-load steps
        // as the interstitial path.
        loadRvAd(activity, placementId, adCallback);
    }


    @Override
    public void showInterstitialAd(Activity activity, String placementId,
                                   InterstitialAdCallback adCallback) {
        super.showInterstitialAd(activity, placementId, adCallback);
        String error = check(activity, placementId);
        if (!TextUtils.isEmpty(error)) {
            if (adCallback != null) {
                adCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Interstitial", mAdapterName, error));
            }
            return;
        }

        // Availability needs a stored ad whose isLoaded is true, so an ad that is still loading is
        // refused with "Not Ready".
        if (!isInterstitialAdAvailable(placementId)) {
            if (adCallback != null) {
                adCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Interstitial", mAdapterName, "Not Ready"));
            }
            return;
        }

        InterstitialAd ad = mInterstitialAd.get(placementId);
        if (ad != null) {
            // Show results come through the listener attached in realLoadInterAd, so click,
            // impression and close go to the load-time callback, not to this adCallback.
            ad.show(activity);
        } else {
            if (adCallback != null) {
                adCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Interstitial", mAdapterName, "interstitialAd is null"));
            }
        }
    }

    @Override
    public void showRewardedVideo(Activity activity, String placementId,
                                  RewardedVideoCallback adCallback) {
        super.showRewardedVideo(activity, placementId, adCallback);
        String error = check(activity, placementId);
        if (!TextUtils.isEmpty(error)) {
            if (adCallback != null) {
                adCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Rewarded Video", mAdapterName, error));
            }
            return;
        }

        if (!isRewardedVideoAvailable(placementId)) {
            if (adCallback != null) {
                adCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Rewarded Video", mAdapterName, "Not Ready"));
            }
            return;
        }

        RewardAd ad = mIRewardAd.get(placementId);
        if (ad != null) {
            // A fresh status listener is bound here, so playback events go to this show-time
            // callback rather than to the one given at load.
            ad.show(activity, createRvLoadListener(placementId, adCallback));
        } else {
            if (adCallback != null) {
                adCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Rewarded Video", mAdapterName, "Not Ready"));
            }
        }
    }

    private void loadRvAd(Activity activity, String placementId, RewardedVideoCallback adCallback) {
        AdLog.getSingleton().LogE(getClass().getName() + "激励广告加载中");
        // Uses the same error convention as init: empty means the activity and placement passed
        // the check.
        String error = check(activity, placementId);
        if (TextUtils.isEmpty(error)) {
            RewardAd rAd = mIRewardAd.get(placementId);
            if (rAd != null && rAd.isLoaded()) {
                if (adCallback != null) {
                    adCallback.onRewardedVideoLoadSuccess();
                }
            } else {
                realLoadRvAd(activity, placementId, adCallback);
            }
        } else {
            if (adCallback != null) {
                adCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                        "Rewarded Video", mAdapterName, error));
            }
        }
    }

    private void realLoadRvAd(Activity activity, String placementId,
                              final RewardedVideoCallback adCallback) {
        // The new RewardAd replaces any ad stored for this placement before loading starts. It
        // stays in the map even if the load fails, and availability then depends on its isLoaded
        // result.
        RewardAd rewardedAd = new RewardAd(activity, placementId);
        mIRewardAd.put(placementId, rewardedAd);
        RewardAdLoadListener rewardedLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int i) {
                AdLog.getSingleton().LogE(getClass().getName() + "加载激励广告失败 code = " + i);
                if (adCallback != null) {
                    adCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video",
                            mAdapterName, "errorCode = " + i));
                }
            }

            @Override
            public void onRewardedLoaded() {
                AdLog.getSingleton().LogE(getClass().getName() + "加载激励广告成功");
                if (adCallback != null) {
                    adCallback.onRewardedVideoLoadSuccess();
                }
            }
        };
        // This listener covers load events only; playback events come from the status listener
        // passed to show.
        rewardedAd.loadAd(new AdParam.Builder().build(), rewardedLoadListener);
    }

    private void realLoadInterAd(Activity activity, String placementId,
                                 final InterstitialAdCallback adCallback) {
        // One listener serves both the load and the later show, because interstitial show takes no
        // listener of its own.
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdId(placementId);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                AdLog.getSingleton().LogE(getClass().getName() + "加载插屏广告成功");
                if (adCallback != null) {
                    adCallback.onInterstitialAdLoadSuccess();
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                AdLog.getSingleton().LogE(getClass().getName() + "加载插屏广告失败 code = " + errorCode);
                if (adCallback != null) {
                    adCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                            "Interstitial", mAdapterName, "errorCode = " + errorCode));
                }
                // The two-argument remove drops the entry only if it still maps to this ad, so a
                // stale listener cannot evict a newer ad loaded for the same placement.
                if (mInterstitialAd.get(placementId) != null) {
                    mInterstitialAd.remove(placementId, ad);
                }
            }

            @Override
            public void onAdOpened() {
                AdLog.getSingleton().LogE(getClass().getName() + "插屏广告播放 onAdOpened");
            }

            @Override
            public void onAdClicked() {
                AdLog.getSingleton().LogE(getClass().getName() + "插屏广告点击");
                if (adCallback != null) {
                    adCallback.onInterstitialAdClick();
                }
            }

            @Override
            public void onAdImpression() {
                AdLog.getSingleton().LogE(getClass().getName() + "插屏广告曝光 onAdImpression");
                if (adCallback != null) {
                    // The impression, not the open, is what gets reported as show success.
                    adCallback.onInterstitialAdShowSuccess();
                }
            }

            @Override
            public void onAdClosed() {
                AdLog.getSingleton().LogE(getClass().getName() + "插屏广告关闭");
                if (adCallback != null) {
                    adCallback.onInterstitialAdClosed();
                }
                if (mInterstitialAd.get(placementId) != null) {
                    mInterstitialAd.remove(placementId, ad);
                }
            }
        };
        // The listener and the map entry are set before loadAd, so availability checks can see the
        // ad while it loads.
        ad.setAdListener(adListener);
        mInterstitialAd.put(placementId, ad);
        ad.loadAd(new AdParam.Builder().build());
    }


    private RewardAdStatusListener createRvLoadListener(final String placementId,
                                                        final RewardedVideoCallback adCallback) {
        return new RewardAdStatusListener() {
            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                // Clears the reward flag so a failed show does not carry an earlier reward into
                // the next close.
                isVideoComplete = false;
                AdLog.getSingleton().LogE(getClass().getName() + " 在广告播放过程中出现异常 code = " + errorCode);
                if (adCallback != null) {
                    adCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video",
                            mAdapterName, "在广告播放过程中出现异常 code = " + errorCode));
                }
            }

            @Override
            public void onRewardAdClosed() {
                if (adCallback != null) {
                    // Ended is sent only if onRewarded fired before the close. For example, reward
                    // then close gives ended then closed, while a close with no reward gives only
                    // closed.
                    if (isVideoComplete) {
                        AdLog.getSingleton().LogE(getClass().getName() + "激励广告完成播放...");
                        adCallback.onRewardedVideoAdEnded();
                        adCallback.onRewardedVideoAdClosed();
                    } else {
                        AdLog.getSingleton().LogE(getClass().getName() + "激励广告未播放被用户关闭...");
                        adCallback.onRewardedVideoAdClosed();
                    }
                }
                if (mIRewardAd.get(placementId) != null) {
                    // Removes the played ad so the next load creates a new RewardAd instead of
                    // reporting this one as ready.
                    mIRewardAd.remove(placementId);
                }
                // Reset after every close, even when there is no callback, so the next show starts
                // unrewarded.
                isVideoComplete = false;
            }

            @Override
            public void onRewardAdOpened() {
                AdLog.getSingleton().LogE(getClass().getName() + "激励广告显示...");
                if (adCallback != null) {
                    // Opening the ad counts as both show success and the start of playback.
                    adCallback.onRewardedVideoAdShowSuccess();
                    adCallback.onRewardedVideoAdStarted();
                }
            }

            @Override
            public void onRewarded(Reward reward) {
                // Recorded for onRewardAdClosed, which uses it to decide whether to send the ended
                // event.
                isVideoComplete = true;
                AdLog.getSingleton().LogE(getClass().getName() + "发放奖励...");
                if (adCallback != null) {
                    adCallback.onRewardedVideoAdRewarded();
                }
            }
        };
    }
}
