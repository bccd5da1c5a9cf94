package com.obtetro.coloringbynumber.tools;

import android.content.Context;

/**
 * Whether the user has the subscription that removes ads.
 */
public class VipUtils {

    public static boolean isVip(Context context) {
        return SPFUtils.getIsVIPUser(context);
    }
}
