package splash;

import android.app.Activity;

import com.mitavio.sdk.splash.SplashAd;

import ads.AdManager;

/**
 * Loads the cold-start splash ad while the launch animation plays, so the splash-ad screen that
 * follows can show it at once.
 */
public class SplashAdLoader {

    private static final String PLACEMENT = "splash";

    private Activity activity;

    public SplashAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        if (activity == null || !AdManager.isEnabled(activity)) {
            return;
        }
        AdManager.init(activity, null);
        SplashAd.loadAd(PLACEMENT);
    }

    /**
     * The loaded ad stays with the SDK for the next screen; only this screen is let go.
     */
    public void destroy() {
        activity = null;
    }
}
