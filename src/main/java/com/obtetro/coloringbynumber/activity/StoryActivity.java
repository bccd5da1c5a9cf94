/*
 * Shows one story theme as a grid of pictures under a header, loads its data through a view model,
 * and sends taps to the painter, to voice playback or to action links. loadStory shows the loading
 * view and asks StoryViewModel for data keyed by the URL extra; the observer set up in initData
 * then switches to content or error and binds the header and the list. When the painter comes back
 * through onNewIntent, the matching row is read again from the database, a related picture may be
 * marked subscription-used, and the header is refreshed after a check of whether the whole theme
 * is complete. Database lookups run on RxJava io threads and their results on the main thread, and
 * each of these subscriptions goes into one CompositeDisposable that onDestroy disposes. initData
 * uses recyclerView, which initViews assigns, so initViews must run first.
 */
package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterStory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.StoryBannerRefreshBean;
import com.obtetro.coloringbynumber.database.StoryMixData;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.StoryHeaderView;
import com.obtetro.coloringbynumber.view.StoryIntroView;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.GameConfigSpf;
import app.prefs.LogUtils;

import viewmodel.StoryViewModel;

import constant.SaleType;

import java.io.File;
import java.util.List;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieCompositionFactory;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import decoration.SpaceItemDecoration;

