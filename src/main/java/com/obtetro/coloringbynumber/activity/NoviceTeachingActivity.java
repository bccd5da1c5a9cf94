/*
 * Runs a first-use coloring tutorial. It downloads one fixed SVG template off the main thread,
 * saves and parses it, then fills a horizontal color list and a NovicePathView with the colors
 * that still have shapes to paint. The teachStep field gates taps and paint events through a
 * sequence of guide animations: tap hint, magnify frames, swipe-up hint, circle fill, reduce
 * frames and text hint. Each paint event lowers a per-color count in pathCounts; a color that
 * reaches zero is handed to the adapter for removal, and once the color list is empty the tutorial
 * finishes with a share animation. Skip or start records tutorial templates in the database and
 * opens TemplateActivity after a delay.
 */
package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import listener.ColorClickListener;
import listener.ColorDragListener;
import listener.PaintListener;

import constant.SaleType;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.ScreenSize;
import com.obtetro.coloringbynumber.adapter.ColorListAdapter;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import api.ApiClient;
import com.obtetro.coloringbynumber.svg.SvgDocument;
import com.obtetro.coloringbynumber.tools.DisplayUtils;
import com.obtetro.coloringbynumber.tools.FileUtils;
import com.obtetro.coloringbynumber.tools.Logger;
import com.obtetro.coloringbynumber.tools.SvgParser;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleFinishView;
import com.obtetro.coloringbynumber.view.NovicePathView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * 新人教学页面
 */
public class NoviceTeachingActivity extends AppCompatActivity implements View.OnClickListener, PaintListener {

    //添加新人教学部分记录标识
    public static final int STEP_FINISH = 0; //教学完成阶段
    /**
     * Steps are compared only for equality. Inside this class teachStep moves from SELECT_COLOR to
     * MAGNIFY, from SWIPE_UP to FIRST_PAINT, from FIRST_PAINT to REDUCE and from SECOND_PAINT to
     * FINISH; the field is public and readable through getTeachStep.
     */
    public static final int STEP_SELECT_COLOR = 1; //第一次点击颜色阶段
    public static final int STEP_MAGNIFY = 2; //显示放大动画
    public static final int STEP_SWIPE_UP = 3; //第一次上滑阶段
    public static final int STEP_FIRST_PAINT = 4; //画第一笔涂色阶段
    public static final int STEP_REDUCE = 5; //缩小动画阶段
    public static final int STEP_SECOND_PAINT = 6; //画第二笔涂色阶段
    /**
     * String form of imgInfo's id, set in loadTemplate before the download starts, so parseSvg,
     * onError and the skip path all address the same SVG file.
     */
    public String templateId;
    private ConstraintLayout loadingView;
    private ConstraintLayout errorView;
    private NovicePathView pathView;
    /**
     * The same list instance given to ColorListAdapter in initColorList; it holds only colors with
     * shapes left and is cleared and refilled in place so the adapter keeps seeing it.
     */
    private ArrayList<SvgDocument.SvgPath> pathItems;
    private BaseColorListView colorListView;
    public int teachStep = STEP_SELECT_COLOR;   //添加新人教学部分记录标识

    /**
     * Color id to the number of that color's shapes still unpainted; it starts from the document's
     * per-color counts and drops by one on each paint event.
     */
    private HashMap<Integer, Integer> pathCounts;
    /**
     * Handle of the running download, disposed on skip and in onDestroy.
     */
    private Disposable subscription;
    private TextView skipView;
    private ImageView tapDownwardView; // 新手引导 第一次颜色列表滑动
    private ImageView magnifyFrameView;  // 新手引导 放大动画
    private ImageView reduceFrameView;  // 新手引导 缩小动画
    private ImageView tapUpwardView; // 新手引导 第一次上滑
    private CircleFinishView circleFinishView; // 新手引导 铺图动画
    private TextView hintView; // 显示动画时候 文字提示
    private LinearLayout shareLayout;
    /**
     * Shapes painted so far and the sum of all per-color totals; startShareAnim saves their ratio
     * as progress.
     */
    private int paintedCount;
    private int totalCount;
    /**
     * Id of the first color in the rebuilt list; in STEP_SELECT_COLOR only a tap on this color
     * moves the tutorial on.
     */
    private int firstPathId;
    /**
     * Frame animations built when their step starts, set to null once stopped, and released in
     * onDestroy if still held.
     */
    private AnimationDrawable magnifyAnimation;
    private AnimationDrawable reduceAnimation;

