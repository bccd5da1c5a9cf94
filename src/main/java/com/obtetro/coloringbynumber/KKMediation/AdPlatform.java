package com.obtetro.coloringbynumber.KKMediation;

/**
 * Network that served an ad; every callback of the mediation layer reports TT.
 */
public enum AdPlatform {
    TT
}
