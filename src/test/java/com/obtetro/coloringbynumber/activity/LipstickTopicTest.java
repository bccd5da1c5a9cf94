/*
 * Checks the lipstick topic screen under Robolectric, from launch to return. Two templates of the
 * topic's type id are stored, and the screen is started through LipstickActivity.start from a
 * plain host activity. The test then reads the list, taps a row, the coupon button and back. Every
 * started intent is read from the activity shadows, so nothing really opens. The back tap must
 * finish the screen with result code 111.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.LipstickAdapter;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.LipstickMultipleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LipstickTopicTest {

    /**
     * Builds an unsaved template of the topic's type id, and the test inserts it. Weights are 2
     * for lip_a and 1 for lip_b, and the test expects lip_a as the first data item.
     */
    static ImgInfo template(long id, String name, int weight) {
        ImgInfo info = new ImgInfo();
        info.id = id;
        info.setName(name);
        info.setTypeId("20190610BusinessTopic");
        info.setWeight(weight);
        info.setSignature("1");
        return info;
    }

    @Test
    public void topicListsItsTemplatesOpensThemAndReturns111() {
        GreenDaoUtils.insertTemplate(Arrays.asList(template(7001, "lip_a", 2), template(7002, "lip_b", 1)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LipstickActivity.start(host);
        // start launches for a result, so the intent is taken from the host's started-for-result
        // record and then used to build the real screen.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        LipstickActivity activity = Robolectric.buildActivity(LipstickActivity.class, started).setup().get();
        // Drains the main looper so that work posted during setup has run before the adapter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recycler = activity.findViewById(R.id.lipstick_recycler);
        LipstickAdapter adapter = (LipstickAdapter) recycler.getAdapter();
        // getData holds just the two templates, while the row for the first of them sits at
        // adapter position 1.
        assertEquals(2, adapter.getData().size());
        assertEquals("lip_a", ((LipstickMultipleItem) adapter.getData().get(0)).imgInfo.getName());

        // the first row after the header
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_lipstick_img).performClick();
        Intent paint = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicNewToolActivity.class.getName(), paint.getComponent().getClassName());
        // The template id travels as the long extra svg_path; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(7001L, paint.getLongExtra("svg_path", -1));

        activity.findViewById(R.id.lipstick_coupon).performClick();
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), coupon.getComponent().getClassName());
        assertTrue(coupon.getStringExtra(WebViewActivity.EXTRA_URL).contains("promocard"));

        activity.findViewById(R.id.lipstick_back).performClick();
        assertTrue(activity.isFinishing());
        // 111 is the result code the host that started this screen for a result would receive.
        assertEquals(111, shadowOf(activity).getResultCode());
    }
}
