/*
 * Checks the native ad path from payload to screen. PlayableNativeAd turns a JSON AdPayload into a
 * NativeAd, and the NativeAdRender built from a ViewBinder inflates and fills the layout. The
 * NativeEventListener hears the impression. The view is created, rendered and then attached, and
 * the impression is asserted only after it is added to the container.
 */
package com.cysarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysarel.model.AdPayload;
import com.cysarel.nativead.NativeAd;
import com.cysarel.nativead.NativeAdRender;
import com.cysarel.nativead.NativeEventListener;
import com.cysarel.nativead.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdRenderTest {

    /** A native ad renders into its binder's layout, reports one impression once on screen, and a tap opens the store. */
    @Test
    public void nativeAdRendersReportsItsImpressionAndOpensTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayableNativeAd loader = new PlayableNativeAd(activity, "app", "unit");
        // The platform's two-line list item serves as the layout: text1 takes the title, text2 the
        // description, and the trailing zero ids name no view.
        loader.setAdRender(new NativeAdRender(new ViewBinder(android.R.layout.simple_list_item_2,
                android.R.id.text1, android.R.id.text2, 0, 0, 0, 0, 0)));
        // packageName in the payload becomes the id in the store link opened on a click.
        NativeAd ad = loader.createNativeAd(new AdPayload(new JSONObject().put("type", "native")
                .put("title", "Paint more").put("description", "A new game").put("packageName", "com.example.game")));
        List<View> impressed = new ArrayList<>();
        ad.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed(View view) {
                impressed.add(view);
            }

            @Override
            public void onAdClicked(View view) {
            }
        });
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        View adView = ad.createAdView(activity, container);
        ad.renderAdView(adView);
        container.addView(adView);
        assertEquals("Paint more", ((TextView) adView.findViewById(android.R.id.text1)).getText().toString());
        // Exactly one impression, for the ad view itself, once it sits in the visible container.
        assertEquals(List.of(adView), impressed);

        adView.performClick();
        assertEquals("market://details?id=com.example.game",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
