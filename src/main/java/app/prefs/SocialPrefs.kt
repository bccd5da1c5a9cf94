/*
 * Stores social feature flags and a community user type in preferences, filling them from a
 * SocialConfig. The type starts at 0 (undecided) and settles once to 1 or -1; later calls only
 * change it through resumeAllUser.
 */
package app.prefs

import com.obtetro.coloringbynumber.database.SocialConfig
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import com.obtetro.coloringbynumber.tools.EventUtils
import java.util.Random

object SocialPrefs : SPFDelegate() {

    override fun getPreferencesFileName(): String {
        return "paint_social_spf"
    }

    @JvmStatic
    fun applySocialConfig(data: SocialConfig?) {
        if (data == null)
            return

        // These flags are copied before any early return, so they update on every non-null config.
        showSocialBanner = data.showSocialBanner
        showShareBtn = data.showShareBtn

        val ratio = data.ratio
        val resumeAllUser = data.resumeAllUser
        val userType = userCommunityType

        // Resets every user to -1, whatever their earlier type, without sending the user property.
        if (resumeAllUser == 1) {
            userCommunityType = -1
            return
        }

        // A zero ratio puts undecided users in -1 and leaves already decided users alone.
        if (ratio == 0) {
            if (userType == 0) {
                EventUtils.setUserProperty(PackageChecker.getAppContext(), "communityUserType", -1)
                userCommunityType = -1
            }
            return
        }

        // An undecided user becomes type 1 with a chance of ratio percent, else -1
        if (userType == 0) {
            // nextInt(100) gives 0..99, so with ratio 30 the values 0..29 select type 1. A ratio
            // of 100 or more always selects type 1.
            val i = Random().nextInt(100)
            val inRatio = i < ratio
            if (inRatio) {
                EventUtils.setUserProperty(PackageChecker.getAppContext(), "communityUserType", 1)
                userCommunityType = 1
            } else {
                EventUtils.setUserProperty(PackageChecker.getAppContext(), "communityUserType", -1)
                userCommunityType = -1
            }
        }
    }

    @JvmStatic
    var showSocialBanner: Boolean by booleanPreference()

    @JvmStatic
    var showShareBtn: Boolean by booleanPreference()

    @JvmStatic
    var userCommunityType: Int by intPreference()
}
