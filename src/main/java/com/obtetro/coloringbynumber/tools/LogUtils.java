/*
 * Sends messages to the log: log writes debug output through the Logger library, while Loge and
 * adsLog have empty bodies and output nothing.
 */
package com.obtetro.coloringbynumber.tools;

import com.orhanobut.logger.Logger;

public class LogUtils {

    public static void log(String info) {
        Logger.d(info);
    }

    public static void Loge(String tag, Object msg) {
    }

    public static void adsLog(String msg) {
    }
}
