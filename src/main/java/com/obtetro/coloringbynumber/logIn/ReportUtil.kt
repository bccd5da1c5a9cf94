package com.obtetro.coloringbynumber.logIn

import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.UserWork
import com.obtetro.coloringbynumber.database.UserWorkThemeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import login.session.UserSessionPrefs
import org.json.JSONObject

/**
 * Cloud sync of a signed-in user: works and theme works whose needSave flag is set are pushed to
 * the app server in batches, every push interval; at login the server's history is merged in.
 * A work is sent as its progress times 10000, the form the restore reads back.
 */
object ReportUtil {

    @JvmStatic
    val instance: ReportUtil
        get() = this

    private var uploading = false

    /**
     * Starts the periodic upload once per process, for a signed-in user only.
     */
    @JvmStatic
    fun report() {
        if (uploading || UserSessionPrefs.logInStatus != 1) {
            return
        }
        uploading = true
        GlobalScope.launch(Dispatchers.IO) {
            upLoadData()
            uploading = false
        }
    }

    /**
     * Seconds between two uploads.
     */
    @JvmStatic
    fun getPushInterval(): Int = UserSessionPrefs.pushDataIntervalTime

    /**
     * Pushes the changed works, then the changed theme works; emits per batch how many were saved.
     */
    @JvmStatic
    fun reportFlow(): Flow<Int> = flow {
        userWorkFlow(GreenDaoUtils.queryChangeProduct())
        emitAll(themeFlow(GreenDaoUtils.queryChangeTheme()))
    }

    suspend fun uploadPicData() {
        if (UserSessionPrefs.logInStatus != 1) {
            return
        }
        reportFlow().collect { }
    }

    /**
     * Merges the server's history into the database after a login.
     */
    suspend fun reportLogin(jsonObject: JSONObject) {
        uploadAndRestoreData(jsonObject)
        restoreHistory()
        report()
    }

    /**
     * Called for a user who was not signed in before: keeps the server's account flags.
     */
    fun updateUserProperty(user: JSONObject) {
        UserSessionPrefs.haveLogIn = true
        UserSessionPrefs.openId = user.optString("openid", UserSessionPrefs.openId ?: "")
    }

    /**
     * Progress kept on the server for works not on this device is applied to their templates once
     * those templates are in the database, and the works come back into my works.
     */
    fun restoreHistory() {
        val stashList = GreenDaoUtils.queryStashPic() ?: return
        for (stash in stashList) {
            if (GreenDaoUtils.queryUserWorkByName(stash.picName) != null) continue
            val imgInfo = GreenDaoUtils.queryTemplate(stash.picName) ?: continue
            if (stash.progress > 0f) {
                imgInfo.setPaintProgress(stash.progress)
                imgInfo.setIsPainted(if (stash.progress >= 1f) 2 else 1)
                GreenDaoUtils.updateTemplate(imgInfo)
                val userWork = UserWork()
                userWork.svgFileName = imgInfo.name
                userWork.imgInfoId = imgInfo.id
                userWork.paintProgress = stash.progress
                userWork.isFinished = if (stash.progress >= 1f) 1 else 0
                userWork.paintTime = System.currentTimeMillis()
                userWork.typeId = imgInfo.typeId
                userWork.typeName = imgInfo.typeName
                userWork.categoryId = imgInfo.categoryId
                userWork.categoryName = imgInfo.categoryName
                userWork.activeTime = imgInfo.activeTime
                userWork.templateType = imgInfo.templateType
                userWork.signature = imgInfo.signature
                userWork.thumbnailUrl = imgInfo.thumbnailUrl
                GreenDaoUtils.insertUserWork(userWork)
            }
        }
    }

    fun reportedProgress(userWork: UserWork): Int = (userWork.paintProgress * 10000).toInt()

    /**
     * A theme work is kept on the server as done.
     */
    fun themeReportedProgress(bean: UserWorkThemeBean): Int = 10000
}
