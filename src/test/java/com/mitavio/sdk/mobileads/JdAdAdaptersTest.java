/*
 * Runs the app's ad flow with JD as the only network the mediation stub loads, chosen through the
 * stub.ads.networks system property. One test goes in order. AdManager.init registers a listener
 * that records shown and closed events. The splash activity shows a JD splash and opens
 * TemplateActivity, and an interstitial reports shown then closed. Finally AdController puts a
 * banner into a fresh container. The main looper is idled before each check so posted work has
 * run.
 */
package com.mitavio.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.SplashAdActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.priletec.ads.AdController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ads.AdListener;
import ads.AdManager;

/** With JD as the mediation's only network, the app's ads come from the JdAd* adapters. */
@RunWith(RobolectricTestRunner.class)
public class JdAdAdaptersTest {

    static {
        // Set when the class loads, before the test runs; nothing in this class clears it, so it
        // stays for the rest of the JVM.
        System.setProperty("stub.ads.networks", "JdAd");
    }

    @Test
    public void splashInterstitialAndBannerComeThroughTheJdAdapters() {
        // The app sets the ads up at its start, before the splash screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        AdManager.init(activity, new AdListener() {
            @Override
            public void onAdShowed(AdType type, AdPlatform platform) {
                heard.add(type + " shown");
            }

            @Override
            public void onAdClosed(AdType type, AdPlatform platform) {
                heard.add(type + " closed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // Cold start: the splash screen shows JD's splash (JdAdSplash), then opens the main screen.
        ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class).create();
        SplashAdActivity splash = controller.get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        List<View> shown = new ArrayList<>();
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first view added to the splash container is a TextView reading "Ad", the JD splash
        // in this setup.
        assertEquals("Ad", ((TextView) shown.get(0)).getText().toString());
        assertEquals(TemplateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // An interstitial through JdAdAdapter reaches the screen's listener.
        AdManager.showAd(activity, AdType.INTERSTITIAL, "inter");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two events reach the listener, in this order, each named by the AdType constant.
        assertEquals(List.of("INTERSTITIAL shown", "INTERSTITIAL closed"), heard);

        // The banner through JdAdBanner.
        FrameLayout banner = new FrameLayout(activity);
        // The null second argument is passed as it stands; the banner is then the first child of
        // the fresh FrameLayout.
        AdController.instance().showBanner(activity, null, banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }
}
