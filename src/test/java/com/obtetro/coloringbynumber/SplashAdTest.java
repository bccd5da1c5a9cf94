package com.obtetro.coloringbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.TemplateActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ads.AdManager;
import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /** The cold-start splash shows its ad (Huawei's), then opens the main screen with the launch link. */
    @Test
    public void coldStartSplashAdOpensTheMainScreenWithTheLink() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("colorbynumber://open?bonusType=gift"));
        launch.setClass(RuntimeEnvironment.getApplication(), SplashAdActivity.class);
        // The app sets the ads up at its start (SplashActivity), before this screen.
        AdManager.init(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class, launch).create();
        SplashAdActivity splash = controller.get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        boolean[] adShown = watchForHuaweiSplash(container);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(adShown[0]);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(launch.getData(), next.getData());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(splash.isFinishing());
        assertEquals(0, container.getChildCount());
    }

    /** Back pressed while the splash ad is on its way (none fills): the app is left, and no main screen opens later. */
    @Test
    public void backDuringTheSplashOpensNothingLater() {
        System.setProperty("stub.ads.networks", "");
        try {
            AdManager.init(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
            ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class).create();
            controller.get().onBackPressed();
            controller.destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            System.clearProperty("stub.ads.networks");
        }
    }

    /** The splash's route: the ad screen when splash ads are on, not for a user who bought no-ads. */
    @Test
    public void splashRoutesToTheAdScreenUnlessAdFree() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the start of this version: straight to the main screen
        }
        AppPreferences.setShowSplashAd(splash, true);
        SplashActivity.getMainHandler(splash).sendEmptyMessage(140);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashAdActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A user who bought no-ads goes straight to the main screen.
        AppPreferences.setSpecialUser(splash, true);
        SplashActivity.getMainHandler(splash).sendEmptyMessage(140);
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences.setSpecialUser(splash, false);
        assertEquals(TemplateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back from the background the main screen, reached from the launcher, shows a splash ad window (Huawei's), then the main screen again. */
    @Test
    public void hotStartShowsASplashAdOverTheMainScreen() {
        AppPreferences.setFirstPurchase(RuntimeEnvironment.getApplication(), false);
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<TemplateActivity> controller =
                Robolectric.buildActivity(TemplateActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TemplateActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(PaintByNumberApplication.startupChecked);
        // The home key: no screen of the app is in the foreground any more.
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());

        controller.pause().stop();
        assertTrue(PaintByNumberApplication.inBackground);
        controller.restart().start().resume();
        View splash = findSplash(main);
        assertTrue("splash window added", splash != null && splash.getParent() != null);
        ViewGroup container = splash.findViewById(R.id.splash_container);
        boolean[] adShown = watchForHuaweiSplash(container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(adShown[0]);
        assertEquals(null, splash.getParent());
        assertFalse(main.isFinishing());
    }

    // Set once Huawei's splash view is put into the container
    private static boolean[] watchForHuaweiSplash(ViewGroup container) {
        boolean[] adShown = {false};
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                adShown[0] |= child instanceof com.huawei.hms.ads.splash.SplashView;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return adShown;
    }

    // The splash window's view, which BaseActivity keeps to itself
    private static View findSplash(TemplateActivity main) {
        try {
            java.lang.reflect.Field field = com.obtetro.coloringbynumber.activity.BaseActivity.class.getDeclaredField("splashView");
            field.setAccessible(true);
            return (View) field.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
