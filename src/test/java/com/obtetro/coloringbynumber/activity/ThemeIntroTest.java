/*
 * Saves a template with a title, a description and the show-introduction flag, then opens it as a
 * theme picture. The picture must not load while the introduction shows. A touch on the start
 * button hides the introduction, loads the picture and lets a region be painted. Afterwards the
 * flag must be cleared in storage, so the introduction does not show again.
 */
package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.Editor.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServerRule;

/** A theme picture first shows its introduction; a tap on its start button brings the picture, which can be painted. */
@RunWith(RobolectricTestRunner.class)
public class ThemeIntroTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void introductionThenPicture() throws Exception {
        ImgInfo info = template(4009L, "theme_squares", "squares");
        info.title = "Squares";
        info.introduce = "Five colours";
        info.setIsShowIntroduce(true);
        // The fields are written to the database so that the screen reads them when it loads the
        // template.
        GreenDaoUtils.updateTemplate(info);
        // As ThemeActivity opens a theme's picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewToolPathActivity.class);
        // The template's numeric id goes in svg_path, and the theme flag selects the introduction
        // path.
        intent.putExtra("svg_path", info.getId());
        intent.putExtra("type_theme", true);
        NewToolPathActivity a = Robolectric.buildActivity(NewToolPathActivity.class, intent).setup().get();
        idle(1500);
        View intro = a.findViewById(R.id.rl_theme_introduce);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals("Squares", ((TextView) a.findViewById(R.id.theme_title)).getText().toString());
        assertEquals("Five colours", ((TextView) a.findViewById(R.id.theme_detail)).getText().toString());
        // While the introduction shows, the painting view has no picture loaded yet.
        assertNull(a.pathView.getSvgEntity());

        // A finger on the start button, dispatched from the window as Android does.
        View start = a.findViewById(R.id.ll_theme_skip);
        int[] at = new int[2];
        start.getLocationInWindow(at);
        // Centre of the button in window coordinates, the space in which the decor view reads
        // touch events.
        float x = at[0] + start.getWidth() / 2f, y = at[1] + start.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share down time t, with up 50 ms later at the same point, so the touch
        // counts as a tap.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Polls for up to 10 s of looper time (100 rounds of 100 ms) for the picture to load.
        for (int i = 0; i < 100 && a.pathView.getSvgEntity() == null; i++) {
            idle(100);
        }
        assertEquals(View.GONE, intro.getVisibility());
        assertNotNull(a.pathView.getSvgEntity());
        paintSelected(a);
        assertTrue(painted(a) > 0);
        // The introduction is shown once per template.
        assertFalse(GreenDaoUtils.queryTemplateById(4009L).getIsShowIntroduce());
    }
}