    /**
     * Template record rebuilt by initTeachInfo; its id and content URL drive the download, and
     * saveTemplates stores it.
     */
    private ImgInfo imgInfo;

    public ColorListAdapter colorAdapter;

    /**
     * Starts this screen from any context; no extras are passed because the template is fixed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NoviceTeachingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_teaching);
        // Enters full-screen immersive mode with neither status bar nor navigation bar.
        applySystemUi(false, false);
        // initViews must come first, because the download result reaches applySvg, which uses
        // pathView, colorListView and colorAdapter created there.
        initViews();
        loadTemplate();
    }

    /**
     * Looks up views and wires clicks; skip and start share onClick, which tells them apart by
     * view id.
     */
    private void initViews() {
        skipView = findViewById(R.id.skip);
        skipView.setOnClickListener(this);

        pathView = findViewById(R.id.path_view);
        pathView.setPaintListener(this);

        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        tapDownwardView = findViewById(R.id.tap_downward);
        magnifyFrameView = findViewById(R.id.magnify_frame);
        reduceFrameView = findViewById(R.id.reduce_frame);
        tapUpwardView = findViewById(R.id.tap_upward);
        circleFinishView = findViewById(R.id.circle_finish);
        hintView = findViewById(R.id.tv_hint);
        shareLayout = findViewById(R.id.ll_share);
        TextView tvStart = findViewById(R.id.tv_start);
        tvStart.setOnClickListener(this); //开始

        // Creates pathItems and colorAdapter, which applySvg later fills.
        initColorList();

        // The retry button on the error view reruns the whole download and parse.
        findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View v) {
        loadTemplate();
    }

