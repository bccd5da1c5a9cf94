/*
 * Holds sign-in settings for two daily slots, morning and night, each with a status, a gift type
 * and a gift count. It also keeps the sign-in date and the sign-in icon's display date and status,
 * all as properties backed by SPFDelegate delegates.
 */
package com.obtetro.coloringbynumber.tools

import com.obtetro.coloringbynumber.logIn.SPFDelegate

/**
 * 签到相关的配置方法
 */
object SignInConfig : SPFDelegate() {

    //上午签到状态
    @JvmStatic
    var morningSignInStatus: Int by int()
    //下午签到状态
    @JvmStatic
    var nightSignInStatus: Int by int()
    //签到日期
    @JvmStatic
    var signInDate: String? by string()

    //上午礼品类型
    @JvmStatic
    var morningSignInGiftType: Int by int_(0)
    //下午礼品类型
    @JvmStatic
    var nightSignInGiftType: Int by int_(1)
    //上午礼品数量
    @JvmStatic
    var morningSignInGiftNum: Int by int_(3)
    //下午礼品数量
    @JvmStatic
    var nightSignInGiftNum: Int by int_(1)

    //签到图标显示的日期
    @JvmStatic
    var signWindowShowDate: String? by string()
    //签到图标显示状态
    @JvmStatic
    var windowShowStatus: Int by int()

    /**
     * This name for the stored preferences differs from SPFAdjust's, so the two objects keep
     * separate stores.
     */
    override fun getSharedPreferencesName(): String {
        return "spf_signIn"
    }
}
