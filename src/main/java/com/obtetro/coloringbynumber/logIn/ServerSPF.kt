/*
 * Keeps account, server-setting and social-module values as properties of one singleton, each
 * delegated to SPFDelegate's int, string or boolean helpers under the preferences name
 * "server_spf"; @JvmStatic lets Java callers reach them as static members.
 */
package com.obtetro.coloringbynumber.logIn

object ServerSPF : SPFDelegate() {


    override fun getSharedPreferencesName() = "server_spf"

    // <editor-fold desc="用户信息">
    @JvmStatic
    var cid: Int by int()
    @JvmStatic
    var uid: String? by string("")
    @JvmStatic
    var nickName: String? by string("")
    @JvmStatic
    var profileUrl: String? by string("")
    @JvmStatic
    var logInStatus: Int by int()

    /**
     * Clears only the profile URL, nickname and login status; cid, uid, openId and haveLogIn keep
     * their stored values, so code that checks those after logOut still sees the old account.
     */
    @JvmStatic
    fun logOut() {
        profileUrl = ""
        nickName = ""
        // Zero is the value logOut writes for the logged-out state.
        logInStatus = 0
    }
    // </editor-fold>

    // <editor-fold desc="Server各项数据">
    @JvmStatic
    var haveLogIn: Boolean by boolean()
    @JvmStatic
    var regTime: String? by string()
    @JvmStatic
    var pushDataIntervalTime: Int by int(60)      //自动上传数据的时间间隔（默认60）
    @JvmStatic
    var isUseLocalCache: Boolean by boolean()      // 是否使用离线缓存（默认false）
    // </editor-fold>

    // <editor-fold desc="Social模块">

    @JvmStatic
    var openId: String? by string("")
    @JvmStatic
    var socialUrl: String? by string("http://social.example/")
    @JvmStatic
    @Deprecated(message = "改为用户AB测试")
    var showShareSocialEntrance : Boolean by boolean()//是否显示社区入口
    // </editor-fold>

    // <editor-fold desc="用户资料">

    /**
     * 用户的性别
     */
    @JvmStatic
    var userSex by int()

    /** 用户的登录方式 */
    @JvmStatic
    var userOpenType by int()


    /**
     * 用户的城市
     */
    @JvmStatic
    var userCity by string("")

    /**
     * 是否第一次进入社区模块（默认true）
     */
    @JvmStatic
    var isFirstEnterSocial by boolean(true)


// </editor-fold>
}
