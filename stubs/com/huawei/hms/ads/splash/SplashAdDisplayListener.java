// Stand-in for the Huawei HMS splash display listener.
package com.huawei.hms.ads.splash;

public interface SplashAdDisplayListener {

    void onAdShowed();

    void onAdClick();
}
