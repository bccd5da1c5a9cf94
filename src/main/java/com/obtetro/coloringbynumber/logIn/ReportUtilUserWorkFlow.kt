/*
 * Sends works batch by batch as JSON, uses the reply to flag works that still need saving, emits
 * one count per batch and stores the flags after each batch.
 */
package com.obtetro.coloringbynumber.logIn

import app.prefs.LogUtils
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.UserWork
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

// Pushes user works to the server in batches of 5; emits how many of a batch were saved.
internal suspend fun FlowCollector<Int>.userWorkFlow(pushList: MutableList<UserWork>?) {
    // A null or empty list returns before any log or emit, so the collector gets nothing.
    if (pushList.isNullOrEmpty())
        return
    LogUtils.log("CJY==server==userWork==pushStart", "start")
    // Twelve works give batches of 5, 5 and 2, so three emits.
    pushList.chunked(5).forEach {
        val picJson = JSONObject()
        it.forEach{ userWork ->
            userWork.needSave = false
            picJson.put("history_" + userWork.svgFileName, ReportUtil.reportedProgress(userWork))
        }
        LogUtils.log("CJY==server==userWork==push", picJson)
        val ret: String = ServerUtil.reportData2Server("save", picJson.toString())
        LogUtils.log("CJY==server==userWork==pushResponse", "userWork==$ret")
        if (ret.equals("error", ignoreCase = true)) {
            it.forEach{ userWork ->
                userWork.needSave = true
            }
            // When the whole batch fails, every work in it is marked for a later retry.
            emit(0)
        } else {
            if (ret.isNotEmpty()) {
                // The response lists the works that failed to save, separated by "|"
                val svgFiles = ret.split("|")
                for (svgFileName in svgFiles) {
                    val svg = svgFileName.replace("history_", "")
                    val index = it.firstOrNull {
                        it.svgFileName.equals(svg, ignoreCase = true);
                    }?.let { it -> it }
                    index?.let { index.needSave = true; }
                }
                // A single listed failure makes the batch emit 0, even if other works in it were
                // saved.
                emit(0)
            } else {
                emit(it.size)
            }
        }
        // This runs for every batch whatever the reply, so the flags set above are stored.
        GreenDaoUtils.updateProducts(it)

    }
    LogUtils.log("CJY==server==userWork==pushStart", "end")
}
