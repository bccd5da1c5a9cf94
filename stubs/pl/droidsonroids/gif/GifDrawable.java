// Stand-in for android-gif-drawable, whose native decoder can't load on a JVM: an animated GIF
// from the assets, played with the framework's Movie decoder (or, where that can't decode, the
// first frame shown for one loop of a second). It starts playing when made, plays the file's loop
// count (from its NETSCAPE2.0 block; once without one) unless setLoopCount changes it (0 = for
// ever), and tells its listeners at the end of each loop.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A main-looper Handler times playback: a Movie ticks every 16 ms, and a still image ticks only at
 * the end of each loop. Each tick adds elapsed uptime times speed to playedMs, counts finished
 * loops and tells a copy of the listener list. At the loop count it stops on the last frame, and
 * start then replays from the first frame.
 */
public class GifDrawable extends Drawable implements Animatable {
    private static final int STILL_LOOP_MS = 1000;
    private static final int FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();
    private Movie movie;
    private Bitmap still;
    private final int width;
    private final int height;
    private final int loopMs;
    private int loopCount;
    private float speed = 1f;
    private boolean running;
    private float playedMs;
    private int loopsDone;
    private long lastTick;

    private final Runnable tick = this::tick;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] bytes;
        try (InputStream in = assets.open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        }
        try {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException | LinkageError e) {
            movie = null;
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            width = movie.width();
            height = movie.height();
            loopMs = movie.duration() > 0 ? movie.duration() : STILL_LOOP_MS;
        } else {
            movie = null;
            still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (still == null) {
                throw new IOException("cannot decode " + assetName);
            }
            width = still.getWidth();
            height = still.getHeight();
            loopMs = STILL_LOOP_MS;
        }
        loopCount = fileLoopCount(bytes);
        start();
    }

    /** The loop count of the NETSCAPE2.0 application block (0 = for ever), or 1 without one. */
    private static int fileLoopCount(byte[] bytes) {
        byte[] tag = "NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = 0; i + tag.length + 4 < bytes.length; i++) {
            for (int j = 0; j < tag.length; j++) {
                if (bytes[i + j] != tag[j]) {
                    continue outer;
                }
            }
            int at = i + tag.length + 2;
            return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8;
        }
        return 1;
    }

    public void setLoopCount(int loopCount) {
        // The count is not checked here, while the library's setLoopCount rejects values outside
        // 0..65535; this stub treats a negative count as playing for ever, like 0.
        this.loopCount = loopCount;
    }

    public void setSpeed(float factor) {
        // The factor is not checked here, unlike the library, which throws
        // IllegalArgumentException for a factor that is not positive; here a factor of 0 keeps
        // playedMs from advancing.
        speed = factor;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (running || (movie == null && still == null)) {
            return;
        }
        if (loopCount > 0 && loopsDone >= loopCount) {
            playedMs = 0;
            loopsDone = 0;
        }
        running = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, nextDelay());
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Plays again from the first frame. */
    public void reset() {
        stop();
        playedMs = 0;
        loopsDone = 0;
        invalidateSelf();
        start();
    }

    public void recycle() {
        stop();
        movie = null;
        if (still != null) {
            still.recycle();
            still = null;
        }
    }

    private long nextDelay() {
        if (movie != null) {
            return FRAME_MS;
        }
        return Math.max(1, (long) ((loopMs * (loopsDone + 1) - playedMs) / speed));
    }

    private void tick() {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        playedMs += (now - lastTick) * speed;
        lastTick = now;
        while (playedMs >= (float) loopMs * (loopsDone + 1)) {
            loopsDone++;
            if (loopCount > 0 && loopsDone >= loopCount) {
                running = false;
                playedMs = (float) loopMs * loopCount;
            }
            for (AnimationListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationCompleted(loopsDone - 1);
            }
            if (!running) {
                break;
            }
        }
        invalidateSelf();
        if (running) {
            handler.postDelayed(tick, nextDelay());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (movie != null) {
            int time = (int) playedMs;
            // a finished animation rests on its last frame
            movie.setTime(loopCount > 0 && loopsDone >= loopCount ? loopMs - 1 : time % loopMs);
            int save = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
            movie.draw(canvas, 0, 0, paint);
            canvas.restoreToCount(save);
        } else if (still != null) {
            canvas.drawBitmap(still, null, bounds, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
