/*
 * Builds HTML-rendered "express" native ads from an AdPayload. It rejects payloads that are not
 * express ads by reporting KEY_ERROR and returning null. It needs no renderer: the NativeAd is
 * built with the two-argument constructor, which takes its clicks from a NativeAdExpressView.
 * Tracker events are forwarded to the ad as in the renderer-based variant. preparePayload stores
 * the raw payload in payloadStore under a new random session id.
 */
package com.cysarel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cysarel.model.AdPayload;
import com.cysarel.constants.StatusCode;
import com.cysarel.nativead.BaseNativeAd;
import com.cysarel.nativead.NativeAd;
import com.cysarel.nativead.NativeAdTracker;

import java.util.UUID;

public final class PlayableNativeExpressAd extends BaseNativeAd {

    public PlayableNativeExpressAd(Context context, String appId, String adUnitId) {
        super(context, appId, adUnitId);
    }

    @Override
    protected NativeAd createNativeAd(AdPayload payload) {
        if (!payload.isNativeExpressAd()) {
            Log.e("NativeAd", "payload info was not NativeExpress Ad, please check you APP_ID and AD_UNIT_ID");
            notifyError(StatusCode.KEY_ERROR);
            return null;
        }
        final NativeAdTracker adTracker = new NativeAdTracker(contextRef.get());
        // The two-argument constructor installs its own item action listener, so clicks arrive
        // from the page's JavaScript bridge instead of bound view listeners.
        final NativeAd ad = new NativeAd(payload, adTracker);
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
        // Same session tagging as the renderer-based ad: each payload gets a new UUID key in
        // payloadStore.
        String token = UUID.randomUUID().toString();
        payload.setSessionId(token);
        payloadStore.put(token, payload.getRawPayload());
    }
}
