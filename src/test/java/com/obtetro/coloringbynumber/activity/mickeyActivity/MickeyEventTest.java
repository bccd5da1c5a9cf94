/*
 * Opens MickeyActivity after setting the open day and walks the first level's tasks against the
 * test server. A gift tap before the tasks are done gives nothing. The shop task opens
 * WebViewActivity and counts as done once the activity comes back to the foreground. Claiming the
 * task reward adds one edit hint and the level gift adds three more, while a second gift tap adds
 * none. level wraps an adapter row in IpState to read task statuses, and child idles and then
 * returns a view inside a bound row.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.tools.SPFTopicUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class MickeyEventTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /**
     * Runs up to 100 rounds of 50 ms looper time plus a 50 ms real sleep, then idles once more. A
     * timeout does not fail here; the next assertion does.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles 100 ms first so pending adapter changes are bound. The assertion fails with a clear
     * message when the row is not laid out, instead of a NullPointerException on itemView.
     */
    static View child(RecyclerView recycler, int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView.findViewById(id);
    }

    /**
     * Builds a new wrapper from the adapter's current item on each call, so a status read after a
     * refresh sees fresh data. Position 1 is the first level, right after the header.
     */
    static IpState level(RecyclerView recycler, int position) {
        return new IpState(((AdapterMickeyIp) recycler.getAdapter()).getItem(position));
    }

    /**
     * By the test's assertions, a task status is 0 before the task is done, 1 when done and
     * unclaimed, and 2 once its reward is claimed.
     */
    static class IpState {
        final MickeyIpMultipleItem item;

        IpState(MickeyIpMultipleItem item) {
            this.item = item;
        }

        int task(int i) {
            return item.getLevelData().core_task.get(i).status;
        }
    }

    @Test
    public void levelsListedTasksDoneAndAClaimedGiftAddsTools() {
        // Set before the activity is built, so the screen's first load already sees the open day.
        SPFTopicUtils.setOpenDay();
        Intent intent = new Intent().putExtra("enterLocation", "button_A");
        ActivityController<MickeyActivity> controller = Robolectric.buildActivity(MickeyActivity.class, intent).setup();
        MickeyActivity activity = controller.get();
        RecyclerView recycler = activity.findViewById(R.id.mickey_recycler);
        await(() -> recycler.getAdapter() != null);
        // header, two levels, footer
        assertEquals(4, recycler.getAdapter().getItemCount());
        // Task 0 starts done and unclaimed; task 1, the shop task, starts not done.
        assertEquals(1, level(recycler, 1).task(0));
        assertEquals(0, level(recycler, 1).task(1));

        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        // A gift is not given before the level's tasks are done.
        child(recycler, 1, R.id.iv_gift).performClick();
        assertEquals(hints, GreenDaoUtils.queryAppInfoBean().getEditHintCount());

        // The shop task opens the shop page; back on the page it counts as done.
        child(recycler, 1, R.id.tv_step_2_btn).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // Walks the activity through pause, stop, restart, start and resume, as returning from the
        // shop page would, and this return is what marks the shop task done.
        controller.pause().stop().restart().start().resume();
        // rewardStatus turning 1 is the sign that the level's tasks are now all done and the gift
        // can be claimed; after the claim it becomes 2.
        await(() -> level(recycler, 1).item.getLevelData().rewardStatus == 1);
        assertEquals(1, level(recycler, 1).task(1));

        // A done task's reward: one tool; the level gift: three more.
        child(recycler, 1, R.id.tv_step_1_btn).performClick();
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals(2, level(recycler, 1).task(0));
        child(recycler, 1, R.id.iv_gift).performClick();
        assertEquals(hints + 4, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        assertEquals(2, level(recycler, 1).item.getLevelData().rewardStatus);
        // Claimed once only.
        child(recycler, 1, R.id.iv_gift).performClick();
        assertEquals(hints + 4, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        // Nothing was started after the shop page, so none of the task or gift taps opened a
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
