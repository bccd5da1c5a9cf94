// Stand-in for the native-ad SDK's tracking pings (the ad service can't be had here): nothing is
// sent; the call is logged.
package com.cysarel.tracking;

import android.content.Context;

import com.cysarel.utils.AdLogger;

import java.util.Map;

public class TrackingReporter {

    public static void report(Context context, String url, Map<String, String> params) {
        AdLogger.log("track " + url);
    }
}
