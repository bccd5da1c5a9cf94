package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import com.obtetro.coloringbynumber.PaintByNumberApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

import popup.BonusPopup;
import popup.GiftPopup;
import popup.RatingPopup;
import server.AppServerRule;

/** A colorbynumber link opened while the main screen runs unhides bonus pictures. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkBonusTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /** A fresh process; frames come as the clock moves, so endless animations don't stall idling. */
    @Before
    public void freshStart() {
        PaintByNumberApplication.startupChecked = false;
        ShadowChoreographer.setPaused(true);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("paintbynumber://colorbynumber?" + query));
    }

    private static ActivityController<TemplateActivity> mainScreen() throws InterruptedException {
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)).setup();
        await(() -> !GreenDaoUtils.queryAllBonusImg().isEmpty());
        // As first downloaded: hidden (the database outlives a test in this process).
        ImgInfo bonus = GreenDaoUtils.queryBonus(1).get(0);
        bonus.setIsHide(true);
        GreenDaoUtils.updateTemplate(bonus);
        return controller;
    }

    /** The app's static start flag outlives a test in this process: leave it as a new start. */
    @After
    public void leaveFresh() {
        PaintByNumberApplication.startupChecked = false;
    }

    @Test
    public void bonusLinksUnhidePicturesOnceAndShowTheirPopups() throws Exception {
        ActivityController<TemplateActivity> controller = mainScreen();
        assertTrue(GreenDaoUtils.queryBonus(1).get(0).getIsHide());

        // An id no hidden bonus has: the plain bonus popup, nothing unhidden.
        controller.newIntent(link("bonusType=pic&bonusId=99"));
        await(() -> popup() instanceof BonusPopup && popup().isShowing());
        assertTrue(popup().isShowing());
        assertTrue(GreenDaoUtils.queryBonus(1).get(0).getIsHide());
        popup().dismiss();

        // The bonus id: the picture is unhidden and the gift popup counts it.
        controller.newIntent(link("bonusType=pic&bonusId=1"));
        await(() -> popup() instanceof GiftPopup && popup().isShowing());
        GiftPopup gift = (GiftPopup) popup();
        assertTrue(gift.isShowing());
        assertEquals("1", gift.mCountTv.getText().toString());
        assertFalse(GreenDaoUtils.queryBonus(1).get(0).getIsHide());
        gift.dismiss();

        // allpic with nothing hidden left: the bonus popup again.
        controller.newIntent(link("bonusType=allpic"));
        await(() -> popup() instanceof BonusPopup && popup().isShowing());
        assertTrue(popup().isShowing());
        popup().dismiss();

        // The join-us gift is given once (rating popup), then the bonus popup.
        controller.newIntent(link("bonusType=gift"));
        await(() -> popup() instanceof RatingPopup && popup().isShowing());
        assertTrue(popup().isShowing());
        popup().dismiss();
        controller.newIntent(link("bonusType=gift"));
        await(() -> popup() instanceof BonusPopup && popup().isShowing());
        assertTrue(popup().isShowing());
    }
}
