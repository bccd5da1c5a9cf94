// Stand-in for the Huawei HMS splash view: loads at once, shows a plain "Ad" label, and once
// attached to a window reports shown and then dismissed.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {

    public interface SplashAdLoadListener {

        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdDismissed();
    }

    private SplashAdDisplayListener displayListener;
    private SplashAdLoadListener loadListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public SplashView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        addView(label);
    }

    public void setAudioFocusType(int type) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * The ad id, orientation and param are ignored here and loading never fails, unlike HMS, which
     * requests a splash for that slot and can call onAdFailedToLoad.
     */
    public void load(String adId, int orientation, AdParam param, SplashAdLoadListener listener) {
        loadListener = listener;
        handler.post(() -> {
            loaded = true;
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            return;
        }
        handler.post(() -> {
            if (displayListener != null) {
                displayListener.onAdShowed();
            }
            if (loadListener != null) {
                loadListener.onAdDismissed();
            }
        });
    }

    public void destroyView() {
        loaded = false;
        loadListener = null;
        displayListener = null;
    }
}
