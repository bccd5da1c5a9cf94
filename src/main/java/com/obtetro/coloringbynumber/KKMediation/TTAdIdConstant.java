/*
 * Groups public static final strings for the TT app id and for the reward, interstitial, splash,
 * banner, native banner and native unit ids, one constant per ad format.
 */
package com.obtetro.coloringbynumber.KKMediation;

public class TTAdIdConstant {

    public static final String TT_APP_ID = "YOUR_TT_APP_ID";
    public static final String TT_REWARD_ID = "YOUR_TT_REWARD_ID";
    public static final String TT_INTERSTITIAL_ID = "YOUR_TT_INTERSTITIAL_ID";
    public static final String TT_SPLASH_ID = "YOUR_TT_SPLASH_ID";
    public static final String TT_BANNER_ID = "YOUR_TT_BANNER_ID";
    public static final String TT_NATIVE_BANNER_ID = "YOUR_TT_NATIVE_BANNER_ID";
    public static final String TT_NATIVE_ID = "YOUR_TT_NATIVE_ID";


}
