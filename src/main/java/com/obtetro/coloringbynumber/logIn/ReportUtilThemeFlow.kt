/*
 * Builds a cold flow that reports theme progress to the server in groups of five and emits one
 * count per group: the group size on success, 0 otherwise. Each group's beans get needSave 0
 * before sending and are written back with updateThemeBean after the reply, so the saved flag
 * reflects the outcome.
 */
package com.obtetro.coloringbynumber.logIn

import app.prefs.LogUtils
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.UserWorkThemeBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

fun themeFlow(pushList: List<UserWorkThemeBean>?): Flow<Int> = flow {
    // A null or empty list completes the flow without emitting anything.
    if (pushList.isNullOrEmpty()) return@flow
    pushList.chunked(5).forEach { list ->
        val jsonObject = JSONObject()
        list.forEach { bean ->
            //标志位改成0
            bean.needSave = 0
            val themeJson = ReportUtil.themeReportedProgress(bean)
            jsonObject.put("history_${bean.themeFlag}", themeJson)
        }
        LogUtils.log("CJY==server==theme==pushStart", jsonObject)
        val result = ServerUtil.reportData2Server(
            "save",
            jsonObject.toString()
        )
        LogUtils.log("CJY==server==theme==pushResponse", "theme==$result")
        if ("error".equals(result, true)) {
            list.forEach { bean ->
                bean.needSave = 1
            }
            emit(0)
        } else {
            // A non-empty reply is split on "|"; each part has "history_" removed, its theme is
            // looked up again by flag and marked needSave 1, and the group counts as 0.
            if (result.isNotEmpty()) {
                val strArray = result.split("|")
                strArray.forEach {
                    GreenDaoUtils.queryThemeBeanByFlag(it.replace("history_", ""))?.also { data ->
                        data.needSave = 1
                    }
                }
                emit(0)
            } else {
                emit(list.size)
            }
        }
        GreenDaoUtils.updateThemeBean(list)
    }
}