    /**
     * Rebuilds imgInfo on every call, so each retry starts from the same template. Download,
     * stream mapping and parsing run on the io scheduler; only the observer's callbacks are moved
     * to the main thread.
     */
    private void loadTemplate() {
        initTeachInfo();
        templateId = imgInfo.getId().toString();
        ApiClient.getInstance()
                .download(imgInfo.contentUrl)
                .subscribeOn(Schedulers.io())
                .map(ResponseBody::byteStream)
                .map(this::parseSvg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so skip and onDestroy can cancel; showLoading also hides an error
                        // view left by an earlier failure.
                        subscription = disposable;
                        showLoading();
                    }

                    @Override
                    public void onNext(Object svgDocument) {
                        // The raw Observer hands over Object, so the parsed document is cast back
                        // here.
                        applySvg((SvgDocument) svgDocument);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in download, save or parse ends here; the saved SVG file for
                        // this template is deleted before the error view and a toast are shown.
                        File currentSvg = new File(DisplayUtils.getSvgFilePath(templateId, false));
                        if (currentSvg.exists()) {
                            currentSvg.delete();
                        }
                        showError();
                        DisplayUtils.showToast(R.string.pares_svg_err);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on the io thread. Sets the parser's static tutorial flag, writes the stream to the
     * template's SVG file, then parses by templateId into a new document and prepares it; any
     * exception goes to onError.
     */
    private SvgDocument parseSvg(InputStream inputStream) throws Exception {
        SvgParser.isNoviceTeach = true;
        FileUtils.saveSvgFile(templateId, inputStream, false);
        SvgDocument svgDocument = new SvgDocument();
        SvgParser.parse(svgDocument, templateId, true);
        svgDocument.prepare(false);
        return svgDocument;
    }

    /**
     * Builds the tutorial record with a fixed id, names, URLs and offline/new flags, and passes it
     * to pathView when the view exists.
     */
    private void initTeachInfo() {
        imgInfo = new ImgInfo();
        imgInfo.setId(989901L);
        imgInfo.setName("novice_teach");
        imgInfo.setContentUrl("http://cdn.example/paintbynumber/localpics/novice_teach.svg");
        imgInfo.setThumbnailUrl("http://cdn.example/paintbynumber/localpics/novice_teach.png");
        imgInfo.setSaleType(SaleType.DEFAULT);
        imgInfo.isOffline = 1;
        imgInfo.setIsNew(1);
        imgInfo.typeId = "type_novice_teach";
        imgInfo.setSequence(0);
        if (pathView != null) {
            pathView.setImgInfo(imgInfo);
        }
    }

    /**
     * On start (success) stores the tutorial record with isPainted 2 plus a second record with
     * isPainted 0 through insertTemplate; on skip stores only the second record through
     * insertTemplateOrNot. The second record is built identically in both branches, so any change
     * to it must be made twice.
     */
    private void saveTemplates(boolean success) {
        if (success) {
            List<ImgInfo> imgInfos = new ArrayList<>(2);

            imgInfo.setIsPainted(2);
            imgInfos.add(imgInfo);

            ImgInfo imgInfo2 = new ImgInfo();
            imgInfo2.setId(989902L);
            imgInfo2.setName("novice_teach_2");
            imgInfo2.setIsPainted(0);
            imgInfo2.setContentUrl("http://resource.example/resource/2190373_191112.svg");
            imgInfo2.setThumbnailUrl("http://resource.example/resource/2190373_191112.png");
            imgInfo2.setSaleType(SaleType.DEFAULT);
            imgInfo2.isOffline = 1;
            imgInfo2.setIsNew(1);
            imgInfo2.typeId = "type_novice_teach";
            imgInfo2.setSequence(0);
            imgInfos.add(imgInfo2);

            GreenDaoUtils.insertTemplate(imgInfos, false);
        } else {
            ImgInfo imgInfo2 = new ImgInfo();
            imgInfo2.setId(989902L);
            imgInfo2.setName("novice_teach_2");
            imgInfo2.setIsPainted(0);
            imgInfo2.setContentUrl("http://resource.example/resource/2190373_191112.svg");
            imgInfo2.setThumbnailUrl("http://resource.example/resource/2190373_191112.png");
            imgInfo2.setSaleType(SaleType.DEFAULT);
            imgInfo2.isOffline = 1;
            imgInfo2.setIsNew(1);
            imgInfo2.typeId = "type_novice_teach";
            imgInfo2.setSequence(0);
            GreenDaoUtils.insertTemplateOrNot(imgInfo2);
        }
    }

    private void applySvg(SvgDocument svgDocument) {
        hideLoading();
        ArrayList<SvgDocument.SvgPath> newPathList = new ArrayList<>();
        // A null document, or one without shapes, only shows the parse error toast; the loading
        // view is already hidden at that point.
        if (svgDocument != null && svgDocument.getShapes() != null) {
            pathView.setSvgEntity(svgDocument);
            pathView.setImgInfo(imgInfo);

            pathCounts = svgDocument.getColorCountMap();

            // First pass: each color item gets its total shape count, and all totals add up into
            // totalCount. Example: colors with 3 and 5 shapes give totalCount 8.
            for (int i = 0; i < svgDocument.getColorItems().size(); i++) {
                int id = svgDocument.getColorItems().get(i).getId();
                if (pathCounts.containsKey(id)) {
                    int leftToPaint = pathCounts.get(id);
                    totalCount += leftToPaint;
                    svgDocument.getColorItems().get(i).setTotalCount(leftToPaint);
                }
            }

            // Second pass: each shape already marked painted lowers its color's remaining count by
            // one and raises paintedCount.
            for (int i = 0; i < svgDocument.getShapes().size(); i++) {
                int id = svgDocument.getShapes().get(i).getColorId();
                if (pathCounts.containsKey(id) && svgDocument.getShapes().get(i).isPainted()) {
                    int leftToPaint = pathCounts.get(id);
                    paintedCount++;
                    pathCounts.put(id, leftToPaint - 1);
                }
            }

            // Third pass: color id i + 1 is matched to colorItems index i, so ids must run from 1
            // in list order. A color with shapes left gets paintedCount = total - remaining (total
            // 5, remaining 3 gives 2) and joins the new list; fully painted colors are left out.
            for (int i = 0; i < pathCounts.size(); i++) {
                int id = i + 1;
                if (pathCounts.containsKey(id)) {
                    int leftToPaint = pathCounts.get(id);
                    if (leftToPaint > 0) {
                        svgDocument.getColorItems().get(i).setPaintedCount(
                                svgDocument.getColorItems().get(i).getTotalCount() - pathCounts.get(id));
                        newPathList.add(svgDocument.getColorItems().get(i));
                    }
                }
            }

            // 设置新的可以涂色的数据集合
            if (pathItems != null) {
                // Refilled in place rather than replaced, because the adapter holds this same
                // list.
                pathItems.clear();
                pathItems.addAll(newPathList);
            }

            // 找到首次可以涂色的 path id
            firstPathId = newPathList.get(0).getId();

            colorAdapter.notifyDataSetChanged();

            // The scale depends on colorListView's current height, then the picture is redrawn
            // with the new matrix.
            fitPathToScreen();
            pathView.invalidate();

            // Started last; when the list's slide-in ends, the tap-down hint appears.
            animateColorList();

        } else {
            DisplayUtils.showToast(R.string.pares_svg_err);
        }

    }


    /**
     * 设置手机全屏显示
     *
     * @param needStatusBar          是否需要状态栏
     * @param needNavigationBarSpace 是否需要导航栏
     */
    public void applySystemUi(boolean needStatusBar, boolean needNavigationBarSpace) {
        int flags = 0;
        // The immersive sticky flags are only added from KitKat on; older versions get the layout
        // flags only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // Without a status bar the content is fully full-screen; without navigation bar space the
        // navigation bar is hidden too.
        if (!needStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!needNavigationBarSpace) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }


    private void initColorList() {
        colorListView = findViewById(R.id.svg_color_list_view);
        // Horizontal, not reversed, so colors scroll sideways in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorListView.setLayoutManager(layoutManager);

        pathItems = new ArrayList<>();
        colorAdapter = new ColorListAdapter(pathItems);
        colorAdapter.setOnColorClickListener(new ColorClickListener() {
            @Override
            public void onColorClick(int pathId) {
                // 第一次点击颜色阶段只有点击第一种颜色 出现放大动画
                if (colorListView.isAnimationIng()) {
                    return;
                }
                // In the first step only the first color counts: it is selected, the tap hint
                // fades, the step becomes MAGNIFY and the magnify frames start. Any other color
                // does nothing.
                if (teachStep == STEP_SELECT_COLOR) {
                    if (firstPathId == pathId) {
                        selectPath(pathId);
                        hideTapDown();
                        teachStep = STEP_MAGNIFY;
                        startMagnifyFrames();
                    }
                    return;
                }
                // During the magnify, swipe-up, first-paint and reduce steps taps are ignored;
                // from STEP_SECOND_PAINT or STEP_FINISH any color can be selected.
                if (teachStep == STEP_MAGNIFY || teachStep == STEP_SWIPE_UP || teachStep == STEP_FIRST_PAINT
                        || teachStep == STEP_REDUCE) {
                    return;
                }
                selectPath(pathId);
            }

            @Override
            public void onColorLongClick(int pathId) {

            }
        });
        colorAdapter.setOnColorDragListener(new ColorDragListener() {
            @Override
            public void onAnimationStart() {
                // Raises the list's busy flag, which the click handler above checks.
                colorListView.setAnimationIng(true);
            }

            @Override
            public void onAnimationEnd(int index, int pathId) {
                // Removes the finished color at its list index, then selects the next one; -1
                // (list empty, tutorial completed) and -2 (no list) select nothing. The busy flag
                // is cleared last, so taps resume only after the list is settled.
                pathItems.remove(index);
                int nextId = findNextPath(pathId);
                if (!(nextId == -1 || nextId == -2)) {
                    selectPath(nextId);
                }
                colorListView.setAnimationIng(false);
            }

            @Override
            public void onAnimationCancel() {

            }
        });
        colorListView.setAdapter(colorAdapter);
    }

    /**
     * 根据当前涂色的 id，获取下一个可以涂色的 id
     */
    private int findNextPath(int pathId) {
        if (pathItems != null) {
            if (pathItems.size() == 0) {
                completeTeaching();
                return -1;
            }
            for (int i = 0; i < pathItems.size(); i++) {
                if (pathItems.get(i).getId() == pathId + 1) {
                    return pathItems.get(i).getId();
                }
            }
            if (colorListView != null) {
                colorListView.scrollToPosition(0);
            }
            return pathItems.get(0).getId();
        }
        return -2;
    }

    private void selectPath(int pathId) {
        // -2 means no list exists, so nothing is selected.
        if (pathId == -2) {
            return;
        }
        if (pathView != null) {
            // pathView and adapter are each updated only when their selection differs, which skips
            // redundant redraws and list rebinds.
            if (pathView.getSelectPathId() != pathId) {
                pathView.setSelectPathId(pathId);
                pathView.invalidate();
            }
        }
        if (colorAdapter != null) {
            if (colorAdapter.getSelectedId() != pathId) {
                colorAdapter.setSelectedId(pathId);
                colorAdapter.notifyDataSetChanged();
            }
        }
    }

    public void fitPathToScreen() {
        if (pathView != null) {
            // Fits the picture into the screen width minus 10 dp per side and into the height
            // above the color list minus a 16 dp margin. The smaller of the two ratios, both
            // divided by pathView.bitmapWidth, becomes the scale.
            int margin = DisplayUtils.dp2px(this, 16);
            float availableHeight = ScreenSize.height - margin - (colorListView.getHeight() + colorListView.getPaddingBottom());
            float offsetX = DisplayUtils.dp2px(this, 10);
            float availableWidth = ScreenSize.width - offsetX * 2;
            float scale = Math.min(availableWidth / pathView.bitmapWidth, availableHeight / pathView.bitmapWidth);

            float InitialZoom = 500;
            // Vertical offset centers the scaled picture in the available height, plus the margin;
            // InitialZoom / 500 equals 1 here. Example: available height 1500, scaled size 960,
            // margin 48 gives (1500 - 960) / 2 + 48 = 318.
            float defaultScale = ((availableHeight - pathView.bitmapWidth * scale * InitialZoom / 500) / 2 + margin);
            pathView.resetMatrix(1f, scale, offsetX, defaultScale, availableWidth, availableHeight);
        }
    }

    /**
     * Repeats onPaintColor's step logic and counting for a given color id; any change to the paint
     * bookkeeping must be made in both.
     */
    public void handlePaint(int pathId) {
        // 第一次上滑阶段涂了第一种颜色 隐藏上滑提示并显示铺图动画
        if (teachStep == STEP_SWIPE_UP && pathId == 1) {
            hideTapUp();
            teachStep = STEP_FIRST_PAINT;
            showCircleFinish();
        }
        // In the second-paint step any paint ends the guidance and fades the hint text.
        if (teachStep == STEP_SECOND_PAINT) {
            teachStep = STEP_FINISH;
            hideHint(); // 隐藏提示文字
        }

        // Lowers the color's remaining count, raises paintedCount and the item's painted count,
        // and scrolls to that color. When the remaining count goes from 1 to 0 the adapter is
        // asked to remove the color.
        if (pathCounts != null && pathCounts.containsKey(pathId)) {
            int leftToPaint = pathCounts.get(pathId);
            paintedCount++;
            pathCounts.put(pathId, leftToPaint - 1);

            for (int i = 0; i < pathItems.size(); ++i) {
                if (pathItems.get(i).getId() == pathId) {
                    int newCount = pathItems.get(i).getPaintedCount() + 1;
                    pathItems.get(i).setPaintedCount(newCount);

                    colorListView.scrollToPosition(i);
                    if (leftToPaint - 1 == 0) {
                        colorAdapter.removeColor(pathId);
                    }
                    colorAdapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Skip cancels the download, deletes the saved SVG and records only the second template;
        // start records both and saves progress. Either way TemplateActivity opens after 600 ms
        // and this screen finishes.
        if (v.getId() == R.id.skip) {
            if (subscription != null) {
                subscription.dispose();
            }

            File currentSvg = new File(DisplayUtils.getSvgFilePath(templateId, false));
            if (currentSvg.exists()) {
                currentSvg.delete();
            }
            saveTemplates(false);
        } else if (v.getId() == R.id.tv_start) {
            saveTemplates(true);
            startShareAnim();
        }
        TemplateActivity.startWithDelay(this, 600);
        finish();
    }

    /**
     * Saves the painted fraction to pathView, for example 6 of 8 shapes gives 0.75; nothing is
     * saved when no shape was painted.
     */
    private void startShareAnim() {
        if (paintedCount > 0) {
            float progress = (float) paintedCount / totalCount;
            pathView.saveProgress(progress);
        }
    }

    public int getTeachStep() {
        return teachStep;
    }

    /**
     * Also hides the error view, so a retry replaces the error state with loading.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the hint in over 500 ms, then loops a 3 s linear bob that moves 30 px up and right
     * twice per cycle, repeating indefinitely; hideTapDown fades the view out.
     */
    private void animateTapDown() {
        if (tapDownwardView != null) {
            tapDownwardView.setVisibility(View.VISIBLE);
            ObjectAnimator animatorUp = ObjectAnimator.ofFloat(tapDownwardView, "alpha", 0f, 1f);
            animatorUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(
                            "translationY", 0.0f, -30, 0.0f, -30, 0.0f);
                    PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat(
                            "translationX", 0.0f, 30, 0.0f, 30, 0.0f);
                    ObjectAnimator animatorDown = ObjectAnimator.ofPropertyValuesHolder(
                            tapDownwardView, holder1, holder2);
                    animatorDown.setRepeatMode(ObjectAnimator.RESTART);
                    animatorDown.setRepeatCount(ObjectAnimator.INFINITE);
                    LinearInterpolator lir = new LinearInterpolator();
                    animatorDown.setInterpolator(lir);
                    animatorDown.setDuration(3000);
                    animatorDown.start();
                }
            });
            animatorUp.setDuration(500);
            animatorUp.start();
        }
    }

    private void hideTapDown() {
        if (tapDownwardView != null) {
            fadeOut(tapDownwardView, 500);
        }
    }

    /**
     * Builds 45 frames from drawables named magnify_0 to magnify_44, found by name, at 30 ms each
     * (about 1.35 s per pass). Each bitmap is decoded when this runs, on the calling thread.
     */
    private void startMagnifyFrames() {
        if (magnifyFrameView != null) {
            magnifyAnimation = new AnimationDrawable();
            Resources res = getResources();
            String pkgName = getPackageName();
            for (int i = 0; i < 45; i++) {
                int id = res.getIdentifier("magnify_" + i, "drawable", pkgName);
                magnifyAnimation.addFrame(new BitmapDrawable(res, BitmapFactory.decodeResource(res, id)), 30);
            }
            magnifyFrameView.setBackground(magnifyAnimation);
            magnifyAnimation.start();
        }
    }

    /**
     * Stops the frames and drops the reference, so a second call does nothing, then fades the view
     * out over 500 ms and hides it.
     */
    public void stopMagnifyFrames() {
        if (magnifyFrameView != null && magnifyAnimation != null) {
            magnifyAnimation.stop();
            magnifyAnimation = null;
            ObjectAnimator animatorOut = ObjectAnimator.ofFloat(magnifyFrameView, "alpha", 1f, 0f);
            animatorOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    magnifyFrameView.setVisibility(View.GONE);
                }
            });
            animatorOut.setDuration(500);
            animatorOut.start();
        }
    }

    /**
     * Same pattern as animateTapDown, but the bob moves 30 px up and 15 px left.
     */
    public void animateTapUp() {
        if (tapUpwardView != null) {
            tapUpwardView.setVisibility(View.VISIBLE);
            ObjectAnimator animatorUp = ObjectAnimator.ofFloat(tapUpwardView, "alpha", 0f, 1f);
            animatorUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(
                            "translationY", 0.0f, -30, 0.0f, -30, 0.0f);
                    PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat(
                            "translationX", 0.0f, -15, 0.0f, -15, 0.0f);
                    ObjectAnimator animatorDown = ObjectAnimator.ofPropertyValuesHolder(
                            tapUpwardView, holder1, holder2);
                    animatorDown.setRepeatMode(ObjectAnimator.RESTART);
                    animatorDown.setRepeatCount(ObjectAnimator.INFINITE);
                    LinearInterpolator lir = new LinearInterpolator();
                    animatorDown.setInterpolator(lir);
                    animatorDown.setDuration(3000);
                    animatorDown.start();
                }
            });
            animatorUp.setDuration(500);
            animatorUp.start();
        }
    }

    private void hideTapUp() {
        if (tapUpwardView != null) {
            fadeOut(tapUpwardView, 300);
        }
    }

    /**
     * Same as startMagnifyFrames, but the drawable names run from reduce_1 to reduce_45.
     */
    private void startReduceFrames() {
        if (reduceFrameView != null) {
            reduceAnimation = new AnimationDrawable();
            Resources res = getResources();
            String pkgName = getPackageName();
            for (int i = 0; i < 45; i++) {
                int id = res.getIdentifier("reduce_" + (i + 1), "drawable", pkgName);
                reduceAnimation.addFrame(new BitmapDrawable(res, BitmapFactory.decodeResource(res, id)), 30);
            }
            reduceFrameView.setBackground(reduceAnimation);
            reduceAnimation.start();
        }
    }

    /**
     * Mirrors stopMagnifyFrames for the reduce frames.
     */
    public void stopReduceFrames() {
        if (reduceFrameView != null && reduceAnimation != null) {
            reduceAnimation.stop();
            reduceAnimation = null;
            ObjectAnimator animatorOut = ObjectAnimator.ofFloat(reduceFrameView, "alpha", 1f, 0f);
            animatorOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    reduceFrameView.setVisibility(View.GONE);
                }
            });
            animatorOut.setDuration(500);
            animatorOut.start();
        }
    }

    /**
     * 显示铺图动画
     */
    private void showCircleFinish() {
        if (circleFinishView != null) {
            circleFinishView.setVisibility(View.VISIBLE);
            circleFinishView.setColors(String.valueOf(pathView.getSvgEntity().getColorItems().get(0).getId()), pathView.getSvgEntity().getColorItems().get(0).getColor(),
                    String.valueOf(pathView.getSvgEntity().getColorItems().get(1).getId()), pathView.getSvgEntity().getColorItems().get(1).getColor());
            circleFinishView.setOnFinishListener(this::onCircleFinishEnd);
        }
    }

    /**
     * Hides the circle view and moves the tutorial into STEP_REDUCE with the reduce frames.
     */
    private void onCircleFinishEnd() {
        circleFinishView.setVisibility(View.GONE);
        teachStep = STEP_REDUCE;
        startReduceFrames();
    }

    /**
     * Shows the hint text and fades it in linearly over one second.
     */
    public void showHint() {
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            ObjectAnimator animatorUp = ObjectAnimator.ofFloat(hintView, "alpha", 0f, 1f);
            animatorUp.setDuration(1000);
            animatorUp.setInterpolator(new LinearInterpolator());
            animatorUp.start();
        }
    }

    /**
     * fadeOut skips a null view, so this is safe before hintView is found.
     */
    public void hideHint() {
        fadeOut(hintView, 1000);
    }

    /**
     * 颜色列表从下往上出现
     */
    private void animateColorList() {
        // Fades the list in while it rises from 100 dp below over 800 ms. The listener is added
        // after start but before the end fires, and that end shows the tap-down hint.
        if (colorListView != null) {
            PropertyValuesHolder propertyValuesHolder_1 = PropertyValuesHolder.ofFloat(
                    "alpha", 0f, 1f);
            PropertyValuesHolder propertyValuesHolder_2 = PropertyValuesHolder.ofFloat(
                    "translationY", DisplayUtils.dp2px(this, 100), 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(colorListView, propertyValuesHolder_1, propertyValuesHolder_2);
            animator.setDuration(800);
            animator.start();

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animateTapDown();
                }
            });
        }
    }

    /**
     * 教学完成
     */
    private void completeTeaching() {
        // Hides skip, slides the color list down and the share bar up, and puts pathView into its
        // finished state. After 1050 ms, just past the 1000 ms slides and resume delay, the
        // picture is refitted and the share animation starts on the main thread.
        if (pathView != null) {
            skipView.setVisibility(View.GONE);
            slideOut(colorListView, 1000);  // 颜色列表向下离开
            slideIn(shareLayout, 1000); // 分享按钮向上出现
            pathView.setUserSubscription(true);
            pathView.resumeAfterDelay(1000);
            pathView.setIsFinish(true);   // 涂色完成
            Observable.timer(1050, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::resumeAfterDelay);
        }
    }

    private void resumeAfterDelay(Long l) throws Exception {
        // The timer's tick value is unused; the refit reserves 100 dp and passes false and 0.
        pathView.fitToScreen(DisplayUtils.dp2px(DisplayUtils.getAppContext(), 100), false, 0.0f);
        pathView.startShareAnim();
    }

    /**
     * Zero duration hides the view at once. Otherwise a translate toward one own height below
     * starts and GONE is set right away, so layout treats the view as gone from the start.
     */
    private void slideOut(View view, long duration) {
        if (view == null) {
            return;
        }
        if (duration == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Zero duration shows the view at once; otherwise it slides up from one own height below while
     * already VISIBLE.
     */
    public void slideIn(View view, long duration) {
        if (view == null) {
            return;
        }
        if (duration == 0) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the view visible first, then fades alpha from 0 to 1, or sets alpha 1 when duration is
     * zero.
     */
    private void fadeIn(View view, long duration) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (duration == 0) {
            view.setAlpha(1);
            return;
        }
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
        animatorOut.setDuration(duration);
        animatorOut.start();
    }

    /**
     * Alpha always starts from 1 whatever the current value, and the view becomes GONE when the
     * fade ends; zero duration sets alpha 0 and GONE at once.
     */
    private void fadeOut(View view, long duration) {
        if (view == null) {
            return;
        }
        if (duration == 0) {
            view.setAlpha(0);
            view.setVisibility(View.GONE);
            return;
        }
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0);
        animatorOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        animatorOut.setDuration(duration);
        animatorOut.start();
    }

    @Override
    protected void onDestroy() {
        // Cancels the download first so no result reaches views that are being torn down.
        if (subscription != null) {
            subscription.dispose();
        }
        releaseFrames(magnifyAnimation);
        magnifyAnimation = null;
        releaseFrames(reduceAnimation);
        reduceAnimation = null;
        // Backgrounds are cleared after the frames are released, so the views no longer hold
        // drawables whose bitmaps were recycled.
        if (magnifyFrameView != null) {
            magnifyFrameView.setBackground(null);
        }
        if (reduceFrameView != null) {
            reduceFrameView.setBackground(null);
        }
        if (pathView != null) {
            pathView.releaseResources();
        }
        super.onDestroy();
    }

    /**
     * Stops the animation, recycles each frame's bitmap and detaches every frame callback and the
     * animation's own; the frames must not be drawn afterwards.
     */
    private void releaseFrames(AnimationDrawable animation) {
        if (animation != null) {
            animation.stop();
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                Drawable frame = animation.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    ((BitmapDrawable) frame).getBitmap().recycle();
                }
                frame.setCallback(null);
            }
            animation.setCallback(null);
        }
    }

    /**
     * PaintListener callback with the painted color id; it logs the id, then runs the same step
     * logic and counting as handlePaint.
     */
    @Override
    public void onPaintColor(int colorIndex) {
        Logger.log("onPaintColor=" + colorIndex);
        if (teachStep == STEP_SWIPE_UP && colorIndex == 1) {
            hideTapUp();
            teachStep = STEP_FIRST_PAINT;
            showCircleFinish();
        }
        if (teachStep == STEP_SECOND_PAINT) {
            teachStep = STEP_FINISH;
            hideHint(); // 隐藏提示文字
        }

        if (pathCounts != null && pathCounts.containsKey(colorIndex)) {
            int leftToPaint = pathCounts.get(colorIndex);
            paintedCount++;
            pathCounts.put(colorIndex, leftToPaint - 1);

            for (int i = 0; i < pathItems.size(); ++i) {
                if (pathItems.get(i).getId() == colorIndex) {
                    int newCount = pathItems.get(i).getPaintedCount() + 1;
                    pathItems.get(i).setPaintedCount(newCount);

                    colorListView.scrollToPosition(i);
                    if (leftToPaint - 1 == 0) {
                        colorAdapter.removeColor(colorIndex);
                    }
                    colorAdapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }

    /**
     * The remaining PaintListener callbacks are left empty, so finish, completion and zoom events
     * change nothing here.
     */
    @Override
    public void onPaintFinished(boolean b) {

    }

    @Override
    public void onColorCompleted(int i) {

    }

    @Override
    public void onZoomStart() {

    }

    @Override
    public void onZoomEnd() {

    }
}
