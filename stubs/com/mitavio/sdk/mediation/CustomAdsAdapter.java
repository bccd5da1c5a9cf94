// Stand-in for the ad-mediation SDK's base of a network adapter (interstitials and reward
// videos). The mediation layer calls these; the base bodies do nothing.
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

public abstract class CustomAdsAdapter {

    protected String mAdapterName = getClass().getSimpleName();

    public abstract int getAdNetworkId();

    public abstract String getMediationVersion();

    public abstract String getAdapterVersion();

    public void initInterstitialAd(Activity activity, Map<String, Object> params,
                                   InterstitialAdCallback callback) {
    }

    public void initRewardedVideo(Activity activity, Map<String, Object> params,
                                  RewardedVideoCallback callback) {
    }

    public boolean isInterstitialAdAvailable(String placementId) {
        return false;
    }

    public boolean isRewardedVideoAvailable(String placementId) {
        return false;
    }

    public void loadInterstitialAd(Activity activity, String placementId, Map<String, Object> params,
                                   InterstitialAdCallback callback) {
    }

    public void loadRewardedVideo(Activity activity, String placementId, Map<String, Object> params,
                                  RewardedVideoCallback callback) {
    }

    public void showInterstitialAd(Activity activity, String placementId,
                                   InterstitialAdCallback callback) {
    }

    public void showRewardedVideo(Activity activity, String placementId,
                                  RewardedVideoCallback callback) {
    }

    /** Null when the activity can host an ad, else the reason. */
    protected String check(Activity activity) {
        if (activity == null) {
            return "Activity is null";
        }
        return activity.isFinishing() ? "Activity is finishing" : null;
    }

    /** As check(activity), and the placement id must be set. */
    protected String check(Activity activity, String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return "placementId is empty";
        }
        return check(activity);
    }
}
