// Stand-in for the analytics SDK (the service can't be had here): events are only logged.
package com.priletec.analytics;

import android.util.Log;

public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics instance() {
        return INSTANCE;
    }

    public void setTrackingEvent(String event) {
        Log.d("Analytics", event);
    }

    public void reYunExitSdk() {
    }
}
