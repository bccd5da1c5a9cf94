package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import svg.SvgDocument;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.skin.SkinImageView;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import com.tencent.bugly.crashreport.CrashReport;
import app.prefs.AppPreferences;
import app.prefs.ChannelUtils;
import app.prefs.AppUtils;
import app.prefs.ImageFileUtil;
import app.prefs.GameConfigSpf;
import app.prefs.LogUtils;
import app.prefs.ReminderPrefs;
import app.prefs.ActivationUtils;

import app.pay2.AdCallback;
import listener.ActionListener;
import callback.ColorAnimCallback;
import callback.EditDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import api.ApiClient;

import com.bumptech.glide.Glide;

import ads.AdListener;
import ads.AdManager;

import paint.PaintCallback;

/**
 * Editing screen for one picture. It loads the SVG for imgInfo, shows the palette and tools, and
 * handles sharing and ad callbacks.
 */
public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, PaintCallback, AdCallback {

    private static final int GIFT_LEVEL_LOW = 1;
    private static final int DEFAULT_BRUSH_SIZE = 3;

    public PathViewPro pathView;

    public ImgInfo imgInfo;
    public String imageName;
    private boolean isAnimating;

    private BaseColorListView colorListView;
    private TextView countText;
    private LinearLayoutManager layoutManager;
    public AdapterSelectPaintColor colorAdapter;
    private ArrayList<SvgDocument.BlockEntry> colorList;
    private boolean hasTintedContent;
    public boolean exitBlocked;

    private boolean guideShown;
    private boolean isLoading;
    public boolean isLocked;
    private RewardCategory rewardCategory = RewardCategory.NONE;
    private long lastAdTime = 0L;
    private ImageView arcBottomBgIv;
    private LottieAnimationView findToolLottie;
    private int editHintCount;
    private ImageView editStoreIv;
    private RelativeLayout editStoreLayout;
    private FrameLayout adContainer;

    private ConstraintLayout toolLayout2;
    private ImageViewToolBrush brushView;
    private TextView brushText;
    private TextView brushCountText;

    private TextView bottomTextView;
    private LottieAnimationView completeAnim;
    private TextView titleText;
    private TextView saveStateText;
    private ImageView saveImageView;
    private ImageView douyinImageView;
    private ImageView localShareImageView;

    private ConstraintLayout giftMoveLayout;
    private TextView giftCountText;
    private View overlayView;
    private LottieAnimationView brushAnimation;
    private LottieAnimationView bottomAnim;
    private LottieAnimationView confettiAnimation;

    private FragmentContainerView fragmentContainer;
    private FloatingScaleView scaleView;
    private EditDialogHelper dialogHelper;

    private FrameLayout animFrame;

    private ConstraintLayout bannerLayout;

    private TextView giftNumTv;
    private boolean isAnimating2;
    private String playAnimFile;
    private boolean isColorTexture;
    private String hintFile;

    private ImageView giftIconView;
    private LinearLayout bottomLayout2;
    private LinearLayout toolLayout;

    private TextView countText2;

    private String channelId;
    private String channelCode;
    private int hintConfig;
    private int selectedIndex;

    private LottieAnimationView audioFinishWaveView;

    private Vibrator vibrator;

    private long lastActionTime;

    private ImageView arrowImageView;

    private int amount;

    private TextView coinTextView;

    private boolean guideShownOnce;

    private int paintedCount;
    private int totalPaintCount;
    private PopupWindow popupWindow;
    private boolean isAnimating3;
    private boolean isPopupAnimating;
    private ImageView actionImage;

    private boolean isFirstLaunch;
    private ViewStub longPressViewStub;
    private boolean isShowingIntroduce;

    private ViewStub hintStub;

    private CircleProgressView progressView;
    private boolean hintBlocked;

    private long startTime;
    private float scaleFactor;

    private int giftCount;
    public RelativeLayout bottomLayout;
    public ViewStub guideStub2;
    private LottieAnimationView doneImage;
    private View clickedView;

    private void initViews2() {
        // ViewStub.inflate() can only succeed once, so this null check makes the whole setup run a
        // single time per activity.
        if (hintStub == null) {
            channelId = AppPreferences.getWaitForEditPaintUrl(this);
            hintStub = (ViewStub) findViewById(R.id.vs_path_view);
            hintStub.inflate();
            longPressViewStub = (ViewStub) findViewById(R.id.long_press_vs);
            animFrame = (FrameLayout) findViewById(R.id.audio_pic_finish_fl);
            animFrame.setOnClickListener(this);
            audioFinishWaveView = findViewById(R.id.audio_pic_finish_wave_lottie);
            scaleView = (FloatingScaleView) findViewById(R.id.iv_scale_picture);
            scaleView.setOnClickListener(() -> toggleZoom());

            adContainer = (FrameLayout) findViewById(R.id.banner_ad_rl);
            toolLayout2 = (ConstraintLayout) findViewById(R.id.cl_tool);
            countText2 = (TextView) findViewById(R.id.tv_gift_time_down);
            bottomAnim = (LottieAnimationView) findViewById(R.id.lottie_gift_star);
            confettiAnimation = (LottieAnimationView) findViewById(R.id.lottie_gift_reward_1);
            giftMoveLayout = (ConstraintLayout) findViewById(R.id.lottie_gift_move_vg);
            giftMoveLayout.setOnClickListener(this);
            giftCountText = (TextView) findViewById(R.id.lottie_gift_move_num_tv);
            overlayView = findViewById(R.id.lottie_gift_reward_1_recover);
            brushAnimation = (LottieAnimationView) findViewById(R.id.lottie_gift_reward);
            bannerLayout = (ConstraintLayout) findViewById(R.id.lottie_gift_idle_vg);
            giftNumTv = (TextView) findViewById(R.id.lottie_gift_num_tv);
            arcBottomBgIv = (ImageView) findViewById(R.id.iv_arc_bottom_bg);
            findToolLottie = (LottieAnimationView) findViewById(R.id.iv_tool_find);
            brushView = (ImageViewToolBrush) findViewById(R.id.iv_tool_brush);
            bannerLayout.setOnClickListener(this);
            findToolLottie.setOnClickListener(this);
            brushView.setOnClickListener(this);
            titleText = (TextView) findViewById(R.id.tv_tool_find_num);
            brushCountText = (TextView) findViewById(R.id.tv_tool_brush_num);
            coinTextView = (TextView) findViewById(R.id.tv_no_ad_hint);
            brushText = (TextView) findViewById(R.id.tv_tool_find_hint_num);
            bottomTextView = (TextView) findViewById(R.id.tv_tool_brush_hint_num);

            Typeface fontType = Typeface.createFromAsset(getAssets(), "Arial Rounded Bold.ttf");
            brushText.setTypeface(fontType);
            bottomTextView.setTypeface(fontType);

            initPopupHintAnimation();

            // The local copy shadows the field. init() only runs if a helper was set before this
            // method.
            EditDialogHelper dialogHelper = NewToolPathActivity.this.dialogHelper;
            if (dialogHelper != null) {
                dialogHelper.init();
            }

            editStoreIv = (ImageView) findViewById(R.id.edit_store_iv);
            editStoreLayout = (RelativeLayout) findViewById(R.id.edit_store_rl);
            // On disabled or restricted channels completeAnim is never assigned. That is why
            // onEnterEditor null-checks it before starting it.
            if (ChannelUtils.isDisabled() || ChannelUtils.isChannelRestricted(this)) {
                editStoreLayout.setVisibility(View.GONE);
            } else {
                completeAnim = (LottieAnimationView) findViewById(R.id.store_lottie);
                startPulseAnimation(editStoreIv, completeAnim);
            }
            toolLayout = findViewById(R.id.edit_store_ll);

            editStoreIv.setOnClickListener(this);

            bottomLayout = findViewById(R.id.edit_total_layout);

            pathView = (PathViewPro) findViewById(R.id.path_view);
            pathView.setIsColorTexture(isColorTexture);
            // The subscription flag is forced on for special users and restricted channels.
            // Otherwise it is not set here.
            if (AppPreferences.getSpecialUser(this)) {
                pathView.setUserSubscription(true);
            } else if (ChannelUtils.isChannelRestricted(this)) {
                pathView.setUserSubscription(true);
            }

            colorListView = (BaseColorListView) findViewById(R.id.svg_color_list_view);
            // A zero change duration stops the item animator from animating rows that change when
            // the selected color changes.
            if (colorListView.getItemAnimator() != null) {
                colorListView.getItemAnimator().setChangeDuration(0);
            }
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorListView.setLayoutManager(layoutManager);
            colorList = new ArrayList<>();
            colorAdapter = new AdapterSelectPaintColor(colorList, hintConfig);
            SkinImageView skinToolView = (SkinImageView) findViewById(R.id.skin_tool);
            SkinHelper.getInstance().addSkinSupports(this, skinToolView, colorAdapter);
            colorAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
            colorAdapter.setColorAnimCallback(new ColorAnimCallback() {
                @Override
                public void onAnimStart() {
                    getColorListView(NewToolPathActivity.this).setAnimationIng(true);
                }

                @Override
                public void onAnimEnd() {
                }

                @Override
                public void onProgress(int i, int i2) {
                    updateProgress(NewToolPathActivity.this, i, i2);
                }
            });

            colorListView.setAdapter(colorAdapter);
            if (ChannelUtils.isChannelRestricted(this)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }

            bottomLayout2 = findViewById(R.id.ll_tip_success);
            countText = (TextView) findViewById(R.id.tv_tip_success_num);
            arrowImageView = (ImageView) findViewById(R.id.iv_tip_success);

            initHintCounts();
            actionImage = (ImageView) findViewById(R.id.recommend_iv);
            progressView = (CircleProgressView) findViewById(R.id.paint_progress);
            // channelCode is read here but never assigned in this class.
            boolean showPromotion = ReminderPrefs.isPromotionEnabled(this, channelCode);
            boolean isThemeEnabled = GameConfigSpf.isThemeEnabled(channelCode);
            if (showPromotion) {
                playAnimFile = "";
                hintFile = ReminderPrefs.getPromotionIconUrl(this);
            }
            // This block runs after the promotion block. When both flags are on, the theme icon
            // URLs replace the promotion ones.
            if (isThemeEnabled) {
                playAnimFile = GameConfigSpf.getStoryEditFloatIconDownLoadUrl2();
                hintFile = GameConfigSpf.getStoryEditFloatIconUrl2();
            }

            giftIconView = findViewById(R.id.promotion_iv);
            if (showPromotion || isThemeEnabled) {
                giftIconView.setVisibility(View.VISIBLE);
                giftIconView.setOnClickListener(this);
                Glide.with(this).load(hintFile).into(giftIconView);
                ReminderPrefs.reportEvent(this, "float_icon", channelCode);
            } else {
                giftIconView.setVisibility(View.GONE);
            }

            if (ActivationUtils.isMickeyEnabled() && ActivationUtils.isMickeyEntryVisible()) {
                actionImage.setVisibility(View.GONE);
                rootLayout = findViewById(R.id.rl_mickey_enter);
                rootLayout.setVisibility(View.VISIBLE);
                shopSaleAnimView = findViewById(R.id.lottie_mickey_task_hint);
                shopSaleAnimView.setAnimation("mickey_reward_hint.json");
                mickeyGifView = findViewById(R.id.gif_mickey);
                mickeyGifView.setOnClickListener(view -> onEditButtonClick(view));
                ImageView iv_mickey_dot = findViewById(R.id.iv_mickey_dot);
                iv_mickey_dot.setVisibility(ActivationUtils.hasMickeyDot() ? View.VISIBLE : View.GONE);
                updateMickeyGif();
            }

            if (getIntent().getBooleanExtra("type_theme_mickey", false) && ActivationUtils.isMickeyThemeOpen()) {
                rootLayout = findViewById(R.id.rl_mickey_enter);
                rootLayout.setVisibility(View.VISIBLE);
                LottieAnimationView shopAnimView = findViewById(R.id.iv_enter_shop);
                shopAnimView.setVisibility(View.VISIBLE);
                shopAnimView.setAnimation("lottie_mickey_shop.json");
                // -1 makes the Lottie animation loop indefinitely.
                shopAnimView.setRepeatCount(-1);
                shopAnimView.playAnimation();
                shopAnimView.setOnClickListener(view -> onShopClick(view));
            }
        }
    }

    /**
     * Static accessors such as this one give lambdas and inner classes access to private members.
     */
    public static void runDeferredAction(NewToolPathActivity activity) {
        activity.runDeferredAction();
    }

    /**
     * Requires clickedView to be set. A storage shortfall returns before exitBlocked is set. An id
     * matching none of the three targets still runs the preparation below.
     */
    private void handleShareClick() {
        if (AppUtils.isStorageInsufficient(3)) {
            showStorageFullDialog();
            return;
        }
        exitBlocked = true;
        int id = clickedView.getId();
        if (id == R.id.rl_save) {
            saveStateText.setText(getString(R.string.string_20));
            shareToTarget(saveImageView);
        } else if (id == R.id.rl_share_douyin) {
            // The target app must be installed. Otherwise only a toast is shown, but
            // ImageFileUtil.prepare() and pathView.prepareShare() still run.
            if (AppUtils.isAppInstalled(AppUtils.getAppContext(), "com.ss.android.ugc.aweme")) {
                shareToTarget(douyinImageView);
            } else {
                AppUtils.showToast("\u8bf7\u5b89\u88c5\u6296\u97f3");
            }
        } else if (id == R.id.rl_share_local) {
            shareToTarget(localShareImageView);
        }
        ImageFileUtil.prepare();
        if (pathView != null) {
            // isLocked is set only when there is a pathView to prepare.
            isLocked = true;
            pathView.prepareShare();
        }
    }

    /**
     * guideShown is cleared so the delayed message 189 is queued at most once per shown guide. It
     * is queued only while editHintCount is 0 and the guide is enabled.
     */
    private void setupToolAnimation(LinearLayout toolLayout, View toolIcon, AutofitTextView toolText, TextView toolName, LottieAnimationView toolLottie, View toolCircle) {
        toolLayout.setClickable(false);
        animateHideTopViews(toolIcon, toolText, toolName, toolLayout, toolLottie);
        if (guideShown) {
            NewToolPathActivity.this.guideShown = false;
            if (editHintCount == 0 && AdManager.isGuideEnabled(NewToolPathActivity.this)) {
                NewToolPathActivity.this.handler.sendEmptyMessageDelayed(189, 3000L);
            }
        }
    }

    /**
     * Sets isAnimating, locks and pauses the canvas when present, then starts the brush timer. The
     * timer starts even without a pathView.
     */
    private void lockCanvasForEdit() {
        isAnimating = true;
        if (pathView != null) {
            pathView.setLockCanvas(true);
            pathView.pauseDrawing();
        }
        startBrushTimer();
    }

    public static void applyToolReward(NewToolPathActivity activity, int count, int index, boolean z) {
        activity.applyToolReward(count, index, z);
    }

    /**
     * The popup hint stays non-clickable by default and is made non-clickable again whenever its
     * animation ends.
     */
    private void initPopupHintAnimation() {
        doneImage = (LottieAnimationView) findViewById(R.id.popup_hint_animation_view);
        doneImage.setOnClickListener(this);
        doneImage.setClickable(false);
        doneImage.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getGuideAnimation(NewToolPathActivity.this).setClickable(false);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) doneImage.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        doneImage.setLayoutParams(layoutParams);
        doneImage.setAnimation("popup_hint_2.json");
        doneImage.setRenderMode(RenderMode.HARDWARE);
        doneImage.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getGuideAnimation(NewToolPathActivity.this).setClickable(false);
            }
        });
    }

    /**
     * Returns the assigned category so the call can be used as an expression.
     */
    public static RewardCategory setRewardCategory(NewToolPathActivity activity, RewardCategory category) {
        activity.rewardCategory = category;
        return category;
    }

    /**
     * A null imgInfo loads nothing. A cached SVG is parsed from disk. Otherwise the content URL is
     * downloaded and parsed from the response stream. Both paths report the result through
     * onSvgLoaded and errors through onSharePanelShow and a toast.
     */
    private void loadSvgFromInfo(ImgInfo imgInfo) {
        if (imgInfo != null) {
            isColorTexture = AppUtils.isColorTexture(imgInfo);
            // The texture decision reads the name from the field imgInfo, not from the parameter.
            if (getIntent().getBooleanExtra("type_theme", false)) {
                isColorTexture = NewToolPathActivity.this.imgInfo.getName().startsWith("t");
            }
            lastAdTime = System.currentTimeMillis();
            if (AppUtils.isSvgCached(imageName, isColorTexture)) {
                // parse the local svg file off the main thread
                Observable.just(imageName).map(path -> loadSvgEntity(path)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SvgDocument>() {

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                setLoadDisposable(NewToolPathActivity.this, d);
                            }

                            @Override
                            public void onNext(SvgDocument entity) {
                                onSvgLoaded(NewToolPathActivity.this, entity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The file path is computed with isWaiting(...), not with
                                // isColorTexture as in the cache check above.
                                File file = new File(AppUtils.getSvgFilePath(imageName, isWaiting(NewToolPathActivity.this)));
                                if (file.exists()) {
                                    file.delete();
                                }
                                onSharePanelShow(NewToolPathActivity.this);
                                AppUtils.showToastRes(R.string.pares_svg_err);
                                CrashReport.postCatchedException(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                return;
            }
            // Only the download path checks free storage, because the cached path has already
            // returned above.
            if (AppUtils.isStorageInsufficient(3)) {
                showSharePanel();
                showStorageFullDialog();
                return;
            }
            // download the svg content and parse it from the response stream
            ApiClient.getInstance().downloadFile(imgInfo.getContentUrl()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(responseBody -> responseBody.byteStream())
                    .map(p -> prepareVideo(p))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SvgDocument>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            setLoadDisposable(NewToolPathActivity.this, d);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(SvgDocument entity) {
                            onSvgLoaded(NewToolPathActivity.this, entity);
                        }

                        // The download error deletes nothing, unlike the cached-file error path
                        // above.
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.log(e.getMessage());
                            onSharePanelShow(NewToolPathActivity.this);
                            AppUtils.showToastRes(R.string.pares_svg_err);
                            CrashReport.postCatchedException(e);
                        }
                    });
        }
    }

    private void onToolStateChanged(boolean z) {
        updateToolState(z);
    }

    /**
     * Called when the picture is ready for editing. It shows the tool views, records the editor
     * entry and schedules delayed messages on handler.
     */
    private void onEnterEditor() {
        startAutoPaint();
        resetViewsVisible();
        // The user property is queried from the database only on the first entry.
        if (userProperty == null) {
            userProperty = GreenDaoUtils.queryUserPropertyBean();
        }
        showViews(toolLayout, scaleView, adContainer, colorListView);

        if (completeAnim != null) {
            completeAnim.playAnimation();
        }
        isLoading = false;
        pathView.setHavePaint(false);
        // The periodic check does not start on toufang or restricted channels.
        if (!(ChannelUtils.isToufangChannel(this) || ChannelUtils.isChannelRestricted(this))) {
            startPeriodicCheck();
        }

        if (imgInfo != null) {
            startTime = System.currentTimeMillis();
            logEditEvent(imgInfo, EditEvent.ENTER_EDITOR);
            // The flag is persisted immediately through updateTemplate.
            imgInfo.setIsSubscriptionUsed(1);
            GreenDaoUtils.updateTemplate(imgInfo);
        }
        exitBlocked = false;
        // Posted so that fitPathToView runs after the views shown above have gone through layout.
        bottomLayout.post(() -> fitPathToView());
        if (AppPreferences.getShowRecommendImg(this)) {
            if (ChannelUtils.isOtherChannel(this)) {
                // The setting is in seconds, so 5 gives a delay of 5000 ms.
                handler.sendEmptyMessageDelayed(175, (AppPreferences.getEditRedPacketShowTime(this) * 1000));
            } else {
                actionImage.setVisibility(View.GONE);
            }
        } else {
            actionImage.setVisibility(View.GONE);
        }

        if (pathView != null) {
            pathView.setIsFinish(false);
        }
        updateAdBannerVisibility();
        // Same scheduling rule as in setupToolAnimation: 3000 ms later, only when no guide is
        // showing and no hint has been used.
        if (!guideShown && editHintCount == 0 && AdManager.isGuideEnabled(this)) {
            handler.sendEmptyMessageDelayed(189, 3000L);
        }

        if (hasTintedContent) {
            audioPlayer.play(getAudioByIndex(imgInfo, 0), null);
        }
        // 65 dp in pixels. At a density of 3.0 this is 195 px.
        amount = AppUtils.dp2px(NewToolPathActivity.this, 65.0f);
        // True only when the palette has at least the configured number of colors and the
        // configured index is 0.
        isAnimating2 = colorAdapter.getData().size() >= GameConfigSpf.getShowLongPressToastColorNum2() && GameConfigSpf.getLongPressSelColorIndex2() == 0;
    }

    public static void logEditEvent(NewToolPathActivity activity, ImgInfo info, EditEvent event) {
        activity.logEditEvent(info, event);
    }

    private void initToolGifts() {
        // A count of 0 with the fix flag still false means no tier has been assigned yet. It is
        // turned into -1 and flagged, so the tier below is computed once per picture. A later 0
        // with the flag set stays 0.
        if (imgInfo != null && imgInfo.getToolGiftCount() == 0 && !imgInfo.getFixToolGiftCount()) {
            imgInfo.setFixToolGiftCount(true);
            imgInfo.setToolGiftCount(-1);
        }

        if (imgInfo != null && imgInfo.getToolGiftCount() == -1) {
            // the gift count grows with the number of blocks to paint
            if (totalPaintCount <= 100) {
                giftCount = 0;
            } else if (totalPaintCount <= 200) {
                giftCount = 1;
            } else if (totalPaintCount <= 500) {
                giftCount = 2;
            } else {
                giftCount = 3;
            }
            imgInfo.setToolGiftCount(giftCount);
        } else if (imgInfo != null) {
            giftCount = imgInfo.getToolGiftCount();
        }

        LogUtils.log("礼物数量:" + giftCount);

        // The restricted-channel override comes after the value is stored on imgInfo. Only this
        // screen shows no gift; the stored count is left as it was.
        if (ChannelUtils.isChannelRestricted(this)) {
            giftCount = 0;
        }
        if (giftCount > 0) {
            if (colorList != null && colorList.size() > 0) {
                Random random = new Random();
                int index;
                // The gift goes on one of the first six colors at most. A list of 4 picks an index
                // from 0 to 3, and a list of 10 picks from 0 to 5. An empty or null list places no
                // gift.
                if (colorList.size() < 6) {
                    index = random.nextInt(colorList.size());
                } else {
                    index = random.nextInt(6);
                }

                if (colorAdapter != null) {
                    logEditEvent(imgInfo, EditEvent.TOOL_GIFT_ACTIVE);
                    colorAdapter.setGiftIndex(index);
                }
            }
        }
    }

}
