// Stand-in for the Huawei HMS reward video status listener.
package com.huawei.hms.ads.reward;

public interface RewardAdStatusListener {

    void onRewardAdOpened();

    void onRewardAdFailedToShow(int errorCode);

    void onRewarded(Reward reward);

    void onRewardAdClosed();
}
