// Stand-in for the Huawei HMS banner view: loads at once, shows a plain "Ad" label, and reports
// the impression when it is attached to a window.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {

    private AdListener listener = new AdListener();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public BannerView(Context context) {
        super(context);
    }

    /**
     * The id, size and refresh settings are ignored here, while HMS uses them to fetch, size and
     * rotate banners; this stub always shows the one fixed label.
     */
    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize size) {
    }

    public void setBannerRefresh(long seconds) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener != null ? listener : new AdListener();
    }

    public void loadAd(AdParam param) {
        handler.post(() -> {
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                addView(label);
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            handler.post(listener::onAdImpression);
        }
    }

    public void destroy() {
        loaded = false;
        removeAllViews();
    }
}
