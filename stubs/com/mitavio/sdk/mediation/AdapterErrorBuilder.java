// Stand-in for the ad-mediation SDK's adapter error factory: each error names the ad type, the
// adapter and the cause.
package com.mitavio.sdk.mediation;

import com.mitavio.sdk.utils.error.Error;

public class AdapterErrorBuilder {

    private static final int INIT = 1;
    private static final int LOAD_CHECK = 2;
    private static final int LOAD = 3;
    private static final int SHOW = 4;

    public static Error buildInitError(String adType, String adapterName, String message) {
        return build(INIT, adType, adapterName, message);
    }

    public static Error buildLoadCheckError(String adType, String adapterName, String message) {
        return build(LOAD_CHECK, adType, adapterName, message);
    }

    public static Error buildLoadError(String adType, String adapterName, String message) {
        return build(LOAD, adType, adapterName, message);
    }

    public static Error buildLoadError(String adType, String adapterName, int code, String message) {
        return build(LOAD, adType, adapterName, code + " " + message);
    }

    public static Error buildShowError(String adType, String adapterName, String message) {
        return build(SHOW, adType, adapterName, message);
    }

    private static Error build(int code, String adType, String adapterName, String message) {
        return new Error(code, adType + " " + adapterName + ": " + message);
    }
}
