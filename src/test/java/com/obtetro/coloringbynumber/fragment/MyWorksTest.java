/*
 * Exercises the my-works tab of TemplateActivity with works written straight to the database and
 * the files dir. The unfinished list's popup continues, restarts and deletes works. The finished
 * grid opens the share overlay, and its popup saves, shares, restarts and deletes. The themes
 * sub-tab opens ThemeActivity. paint seeds a template, a work row and a thumbnail; openMyWorks
 * builds the main screen and selects tab index 3; list and tapItem lay out a recycler before rows
 * are looked up; finishedTab shows page 1; finishedPopup and popupView reach the popup that is
 * showing. Each test runs with RxJava's io scheduler replaced by trampoline and with the
 * choreographer paused.
 */
package com.obtetro.coloringbynumber.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment.UserWorkCompleteFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.AppServerRule;

/** The my-works tab of the main screen, with works stored as the painter stores them. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Before
    public void trampoline() {
        // With trampoline, io work runs on the calling thread, so database and file work finishes
        // inside the click or idle that started it, and the assertions that follow see its result.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Frames (the main screen's looping animations) come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void reset() {
        // Restores RxJava's default schedulers so the handler does not carry over into other
        // tests.
        RxJavaPlugins.reset();
    }

    /** A template row and, as PathViewPro.saveProgress leaves them, its work row and thumbnail file. */
    static UserWork paint(long id, float progress, boolean finished) throws Exception {
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.id = id;
        imgInfo.name = "work" + id;
        imgInfo.typeId = "1";
        imgInfo.paintProgress = progress;
        imgInfo.isPainted = finished ? 2 : 1;
        GreenDaoUtils.insertTemplate(imgInfo);
        // The work file name depends on the getNewUser220 preference, so it is built by the app's
        // own helper. The thumbnail file is that name with paint appended.
        String fileName = AppUtils.getWorkFileName(AppPreferences.getNewUser220(), imgInfo.name, id);
        File file = new File(PaintByNumberApplication.getInstance().getFilesDir(), fileName + "paint");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 30x30 PNG is enough for the popup to decode into a drawable.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserWork work = new UserWork();
        work.svgFileName = imgInfo.name;
        work.imgInfoId = id;
        // "[1,2]" is checked later, when Continue opens the painter, to show that the saved path
        // JSON comes back unchanged.
        work.paintPathJson = "[1,2]";
        work.typeId = "1";
        work.templateType = "normal";
        work.signature = String.valueOf(id);
        // Adding the id to the current time makes a later-seeded work sort as newer; for example,
        // work104 comes ahead of work103 in the finished grid.
        work.paintTime = System.currentTimeMillis() + id;
        work.paintProgress = progress;
        work.isFinished = finished ? 1 : 0;
        work.needSave = true;
        GreenDaoUtils.insertUserWork(work);
        // Returns the row as read back from the database rather than the object built here.
        return GreenDaoUtils.queryUserWorkByName(imgInfo.name);
    }

    static TemplateActivity openMyWorks() {
        PaintByNumberApplication.startupChecked = true;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        idle();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(3).select();
        // Idles after selecting tab index 3 so the user library fragment and its lists exist
        // before callers look them up.
        idle();
        return activity;
    }

    static void idle() {
        // Advances the looper clock by one second; with the choreographer paused, frames advance
        // only along with this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static RecyclerView list(TemplateActivity activity, int id) {
        View root = TemplateActivity.getUserLibraryFragment(activity).getView();
        RecyclerView rv = root.findViewById(id);
        // Measured and laid out at 1080x1920 so the recycler binds view holders, which the row
        // lookups and clicks need.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The finished sub-tab, shown. */
    static UserWorkCompleteFragment finishedTab(TemplateActivity activity) {
        ViewPager pager = TemplateActivity.getUserLibraryFragment(activity).getView().findViewById(R.id.user_library_pager);
        // Switches to page 1 without animation, so the page is current after one idle.
        pager.setCurrentItem(1, false);
        idle();
        // instantiateItem returns the pager's fragment for page 1, which setCurrentItem has just
        // created.
        return (UserWorkCompleteFragment) pager.getAdapter().instantiateItem(pager, 1);
    }

    /** A tap on the finished grid selects the work; the popup then opens as the fragment opens it. */
    static View finishedPopup(UserWorkCompleteFragment complete, int position) throws Exception {
        Thread.sleep(900); // the grid drops taps within 800 ms of the last
        tapItem(complete.recyclerView, position);
        // showPopWindow is not public, so it is called by reflection once the tap has selected the
        // work.
        Method show = UserWorkCompleteFragment.class.getDeclaredMethod("showPopWindow");
        show.setAccessible(true);
        show.invoke(complete);
        idle();
        return popupView();
    }

    static View popupView() {
        // Takes the last popup the application showed and fails if it has already closed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    static void tapItem(RecyclerView rv, int position) {
        // Laid out again before every tap, because removals and reloads change which rows are
        // bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void unfinishedWorksContinueRestartAndDelete() throws Exception {
        // Work 101 is stored before the tab opens, while 102 and 103 are stored after it and reach
        // the list only through the event.
        paint(101, 20f, false);
        TemplateActivity activity = openMyWorks();
        // Works saved while the tab is open show on the event the painter posts after a save.
        paint(102, 40f, false);
        paint(103, 100f, true);
        EventBus.getDefault().post(new MessageEvent<>(1000));
        idle();
        RecyclerView unfinished = list(activity, R.id.user_work_rv);
        // Only the unfinished works, 101 and 102, are in this list; the finished 103 belongs to
        // the finished tab.
        assertEquals(2, ((AdapterUserWork) unfinished.getAdapter()).getData().size());

        // Continue: the painter opens the work with its saved progress.
        tapItem(unfinished, 0);
        View popup = popupView();
        popup.findViewById(R.id.tv_continue).performClick();
        Intent painter = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), painter.getComponent().getClassName());
        // Row 0 is work 102, the one painted most recently, since paintTime grows with the id.
        assertEquals(102L, painter.getLongExtra("svg_path", -1));
        // svg_name names the work row, and that row's path JSON must still be the seeded "[1,2]".
        assertEquals("[1,2]", GreenDaoUtils.queryUserWorkByName(painter.getStringExtra("svg_name")).paintPathJson);
        // A work whose thumbnail file is gone shows no picture in the popup, not the last one shown.
        assertNotNull(((ImageView) popup.findViewById(R.id.id_img)).getDrawable());
        // Removes work 101's thumbnail file; row 1 is work 101.
        new File(activity.getFilesDir(), AppUtils.getWorkFileName(AppPreferences.getNewUser220(), "work101", 101) + "paint").delete();
        tapItem(unfinished, 1);
        idle();
        // The popup's image must now be empty instead of keeping work 102's bitmap.
        assertNull(((ImageView) popupView().findViewById(R.id.id_img)).getDrawable());

        // Restart: the work row and its file go, the template is reset, the painter reopens it.
        tapItem(unfinished, 0);
        popup = popupView();
        // Two clicks: the restart button, then its confirm button.
        popup.findViewById(R.id.tv_uw_restart).performClick();
        popup.findViewById(R.id.tv_uw_restart_ok).performClick();
        idle();
        assertNull(GreenDaoUtils.queryUserWorkByName("work102"));
        assertEquals(0, GreenDaoUtils.queryTemplateById(102).isPainted);
        assertFalse(new File(activity.getFilesDir(), AppUtils.getWorkFileName(AppPreferences.getNewUser220(), "work102", 102) + "paint").exists());
        // The reset template is reopened in the painter by its id, 102.
        assertEquals(102L, shadowOf(activity).getNextStartedActivity().getLongExtra("svg_path", -1));
        list(activity, R.id.user_work_rv);
        // The recycler is laid out again after the removal, and the adapter's data then holds only
        // work 101.
        assertEquals(1, ((AdapterUserWork) unfinished.getAdapter()).getData().size());

        // Delete: the row goes and nothing opens; back closes nothing more.
        tapItem(unfinished, 0);
        popup = popupView();
        popup.findViewById(R.id.tv_uw_delete).performClick();
        // The unfinished list confirms deletion with delete_ok, unlike the finished popup's
        // delete_ok_tv.
        popup.findViewById(R.id.delete_ok).performClick();
        idle();
        assertNull(GreenDaoUtils.queryUserWorkByName("work101"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        list(activity, R.id.user_work_rv);
        assertEquals(0, ((AdapterUserWork) unfinished.getAdapter()).getData().size());
        assertFalse(TemplateActivity.getUserLibraryFragment(activity).onBackPressed());
        // The finished work 103 is untouched and still heads the finished grid.
        assertEquals("work103", finishedTab(activity).mAdapter.getData().get(0).svgFileName);
    }

    @Test
    public void finishedWorkOpensTheShareOverlayAndThemesOpenTheirTheme() throws Exception {
        paint(103, 100f, true);
        UserWorkThemeBean theme = new UserWorkThemeBean("http://127.0.0.1/theme/1", "thumb.png", "Spring", 1L);
        // One stored theme gives the themes sub-tab on page 2 exactly one row.
        GreenDaoUtils.insertUserWorkTheme(theme);
        TemplateActivity activity = openMyWorks();
        UserWorkCompleteFragment complete = finishedTab(activity);
        // The fragment's view sits directly in the pager, which is used below to switch to page 2.
        ViewPager pager = (ViewPager) complete.getView().getParent();
        int position = -1;
        for (int i = 0; i < complete.mAdapter.getData().size(); i++) {
            if ("work103".equals(complete.mAdapter.getData().get(i).svgFileName)) {
                position = i;
            }
        }
        // position stays -1 if work103 is not in the grid, and this assertion catches that.
        assertTrue(position >= 0);
        tapItem(complete.recyclerView, position);
        // The share overlay is a fragment added into R.id.fl_fragment, and its presence is all
        // that is checked.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment));

        pager.setCurrentItem(2, false);
        idle();
        RecyclerView themes = list(activity, R.id.recycler_view);
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) themes.getAdapter()).getData().size());
        // Tapping the only theme row starts ThemeActivity.
        tapItem(themes, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void finishedWorkPopupSavesSharesRestartsAndDeletes() throws Exception {
        paint(103, 100f, true);
        paint(104, 100f, true);
        Files.copy(new File("stubs/server/data/svg/cat.svg").toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(),
                (AppPreferences.getNewUser220() ? "104" : "work104") + ".svg").toPath());
        TemplateActivity activity = openMyWorks();
        UserWorkCompleteFragment complete = finishedTab(activity);
        // work104 comes first because its paintTime is later.
        assertEquals("work104", complete.mAdapter.getData().get(0).svgFileName);
        View popup = finishedPopup(complete, 0);
        // The share view must have loaded the template bitmap from the copied SVG.
        assertNotNull(complete.mPopWindow.mSharePathView.getTemplateBitmap());

        // Save asks for the storage permission first and saves nothing until it is granted.
        popup.findViewById(R.id.tv_uw_save).performClick();
        // The request is recorded with code 333 and goes out as a REQUEST_PERMISSIONS activity
        // start. That start is consumed here, so the later getNextStartedActivity calls see only
        // painter starts.
        assertEquals(333, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(complete.mPopWindow.mIsSavingVideo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the second save click starts the saving.
        popup.findViewById(R.id.tv_uw_save).performClick();
        // While the picture and its time-lapse are saved back is held; the encoder's report (an
        // error here, see the README) ends the saving.
        assertTrue(TemplateActivity.getUserLibraryFragment(activity).onBackPressed());
        assertTrue(complete.mPopWindow.isShowing());
        idle();
        // Polls up to 50 times, with a 100 ms real sleep and one second of looper time each, until
        // the saving flag clears.
        for (int i = 0; i < 50 && complete.mPopWindow.mIsSavingVideo; i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(complete.mPopWindow.mIsSavingVideo);

        // Share closes the popup and opens the work in the painter, where it is shared.
        popup.findViewById(R.id.tv_share).performClick();
        assertFalse(complete.mPopWindow.isShowing());
        Intent painter = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), painter.getComponent().getClassName());
        // Share reopens work 104 in the painter by its id.
        assertEquals(104L, painter.getLongExtra("svg_path", -1));

        // Restart: the work row and its file go, the template is reset, the painter reopens it.
        popup = finishedPopup(complete, 0);
        popup.findViewById(R.id.tv_uw_restart).performClick();
        popup.findViewById(R.id.tv_uw_restart_ok).performClick();
        idle();
        assertNull(GreenDaoUtils.queryUserWorkByName("work104"));
        assertEquals(0, GreenDaoUtils.queryTemplateById(104).isPainted);
        assertFalse(new File(activity.getFilesDir(), AppUtils.getWorkFileName(AppPreferences.getNewUser220(), "work104", 104) + "paint").exists());
        assertEquals(104L, shadowOf(activity).getNextStartedActivity().getLongExtra("svg_path", -1));
        // Only work 103 is left in the grid.
        assertEquals(1, complete.mAdapter.getData().size());

        // Delete: the row goes, the template is reset and nothing opens.
        popup = finishedPopup(complete, 0);
        popup.findViewById(R.id.tv_uw_delete).performClick();
        // The finished popup confirms deletion with delete_ok_tv, not with the unfinished list's
        // delete_ok.
        popup.findViewById(R.id.delete_ok_tv).performClick();
        idle();
        assertNull(GreenDaoUtils.queryUserWorkByName("work103"));
        assertEquals(0, GreenDaoUtils.queryTemplateById(103).isPainted);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the delete the grid is empty, and no painter was started.
        assertEquals(0, complete.mAdapter.getData().size());
    }
}
