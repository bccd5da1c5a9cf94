/*
 * Draws a parsed picture scaled to fit and centred, and uses one drawing routine for three
 * outputs: the on-screen replay, still bitmaps and MP4 frames. The replay is driven by time:
 * onDraw works out how many colour shapes to show from the time since playPathAnimation, and it
 * keeps requesting frames while animating is set. Exports and the video bring their own paints and
 * canvas sizes but share the texture, subscription and watermark fields set beforehand. The video
 * is rendered on a new thread from the picture captured when it starts, and release drops the
 * picture and texture and frees the cached watermark.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.gpmedia.IMediaVideoListener;
import com.obtetro.coloringbynumber.gpmedia.MediaVideoGenerator;
import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.svg.SvgPathWrapper;

import java.io.File;
import java.util.List;

/**
 * Shows a finished picture on the share screens. As an ImageView it can show a remote picture;
 * given a parsed picture it draws it and replays the painting, colour shape by colour shape, and
 * it renders the picture as an image or the replay as an MP4 video.
 */
public class SharePathView extends AppCompatImageView {

    /**
     * Progress of a video being made, in percent.
     */
    public interface ProgressListener {
        void onProgress(int progressRate);

        void onError();

        void onSuccess();
    }

    /**
     * Progress of a video being made, in percent.
     */
    public interface IVideoListener {
        void onProgressChange(int progressRate);

        void onError();

        void onSuccess();
    }

    /**
     * One cycle lasts 4500 ms: 3000 ms of shapes appearing, then 1500 ms holding the finished
     * picture.
     */
    private static final long REPLAY_MILLIS = 3000L;
    private static final long HOLD_MILLIS = 1500L;
    /**
     * Video frames are square, 720 by 720 pixels.
     */
    private static final int VIDEO_SIZE = 720;
    private static final int VIDEO_FRAME_RATE = 30;

    private SvgEntity svgEntity;
    /**
     * When true, exports and videos skip the watermark; the value is read when an export or video
     * starts.
     */
    private boolean subscribed;
    private boolean isColorTexture;
    private Bitmap textureBgBitmap;
    private Bitmap watermarkBitmap;
    private String videoFileName = "colorByNumber";
    /**
     * Fitting box for onDraw; zero or less means the view's own width (or height) is used.
     */
    private int pathCanvasWidth;
    private int pathCanvasHeight;

    /**
     * These paints serve on-screen drawing only; drawPicture changes their colour and alpha on
     * every call, so exports and the video use their own.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private boolean animating;
    /**
     * Uptime at which the current replay began; the position within a cycle is taken modulo the
     * cycle length.
     */
    private long animStart;

    public SharePathView(Context context) {
        this(context, null);
    }

