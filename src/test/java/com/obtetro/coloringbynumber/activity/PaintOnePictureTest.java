package com.obtetro.coloringbynumber.activity;

import static com.obtetro.coloringbynumber.activity.Editor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.svg.SvgPathWrapper;
import com.obtetro.coloringbynumber.view.CircleProgressView;

import app.fragment.ShareFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import server.AppServerRule;

/** Open a template, paint it, leave and come back, finish it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintOnePictureTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void paintLeaveReopenAndFinish() throws Exception {
        ImgInfo info = template(1006L, "pic_daisy", "daisy");
        ActivityController<NewToolPathActivity> c = open(info);
        NewToolPathActivity a = c.get();
        // Four white petals, the centre and the sky: six numbered regions in three colours.
        assertEquals(6, a.pathView.getSvgEntity().getPaths().size());
        assertEquals(3, colours(a).getAdapter().getItemCount());
        CircleProgressView progress = a.findViewById(R.id.paint_progress);
        assertEquals(0, progress.getPaintProgress());

        // The petals' colour, chosen in the list; one petal tapped.
        AdapterSelectPaintColor adapter = (AdapterSelectPaintColor) colours(a).getAdapter();
        int petals = 0;
        while (adapter.getItem(petals).getBlockCount() != 4) {
            petals++;
        }
        choose(a, petals);
        SvgPathWrapper petal = null;
        for (SvgPathWrapper p : a.pathView.getSvgEntity().getPaths()) {
            if (p.getPathId() == a.pathView.getSelectPathId()) {
                petal = p;
            }
        }
        tap(a.pathView, petal);
        assertTrue(petal.isFillColor());
        assertEquals(1, painted(a));
        assertEquals(16, progress.getPaintProgress());

        // Back saves the work and returns to the main screen, which refreshes the template (taps
        // closer than 800 ms count as one).
        Thread.sleep(900);
        a.findViewById(R.id.id_back).performClick();
        NewToolPathActivity left = a;
        idleUntil(() -> shadowOf(left).peekNextStartedActivity() != null);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("pic_daisy", back.getStringExtra("svg_path"));
        assertTrue(back.getBooleanExtra("change_template_color", false));
        assertEquals(0, GreenDaoUtils.queryUserWorkByName("pic_daisy").getIsFinished());
        c.pause().stop().destroy();

        // Reopened, the petal stays painted and the progress is kept.
        c = open(info);
        a = c.get();
        progress = a.findViewById(R.id.paint_progress);
        assertEquals(1, painted(a));
        assertEquals(16, progress.getPaintProgress());

        paintAll(a);
        NewToolPathActivity done = a;
        idleUntil(() -> done.getSupportFragmentManager().findFragmentById(R.id.fl_share) instanceof ShareFragment);
        assertEquals(6, painted(a));
        assertTrue(a.pathView.isFinished());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_share) instanceof ShareFragment);

        // Once the overlay's flower animation has run, the finished picture shows: its
        // replay, drawn on the screen, reaches the daisy's centre within a cycle.
        idle(1500);
        View overlay = a.getSupportFragmentManager().findFragmentById(R.id.fl_share).getView();
        View picture = overlay.findViewById(R.id.share_path_view);
        Rect box = new Rect(0, 0, picture.getWidth(), picture.getHeight());
        ((ViewGroup) overlay).offsetDescendantRectToMyCoords(picture, box);
        Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        int middle = 0;
        for (int i = 0; i < 10 && middle != Color.parseColor("#fbc02d"); i++) {
            idle(500);
            overlay.draw(new Canvas(shot));
            middle = shot.getPixel(box.centerX(), box.centerY());
        }
        assertEquals(Integer.toHexString(Color.parseColor("#fbc02d")), Integer.toHexString(middle));

        // Next on the share overlay leaves; the work is then stored as finished.
        Thread.sleep(900);
        a.findViewById(R.id.share_next_tv).performClick();
        idleUntil(() -> shadowOf(done).peekNextStartedActivity() != null);
        assertEquals(1, GreenDaoUtils.queryUserWorkByName("pic_daisy").getIsFinished());
        assertEquals(2, GreenDaoUtils.queryTemplateById(1006L).getIsPainted());
        assertEquals(TemplateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
