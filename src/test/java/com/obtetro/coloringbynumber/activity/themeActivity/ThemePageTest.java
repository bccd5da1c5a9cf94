package com.obtetro.coloringbynumber.activity.themeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTheme;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.AppServerRule;

@RunWith(RobolectricTestRunner.class)
public class ThemePageTest {

    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    static ThemeActivity open() {
        Intent intent = new Intent();
        intent.putExtra("extra_theme_url", System.getProperty("SERVER_URL", "http://127.0.0.1:8808") + "/resource/theme/spring.json");
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && ThemeActivity.getAdapter(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int position(AdapterTheme adapter, String name) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            ThemeMultipleItem item = adapter.getData().get(i);
            if (item.imgInfo != null && name.equals(item.imgInfo.getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Taps a picture's card the way the user does (the adapter drops taps closer than 800 ms). */
    static void tap(ThemeActivity activity, String name) {
        sleep(850);
        AdapterTheme adapter = ThemeActivity.getAdapter(activity);
        RecyclerView recycler = activity.findViewById(R.id.theme_recycler);
        int position = position(adapter, name);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View card = adapter.getViewByPosition(recycler, position, R.id.cv_item);
        assertNotNull(name, card);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void themeShowsItsPicturesAndAPictureOpensThePainter() {
        ThemeActivity activity = open();
        AdapterTheme adapter = ThemeActivity.getAdapter(activity);
        assertNotNull(adapter);
        assertEquals("春天", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
        position(adapter, "t_spring_tulip");
        position(adapter, "t_spring_bird");

        tap(activity, "t_spring_leaf");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewToolPathActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5003L, ((Number) started.getExtras().get("svg_path")).longValue());
        assertTrue(started.getBooleanExtra("type_theme", false));
    }
}
