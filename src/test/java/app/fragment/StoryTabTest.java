/*
 * Opens the main screen against the AppServerRule server, switches the view pager to page 1 and
 * waits for the story list to fill. The test then checks that tapping the first story starts
 * StoryActivity with that story's JSON address, and that a 1021 event posted on the EventBus marks
 * one role's picture finished on the cover. settle advances the paused main looper in 200 ms steps
 * with short real sleeps, for up to 60 s, so server replies from background threads get posted.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterStoryCover;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.StoryBannerRefreshBean;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import server.AppServerRule;

/** The story tab lists the server's stories and opens one. */
@RunWith(RobolectricTestRunner.class)
public class StoryTabTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void storyTabListsStoriesOpensOneAndMarksAFinishedRole() throws Exception {
        ShadowChoreographer.setPaused(true);
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().visible().get();
        settle(() -> activity.findViewById(R.id.template_view_pager) != null
                && ((ViewPager) activity.findViewById(R.id.template_view_pager)).getAdapter() != null);
        ((ViewPager) activity.findViewById(R.id.template_view_pager)).setCurrentItem(1);
        // More than one child means the header and at least one story row are laid out.
        settle(() -> activity.findViewById(R.id.list_story) != null
                && ((RecyclerView) activity.findViewById(R.id.list_story)).getChildCount() > 1);
        RecyclerView list = activity.findViewById(R.id.list_story);
        AdapterStoryCover adapter = (AdapterStoryCover) list.getAdapter();
        StoryCover.StoryBean story = adapter.getData().get(0);
        assertEquals("topic_story1", story.getId());

        // Story rows come after the adapter's header views, so getHeaderLayoutCount is the
        // position of the first story.
        list.getChildAt(adapter.getHeaderLayoutCount()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), next.getComponent().getClassName());
        // The SERVER_URL system property holds the server's base address, and the story's JSON
        // path is appended to it.
        assertEquals(System.getProperty("SERVER_URL") + "/resource/story/story1.json", next.getStringExtra("extra_story_url"));

        // The story page reports a finished picture (1021): its role is marked on the cover.
        EventBus.getDefault().post(new MessageEvent<>(1021, new StoryBannerRefreshBean("TOPIC_STORY1", "t_story1_bird")));
        assertTrue(story.getRoleItems().get(1).isPicFinish);
        assertEquals(false, story.getRoleItems().get(0).isPicFinish);
    }

    static void settle(BooleanSupplier done) throws InterruptedException {
        // Waits up to 60 s of real time, advancing the looper 200 ms and sleeping 50 ms each pass,
        // then asserts the condition.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
