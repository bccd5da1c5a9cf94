package com.obtetro.coloringbynumber.KKMediation;

/**
 * Ad formats the mediation layer requests and reports on.
 */
public enum AdType {
    BANNER,
    INTERSTITIAL,
    NATIVE_BANNER,
    REWARD_VIDEO
}
