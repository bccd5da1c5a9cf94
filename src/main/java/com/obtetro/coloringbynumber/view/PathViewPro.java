package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.constant.SaleConstant;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PaintInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.svg.SvgPathWrapper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.popup.PathViewPointApplier;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import svg.SvgDocument;
import svg.SvgPath;
import touch.PathTouchListener;

/**
 * The painting view of the editor, the newer form of PathView over an SvgDocument. The picture is
 * fitted by initLayout, then panned and pinched; a tap on an unpainted shape of the selected
 * number paints it with a reveal from the tap point and tells the editor which colour was filled.
 * The painted shapes, in painting order, are what saveProgress stores and setImgInfo restores.
 */
public class PathViewPro extends View {

    private static final float MAX_SCALE = 50F;
    private static final float FOCUS_SCALE_FACTOR = 6F;
    /**
     * Hit regions are kept at this many pixels per picture unit, finer than the unit grid.
     */
    private static final int REGION_SCALE = 4;

    private PathTouchListener paintListener;
    private SvgDocument svgEntity;
    private ImgInfo imgInfo;

    /**
     * Width of the picture in layout units; initLayout's scale maps it to pixels.
     */
    public float svgSize = 500F;

    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF viewBounds = new RectF();
    private final RectF contentBounds = new RectF();
    private float baseScale = 1F;
    private float minScale = 1F;
    private float centerX;
    private float centerY;
    private boolean laidOut;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, BitmapShader> patternShaders = new ConcurrentHashMap<>();
    private Bitmap watermarkBitmap;

    /**
     * dbMarkIds of the painted shapes, in painting order.
     */
    private final List<Integer> paintedIds = new ArrayList<>();
    private int selectedPathId = -1;

    private boolean lockCanvas;
    private boolean isColorTexture;
    private boolean subscribed;
    private boolean isAudioPic;
    private boolean finished;
    private boolean finishedBefore;
    private boolean havePaint;
    private boolean changed;
    private boolean showShareAnim;

    // touch
    private int touchMode;
    private final PointF downPoint = new PointF();
    private float lastDistance = 1F;
    private boolean tapPending;

    // reveal of the shapes painted by the last tap, in content units
    private final List<SvgPathWrapper> revealPaths = new ArrayList<>();
    private float revealX;
    private float revealY;
    private float revealRadius;
    private ValueAnimator revealAnimator;

    // blinking hint on one unpainted shape
    private SvgPathWrapper hintPath;
    private ValueAnimator hintAnimator;
    private ValueAnimator matrixAnimator;

    public PathViewPro(Context context) {
        this(context, null);
    }

