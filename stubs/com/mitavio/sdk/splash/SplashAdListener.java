// Stand-in for the ad-mediation SDK's splash listener.
package com.mitavio.sdk.splash;

public interface SplashAdListener {

    void onSplashAdLoad();

    void onSplashAdFailed(String message);

    void onSplashAdClicked();

    void onSplashAdShowed();

    void onSplashAdShowFailed(String message);

    void onSplashAdTick(long millisUntilFinished);

    void onSplashAdDismissed();
}
