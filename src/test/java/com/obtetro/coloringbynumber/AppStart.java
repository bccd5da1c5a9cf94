package com.obtetro.coloringbynumber;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import server.AppServerRule;

/**
 * The README's start command: runs the app as Android would, under Robolectric. The Application
 * named by the manifest has run its onCreate before this starts; it opens the launcher activity,
 * follows each activity it starts, then prints the screen it reaches (visible texts and the view
 * tree) and writes a PNG of it to target/start-screen.png. The app's servers are the replacement in
 * stubs/server, started first on the port SERVER_URL names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static final String LAUNCHER = "com.obtetro.coloringbynumber.SplashActivity";

    /** The app's servers: the replacement in stubs/server, where SERVER_URL points. */
    @ClassRule
    public static final AppServerRule SERVER = new AppServerRule();

    @Test
    public void start() throws Exception {
        // Frames come only as the clock is moved on, so endless animations can't hold the looper.
        ShadowChoreographer.setPaused(true);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Class<? extends Activity> screen = activityClass(LAUNCHER);
        Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
        for (int hops = 0; hops < 10; hops++) {
            settle(6000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println(activity.getClass().getName() + " starts " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next)
                    .setup().visible().get();
        }
        settle(15000);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen reached: " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        StringBuilder tree = new StringBuilder();
        dump(root, 0, texts, tree);
        System.out.println("Visible texts:" + texts);
        System.out.println("View tree:\n" + tree);

        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png + " (" + width + "x" + height + ")");
    }

    /** Runs the main looper for that long in real time, so replies from the servers (background threads) land. */
    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            fail(name + " is not in the build yet: README.md lists the files kept out of it");
            return null;
        }
    }

    private static void dump(View view, int depth, StringBuilder texts, StringBuilder tree) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        String text = "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = " \"" + ((TextView) view).getText() + "\"";
            texts.append("\n  ").append(((TextView) view).getText());
        }
        tree.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text)
                .append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, texts, tree);
            }
        }
    }
}
