// Stand-in for the ad-mediation SDK's banner: loads at once and hands over a plain "Ad" label, on
// the main looper.
package com.mitavio.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private BannerAdListener listener;

    public BannerAd(Activity activity, String placementId, BannerAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener != null) {
                TextView view = new TextView(activity);
                view.setText("Ad");
                view.setGravity(Gravity.CENTER);
                listener.onAdReady(view);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
