// Stand-in for the Huawei HMS ads SDK entry (the SDK can't be had here): init is a no-op.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context context) {
    }

    public static String getSDKVersion() {
        return "stub";
    }
}
