package com.meldevio.yumisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YumiAdUtilsTest {

    /** J53: the one Yumi banner goes into its container and reports its exposure; destroyed, it is gone. */
    @Test
    public void bannerShowsInItsContainerUntilDestroyed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        List<String> heard = new ArrayList<>();
        YumiAdUtils yumi = new YumiAdUtils();
        yumi.loadBanner(activity, container, false, true, () -> heard.add("exposed"), () -> heard.add("failed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exposed"), heard);
        assertEquals(1, container.getChildCount());

        yumi.destroyBanner();
        assertEquals(0, container.getChildCount());
    }
}
