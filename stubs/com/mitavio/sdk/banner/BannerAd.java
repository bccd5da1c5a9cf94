// Stand-in for the ad-mediation SDK's banner: as the SDK does, it loads the networks' banner events
// by name (com.mitavio.sdk.mobileads.<Network>Banner, see OmAds), in order until one hands over its
// view, which goes to the listener.
package com.mitavio.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.mediation.CustomAdEvent;
import com.mitavio.sdk.mediation.CustomBannerEvent;
import com.mitavio.sdk.utils.error.Error;

import java.util.Collections;
import java.util.List;

public class BannerAd {

    private final Activity activity;
    private final String placementId;
    private BannerAdListener listener;
    private CustomBannerEvent event;

    public BannerAd(Activity activity, String placementId, BannerAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        load(0);
    }

    private void load(int index) {
        List<String> networks = OmAds.getNetworks();
        if (index >= networks.size()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onAdFailed("no fill");
                }
            });
            return;
        }
        Object instance = OmAds.newInstance(networks.get(index) + "Banner");
        if (!(instance instanceof CustomBannerEvent)) {
            load(index + 1);
            return;
        }
        event = (CustomBannerEvent) instance;
        event.setInsListener(new CustomAdEvent.InsListener() {
            @Override
            public void onInsReady(View view) {
                if (listener != null) {
                    listener.onAdReady(view);
                }
            }

            @Override
            public void onInsError(Error error) {
                event.destroy(activity);
                load(index + 1);
            }

            @Override
            public void onInsShowSuccess() {
            }

            @Override
            public void onInsShowFailed(Error error) {
            }

            @Override
            public void onInsDismissed() {
            }
        });
        try {
            event.loadAd(activity, Collections.singletonMap(CustomAdEvent.KEY_INSTANCE, placementId));
        } catch (Throwable e) {
            load(index + 1);
        }
    }

    public void destroy() {
        listener = null;
        if (event != null) {
            event.destroy(activity);
        }
    }
}
