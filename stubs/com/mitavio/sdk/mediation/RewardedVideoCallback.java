// Stand-in for the ad-mediation SDK's callback that a network adapter reports reward videos to.
package com.mitavio.sdk.mediation;

import com.mitavio.sdk.utils.error.Error;

public interface RewardedVideoCallback {

    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFailed(Error error);

    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailed(Error error);

    void onRewardedVideoAdShowSuccess();

    void onRewardedVideoAdShowFailed(Error error);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdClosed();
}
