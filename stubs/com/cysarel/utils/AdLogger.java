// Stand-in for the native-ad SDK's logger.
package com.cysarel.utils;

import android.util.Log;

public class AdLogger {

    public static void log(String message) {
        Log.d("CysaRel", message);
    }
}
