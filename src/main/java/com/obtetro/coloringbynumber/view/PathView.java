/*
 * Renders a numbered colouring picture from an SvgEntity's outline and fillable regions, and lets
 * the user pan, pinch-zoom and tap to fill regions whose number matches the chosen number. From
 * the same data it also builds a looping preview, share and thumbnail bitmaps, a recorded video
 * and the saved progress. onDraw draws the picture into an offscreen cacheBitmap through
 * viewMatrix. Touches change viewMatrix directly or through MatrixAnimator, and clampMatrix keeps
 * the content covering viewBounds. A hit tap appends the region id to paintedPathIds and starts a
 * SelectAnimator reveal; that ordered list is what ShareAnimThread, VideoThread and savePaintWork
 * replay and what setImgInfo restores. setSvgEntity and setContentTransform or layoutContent must
 * run first, because onDraw and onTouchEvent return early while svgEntity or viewMatrix is null.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.gson.Gson;
import com.obtetro.coloringbynumber.activity.PathActivity;
import com.obtetro.coloringbynumber.constant.SaleType;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.video.RecordListener;
import com.obtetro.coloringbynumber.video.VideoRecorder;
import com.obtetro.coloringbynumber.svg.RegionInfo;
import com.obtetro.coloringbynumber.svg.SvgEntity;
import com.obtetro.coloringbynumber.util.BitmapCacheUtil;
import com.obtetro.coloringbynumber.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PathView extends View {

    static final String TAG = "PathView";

    /*
     * 矩阵相关数据
     */
    private Matrix viewMatrix;
    /**
     * Reused by selectPathAt to map a screen tap back into SVG content coordinates; it is
     * allocated on the first tap.
     */
    private Matrix inverseMatrix;
    /**
     * Scratch copy used by clampMatrix, so that mapping the content rectangle leaves the matrix
     * being clamped untouched until its final postTranslate.
     */
    private Matrix boundsMatrix;
    /**
     * Target matrix for animateMatrix; it is reused and reset on every call instead of being
     * reallocated.
     */
    private Matrix animMatrix;

    /**
     * Nine-element scratch buffer shared by getScale, getTranslateX and getTranslateY, allocated
     * on first use so per-frame and per-touch reads do not allocate.
     */
    private float[] matrixValues;

    /*
     * 触摸相关数据
     */
    private int touchMode = 0;
    /**
     * Finger spacing at the previous pinch event. Each move scales by the current spacing divided
     * by this value and then updates it, so zoom is applied in small increments.
     */
    private float lastDistance = 1.0F;
    /**
     * Anchor for single-finger panning. It is moved to the finger after every pan step, so each
     * postTranslate applies only the delta since the last step; on ACTION_UP it is reused as the
     * tap point.
     */
    private PointF downPoint;
    private PointF pivotPoint;
    private boolean isMoved;

    /*
     * 画笔们
     */
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private Paint revealPaint;
    private Paint selectPaint;

    private PorterDuffXfermode srcInXfermode;

    /**
     * The colour number currently chosen by the host. It is compared with RegionInfo.getNumber(),
     * not getId(), in drawPaths, selectPathAt and zoomToSelected, and it stays -1 until
     * setSelectPathId is called.
     */
    private int selectedPathId = -1;
    /**
     * Region whose reveal is drawn. It stays set after the animation ends; hasSelection is what
     * turns the overlay on and off.
     */
    private RegionInfo selectedPath;

    /**
     * Tap position in content coordinates (after inverse mapping). It is the centre of the reveal
     * circle, which is drawn after concat(viewMatrix).
     */
    private float touchX;
    private float touchY;
    /**
     * Current reveal circle radius. The constructor sets the full radius, onAnimationUpdate
     * overwrites it with the animated value and onAnimationEnd sets it to 0.
     */
    private float revealRadius;
    private boolean hasSelection;
    /**
     * Non-null only while a reveal runs. onDraw starts one only when this is null, and ACTION_UP
     * ends a running one before handling a new tap.
     */
    private SelectAnimator selectAnimator;

    private Canvas cacheCanvas;
    /**
     * Sized to the view at the first draw in either branch and reused after that; it is not
     * recreated when the view size changes.
     */
    private Bitmap cacheBitmap;

    /**
     * Scratch rectangle that clampMatrix refills from the SVG size and maps into screen space on
     * each call.
     */
    private RectF contentBounds;
    /**
     * Screen rectangle the content must keep covering. It is set by setContentTransform, or filled
     * lazily by clampMatrix from offsetX, offsetY and contentSize while it is empty.
     */
    private RectF viewBounds;

    private int rewardSlideCount = 5; // 显示奖励图标的滑动次数的默认值
    private int slideCount; // 滑动次数

    /**
     * While true, the first plain tap zooms in rather than painting. A pinch, a tap zoom or
     * zoomToSelected clears it.
     */
    private boolean zoomOnTap = true;

    /**
     * When false, onDraw shows the reward icon in preview and drawWatermark stamps the watermark.
     * createShareBitmap also overwrites it.
     */
    private boolean subscribed;
    private boolean havePaint;

    /**
     * The same PathActivity instance as hostActivity; the constructor assigns both from the cast
     * context.
     */
    PathActivity activity;
    private VideoRecorder videoRecorder;

    /**
     * Fitted scale passed to setContentTransform. It is the lower bound for pinch zoom and the
     * target of resetZoom.
     */
    private float minScale;
    /**
     * Set to minScale + 0.5. Numbers are drawn only at or above this scale, and the first-tap zoom
     * targets it.
     */
    private float textScaleThreshold;
    /**
     * Scale zoomToSelected zooms up to; set to 45 in setContentTransform.
     */
    private float focusScale;

    /**
     * View centre captured in setContentTransform from getWidth()/getHeight() at that moment, so
     * that call must happen after layout.
     */
    private float centerX;
    private float centerY;

    /**
     * Top-left screen position of the fitted content square, written by setContentTransform or
     * layoutContent.
     */
    private float offsetX;
    private float offsetY;

    private boolean isLandscape;

    private float contentSize;

    SvgEntity svgEntity;

    /**
     * Volatile because ShareAnimThread polls it in its loop while the UI thread sets it. While
     * true, onDraw runs the preview branch and touches only hit-test the reward icon.
     */
    private volatile boolean showShareAnim;

    /**
     * Region ids in the order they were painted. That order drives the step-by-step preview and
     * the video, and the list is what savePaintWork stores as JSON.
     */
    List<Integer> paintedPathIds;
    /**
     * Region id to region lookup, built in onDraw from svgEntity regions when empty. A duplicate
     * id keeps the later region.
     */
    private HashMap<Integer, RegionInfo> pathMap;

    /**
     * Number of entries of paintedPathIds the preview fills. ShareAnimThread advances it off the
     * UI thread, which is why it is volatile.
     */
    private volatile int drawnCount;

    /**
     * ShareAnimThread ticks spent after every painted region is shown; at 120 the replay restarts.
     */
    private int idleFrames;

    /**
     * Copies of the view paints made in startVideo, so the video thread's setColor calls do not
     * change the paints onDraw uses.
     */
    Paint copyFillPaint;

    Paint copyStrokePaint;

    /**
     * Maps SVG coordinates into the square video frame; built once in startVideo.
     */
    Matrix videoMatrix;
    private int videoSize;

    /**
     * Snapshot of pathMap taken in startVideo for the video thread's lookups.
     */
    HashMap<Integer, RegionInfo> pathById;
    private ImgInfo imgInfo;

    /**
     * Base name for the video file, the saved thumbnail and the UserWork record lookup in
     * savePaintWork.
     */
    private String videoFileName = "colorByNumber";

    /**
     * Video frame counters reset by startVideo: introFrameCount counts intro frames up to 36, then
     * drawnPathCount counts regions revealed one per frame.
     */
    int drawnPathCount = 0;
    int introFrameCount = 0;

    /**
     * Animates the circular colour reveal of one newly selected region and finishes the selection
     * when it ends.
     */
    private final class SelectAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private RegionInfo path;

        /**
         * Uses the distance from the touch point to the farthest corner of the region bounds as
         * the radius, so the circle covers the whole rectangle. Example: bounds x 0..100 and y
         * 0..40 with touch (30,10) picks right (70) and bottom (30), giving sqrt(4900+900) ≈ 76.2.
         */
        public SelectAnimator(RegionInfo path) {
            this.path = path;

            RectF bounds = this.path.getBounds();

            float realRadius;
            if (Math.abs(bounds.left - touchX) > Math.abs(bounds.right - touchX)) {
                realRadius = bounds.left;
            } else {
                realRadius = bounds.right;
            }
            realRadius = Math.abs(realRadius - touchX);

            float realRadius2;
            if (Math.abs(bounds.top - touchY) > Math.abs(bounds.bottom - touchY)) {
                realRadius2 = bounds.top;
            } else {
                realRadius2 = bounds.bottom;
            }
            realRadius2 = Math.abs(realRadius2 - touchY);

            revealRadius = (float) Math.sqrt(Math.pow(realRadius, 2) + Math.pow(realRadius2, 2));
            // Grows the radius from 0 to the full value over 300 ms, slowing toward the end.
            setFloatValues(0F, revealRadius);
            setInterpolator(new DecelerateInterpolator());
            setDuration(300L);
            addUpdateListener(this);
            addListener(this);
        }

        // region ValueAnimator.AnimatorUpdateListener implements

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // Each animation frame stores the new radius and redraws; onDraw's overlay reads
            // revealRadius.
            revealRadius = (float) animation.getAnimatedValue();
            invalidate();
        }
        // endregion

        // region Animator.AnimatorListener implements

        @Override
        public final void onAnimationStart(Animator animation) {
        }

        /**
         * Marks selectedPath (the view field, not the constructor's path) as painted, so drawPaths
         * fills it into the cache from now on. Clearing hasSelection stops the overlay, and
         * nulling selectAnimator lets the next selection start a fresh animator.
         * ValueAnimator.end() also reaches this method, which is how ACTION_UP finishes a running
         * reveal.
         */
        @Override
        public final void onAnimationEnd(Animator animation) {
            revealRadius = 0;
            hasSelection = false;
            selectedPath.markPainted();
            selectedPath.setAnimating(false);
            selectAnimator = null;
            invalidate();
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }

        // endregion
    }

    public void setShowRewardSlideCount(int count) {
        this.rewardSlideCount = count;
    }

    /**
     * Locks touch handling and animates back to minScale. The translation puts the content origin
     * at the view centre, the scale about the centre keeps it there, and clampMatrix inside
     * animateMatrix then pushes the content back over viewBounds. lockCanvas stays true
     * afterwards, so touches are ignored until setLockCanvas(false).
     */
    public final void resetZoom(long duration) {
        lockCanvas = true;
        if (viewMatrix != null) {
            animateMatrix(minScale / getScale(viewMatrix), getWidth() / 2 - getTranslateX(viewMatrix), getHeight() / 2 - getTranslateY(viewMatrix), centerX, centerY, duration);
        }
    }

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The context must be a PathActivity; any other Context makes this cast throw.
        hostActivity = activity = (PathActivity) context;
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(4);
        // Outline regions are drawn with this paint in FILL style, using the default Paint colour.
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);
        revealPaint = new Paint();
        revealPaint.setDither(true);
        revealPaint.setStyle(Paint.Style.FILL);
        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.FILL);
        // Grey used for unpainted regions of the chosen number in drawPaths, and as the base layer
        // of the reveal overlay.
        selectPaint.setColor(Color.parseColor("#bbbbbb"));

        downPoint = new PointF();
        pivotPoint = new PointF();
        contentBounds = new RectF();

        paintedPathIds = new ArrayList<>();
        pathMap = new HashMap<>();

        viewBounds = new RectF();
    }

    /**
     * When true, onTouchEvent consumes every event without acting on it. resetZoom sets it, and
     * setLockCanvas sets or clears it.
     */
    private boolean lockCanvas;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If there are no svg data, there will be no drawing
        if (svgEntity == null) {
            return;
        }
        if (viewMatrix == null) {
            return;
        }

        // init pathMap data
        if (pathMap ==null || (pathMap != null && pathMap.size() <= 0)) {
            for (int i = 0; i < svgEntity.getRegions().size(); i++) {
                //将每个区域的信息遍历加入map中
                RegionInfo regionInfo = svgEntity.getRegions().get(i);
                pathMap.put(regionInfo.getId(), regionInfo);
            }
        }

        // Preview branch: outlines first, then the first drawnCount painted regions in paint
        // order, so the picture refills step by step as ShareAnimThread advances drawnCount.
        if (showShareAnim) { // 预览时的绘制

            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }

            // setMatrix replaces the cache canvas transform instead of concatenating it; restore
            // afterwards returns the canvas to the state saved here.
            cacheCanvas.save();
            cacheCanvas.drawColor(Color.WHITE);
            cacheCanvas.setMatrix(viewMatrix);

            // 先遍历一遍所有的path，把边框绘制出来，再进行填充
            drawAllPaths(cacheCanvas, strokePaint);

            // With nothing painted, the preview shows only outlines and no reward icon.
            if (paintedPathIds != null && paintedPathIds.size() > 0) {
                // 进行区域的填充
                for (int i = 0; i < drawnCount; i++) {
                    // The i < size check keeps the index inside the list when drawnCount is larger
                    // than the number of painted ids.
                    if (i < paintedPathIds.size() && pathMap.get(paintedPathIds.get(i)) != null) {
                        RegionInfo regionInfo = pathMap.get(paintedPathIds.get(i));
                        if (regionInfo != null) {
                            fillPaint.setColor(regionInfo.getColor());
                            cacheCanvas.drawPath(regionInfo.getPath(), fillPaint);
                        }
                    }
                }

                cacheCanvas.restore();
                canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);

                // 绘制视频奖励按钮
                if (!subscribed) {
                    // The reward position is computed once. Screen width minus twice offsetX is
                    // the content square side, so the icon's bottom-right sits 15 px inside the
                    // content's bottom-right corner. Example: screen 1080, offsetX 30, offsetY 200
                    // gives side 1020, rewardX 1035 and rewardY 1205.
                    if (rewardY == 0) {
                        int screenWidth = (int) (ScreenUtils.getScreenWidth(getContext()) - offsetX * 2);
                        rewardY = offsetY + screenWidth;
                        rewardX = offsetX + screenWidth;
                        rewardY = rewardY - 15;
                        rewardX = rewardX - 15;
                    }

                    if (rewardIcon == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // In landscape the icon is decoded at half size through inSampleSize 2.
                        if (isLandscape) {
                            options.inSampleSize = 2;
                        } else {
                            options.inSampleSize = 1;
                        }
                        rewardIcon = BitmapFactory.decodeResource(getResources(), R.drawable.img_1203_5, options);
                        // Hit area for onTouchEvent; its bottom edge is raised another 15 px above
                        // the icon's bottom.
                        rewardRect = new RectF(rewardX - rewardIcon.getWidth(), rewardY - rewardIcon.getHeight(), rewardX, rewardY - 15);
                    }

                    if (rewardMatrix == null) {
                        rewardMatrix = new Matrix();
                        // Positions the icon so its bottom-right corner lands on (rewardX,
                        // rewardY).
                        rewardMatrix.postTranslate(rewardX - rewardIcon.getWidth(), rewardY - rewardIcon.getHeight());
                    }

                    canvas.drawBitmap(rewardIcon, rewardMatrix, null);
                }
            } else {
                cacheCanvas.restore();
                canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            }

        } else { // 正式上色时的绘制

            // Colouring branch: the whole cache is redrawn through drawPaths on every frame and
            // then copied to the screen.
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }
            drawPaths(cacheCanvas, viewMatrix);
            canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);

            // Numbers go straight onto the view canvas rather than the cache, and only once zoom
            // reaches textScaleThreshold.
            if (getScale(viewMatrix) >= textScaleThreshold) {
                drawNumbers(canvas);
            }

            // The region stays unpainted in the cache (grey) until the animator ends, so this
            // overlay is what shows the spreading colour over it.
            if (selectedPath != null && hasSelection) {
                RegionInfo regionInfo = selectedPath;
                Canvas canvas2 = canvas;

                if (srcInXfermode == null) {
                    srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                }

                if (canvas2 != null) {
                    // The reveal is drawn in an offscreen layer. The grey region is drawn first,
                    // then the circle with SRC_IN, so the colour lands only where the region is.
                    // viewMatrix is applied inside the layer, so touchX, touchY and the
                    // radius are in content coordinates.
                    int saveCount = canvas2.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    canvas2.concat(viewMatrix);

                    revealPaint.setColor(selectPaint.getColor());
                    canvas2.drawPath(regionInfo.getPath(), revealPaint);

                    revealPaint.setXfermode(srcInXfermode);
                    revealPaint.setColor(selectedPath.getColor());
                    canvas2.drawCircle(touchX, touchY, revealRadius, revealPaint);
                    revealPaint.setXfermode(null);

                    canvas2.restoreToCount(saveCount);
                }

                // The first frame that sees a new selection starts the animator; its update
                // callbacks then drive the following frames.
                if (selectAnimator == null) {
                    selectAnimator = new SelectAnimator(selectedPath);
                    selectAnimator.start();
                }
            }
        }
    }

    /**
     * Text coordinates and text paints are in units ten times finer than content coordinates
     * because of the 0.1 scale. Example: a textX of 500 lands at content x 50. Painted regions,
     * hidden numbers and regions without a text paint are skipped.
     */
    private void drawNumbers(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(viewMatrix);
        canvas.scale(0.1F, 0.1F);
        if (svgEntity.getRegions() != null) {
            for (int i = 0; i < svgEntity.getRegions().size(); i++) {
                RegionInfo regionInfo = svgEntity.getRegions().get(i);
                if (regionInfo == null || regionInfo.isPainted() || regionInfo.isNumberHidden() || regionInfo.getTextPaint() == null) continue;
                canvas.drawText(regionInfo.getNumber() + "", regionInfo.getTextX(), regionInfo.getTextY(), regionInfo.getTextPaint());
            }
        }
        canvas.restore();
    }

    /**
     * Draws every outline region with the given paint, using whatever matrix the canvas currently
     * has; returns quietly when there is no outline list.
     */
    private void drawAllPaths(Canvas canvas, Paint paint) {
        if (svgEntity.getOutlineRegions() == null) return;
        for (int i = 0; i < svgEntity.getOutlineRegions().size(); i++) {
            RegionInfo regionInfo = svgEntity.getOutlineRegions().get(i);
            canvas.drawPath(regionInfo.getPath(), paint);
        }
    }

    /**
     * Clears to white and replaces the canvas matrix. It then draws outlines, fills painted
     * regions in their own colours, and greys unpainted regions whose number equals
     * selectedPathId. The matrix is left set on the canvas afterwards.
     */
    private void drawPaths(Canvas canvas, Matrix matrix) {
        canvas.drawColor(Color.WHITE);
        canvas.setMatrix(matrix);
        drawAllPaths(canvas, strokePaint);

        if (svgEntity.getRegions() == null) return;
        for (int i = 0; i < svgEntity.getRegions().size(); i++) {
            RegionInfo regionInfo = svgEntity.getRegions().get(i);

            if (regionInfo == null) continue;
            if (regionInfo.isPainted()) {
                fillPaint.setColor(regionInfo.getColor());
                canvas.drawPath(regionInfo.getPath(), fillPaint);
            } else if (selectedPathId == regionInfo.getNumber()) {
                canvas.drawPath(regionInfo.getPath(), selectPaint);
            }
        }
    }

    // region recycle

    // 回收bitmap
    public final void recycleBitmaps() {
        // Only drawWatermark checks isRecycled before reuse. The reward icon and cache bitmap are
        // recreated only when null, so call this only once the view will not be drawn again.
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
        }
        if (rewardIcon != null && !rewardIcon.isRecycled()) {
            rewardIcon.recycle();
        }
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
    }

    // endregion

    // region matrix

    private float getScale(Matrix matrix) {
        // MSCALE_X alone serves as the zoom level because the code here only ever applies equal x
        // and y scales and translations to viewMatrix.
        if (matrixValues == null) {
            matrixValues = new float[9];
        }

        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private float getTranslateX(Matrix matrix) {
        if (matrixValues == null) {
            matrixValues = new float[9];
        }

        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    private float getTranslateY(Matrix matrix) {
        if (matrixValues == null) {
            matrixValues = new float[9];
        }

        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    /**
     * Needs at least two pointers, since it reads pointer indexes 0 and 1.
     */
    private static float getFingerDistance(MotionEvent motionEvent) {
        float deltaX = motionEvent.getX(0) - motionEvent.getX(1);
        float deltaY = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    // endregion

    // region touch

    @Override
    public boolean performClick() {

        return super.performClick();
    }

    private boolean tapPending;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 确保svgEntity存在
        if (svgEntity == null || svgEntity.getRegions() == null) {
            // Returning true even with no content keeps the view receiving the rest of the
            // gesture.
            return true;
        }

        // Make sure viewBounds and viewMatrix exist
        if (viewBounds == null || viewMatrix == null) {
            return true;
        }

        // During preview every event inside rewardRect, whether down, move or up, calls
        // onRewardIconClick; all other events are consumed and ignored.
        if (showShareAnim) {
            if (rewardRect != null && rewardRect.contains(event.getX(), event.getY())) {
                if (activity != null) {
                    activity.onRewardIconClick();
                }
                return true;
            } else {
                return true;
            }
        }

        if (lockCanvas) return true;

        // Masking strips the pointer index bits, so secondary-pointer events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isMoved = false;

                // 记录手指按下的时候的坐标
                downPoint.set(event.getX(), event.getY());

                // A tap stays pending until the finger moves more than 10 px or a pinch starts.
                tapPending = true;
                touchMode = 1;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Pinch mode starts only when the fingers are more than 10 px apart; otherwise the
                // gesture stays in single-finger mode.
                lastDistance = getFingerDistance(event);

                if (lastDistance > 10F) {
                    pivotPoint = new PointF((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
                    touchMode = 2;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // 处理单指触摸的逻辑
                if (touchMode == 1) {
                    // A 10 px slop on either axis separates a pan from a tap. After it is crossed,
                    // each move pans by the delta since the last anchor and is then clamped.
                    if ((Math.abs(event.getX() - downPoint.x) > 10F) || (Math.abs(event.getY() - downPoint.y) > 10F)) {

                        isMoved = true;
                        tapPending = false;

                        // 移动画布
                        viewMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                        clampMatrix(viewMatrix);

                        // 更新点击的坐标
                        downPoint.set(event.getX(), event.getY());
                    }
                } else if (touchMode == 2) { // 处理双指触摸的逻辑
                    isMoved = false;
                    // After any pinch the first-tap zoom is turned off, so later taps paint
                    // directly.
                    zoomOnTap = false;

                    // 得到两根触摸点的距离
                    float fingerDistance = getFingerDistance(event);
                    tapPending = false;

                    if (fingerDistance > 10F) {

                        // 缩放比例
                        float scale = fingerDistance / lastDistance;

                        Matrix tempMatrix = viewMatrix;
                        if (getScale(tempMatrix) * scale > 50F) {
                            scale = 50F / getScale(tempMatrix);
                        } else if (getScale(tempMatrix) * scale < minScale) {
                            scale = minScale / getScale(tempMatrix);
                        }


                        // The pivot follows the current midpoint of the two fingers, so zoom stays
                        // under the fingers while they move.
                        pivotPoint.set((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);

                        // 设置缩放比例
                        viewMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
                        clampMatrix(viewMatrix);
                    }

                    // Updated even when the spacing is too small to scale, so the next ratio is
                    // measured from this event.
                    lastDistance = getFingerDistance(event);
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the remaining finger does not pan until
                // a new ACTION_DOWN.
                touchMode = 0;
                break;

            case MotionEvent.ACTION_UP: {
                touchMode = 0;
                // The first pending tap animates a zoom to textScaleThreshold about the tap point
                // and does not paint. The factor is relative to the current scale: with minScale
                // 0.8 and threshold 1.3, at scale 0.8 the factor is 1.625.
                if (zoomOnTap && tapPending) {
                    float targetScale = textScaleThreshold / getScale(viewMatrix);
                    float mx = event.getX();
                    float my = event.getY();
                    zoomOnTap = false;
                    animateMatrix(targetScale, 0, 0, mx, my, 200L);
                } else {
                    if (tapPending) {
                        tapPending = false;
                        if (selectAnimator != null) {
                            // end() runs onAnimationEnd at once, so the previous region is marked
                            // painted before the new tap is resolved.
                            selectAnimator.end();
                        }

                        //记录点击的坐标
                        downPoint.set(event.getX(), event.getY());

                        //触发选中事件，根据手指点击的位置判断选中的path
                        selectPathAt(downPoint);
                    }
                }
            }
            break;

            default:
                // Any other action, such as ACTION_CANCEL, is passed to performClick.
                performClick();
                break;

        }

        // Every handled event ends with a redraw, since most branches change viewMatrix or the
        // selection.
        invalidate();
        return true;
    }

    // endregion

    // region choose path handle

    public void setSlideCount(int slideCount) {
        this.slideCount = slideCount;
    }

    public final boolean hasPaint() {
        return havePaint;
    }

    public void setHavePaint(boolean havePaint) {
        this.havePaint = havePaint;
    }

    /**
     * 根据手指点击的位置选取对应的区域
     */
    private void selectPathAt(PointF downPoint) {

        if (inverseMatrix == null) {
            inverseMatrix = new Matrix();
        }

        // The inverse of viewMatrix turns screen pixels into SVG coordinates. Example: with scale
        // 2 and translation (100,50), a tap at (300,250) maps to (100,100).
        inverseMatrix.reset();

        // 获取矩阵的逆矩阵
        viewMatrix.invert(inverseMatrix);

        // 换算点击坐标到原点，以便下面匹配相应的区域
        float[] src = new float[]{downPoint.x, downPoint.y};
        float[] dst = new float[2];
        inverseMatrix.mapPoints(dst, src);

        if (svgEntity != null){
            // 遍历，找到点击所对应的区域
            for (int i = 0; i < svgEntity.getRegions().size(); i++) {
                RegionInfo regionInfo = svgEntity.getRegions().get(i);
                if (regionInfo != null && regionInfo.getNumber() == selectedPathId && !regionInfo.isPainted()) {

                    // 确定点击的坐标位于哪个区域之内
                    if (regionInfo.getBounds().contains(dst[0], dst[1])) {
                        regionInfo.setAnimating(true);
                        selectedPath = regionInfo;
                        hasSelection = true;
                        // The tap point is kept in content coordinates because the reveal circle
                        // is drawn under viewMatrix.
                        touchX = dst[0];
                        touchY = dst[1];
                        // The id is recorded now, but the region is marked painted only when the
                        // reveal animation ends.
                        paintedPathIds.add(regionInfo.getId());
                        havePaint = true;
                        slideCount = 0;
                        if (hostActivity != null) {
                            // The host receives the colour number, not the region id.
                            hostActivity.onPathPainted(selectedPathId);
                            hostActivity.onPaintUpdated();
                        }
                        return;
                    }
                }
            }
        }
    }


    public void setSvgEntity(SvgEntity entity) {
        svgEntity = entity;
    }

    public void setSelectPathId(int selectPathId) {
        this.selectedPathId = selectPathId;
    }

    public int getSelectPathId() {
        return selectedPathId;
    }

    /**
     * 边界检测，防止过度滚动或者缩放
     */
    private void clampMatrix(Matrix matrix) {
        // Keeps the mapped content covering viewBounds on each axis. If the right edge falls
        // short, content shifts right; otherwise, if the left edge has moved past the bounds'
        // left, it shifts left; the same holds vertically. Example: bounds x 0..1000 with content
        // at 200..1200 gives dx = -200.
        if (viewBounds != null && viewBounds.isEmpty()) {
            viewBounds.set(offsetX, offsetY, offsetX + contentSize, offsetY + contentSize);
        }
        if (boundsMatrix == null) {
            boundsMatrix = new Matrix();
        }
        if (svgEntity != null){
            contentBounds.set(0F, 0F, svgEntity.getWidth(), svgEntity.getHeight());
        }

        // Mapping with a copy means contentBounds becomes the content's current screen rectangle
        // without altering the matrix before the correction.
        boundsMatrix.set(matrix);
        boundsMatrix.mapRect(contentBounds);

        float mDx = 0F;
        float mDy = 0F;
        if (contentBounds.right < viewBounds.right) {
            mDx = viewBounds.right - contentBounds.right;
        } else if (contentBounds.left > viewBounds.left) {
            mDx = -(contentBounds.left - viewBounds.left);
        }
        if (contentBounds.bottom < viewBounds.bottom) {
            mDy = viewBounds.bottom - contentBounds.bottom;
        } else if (contentBounds.top > viewBounds.top) {
            mDy = -(contentBounds.top - viewBounds.top);
        }
        matrix.postTranslate(mDx, mDy);
    }

    public final void zoomToSelected() {
        if (viewMatrix == null) {
            return;
        }

        // The first-tap zoom is disabled even when no region matches.
        zoomOnTap = false;

        if (svgEntity == null || svgEntity.getRegions() == null) {
            return;
        }
        for (int i = 0; i < svgEntity.getRegions().size(); i++) {
            RegionInfo regionInfo = svgEntity.getRegions().get(i);

            // Acts on the first unpainted region with the chosen number, in list order.
            if (regionInfo != null && regionInfo.getNumber() == selectedPathId && !regionInfo.isPainted()) {

                // 计算当前的缩放比例，若是当前的比例小于最小的缩放比例，则缩放到最小的缩放比例
                float resultScale = 1F;
                // Scale only goes up, to focusScale; a view already zoomed further keeps its scale
                // (factor 1).
                if (getScale(viewMatrix) < focusScale) {
                    resultScale = focusScale / getScale(viewMatrix);
                }

                // 缩放定点即为当前需要绘制区域的中心点，使其能够不偏移地绘制到中心点
                RectF tempRect = new RectF();
                viewMatrix.mapRect(tempRect, regionInfo.getFocusBounds());
                float transX;
                float transY;
                // Both branches yield centerX minus the focus centre. Example: a focus centre at
                // (800,600) with view centre (540,900) gives dx -260 and dy 300. Scaling about the
                // view centre afterwards keeps the region there before clamping.
                if (tempRect.centerX() >= centerX) {
                    transX = -(tempRect.centerX() - centerX);
                } else {
                    transX = centerX - tempRect.centerX();
                }

                if (tempRect.centerY() >= centerY) {
                    transY = -(tempRect.centerY() - centerY);
                } else {
                    transY = centerY - tempRect.centerY();
                }

                // 改变画布的大小
                animateMatrix(resultScale, transX, transY, centerX, centerY, 200L);
                return;
            }
        }
    }

    /**
     * The target is the current matrix translated, then scaled about the pivot, then clamped. The
     * animation interpolates from the current viewMatrix to that target.
     */
    private void animateMatrix(float scaleFactor, float dx, float dy, float pivotX, float pivotY, long duration) {
        if (animMatrix == null) {
            animMatrix = new Matrix();
        } else {
            animMatrix.reset();
        }

        animMatrix.set(viewMatrix);
        animMatrix.postTranslate(dx, dy);
        animMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        clampMatrix(animMatrix);

        new MatrixAnimator(viewMatrix, animMatrix, duration).start();
    }

    /**
     * Interpolates each of the nine matrix values between two snapshots and writes them into
     * viewMatrix. This is valid because only scale and translation are present. Example: scale 1
     * to 2 at fraction 0.5 gives 1.5.
     */
    private final class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startValues = new float[9];
        private float[] endValues = new float[9];
        private float[] tempValues = new float[9];


        public MatrixAnimator(Matrix fromMatrix, Matrix toMatrix, long duration) {
            setDuration(duration);
            addUpdateListener(this);

            fromMatrix.getValues(startValues);
            toMatrix.getValues(endValues);
            setFloatValues(0F, 1F);
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (Float) animation.getAnimatedValue();

            for (int i = 0; i < 9; i++) {
                tempValues[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
            }

            viewMatrix.setValues(tempValues);
            invalidate();
        }
    }

    // endregion

    // region subscription

    public void setUserSubscription(boolean subscribed) {
        this.subscribed = subscribed;
    }


    public final boolean isSubscribed() {
        return subscribed;
    }

    // endregion

    // region share

    public final Bitmap createShareBitmap(boolean subscription) {
        // Returns null when there is no SVG or its width is 0. Otherwise it draws into a 1000×1000
        // bitmap scaled by 1000 divided by the SVG width on both axes; a width of 500 gives scale
        // 2. The call also overwrites the subscribed field used by later drawing.
        Bitmap result = null;
        subscribed = subscription;

        // 创建bitmap，准备进行绘制多个区域
        if (svgEntity != null && svgEntity.getWidth() != 0) {
            result = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);

            Matrix tempmatrix = new Matrix();
            float scaleTemp = 1000F / svgEntity.getWidth();
            tempmatrix.postScale(scaleTemp, scaleTemp);

            Canvas cacheTemp = new Canvas(result);
            drawPaths(cacheTemp, tempmatrix);

            if (!subscribed) {
                if (watermarkBitmap == null) {
                    loadWatermark();
                }
                // Dropping the matrix makes the watermark use bitmap pixel coordinates.
                cacheTemp.setMatrix(null);
                drawWatermark(cacheTemp);
            }
        }

        return result;
    }

    // endregion

    // region layout

    public final void setContentTransform(float scale, float offX, float offY, float size) {
        // Scale is applied before translation, so content point (x,y) maps to (x·scale+offX,
        // y·scale+offY). minScale, textScaleThreshold, focusScale and centerX/centerY are set only
        // here. viewBounds becomes a square of side size at the offset.
        if (viewMatrix == null) {
            viewMatrix = new Matrix();
        }
        viewMatrix.reset();
        minScale = scale;

        centerX = getWidth() / 2F;
        centerY = getHeight() / 2F;
        textScaleThreshold = minScale + 0.5F;
        focusScale = 45F;

        //把整体的画布缩放到合适的大小
        viewMatrix.postScale(scale, scale);
        viewMatrix.postTranslate(offX, offY);

        offsetX = offX;
        offsetY = offY;
        contentSize = size;

        viewBounds.set(offX, offY, offX + size, offY + size);
        invalidate();
    }

    public final void layoutContent(float draw, boolean isLandscape) {
        this.isLandscape = isLandscape;
        // Falls back to 500×500 when no SVG is set.
        int contentWidth = 500;
        if (svgEntity != null) {
            contentWidth = svgEntity.getWidth();
        }
        int contentHeight = 500;
        if (svgEntity != null) {
            contentHeight = svgEntity.getHeight();
        }

        if (viewMatrix == null) {
            viewMatrix = new Matrix();
        }
        viewMatrix.reset();

        // Fits against the screen size rather than the view size. It reserves the draw height at
        // the bottom and a top margin of 56 dp in portrait or 10 dp in landscape; in landscape the
        // area is a square of the available height.
        int viewWidth = ScreenUtils.getScreenWidth(getContext());
        int viewHeight = ScreenUtils.getScreenHeight(getContext());
        float availableWidth;
        float availableHeight;

        if (isLandscape) {
            availableHeight = viewHeight - draw - ScreenUtils.dp2px(getContext(), 10);
            availableWidth = availableHeight;
        } else {
            availableHeight = viewHeight - draw - ScreenUtils.dp2px(getContext(), 56);
            availableWidth = viewWidth - ScreenUtils.dp2px(getContext(), 20);
        }

        float scale;

        // The smaller available side sets the scale. Example in portrait: a 1080×1920 screen, draw
        // 600, and dp2px giving 168 and 60 make width 1020 and height 1152. Content 500 wide then
        // gives scale 2.04, offsetX 30 and offsetY 168 + 66 = 234.
        if (availableWidth < availableHeight) {
            scale = availableWidth / contentWidth;
        } else {
            scale = availableHeight / contentHeight;
        }

        offsetX = (ScreenUtils.getScreenWidth(getContext()) - (scale * contentWidth)) / 2F;

        if (isLandscape) {
            offsetY = ScreenUtils.dp2px(getContext(), 10) + (availableHeight - (scale * contentHeight)) / 2F;
        } else {
            offsetY = ScreenUtils.dp2px(getContext(), 56) + (availableHeight - (scale * contentHeight)) / 2F;
        }
        // viewBounds, minScale and the thresholds are not updated here; clampMatrix builds
        // viewBounds from these offsets and contentSize only while it is empty.
        viewMatrix.postScale(scale, scale);
        viewMatrix.postTranslate(offsetX, offsetY);
        invalidate();
    }

    // endregion

    public final void clearSvg() {
        // Clearing showShareAnim also ends a running ShareAnimThread loop. The cache bitmap and
        // matrices are kept for the next entity.
        showShareAnim = false;
        svgEntity = null;
        if (pathMap != null) {
            pathMap.clear();
        }
        if (paintedPathIds != null) {
            paintedPathIds.clear();
        }
    }

    /**
     * Advances the preview every 60 ms while showShareAnim holds. Each tick reveals one more
     * painted region; once all are shown it holds for 120 ticks (about 7.2 s) and then restarts
     * from none. postInvalidate is used because this runs off the UI thread. Any exception,
     * including an interrupt, ends the loop silently.
     */
    final class ShareAnimThread extends Thread {
        public ShareAnimThread() {
            super();

            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public final void run() {
            super.run();

            try {
                while (showShareAnim) {
                    Thread.sleep(60);

                    if (drawnCount == paintedPathIds.size()) {
                        idleFrames++;
                    } else {
                        drawnCount++;
                    }

                    if (idleFrames == 120) {
                        idleFrames = 0;
                        drawnCount = 0;
                    }

                    postInvalidate();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Records the replay video into the "Paint By Number" directory on external storage. The
     * recorder calls onDrawFrame for each frame, and recording length grows with the number of
     * painted regions.
     */
    final class VideoThread extends Thread {

        public VideoThread() {
            super();
        }

        @Override
        public final void run() {
            super.run();

            String targetName = videoFileName + ".mp4";
            File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", targetName);
            videoRecorder = new VideoRecorder(new RecordListener() {
                @Override
                public void onRecordFinished() {
                    String tag = TAG;
                    if (activity != null) {
                        activity.onVideoRecordFinished();
                    }
                }

                @Override
                public void onRecordStart() {
                    String tag = TAG;
                    if (activity != null) {
                        activity.onVideoRecordStart();
                    }
                }

                @Override
                public void onDrawFrame(Canvas t) {
                    if (svgEntity == null) return;

                    t.drawColor(Color.WHITE);

                    // The first 36 frames show the finished picture.
                    if (introFrameCount < 36) {
                        t.save();
                        t.setMatrix(videoMatrix);

                        drawAllPaths(t, copyStrokePaint);

                        for (int i = 0; i < paintedPathIds.size(); i++) {
                            int id = paintedPathIds.get(i);
                            if (pathById.get(id) != null) {
                                RegionInfo regionInfo = pathById.get(id);
                                if (regionInfo != null) {
                                    copyFillPaint.setColor(regionInfo.getColor());
                                    t.drawPath(regionInfo.getPath(), copyFillPaint);
                                }
                            }
                        }

                        introFrameCount++;
                        t.restore();

                        drawWatermark(t);
                    } else {
                        // Next, frames reveal the painted regions one at a time in paint order,
                        // from none up to all of them.
                        if (drawnPathCount <= paintedPathIds.size()) {
                            t.save();
                            t.setMatrix(videoMatrix);
                            drawAllPaths(t, copyStrokePaint);

                            for (int i = 0; i < drawnPathCount; i++) {
                                int id = paintedPathIds.get(i);
                                if (pathById.get(id) != null) {
                                    RegionInfo regionInfo = pathById.get(id);
                                    if (regionInfo != null) {
                                        copyFillPaint.setColor(regionInfo.getColor());
                                        t.drawPath(regionInfo.getPath(), copyFillPaint);
                                    }
                                }
                            }
                            t.restore();

                            drawWatermark(t);

                            drawnPathCount++;
                        } else {
                            t.save();
                            t.setMatrix(videoMatrix);
                            drawAllPaths(t, copyStrokePaint);

                            for (int i = 0; i < paintedPathIds.size(); i++) {
                                int id = paintedPathIds.get(i);

                                if (pathById.get(id) != null) {
                                    RegionInfo regionInfo = pathById.get(id);
                                    if (regionInfo != null) {
                                        copyFillPaint.setColor(regionInfo.getColor());
                                        t.drawPath(regionInfo.getPath(), copyFillPaint);
                                    }
                                }
                            }
                            t.restore();

                            drawWatermark(t);
                        }
                    }
                }
            });

            // An earlier file with the same name is deleted before recording.
            if (videoDir.exists()) {
                videoDir.delete();
            }

            videoRecorder.prepare();
            // Three seconds plus one second per 36 painted regions; for example, 72 regions give 5
            // seconds.
            float duration = 3 + ((float) paintedPathIds.size() / 36F);
            videoRecorder.startRecord(duration, videoSize, videoSize, videoDir.getAbsolutePath());
        }
    }

    public void setImgInfo(ImgInfo imgInfo) {
        // Restores saved progress for this image by name. The JSON list replaces paintedPathIds,
        // and each stored value is used as an index into the region list to mark that region
        // painted. setSvgEntity must come first. Any exception is swallowed, leaving whatever was
        // applied before it.
        this.imgInfo = imgInfo;
        try {
            UserWork queryUserWork = GreenDaoUtils.queryUserWorkByName(imgInfo.name);
            if (queryUserWork != null && queryUserWork.getPaintPathJson() != null) {
                Gson gson = ScreenUtils.prepareGson(new Gson());
                List remaining = gson.fromJson(queryUserWork.getPaintPathJson(), List.class);
                paintedPathIds.clear();
                paintedPathIds.addAll(remaining);
                for (int i = 0; i < paintedPathIds.size(); i++) {
                    svgEntity.getRegions().get(paintedPathIds.get(i)).markPainted();
                }
            }
        } catch (Exception e) {

        }
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    private PathActivity hostActivity;

    public final void startVideo() {
        // Copies of the paints and of pathMap are made so the video thread does not share mutable
        // drawing state with onDraw.
        copyFillPaint = new Paint(fillPaint);
        copyStrokePaint = new Paint(strokePaint);

        pathById = new HashMap<>();
        pathById.putAll(pathMap);

        drawnPathCount = 0;
        introFrameCount = 0;

        videoSize = 1000;

        // videoMatrix is built only the first time, from the svgEntity width at that moment.
        if (videoMatrix == null) {
            videoMatrix = new Matrix();
            int tempSize = videoSize;
            float scale = (float) tempSize / svgEntity.getWidth();
            videoMatrix.postScale(scale, scale);
        }

        new VideoThread().start();
    }

    public final void startShareAnim() {
        // Each call starts a new thread; setting showShareAnim to false through setShowShareAnim
        // or clearSvg stops it.
        showShareAnim = true;
        new ShareAnimThread().start();
    }

    public void setLockCanvas(boolean lockCanvas) {
        this.lockCanvas = lockCanvas;
    }

    public final void savePaintWork(float progress) {
        // Writes a thumbnail half of (screen width − 45 dp) on each side, for example (1080 − 135)
        // / 2 = 472 px. It then upserts the UserWork record keyed by videoFileName and updates the
        // template. It works on copies of the paints so the view's own paint colours stay as they
        // were, and reads pathMap, which onDraw fills. Exceptions are logged.
        try {

            Paint copyFill = new Paint(fillPaint);
            Paint copyStroke = new Paint(strokePaint);

            int saveSize = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 45);
            int targetSize = saveSize / 2;

            Bitmap resultBitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            Matrix tempMatrix = new Matrix();

            float scale = (float) targetSize / svgEntity.getWidth();
            tempMatrix.postScale(scale, scale);

            Canvas cacheTemp = new Canvas(resultBitmap);
            cacheTemp.drawColor(Color.WHITE);
            cacheTemp.save();
            cacheTemp.setMatrix(tempMatrix);

            // 先遍历一遍所有的path，把边框绘制出来，再进行填充
            drawAllPaths(cacheTemp, copyStroke);
            for (int i = 0; i < paintedPathIds.size(); i++) {
                if (pathMap.get(paintedPathIds.get(i)) != null) {
                    RegionInfo regionInfo = pathMap.get(paintedPathIds.get(i));
                    if (regionInfo != null) {
                        copyFill.setColor(regionInfo.getColor());
                        cacheTemp.drawPath(regionInfo.getPath(), copyFill);
                    }
                }
            }

            // 保存绘制的区域
            cacheTemp.restore();

            // The file at files directory + name is removed before BitmapCacheUtil.saveBitmap is
            // given the same name.
            String targetPath = getContext().getFilesDir().getAbsolutePath() + "/" + videoFileName + "paint";

            File file = new File(targetPath);
            if (file.exists()) {
                file.delete();
            }

            BitmapCacheUtil.saveBitmap(getContext(), videoFileName + "paint", resultBitmap);

            if (imgInfo == null) {

                // Without an ImgInfo only the thumbnail is written; no database records are
                // touched.
                return;
            }

            // 把进度写入数据库
            Gson gson = new Gson();
            String paintPathJson = gson.toJson(paintedPathIds);

            //更新用户作品表
            UserWork userWork = new UserWork();
            userWork.setPaintPathJson(paintPathJson);
            userWork.setSvgFileName(videoFileName);
            userWork.setTypeName(imgInfo.typeName);
            userWork.setTypeId(imgInfo.typeId);
            userWork.setPaintTime(System.currentTimeMillis());
            userWork.setIsFinished((finished ? 1 : 0));
            userWork.setImgInfoId(imgInfo.id);
            userWork.setPaintProgress(progress);
            userWork.setCategoryId(imgInfo.categoryId);
            userWork.setCategoryName(imgInfo.categoryName);

            UserWork worksInDB = GreenDaoUtils.queryUserWorkByName(videoFileName);
            // Reusing the stored id makes insertUserWork act on the existing record for this file
            // name instead of adding a second one.
            if (worksInDB != null) {
                userWork.setId(worksInDB.getId());
            }
            GreenDaoUtils.insertUserWork(userWork);

            // For templates that are not free, the subscription-used flag is set.
            if (imgInfo.saleType != SaleType.FREE) {//更新模板表中的订阅使用标志
                imgInfo.isSubscriptionUsed = 1;
            }
            imgInfo.setPaintProgress(progress);
            imgInfo.setIsNew(0);
            // The template state is 2 when finished and 1 otherwise.
            int paintState = finished ? 2 : 1;
            imgInfo.setIsPainted(paintState);
            GreenDaoUtils.updateTemplate(imgInfo);

        } catch (Exception e) {
            StringBuilder log = new StringBuilder();
            log.append("pathView==insert==")
                    .append(e.getMessage());
            Log.e(TAG, log.toString(), e);
        }
    }

    public void setShowShareAnim(boolean showShareAnim) {
        this.showShareAnim = showShareAnim;
    }

    // region 触摸奖励视频中间处理过程
    //判断当前是否最终完成绘制作品
    private boolean finished;
    //视频奖励按钮的图标
    private Bitmap rewardIcon;
    //展示奖励图标的Matrix
    private Matrix rewardMatrix;
    //展示奖励图标的坐标系
    private RectF rewardRect;
    //奖励图标横坐标
    private float rewardX;
    //奖励图标纵坐标
    private float rewardY;

    /**
     * Loaded on first use by loadWatermark and reloaded by drawWatermark if it has been recycled.
     */
    private Bitmap watermarkBitmap;

    /**
     * Draws the watermark only for non-subscribers, 5 px in from the bottom-right corner in pixel
     * coordinates. The canvas matrix is left null, and failures are swallowed.
     */
    private void drawWatermark(Canvas canvas) {
        try {
            if (!subscribed) {
                if (watermarkBitmap == null || watermarkBitmap.isRecycled()) {
                    loadWatermark();
                }

                canvas.setMatrix(null);
                canvas.drawBitmap(watermarkBitmap, canvas.getWidth() - watermarkBitmap.getWidth() - 5, canvas.getHeight() - watermarkBitmap.getHeight() - 5, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Decodes in two passes: bounds first, then a sample size equal to the larger of width/192 and
     * height/248 using integer division. Example: 800×600 gives 4 and 2, so 4. A result of 0 or 1
     * decodes at full size.
     */
    private void loadWatermark() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);
        int widthBy192 = options.outWidth / 192;
        int heightBy248 = options.outHeight / 248;

        options.inSampleSize = (widthBy192 > heightBy248) ? widthBy192 : heightBy248;
        options.inJustDecodeBounds = false;
        watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark, options);
    }
// endregion

    public void setIsFinish(boolean isFinish) {
        // Read by savePaintWork to set isFinished and the template's painted state.
        finished = isFinish;
    }
}
