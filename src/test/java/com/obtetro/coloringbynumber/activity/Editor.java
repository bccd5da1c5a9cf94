package com.obtetro.coloringbynumber.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.svg.SvgPathWrapper;
import com.obtetro.coloringbynumber.view.PathViewPro;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the painting screen as a user would, for the editor's tests. */
public final class Editor {

    private Editor() {
    }

    /** A template of the server replacement, stored as the home library stores it. */
    static ImgInfo template(long id, String name, String svg) {
        ImgInfo info = new ImgInfo();
        info.setId(id);
        info.setName(name);
        info.setCategoryId("80");
        info.setContentUrl(System.getProperty("SERVER_URL") + "/resource/svg/" + svg + ".svg");
        GreenDaoUtils.insertTemplate(info);
        return info;
    }

    /** Runs the main looper while Rx io work ends on its own threads. */
    public static void idle(long ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (saving runs on io threads, slow on a busy host). */
    static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /** Opens the editor as AppUtils.openTemplate does, and waits for the picture. */
    static <T extends NewToolPathActivity> ActivityController<T> open(Class<T> type, ImgInfo info, Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("svg_path", info.getId());
        intent.putExtra("pic_flag", "home");
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        for (int i = 0; i < 150 && (c.get().pathView == null || c.get().pathView.getSvgEntity() == null); i++) {
            idle(100);
        }
        idle(1000);
        return c;
    }

    static ActivityController<NewToolPathActivity> open(ImgInfo info) throws Exception {
        return open(NewToolPathActivity.class, info, new Intent());
    }

    static RecyclerView colours(NewToolPathActivity a) {
        return a.findViewById(R.id.svg_color_list_view);
    }

    public static void choose(NewToolPathActivity a, int position) throws Exception {
        // by adapter position: once a colour is done and fades out, child indexes shift
        RecyclerView list = colours(a);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (holder != null ? holder.itemView : list.getChildAt(position)).findViewById(R.id.color_item_fl).performClick();
        idle(300);
    }

    /** A finger tap on the middle of a region. */
    static void tap(PathViewPro view, SvgPathWrapper path) throws Exception {
        Field f = PathViewPro.class.getDeclaredField("viewMatrix");
        f.setAccessible(true);
        RectF b = new RectF(path.getBonusRectF());
        ((Matrix) f.get(view)).mapRect(b);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
        // The region is looked up on a computation thread, then painted on the main thread.
        for (int i = 0; i < 30 && !path.isFillColor(); i++) {
            idle(100);
        }
        idle(600);
    }

    /** Paints every region left: its colour chosen in the list, then the region tapped. */
    static void paintAll(NewToolPathActivity a) throws Exception {
        AdapterSelectPaintColor adapter = (AdapterSelectPaintColor) colours(a).getAdapter();
        for (int i = 0; i < 40; i++) {
            SvgPathWrapper next = null;
            for (SvgPathWrapper p : a.pathView.getSvgEntity().getPaths()) {
                if (!p.isFillColor()) {
                    next = p;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            for (int pos = 0; pos < adapter.getItemCount(); pos++) {
                if (adapter.getItem(pos).getColorId() == next.getPathId() && a.pathView.getSelectPathId() != next.getPathId()) {
                    choose(a, pos);
                }
            }
            tap(a.pathView, next);
            idle(1500);
        }
    }

    /** Taps the regions of the selected colour, once each. */
    public static void paintSelected(NewToolPathActivity a) throws Exception {
        int colour = a.pathView.getSelectPathId();
        for (SvgPathWrapper p : a.pathView.getSvgEntity().getPaths()) {
            if (p.getPathId() == colour && !p.isFillColor()) {
                tap(a.pathView, p);
            }
        }
    }

    public static int painted(NewToolPathActivity a) {
        int n = 0;
        for (SvgPathWrapper p : a.pathView.getSvgEntity().getPaths()) {
            if (p.isFillColor()) {
                n++;
            }
        }
        return n;
    }
}
