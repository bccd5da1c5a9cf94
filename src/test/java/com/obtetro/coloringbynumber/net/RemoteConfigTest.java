package com.obtetro.coloringbynumber.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.prefs.AdTestPrefs;
import app.prefs.AppPreferences;
import app.prefs.GameConfigSpf;
import app.prefs.ReminderPrefs;
import app.prefs.SocialPrefs;
import app.startup.AppStarter;
import login.session.UserSessionPrefs;
import server.AppServerRule;

/**
 * The remote config AppStarter reads lands in the preferences the live screens read, also where
 * it is written through the older stores (GameConfig, SPFPromotionUtils, AdTestSPFUtils,
 * SocialConfigSPF, ServerSPF).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void appStarterStoresTheRemoteConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppStarter runs once per process; each test's Application is a new process
        Field started = AppStarter.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);

        new AppStarter(app);
        for (int i = 0; i < 300 && !(AppPreferences.getBannerJson(app).contains("new_default")
                && SocialPrefs.getUserCommunityType() != 0 && AppPreferences.getEditGiftShowTime(app) == 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // cfg/config.json, through OkHttpTools
        assertTrue(AppPreferences.getBannerJson(app).contains("new_default"));
        // the tool config
        assertEquals(2, AppPreferences.getEditGiftShowTime(app));
        // remoteConfig.json, through Retrofit and the older stores
        assertTrue(AppPreferences.getStartNewbiePic());
        assertEquals(3, GameConfigSpf.getShowLongPressToastColorNum());
        assertTrue(GameConfigSpf.getShowBonusFragment());
        assertEquals(90, UserSessionPrefs.getPushDataIntervalTime());
        assertTrue(ReminderPrefs.getPopupImage(app).endsWith("/resource/promotion/home.png"));
        assertEquals(1, AdTestPrefs.getRewardPicUserType(app));
        assertTrue(SocialPrefs.getShowSocialBanner());
        assertEquals(-1, SocialPrefs.getUserCommunityType());
    }
}
