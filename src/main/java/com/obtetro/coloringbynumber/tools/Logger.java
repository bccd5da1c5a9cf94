package com.obtetro.coloringbynumber.tools;

import android.util.Log;

/**
 * Debug log of the tutorial and splash screens.
 */
public class Logger {

    private static final String TAG = "PaintByNumber";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
