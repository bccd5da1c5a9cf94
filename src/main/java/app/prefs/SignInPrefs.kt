/*
 * Stores daily sign-in state in the "spf_signIn" preferences file through SPFDelegate property
 * delegates; @JvmStatic lets Java call each accessor statically.
 */
package app.prefs

import com.obtetro.coloringbynumber.logIn.SPFDelegate

object SignInPrefs : SPFDelegate() {

    override fun getPreferencesFileName(): String {
        return "spf_signIn"
    }

    @JvmStatic
    var morningSignInStatus: Int by intPreference()

    @JvmStatic
    var nightSignInStatus: Int by intPreference()

    @JvmStatic
    var signInDate: String? by stringPreference()

    /**
     * Morning and night gifts have separate defaults: type 0 with count 3 in the morning, type 1
     * with count 1 at night.
     */
    @JvmStatic
    var morningSignInGiftType: Int by intPreference(0)

    @JvmStatic
    var nightSignInGiftType: Int by intPreference(1)

    @JvmStatic
    var morningSignInGiftNum: Int by intPreference(3)

    @JvmStatic
    var nightSignInGiftNum: Int by intPreference(1)

    @JvmStatic
    var signWindowShowDate: String? by stringPreference()

    @JvmStatic
    var windowShowStatus: Int by intPreference()
}
