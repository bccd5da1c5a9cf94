// Stand-in for the Huawei HMS reward video load listener.
package com.huawei.hms.ads.reward;

public interface RewardAdLoadListener {

    void onRewardedLoaded();

    void onRewardAdFailedToLoad(int errorCode);
}
