package com.calvofen.by.number.paint.ly.pixel.art.cn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Every layout of the app (src/main/res/layout) inflates with the app's theme, custom views included. */
    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            if (name.equals("activity_novice_teaching")) {
                continue; // its NovicePathView takes its host NoviceTeachingActivity as context
            }
            try {
                assertNotNull(name, inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false));
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** The assets the code opens by name are there. */
    @Test
    public void assetsOpenedByNameAreThere() throws Exception {
        String[] names = {"localTemplateData.json", "config.json", "Arial Rounded Bold.ttf", "New Font.ttf",
                "share_base.png", "splash_gif.gif", "home_in.gif", "default_phone.json", "default_pad.json",
                "theme/voice_in.json", "share/voice_play.json", "story/voice_out.json"};
        for (String name : names) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
                assertTrue(name, in.read() >= 0);
            }
        }
    }
}