    public PathViewPro(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathViewPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.FILL);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(Color.parseColor("#bbbbbb"));
        hintPaint.setStyle(Paint.Style.FILL);
        hintPaint.setColor(Color.parseColor("#7f7f7f"));
    }

    // region data

    public void setPaintListener(PathTouchListener listener) {
        this.paintListener = listener;
    }

    /**
     * Takes a parsed picture: every colour shape gets its hit region and, when the file gives no
     * label box, a label box from its bounds.
     */
    public void setSvgEntity(SvgDocument entity) {
        this.svgEntity = entity;
        paintedIds.clear();
        patternShaders.clear();
        if (entity == null) {
            return;
        }
        if (entity.getWidth() > 0) {
            svgSize = entity.getWidth();
        }
        RectF bounds = new RectF();
        Matrix regionMatrix = new Matrix();
        regionMatrix.setScale(REGION_SCALE, REGION_SCALE);
        for (SvgPathWrapper path : entity.getPaths()) {
            if (path.getPath() == null) {
                continue;
            }
            path.getPath().computeBounds(bounds, true);
            path.setBonusRectF(new RectF(bounds));
            Path scaled = new Path();
            path.getPath().transform(regionMatrix, scaled);
            Region region = new Region();
            region.setPath(scaled, new Region((int) Math.floor(bounds.left * REGION_SCALE), (int) Math.floor(bounds.top * REGION_SCALE),
                    (int) Math.ceil(bounds.right * REGION_SCALE) + 1, (int) Math.ceil(bounds.bottom * REGION_SCALE) + 1));
            path.setRegion(region);
            if (path.getTextRectF() == null && bounds.width() > 0 && bounds.height() > 0) {
                // Without a label box in the file, the label goes in a centred square of half the
                // shorter side.
                float side = Math.min(bounds.width(), bounds.height()) / 2F;
                path.setTextRectF(String.format(Locale.ENGLISH, "%f_%f_%f_%f",
                        bounds.centerX() - side / 2F, bounds.centerY() - side / 2F, side, side));
                path.setPathId(path.getPathId());
            }
        }
    }

    public SvgDocument getSvgEntity() {
        return svgEntity;
    }

    /**
     * Restores the saved progress of this picture; setSvgEntity must come first.
     */
    public void setImgInfo(ImgInfo imgInfo) {
        this.imgInfo = imgInfo;
        if (imgInfo == null || svgEntity == null) {
            return;
        }
        UserWork work = GreenDaoUtils.queryUserWorkByName(imgInfo.getName());
        if (work == null) {
            return;
        }
        finishedBefore = work.getIsFinished() == 1;
        if (work.getPaintPathJson() == null) {
            return;
        }
        try {
            List<Integer> ids = new Gson().fromJson(work.getPaintPathJson(), new TypeToken<List<Integer>>() {
            }.getType());
            List<SvgPathWrapper> paths = svgEntity.getPaths();
            for (Integer id : ids) {
                if (id != null && id >= 0 && id < paths.size() && !paintedIds.contains(id)) {
                    paths.get(id).setFillColor(true);
                    paintedIds.add(id);
                }
            }
        } catch (Exception ignored) {
            // A damaged record leaves the picture unpainted.
        }
    }

    public void setIsAudioPic(boolean audioPic) {
        this.isAudioPic = audioPic;
    }

    public void setIsColorTexture(boolean colorTexture) {
        this.isColorTexture = colorTexture;
    }

    public void setUserSubscription(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setSelectPathId(int selectPathId) {
        this.selectedPathId = selectPathId;
    }

    public int getSelectPathId() {
        return selectedPathId;
    }

    public void setLockCanvas(boolean lockCanvas) {
        this.lockCanvas = lockCanvas;
    }

    public void setHavePaint(boolean havePaint) {
        this.havePaint = havePaint;
    }

    public void setIsFinish(boolean finish) {
        this.finished = finish;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True when the work was already finished before this session.
     */
    public boolean hasBeenFinished() {
        return finishedBefore;
    }

    /**
     * True once every colour shape is painted.
     */
    public boolean isCompleted() {
        if (svgEntity == null) {
            return false;
        }
        for (SvgPathWrapper path : svgEntity.getPaths()) {
            if (!path.isFillColor()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a shape was painted in this session.
     */
    public boolean hasColorChanges() {
        return havePaint;
    }

    /**
     * True when a shape was painted since the last saveProgress.
     */
    public boolean isChanged() {
        return changed;
    }

    public void setShowShareAnim(boolean showShareAnim) {
        this.showShareAnim = showShareAnim;
        invalidate();
    }

    /**
     * Clears all painting, to start the picture again.
     */
    public void reset() {
        endAnimations();
        if (svgEntity != null) {
            for (SvgPathWrapper path : svgEntity.getPaths()) {
                path.setFillColor(false);
                path.setAnim(false);
            }
        }
        paintedIds.clear();
        finished = false;
        changed = true;
        invalidate();
        if (paintListener != null) {
            paintListener.onPathStateChanged();
        }
    }

    // endregion

    // region layout and zoom

    /**
     * Fits the picture: scale maps layout units to pixels, left and top place it, and the
     * container size bounds panning. aspect is the picture's height over its width.
     */
    public void initLayout(int viewWidth, int viewHeight, float aspect, float scale, float left, float top,
                           float containerWidth, float containerHeight) {
        float contentWidth = svgSize * scale;
        float contentHeight = contentWidth * aspect;
        float width = svgEntity != null && svgEntity.getWidth() > 0 ? svgEntity.getWidth() : svgSize;
        baseScale = contentWidth / width;
        minScale = baseScale;
        float offsetX = left + (containerWidth - contentWidth) / 2F;
        viewMatrix.reset();
        viewMatrix.postScale(baseScale, baseScale);
        viewMatrix.postTranslate(offsetX, top);
        viewBounds.set(offsetX, top, offsetX + contentWidth, top + contentHeight);
        centerX = viewWidth / 2F;
        centerY = top + contentHeight / 2F;
        laidOut = true;
        invalidate();
    }

    private float getScale() {
        viewMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Scale at which the numbers show.
     */
    private float getTextScale() {
        return minScale * 1.25F;
    }

    /**
     * True while the picture is shown whole, so the zoom button zooms in.
     */
    public boolean isZoomedIn() {
        return getScale() <= minScale * 1.05F;
    }

    public void zoomIn() {
        float target = minScale * 3F;
        animateMatrix(target / getScale(), 0, 0, centerX, centerY, 300L);
    }

    public void zoomOut() {
        animateMatrix(minScale / getScale(), 0, 0, centerX, centerY, 300L);
    }

    /**
     * Keeps the picture covering the fitted area: it can't be panned or shrunk away from it.
     */
    private void clampMatrix(Matrix matrix) {
        if (svgEntity == null) {
            return;
        }
        contentBounds.set(0F, 0F, svgEntity.getWidth(), svgEntity.getHeight());
        matrix.mapRect(contentBounds);
        float dx = 0F;
        float dy = 0F;
        if (contentBounds.width() <= viewBounds.width()) {
            dx = viewBounds.centerX() - contentBounds.centerX();
        } else if (contentBounds.left > viewBounds.left) {
            dx = viewBounds.left - contentBounds.left;
        } else if (contentBounds.right < viewBounds.right) {
            dx = viewBounds.right - contentBounds.right;
        }
        if (contentBounds.height() <= viewBounds.height()) {
            dy = viewBounds.centerY() - contentBounds.centerY();
        } else if (contentBounds.top > viewBounds.top) {
            dy = viewBounds.top - contentBounds.top;
        } else if (contentBounds.bottom < viewBounds.bottom) {
            dy = viewBounds.bottom - contentBounds.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private void animateMatrix(float scaleFactor, float dx, float dy, float pivotX, float pivotY, long duration) {
        if (!laidOut) {
            return;
        }
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
        }
        Matrix target = new Matrix(viewMatrix);
        target.postTranslate(dx, dy);
        target.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        clampMatrix(target);
        final float[] start = new float[9];
        final float[] end = new float[9];
        final float[] now = new float[9];
        viewMatrix.getValues(start);
        target.getValues(end);
        matrixAnimator = ValueAnimator.ofFloat(0F, 1F);
        matrixAnimator.setDuration(duration);
        matrixAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                now[i] = start[i] + (end[i] - start[i]) * fraction;
            }
            viewMatrix.setValues(now);
            invalidate();
        });
        matrixAnimator.start();
    }

    /**
     * Brings the shape to the middle of the view at a scale where its number is readable.
     */
    private void focusOn(SvgPathWrapper path) {
        RectF bounds = new RectF();
        viewMatrix.mapRect(bounds, path.getBonusRectF());
        float target = Math.max(getScale(), Math.min(MAX_SCALE, minScale * FOCUS_SCALE_FACTOR));
        animateMatrix(target / getScale(), centerX - bounds.centerX(), centerY - bounds.centerY(), centerX, centerY, 300L);
    }

    // endregion

    // region drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (svgEntity == null || !laidOut) {
            return;
        }
        canvas.save();
        canvas.concat(viewMatrix);
        boolean editing = !finished && !showShareAnim;
        drawPicture(canvas, editing, fillPaint, linePaint);
        if (editing) {
            if (hintPath != null && hintAnimator != null) {
                hintPaint.setAlpha((int) (255 * (float) hintAnimator.getAnimatedValue()));
                canvas.drawPath(hintPath.getPath(), hintPaint);
            }
            if (getScale() >= getTextScale()) {
                drawNumbers(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * White ground, painted shapes (the ones of the last tap clipped to the growing reveal
     * circle), the grey of the selected number's unpainted shapes while editing, then shadows and
     * line art.
     */
    private void drawPicture(Canvas canvas, boolean editing, Paint fillPaint, Paint linePaint) {
        canvas.drawColor(Color.WHITE);
        for (SvgPathWrapper path : svgEntity.getPaths()) {
            if (path.getPath() == null) {
                continue;
            }
            if (path.isFillColor()) {
                setFill(path, fillPaint);
                if (path.isAnim()) {
                    canvas.save();
                    Path circle = new Path();
                    circle.addCircle(revealX, revealY, revealRadius, Path.Direction.CW);
                    canvas.clipPath(circle);
                    canvas.drawPath(path.getPath(), fillPaint);
                    canvas.restore();
                } else {
                    canvas.drawPath(path.getPath(), fillPaint);
                }
                fillPaint.setShader(null);
            } else if (editing && path.getPathId() == selectedPathId) {
                canvas.drawPath(path.getPath(), selectPaint);
            }
        }
        int alpha = (int) (255 * (svgEntity.getOpacity() > 0F ? svgEntity.getOpacity() : 1F));
        for (SvgPathWrapper path : svgEntity.getSvgDecorationPathWrapperList()) {
            if (path.getPath() == null) {
                continue;
            }
            linePaint.setColor(path.getFillColor() != 0 ? path.getFillColor() : Color.BLACK);
            linePaint.setAlpha(alpha);
            canvas.drawPath(path.getPath(), linePaint);
        }
        for (SvgPathWrapper path : svgEntity.getSvgLinePathWrapperList()) {
            if (path.getPath() == null) {
                continue;
            }
            linePaint.setColor(path.getFillColor() != 0 ? path.getFillColor() : Color.BLACK);
            canvas.drawPath(path.getPath(), linePaint);
        }
    }

    /**
     * A pattern shape of a texture picture is filled with its pattern image from the picture's
     * folder; any other shape with its colour.
     */
    private void setFill(SvgPathWrapper path, Paint fillPaint) {
        String pattern = path.getPatternName();
        if ((isColorTexture || svgEntity.isTexture()) && pattern != null && !pattern.isEmpty()) {
            BitmapShader shader = patternShaders.get(pattern);
            if (shader == null && imgInfo != null) {
                File file = new File(getContext().getFilesDir(), imgInfo.getName() + "/" + pattern + ".png");
                Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
                if (bitmap != null) {
                    shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    patternShaders.put(pattern, shader);
                }
            }
            if (shader != null) {
                fillPaint.setColor(Color.BLACK);
                fillPaint.setShader(shader);
                return;
            }
        }
        fillPaint.setColor(path.getFillColor());
    }

    private void drawNumbers(Canvas canvas) {
        canvas.save();
        // Label boxes are in tenths of a picture unit.
        canvas.scale(0.1F, 0.1F);
        for (SvgPathWrapper path : svgEntity.getPaths()) {
            if (path.isFillColor() || path.getTextPaint() == null || path.textBounds == null) {
                continue;
            }
            canvas.drawText(String.valueOf(path.getPathId()), path.textBounds.left, path.textBounds.top, path.getTextPaint());
        }
        canvas.restore();
    }

    /**
     * Scale that renders the picture 1000 pixels wide.
     */
    public float getRenderScale() {
        if (svgEntity == null || svgEntity.getWidth() <= 0) {
            return 1F;
        }
        return 1000F / svgEntity.getWidth();
    }

    /**
     * The picture as it is painted, at the given scale, with the watermark unless subscribed.
     */
    public Bitmap renderBitmap(float scale) {
        if (svgEntity == null) {
            return null;
        }
        int width = Math.max(1, Math.round(svgEntity.getWidth() * scale));
        int height = Math.max(1, Math.round(svgEntity.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.scale(scale, scale);
        // Own paints: this may run off the main thread while the view draws.
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPicture(canvas, false, fill, line);
        canvas.restore();
        if (!subscribed) {
            drawWatermark(canvas);
        }
        return bitmap;
    }

    private void drawWatermark(Canvas canvas) {
        if (watermarkBitmap == null || watermarkBitmap.isRecycled()) {
            watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        }
        if (watermarkBitmap != null) {
            canvas.drawBitmap(watermarkBitmap, canvas.getWidth() - watermarkBitmap.getWidth() - 5,
                    canvas.getHeight() - watermarkBitmap.getHeight() - 5, null);
        }
    }

    // endregion

    // region touch and painting

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (svgEntity == null || !laidOut || lockCanvas || finished) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                tapPending = true;
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = fingerDistance(event);
                tapPending = false;
                if (lastDistance > 10F) {
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Moves under 10 px still count as a tap.
                    if (Math.abs(event.getX() - downPoint.x) > 10F || Math.abs(event.getY() - downPoint.y) > 10F) {
                        tapPending = false;
                        viewMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                        clampMatrix(viewMatrix);
                        downPoint.set(event.getX(), event.getY());
                    }
                } else if (touchMode == 2 && event.getPointerCount() > 1) {
                    float distance = fingerDistance(event);
                    if (distance > 10F) {
                        float factor = distance / lastDistance;
                        float scale = getScale();
                        if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        } else if (scale * factor < minScale) {
                            factor = minScale / scale;
                        }
                        viewMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2F,
                                (event.getY(0) + event.getY(1)) / 2F);
                        clampMatrix(viewMatrix);
                        lastDistance = distance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                if (tapPending) {
                    tapPending = false;
                    performClick();
                    paintAt(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static float fingerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Looks up, off the main thread, the unpainted shape of the selected number under the tap;
     * PathViewPointApplier then paints it on the main thread.
     */
    private void paintAt(float x, float y) {
        viewMatrix.invert(inverseMatrix);
        float[] point = {x, y};
        inverseMatrix.mapPoints(point);
        PointF contentPoint = new PointF(point[0], point[1]);
        PaintInfo info = new PaintInfo();
        info.startPoint = contentPoint;
        info.selectId = selectedPathId;
        float tolerance = 11F / getScale();
        Observable.just(info)
                .subscribeOn(Schedulers.computation())
                .map(paintInfo -> findPaintPath(paintInfo, tolerance))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new PathViewPointApplier(this, contentPoint))
                .subscribe(result -> {
                }, error -> {
                });
    }

    /**
     * The first unpainted shape of the selected number whose area is within the tolerance of the
     * start point.
     */
    private PaintInfo findPaintPath(PaintInfo info, float tolerance) {
        info.paths = new ArrayList<>();
        if (svgEntity == null) {
            return info;
        }
        float px = info.startPoint.x;
        float py = info.startPoint.y;
        int x = (int) (px * REGION_SCALE);
        int y = (int) (py * REGION_SCALE);
        int radius = Math.max(0, (int) (tolerance * REGION_SCALE));
        for (SvgPathWrapper path : svgEntity.getPaths()) {
            if (path.isFillColor() || path.getPathId() != info.selectId || path.getRegion() == null) {
                continue;
            }
            if (!path.getBonusRectF().intersects(px - tolerance, py - tolerance, px + tolerance, py + tolerance)) {
                continue;
            }
            if (hits(path.getRegion(), x, y, radius)) {
                info.paths.add((SvgPath) path);
                break;
            }
        }
        return info;
    }

    private static boolean hits(Region region, int x, int y, int radius) {
        for (int i = x - radius; i <= x + radius; i++) {
            for (int j = y - radius; j <= y + radius; j++) {
                if (region.contains(i, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paints the shapes found for a tap, revealed from the point (in picture units), and reports
     * the colour filled.
     */
    public void applyPaintAt(PointF point, PaintInfo info) {
        if (info == null || info.paths == null || info.paths.isEmpty()) {
            return;
        }
        if (revealAnimator != null) {
            revealAnimator.end();
        }
        stopHint();
        revealPaths.clear();
        float maxRadius = 0F;
        for (SvgPath path : info.paths) {
            if (path.isPainted()) {
                continue;
            }
            path.setPainted(true);
            path.setAnim(true);
            paintedIds.add(path.getDbMarkId());
            revealPaths.add(path);
            RectF b = path.getBonusRectF();
            float dx = Math.max(Math.abs(b.left - point.x), Math.abs(b.right - point.x));
            float dy = Math.max(Math.abs(b.top - point.y), Math.abs(b.bottom - point.y));
            maxRadius = Math.max(maxRadius, (float) Math.sqrt(dx * dx + dy * dy));
        }
        if (revealPaths.isEmpty()) {
            return;
        }
        havePaint = true;
        changed = true;
        revealX = point.x;
        revealY = point.y;
        revealRadius = 0F;
        revealAnimator = ValueAnimator.ofFloat(0F, maxRadius);
        revealAnimator.setDuration(300L);
        revealAnimator.setInterpolator(new DecelerateInterpolator());
        revealAnimator.addUpdateListener(animation -> {
            revealRadius = (float) animation.getAnimatedValue();
            invalidate();
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (SvgPathWrapper path : revealPaths) {
                    path.setAnim(false);
                }
                revealAnimator = null;
                invalidate();
            }
        });
        revealAnimator.start();
        if (paintListener != null) {
            paintListener.onColorFilled(info.selectId);
            if (isAudioPic && isCompleted()) {
                float[] screen = {point.x, point.y};
                viewMatrix.mapPoints(screen);
                paintListener.onAudioBubble(new PointF(screen[0], screen[1]));
            }
        }
    }

    // endregion

    // region hints and finish

    /**
     * Brings an unpainted shape of the selected number into view and makes it blink.
     */
    public void showHint() {
        if (svgEntity == null) {
            return;
        }
        for (SvgPathWrapper path : svgEntity.getPaths()) {
            if (!path.isFillColor() && path.getPathId() == selectedPathId && path.getBonusRectF() != null) {
                focusOn(path);
                blink(path);
                return;
            }
        }
    }

    /**
     * After a colour is done, points to the next shape still to paint.
     */
    public void showNextHint() {
        showHint();
    }

    private void blink(SvgPathWrapper path) {
        stopHint();
        hintPath = path;
        hintAnimator = ValueAnimator.ofFloat(0F, 1F, 0F);
        hintAnimator.setDuration(500L);
        hintAnimator.setRepeatCount(2);
        hintAnimator.addUpdateListener(animation -> invalidate());
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hintPath = null;
                hintAnimator = null;
                invalidate();
            }
        });
        hintAnimator.start();
    }

    private void stopHint() {
        if (hintAnimator != null) {
            hintAnimator.end();
        }
    }

    /**
     * Ends the reveal and the hint at once, for an edit that locks the canvas.
     */
    public void pauseDrawing() {
        if (revealAnimator != null) {
            revealAnimator.end();
        }
        stopHint();
    }

    /**
     * Ends a tool's effects and returns to normal painting.
     */
    public void resetPaint() {
        pauseDrawing();
        invalidate();
    }

    public void pauseTool() {
        if (revealAnimator != null) {
            revealAnimator.pause();
        }
        if (hintAnimator != null) {
            hintAnimator.pause();
        }
    }

    public void resumeTool() {
        if (revealAnimator != null) {
            revealAnimator.resume();
        }
        if (hintAnimator != null) {
            hintAnimator.resume();
        }
    }

    /**
     * Before a share: the painting is finished off and the whole picture shown.
     */
    public void prepareShare() {
        pauseDrawing();
        lockCanvas = true;
        animateMatrix(minScale / getScale(), 0, 0, centerX, centerY, 0L);
    }

    /**
     * The finished picture eases back to its fitted size over the delay. tinted pictures keep
     * their line art hidden behind the texture's colours.
     */
    public void playFinishAnim(long delay, boolean tinted) {
        pauseDrawing();
        finished = true;
        animateMatrix(minScale / getScale(), 0, 0, centerX, centerY, delay);
        invalidate();
    }

    public void showFinishAnimation(int duration, boolean tinted) {
        playFinishAnim(duration, tinted);
    }

    // endregion

    // region saving

    /**
     * Stores the progress: the thumbnail file beside the work, the work row with the painting
     * order, and the template's progress. Runs off the main thread.
     */
    public void saveProgress(float progress, boolean complete, boolean isTheme) {
        if (svgEntity == null || imgInfo == null) {
            return;
        }
        String fileName = AppUtils.getWorkFileName(AppPreferences.getNewUser220(), imgInfo.getName(), imgInfo.getId());
        boolean done = complete || finished;
        Bitmap thumbnail = renderBitmap(300F / Math.max(1, svgEntity.getWidth()));
        if (thumbnail != null) {
            File file = new File(getContext().getFilesDir(), fileName + "paint");
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception ignored) {
                // The row is still written; the list then shows the template's thumbnail.
            }
            thumbnail.recycle();
        }
        List<Integer> ids = new ArrayList<>(paintedIds);
        UserWork userWork = new UserWork();
        UserWork inDb = GreenDaoUtils.queryUserWorkByName(imgInfo.getName());
        if (inDb != null) {
            userWork.setId(inDb.getId());
        }
        userWork.setPaintPathJson(new Gson().toJson(ids));
        userWork.setSvgFileName(imgInfo.getName());
        userWork.setImgInfoId(imgInfo.getId());
        userWork.setTypeId(imgInfo.typeId);
        userWork.setTypeName(imgInfo.typeName);
        userWork.setCategoryId(imgInfo.getCategoryId());
        userWork.setCategoryName(imgInfo.getCategoryName());
        userWork.setTemplateType(isTheme ? "theme" : imgInfo.getTemplateType());
        userWork.setSignature(String.valueOf(System.currentTimeMillis()));
        userWork.setPaintTime(System.currentTimeMillis());
        userWork.setPaintProgress(progress);
        userWork.setIsFinished(done ? 1 : 0);
        userWork.thumbnailUrl = imgInfo.getThumbnailUrl();
        userWork.needSave = true;
        GreenDaoUtils.insertUserWork(userWork);

        // Any progress on a template that is not free uses up its unlock.
        if (imgInfo.getSaleType() != SaleConstant.SALE_FREE) {
            imgInfo.setIsSubscriptionUsed(1);
        }
        imgInfo.setPaintProgress(progress);
        imgInfo.setIsNew(0);
        imgInfo.setIsPainted(done ? 2 : 1);
        GreenDaoUtils.updateTemplate(imgInfo);
        changed = false;
        EventBus.getDefault().post(new MessageEvent<>(1000));
    }

    /**
     * The save made when the editor stops.
     */
    public void playFinishAnim(float progress, boolean complete, boolean isTheme) {
        saveProgress(progress, complete, isTheme);
    }

    // endregion

    // region release

    private void endAnimations() {
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
        }
        pauseDrawing();
    }

    /**
     * Frees the pattern images and the watermark; they are loaded again when next drawn.
     */
    public void releaseCache() {
        patternShaders.clear();
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
        watermarkBitmap = null;
    }

    public void release() {
        endAnimations();
        releaseCache();
        paintListener = null;
    }

    // endregion
}
