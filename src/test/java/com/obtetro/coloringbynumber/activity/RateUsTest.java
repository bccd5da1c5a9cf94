/*
 * Checks that the main screen offers the rating window once the rate-us flag is set and ten
 * pictures are stored as finished. The setup writes that state into preferences and the database
 * before any screen opens. The test then opens the main screen, rates with five stars, and opens
 * it again. The app's static start flag is set for each test and cleared afterwards. The popup
 * helpers are shared with DeepLinkBonusTest.
 */
package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.DeepLinkBonusTest.await;
import static com.obtetro.coloringbynumber.activity.DeepLinkBonusTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.prefs.AppPreferences;
import popup.PromoPopup;
import server.AppServerRule;

/** After ten finished pictures the main screen asks once for a rating. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Before
    public void afterPainting() {
        // Back from the painting screen, whose first finished picture asked for the rate-us window.
        PaintByNumberApplication.startupChecked = true;
        // Frame callbacks then wait for the main looper's clock instead of running at once, so
        // animations move only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.setShowRateUsWindow(context, true);
        // Ten finished pictures is the count the class is about; the bean is changed in memory
        // here and written by the next line.
        GreenDaoUtils.queryUserPropertyBean().setPic_finished(10);
        GreenDaoUtils.updateUserPropertyBean();
    }

    private static ActivityController<TemplateActivity> open() {
        // setup() takes the screen through create, start and resume with a plain intent to the
        // main screen.
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)).setup();
        // The focus callback is invoked directly, as the window manager would do once the window
        // gains focus.
        controller.get().onWindowFocusChanged(true);
        return controller;
    }

    /** The app's static start flag outlives a test in this process: leave it as a new start. */
    @After
    public void leaveFresh() {
        PaintByNumberApplication.startupChecked = false;
    }

    @Test
    public void rateUsShowsOnceAndFiveStarsOpenTheMarket() throws Exception {
        ActivityController<TemplateActivity> controller = open();
        // Polls through the shared helper until the newest popup is a showing PromoPopup; other
        // popups may come first.
        await(() -> popup() instanceof PromoPopup && popup().isShowing());
        PromoPopup rate = (PromoPopup) popup();
        assertTrue(rate.isShowing());

        // Confirm without stars only shows the hint; five stars go to the market.
        rate.mRateUsConfirmTv.performClick();
        // Without a star picked, confirming only reveals the no-star hint group and keeps the
        // window open.
        assertEquals(View.VISIBLE, rate.mGroupNotStar.getVisibility());
        assertTrue(rate.isShowing());
        rate.getContentView().findViewById(R.id.rateus_start5).performClick();
        rate.mRateUsConfirmTv.performClick();
        assertFalse(rate.isShowing());
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other screens may have been started before the market; their intents are drained until
        // the first ACTION_VIEW one. If none is found, market is null and the next line fails.
        while (market != null && !Intent.ACTION_VIEW.equals(market.getAction())) {
            market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(market.getData().toString().startsWith("market://details?id="));

        // Asked once: the next start shows it no more.
        controller.pause().stop().destroy();
        open();
        // The condition never holds, so this only lets time pass, giving a second rating window
        // the chance to appear.
        await(() -> false);
        assertFalse(AppPreferences.getShowRateUsWindow(RuntimeEnvironment.getApplication()));
        // Either the newest popup is still the old, closed window, or it is some other kind: no
        // new rating window was shown.
        assertTrue(popup() == rate || !(popup() instanceof PromoPopup));
    }
}
