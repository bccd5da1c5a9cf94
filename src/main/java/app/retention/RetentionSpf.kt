/*
 * Checks once whether the user came back on a later calendar day soon after install, and sends
 * retention events if so. It compares today's date with the stored install time. Both values are
 * preferences in the store named by getSpfName, so the check result survives restarts.
 */
package app.retention

import android.util.Log
import app.prefs.AppUtils
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import com.priletec.analytics.Analytics
import java.text.SimpleDateFormat
import java.util.Locale

object RetentionSpf : SPFDelegate() {

    @JvmStatic
    var userInstallMillis: Long by longPreference()

    private var userRetainCheckStatus: Int by intPreference()

    @JvmStatic
    fun checkRetention() {
        // Zero means no install time has been stored yet, so the check is skipped.
        if (userInstallMillis != 0.toLong()) {
            if (userRetainCheckStatus == 0) {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                val currentTime = System.currentTimeMillis()
                val current = sdf.format(currentTime)
                val install = sdf.format(userInstallMillis)
                // On the install day nothing is written, so the check runs again on a later call.
                if (!install.equals(current, ignoreCase = true)) {
                    // Whole days, truncated. For example, 30 hours after install gives 1, which is
                    // below 2, so the events fire.
                    val diff = (currentTime - userInstallMillis) / (24 * 60 * 60 * 1000)
                    Log.e("adjust retain", "diff days==$diff")
                    // any non-zero status marks the check as done
                    userRetainCheckStatus = if (diff < 2) {
                        Log.e("adjust retain", "user==yes")
                        AppUtils.trackEvent("wken1v")
                        Analytics.instance().setTrackingEvent("event_ciliu")
                        1
                    } else {
                        Log.e("adjust retain", "user==no")
                    }
                }
            }
        }
    }

    override fun getSpfName(): String = "paintly_adjust_spf"
}
