/*
 * Merges a login response with local data: it sets user properties if not yet logged in, restores
 * history, then compares every server history entry with local works. Entries with no local work
 * become StashPic rows to restore later. Works with differing progress, plus the pictures and
 * themes found for the server keys, are flagged for upload and saved. The session is marked logged
 * in only at the end.
 */
package com.obtetro.coloringbynumber.logIn

import app.prefs.LogUtils
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.StashPic
import com.obtetro.coloringbynumber.database.UserWork
import com.obtetro.coloringbynumber.database.UserWorkThemeBean
import login.session.UserSessionPrefs
import org.json.JSONObject
import java.util.LinkedList

suspend fun uploadAndRestoreData(jsonObject: JSONObject) {
    // 查询数据库 如果数据库有 以数据库为主 如果数据库没有 以服务器为主
    LogUtils.log("CJY==server==logIn", "start")
    val user = jsonObject.getJSONObject("user")
    if (!UserSessionPrefs.haveLogIn) {
        ReportUtil.updateUserProperty(user)
    }
    ReportUtil.restoreHistory()
    val historyJsonObject = jsonObject.getJSONObject("history")
    val insertPicList = LinkedList<StashPic>()
    val updatePicList = LinkedList<UserWork>()
    val updateThemeList = LinkedList<UserWorkThemeBean>()
    val historyList = LinkedList<String>()
    val historyKeys = historyJsonObject.keys()
    while (historyKeys.hasNext()) {
        //服务器上所有的数据都拿出来做判断
        val key = historyKeys.next()
        historyList.add(key)
        val serverProcess = historyJsonObject.getInt(key)
        // Server progress is an integer scaled by 10000, e.g. 5000 becomes 0.5f.
        val serverPaintProcess = serverProcess / 10000.0f
        //老作品数据里先查询
        val userWork = GreenDaoUtils.queryUserWorkByName(key)
        userWork?.also { work ->
            //进度不一致 记录下来待更新
            val proInt = (work.paintProgress * 10000).toInt() / 10000.0f
            if ((serverPaintProcess == -1f && proInt != -1f) || proInt != serverPaintProcess) {
                LogUtils.log(
                    "CJY==server==localChangePic",
                    "${work.paintProgress}==$serverPaintProcess"
                )
                updatePicList.add(work)
            }
        }
        if (userWork == null) {
            //老作品数据里没有 存入待恢复表
            val stashPic = StashPic()
            stashPic.picName = key
            LogUtils.log("CJY==server==name", key)
            stashPic.progress = serverPaintProcess
            insertPicList.add(stashPic)
        }
    }
    GreenDaoUtils.insertStashPic(insertPicList)
    if (historyList.isNotEmpty()) {
        //获取之后要处理并和图片以及服务器对应的待上传主题
        historyList.chunked(100).forEach { list ->
            //查找相关图片
            val picList = GreenDaoUtils.queryPushServerPicList(list)
            picList?.also {
                updatePicList.addAll(it)
                // This runs over the whole accumulated list, so works queued above for a progress
                // mismatch also get needSave true, but only when a batch returns a list.
                updatePicList.forEach {
                    it.needSave = true
                }
            }
            //查找相关主题
            val themeList = GreenDaoUtils.queryPushServerThemeBean(list)
            themeList?.also {
                updateThemeList.addAll(it)
                updateThemeList.forEach {
                    it.needSave = 1
                }
            }
        }
    } else {
        //服务器上没有相关数据
        val picList = GreenDaoUtils.queryPushServerPicList(historyList)
        picList?.also {
            updatePicList.addAll(it)
            updatePicList.forEach {
                it.needSave = true
            }
        }
        //查找相关主题
        val themeList = GreenDaoUtils.queryPushServerThemeBean(historyList)
        themeList?.also {
            updateThemeList.addAll(it)
            updateThemeList.forEach {
                it.needSave = 1
            }
        }
    }
    GreenDaoUtils.updateThemeBean(updateThemeList)
    GreenDaoUtils.updateProducts(updatePicList)

    LogUtils.log("CJY==server==needPushWork", updatePicList.size)
    LogUtils.log("CJY==server==needPushTheme", updateThemeList.size)

    // This is reached only after every database write; a missing "user" or "history" key makes
    // getJSONObject throw JSONException earlier and leaves the status unchanged.
    UserSessionPrefs.logInStatus = 1

    LogUtils.log("CJY==server==logIn", "end")
}
