/*
 * Checks that YumiAdUtils.loadBanner, given an activity and a container, calls its success
 * callback once and its failure callback never, once the main looper has idled. The two booleans
 * are passed as they stand; only the callback outcome is fixed here.
 */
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

    /** The Yumi banner's exposure reaches the caller's success callback, on the caller's thread. */
    @Test
    public void bannerExposureReachesTheSuccessCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        new YumiAdUtils().loadBanner(activity, new FrameLayout(activity), false, true,
                () -> heard.add("exposed"), () -> heard.add("failed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exposed"), heard);
    }
}
