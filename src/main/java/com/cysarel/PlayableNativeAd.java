/*
 * Builds renderer-based native ads from an AdPayload for BaseNativeAd. createNativeAd needs a
 * NativeAdRender set through setAdRender first. It rejects payloads that are not native ads by
 * reporting KEY_ERROR and returning null. Otherwise it creates a NativeAdTracker and forwards its
 * visibility events to the new NativeAd. preparePayload gives each payload a random session id and
 * stores the raw payload under that id in the shared payloadStore.
 */
package com.cysarel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cysarel.model.AdPayload;
import com.cysarel.constants.StatusCode;
import com.cysarel.nativead.BaseNativeAd;
import com.cysarel.nativead.NativeAd;
import com.cysarel.nativead.NativeAdRender;
import com.cysarel.nativead.NativeAdTracker;

import java.util.UUID;

public final class PlayableNativeAd extends BaseNativeAd {

    private NativeAdRender adRender;

    public PlayableNativeAd(Context context, String appId, String adUnitId) {
        super(context, appId, adUnitId);
    }

    @Override
    protected NativeAd createNativeAd(AdPayload payload) {
        // A missing renderer throws at once instead of going through notifyError, so setAdRender
        // must be called before any payload arrives.
        if (adRender == null) {
            throw new RuntimeException("Native Ad needs set up NativeAdRender.");
        }
        if (!payload.isNativeAd()) {
            Log.e("NativeAd", "payload info was not Native Ad, please check you APP_ID and AD_UNIT_ID");
            notifyError(StatusCode.KEY_ERROR);
            return null;
        }
        final NativeAdTracker adTracker = new NativeAdTracker(contextRef.get());
        final NativeAd ad = new NativeAd(payload, adRender, adTracker);
        // Event codes other than 2 and 3 are ignored.
        adTracker.setListener(new NativeAdTracker.TrackerListener() {
            @Override
            public void onTrackEvent(View view, int what) {
                // 2: impressed, 3: disappeared
                if (what == 2) {
                    ad.notifyImpressed(view);
                } else if (what == 3) {
                    ad.notifyDisappear(view);
                }
            }
        });

        return ad;
    }

    @Override
    protected void preparePayload(AdPayload payload) {
        // A fresh random UUID per payload keeps the session keys apart, so two loads do not
        // overwrite each other's entry in payloadStore.
        String token = UUID.randomUUID().toString();
        payload.setSessionId(token);
        payloadStore.put(token, payload.getRawPayload());
    }


    public void setAdRender(NativeAdRender adRender) {
        this.adRender = adRender;
    }
}
