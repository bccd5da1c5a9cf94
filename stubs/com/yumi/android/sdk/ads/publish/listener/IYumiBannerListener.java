// Stand-in for the Yumi ads banner listener.
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.AdError;

public interface IYumiBannerListener {

    void onBannerPrepared();

    void onBannerPreparedFailed(AdError adError);

    void onBannerExposure();

    void onBannerClicked();

    void onBannerClosed();
}