public class StoryActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView recyclerView;
    /**
     * Collects the subscriptions from refreshBanner, handleStoryClick and refreshPaintedRelation,
     * so onDestroy can drop them all at once and no late result reaches the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AdapterStory adapter;
    private View loadingView;
    private View errorView;
    private StoryHeaderView headerView;
    private StoryViewModel storyViewModel;
    private String themeId;
    private TextView titleView;
    /**
     * Running sum of every vertical scroll delta; it drives the fade-in of the title bar.
     */
    private int scrollY;
    /**
     * Scroll distance in pixels, 155dp, over which the title goes from transparent to opaque.
     */
    private int headerHeight;
    /**
     * Time of the last accepted child click, used for the 300 ms debounce in onItemChildClick.
     */
    private long lastItemClickTime;
    private static final String EXTRA_STORY_URL = "extra_story_url";

    private View paintToastView;
    private View paintToast;
    /**
     * Guards startToastAnimation so a second tap cannot restart the toast; it is cleared 2100 ms
     * after the toast starts, once the fade-out is done.
     */
    private boolean isToastAnimating = false;
    /**
     * True while a handleStoryClick lookup is in flight; onNext or onError clears it, and clicks
     * that arrive meanwhile are dropped.
     */
    private boolean isProcessingClick = false;
    /**
     * Kept so that initData, which runs again on configuration change, can remove the old
     * decoration before adding a new one; without it the spacing would be applied twice.
     */
    private SpaceItemDecoration spaceItemDecoration;



    /**
     * 标记关联图片的订阅已使用
     */
    public static String markSubscriptionUsed(String name) throws Exception {
        // Returns the name unchanged so it can serve as a map step that passes the name on to
        // onNext in refreshPaintedRelation; if no template matches, nothing is written but the
        // name still flows on.
        ImgInfo info = GreenDaoUtils.queryTemplate(name);
        if (info != null) {
            info.setIsSubscriptionUsed(1);
            GreenDaoUtils.updateTemplate(info);
        }
        return name;
    }

    public static void launch(Context context, String url) {
        // The URL is stored under EXTRA_STORY_URL, and loadStory later reads it back from
        // getIntent().
        Intent intent = new Intent(context, StoryActivity.class);
        intent.putExtra(EXTRA_STORY_URL, url);
        context.startActivity(intent);
    }

    /**
     * 刷新对应item的内容
     */
    private void refreshItemByPicName(String picName) {

        // Matches by name without regard to case and stops at the first match. Adapter positions
        // count header views, so a match at data index 3 with one header calls
        // notifyItemChanged(4).
        if (adapter != null) {
            List<ThemeMultipleItem> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                ImgInfo imgInfo = list.get(i).imgInfo;
                if (imgInfo != null && imgInfo.getName().equalsIgnoreCase(picName)) {
                    // The painter stored its own copy of the picture, so the row's is read again.
                    imgInfo = list.get(i).imgInfo = GreenDaoUtils.queryTemplateById(imgInfo.getId());
                    int index = i + adapter.getHeaderLayoutCount();
                    adapter.notifyItemChanged(index);
                    // A reloaded row in painted state 2 that names a relation also has that
                    // related picture marked subscription-used, on a background thread.
                    if (imgInfo.getIsPainted() == 2 && !TextUtils.isEmpty(imgInfo.getRelation())) {
                        refreshPaintedRelation(imgInfo.getRelation());
                    }
                    return;
                }
            }
        } else {
            return;
        }
    }

    private void refreshBanner(String picName) {
        // The template is looked up on an io thread, then markStoryCompleteIfFinished checks the
        // whole theme there; only the result reaches the main thread. In RxJava 2 a null lookup
        // ends in onError, which does nothing, so a missing picture is ignored silently.
        Observable.just(picName)
                .map(GreenDaoUtils::queryTemplate)
                .map(this::markStoryCompleteIfFinished)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImgInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull ImgInfo imgInfo) {
                        if (imgInfo.getIsPainted() == 2) {

                            EventUtils.logEvent(StoryActivity.this, "check_story_Actor_Done",
                                    "themename", imgInfo.getThemeId(),
                                    "pic_id", imgInfo.getName());
                            // headerView exists only after bindStoryData has run, so before the
                            // first bind neither the header area refresh nor event 1021 happens.
                            if (headerView != null) {
                                headerView.refreshArea(picName);
                                EventBus.getDefault().post(new MessageEvent<>(1021,
                                        new StoryBannerRefreshBean(themeId,
                                                imgInfo.getName())));
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void initData() {
        // Starts with no data; bindStoryData supplies the header and the rows once the view model
        // delivers.
        adapter = new AdapterStory(null);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        final boolean tablet = isTablet(StoryActivity.this);

        // Large and extra-large screens get 3 columns, all others 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, tablet ? 3 : 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    // getSpanSize receives adapter positions, headers included, so the header
                    // count is subtracted to index the data; when no item comes back, the row
                    // spans the full width.
                    ThemeMultipleItem item = adapter.getItem(position - adapter.getHeaderLayoutCount());
                    if (item != null) {
                        // Item types below 5 take a whole row, and all other types take one cell,
                        // so on a phone two such pictures sit side by side.
                        if (item.getItemType() < 5) {
                            return tablet ? 3 : 2;
                        }
                        return 1;
                    }
                }
                return tablet ? 3 : 2;
            }
        });

        // initData runs again from onConfigurationChanged, so the previous decoration, sized for
        // the old column count, is removed first.
        if (spaceItemDecoration != null) {
            recyclerView.removeItemDecoration(spaceItemDecoration);
        }
        spaceItemDecoration = new SpaceItemDecoration(tablet ? 3 : 2, AppUtils.dp2px(this, 11), AppUtils.dp2px(this, 12));
        recyclerView.addItemDecoration(spaceItemDecoration);

        recyclerView.setLayoutManager(layoutManager);

        storyViewModel = ViewModelProviders.of(this).get(StoryViewModel.class);
        // Earlier observers are removed because initData can run more than once; otherwise each
        // rerun would add another observer and bind the same data several times.
        storyViewModel.storyData.removeObservers(this);
        storyViewModel.storyData.observe(this, storyMixData -> {
            if (storyMixData == null) {
                showError();
            } else {
                showContent();
                EventUtils.logEvent(StoryActivity.this, "check_story_inner", "theme_name", storyMixData.themeBean.header.title);
                // A stored value of true means the intro is still due: it is shown once, and the
                // flag is then set to false for that theme.
                boolean introShown = AppPreferences.getIntroShown(storyMixData.themeBean.themeId);
                if (introShown) {
                    showIntro(storyMixData.themeBean);
                    AppPreferences.setIntroShown(storyMixData.themeBean.themeId, false);
                }
                bindStoryData(storyMixData);
            }
        });
        // Also runs after a configuration change, so the story data is requested again then.
        loadStory();
    }

    @Override
    public void initViews() {

        paintToast = findViewById(R.id.tv_story_paint_toast);
        // The paint hint stays visible only while this config flag is set; tapping the hint or
        // opening the painter clears it for good.
        if (GameConfigSpf.getShowStoryPaintToast()) {
            paintToast.setVisibility(View.VISIBLE);
            paintToast.setOnClickListener(this);
        } else {
            paintToast.setVisibility(View.GONE);
        }



        recyclerView = findViewById(R.id.story_rl);
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        paintToastView = findViewById(R.id.v_paint_toast);
        findViewById(R.id.btn_try_again).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        titleView = findViewById(R.id.story_title);
        titleView.setAlpha(0);
        headerHeight = AppUtils.dp2px(this, 155);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Alpha is scrollY divided by headerHeight. With headerHeight at 465 px, 155dp at
                // 3x density, a scrollY of 93 gives an alpha of 0.2; from 465 px on, the title
                // stays fully opaque.
                scrollY += dy;
                if (scrollY < headerHeight) {
                    float alpha = (float) scrollY / headerHeight;
                    titleView.setAlpha(alpha);
                } else {
                    titleView.setAlpha(1);
                }
            }
        });
        // Registered here and unregistered in onDestroy; onMessageEvent needs this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.log("DEV==story", "onNewIntent");
        // Replaces what getIntent returns, so a later loadStory reads the extras of this newest
        // intent.
        setIntent(intent);
        // Only an intent carrying change_template_color triggers a refresh; its svg_path value is
        // matched against row names and header areas.
        if (intent.getBooleanExtra("change_template_color", false)) {
            String picName = intent.getStringExtra("svg_path");
            refreshItemByPicName(picName);
            refreshBanner(picName);
        }
    }

    /**
     * 判断是否是平板
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private boolean isTablet(Context context) {
        // Masks out the screen size bits; sizes large and xlarge both count as tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void loadStory() {
        // Shows the loading view before the request; the result comes back through the storyData
        // observer set up in initData.
        showLoading();
        storyViewModel.loadStoryData(getIntent().getStringExtra(EXTRA_STORY_URL));
    }

    /**
     * 播放故事角色语音
     */
    public void playVoice(LottieAnimationView animationView, final String path) {
        try {
            // Nothing happens if this path is already playing. The current drawable is saved so it
            // can be put back at the end of the chain: voice_in plays once, voice_play loops while
            // the audio plays, and voice_out plays on completion. Exceptions are only logged.
            if (animationView != null && !soundPlayer.isPlayingUrl(path)) {
                Drawable drawable = animationView.getDrawable();
                LottieCompositionFactory.fromAsset(StoryActivity.this, "theme/voice_in.json").addListener(result -> playVoiceAnimation(animationView, path, drawable, result));
            }
        } catch (Exception e) {
            LogUtils.log("DEV==sound", e.getMessage());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_story;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are dropped here, and disposing the subscriptions keeps pending io results
        // from touching views after destroy.
        storyViewModel = null;
        EventBus.getDefault().unregister(this);
        if (disposables != null) {
            disposables.dispose();
        }
    }


    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {

        // 忽略300毫秒内的重复点击
        if (System.currentTimeMillis() - lastItemClickTime <= 300) {
            return;
        }
        lastItemClickTime = System.currentTimeMillis();
        // position is a data index, as getItem(position) shows, so every view lookup below adds
        // the header count to get the adapter position.
        ThemeMultipleItem item = (ThemeMultipleItem) adapter.getItem(position);
        if (item == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.cv_item:
            case R.id.iv_story_more:
                handleStoryClick(item.imgInfo.getName(), 1);
                EventUtils.logEvent(StoryActivity.this, "tap_pic", EventUtils.getPicParams(item.imgInfo));
                break;
            case R.id.voice1_lottie:
                int index = position + adapter.getHeaderLayoutCount();
                LottieAnimationView lottieAnimationView = (LottieAnimationView) adapter.getViewByPosition(recyclerView, index, R.id.voice1_lottie);
                String audioName1 = AppUtils.getVoicePath(item.imgInfo, 0);
                playVoice(lottieAnimationView, audioName1);
                EventUtils.logVoiceEvent(StoryActivity.this, item.imgInfo, 1, "menu");
                break;
            case R.id.voice2_lottie:
                // The second voice plays only in painted state 2. Otherwise the unfinished tip
                // fades in over 300 ms and starts fading out 1500 ms later.
                if (item.imgInfo.getIsPainted() == 2) {
                    int voiceIndex = position + adapter.getHeaderLayoutCount();
                    String audioName2 = AppUtils.getVoicePath(item.imgInfo, 1);
                    LottieAnimationView voice2 = (LottieAnimationView) adapter.getViewByPosition(recyclerView, voiceIndex, R.id.voice2_lottie);
                    playVoice(voice2, audioName2);
                    EventUtils.logVoiceEvent(StoryActivity.this, item.imgInfo, 2, "menu");
                } else {
                    final int tipIndex = position + adapter.getHeaderLayoutCount();
                    final View unFinishView = adapter.getViewByPosition(recyclerView, tipIndex, R.id.tv_theme_unFinish);
                    if (unFinishView != null) {
                        unFinishView.animate().alpha(1).setDuration(300).start();
                        handler.postDelayed(() -> unFinishView.animate().alpha(0).setDuration(300).start(), 1500);
                    }
                }
                break;
            case R.id.action_tv:
                EventUtils.logEvent(StoryActivity.this, "Jump_1001", "themename", themeId);
                // Opens the row's actionUrl; themeId is logged first so the event names the
                // current theme.
                AppUtils.openActionUrl(StoryActivity.this, "", item.actionUrl);
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding through initData resizes the grid for the new screen size and requests the
        // story data again.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_try_again:
                // Retry shows the loading view again and repeats the same request.
                loadStory();
                break;
            case R.id.iv_back:
                // 点击返回按钮
                openTemplateList();
                break;
            case R.id.tv_story_paint_toast:
                // Dismissing the hint clears the stored flag, so it stays hidden on later visits
                // too.
                GameConfigSpf.setShowStoryPaintToast(false);
                view.setVisibility(View.GONE);
                break;


            default:
                break;
        }
    }

    private void showLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void showIntro(ThemeBean themeBean) {
        // The audio path is filesDir/story/<themeId>/<audioName>; theme t1 with a.mp3 gives
        // <files>/story/t1/a.mp3. The intro view is shown even without audio.
        String introAudioName = themeBean.extra.intro.audioName;
        if (!TextUtils.isEmpty(introAudioName)) {
            String imgBasePath = AppUtils.getContext().getFilesDir().getAbsolutePath();
            String mp3Path = imgBasePath + File.separator + "story" + File.separator + themeBean.themeId + File.separator + introAudioName;
            soundPlayer.playFile(mp3Path, null);
        }
        StoryIntroView introView = findViewById(R.id.iv_story_intro);
        introView.setVisibility(View.VISIBLE);
        introView.setThemeBean(themeBean);
    }

    /**
     * 进入画画去
     */
    private void openPainting(ImgInfo imgInfo) {
        // Entering the painter counts as having seen the hint, so it is hidden and the stored flag
        // is cleared.
        paintToast.setVisibility(View.GONE);
        GameConfigSpf.setShowStoryPaintToast(false);

        Intent intent = new Intent(this, NewToolPathActivity.class);
        // svg_path carries the picture id here, not its name.
        intent.putExtra("svg_path", imgInfo.getId());
        intent.putExtra("enter_with_reward", false);
        intent.putExtra("type_theme", true);
        // The theme id travels as pic_flag together with is_story, and the painter receives it
        // from these extras.
        intent.putExtra("pic_flag", themeId);
        intent.putExtra("is_story", true);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event == null) {
            return;
        }

        // Code 1015 returns the picture name; it is sent on as event 1021 with this theme's id,
        // and then this screen closes.
        if (event.getCode() == 1015) {
            String picName = (String) event.getData();
            //返回至故事列表，刷新故事列表item
            EventBus.getDefault().post(new MessageEvent<>(1021,
                    new StoryBannerRefreshBean(themeId,
                            picName)));
            //关闭该页面
            finish();
        }
    }

    /**
     * 进入模板列表去
     */
    private void openTemplateList() {
        // Both the back button and the back key come here: the template list opens with its
        // back-interstitial flag, and this screen finishes.
        Intent intent = new Intent(this, TemplateActivity.class);
        intent.putExtra("show_back_interstitial_ad", true);
        startActivity(intent);
        finish();
    }

    private void bindStoryData(StoryMixData data) {
        try {
            // bgEnd is expected as hex without '#'; if it cannot be parsed, the title keeps its
            // current background.
            titleView.setBackgroundColor(Color.parseColor("#" + data.themeBean.header.bgEnd));
        } catch (Exception ignored) {

        }

        titleView.setText(data.themeBean.header.title);
        themeId = data.themeBean.themeId;
        // A new header is built on every bind. removeAllHeaderView runs first so that reloads do
        // not stack headers, and the field always points at the header refreshBanner should
        // update.
        headerView = new StoryHeaderView(this);
        headerView.setBackgroundColor(Color.parseColor("#F5F5F5"));

        headerView.setThemeBean(data.themeBean);
        headerView.setOnAreaClick(this::onHeaderAreaClick);
        adapter.removeAllHeaderView();
        adapter.addHeaderView(headerView);
        adapter.setNewData(data.themeMultipleItemList);
    }

    private void onHeaderAreaClick(String picName) {
        handleStoryClick(picName, 0);
    }

    private ImgInfo markStoryCompleteIfFinished(ImgInfo img) throws Exception {
        // Runs on the io thread inside refreshBanner. When every picture in the theme passes the
        // check, the theme's finish flag is set and the event is logged; the image is returned
        // unchanged either way.
        if (GreenDaoUtils.checkAllStoryPicFinish(img.getThemeId())) {
            AppPreferences.setFinishFlag(img.getThemeId(), true);
            EventUtils.logEvent(StoryActivity.this, "StoryComplete", "themename", img.getThemeId());
        }
        return img;
    }

    private void hideToast() {
        // The fade starts 1800 ms after the toast appears and lasts 300 ms, so it ends at 2100 ms,
        // when resetToastAnimating lets a new toast start.
        paintToastView.animate().alpha(0f).setDuration(300).start();
    }
    private void resetToastAnimating() {
        isToastAnimating = false;
    }

    private ImgInfo queryTemplateWithTracking(int position, String picName, String s) throws Exception {
        // Position 0 marks a tap on a header area, which is logged as an actor click; the lookup
        // itself uses picName.
        if (position == 0) {
            EventUtils.logEvent(StoryActivity.this, "check_story_Actor_Click", "themename", themeId, "pic_id", picName);
        }
        return GreenDaoUtils.queryTemplate(picName);
    }

    private void startToastAnimation() {
        if (isToastAnimating) {
            return;
        }

        isToastAnimating = true;
        paintToastView.setAlpha(1f);
        paintToastView.setVisibility(View.VISIBLE);


        // Slides the toast in from one full height above its resting place, with no horizontal
        // movement.
        TranslateAnimation translateAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f
        );
        translateAnim.setDuration(300);
        translateAnim.setInterpolator(new AccelerateInterpolator());

        paintToastView.startAnimation(translateAnim);


        handler.postDelayed(() -> hideToast(), 1800);


        handler.postDelayed(() -> resetToastAnimating(), 2100);
    }

    /**
     * position is a source flag and not an index: 0 comes from a header area and 1 from a list
     * row.
     */
    private void handleStoryClick(String picName, int position) {
        if (isProcessingClick) {
            return;
        }
        isProcessingClick = true;

        Observable.just(picName)
                .map(s -> queryTemplateWithTracking(position, picName, s))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImgInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isProcessingClick = false;
                    }

                    @Override
                    public void onNext(ImgInfo imgInfo) {
                        // A subscription picture not yet marked as used shows the toast instead of
                        // opening the painter.
                        if (imgInfo.getSaleType() == SaleType.SUBSCRIPTION && imgInfo.getIsSubscriptionUsed() != 1) {
                            startToastAnimation();
                        } else {
                            // Header taps open the painter only when the picture is not in painted
                            // state 2, while list taps always open it.
                            if (position == 0) {
                                if (imgInfo.getIsPainted() != 2) {
                                    openPainting(imgInfo);
                                }
                            } else {
                                openPainting(imgInfo);
                            }
                        }
                        // Cleared after each result; a failed lookup clears the flag in onError,
                        // so clicks are not blocked for good.
                        isProcessingClick = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void playVoiceAnimation(LottieAnimationView view, String picName, Drawable drawable, LottieComposition result) {
        LottieDrawable animDrawable = new LottieDrawable();
        animDrawable.setComposition(result);
        // The composition is stopped before the listener is added; when this play-in ends, the
        // looping voice_play asset is loaded.
        animDrawable.cancelAnimation();
        animDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LottieCompositionFactory.fromAsset(StoryActivity.this, "theme/voice_play.json").addListener(playComposition -> playVoiceLoop(view, picName, drawable, playComposition));
            }
        });
        view.setImageDrawable(animDrawable);
        animDrawable.start();
    }

    private void playVoiceLoop(LottieAnimationView view, String picName, Drawable drawable, LottieComposition playComposition) {
        LottieDrawable loopDrawable = new LottieDrawable();
        loopDrawable.setComposition(playComposition);
        // A repeat count of -1 loops without end, until playVoiceOut replaces the drawable once
        // playback completes.
        loopDrawable.setRepeatCount(-1);
        view.setImageDrawable(loopDrawable);
        loopDrawable.start();

        // The completion callback receives the MediaPlayer and begins the out animation.
        soundPlayer.playUrl(picName, mp -> playVoiceOut(drawable, view, mp));
    }

    private void playVoiceOut(Drawable drawable, LottieAnimationView view, MediaPlayer mp) {
           // When no original drawable was captured, the out animation is skipped.
           if (drawable != null) {
               LottieCompositionFactory.fromAsset(StoryActivity.this, "theme/voice_out.json").addListener(outComposition -> playOutAnimation(view, drawable, outComposition));
           }
    }

    private void playOutAnimation(LottieAnimationView view, Drawable drawable, LottieComposition outComposition) {
        LottieDrawable outDrawable = new LottieDrawable();
        outDrawable.setComposition(outComposition);
        outDrawable.cancelAnimation();
        outDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable saved in playVoice is restored once the out animation ends.
                view.setImageDrawable(drawable);
            }
        });
        view.setImageDrawable(outDrawable);
        outDrawable.start();
    }

    private void refreshPaintedRelation(String relation) {
        // The database write runs on an io thread; the matching in-memory row is then flagged on
        // the main thread so the list redraws without a new query. Only the first match is
        // updated.
        Observable.just(relation)
                .map(StoryActivity::markSubscriptionUsed)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull String name) {
                        if (adapter != null) {
                            List<ThemeMultipleItem> items = adapter.getData();
                            for (int i = 0; i < items.size(); i++) {
                                ImgInfo info = items.get(i).imgInfo;
                                if (info != null && info.getName().equalsIgnoreCase(name)) {
                                    info.setIsSubscriptionUsed(1);
                                    int targetIndex = i + adapter.getHeaderLayoutCount();
                                    adapter.notifyItemChanged(targetIndex);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and goes to the template list, just like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openTemplateList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
