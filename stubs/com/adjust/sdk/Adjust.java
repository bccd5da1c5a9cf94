// Stand-in for the Adjust attribution SDK (not served): reports nowhere, only logs the event.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "event " + event.eventToken
                + (event.revenue != null ? " revenue " + event.revenue + " " + event.currency : ""));
    }
}
