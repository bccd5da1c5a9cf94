/*
 * Runs the first-start tutorial under Robolectric with the novice flag set. The splash hands off
 * to the main screen, whose guide pager is checked and started; that clears the flag and opens
 * NoviceTeachingActivity. The test then walks the teach steps with synthetic touches: a colour
 * tap, a zoom-in pinch, a painting tap, a zoom-out pinch, a drag that must not paint, then taps
 * until the share view shows. pinch builds its two-finger events with pointers, and touchNext maps
 * a region point through the view's private draw matrix before tapping it.
 */
package com.obtetro.coloringbynumber.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.SplashActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.svg.SvgPath;
import com.obtetro.coloringbynumber.view.NovicePathView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import app.fragment.GuideVideoFragment;
import app.prefs.AppPreferences;
import server.AppServerRule;

/** A first start with the guide pending shows the guide videos, then walks the tutorial to a finished picture. */
@RunWith(RobolectricTestRunner.class)
public class NoviceTeachingTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    /**
     * Runs ms / 100 steps, so values under 100 do nothing. Each step advances 100 ms of looper
     * time and sleeps 20 ms of real time; for example, idle(1500) runs 15 steps.
     */
    private static void idle(long ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void guideThenTutorialToAFinishedPicture() throws Exception {
        // the main screen's Lottie animations are endless
        ShadowChoreographer.setPaused(true);
        // Set before the splash runs, so the main screen shows the launch guide.
        AppPreferences.setNoviceTeaching(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        TemplateActivity main = Robolectric.buildActivity(TemplateActivity.class, next).setup().visible().get();
        idle(500);
        ViewPager pager = main.findViewById(R.id.launch_guide_pager);
        // There are four guide pages, and instantiating page 0 must give a GuideVideoFragment.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof GuideVideoFragment);

        main.findViewById(R.id.launch_guide_start).performClick();
        idle(300);
        // The start button must have cleared the novice flag and started the tutorial activity.
        assertFalse(AppPreferences.getNoviceTeaching());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoviceTeachingActivity.class.getName(), next.getComponent().getClassName());

        NoviceTeachingActivity a = Robolectric.buildActivity(NoviceTeachingActivity.class, next).setup().visible().get();
        // Polls for up to 10 s for the colour list to fill, then idles 1.5 s more before any
        // touch.
        for (int i = 0; i < 100 && a.colorAdapter.getItemCount() == 0; i++) {
            idle(100);
        }
        idle(1500);
        NovicePathView view = a.findViewById(R.id.path_view);
        RecyclerView colours = a.findViewById(R.id.svg_color_list_view);
        // Tap: only the first colour starts the magnify hint.
        colours.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(NoviceTeachingActivity.STEP_MAGNIFY, a.getTeachStep());
        // A zoom-in of 2 must move to the swipe-up step at once, with no idling in between.
        pinch(view, 2f);
        assertEquals(NoviceTeachingActivity.STEP_SWIPE_UP, a.getTeachStep());
        idle(1000);
        touchNext(view, false);
        // The first region fills the picture's first parts, then the reduce hint.
        for (int i = 0; i < 50 && a.getTeachStep() != NoviceTeachingActivity.STEP_REDUCE; i++) {
            idle(100);
        }
        assertEquals(NoviceTeachingActivity.STEP_REDUCE, a.getTeachStep());
        pinch(view, 0.5f);
        assertEquals(NoviceTeachingActivity.STEP_SECOND_PAINT, a.getTeachStep());
        idle(1000);
        // A drag that ends where it began, on a region of the selected colour, pans and paints nothing.
        assertFalse(touchNext(view, true).isPainted());
        View share = a.findViewById(R.id.ll_share);
        // Up to 60 rounds, each tapping the next unpainted region of the selected colour. When
        // touchNext finds none, the first colour in the list is selected again for the next round.
        for (int i = 0; i < 60 && share.getVisibility() != View.VISIBLE; i++) {
            if (touchNext(view, false) == null) {
                colours.findViewHolderForAdapterPosition(0).itemView.performClick();
                idle(300);
            }
        }
        assertEquals(NoviceTeachingActivity.STEP_FINISH, a.getTeachStep());
        assertEquals(View.VISIBLE, share.getVisibility());

        idle(2000);
        a.findViewById(R.id.tv_start).performClick();
        assertEquals(TemplateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Checks the database row of picture 989901 after leaving through tv_start, not the view.
        assertEquals(2, GreenDaoUtils.queryTemplateById(989901L).getIsPainted());
    }

    private static Matrix matrix(NovicePathView view) throws Exception {
        // drawMatrix is private and is read by reflection; the test uses it to map picture
        // coordinates to view touch coordinates.
        Field f = NovicePathView.class.getDeclaredField("drawMatrix");
        f.setAccessible(true);
        return (Matrix) f.get(view);
    }

    private static void pinch(NovicePathView view, float factor) throws Exception {
        // Both fingers stay on the view's middle row, symmetric about its centre. The half-gap
        // goes from 100 px to 100 × factor over five moves: factor 2 gives 120, 140, 160, 180,
        // 200, and factor 0.5 gives 90, 80, 70, 60, 50.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
        // The second finger goes down, with index 1 shifted into the action's pointer-index bits;
        // the first finger's cx − 100 matches coords[0] at half-gap 100.
        view.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 100));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_MOVE, cx, cy, 100 * (1 + (factor - 1) * i / 5)));
        }
        view.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 100 * factor));
        // The remaining finger lifts where pointers last put it, at cx − 100 × factor.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx - 100 * factor, cy, 0));
    }

    private static MotionEvent pointers(long t, int action, float cx, float cy, float half) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1. Every such event has down time
        // t and event time t + 50, with unit precision and zero meta, button, device, edge, source
        // and flags.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - half;
        coords[0].y = cy;
        coords[1].x = cx + half;
        coords[1].y = cy;
        return MotionEvent.obtain(t, t + 50, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps (or drags away and back on) an unpainted region of the selected colour; null when none is left. */
    private static SvgPath touchNext(NovicePathView view, boolean drag) throws Exception {
        for (SvgPath p : view.getSvgEntity().getShapes()) {
            // Regions without a Region object cannot be hit-tested, so they are passed over.
            if (p.getNumber() == view.getSelectPathId() && !p.isPainted() && p.getRegion() != null) {
                Rect r = p.getRegion().getBounds();
                int x = r.centerX();
                int y = r.centerY();
                // The centre of the bounds may lie outside a non-convex region, so the scan walks
                // right along the centre row; if no point there is inside, x stops at r.right.
                if (!p.getRegion().contains(x, y)) {
                    // a point inside the region, on its middle row
                    for (x = r.left; x < r.right && !p.getRegion().contains(x, y); x++) {
                    }
                }
                float[] pt = {x, y};
                matrix(view).mapPoints(pt);
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
                // With drag, the eight moves go right by 20, 40, 60 and 80 px, then back by 60,
                // 40, 20 and 0 (i = 4 gives 80, i = 8 gives 0), so the UP lands where DOWN began.
                for (int i = 1; drag && i <= 8; i++) {
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pt[0] + 20 * (4 - Math.abs(4 - i)), pt[1], 0));
                }
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
                // Waits up to 3 s for the region to report painted, then 0.6 s more. The region is
                // returned either way, so callers check isPainted themselves.
                for (int i = 0; i < 30 && !p.isPainted(); i++) {
                    idle(100);
                }
                idle(600);
                return p;
            }
        }
        return null;
    }
}
