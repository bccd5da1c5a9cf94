// Stand-in for the Yumi ads banner (the SDK can't be had here): a request loads at once and puts a
// plain "Ad" label into the container, reporting prepared and exposure on the main looper.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;

/**
 * Slot id, debug flag, size and cancelOnDead are ignored, and a request never fails, so
 * onBannerPreparedFailed, onBannerClicked and onBannerClosed are never called; each request
 * reports prepared and exposure again.
 */
public class YumiBanner {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private FrameLayout container;
    private TextView adView;
    private IYumiBannerListener listener;

    public YumiBanner(Activity activity, String slotId, boolean debug) {
        this.activity = activity;
    }

    public void setBannerContainer(FrameLayout container, AdSize size, boolean cancelOnDead) {
        this.container = container;
    }

    public void setBannerEventListener(IYumiBannerListener listener) {
        this.listener = listener;
    }

    public void requestYumiBanner() {
        handler.post(() -> {
            if (container == null) {
                return;
            }
            if (adView == null) {
                adView = new TextView(activity);
                adView.setText("Ad");
                adView.setGravity(Gravity.CENTER);
                container.addView(adView);
            }
            if (listener != null) {
                listener.onBannerPrepared();
                listener.onBannerExposure();
            }
        });
    }

    public void resumeBanner() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissBanner() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        if (container != null && adView != null) {
            container.removeView(adView);
        }
        adView = null;
        listener = null;
    }
}
