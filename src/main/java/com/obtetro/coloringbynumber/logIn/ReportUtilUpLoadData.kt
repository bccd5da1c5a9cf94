/*
 * Loops forever, waiting getPushInterval() seconds and then calling uploadPicData(); any
 * Exception, including coroutine cancellation from delay, is logged and ends the loop.
 */
package com.obtetro.coloringbynumber.logIn

import app.prefs.LogUtils
import kotlinx.coroutines.delay

suspend fun upLoadData() {
    try {
        for (i in 0 until Int.MAX_VALUE) {
            delay(ReportUtil.getPushInterval() * 1000L)
            ReportUtil.uploadPicData()
        }
    } catch (e: Exception) {
        LogUtils.log("CJY==server==pushException", e.message)
        return
    }
}
