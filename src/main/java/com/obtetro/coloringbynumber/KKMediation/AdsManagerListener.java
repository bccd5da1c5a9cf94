package com.obtetro.coloringbynumber.KKMediation;

/**
 * App-side listener of AdsManagerOm: load, show, close and reward completion per ad type.
 */
public interface AdsManagerListener {

    void onAdLoadSuccess(AdType adType, AdPlatform adPlatform);

    void onAdShow(AdType adType, AdPlatform adPlatform);

    void onAdClose(AdType adType, AdPlatform adPlatform);

    void onComplete(AdType adType, AdPlatform adPlatform);
}
