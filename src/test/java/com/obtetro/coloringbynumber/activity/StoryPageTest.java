/*
 * Opens a story's page from a story JSON on the test server and waits until its list holds three
 * items. Clicking the fish opens the painting screen in story and theme mode. The test then marks
 * the fish as painted in the database and sends the page the intent it gets back from painting.
 * The page's view model is then expected to mark the fish's role finished and unlock the bird,
 * both on screen and in storage. settle drives the main looper against a wall-clock deadline,
 * because server replies arrive on background threads.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterStory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.AppServerRule;
import viewmodel.StoryViewModel;

/** A story's page lists its pictures, opens one in story mode, and marks it once painted. */
@RunWith(RobolectricTestRunner.class)
public class StoryPageTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void storyPageOpensAPictureInStoryModeAndMarksItOnReturn() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The story URL is built from the SERVER_URL system property, which points at the server
        // the class rule runs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class)
                .putExtra("extra_story_url", System.getProperty("SERVER_URL") + "/resource/story/story1.json");
        ActivityController<StoryActivity> controller = Robolectric.buildActivity(StoryActivity.class, intent).setup().visible();
        StoryActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.story_rl);
        // All three items must be bound and more than two child views laid out before any item
        // view can be fetched.
        settle(() -> list.getAdapter() != null && ((AdapterStory) list.getAdapter()).getData().size() == 3 && list.getChildCount() > 2);
        AdapterStory adapter = (AdapterStory) list.getAdapter();
        assertEquals("t_story1_fish", adapter.getData().get(1).imgInfo.getName());
        assertEquals("t_story1_bird", adapter.getData().get(2).imgInfo.getName());

        // getViewByPosition counts header views, so data index 1 is offset by the header count.
        adapter.getViewByPosition(list, 1 + adapter.getHeaderLayoutCount(), R.id.cv_item).performClick();
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent paint = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
        // In story mode svg_path carries the template's numeric id, so it is read as a long.
        assertEquals(6001L, paint.getLongExtra("svg_path", 0));
        assertTrue(paint.getBooleanExtra("is_story", false) && paint.getBooleanExtra("type_theme", false));

        // The painter stores the finished picture and comes back with its name (its exit in story mode).
        ImgInfo fish = GreenDaoUtils.queryTemplate("t_story1_fish");
        // 2 is the painted state that a finished picture is stored with, as PaintOnePictureTest
        // checks after Next.
        fish.setIsPainted(2);
        GreenDaoUtils.updateTemplate(fish);
        // The same extras the painting screen sends back after a picture, delivered through
        // onNewIntent on the running page.
        controller.newIntent(new Intent(activity, StoryActivity.class)
                .putExtra("svg_path", "t_story1_fish").putExtra("change_template_color", true));
        // The role items are taken from the view model's current story data, so the checks read
        // the objects the page updates.
        List<RoleItemsBean> roles = ViewModelProviders.of(activity).get(StoryViewModel.class)
                .storyData.getValue().themeBean.extra.roleItems;
        settle(() -> roles.get(0).isPicFinish);
        // Only the returned picture's role is finished; the bird's stays unfinished.
        assertFalse(roles.get(1).isPicFinish);
        assertEquals(2, adapter.getData().get(1).imgInfo.getIsPainted());
        // The fish names the bird as its relation: finishing it unlocks the bird, stored and shown.
        settle(() -> adapter.getData().get(2).imgInfo.getIsSubscriptionUsed() == 1);
        assertEquals(1, GreenDaoUtils.queryTemplate("t_story1_bird").getIsSubscriptionUsed());
    }

    /**
     * Each round advances the looper 200 ms and sleeps 50 ms of real time, until the condition
     * holds or 60 s of wall clock pass. The final assert fails the test on timeout.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
