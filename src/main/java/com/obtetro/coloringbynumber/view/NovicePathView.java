/*
 * Shows a numbered SVG picture for a guided tutorial and lets the user pan, pinch-zoom and tap
 * regions to fill them, while reading and advancing the host NoviceTeachingActivity's teachStep.
 * setSvgEntity scales the document's paths into bitmap space; resetMatrix then sets drawMatrix,
 * rebuilds the fill bitmap and queues background RenderTasks that draw outline tiles. onDraw
 * layers the fill bitmap, grey unpainted shapes of the selected number, number labels and tiles,
 * all through drawMatrix. A tap goes through paintAsync, which hit-tests on an IO thread, paints
 * into fillBitmap on the main thread and appends the path id to paintedIds. That ordered id list
 * later drives the share loop, thumbnails, the saved UserWork JSON and the timelapse video.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.ScreenSize;
import com.obtetro.coloringbynumber.activity.NoviceTeachingActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.PaintInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.svg.SvgDocument;
import com.obtetro.coloringbynumber.svg.SvgPath;
import com.obtetro.coloringbynumber.tools.DisplayUtils;
import com.obtetro.coloringbynumber.tools.ImageStorage;
import com.obtetro.coloringbynumber.tools.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import listener.PaintListener;
import constant.SaleType;
import video.VideoEncoder;
import video.VideoFrameCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NovicePathView extends View {

    /**
     * touchMode and gestureState both take these values; MODE_DOWN marks a finger that is down but
     * whose move has not yet been classified as drag or zoom.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_DOWN = 3;
    /**
     * Duration in milliseconds shared by FlingAnimator and HighlightAnimator.
     */
    private static final long ANIM_DURATION = 300L;

    // touch mode: 0=none, 1=drag, 2=zoom, 3=touched
    private int touchMode = MODE_NONE;
    // last gesture: 2 while zooming, 3 after touch down
    private int gestureState = MODE_NONE;
    // previous pinch distance
    private float lastSpacing = 1.0f;
    // midpoint of pinch gesture
    private PointF midPoint;
    // currently active svg path id
    private int selectedPathId = -1;
    // map of svg path ids to shape objects
    private HashMap<Integer, SvgPath> pathMap = new HashMap<>();
    private boolean skipRecenter = false;
    /**
     * When true, painted regions take textureShader, sampled from a template image, instead of
     * each path's own color; set from svgDocument.isColorTexture() in setSvgEntity and cleared by
     * clearAll.
     */
    private boolean isTextureMode = false;
    // overlay sprite bitmap
    private Bitmap overlayBitmap;
    /**
     * Screen-space rectangle set by fitToScreen at the bottom-right corner of the drawn picture;
     * the overlay is drawn only while the user is not subscribed.
     */
    private RectF overlayRect;
    // texture bitmap source
    private Bitmap textureBitmap;
    /**
     * Used by drawHighlight so the growing circle shows only where the target path was drawn first
     * on the layer.
     */
    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    // primary paint area bitmap
    private Bitmap fillBitmap;
    /**
     * Canvas over fillBitmap that taps paint into; rebuildSelectedList returns early while it is
     * null, so a selection made before rebuildBitmap leaves selectedPaths empty.
     */
    private Canvas bitmapCanvas;
    // current svg model
    private SvgDocument svgDocument;
    /**
     * Repeating shader over textureBitmap, scaled by textureScale so one texture width spans
     * bitmapWidth and repeats beyond it.
     */
    private BitmapShader textureShader;
    private Matrix textureMatrix;
    /**
     * bitmapWidth divided by the decoded texture width, set in loadTextureBitmap; for a 1620-wide
     * bitmap and an 810-wide texture it is 2.0.
     */
    private float textureScale;
    private ImgInfo imgInfo;
    private float touchSlop = 20;
    /**
     * True from ACTION_DOWN until the first drag or zoom move; ACTION_UP paints only when it is
     * still true, so only a finger-up without movement counts as a tap.
     */
    private boolean isDragging;
    /**
     * Last touch position: the reference for drag deltas and the screen point passed to
     * paintAsync.
     */
    private PointF lastPoint;
    /**
     * When false, touch events are not passed to gestureDetector, so no fling can start.
     */
    private boolean gestureEnabled = true;
    /**
     * Shared paint whose color is changed per path before every draw; its FILL_AND_STROKE style
     * with strokeWidth slightly grows each shape so neighbouring fills meet.
     */
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;
    /**
     * Maps bitmap coordinates (bitmapWidth by bitmapHeight) to view pixels; every gesture,
     * animator, label and tile calculation reads or writes it, and touch and draw code do nothing
     * while it is null.
     */
    private Matrix drawMatrix;
    /**
     * Lowest tile sample level; its tiles are rendered up front by buildTiles and keep their
     * bitmaps, while tiles of other levels are freed when not needed.
     */
    private int minSampleLevel = 2;
    /**
     * Scratch buffer reused by the four getMatrix helpers; each call overwrites it, so a returned
     * value must be used before the next call.
     */
    private float[] matrixValues;
    /**
     * Size of fillBitmap: prepareSvg sets the height to 1.5 times the screen width, capped at
     * 2048, and derives the width from the aspect ratio.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    private GestureDetector gestureDetector;
    private FlingAnimator flingAnimator;
    /**
     * The Context cast in the constructor; tutorial step checks in onTouchEvent and onFling read
     * and write its teachStep.
     */
    private NoviceTeachingActivity teachingActivity;
    /**
     * View centre captured by resetMatrix; pivot for the tutorial zooms and target point for
     * zoomToPath.
     */
    private float centerX;
    private float centerY;
    /**
     * Scale at which the picture fits; resetMatrix sets it, clampScale uses it as the lower zoom
     * bound and resumeAfterDelay returns to it.
     */
    private float fitScale;
    /**
     * Upper zoom bound for clampScale and the highest tile level built by buildTiles; setSvgEntity
     * sets it to 2.0.
     */
    private float maxScale;
    /**
     * Zoom that zoomToPath raises the view to when the current scale is lower; resetMatrix sets it
     * to 4.0.
     */
    private float minScale;
    /**
     * Translation of drawMatrix at the fitted position, recorded by resetMatrix and fitToScreen.
     */
    private float offsetX;
    private float offsetY;
    private Matrix tileMatrix = new Matrix();
    /**
     * Lazily created inverse of drawMatrix used by paintAsync to turn a screen tap into bitmap
     * coordinates.
     */
    private Matrix inverseMatrix;
    /**
     * Grey paint for unpainted shapes of the selected number; drawHighlight also borrows its color
     * for the first pass.
     */
    private Paint gridPaint;
    /**
     * drawMatrix pre-scaled by 0.1 and then by baseScale, so label coordinates are mapped at a
     * tenth of SVG units before reaching bitmap space.
     */
    private Matrix labelMatrix = new Matrix();
    /**
     * resetMatrix sets this to fitScale + 0.3; onDraw draws number labels only above it, e.g.
     * fitScale 0.6 shows labels once the zoom passes 0.9.
     */
    private float labelScaleThreshold;
    /**
     * All outline paths merged into one path and transformed to bitmap space by prepareSvg; each
     * RenderTask receives its own copy.
     */
    private Path outlinePath = new Path();
    /**
     * Bitmap units per SVG unit (bitmapWidth divided by the SVG width), set in prepareSvg.
     */
    private float baseScale = 1f;
    // stroke widths
    float strokeScale = 2.0f / getResources().getDisplayMetrics().density;
    float strokeWidth = 2f / getResources().getDisplayMetrics().density;
    private Paint texturePaint;
    private ZoomInfo zoomInfo;
    private RectF screenRect = new RectF();
    private Bitmap watermarkBitmap;
    private boolean userSubscribed;
    /**
     * Unpainted paths whose number equals selectedPathId; onDraw greys them and paintAsync
     * hit-tests only these.
     */
    private List<SvgPath> selectedPaths = new ArrayList<>();
    /**
     * Path ids in the order they were painted; that order drives the share loop and timelapse, and
     * saveWork stores the list as JSON.
     */
    private List<Integer> paintedIds;
    // tile rendering map
    private LinkedHashMap<Integer, List<Tile>> tileMap;
    /**
     * tileTotal is the count of minimum-level tiles queued by buildTiles; tileDone counts finished
     * RenderTasks of any level.
     */
    private int tileTotal;
    private int tileDone;
    /**
     * Set by prepareSvg when the document has outline, paint or fill paths; drawing helpers check
     * these before touching the lists.
     */
    private boolean hasFills;
    private boolean hasStrokes;
    private boolean hasOutlines;
    /**
     * A zero-size rect whose point the picture must keep covering; see constrainMatrix.
     */
    private RectF viewRect;
    private Matrix boundsMatrix;
    /**
     * Picture height divided by width.
     */
    private float aspectRatio = 1f;
    private RectF contentRect = new RectF();
    /**
     * Screen rectangle set by fitToScreen where the texture image is drawn in share mode.
     */
    private RectF imageRect = new RectF();
    private Paint highlightPaint;
    private HighlightAnimator highlightAnimator;
    /**
     * Path waiting for the circular reveal; HighlightAnimator's end paints it into fillBitmap and
     * clears it.
     */
    private SvgPath pendingPath;
    private int timelapseStep = 1;
    /**
     * Paths that rebuildBitmap repaints into a freshly created fillBitmap before clearing the
     * list.
     */
    private List<SvgPath> dirtyPaths = new ArrayList<>();
    /**
     * Guards paintAsync so only one tap is resolved at a time; cleared by the observer or by
     * HighlightAnimator's end.
     */
    private boolean isFilling;
    /**
     * timelapseIndex is how many painted ids the current video frame shows; timelapseFrame counts
     * the opening frames of the finished picture.
     */
    private int timelapseIndex = 0;
    private int timelapseFrame = 0;
    private boolean isFinished = false;
    // snapshot of svg paths
    private HashMap<Integer, SvgPath> cachedPaths;
    private Paint labelPaint;
    private Paint timelapseLinePaint;
    /**
     * Timelapse video width in pixels; timelapseHeight follows from the aspect ratio and is made
     * even.
     */
    private int timelapseSize;
    private Matrix timelapseMatrix;
    private int timelapseHeight;
    /**
     * Texture scaled to the video width, used by the timelapse shader.
     */
    private Bitmap scaledTexture;
    private Paint timelapsePaint;
    // number of painted paths shown by the share animation
    private int animFrame;
    // frames shown after the share animation has drawn every path
    private int shareFrames;
    // number of paint taps
    public int paintCount;
    // total shapes to paint
    public int pathCount;
    public int currentIndex;
    /**
     * Told the tapped number after each successful paint.
     */
    private PaintListener paintListener;
    // viewport bounds
    private float viewWidth;
    private float viewHeight;
    /**
     * While true onDraw shows the share rendering, touches are ignored and ShareAnimThread keeps
     * running.
     */
    private boolean showingShare;
    /**
     * While true touches are ignored; resumeAfterDelay sets it and only setLockCanvas clears it.
     */
    private boolean lockCanvas;
    /**
     * Set when a pinch happens during STEP_MAGNIFY or STEP_REDUCE; ACTION_UP advances the tutorial
     * only after such a pinch.
     */
    private boolean scaledForPaint;
    private boolean scaledForFill;
    /**
     * Becomes true once a tap has painted a path; hasPaint and setHavePaint expose it.
     */
    private boolean havePaint;
    /**
     * Thread pool that runs RenderTasks; releaseResources shuts it down, after which executeTask
     * queues nothing.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Centre of the reveal circle in drawHighlight and the origin from which HighlightAnimator
     * measures its radius.
     */
    private float touchX;
    private float touchY;
    // radius used by path fill animation
    private float highlightRadius;
    /**
     * Target matrix built by animateMatrix and handed to MatrixAnimator.
     */
    private Matrix animMatrix;
    /**
     * Source corners for the per-tile poly-to-poly mapping in onDraw, reused to avoid allocation
     * per frame.
     */
    private float[] srcQuad = new float[8];
    // destination points for quad rendering
    private float[] dstQuad = new float[8];
    // default highlight color
    private static final String highlightColor = "#bbbbbb";

    public NovicePathView(Context context) {
        this(context, (AttributeSet) null);
    }

    public NovicePathView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * Builds the paints and the fling detector; the Context must be a NoviceTeachingActivity,
     * since the cast below throws ClassCastException otherwise.
     */
    public NovicePathView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);


        this.teachingActivity = (NoviceTeachingActivity) context;

        this.fillPaint = new Paint();
        this.fillPaint.setDither(true);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setStrokeWidth(this.strokeWidth);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setAntiAlias(true);
        // Bitmap filtering smooths fillBitmap and tiles when drawMatrix scales them.
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
        this.highlightPaint = new Paint();
        this.highlightPaint.setDither(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.FILL);
        this.gridPaint.setDither(true);
        this.gridPaint.setAntiAlias(true);
        // Same grey as highlightColor.
        this.gridPaint.setColor(Color.parseColor("#bbbbbb"));
        this.lastPoint = new PointF();
        this.midPoint = new PointF();
        this.contentRect = new RectF();
        this.paintedIds = new ArrayList<>();
        this.viewRect = new RectF();
        this.texturePaint = new Paint();
        this.texturePaint.setStyle(Paint.Style.FILL);
        this.texturePaint.setFilterBitmap(true);
        this.texturePaint.setDither(true);
        this.texturePaint.setAntiAlias(true);
        // Only onFling is overridden; other gestures fall through to the default listener.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                // Flings only in teaching step 0 and not straight after a pinch (gestureState MODE_ZOOM).
                // The swipe must also be longer than 100 px on some axis and faster than 500 px/s
                // on some axis.
                if (NovicePathView.this.teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_FINISH && NovicePathView.this.gestureState != MODE_ZOOM
                        && motionEvent != null && motionEvent2 != null
                        && (Math.abs(motionEvent.getX() - motionEvent2.getX()) > 100.0f || Math.abs(motionEvent.getY() - motionEvent2.getY()) > 100.0f)
                        && (Math.abs(velocityX) > 500.0f || Math.abs(velocityY) > 500.0f)) {
                    // Clearing gestureState means a later fling check does not see a stale pinch.
                    NovicePathView.this.gestureState = MODE_NONE;
                    NovicePathView.this.flingAnimator = new FlingAnimator();
                    // Velocities are cut to a tenth, so over ANIM_DURATION the picture drifts that
                    // many pixels; a 2000 px/s swipe moves it 200 px.
                    NovicePathView.this.flingAnimator.velocityY = velocityY * 0.1f;
                    NovicePathView.this.flingAnimator.velocityX = velocityX * 0.1f;
                    NovicePathView.this.flingAnimator.start();
                }
                // The event counts as consumed whether or not a fling started.
                return true;
            }
        });
    }

    public void setPaintListener(PaintListener paintListener) {
        this.paintListener = paintListener;
    }

    /**
     * Blocks touches and animates back to the fitted view: the translate brings the current offset
     * to (offsetX, offsetY), then scaling about that same point leaves it fixed. With scale 1.2 at
     * (-100, 50), fitScale 0.6 and offset (30, 200), the shift is (130, 150) and the factor 0.5
     * ends at scale 0.6 and translation (30, 200).
     */
    public void resumeAfterDelay(long duration) {
        this.lockCanvas = true;
        if (this.drawMatrix != null) {
            animateMatrix(this.fitScale / getMatrixScaleX(this.drawMatrix), this.offsetX - getMatrixTranslateX(this.drawMatrix), this.offsetY - getMatrixTranslateY(this.drawMatrix), this.offsetX, this.offsetY, duration);
        }
    }

    /**
     * Writes the thumbnail first, then the UserWork row, then the template record, each reading
     * the current paintedIds and isFinished.
     */
    public void saveProgress(float progress) {
        saveThumbnail();
        saveWork(progress, false);
        updateImgInfo(progress);
    }

    /**
     * Same order as saveProgress, but the UserWork row is stored with isHide true.
     */
    public void saveProgressHidden(float progress) {
        saveThumbnail();
        saveWork(progress, true);
        updateImgInfo(progress);
    }

    /**
     * Creates a new RGB_565 fillBitmap, which has no alpha, clears it with eraseColor(-1) and
     * repaints every path in dirtyPaths before clearing the list.
     */
    private void rebuildBitmap() {
        this.fillBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.RGB_565);
        this.fillBitmap.eraseColor(-1);
        this.bitmapCanvas = new Canvas(this.fillBitmap);
        if (!this.dirtyPaths.isEmpty()) {
            for (int i = 0; i < this.dirtyPaths.size(); i++) {
                if (this.isTextureMode) {
                    BitmapShader bitmapShader = this.textureShader;
                    if (bitmapShader != null) {
                        this.fillPaint.setShader(bitmapShader);
                    }
                } else {
                    this.fillPaint.setColor(this.dirtyPaths.get(i).getColor());
                }
                this.bitmapCanvas.drawPath(this.dirtyPaths.get(i).getPath(), this.fillPaint);
                // Removing the shader after each path keeps the next color-mode draw from picking
                // up the texture.
                this.fillPaint.setShader(null);
            }
        }
        this.dirtyPaths.clear();
        // Placed after bitmapCanvas exists because rebuildSelectedList returns early without it.
        rebuildSelectedList();
    }

    /**
     * Fixes the fill bitmap size, keeps each path's SVG geometry as its original path while
     * writing a bitmap-space copy into getPath(), and builds the regions used for hit-testing.
     */
    private void prepareSvg(SvgDocument svgDocument) {
        // A zero width or height would divide by zero in the aspect ratio and scale below.
        if (svgDocument == null || svgDocument.getWidth() == 0 || svgDocument.getHeight() == 0) {
            return;
        }
        this.aspectRatio = (float) svgDocument.getHeight() / svgDocument.getWidth();
        // On a 1080 px wide screen this gives 1620, under the 2048 cap.
        this.bitmapHeight = (int) (getResources().getDisplayMetrics().widthPixels * 1.5d);
        if (this.bitmapHeight > 2048) {
            this.bitmapHeight = 2048;
        }
        // For an 800 by 1200 SVG the aspect is 1.5, so a 1620 height gives a width of 1080.
        this.bitmapWidth = (int) (this.bitmapHeight / this.aspectRatio);
        if (svgDocument.getOutlinePaths() != null && svgDocument.getOutlinePaths().size() > 0) {
            this.hasOutlines = true;
        }
        if (svgDocument.getPaintPaths() != null && svgDocument.getPaintPaths().size() > 0) {
            this.hasStrokes = true;
        }
        if (svgDocument.getFillPaths() != null && svgDocument.getFillPaths().size() > 0) {
            this.hasFills = true;
        }
        Matrix matrix = new Matrix();
        // With a 1080 bitmap width and an 800 SVG width the scale is 1.35.
        float width = (float) this.bitmapWidth / svgDocument.getWidth();
        this.baseScale = width;
        matrix.postScale(width, width);
        if (this.hasFills) {
            for (int i2 = 0; i2 < svgDocument.getFillPaths().size(); i2++) {
                // Later code draws getOriginalPath on canvases set up in SVG units (thumbnail,
                // export, timelapse) and getPath through drawMatrix.
                svgDocument.getFillPaths().get(i2).setOriginalPath(svgDocument.getFillPaths().get(i2).getPath());
                svgDocument.getFillPaths().get(i2).getOriginalPath().transform(matrix, svgDocument.getFillPaths().get(i2).getPath());
            }
        }
        if (this.hasOutlines) {
            for (int i3 = 0; i3 < svgDocument.getOutlinePaths().size(); i3++) {
                svgDocument.getOutlinePaths().get(i3).setOriginalPath(svgDocument.getOutlinePaths().get(i3).getPath());
                this.outlinePath.addPath(svgDocument.getOutlinePaths().get(i3).getPath());
            }
            this.outlinePath.transform(matrix);
        }
        for (int i4 = 0; i4 < svgDocument.getPaintPaths().size(); i4++) {
            svgDocument.getPaintPaths().get(i4).setOriginalPath(svgDocument.getPaintPaths().get(i4).getPath());
            RectF rectF = new RectF();
            svgDocument.getPaintPaths().get(i4).getOriginalPath().transform(matrix, svgDocument.getPaintPaths().get(i4).getPath());
            // Bounds in bitmap space feed the hit-test radius and the reveal radius in
            // HighlightAnimator.
            svgDocument.getPaintPaths().get(i4).getPath().computeBounds(rectF, false);
            svgDocument.getPaintPaths().get(i4).setBounds(rectF);
            Path path = new Path(svgDocument.getPaintPaths().get(i4).getPath());
            RectF rectF2 = new RectF();
            path.computeBounds(rectF2, false);
            Region region = new Region();
            // The clip region is the path's bounds truncated to ints, so the region covers the
            // shape's filled area for region.contains in hitTest.
            region.setPath(path, new Region((int) rectF2.left, (int) rectF2.top, (int) rectF2.right, (int) rectF2.bottom));
            svgDocument.getPaintPaths().get(i4).setRegion(region);
        }
        // Tutorial counters restart with each document.
        this.pathCount = svgDocument.getPaintPaths().size();
        this.paintCount = 0;
        this.currentIndex = 0;
    }

    /**
     * Called by RenderTask on a pool thread with the tile's own canvas and paint; it reads
     * svgDocument and outlinePath but changes neither. Each shape is drawn twice, first filled and
     * then filled and stroked with strokeScale so thin outlines keep a visible width.
     */
    private void drawPaths(Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (this.hasFills) {
            for (int i = 0; i < this.svgDocument.getFillPaths().size(); i++) {
                paint.setColor(this.svgDocument.getFillPaths().get(i).getColor());
                canvas.drawPath(this.svgDocument.getFillPaths().get(i).getPath(), paint);
            }
        }
        if (this.hasOutlines) {
            canvas.drawPath(this.outlinePath, paint);
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // At density 3 this stroke is about 0.67 bitmap units, multiplied by the tile's level
        // through the tile canvas matrix.
        paint.setStrokeWidth(strokeScale);
        if (this.hasFills) {
            for (int i2 = 0; i2 < this.svgDocument.getFillPaths().size(); i2++) {
                paint.setColor(this.svgDocument.getFillPaths().get(i2).getColor());
                canvas.drawPath(this.svgDocument.getFillPaths().get(i2).getPath(), paint);
            }
        }
        if (this.hasOutlines) {
            canvas.drawPath(this.outlinePath, paint);
        }
    }

    /**
     * Draws original paths, so the canvas must already be scaled from SVG units to the target
     * size.
     */
    private void drawOutlines(Canvas canvas, Paint paint) {
        SvgDocument svgDocument;
        if (!this.hasOutlines || (svgDocument = this.svgDocument) == null || svgDocument.getOutlinePaths() == null) {
            return;
        }
        for (int i = 0; i < this.svgDocument.getOutlinePaths().size(); i++) {
            canvas.drawPath(this.svgDocument.getOutlinePaths().get(i).getOriginalPath(), paint);
        }
    }

    /**
     * Also draws original paths in SVG units; a null paint gets a fresh dithered, anti-aliased
     * one.
     */
    private void drawRegions(Canvas canvas, Paint paint) {
        if (!this.hasFills) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
        }
        for (int i = 0; i < this.svgDocument.getFillPaths().size(); i++) {
            paint.setColor(this.svgDocument.getFillPaths().get(i).getColor());
            canvas.drawPath(this.svgDocument.getFillPaths().get(i).getOriginalPath(), paint);
        }
    }

    /**
     * Colors are set on fillPaint, not on pathPaint, so they only apply when pathPaint is
     * fillPaint, which is what both shown callers pass. Painted paths get their color, or
     * transparent 0 in texture mode so a texture drawn underneath shows; whiteUnpainted paints the
     * rest white.
     */
    private void drawGridPaths(Canvas canvas, Paint selectionPaint, Paint pathPaint, boolean whiteUnpainted) {
        if (!this.hasStrokes) {
            return;
        }
        if (this.svgDocument.getPaintPaths() != null) {
            for (int i = 0; i < this.svgDocument.getPaintPaths().size(); i++) {
                SvgPath svgPath = this.svgDocument.getPaintPaths().get(i);
                if (svgPath != null) {
                    if (svgPath.isPainted()) {
                        if (this.isTextureMode) {
                            this.fillPaint.setColor(0);
                        } else {
                            this.fillPaint.setColor(svgPath.getColor());
                        }
                        canvas.drawPath(svgPath.getOriginalPath(), pathPaint);
                    } else if (whiteUnpainted) {
                        this.fillPaint.setColor(-1);
                        canvas.drawPath(svgPath.getOriginalPath(), pathPaint);
                    } else if (this.selectedPathId == svgPath.getNumber()) {
                        canvas.drawPath(svgPath.getOriginalPath(), selectionPaint);
                    } else if (this.isTextureMode) {
                        this.fillPaint.setColor(-1);
                        canvas.drawPath(svgPath.getOriginalPath(), pathPaint);
                    }
                }
            }
        }
    }

    /**
     * Renders the share view: in texture mode the texture image goes in screen space before
     * drawMatrix is applied; otherwise the first animFrame ids of paintedIds are drawn in paint
     * order. Fill paths and outlines go on top, and the overlay is drawn after restore in screen
     * coordinates.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        if (this.isTextureMode) {
            canvas.drawBitmap(this.textureBitmap, null, this.imageRect, this.bitmapPaint);
            canvas.setMatrix(this.drawMatrix);
            if (this.hasFills) {
                for (int i = 0; i < this.svgDocument.getFillPaths().size(); i++) {
                    this.strokePaint.setColor(this.svgDocument.getFillPaths().get(i).getColor());
                    canvas.drawPath(this.svgDocument.getFillPaths().get(i).getPath(), this.strokePaint);
                }
            }
            if (this.hasOutlines) {
                this.strokePaint.setColor(-16777216);
                canvas.drawPath(this.outlinePath, this.strokePaint);
            }
        } else {
            canvas.setMatrix(this.drawMatrix);
            // animFrame grows from ShareAnimThread, so with five painted ids and animFrame 3 only
            // the first three are shown.
            for (int i2 = 0; i2 < this.animFrame; i2++) {
                if (i2 < this.paintedIds.size() && pathMap.get(this.paintedIds.get(i2)) != null) {
                    SvgPath svgPath = pathMap.get(this.paintedIds.get(i2));
                    if (svgPath != null) {
                        this.fillPaint.setColor(svgPath.getColor());
                        canvas.drawPath(svgPath.getPath(), this.fillPaint);
                    }
                }
            }
            if (this.hasFills) {
                for (int i3 = 0; i3 < this.svgDocument.getFillPaths().size(); i3++) {
                    this.strokePaint.setColor(this.svgDocument.getFillPaths().get(i3).getColor());
                    canvas.drawPath(this.svgDocument.getFillPaths().get(i3).getPath(), this.strokePaint);
                }
            }
            if (this.hasOutlines) {
                this.strokePaint.setColor(-16777216);
                canvas.drawPath(this.outlinePath, this.strokePaint);
            }
        }
        canvas.restore();
        if (!this.userSubscribed && this.overlayBitmap != null) {
            canvas.drawBitmap(this.overlayBitmap, null, this.overlayRect, null);
        }
    }

    /**
     * Nothing is drawn until tileMap exists, except a white clear while the document or matrix is
     * missing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (this.svgDocument != null && this.drawMatrix != null) {
                if (getWidth() != 0 && getHeight() != 0) {
                    // Snapshot of scale and offset that drawLabels and isVisible read for this
                    // frame.
                    updateZoomInfo();
                    if (this.svgDocument == null) {
                        return;
                    }
                    // Built once per document; clearAll empties it for the next one.
                    initPathMap();
                    if (this.showingShare) {
                        canvas.drawColor(-1);
                        drawContent(canvas);
                        return;
                    } else if (this.tileMap == null) {
                        return;
                    } else {
                        if (this.fillBitmap != null) {
                            canvas.drawBitmap(this.fillBitmap, this.drawMatrix, this.bitmapPaint);
                        }
                        // Unpainted shapes of the selected number are greyed over the fill bitmap.
                        if (!this.selectedPaths.isEmpty()) {
                            canvas.save();
                            canvas.setMatrix(this.drawMatrix);
                            for (int i = 0; i < this.selectedPaths.size(); i++) {
                                if (!this.selectedPaths.get(i).isPainted()) {
                                    canvas.drawPath(this.selectedPaths.get(i).getPath(), this.gridPaint);
                                }
                            }
                            canvas.restore();
                        }
                        if (this.zoomInfo != null && this.zoomInfo.scale > this.labelScaleThreshold) {
                            drawLabels(canvas);
                        }
                        // The level whose tiles best match the current zoom; see getSuitableScale.
                        int suitableScale = getSuitableScale();
                        // also draw other levels while a tile of the current level is missing
                        boolean tileMissing = false;
                        // First pass checks only whether a visible tile at the chosen level is
                        // still rendering or has no bitmap; the break leaves only the inner loop.
                        Iterator<Map.Entry<Integer, List<Tile>>> it = this.tileMap.entrySet().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Map.Entry<Integer, List<Tile>> entry = it.next();
                            if (entry.getKey().intValue() == suitableScale) {
                                List<Tile> tiles = entry.getValue();
                                for (int i = 0; i < tiles.size(); i++) {
                                    if (tiles.get(i).visible && (tiles.get(i).rendering || tiles.get(i).bitmap == null)) {
                                        tileMissing = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // When a tile is missing every level is drawn, and since tileMap runs from
                        // the lowest level up, sharper tiles cover the minimum-level ones where
                        // ready.
                        for (Map.Entry<Integer, List<Tile>> entry : this.tileMap.entrySet()) {
                            if (entry.getKey().intValue() == suitableScale || tileMissing) {
                                List<Tile> tiles = entry.getValue();
                                for (int i = 0; i < tiles.size(); i++) {
                                    Tile tile = tiles.get(i);
                                    // Only visible tiles with a finished bitmap are drawn; the
                                    // rest leave the layers below showing.
                                    if (tile.visible && !tile.rendering && tile.bitmap != null) {
                                        updateTileRect(tile);
                                        this.tileMatrix.reset();
                                        // Maps the whole tile bitmap onto its screen rectangle;
                                        // with an axis-aligned dstRect this is a plain scale and
                                        // translate.
                                        setQuad(this.srcQuad, 0.0f, 0.0f, tile.bitmap.getWidth(), 0.0f, tile.bitmap.getWidth(), tile.bitmap.getHeight(), 0.0f, tile.bitmap.getHeight());
                                        setQuad(this.dstQuad, tile.dstRect.left, tile.dstRect.top, tile.dstRect.right, tile.dstRect.top, tile.dstRect.right, tile.dstRect.bottom, tile.dstRect.left, tile.dstRect.bottom);
                                        this.tileMatrix.setPolyToPoly(this.srcQuad, 0, this.dstQuad, 0, 4);
                                        canvas.drawBitmap(tile.bitmap, this.tileMatrix, this.bitmapPaint);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                canvas.drawColor(-1);
            }
        } catch (Exception e) {
            Logger.log("CJY==pathDraw", e.getMessage());
        }
    }

    /**
     * Fills the eight floats clockwise from the top-left corner, the order setPolyToPoly expects
     * for matching corners.
     */
    private void setQuad(float[] quad, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        quad[0] = x0;
        quad[1] = y0;
        quad[2] = x1;
        quad[3] = y1;
        quad[4] = x2;
        quad[5] = y2;
        quad[6] = x3;
        quad[7] = y3;
    }

    /**
     * srcRect is in level pixels, so dividing by the level gives bitmap coordinates before
     * drawMatrix maps them; at level 2, a left of 1620 with scale 0.5 and offset 30 lands at 435.
     */
    private void updateTileRect(Tile tile) {
        tile.dstRect.set(mapX((float) tile.srcRect.left / tile.scale).intValue(), mapY((float) tile.srcRect.top / tile.scale).intValue(), mapX((float) tile.srcRect.right / tile.scale).intValue(), mapY((float) tile.srcRect.bottom / tile.scale).intValue());
    }

    /**
     * Uses only scale and translation; drawMatrix is built only from scales, translations and
     * interpolations between such matrices.
     */
    private Float mapX(float x) {
        return Float.valueOf((getMatrixScaleX(this.drawMatrix) * x) + getMatrixTranslateX(this.drawMatrix));
    }

    private Float mapY(float y) {
        return Float.valueOf((getMatrixScaleY(this.drawMatrix) * y) + getMatrixTranslateY(this.drawMatrix));
    }

    /**
     * Draws the reveal of pendingPath while a fill is in progress and starts its animator on the
     * first call.
     */
    private void drawSelectionAnim(Canvas canvas) {
        if (this.pendingPath == null || !this.isFilling) {
            return;
        }
        drawHighlight(this.pendingPath, canvas);
        if (this.highlightAnimator == null) {
            this.highlightAnimator = new HighlightAnimator(this.pendingPath);
            this.highlightAnimator.start();
        }
    }

    /**
     * Maps getId() to paths; it is filled only while empty, so a new document needs clearAll
     * first.
     */
    private void initPathMap() {
        if (this.pathMap.isEmpty()) {
            for (int i = 0; i < this.svgDocument.getPaintPaths().size(); i++) {
                this.pathMap.put(Integer.valueOf(this.svgDocument.getPaintPaths().get(i).getId()), this.svgDocument.getPaintPaths().get(i));
            }
        }
    }

    /**
     * Draws each visible unpainted number at its label position in label space; scale is the total
     * factor from label units to screen pixels, e.g. baseScale 1.35 at zoom 0.8 gives 0.108.
     */
    private void drawLabels(Canvas canvas) {
        canvas.save();
        labelMatrix.reset();
        labelMatrix.set(this.drawMatrix);
        labelMatrix.preScale(0.1f, 0.1f);
        labelMatrix.preScale(baseScale, baseScale);
        canvas.setMatrix(labelMatrix);
        float scale = 0.1f * baseScale * this.zoomInfo.scale;
        if (this.svgDocument.getPaintPaths() != null) {
            for (int i = 0; i < this.svgDocument.getPaintPaths().size(); i++) {
                SvgPath svgPath = this.svgDocument.getPaintPaths().get(i);
                if (svgPath != null && !svgPath.isPainted() && !svgPath.isLabelHidden() && svgPath.getLabelPaint() != null && isVisible(svgPath.getLabelRect(), scale)) {
                    canvas.drawText("" + svgPath.getNumber(), svgPath.getLabelX(), svgPath.getLabelY(), svgPath.getLabelPaint());
                }
            }
        }
        canvas.restore();
    }

    /**
     * Maps a label rect to the screen and keeps it when the zoom is at least 2 or the mapped rect
     * exceeds 20 px in either direction, and it overlaps the view; a 150 unit label at factor
     * 0.108 is 16.2 px, so it stays hidden below zoom 2.
     */
    private boolean isVisible(RectF rectF, float scale) {
        this.screenRect.set((rectF.left * scale) + this.zoomInfo.offsetX, (rectF.top * scale) + this.zoomInfo.offsetY, (rectF.right * scale) + this.zoomInfo.offsetX, (rectF.bottom * scale) + this.zoomInfo.offsetY);
        return (this.zoomInfo.scale >= 2.0f || this.screenRect.width() > 20.0f || this.screenRect.height() > 20.0f) && !(this.screenRect.left > ((float) getWidth())) && !(this.screenRect.right < 0.0f) && !(this.screenRect.top > ((float) getHeight())) && !(this.screenRect.bottom < 0.0f);
    }

    /**
     * Stops tile rendering and frees tile, overlay, fill and texture bitmaps and the document;
     * shutdownNow interrupts running tasks.
     */
    public void releaseResources() {
        this.dirtyPaths.clear();
        this.selectedPaths.clear();
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
        if (this.tileMap != null) {
            for (Map.Entry<Integer, List<Tile>> entry : this.tileMap.entrySet()) {
                for (Tile tile : entry.getValue()) {
                    // Hiding the tile makes any RenderTask still queued for it return without
                    // drawing.
                    tile.visible = false;
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                }
            }
            this.tileMap.clear();
        }
        if (this.watermarkBitmap != null && !this.watermarkBitmap.isRecycled()) {
            this.watermarkBitmap.recycle();
            this.watermarkBitmap = null;
        }
        if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
            this.overlayBitmap.recycle();
            this.overlayBitmap = null;
        }
        if (this.fillBitmap != null && !this.fillBitmap.isRecycled()) {
            this.fillBitmap.recycle();
            this.fillBitmap = null;
        }
        if (this.textureBitmap != null && !this.textureBitmap.isRecycled()) {
            this.textureBitmap.recycle();
        }
        if (this.scaledTexture != null && !this.scaledTexture.isRecycled()) {
            this.scaledTexture.recycle();
        }
        if (this.svgDocument != null) {
            this.svgDocument.release();
        }
    }

    /**
     * Draws the path in grey on an offscreen layer, then a circle with SRC_IN so only the part
     * inside the path takes its color or texture; restoreToCount blends the layer into the view.
     */
    private void drawHighlight(SvgPath svgPath, Canvas canvas) {
        if (canvas == null) {
            return;
        }
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, 31);
        canvas.setMatrix(this.drawMatrix);
        this.highlightPaint.setColor(this.gridPaint.getColor());
        canvas.drawPath(svgPath.getPath(), this.highlightPaint);
        this.highlightPaint.setShader(null);
        this.highlightPaint.setXfermode(this.srcInXfermode);
        if (this.isTextureMode) {
            this.highlightPaint.setShader(this.textureShader);
        } else {
            this.highlightPaint.setColor(this.pendingPath.getColor());
        }
        canvas.drawCircle(this.touchX, this.touchY, this.highlightRadius, this.highlightPaint);
        this.highlightPaint.setXfermode(null);
        this.highlightPaint.setShader(null);
        canvas.restoreToCount(saveLayer);
    }

    /**
     * Returns a factor keeping the resulting scale between fitScale and maxScale; at scale 1.8 a
     * requested 1.25 would reach 2.25, so it returns 2 / 1.8, about 1.11.
     */
    private float clampScale(Matrix matrix, float scale) {
        if (getMatrixScaleX(matrix) * scale > this.maxScale) {
            return this.maxScale / getMatrixScaleX(matrix);
        }
        if (getMatrixScaleX(matrix) * scale < this.fitScale) {
            return this.fitScale / getMatrixScaleX(matrix);
        }
        return scale;
    }

    /**
     * Matrix value indexes 0, 4, 2 and 5 are x scale, y scale, x translation and y translation.
     */
    private float getMatrixScaleX(Matrix matrix) {
        if (this.matrixValues == null) {
            this.matrixValues = new float[9];
        }
        matrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    private float getMatrixScaleY(Matrix matrix) {
        if (this.matrixValues == null) {
            this.matrixValues = new float[9];
        }
        matrix.getValues(this.matrixValues);
        return this.matrixValues[4];
    }

    private float getMatrixTranslateX(Matrix matrix) {
        if (this.matrixValues == null) {
            this.matrixValues = new float[9];
        }
        matrix.getValues(this.matrixValues);
        return this.matrixValues[2];
    }

    private float getMatrixTranslateY(Matrix matrix) {
        if (this.matrixValues == null) {
            this.matrixValues = new float[9];
        }
        matrix.getValues(this.matrixValues);
        return this.matrixValues[5];
    }

    /**
     * With one pointer it returns 1.0 so the pinch ratio stays finite.
     */
    private float getSpacing(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2) {
            return 1.0f;
        }
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Needs at least two pointers; it is called only on ACTION_POINTER_DOWN.
     */
    private PointF getMidPoint(MotionEvent motionEvent) {
        return new PointF((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Called in the default case so accessibility sees a click for unhandled actions.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Touches are ignored during the select-color and first-paint steps, without a document or
     * matrix, in share mode and while locked. Otherwise a move pans or pinches depending on
     * touchMode and teachStep, and finger-up either advances the tutorial zoom steps or tries to
     * paint at the tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (teachingActivity != null) {
            Logger.log("step=" + teachingActivity.teachStep);
            if (teachingActivity.teachStep == NoviceTeachingActivity.STEP_SELECT_COLOR || teachingActivity.teachStep == NoviceTeachingActivity.STEP_FIRST_PAINT) {
                return true;
            }
        }
        if (svgDocument == null || svgDocument.getPaintPaths() == null || viewRect == null || drawMatrix == null) {
            return true;
        }
        // Any new touch ends the running reveal, whose end handler paints the pending path at
        // once.
        if (pendingPath != null && highlightAnimator != null) {
            highlightAnimator.end();
        }
        if (showingShare) {
            return true;
        }
        if (lockCanvas) {
            return true;
        }
        // A new touch stops a running fling so the finger takes over the matrix.
        if (flingAnimator != null && flingAnimator.isRunning()) {
            flingAnimator.cancel();
        }
        // Masking with 0xFF drops the pointer index bits, leaving the action code.
        switch (event.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                // A new gesture starts as a possible tap until a drag or zoom move clears this.
                isDragging = true;
                touchMode = MODE_DOWN;
                gestureState = MODE_DOWN;
                break;
            // Spacing and midpoint are stored so the first zoom move has a base to compare with.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = getSpacing(event);
                midPoint = getMidPoint(event);
                touchMode = MODE_ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log("step_move=" + teachingActivity.getTeachStep());
                // The first move in STEP_SECOND_PAINT ends the tutorial and hides the hint.
                if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_SECOND_PAINT) {
                    teachingActivity.teachStep = NoviceTeachingActivity.STEP_FINISH;
                    teachingActivity.hideHint();
                }
                // Panning is blocked during the magnify, swipe-up and reduce steps.
                if (touchMode == MODE_DRAG && teachingActivity.getTeachStep() != NoviceTeachingActivity.STEP_MAGNIFY && teachingActivity.getTeachStep() != NoviceTeachingActivity.STEP_SWIPE_UP && teachingActivity.getTeachStep() != NoviceTeachingActivity.STEP_REDUCE) {
                    isDragging = false;
                    drawMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    constrainMatrix(drawMatrix);
                    lastPoint.set(event.getX(), event.getY());
                    updateTiles(false);
                } else if (touchMode != MODE_ZOOM || teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_SWIPE_UP) {
                    if (touchMode != MODE_NONE) {
                        if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_MAGNIFY) {
                            touchMode = MODE_ZOOM;
                        }
                        if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_FINISH) {
                            touchMode = MODE_DRAG;
                            isDragging = false;
                            drawMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            constrainMatrix(drawMatrix);
                            lastPoint.set(event.getX(), event.getY());
                            updateTiles(false);
                        }
                    }
                } else {
                    // Pinch: spacing growing from 200 px to 300 px requests factor 1.5, which
                    // clampScale may reduce.
                    gestureState = MODE_ZOOM;
                    skipRecenter = false;
                    float spacing = getSpacing(event);
                    isDragging = false;
                    float ratio = spacing / this.lastSpacing;
                    float clampScale = clampScale(drawMatrix, ratio);
                    // STEP_MAGNIFY pivots on the view centre, STEP_REDUCE on the midpoint stored
                    // at pointer-down, and other steps on the live midpoint.
                    if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_MAGNIFY) {
                        scaledForPaint = true;
                        teachingActivity.stopMagnifyFrames();
                        drawMatrix.postScale(clampScale, clampScale, centerX, centerY);
                    } else if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_REDUCE) {
                        scaledForFill = true;
                        teachingActivity.stopReduceFrames();
                        drawMatrix.postScale(clampScale, clampScale, midPoint.x, midPoint.y);
                    } else {
                        computeMidpoint(midPoint, event);
                        drawMatrix.postScale(clampScale, clampScale, this.midPoint.x, this.midPoint.y);
                    }
                    constrainMatrix(drawMatrix);
                    updateTiles(false);
                    // Storing the new spacing makes each move apply only the change since the last
                    // one.
                    this.lastSpacing = getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = MODE_NONE;
                Logger.log("step_up=" + teachingActivity.getTeachStep());
                // In the two tutorial zoom steps, finger-up moves to the next step only after a
                // pinch happened in that step.
                if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_MAGNIFY || teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_REDUCE) {
                    if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_MAGNIFY && scaledForPaint) {
                        Logger.log("three");
                        teachingActivity.animateTapUp();
                        teachingActivity.teachStep = NoviceTeachingActivity.STEP_SWIPE_UP;
                        // The factor 1.1 / current scale makes the final scale exactly 1.1,
                        // pivoting 240 px above the view centre.
                        zoomToPoint(1.1f / getMatrixScaleX(drawMatrix), centerX, centerY - 240.0f);
                    } else if (teachingActivity.getTeachStep() == NoviceTeachingActivity.STEP_REDUCE && scaledForFill) {
                        Logger.log("six");
                        teachingActivity.showHint();
                        teachingActivity.teachStep = NoviceTeachingActivity.STEP_SECOND_PAINT;
                        // Returns to the fitted scale about the view centre.
                        zoomToPoint(fitScale / getMatrixScaleX(drawMatrix), centerX, centerY);
                    }
                } else {
                    // Outside those steps every finger-up renders visible tiles and counts toward
                    // paintCount, drags included; only a tap reaches paintAsync. The early return
                    // skips gestureDetector and invalidate.
                    updateTiles(true);
                    Logger.log("startPaint");
                    paintCount++;
                    boolean tapped = isDragging;
                    isDragging = false;
                    lastPoint.set(event.getX(), event.getY());
                    if (tapped) {
                        paintAsync(lastPoint, event);
                    }
                    return true;
                }
                break;
            default:
                performClick();
                break;
        }
        if (gestureDetector != null && gestureEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    /**
     * Copies the current scale and offset from drawMatrix.
     */
    private void updateZoomInfo() {
        if (this.zoomInfo == null) {
            this.zoomInfo = new ZoomInfo();
        }
        this.zoomInfo.scale = getMatrixScaleX(this.drawMatrix);
        this.zoomInfo.offsetX = getMatrixTranslateX(this.drawMatrix);
        this.zoomInfo.offsetY = getMatrixTranslateY(this.drawMatrix);
    }

    public boolean hasPaint() {
        return this.havePaint;
    }

    public void setHavePaint(boolean havePaint) {
        this.havePaint = havePaint;
    }

    /**
     * Marks the path painted and draws it into fillBitmap; paintedIds and the listener are not
     * touched.
     */
    private void fillPath(SvgPath svgPath) {
        svgPath.setPainted(true);
        if (this.isTextureMode) {
            BitmapShader bitmapShader = this.textureShader;
            if (bitmapShader != null) {
                this.texturePaint.setShader(bitmapShader);
            }
            this.bitmapCanvas.drawPath(svgPath.getPath(), this.texturePaint);
            this.texturePaint.setShader(null);
        } else {
            this.fillPaint.setColor(svgPath.getColor());
            this.bitmapCanvas.drawPath(svgPath.getPath(), this.fillPaint);
        }
    }

    private boolean hasBitmap() {
        return this.fillBitmap != null && !this.fillBitmap.isRecycled();
    }

    /**
     * Resolves a tap into at most one path. The map step runs on an IO thread and only finds the
     * path, while the observer on the main thread records its id, draws it into fillBitmap and
     * notifies the listener. Taps are dropped while fillBitmap is missing or a previous tap is
     * still resolving.
     */
    private void paintAsync(PointF startPoint, MotionEvent motionEvent) {
        if (!hasBitmap()) {
            return;
        }
        if (this.isFilling) {
            return;
        }
        this.isFilling = true;
        PaintInfo info = new PaintInfo();
        info.startPoint = startPoint;
        info.selectId = this.selectedPathId;
        Observable.just(info).map(new Function() {
            public PaintInfo findPaintPath(PaintInfo paintInfo) throws Exception {
                float[] mapped = new float[2];
                int y = 0;
                int x = 0;
                // Without an event the lookup uses bitmap point (0, 0).
                if (motionEvent != null) {
                    NovicePathView.this.updateZoomInfo();
                    if (NovicePathView.this.inverseMatrix == null) {
                        NovicePathView.this.inverseMatrix = new Matrix();
                    }
                    NovicePathView.this.inverseMatrix.reset();
                    NovicePathView.this.drawMatrix.invert(NovicePathView.this.inverseMatrix);
                    // With scale 0.5 and offset (30, 200), a tap at (430, 600) maps to bitmap
                    // point (800, 800).
                    NovicePathView.this.inverseMatrix.mapPoints(mapped, new float[]{startPoint.x, startPoint.y});
                    x = (int) mapped[0];
                    y = (int) mapped[1];
                }
                paintInfo.paths = new ArrayList<>();
                paintInfo.paths.clear();
                int i3 = 0;
                while (true) {
                    if (i3 >= NovicePathView.this.selectedPaths.size()) {
                        break;
                    }
                    SvgPath svgPath = NovicePathView.this.selectedPaths.get(i3);
                    if (svgPath != null && svgPath.getRegion() != null && svgPath.getNumber() == NovicePathView.this.selectedPathId && !NovicePathView.this.paintedIds.contains(Integer.valueOf(svgPath.getId())) && !svgPath.isPainted() && NovicePathView.this.hitTest(svgPath.getRegion(), x, y, svgPath.getBounds().width(), svgPath.getBounds().height(), NovicePathView.this.zoomInfo.scale)) {
                        // Only the lookup happens here on the IO thread; the bookkeeping and the
                        // drawing into bitmapCanvas are left to the main-thread observer.
                        paintInfo.paths.add(svgPath);
                        // The scan stops at the first hit, so one tap fills at most one shape even
                        // when hit squares overlap.
                        break;
                    }
                    i3++;
                }
                return paintInfo;
            }

            @Override
            public Object apply(Object obj) throws Exception {
                return findPaintPath((PaintInfo) obj);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PaintInfo>() {
            public void onComplete() {
            }

            // Clearing the flag on error keeps later taps from being blocked.
            public void onError(Throwable th) {
                NovicePathView.this.isFilling = false;
            }

            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(PaintInfo paintInfo) {
                // Cleared before drawing so the next tap can start.
                NovicePathView.this.isFilling = false;
                drawPaintedPaths(paintInfo);
            }

            public void drawPaintedPaths(PaintInfo paintInfo) {
                if (paintInfo == null) {
                    return;
                }
                if (paintInfo.paths != null && paintInfo.paths.size() > 0) {
                    for (int i = 0; i < paintInfo.paths.size(); i++) {
                        SvgPath paintedPath = (SvgPath) paintInfo.paths.get(i);
                        // The id is appended before drawing, keeping paintedIds in paint order.
                        NovicePathView.this.paintedIds.add(Integer.valueOf(paintedPath.getId()));
                        NovicePathView.this.havePaint = true;
                        paintedPath.setPainted(true);
                        if (NovicePathView.this.isTextureMode) {
                            if (NovicePathView.this.textureShader != null) {
                                NovicePathView.this.texturePaint.setShader(NovicePathView.this.textureShader);
                            }
                            NovicePathView.this.bitmapCanvas.drawPath(paintInfo.paths.get(i).getPath(), NovicePathView.this.texturePaint);
                            NovicePathView.this.texturePaint.setShader(null);
                        } else {
                            NovicePathView.this.fillPaint.setColor(paintInfo.paths.get(i).getColor());
                            NovicePathView.this.bitmapCanvas.drawPath(paintInfo.paths.get(i).getPath(), NovicePathView.this.fillPaint);
                        }
                    }
                    NovicePathView.this.invalidate();
                    if (NovicePathView.this.paintListener != null) {
                        // The number reported is the one selected when the tap began.
                        NovicePathView.this.paintListener.onPathPainted(paintInfo.selectId);
                    }
                }
            }
        });
    }

    // checks whether the region contains any point of a square around (x, y); small shapes get a larger square
    private boolean hitTest(Region region, int x, int y, float width, float height, float scale) {
        Logger.log("CJY==aa==x", Float.valueOf(width));
        Logger.log("CJY==aa==y", Float.valueOf(height));
        // The base half-size is 11 px when either side of the shape exceeds 44 units, and 22 only
        // when both are 44 or less; a 30 by 100 shape gets 11. Dividing by the zoom keeps the
        // square roughly fixed on screen: at zoom 0.5 a radius of 22 becomes 44 bitmap units,
        // about 22 px.
        int widthCompare = (width > 44.0f ? 1 : (width == 44.0f ? 0 : -1));
        int heightRadius = 11;
        int widthRadius = widthCompare > 0 ? 11 : 22;
        if (!(height > 44.0f)) {
            heightRadius = 22;
        }
        Logger.log("CJY==", width + "==" + height);
        int radius = (int) (((float) Math.min(widthRadius, heightRadius)) / scale);
        int bottom = 0;
        // The square is clamped to the bitmap so region.contains is never asked about points
        // outside it.
        int left = x - radius;
        if (left <= 0) {
            left = 0;
        }
        int top = y - radius;
        if (top <= 0) {
            top = 0;
        }
        int right = x + radius;
        int maxRight = this.bitmapWidth;
        if (right >= maxRight) {
            right = maxRight;
        }
        int candidateBottom = y + radius;
        int maxBottom = this.bitmapHeight;
        if (candidateBottom < maxBottom) {
            bottom = candidateBottom;
        } else {
            bottom = maxBottom;
        }
        // Scans column by column, top to bottom, and stops at the first covered point; a radius of
        // 44 can cost up to 89 times 89 checks.
        while (left <= right) {
            for (int row = top; row <= bottom; row++) {
                if (region.contains(left, row)) {
                    return true;
                }
            }
            left++;
        }
        return false;
    }

    /**
     * prepareSvg must run before the texture loads, because loadTextureBitmap derives textureScale
     * from bitmapWidth. If no texture image is found it returns with textureShader null, and the
     * paint code checks for null before using it.
     */
    public void setSvgEntity(SvgDocument svgDocument) {
        this.svgDocument = svgDocument;
        this.isTextureMode = svgDocument.isColorTexture();
        this.maxScale = 2.0f;
        prepareSvg(svgDocument);
        if (this.isTextureMode) {
            this.textureBitmap = loadTextureBitmap(getContext());
            if (this.textureBitmap == null) {
                return;
            }
            this.textureShader = new BitmapShader(this.textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.textureMatrix = new Matrix();
            // Scaling by textureScale makes one texture width cover the bitmap width, repeating
            // past the edges.
            this.textureMatrix.postScale(this.textureScale, this.textureScale);
            this.textureShader.setLocalMatrix(this.textureMatrix);
        }
    }

    /**
     * Writes into the given point instead of allocating one each move.
     */
    public PointF computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        return pointF;
    }

    /**
     * Maps the picture's rectangle through the matrix and shifts it so it still covers viewRect.
     * When the picture's mapped left is 600 and viewRect.left is 540, dx is -60; when both edges
     * of an axis fail, the right or bottom rule wins because it is assigned second.
     */
    public void constrainMatrix(Matrix matrix) {
        // A zero-size RectF counts as empty, so the screen-centre point stored by resetMatrix is
        // replaced here with the view's own centre.
        if (this.viewRect != null && this.viewRect.isEmpty()) {
            this.viewRect.set(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        if (this.boundsMatrix == null) {
            this.boundsMatrix = new Matrix();
        }
        if (this.svgDocument != null) {
            // Height comes from width times the aspect ratio, not from bitmapHeight.
            this.contentRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapWidth * this.aspectRatio);
        }
        this.boundsMatrix.set(matrix);
        this.boundsMatrix.mapRect(this.contentRect);
        float dx = 0.0f;
        if (this.contentRect.left > this.viewRect.left) {
            dx = 0.0f - (this.contentRect.left - this.viewRect.left);
        }
        if (this.contentRect.right < this.viewRect.right) {
            dx = this.viewRect.right - this.contentRect.right;
        }
        float dy = 0.0f;
        if (this.contentRect.top > this.viewRect.top) {
            dy = 0.0f - (this.contentRect.top - this.viewRect.top);
        }
        if (this.contentRect.bottom < this.viewRect.bottom) {
            dy = this.viewRect.bottom - this.contentRect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * The list of unpainted shapes is rebuilt at once, so onDraw and the next tap use the new
     * number.
     */
    public void setSelectPathId(int id) {
        this.selectedPathId = id;
        rebuildSelectedList();
    }

    /**
     * Collects every unpainted path whose number matches selectedPathId; it does nothing until
     * bitmapCanvas exists.
     */
    private void rebuildSelectedList() {
        if (this.bitmapCanvas == null) {
            return;
        }
        this.selectedPaths.clear();
        if (this.svgDocument == null) {
            return;
        }
        for (int i = 0; i < this.svgDocument.getPaintPaths().size(); i++) {
            if (this.svgDocument.getPaintPaths().get(i).getNumber() == this.selectedPathId && !this.svgDocument.getPaintPaths().get(i).isPainted()) {
                this.selectedPaths.add(this.svgDocument.getPaintPaths().get(i));
            }
        }
    }

    public int getSelectPathId() {
        return this.selectedPathId;
    }

    /**
     * The scale is a factor relative to the current matrix, pivoting on (px, py), animated over
     * 200 ms.
     */
    public void zoomToPoint(float scale, float px, float py) {
        this.skipRecenter = false;
        animateMatrix(scale, 0.0f, 0.0f, px, py, 200);
    }

    /**
     * Centres the label of the first unpainted shape with the selected number: it translates the
     * label's mapped centre to the view centre, then scales about that centre. Below minScale it
     * multiplies up to minScale; at scale 1.0 with minScale 4 the factor is 4, otherwise the zoom
     * stays the same.
     */
    public void zoomToPath() {
        if (this.drawMatrix == null) {
            return;
        }
        this.skipRecenter = false;
        if (this.svgDocument != null && this.svgDocument.getPaintPaths() != null) {
            for (int i = 0; i < this.svgDocument.getPaintPaths().size(); i++) {
                SvgPath svgPath = this.svgDocument.getPaintPaths().get(i);
                if (svgPath != null && svgPath.getNumber() == this.selectedPathId && !svgPath.isPainted() && svgPath.getLabelRect() != null) {
                    float matrixScaleX = getMatrixScaleX(this.drawMatrix) < this.minScale ? this.minScale / getMatrixScaleX(this.drawMatrix) : 1.0f;
                    if (svgPath.getLabelRect() != null) {
                        this.labelMatrix.reset();
                        this.labelMatrix.set(this.drawMatrix);
                        this.labelMatrix.preScale(0.1f, 0.1f);
                        this.labelMatrix.preScale(baseScale, baseScale);
                        RectF rectF = new RectF();
                        this.labelMatrix.mapRect(rectF, svgPath.getLabelRect());
                        animateMatrix(matrixScaleX, this.centerX - rectF.centerX(), this.centerY - rectF.centerY(), this.centerX, this.centerY, 200);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Builds the target as the current matrix plus the translation, then the scale about the
     * pivot, and lets MatrixAnimator move drawMatrix there; the order matters because the scale
     * also moves the translated offset.
     */
    public void animateMatrix(float scale, float dx, float dy, float px, float py, long duration) {
        if (this.animMatrix == null) {
            this.animMatrix = new Matrix();
        }
        this.animMatrix.reset();
        this.animMatrix.set(this.drawMatrix);
        this.animMatrix.postTranslate(dx, dy);
        this.animMatrix.postScale(scale, scale, px, py);
        new MatrixAnimator(this.drawMatrix, this.animMatrix, duration).start();
    }

    /**
     * Like constrainMatrix, but it uses bitmapHeight and a fresh view-centre point instead of
     * viewRect.
     */
    private void constrainTranslate(Matrix matrix) {
        RectF rectF = new RectF();
        rectF.set(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        if (this.boundsMatrix == null) {
            this.boundsMatrix = new Matrix();
        }
        this.contentRect.set(0.0f, 0.0f, this.bitmapWidth, this.bitmapHeight);
        this.boundsMatrix.set(matrix);
        this.boundsMatrix.mapRect(this.contentRect);
        float dx = 0.0f;
        if (this.contentRect.left > rectF.left) {
            dx = 0.0f - (this.contentRect.left - rectF.left);
        }
        if (this.contentRect.right < rectF.right) {
            dx = rectF.right - this.contentRect.right;
        }
        float dy = 0.0f;
        if (this.contentRect.top > rectF.top) {
            dy = 0.0f - (this.contentRect.top - rectF.top);
        }
        if (this.contentRect.bottom < rectF.bottom) {
            dy = rectF.bottom - this.contentRect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    public void setUserSubscription(boolean subscribed) {
        this.userSubscribed = subscribed;
    }

    public boolean isUserSubscribed() {
        return this.userSubscribed;
    }

    /**
     * Renders a 1024 px wide RGB_565 export in SVG units and also stores the subscription flag. In
     * texture mode only the texture, fill regions and outlines are drawn; otherwise unpainted
     * shapes are white. The watermark is added in pixel space when not subscribed.
     */
    public Bitmap exportBitmap(boolean subscribed) {
        this.userSubscribed = subscribed;
        if (this.svgDocument == null || this.svgDocument.getWidth() == 0) {
            return null;
        }
        // With aspect 1.5 the export is 1024 by 1536.
        Bitmap createBitmap = Bitmap.createBitmap(1024, (int) (1024.0f * this.aspectRatio), Bitmap.Config.RGB_565);
        Matrix matrix = new Matrix();
        float scale = 1024.0f / this.svgDocument.getWidth();
        matrix.postScale(scale, scale);
        createBitmap.eraseColor(-1);
        Canvas canvas = new Canvas(createBitmap);
        if (this.isTextureMode && isBitmapValid(this.textureBitmap)) {
            // Uses the same factor on both axes so the texture keeps its proportions.
            canvas.scale(1024.0f / this.textureBitmap.getWidth(), 1024.0f / this.textureBitmap.getWidth());
            canvas.drawBitmap(this.textureBitmap, 0.0f, 0.0f, this.texturePaint);
        }
        canvas.setMatrix(matrix);
        if (!this.isTextureMode) {
            drawGridPaths(canvas, this.gridPaint, this.fillPaint, true);
        }
        drawRegions(canvas, this.labelPaint);
        drawOutlines(canvas, this.strokePaint);
        if (!subscribed) {
            if (this.watermarkBitmap == null) {
                loadWatermark();
            }
            canvas.setMatrix(null);
            drawWatermark(canvas);
        }
        return createBitmap;
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Must follow setSvgEntity, since the fill bitmap and tiles use bitmapWidth and bitmapHeight.
     * The tile target is half the base bitmap in each direction: for 1080 by 1620 that is 540 by
     * 810, and level 2's 2160 by 3240 image splits into 4 columns and 4 rows, 16 tiles.
     */
    public void resetMatrix(float aspectRatio, float fitScale, float offsetX, float offsetY, float viewWidth, float viewHeight) {
        if (this.drawMatrix == null) {
            this.drawMatrix = new Matrix();
        }
        this.drawMatrix.reset();
        this.aspectRatio = aspectRatio;
        this.fitScale = fitScale;
        this.centerX = getWidth() / 2.0f;
        this.centerY = getHeight() / 2.0f;
        this.labelScaleThreshold = this.fitScale + 0.3f;
        this.minScale = 4.0f;
        this.drawMatrix.postScale(fitScale, fitScale);
        this.drawMatrix.postTranslate(offsetX, offsetY);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.viewRect.set(ScreenSize.screenWidth / 2.0f, ScreenSize.screenHeight / 2.0f, ScreenSize.screenWidth / 2.0f, ScreenSize.screenHeight / 2.0f);
        rebuildBitmap();
        int i = this.minSampleLevel;
        buildTiles(new PointF((this.bitmapWidth * i) / 4.0f, (this.bitmapHeight * i) / 4.0f));
    }

    /**
     * Fits the picture into the screen with a 10 dp margin, leaving reservedHeight free below and
     * placing it at topOffset. fitScale, the centre and the tiles stay as they were. The overlay
     * is decoded once, at half resolution when halfSize is set, and exceptions are swallowed.
     */
    public void fitToScreen(float reservedHeight, boolean halfSize, float topOffset) {
        try {
            if (this.drawMatrix == null) {
                this.drawMatrix = new Matrix();
            }
            this.drawMatrix.reset();
            int svgWidth = this.svgDocument.getWidth();
            int svgHeight = this.svgDocument.getHeight();
            int screenWidth = ScreenSize.screenWidth;
            int screenHeight = ScreenSize.screenHeight;
            this.aspectRatio = (float) svgHeight / svgWidth;
            this.offsetX = DisplayUtils.dp2px(getContext(), 10.0f);
            this.offsetY = this.offsetX;
            this.viewWidth = screenWidth - (this.offsetX * 2.0f);
            this.viewHeight = (screenHeight - reservedHeight) - (this.offsetX * 2.0f);
            // On a 1080 by 1920 screen at density 3 with 400 px reserved, the area is 1020 by
            // 1460; a 1080 by 1620 bitmap gets min(0.944, 0.901), about 0.901. That makes the
            // picture about 973 px wide, so offsetX is about 30 + 23.
            float min = Math.min(this.viewWidth / this.bitmapWidth, this.viewHeight / (this.bitmapWidth * this.aspectRatio));
            this.offsetX += (this.viewWidth - (this.bitmapWidth * min)) / 2.0f;
            this.offsetY = topOffset + ((this.viewHeight - ((this.bitmapWidth * min) * this.aspectRatio)) / 2.0f);
            // The width used is the screen width minus twice the centred offsetX.
            this.imageRect.set(this.offsetX, this.offsetY, this.offsetX + screenWidth + (this.offsetX * (-2.0f)), this.offsetY + ((screenWidth + ((-2.0f) * this.offsetX)) * this.aspectRatio));
            this.drawMatrix.postScale(min, min);
            this.drawMatrix.postTranslate(this.offsetX, this.offsetY);
            if (!this.userSubscribed && this.overlayBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (halfSize) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 1;
                }
                this.overlayBitmap = BitmapFactory.decodeResource(getResources(), com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.img_1203_5, options);
                float left = this.offsetX;
                float width = screenWidth - (2.0f * left);
                float top = this.offsetY;
                float right = left + width;
                float bottom = top + (width * this.aspectRatio);
                // The overlay's bottom-right corner sits at the bottom-right of the picture's
                // width-based frame.
                this.overlayRect = new RectF(right - this.overlayBitmap.getWidth(), bottom - this.overlayBitmap.getHeight(), right, bottom);
            }
            invalidate();
        } catch (Exception ignored) {}
    }

    /**
     * Resets document state so another picture can be loaded; the executor is left running so new
     * tiles can still render.
     */
    public void clearAll() {
        this.outlinePath.reset();
        this.svgDocument = null;
        this.isTextureMode = false;
        this.showingShare = false;
        this.hasFills = false;
        this.hasStrokes = false;
        this.hasOutlines = false;
        this.selectedPaths.clear();
        this.dirtyPaths.clear();
        if (this.textureBitmap != null) {
            this.textureBitmap.recycle();
            this.textureBitmap = null;
        }
        if (this.fillBitmap != null) {
            this.fillBitmap.recycle();
            this.fillBitmap = null;
        }
        if (this.pathMap != null) {
            this.pathMap.clear();
        }
        if (this.paintedIds != null) {
            this.paintedIds.clear();
        }
        if (this.tileMap != null) {
            for (Map.Entry<Integer, List<Tile>> entry : this.tileMap.entrySet()) {
                for (Tile tile : entry.getValue()) {
                    tile.visible = false;
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                }
            }
            this.tileMap.clear();
        }
        invalidate();
    }

    /**
     * Frees bitmaps of every level except the minimum, which stays as the fallback layer.
     */
    public void recycleOldBitmaps() {
        if (this.tileMap != null) {
            for (Map.Entry<Integer, List<Tile>> entry : this.tileMap.entrySet()) {
                if (entry.getKey().intValue() != this.minSampleLevel) {
                    for (Tile tile : entry.getValue()) {
                        if (tile.bitmap != null) {
                            tile.bitmap.recycle();
                            tile.bitmap = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * The thread keeps posting redraws until setShowShareAnim(false) ends its loop.
     */
    public void startShareAnim() {
        this.showingShare = true;
        new ShareAnimThread().start();
    }

    public void setLockCanvas(boolean lockCanvas) {
        this.lockCanvas = lockCanvas;
    }

    /**
     * Sets up paints, a snapshot of the path map and the video size, then starts encoding on its
     * own thread. An aspect of 1.333 gives a height of 1333, raised to 1334.
     */
    public void startTimelapse() {
        this.timelapsePaint = new Paint();
        this.timelapsePaint.setDither(true);
        this.timelapsePaint.setAntiAlias(true);
        this.timelapseLinePaint = new Paint();
        this.timelapseLinePaint.setDither(true);
        this.timelapseLinePaint.setAntiAlias(true);
        this.cachedPaths = new HashMap<>();
        this.cachedPaths.putAll(this.pathMap);
        this.timelapseIndex = 0;
        this.timelapseStep = 1;
        this.timelapseFrame = 0;
        this.timelapseSize = 1000;
        this.timelapseHeight = (int) (1000 * this.aspectRatio);
        // the encoder needs an even height
        if (this.timelapseHeight % 2 != 0) {
            this.timelapseHeight += this.timelapseHeight % 2;
        }
        // Built on every call so the scale and the shader follow the current document.
        this.timelapseMatrix = new Matrix();
        // SVG units to video pixels, so original paths fill the 1000 px width.
        float scale = (float) this.timelapseSize / this.svgDocument.getWidth();
        this.timelapseMatrix.postScale(scale, scale);
        if (this.isTextureMode) {
            this.timelapsePaint.reset();
            if (this.textureBitmap != null) {
                Matrix matrix = new Matrix();
                // The texture is scaled to the video width; the shader's inverse scale keeps it in
                // pixel space while the canvas draws in SVG units.
                float width = 1000.0f / this.textureBitmap.getWidth();
                matrix.postScale(width, width);
                this.scaledTexture = Bitmap.createBitmap(this.textureBitmap, 0, 0, this.textureBitmap.getWidth(), this.textureBitmap.getHeight(), matrix, true);
                matrix.reset();
                matrix.postScale(1.0f / scale, 1.0f / scale);
                BitmapShader bitmapShader = new BitmapShader(this.scaledTexture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapShader.setLocalMatrix(matrix);
                this.timelapsePaint.setShader(bitmapShader);
            }
        }
        new TimelapseThread().start();
    }

    public void setImgInfo(ImgInfo imgInfo) {
        this.imgInfo = imgInfo;
    }

    /**
     * Templates that are not free are marked as using the subscription; painted state becomes 2
     * when finished and 1 otherwise, with a timestamp signature.
     */
    private void updateImgInfo(float progress) {
        if (this.imgInfo != null) {
            if (this.imgInfo.getSaleType() != SaleType.FREE) {
                this.imgInfo.setIsSubscriptionUsed(1);
            }
            this.imgInfo.setSignature(System.currentTimeMillis() + "");
            this.imgInfo.setPaintProgress(progress);
            this.imgInfo.setIsNew(0);
            this.imgInfo.setIsPainted(this.isFinished ? 2 : 1);
            GreenDaoUtils.updateTemplate(this.imgInfo);
        }
    }

    /**
     * Stores paintedIds as JSON with template details; reusing the id of an existing row for the
     * same template makes the insert update that row. Failures are reported through CrashReport
     * rather than thrown.
     */
    private void saveWork(float progress, boolean hide) {
        try {
            String json = new Gson().toJson(this.paintedIds);
            UserWork userWork = new UserWork();
            userWork.setPaintPathJson(json);
            userWork.setSvgFileName(this.imgInfo.name);
            userWork.setTypeName(this.imgInfo.typeName);
            userWork.setTypeId(this.imgInfo.typeId);
            userWork.setPaintTime(System.currentTimeMillis());
            userWork.setIsFinished(this.isFinished ? 1 : 0);
            userWork.setImgInfoId(this.imgInfo.id);
            userWork.setPaintProgress(progress);
            if (DisplayUtils.useCategoriesStr()) {
                userWork.setCategoryId(this.imgInfo.getCategoriesStr());
            } else {
                userWork.setCategoryId(this.imgInfo.getCategoryId());
                userWork.setCategoryName(this.imgInfo.getCategoryName());
            }
            // An empty active time is replaced by a fixed default string.
            userWork.setActiveTime(TextUtils.isEmpty(this.imgInfo.getActiveTime()) ? "2000-01-01 00:00:00" : this.imgInfo.getActiveTime());
            userWork.setIsHide(hide);
            userWork.setTemplateType(this.imgInfo.templateType);
            UserWork queryUserWorkByTemplateId = GreenDaoUtils.queryUserWorkByTemplateId(this.imgInfo.getId());
            userWork.setSignature(System.currentTimeMillis() + "");
            if (queryUserWorkByTemplateId != null) {
                userWork.setId(queryUserWorkByTemplateId.getId());
            }
            GreenDaoUtils.insertUserWork(userWork);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    public SvgDocument getSvgEntity() {
        return this.svgDocument;
    }

    /**
     * Renders a thumbnail half the screen width minus 45 dp, e.g. (1080 - 135) / 2 = 472 px at
     * density 3, in SVG units. The old file is deleted before saving, and the bitmap is always
     * recycled in finally.
     */
    private void saveThumbnail() {
        Bitmap bitmap = null;
        try {
            int size = (DisplayUtils.getScreenWidth((Context) this.teachingActivity) - DisplayUtils.dp2px(this.teachingActivity, 45.0f)) / 2;
            bitmap = Bitmap.createBitmap(size, (int) (size * this.aspectRatio), Bitmap.Config.RGB_565);
            bitmap.eraseColor(-1);
            float width = (float) size / this.svgDocument.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(width, width);
            Canvas canvas = new Canvas(bitmap);
            if (this.svgDocument.isColorTexture()) {
                Matrix matrix2 = new Matrix();
                // The texture is stretched on both axes to the thumbnail size.
                if (this.textureBitmap != null) {
                    matrix2.postScale((float) size / this.textureBitmap.getWidth(), (size * this.aspectRatio) / this.textureBitmap.getHeight());
                }
                drawWithMatrices(canvas, matrix, matrix2);
            } else {
                canvas.save();
                canvas.setMatrix(matrix);
                for (int i = 0; i < this.paintedIds.size(); i++) {
                    if (pathMap.get(this.paintedIds.get(i)) != null) {
                        SvgPath svgPath = pathMap.get(this.paintedIds.get(i));
                        if (svgPath != null) {
                            this.fillPaint.setColor(svgPath.getColor());
                            canvas.drawPath(svgPath.getOriginalPath(), this.fillPaint);
                        }
                    }
                }
                drawRegions(canvas, this.labelPaint);
                drawOutlines(canvas, this.strokePaint);
                canvas.restore();
            }
            File file = new File(getContext().getFilesDir().getAbsolutePath() + "/" + DisplayUtils.getFileName(this.imgInfo) + "paint");
            if (file.exists()) {
                file.delete();
            }
            ImageStorage.saveBitmap(getContext(), DisplayUtils.getFileName(this.imgInfo) + "paint", bitmap);
        } catch (Exception e) {
            Logger.log("cjy==", "pathView==insert==" + e.getMessage());
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Draws the texture under everything, then painted shapes as transparent and unpainted ones as
     * white, so only painted areas reveal the texture.
     */
    private void drawWithMatrices(Canvas canvas, Matrix matrix, Matrix matrix2) {
        canvas.drawColor(-1);
        if (this.textureBitmap != null) {
            canvas.drawBitmap(this.textureBitmap, matrix2, this.texturePaint);
        }
        canvas.save();
        canvas.setMatrix(matrix);
        drawGridPaths(canvas, this.gridPaint, this.fillPaint, true);
        drawRegions(canvas, this.labelPaint);
        drawOutlines(canvas, this.strokePaint);
        canvas.restore();
    }

    /**
     * Places the watermark 5 px from the bottom-right corner in pixel space; any error, such as a
     * missing watermark, is swallowed.
     */
    private void drawWatermark(Canvas canvas) {
        try {
            if (!this.userSubscribed) {
                if (this.watermarkBitmap == null || this.watermarkBitmap.isRecycled()) {
                    loadWatermark();
                }
                canvas.setMatrix(null);
                canvas.drawBitmap(this.watermarkBitmap, (canvas.getWidth() - this.watermarkBitmap.getWidth()) - 5, (canvas.getHeight() - this.watermarkBitmap.getHeight()) - 5, null);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Reads the size first, then decodes with a sample size of the floor of the smaller ratio to
     * 192 by 248; a 768 by 992 image gives 4, i.e. 192 by 248. Values of 1 or less decode at full
     * size.
     */
    private void loadWatermark() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.watermark, options);
        options.inSampleSize = (int) Math.min(options.outWidth / 192.0f, options.outHeight / 248.0f);
        options.inJustDecodeBounds = false;
        this.watermarkBitmap = BitmapFactory.decodeResource(getResources(), com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.watermark, options);
    }

    public boolean isFinished() {
        return this.isFinished;
    }

    public void setShowShareAnim(boolean showingShare) {
        this.showingShare = showingShare;
    }

    public void setIsFinish(boolean finished) {
        this.isFinished = finished;
    }

    public void setIsColorTexture(boolean colorTexture) {
        this.isTextureMode = colorTexture;
    }

    /**
     * Decodes the template image at full size as ARGB_8888 and sets textureScale as a side effect;
     * the stream is closed in every case.
     */
    private Bitmap loadTextureBitmap(Context context) {
        FileInputStream inputStream = null;
        try {
            inputStream = openImageStream(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (inputStream == null) {
                return null;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap decodeStream = BitmapFactory.decodeStream(inputStream, null, options);
            if (decodeStream == null) {
                return null;
            }
            this.textureScale = (float) this.bitmapWidth / decodeStream.getWidth();
            return decodeStream;
        } catch (Exception e) {
            Logger.log("CJY==scale", e.getMessage());
            return null;
        } finally {
            DisplayUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Tries the template's jpg in its folder, then at the root of the files directory, then the
     * png in the same two places, returning the first that exists or null.
     */
    private FileInputStream openImageStream(Context context) {
        try {
            String str = teachingActivity.templateId;
            File file = new File(context.getFilesDir() + File.separator + str + File.separator + str + ".jpg");
            if (file.exists()) {
                return new FileInputStream(file);
            }
            File file2 = new File(context.getFilesDir() + File.separator + str + ".jpg");
            if (file2.exists()) {
                return new FileInputStream(file2);
            }
            File file3 = new File(context.getFilesDir() + File.separator + str + File.separator + str + ".png");
            if (file3.exists()) {
                return new FileInputStream(file3);
            }
            File file4 = new File(context.getFilesDir() + File.separator + str + ".png");
            if (file4.exists()) {
                return new FileInputStream(file4);
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Counts finished tiles: with 16 minimum-level tiles, the first 15 return without a redraw and
     * the 16th calls onTilesComplete and redraws, so those tiles appear together. Later renders
     * push the count past the total and redraw each time.
     */
    void onTileRendered() {
        this.tileDone++;
        if (this.tileDone < this.tileTotal) {
            return;
        }
        if (this.tileDone == this.tileTotal) {
            onTilesComplete();
        }
        invalidate();
    }

    /**
     * Tasks are only queued while the pool is running; failures are logged.
     */
    private void executeTask(AsyncTask<Void, Void, ?> asyncTask) {
        try {
            if (!this.executor.isShutdown()) {
                asyncTask.executeOnExecutor(this.executor, new Void[0]);
            }
        } catch (Exception e) {
            Logger.log("CJY==executor", e.getMessage());
        }
    }

    // splits the drawing into tiles for every sample level from minSampleLevel up to maxScale
    private void buildTiles(PointF tileSize) {
        // The loop ends only when level equals maxScale, so maxScale must be a whole number at or
        // above minSampleLevel; with 2.0 from setSvgEntity and minSampleLevel 2 only level 2 is
        // built.
        this.tileMap = new LinkedHashMap<>();
        int level = this.minSampleLevel;
        while (true) {
            int width = this.bitmapWidth * level;
            int height = this.bitmapHeight * level;
            int tileWidth = width / 1;
            int tileHeight = height / 1;
            int columns = 1;
            // Columns grow until the integer tile width is at or below the target; 2160 against
            // 540 gives 4 columns of 540.
            while (tileWidth > tileSize.x) {
                columns++;
                tileWidth = width / columns;
            }
            int rows = 1;
            while (tileHeight > tileSize.y) {
                rows++;
                tileHeight = height / rows;
            }
            List<Tile> tiles = new ArrayList<>();
            for (int column = 0; column < columns; column++) {
                for (int row = 0; row < rows; row++) {
                    Tile tile = new Tile();
                    tile.scale = level;
                    // Only minimum-level tiles start visible; updateTiles switches others on as
                    // the zoom calls for them.
                    tile.visible = level == this.minSampleLevel;
                    int left = column * tileWidth;
                    int top = row * tileHeight;
                    int right = left + tileWidth;
                    if (right > width) {
                        right = width;
                    }
                    int bottom = top + tileHeight;
                    if (bottom > height) {
                        bottom = height;
                    }
                    tile.srcRect = new Rect(left, top, right, bottom);
                    tile.dstRect = new Rect();
                    tiles.add(tile);
                }
            }
            this.tileMap.put(Integer.valueOf(level), tiles);
            if (level == this.maxScale) {
                List<Tile> list = this.tileMap.get(Integer.valueOf(this.minSampleLevel));
                if (list != null) {
                    this.tileTotal = list.size();
                    for (int i = 0; i < list.size(); i++) {
                        // Every minimum-level tile is rendered up front, each with its own outline
                        // copy so pool threads share no Path.
                        executeTask(new RenderTask(this, list.get(i), new Path(this.outlinePath)));
                    }
                }
                return;
            }
            level++;
        }
    }

    /**
     * The picture's on-screen width divided by the view width, clamped to the level range and
     * truncated; a 1080 bitmap at scale 3 in a 1080 view gives 3, clamped to 2.
     */
    private int getSuitableScale() {
        return (int) Math.max(this.minSampleLevel, Math.min(this.maxScale, (getMatrixScaleX(this.drawMatrix) * this.bitmapWidth) / getWidth()));
    }

    /**
     * Synchronized so concurrent callers update visibility one at a time. Chosen-level tiles are
     * shown when on screen and rendered only when render is true, so moves do not queue work;
     * other levels above the minimum are hidden and freed, and minimum-level tiles only update
     * visibility.
     */
    private synchronized void updateTiles(boolean render) {
        if (this.tileMap == null) {
            return;
        }
        int suitableScale = getSuitableScale();
        for (Map.Entry<Integer, List<Tile>> entry : this.tileMap.entrySet()) {
            List<Tile> value = entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                Tile tile = value.get(i);
                if (tile.scale == suitableScale) {
                    if (isTileVisible(tile)) {
                        tile.visible = true;
                        if (!tile.rendering && tile.bitmap == null && render) {
                            executeTask(new RenderTask(this, tile, new Path(this.outlinePath)));
                        }
                    } else if (tile.scale != this.minSampleLevel) {
                        tile.visible = false;
                        if (tile.bitmap != null) {
                            tile.bitmap.recycle();
                            tile.bitmap = null;
                        }
                    }
                } else if (tile.scale != this.minSampleLevel) {
                    tile.visible = false;
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                } else {
                    tile.visible = isTileVisible(tile);
                }
            }
        }
    }

    /**
     * Maps the view's corners to bitmap coordinates, multiplies by the level and checks overlap
     * with srcRect; at level 2 a view starting at bitmap x 400 hides a tile ending at 700.
     */
    private boolean isTileVisible(Tile tile) {
        return !(((float) tile.scale) * screenToMatrixX(0.0f) > ((float) tile.srcRect.right)) && !(((float) tile.srcRect.left) > ((float) tile.scale) * screenToMatrixX((float) getWidth())) && !(((float) tile.scale) * screenToMatrixY(0.0f) > ((float) tile.srcRect.bottom)) && !(((float) tile.srcRect.top) > ((float) tile.scale) * screenToMatrixY((float) getHeight()));
    }

    /**
     * Inverse of mapX: screen pixel to bitmap coordinate.
     */
    private float screenToMatrixX(float x) {
        return (x - getMatrixTranslateX(this.drawMatrix)) / getMatrixScaleX(this.drawMatrix);
    }

    private float screenToMatrixY(float y) {
        return (y - getMatrixTranslateY(this.drawMatrix)) / getMatrixScaleY(this.drawMatrix);
    }

    private void onTilesComplete() {
    }

    /**
     * Drifts the picture by a decelerating fraction of the scaled velocity; lastX and lastY hold
     * the offset already applied so each update posts only the difference. With velocityX 200 and
     * fraction 0.5 the offset is 100, so after 60 it posts 40.
     */
    private class FlingAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private float velocityX;
        private float velocityY;
        private float lastX;
        private float lastY;

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        /**
         * Resets the applied offset so a reused animator does not subtract an old drift.
         */
        @Override
        public void start() {
            this.lastX = 0.0f;
            this.lastY = 0.0f;
            super.start();
        }

        private FlingAnimator() {
            addUpdateListener(this);
            addListener(this);
            setInterpolator(new DecelerateInterpolator());
            setDuration(ANIM_DURATION);
            setFloatValues(0.0f, 1.0f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            NovicePathView.this.drawMatrix.postTranslate((floatValue * this.velocityX) - this.lastX, (floatValue * this.velocityY) - this.lastY);
            this.lastX += (this.velocityX * floatValue) - this.lastX;
            this.lastY += (floatValue * this.velocityY) - this.lastY;
            NovicePathView.this.constrainMatrix(NovicePathView.this.drawMatrix);
            NovicePathView.this.updateTiles(false);
            NovicePathView.this.invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // This also runs after cancel, so tiles for the final position render either way.
            NovicePathView.this.updateTiles(true);
        }
    }

    /**
     * Snapshot of drawMatrix's scale and translation taken by updateZoomInfo, read by label and
     * hit-test code.
     */
    private static class ZoomInfo {
        private float scale;
        private float offsetX;
        private float offsetY;
    }

    /**
     * Priority 10 is the highest Java thread priority.
     */
    class ShareAnimThread extends Thread {
        public ShareAnimThread() {
            setPriority(10);
        }

        @Override
        public void run() {
            super.run();
            try {
                // Every 160 ms one more painted path is shown; after the last, the count of extra
                // ticks grows. With four ids the build takes 640 ms and holds for 480 ms before
                // restarting. Without teachingActivity it never resets and holds the full picture.
                while (showingShare) {
                    Thread.sleep(160L);
                    if (animFrame == paintedIds.size()) {
                        shareFrames++;
                    } else {
                        animFrame++;
                    }
                    // restart the animation a few frames after the last path
                    if (teachingActivity != null && shareFrames == 3) {
                        shareFrames = 0;
                        animFrame = 0;
                    }
                    postInvalidate();
                }
            } catch (Exception e) {
                Logger.log("CJY==", e.getMessage());
            }
        }
    }

    /**
     * Encodes an mp4 for the template into a folder on external storage; without imgInfo nothing
     * happens. The frame callback runs per encoded frame and draws in SVG units through
     * timelapseMatrix.
     */
    class TimelapseThread extends Thread {
        TimelapseThread() {
        }

        @Override
        public void run() {
            super.run();
            if (imgInfo != null) {
                String fileName = DisplayUtils.getFileName(imgInfo) + ".mp4";
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", fileName);
                VideoEncoder videoEncoder = new VideoEncoder(new VideoFrameCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(String str) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onDrawFrame(Canvas canvas) {
                        if (svgDocument == null) {
                            return;
                        }
                        canvas.drawColor(-1);
                        // The first 36 frames, one second at 36 fps, show the finished picture.
                        if (timelapseFrame < 36) {
                            canvas.save();
                            canvas.setMatrix(timelapseMatrix);
                            for (int i = 0; i < paintedIds.size(); i++) {
                                int intValue = paintedIds.get(i).intValue();
                                if (cachedPaths.get(intValue) != null) {
                                    SvgPath svgPath = cachedPaths.get(intValue);
                                    if (svgPath != null) {
                                        if (!isTextureMode) {
                                            timelapsePaint.setColor(svgPath.getColor());
                                        }
                                        canvas.drawPath(svgPath.getOriginalPath(), timelapsePaint);
                                    }
                                }
                            }
                            drawRegions(canvas, timelapseLinePaint);
                            drawOutlines(canvas, timelapseLinePaint);
                            timelapseFrame++;
                            canvas.restore();
                            drawWatermark(canvas);
                        } else if (timelapseIndex <= paintedIds.size()) {
                            canvas.save();
                            canvas.setMatrix(timelapseMatrix);
                            for (int i = 0; i < timelapseIndex; i++) {
                                int intValue = paintedIds.get(i).intValue();
                                if (cachedPaths.get(intValue) != null) {
                                    SvgPath svgPath = cachedPaths.get(intValue);
                                    if (svgPath != null) {
                                        if (!isTextureMode) {
                                            timelapsePaint.setColor(svgPath.getColor());
                                        }
                                        canvas.drawPath(svgPath.getOriginalPath(), timelapsePaint);
                                    }
                                }
                            }
                            drawRegions(canvas, timelapseLinePaint);
                            drawOutlines(canvas, timelapseLinePaint);
                            canvas.restore();
                            drawWatermark(canvas);
                            timelapseIndex += timelapseStep;
                        } else {
                            canvas.save();
                            canvas.setMatrix(timelapseMatrix);
                            for (int i = 0; i < paintedIds.size(); i++) {
                                int intValue = paintedIds.get(i).intValue();
                                if (cachedPaths.get(intValue) != null) {
                                    SvgPath svgPath = cachedPaths.get(intValue);
                                    if (svgPath != null) {
                                        if (!isTextureMode) {
                                            timelapsePaint.setColor(svgPath.getColor());
                                        }
                                        canvas.drawPath(svgPath.getOriginalPath(), timelapsePaint);
                                    }
                                }
                            }
                            drawRegions(canvas, timelapseLinePaint);
                            drawOutlines(canvas, timelapseLinePaint);
                            canvas.restore();
                            drawWatermark(canvas);
                        }
                    }
                }, 2);
                // An older video with the same name is removed first.
                if (file.exists()) {
                    file.delete();
                }
                videoEncoder.setFrameRate(36);
                // frames works out to the id count plus 108; 200 ids give 308, so step round(308 /
                // 200) = 2, and 1000 ids give 1108, so step 11.
                float size = ((float) paintedIds.size()) / 36.0f;
                float frameRate = 36;
                float frames = (size + 3.0f) * frameRate;
                if (frames < 300.0f) {
                    timelapseStep = 1;
                } else if (frames < 600.0f) {
                    timelapseStep = Math.round(frames / 200.0f);
                } else if (frames < 2000.0f) {
                    timelapseStep = Math.round(frames / 100.0f);
                } else {
                    timelapseStep = Math.round(frames / 50.0f);
                }
                // The length passed is reveal frames divided by the frame rate plus 2; 200 ids at
                // step 2 give 100 / 36 + 2, about 4.78.
                videoEncoder.encode((((float) paintedIds.size()) / ((float) timelapseStep) / frameRate) + 2.0f, timelapseSize, timelapseHeight, file.getAbsolutePath());
            }
        }
    }

    /**
     * Renders one tile; weak references let the view and tile be collected while a task is queued.
     */
    static class RenderTask extends AsyncTask<Void, Void, Bitmap> {
        Exception error;
        Path path;
        WeakReference<Tile> tileRef;
        WeakReference<NovicePathView> viewRef;

        RenderTask(NovicePathView view, Tile tile, Path path2) {
            this.viewRef = new WeakReference<>(view);
            this.tileRef = new WeakReference<>(tile);
            this.path = path2;
            // Marked in the constructor, on the calling thread, so updateTiles cannot queue a
            // second task for the same tile.
            tile.rendering = true;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return render(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onRender(bitmap);
        }

        /**
         * Returns null for a hidden or collected tile. Otherwise it draws into an ARGB_4444 bitmap
         * the size of srcRect, scaling bitmap coordinates by the level and shifting the tile's
         * corner to the origin: at level 2 with srcRect starting at (540, 810), bitmap point (300,
         * 500) lands at (60, 190).
         */
        protected Bitmap render(Void... voids) {
            try {
                NovicePathView view = this.viewRef.get();
                Tile tile = this.tileRef.get();
                if (tile == null || view == null || !tile.visible) {
                    if (tile != null) {
                        tile.rendering = false;
                    }
                    return null;
                }
                Bitmap createBitmap = Bitmap.createBitmap(tile.srcRect.width(), tile.srcRect.height(), Bitmap.Config.ARGB_4444);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                Canvas canvas = new Canvas(createBitmap);
                Matrix matrix = new Matrix();
                matrix.postScale((float) tile.scale, (float) tile.scale);
                matrix.postTranslate(-((float) tile.srcRect.left), -((float) tile.srcRect.top));
                canvas.setMatrix(matrix);
                view.drawPaths(paint, canvas);
                return createBitmap;
            } catch (Exception e) {
                this.error = new Exception(e);
                return null;
            } catch (OutOfMemoryError e2) {
                this.error = new Exception(e2);
                return null;
            }
        }

        /**
         * Runs on the main thread: clears rendering, keeps a non-null bitmap and counts the tile
         * even when rendering failed.
         */
        protected void onRender(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            NovicePathView view = this.viewRef.get();
            Tile tile = this.tileRef.get();
            if (tile != null) {
                tile.rendering = false;
                if (bitmap != null) {
                    tile.bitmap = bitmap;
                }
                if (view != null) {
                    view.onTileRendered();
                }
            }
            if (this.error != null) {
                Logger.log("CJY==renderError", this.error.getMessage());
            }
        }
    }

    /**
     * srcRect is in level pixels (bitmap coordinates times scale); dstRect holds the screen
     * rectangle recomputed on each draw.
     */
    class Tile {
        Bitmap bitmap;
        Rect srcRect;
        Rect dstRect;
        boolean visible = false;
        int scale = 1;
        boolean rendering = false;

        Tile() {
        }
    }

    /**
     * Copies the start and end matrices' values at construction and interpolates all nine each
     * frame; tiles render only on the final frame.
     */
    private class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startValues = new float[9];
        private float[] endValues = new float[9];
        private float[] currentValues = new float[9];

        private MatrixAnimator(Matrix matrix, Matrix matrix2, long duration) {
            setDuration(duration);
            addUpdateListener(this);
            matrix.getValues(this.startValues);
            matrix2.getValues(this.endValues);
            setFloatValues(0.0f, 1.0f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            float animatedFraction = valueAnimator.getAnimatedFraction();
            for (int i = 0; i < 9; i++) {
                this.currentValues[i] = this.startValues[i] + ((this.endValues[i] - this.startValues[i]) * floatValue);
            }
            NovicePathView.this.drawMatrix.setValues(this.currentValues);
            if (animatedFraction >= 1.0f) {
                NovicePathView.this.updateTiles(true);
            } else {
                NovicePathView.this.updateTiles(false);
            }
            NovicePathView.this.invalidate();
        }
    }

    /**
     * The reveal radius is the distance from the touch to the farthest corner of the path's
     * bounds, so the final circle covers the whole shape. For bounds (100, 100) to (300, 200) and
     * a touch at (120, 150), the right and bottom edges are chosen, giving (-180, -50) and about
     * 186.8.
     */
    private class HighlightAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private SvgPath highlightPath;

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        private HighlightAnimator(SvgPath svgPath) {
            this.highlightPath = svgPath;
            RectF bounds = svgPath.getBounds();
            float dx = NovicePathView.this.touchX - (Math.abs(NovicePathView.this.touchX - bounds.left) > Math.abs(NovicePathView.this.touchX - bounds.right) ? bounds.left : bounds.right);
            float dy = NovicePathView.this.touchY - (Math.abs(NovicePathView.this.touchY - bounds.top) > Math.abs(NovicePathView.this.touchY - bounds.bottom) ? bounds.top : bounds.bottom);
            NovicePathView.this.highlightRadius = (float) Math.sqrt(Math.pow((double) dx, 2.0d) + Math.pow((double) dy, 2.0d));
            setFloatValues(0.0f, NovicePathView.this.highlightRadius);
            setInterpolator(new DecelerateInterpolator());
            setDuration(ANIM_DURATION);
            addUpdateListener(this);
            addListener(this);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            NovicePathView.this.highlightRadius = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            NovicePathView.this.invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Ending the reveal paints the pending path for real and frees the flags so the next
            // tap can start.
            NovicePathView.this.highlightRadius = 0.0f;
            NovicePathView.this.isFilling = false;
            NovicePathView.this.pendingPath.setHighlighted(false);
            NovicePathView.this.fillPath(NovicePathView.this.pendingPath);
            NovicePathView.this.pendingPath = null;
            NovicePathView.this.highlightAnimator = null;
            NovicePathView.this.invalidate();
        }
    }
}
