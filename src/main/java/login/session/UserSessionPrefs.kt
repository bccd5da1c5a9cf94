/*
 * Holds the signed-in user's session data as properties of one shared object, each read and
 * written through preference delegates from SPFDelegate, with the file name given by
 * getPreferencesFileName.
 */
package login.session

import com.obtetro.coloringbynumber.logIn.SPFDelegate

object UserSessionPrefs : SPFDelegate() {

    /**
     * JvmStatic lets Java callers reach each property through static getter and setter methods on
     * UserSessionPrefs.
     */
    @JvmStatic
    var cid by intPreference()

    @JvmStatic
    var uid by stringPreference("") //用户uid

    @JvmStatic
    var nickName by stringPreference("") //用户昵称

    @JvmStatic
    var profileUrl by stringPreference("")

    @JvmStatic
    var logInStatus by intPreference() //登录状态

    @JvmStatic
    var haveLogIn by booleanPreference()

    @JvmStatic
    var regTime by stringPreference() //注册时间

    @JvmStatic
    var pushDataIntervalTime by intPreference(60) //推送消息上报间隔

    @JvmStatic
    var isUseLocalCache by booleanPreference() // 是否使用本地缓存

    @JvmStatic
    var openId by stringPreference("")

    @JvmStatic
    var socialUrl by stringPreference("http://social.example/")

    @JvmStatic
    @Deprecated("改为用户AB测试")
    var showShareSocialEntrance by booleanPreference()

    @JvmStatic
    var userSex by intPreference()
    @JvmStatic
    var userOpenType by intPreference()
    @JvmStatic
    var userCity by stringPreference("")

    @JvmStatic
    var isFirstEnterSocial by booleanPreference(true)

    override fun getPreferencesFileName(): String =
        "server_spf"

    @JvmStatic
    fun clearLoginInfo() {
        profileUrl = ""
        nickName = ""
        logInStatus = 0
    }

}
