package ads;

import android.view.View;
import android.widget.FrameLayout;

import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;

/**
 * What a screen hears from AdManager about the ads it shows.
 */
public interface AdListener {

    void onAdShowed(AdType type, AdPlatform platform);

    /**
     * A reward video was watched to the end; the reward is due.
     */
    void onAdRewarded(AdType type, AdPlatform platform);

    void onAdClosed(AdType type, AdPlatform platform);

    void onAdDismissed(AdType type, AdPlatform platform);

    void onAdError(AdType type, AdPlatform platform, int code, String message);

    /**
     * A banner or native ad view is ready to be put on screen.
     */
    void onAdViewReady(AdPlatform platform, View adView);

    /**
     * A banner or native ad was placed in the given container.
     */
    void onAdLoaded(AdPlatform platform, FrameLayout adContainer);
}
