package com.obtetro.coloringbynumber.KKMediation;

/**
 * Central listener that AdsManagerOm feeds from the SDK callbacks; it tracks each state and
 * forwards it to the app's AdsManagerListener.
 */
public interface AdsCenterManagerListener {

    void onAdRequest(AdType adType);

    void onAdLoadFailed(AdType adType, String msg);

    void onAdLoadSuccess(AdType adType, AdPlatform adPlatform);

    void onAdShow(AdType adType, AdPlatform adPlatform);

    void onAdClose(AdType adType, AdPlatform adPlatform);

    void onComplete(AdType adType, AdPlatform adPlatform);
}
