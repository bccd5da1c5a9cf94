/*
 * Drives the main screen under Robolectric against the test server of the class rule: the splash
 * hand-off, the category tabs, the back key, opening pictures, the banner, and the discover and
 * bonus tabs. Every test starts from openMain, which builds TemplateActivity and runs settle until
 * the server's categories have replaced the defaults and the All tab's grid has data. allTab and
 * grid reach into the main fragment's child fragments for that grid, and lock turns its second
 * picture into a reward picture. Frames are paused before each test so that looper idling is not
 * held up by animations.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.SplashActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import app.prefs.AppPreferences;
import app.prefs.GameConfigSpf;
import library.ItemFactory;
import server.AppServerRule;

/** The main screen from the launcher: its tabs, the home library filled from the server, and what a tap does. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // With the choreographer paused, frames come only as the looper clock is moved, so idleFor
        // returns even while animations run.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void launcherOpensMainScreenWithServerCategories() throws Exception {
        // The splash starts TemplateActivity and finishes itself; its started intent then builds
        // the main screen, as on a launcher start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TemplateActivity activity = openMain(next);
        // startupChecked is a static field, so it keeps this value for later tests in the same
        // process.
        assertTrue(PaintByNumberApplication.startupChecked);
        // The category titles come from every TextView under the tab layout, each followed by |.
        // They are also the failure message, so a miss shows what was there.
        assertEquals(4, TemplateActivity.getBottomTab(activity).getTabCount());
        String titles = texts(activity.findViewById(R.id.template_tab_layout));
        assertTrue(titles, titles.contains("精选") && titles.contains("动物") && titles.contains("抽象"));
        assertTrue(grid(activity).getData().size() > 0);
    }

    @Test
    public void backOnMainScreenClosesRewardDialogThenAsksToQuit() throws Exception {
        TemplateActivity activity = openMain(null);
        ImgInfo locked = lock(grid(activity));
        TemplateActivity.getMainFragment(activity).showRewardForTemplate(locked);

        // The first back key is consumed by closing the reward dialog. The fragment then has
        // nothing left to handle, and no Dialog was recorded as shown.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(TemplateActivity.getMainFragment(activity).handleBackPressed());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // With nothing left to close, the second back key shows the quit AlertDialog; its negative
        // button is pressed and idle lets the dismissal run.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(context.getString(R.string.quit_msg), ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(quit.isShowing());
    }

    @Test
    public void freeTemplateOpensPainterAndLockedOneOffersReward() throws Exception {
        TemplateActivity activity = openMain(null);
        RecyclerView recycler = allTab(activity).mRecycler;
        BaseQuickAdapter<ImgInfo, ?> adapter = grid(activity);
        // Waits for at least two children, because the test taps child 0 and later child 1.
        settle(() -> recycler.getChildCount() > 1);
        ImgInfo free = adapter.getData().get(0);
        // Child 0 is taken to show data item 0, and the painter must be started with that
        // picture's id in the svg_path extra.
        recycler.getChildAt(0).performClick();
        Intent paint = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals((long) free.getId(), paint.getLongExtra("svg_path", 0));

        ImgInfo locked = lock(adapter);
        // A second tap within 800 ms is ignored.
        Thread.sleep(1000);
        idle();
        recycler.getChildAt(1).performClick();
        idle();
        // The tap on child 1 must start no activity, because its picture now has sale type 2.
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        // The reward dialog is up: back closes it.
        assertTrue(TemplateActivity.getMainFragment(activity).handleBackPressed());
    }

    @Test
    public void themeBannerOpensTheme() throws Exception {
        // Stores the banner JSON before the screen opens. It has a single themeDetail entry whose
        // themeUrl points at the test server, and the click must carry that URL in the started
        // intent's extras.
        String theme = SERVER_URL() + "/resource/theme/spring.json";
        AppPreferences.setBannerJson(context, "{\"banner\":{\"new_default\":[{\"type\":\"themeDetail\",\"themeUrl\":\""
                + theme + "\",\"bannerUrl\":\"b.png\"}]}}");
        TemplateActivity activity = openMain(null);
        // The banner's first child is taken to be its pager, and the pager's first child the one
        // banner page.
        ViewGroup pager = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.social_banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString().contains(theme));
    }

    @Test
    public void discoverAndBonusTabsListServerContent() throws Exception {
        // Turns the bonus fragment on before the screen opens; the test expects it at tab index 2.
        GameConfigSpf.setShowBonusFragment(true);
        TemplateActivity activity = openMain(null);
        String titles = texts(activity.findViewById(R.id.template_tab_layout));
        assertTrue(titles, titles.contains(context.getString(R.string.type_100)));
        TabLayout tabs = activity.findViewById(R.id.template_tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView discover = activity.findViewById(R.id.discover_recycler);
        // Tab 1 is taken to be discover, and its list must receive items from the server.
        settle(() -> discover.getAdapter() != null && discover.getAdapter().getItemCount() > 0);

        // The server's bonus pictures are stored hidden: the tab shows the empty view until one is unlocked.
        tabs.getTabAt(2).select();
        // Waits until the server's bonus pictures are in the database, then asks the main fragment
        // to refresh its bonus tab from it.
        settle(() -> GreenDaoUtils.queryTemplateByTypeId("type_bonus").size() > 0);
        TemplateActivity.getMainFragment(activity).notifyBonusFragments();
        settle(() -> activity.findViewById(R.id.social_bonus_claim_dy_tv) != null);
        RecyclerView bonus = activity.findViewById(R.id.template_bonus);
        assertEquals(0, ((BaseQuickAdapter<?, ?>) bonus.getAdapter()).getData().size());

        // Unhides one stored bonus picture and refreshes again; the list must then hold exactly
        // that picture, named bonus_diamond.
        ImgInfo unlocked = GreenDaoUtils.queryTemplateByTypeId("type_bonus").get(0);
        unlocked.setIsHide(false);
        GreenDaoUtils.updateTemplate(unlocked);
        TemplateActivity.getMainFragment(activity).notifyBonusFragments();
        settle(() -> ((BaseQuickAdapter<?, ?>) bonus.getAdapter()).getData().size() == 1);
        assertEquals("bonus_diamond", ((ImgInfo) ((BaseQuickAdapter<?, ?>) bonus.getAdapter()).getData().get(0)).getName());
    }

    private static String SERVER_URL() {
        // Builds the theme URL only; without the SERVER_URL system property it falls back to this
        // local address.
        return System.getProperty("SERVER_URL", "http://127.0.0.1:8808");
    }

    private TemplateActivity openMain(Intent intent) throws Exception {
        // visible() attaches the decor view to the window, so views are laid out before the tests
        // tap them.
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().visible().get();
        // The fixed default categories show first, the server's replace them.
        settle(() -> !texts(activity.findViewById(R.id.template_tab_layout)).contains("材质")
                && allTab(activity) != null && allTab(activity).mAdapter != null && grid(activity).getData().size() > 0);
        return activity;
    }

    /** The home library's "All" tab now shown. */
    private static ItemFactory allTab(TemplateActivity activity) {
        // Returns null until the main fragment is added, because openMain's condition calls this
        // before then and must not throw.
        if (TemplateActivity.getMainFragment(activity) == null || !TemplateActivity.getMainFragment(activity).isAdded()) {
            return null;
        }
        for (Fragment fragment : TemplateActivity.getMainFragment(activity).getChildFragmentManager().getFragments()) {
            // Exact class comparison, so a subclass of ItemFactory among the child fragments is
            // skipped.
            if (fragment.getClass() == ItemFactory.class) {
                return (ItemFactory) fragment;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<ImgInfo, ?> grid(TemplateActivity activity) {
        // The cast through the wildcard type lets the adapter be typed as holding ImgInfo; because
        // of erasure, nothing is checked at run time.
        return (BaseQuickAdapter<ImgInfo, ?>) (BaseQuickAdapter<?, ?>) allTab(activity).mAdapter;
    }

    /** Makes the grid's second picture a reward picture, as the server would send it. */
    private static ImgInfo lock(BaseQuickAdapter<ImgInfo, ?> adapter) {
        // Uses index 1, so the grid needs at least two items; the same in-memory object is changed
        // and written back.
        ImgInfo info = adapter.getData().get(1);
        info.setSaleType(2);
        GreenDaoUtils.updateTemplate(info);
        return info;
    }

    private static void idle() {
        // Moves the looper clock 300 ms and waits on no condition; this is enough for the short
        // work posted after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds; server replies come on background threads. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 seconds of wall time, advancing the looper 200 ms and sleeping 50 ms
        // between checks so that background replies can arrive. The final assert fails the test if
        // the condition never held.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String texts(View view) {
        // A TextView ends the descent and gives its text plus a | separator. Any other ViewGroup
        // gives its children's texts depth first, so nested tab labels are found.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
