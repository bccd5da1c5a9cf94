// Stand-in for the ad-mediation SDK's logger: debug lines only in debug mode, errors always.
package com.mitavio.sdk.utils;

import android.util.Log;

public class AdLog {

    private static final AdLog INSTANCE = new AdLog();
    private boolean debug;

    public static AdLog getSingleton() {
        return INSTANCE;
    }

    public void isDebug(boolean debug) {
        this.debug = debug;
    }

    public void LogD(String message) {
        if (debug) {
            Log.d("AdLog", message);
        }
    }

    public void LogE(String message) {
        Log.e("AdLog", message);
    }
}
