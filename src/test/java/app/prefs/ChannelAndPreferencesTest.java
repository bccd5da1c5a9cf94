/*
 * Checks the channel rules read from the manifest's CHANNEL meta-data and the start-up bookkeeping
 * in AppPreferences. setChannel rewrites the meta-data of the app's own package info in the shadow
 * package manager, so every later ChannelUtils call sees the new value. The first test runs as one
 * sequence: the channel and config flag set earlier stay in place for the assertions that follow.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel rules (manifest CHANNEL meta-data, store switches) and the start-up preferences. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAndPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Edits the package info that the shadow package manager hands out, so no reinstall is needed;
     * it needs metaData to be present.
     */
    private void setChannel(String channel) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", channel);
    }

    @Test
    public void channelRules() throws Exception {
        // With no CHANNEL written yet the channel reads as "official", which is unrestricted and
        // counts as an "other" channel.
        assertEquals("official", ChannelUtils.getChannel(app));
        assertFalse(ChannelUtils.isChannelRestricted(app));
        assertTrue(ChannelUtils.isOtherChannel(app));

        setChannel("huawei");
        assertTrue(ChannelUtils.isHuawei(app));
        assertTrue(ChannelUtils.isChannelRestricted(app));
        // The config flag lifts the huawei restriction and stays set for the rest of the method.
        AppPreferences.setConfigFlag(app, true);
        assertFalse(ChannelUtils.isChannelRestricted(app));

        setChannel("douyin");
        assertTrue(ChannelUtils.isDouyin(app));
        assertFalse(ChannelUtils.isOtherChannel(app));

        // The second argument is a comma-separated list of store names; it matches only once the
        // xiaomi market package is installed, which is then the package getInstalledMarketPackage
        // returns.
        assertFalse(ChannelUtils.hasInstalledApp(app, "huawei,xiaomi"));
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        shadowOf(app.getPackageManager()).installPackage(market);
        assertTrue(ChannelUtils.hasInstalledApp(app, "huawei,xiaomi"));
        assertEquals("com.xiaomi.market", ChannelUtils.getInstalledMarketPackage(app));
    }

    @Test
    public void startRecordsFirstLaunchAndResetsDailyCountOnNewDay() {
        // The Application's onCreate has already run, so a first launch time is recorded; a second
        // onCreate on the same day keeps it and the daily count.
        long first = AppPreferences.getFirstLaunchTime(app);
        assertNotEquals(0, first);
        AppPreferences.setDailyCount(app, 5);
        app.onCreate();
        assertEquals(first, AppPreferences.getFirstLaunchTime(app));
        assertEquals(5, prefs().getInt("daily_count", 0));

        // Moving the first launch back two days (2 × 24 × 3600 × 1000 = 172,800,000 ms) makes the
        // next start a new day. The count must then read 0 against a default of -1, so the key is
        // written, not removed.
        AppPreferences.setFirstLaunchTime(app, first - 2 * 24 * 3600 * 1000L);
        app.onCreate();
        assertEquals(0, prefs().getInt("daily_count", -1));
    }

    /**
     * Opens the same store that AppPreferences writes, named by its userProperty field.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(AppPreferences.userProperty, Context.MODE_PRIVATE);
    }
}
