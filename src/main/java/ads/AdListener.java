package ads;

import android.view.View;
import android.widget.FrameLayout;

import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;

/**
 * What a screen hears from AdManager about the ads it shows.
 */
public interface AdListener {

    /**
     * An interstitial or a reward video has loaded and can be shown.
     */
    default void onAdDismissed(AdType type, AdPlatform platform) {
    }

    default void onAdShowed(AdType type, AdPlatform platform) {
    }

    /**
     * A reward video was watched to the end; the reward is due.
     */
    default void onAdRewarded(AdType type, AdPlatform platform) {
    }

    default void onAdClosed(AdType type, AdPlatform platform) {
    }

    default void onAdError(AdType type, AdPlatform platform, int code, String message) {
    }

    /**
     * A banner or native ad view is ready to be put on screen.
     */
    default void onAdViewReady(AdPlatform platform, View adView) {
    }

    /**
     * A banner or native ad was placed in the given container.
     */
    default void onAdLoaded(AdPlatform platform, FrameLayout adContainer) {
    }
}
