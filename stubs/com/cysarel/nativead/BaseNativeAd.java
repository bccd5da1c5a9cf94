// Stand-in for the native-ad SDK's base of a native ad type (the SDK can't be had here): keeps the
// context and the raw payloads by session; an error is only logged, as nothing here listens.
package com.cysarel.nativead;

import android.content.Context;

import com.cysarel.model.AdPayload;
import com.cysarel.utils.AdLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseNativeAd {

    protected final WeakReference<Context> contextRef;
    protected final Map<String, String> payloadStore = new HashMap<>();

    public BaseNativeAd(Context context, String appId, String adUnitId) {
        contextRef = new WeakReference<>(context);
    }

    /** Builds the ad object (a NativeAd) for the payload, or null when it doesn't fit. */
    protected abstract Object createNativeAd(AdPayload payload);

    protected abstract void preparePayload(AdPayload payload);

    protected void notifyError(int statusCode) {
        AdLogger.log("native ad error " + statusCode);
    }
}
