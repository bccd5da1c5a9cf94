package app.home;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PromotionBean;
import com.obtetro.coloringbynumber.tools.SPFPromotionUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

import app.popup.BestWeekPopup;
import app.prefs.ReminderPrefs;
import popup.WelcomePopup;
import server.AppServerRule;

/** With the home popup switched on by the remote config, it shows once a day. */
@RunWith(RobolectricTestRunner.class)
public class HomeDailyPopupTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /** A fresh process; frames come as the clock moves, so endless animations don't stall idling. */
    @Before
    public void freshStart() {
        PaintByNumberApplication.startupChecked = false;
        ShadowChoreographer.setPaused(true);
    }

    private static PopupWindow openMainScreen() throws InterruptedException {
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)).setup();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        controller.pause().stop().destroy();
        return popup;
    }

    /** The stored user (the database outlives a test in this process). */
    private static void user(int openDays, int finished) {
        GreenDaoUtils.queryUserPropertyBean().setOpen_day(openDays);
        GreenDaoUtils.queryUserPropertyBean().setPic_finished(finished);
        GreenDaoUtils.updateUserPropertyBean();
    }

    /** The app's static start flag outlives a test in this process: leave it as a new start. */
    @After
    public void leaveFresh() {
        PaintByNumberApplication.startupChecked = false;
    }

    @Test
    public void joinUsComesFirstAndOnlyOnce() throws Exception {
        PromotionBean promotion = new PromotionBean();
        promotion.home_popup_enabled = true;
        SPFPromotionUtils.initPromotionConfig(RuntimeEnvironment.getApplication(), promotion);
        user(3, 2);

        PopupWindow welcome = openMainScreen();
        assertTrue(welcome instanceof WelcomePopup);
        // Shown once; later starts go back to the daily popup.
        assertTrue(openMainScreen() instanceof BestWeekPopup);
        user(1, 0);
    }

    @Test
    public void homePopupShowsOnceOnANewDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PromotionBean promotion = new PromotionBean();
        promotion.home_popup_enabled = true;
        SPFPromotionUtils.initPromotionConfig(context, promotion);
        user(1, 0);

        PopupWindow first = openMainScreen();
        assertTrue(first instanceof BestWeekPopup);

        // Same day: no second popup.
        assertSame(first, openMainScreen());

        // The next day it shows again.
        ReminderPrefs.setLastPopupDate(context, "2000-01-01");
        PopupWindow next = openMainScreen();
        assertTrue(next instanceof BestWeekPopup && next != first);
    }
}
