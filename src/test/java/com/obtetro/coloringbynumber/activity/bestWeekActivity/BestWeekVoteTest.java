/*
 * Opens BestWeekActivity against the test server and waits until the list is set and an anonymous
 * token is stored. It then votes by tapping vote buttons on rows and follows the success popup:
 * the plain reward adds one edit hint, and the doubled path adds one for the video and one more on
 * receiving. await drives the main looper while background work finishes, item finds a row in the
 * adapter's data by template id, and tap scrolls that row into view and clicks a child view. The
 * hint count is read from the stored app info before and after each step, so only the differences
 * are checked.
 */
package com.obtetro.coloringbynumber.activity.bestWeekActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.PreViewImageActivity;
import com.obtetro.coloringbynumber.database.BestWeekMultipleItem;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ads.AdManager;
import app.popup.BestWeekVoteSuccessPopup;
import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class BestWeekVoteTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /**
     * Runs up to 100 rounds, each moving the looper clock 50 ms and sleeping 50 ms of real time so
     * network threads can post their results; that is about 5 s at most. It returns quietly on
     * timeout and leaves the next assertion to fail. The final idle runs whatever the last result
     * posted.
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
     * Returns the first row whose template id matches, skipping rows without an imgInfo. It
     * returns null when nothing matches, and tap's indexOf then yields -1.
     */
    static BestWeekMultipleItem item(RecyclerView recycler, long templateId) {
        AdapterBestWeek adapter = (AdapterBestWeek) recycler.getAdapter();
        for (BestWeekMultipleItem item : adapter.getData()) {
            if (item.imgInfo != null && item.imgInfo.getId() == templateId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sleeps 850 ms of real time so taps from the test are spaced apart. It then scrolls and idles
     * so the row is bound before it is looked up. findViewHolderForAdapterPosition returns null
     * for an unbound row, and the click line would then throw.
     */
    static void tap(RecyclerView recycler, long templateId, int id) {
        try {
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        int position = ((AdapterBestWeek) recycler.getAdapter()).getData().indexOf(item(recycler, templateId));
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weekListedVoteCountedAndThePopupGivesAHint() {
        // The splash screen sets the ads up at the start.
        AdManager.init(Robolectric.buildActivity(Activity.class).setup().get(), null);
        BestWeekActivity activity = Robolectric.buildActivity(BestWeekActivity.class,
                new Intent().putExtra("enterLocation", "activeButton")).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.best_recycler);
        // Waits for both conditions, so the votes below start only after the list is set and a
        // non-empty anonymous token is stored.
        await(() -> recycler.getAdapter() != null && !SPFUtils.getAnonymousToken().isEmpty());
        // header, the week's four templates, footer
        assertEquals(6, recycler.getAdapter().getItemCount());
        // Template 1004 starts at 4 likes; one vote must raise it to exactly 5.
        assertEquals(4, item(recycler, 1004).likeNum);

        tap(recycler, 1004, R.id.iv_best_week_vote);
        await(() -> item(recycler, 1004).likeNum == 5);
        assertEquals(5, item(recycler, 1004).likeNum);
        // The vote also sets the stored flag that this week has been voted.
        assertTrue(SPFUtils.getBestWeekIsVote());

        // getLatestPopupWindow returns the last popup the application showed, which here is the
        // one the vote opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof BestWeekVoteSuccessPopup);
        assertTrue(popup.isShowing());
        int hints = GreenDaoUtils.queryAppInfoBean().getEditHintCount();
        popup.getContentView().findViewById(R.id.tv_reward).performClick();
        // One tap on the reward adds exactly one edit hint.
        assertEquals(hints + 1, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        // After one second of looper time the popup must have closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());

        // The next vote's gift, doubled by a reward video: one hint for the video, one on receiving.
        tap(recycler, 1010, R.id.iv_best_week_vote);
        // Template 1010 must reach 8 likes. The same popup object is expected to show again for
        // this second vote.
        await(() -> item(recycler, 1010).likeNum == 8);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_double).performClick();
        // Idling lets the reward-video result reach the popup before the hint count is read,
        // giving hints + 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hints + 2, GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        popup.getContentView().findViewById(R.id.btn_receive_double).performClick();
        assertEquals(hints + 3, GreenDaoUtils.queryAppInfoBean().getEditHintCount());

        // A finished picture opens its preview.
        tap(recycler, 1001, R.id.iv_pic);
        // Tapping the picture of row 1001 starts PreViewImageActivity, which must carry a
        // theme_url extra.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreViewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertNotNull(preview.getStringExtra("theme_url"));
    }
}
