// Stand-in for the ad-mediation SDK's base of a network's banner event.
package com.mitavio.sdk.mediation;

import android.app.Activity;

import java.util.Map;

public abstract class CustomBannerEvent extends CustomAdEvent {

    @Override
    public void loadAd(Activity activity, Map<String, String> extras) throws Throwable {
        isDestroyed = false;
    }

    protected void onBannerShow() {
        if (insListener != null) {
            insListener.onInsShowSuccess();
        }
    }
}
