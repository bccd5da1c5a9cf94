// Stand-in for the ad-mediation SDK's callback that a network adapter reports interstitials to.
package com.mitavio.sdk.mediation;

import com.mitavio.sdk.utils.error.Error;

public interface InterstitialAdCallback {

    void onInterstitialAdInitSuccess();

    void onInterstitialAdInitFailed(Error error);

    void onInterstitialAdLoadSuccess();

    void onInterstitialAdLoadFailed(Error error);

    void onInterstitialAdShowSuccess();

    void onInterstitialAdShowFailed(Error error);

    void onInterstitialAdClick();

    void onInterstitialAdClosed();
}