    public SharePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.FILL);
    }

    public void setSvgEntity(SvgEntity entity) {
        this.svgEntity = entity;
        invalidate();
    }

    public void setUserSubscription(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Loads the picture's texture image from its folder, if it has one.
     */
    public void loadTemplate(boolean isTexture, Context context, String templateName) {
        // The old texture is dropped first, so if none of the four candidate files exists, or
        // decoding fails, textureBgBitmap stays null and drawing falls back to colour fills even
        // when isTexture is true.
        this.isColorTexture = isTexture;
        textureBgBitmap = null;
        File dir = new File(context.getFilesDir(), templateName);
        // Candidates are tried in this order inside filesDir/templateName; the first file that
        // exists wins, even if it cannot be decoded.
        for (String name : new String[]{templateName + ".png", templateName + ".jpg", "bg.png", "bg.jpg"}) {
            File file = new File(dir, name);
            if (file.exists()) {
                textureBgBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                break;
            }
        }
    }

    public void setIsColorTexture(boolean isTexture, Context context, String templateName) {
        loadTemplate(isTexture, context, templateName);
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public void setPathCanvasWidth(int width) {
        this.pathCanvasWidth = width;
    }

    public void setPathCanvasHeight(int height) {
        this.pathCanvasHeight = height;
    }

    // region replay

    /**
     * Replays the painting: the shapes appear in order over three seconds, the finished picture
     * holds, and the replay starts over, until stopped.
     */
    public void playPathAnimation() {
        animating = true;
        // Calling this again restarts the cycle from no shapes.
        animStart = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    public void showShareAnimation() {
        playPathAnimation();
    }

    public void stopShareAnimation() {
        // The next draw shows the full picture, because shown stays -1 when not animating.
        animating = false;
        invalidate();
    }

    public void release() {
        animating = false;
        svgEntity = null;
        textureBgBitmap = null;
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
        watermarkBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is checked here; the height is guarded by Math.max below, so a picture of
        // zero height still draws.
        if (svgEntity == null || svgEntity.getWidth() <= 0) {
            return;
        }
        int shown = -1;
        if (animating) {
            // Example: 5000 ms after the start, 5000 mod 4500 is 500, which is early in the second
            // cycle.
            long elapsed = (SystemClock.uptimeMillis() - animStart) % (REPLAY_MILLIS + HOLD_MILLIS);
            shown = shapesAt(svgEntity, elapsed);
            // Requesting the next frame from inside onDraw keeps the replay running until
            // animating is cleared.
            postInvalidateOnAnimation();
        }
        int width = pathCanvasWidth > 0 ? pathCanvasWidth : getWidth();
        int height = pathCanvasHeight > 0 ? pathCanvasHeight : getHeight();
        // Example: a 500 by 1000 picture in a 1080 by 1200 box gives min(2.16, 1.2) = 1.2, so it
        // fills the height.
        float scale = Math.min((float) width / svgEntity.getWidth(), (float) height / Math.max(1, svgEntity.getHeight()));
        canvas.save();
        // Centring uses the view's size even when a separate fitting box is set.
        canvas.translate((getWidth() - svgEntity.getWidth() * scale) / 2F, (getHeight() - svgEntity.getHeight() * scale) / 2F);
        canvas.scale(scale, scale);
        drawPicture(canvas, svgEntity, shown, fillPaint, linePaint);
        canvas.restore();
    }

    /**
     * Number of colour shapes shown at a time of the replay.
     */
    private static int shapesAt(SvgEntity entity, long elapsed) {
        int total = entity.getSvgBlockPathWrapperList().size();
        if (elapsed >= REPLAY_MILLIS) {
            return total;
        }
        // Example: 40 shapes at 1500 ms gives 40 * 1500 / 3000 = 20. The product is taken as a
        // long before dividing, so it truncates only once; at 0 ms no shape is shown.
        return (int) (total * elapsed / REPLAY_MILLIS);
    }

    /**
     * The picture in its own units: the first shown colour shapes (all when shown is negative)
     * over white, or the texture image with the shapes not shown yet whited out, then shadows and
     * line art.
     */
    private void drawPicture(Canvas canvas, SvgEntity entity, int shown, Paint fillPaint, Paint linePaint) {
        // White shows wherever neither the texture nor a colour shape is drawn.
        canvas.drawColor(Color.WHITE);
        List<SvgPathWrapper> blocks = entity.getSvgBlockPathWrapperList();
        // A shown count past the end of the list is clamped, so callers need not know the exact
        // number of shapes.
        int count = shown < 0 ? blocks.size() : Math.min(shown, blocks.size());
        if (isColorTexture && textureBgBitmap != null) {
            // The texture is stretched to the picture's own width and height.
            canvas.drawBitmap(textureBgBitmap, null, new RectF(0, 0, entity.getWidth(), entity.getHeight()), bitmapPaint);
            fillPaint.setColor(Color.WHITE);
            // Shapes from count onward are painted white over the texture, so the texture is
            // revealed shape by shape in list order.
            for (int i = count; i < blocks.size(); i++) {
                if (blocks.get(i).getPath() != null) {
                    canvas.drawPath(blocks.get(i).getPath(), fillPaint);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                SvgPathWrapper path = blocks.get(i);
                if (path.getPath() != null) {
                    fillPaint.setColor(path.getFillColor());
                    canvas.drawPath(path.getPath(), fillPaint);
                }
            }
        }
        // An opacity of zero or below counts as fully opaque; for example, 0.5 gives alpha 127.
        int alpha = (int) (255 * (entity.getOpacity() > 0F ? entity.getOpacity() : 1F));
        for (SvgPathWrapper path : entity.getSvgDecorationPathWrapperList()) {
            if (path.getPath() != null) {
                linePaint.setColor(path.getFillColor() != 0 ? path.getFillColor() : Color.BLACK);
                // setColor also sets alpha from the colour, so this call must come after it; it
                // replaces the alpha of the decoration's own colour.
                linePaint.setAlpha(alpha);
                canvas.drawPath(path.getPath(), linePaint);
            }
        }
        for (SvgPathWrapper path : entity.getSvgLinePathWrapperList()) {
            if (path.getPath() != null) {
                // Line paths keep the alpha of their own colour, because setColor overrides what
                // the decorations set; a colour of 0 falls back to black.
                linePaint.setColor(path.getFillColor() != 0 ? path.getFillColor() : Color.BLACK);
                canvas.drawPath(path.getPath(), linePaint);
            }
        }
    }

    // endregion

    // region export

    /**
     * The finished picture, 1000 pixels wide, with the watermark unless subscribed.
     */
    public Bitmap getTemplateBitmap() {
        // Returns null when no usable picture is set.
        return render(1000, !subscribed);
    }

    /**
     * The finished picture without watermark, as wide as the screen, for a wallpaper.
     */
    public Bitmap getTextureBgBitmap() {
        return render(getResources().getDisplayMetrics().widthPixels, false);
    }

    private Bitmap render(int width, boolean watermark) {
        if (svgEntity == null || svgEntity.getWidth() <= 0) {
            return null;
        }
        // Example: a 500 by 700 picture at width 1000 gives scale 2 and a 1000 by 1400 bitmap.
        float scale = (float) width / svgEntity.getWidth();
        int height = Math.max(1, Math.round(svgEntity.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.scale(scale, scale);
        // Fresh paints leave the view's paints untouched, and -1 draws every colour shape.
        drawPicture(canvas, svgEntity, -1, new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG));
        canvas.restore();
        // The watermark is drawn after restore, so it is placed and sized in bitmap pixels, not
        // picture units.
        if (watermark) {
            drawWatermark(canvas);
        }
        return bitmap;
    }

    private void drawWatermark(Canvas canvas) {
        // Decoded once and cached until release recycles it.
        if (watermarkBitmap == null || watermarkBitmap.isRecycled()) {
            watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        }
        if (watermarkBitmap != null) {
            // Placed 5 pixels in from the bottom-right corner of the canvas.
            canvas.drawBitmap(watermarkBitmap, canvas.getWidth() - watermarkBitmap.getWidth() - 5,
                    canvas.getHeight() - watermarkBitmap.getHeight() - 5, null);
        }
    }

    /**
     * Writes the replay as "Paint By Number/<video file name>.mp4" on external storage, on a
     * thread of its own.
     */
    public void recordVideo(ProgressListener listener) {
        // The listener must not be null; each callback is passed straight through.
        image2Video(new IVideoListener() {
            @Override
            public void onProgressChange(int progressRate) {
                listener.onProgress(progressRate);
            }

            @Override
            public void onError() {
                listener.onError();
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        });
    }

    public void image2Video(IVideoListener listener) {
        // Captured so the video keeps using this picture even if the field is changed, or cleared
        // by release, while rendering.
        final SvgEntity entity = svgEntity;
        // In this case the error is reported at once on the calling thread.
        if (entity == null || entity.getWidth() <= 0) {
            listener.onError();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File target = new File(dir, videoFileName + ".mp4");
        // An earlier video with the same name is removed before writing.
        if (target.exists()) {
            target.delete();
        }
        // 4.5 seconds: one replay and one hold.
        final float duration = (REPLAY_MILLIS + HOLD_MILLIS) / 1000F;
        // Read once here, so a change of subscription during rendering does not affect this video.
        final boolean watermark = !subscribed;
        new Thread(() -> {
            // A one-element array lets the callback advance the counter.
            final int[] frame = {0};
            // Own paints: the view may draw at the same time.
            final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            MediaVideoGenerator generator = new MediaVideoGenerator(new IMediaVideoListener() {
                @Override
                public void onFrameGenerate(Canvas canvas) {
                    // Frame time comes from the frame index: frame 45 is 1500 ms, and frame 90
                    // reaches 3000 ms and shows every shape.
                    long elapsed = frame[0] * 1000L / VIDEO_FRAME_RATE;
                    frame[0]++;
                    // Example: a 500 by 1000 picture gives min(1.44, 0.72) = 0.72, drawn 360 by
                    // 720 and shifted 180 pixels to the right.
                    float scale = Math.min((float) VIDEO_SIZE / entity.getWidth(), (float) VIDEO_SIZE / Math.max(1, entity.getHeight()));
                    canvas.save();
                    canvas.drawColor(Color.WHITE);
                    canvas.translate((VIDEO_SIZE - entity.getWidth() * scale) / 2F, (VIDEO_SIZE - entity.getHeight() * scale) / 2F);
                    canvas.scale(scale, scale);
                    drawPicture(canvas, entity, shapesAt(entity, elapsed), fill, line);
                    canvas.restore();
                    if (watermark) {
                        drawWatermark(canvas);
                    }
                }

                @Override
                public void onProgressChange(int progress) {
                    // Capped at 99, so 100 is never passed on; completion is reported only through
                    // onSuccess.
                    listener.onProgressChange(Math.min(99, progress));
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onError(String message) {
                    listener.onError();
                }
            }, 2);
            generator.setFrameRate(VIDEO_FRAME_RATE);
            // 1000000 / 30 gives 33333 microseconds per frame.
            generator.setFrameDurationUs(1000000 / VIDEO_FRAME_RATE);
            generator.generateVideo(duration, VIDEO_SIZE, VIDEO_SIZE, target.getAbsolutePath());
        }).start();
    }

    // endregion
}
