/*
 * Records an install time and a one-time flag for a user retention check. The first call on a
 * local calendar date other than the install date decides the result. If fewer than two whole days
 * have passed since install, it sends the adjust event wken1v through Utils.
 */
package com.obtetro.coloringbynumber.spf

import android.util.Log
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import com.obtetro.coloringbynumber.tools.Utils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 用来存储adjust相关的数据
 */
object SPFAdjust : SPFDelegate() {

    //用户留存统计的安装时间
    @JvmStatic
    var userInstallMillis by long()

    //是否进行了用户留存分析
    private var userRetainCheckStatus by int()

    /**
     * 进行用户留存统计，adjust token名称==wken1v
     * 用户留存分析，安装日之后且不足两天时上报给adjust
     */
    @JvmStatic
    fun checkUserRetain() {
        // A zero install time is treated as not recorded, so the call returns without setting the
        // flag and a later call can still check.
        if (userInstallMillis == 0L) {
            //未记录安装时间，不做用户留存判断
            return
        }
        if (userRetainCheckStatus == 0) {
            // The formatter uses the device's default time zone, so both dates are compared as
            // local calendar days.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val currentTimeMillis = System.currentTimeMillis()
            val currentDate = simpleDateFormat.format(currentTimeMillis)
            val installDate = simpleDateFormat.format(userInstallMillis)
            if (!installDate.equals(currentDate, ignoreCase = true)) {
                //安装一天后的用户留存分析
                val diffDays = (currentTimeMillis - userInstallMillis) / 86400000
                Log.e("adjust retain", "diff days==$diffDays")
                if (diffDays < 2) {
                    //算作用户留存
                    Log.e("adjust retain", "user==yes")
                    Utils.sendAdjustEvent("wken1v")
                } else {
                    Log.e("adjust retain", "user==no")
                }
                // The flag is set in both branches, so the result is decided only once.
                userRetainCheckStatus = 1
            }
        }
    }

    override fun getSharedPreferencesName(): String {
        return "paintly_adjust_spf"
    }
}
