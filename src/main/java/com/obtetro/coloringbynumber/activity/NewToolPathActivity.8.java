package com.obtetro.coloringbynumber.activity;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import app.prefs.AppPreferences;
import app.prefs.ShareFiles;
import app.prefs.ChannelUtils;
import app.prefs.AppUtils;
import app.prefs.UrlUtils;
import app.prefs.LogUtils;
import app.prefs.ReminderPrefs;
import app.prefs.ActivationUtils;

import ads.AdListener;
import ads.AdManager;

import callback.EditorCallback;

import app.fragment.ShareFragment;

import listener.ActionListener;
import app.pay2.AdCallback;
import listener.ShareListener;
import listener.ToolListener;

import java.io.File;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, EditorCallback, AdCallback {
    private static final int DEFAULT_BRUSH_SIZE = 3;

    public ImgInfo imgInfo;
    private int lastPathId;
    private ImageViewToolBrush toolBrushView;
    private BaseColorListView colorListView;
    private LottieAnimationView audioFinishWaveView;
    private FragmentContainerView fragmentContainer;
    private int elapsedSeconds;
    public RelativeLayout bottomLayout;
    private TextView titleText;
    private String channelCode;
    private boolean audioPlayed;
    private LottieAnimationView brushAnimation;
    private ToolListener dialogHelper;
    private TextView hintTextView;
    /**
     * Each reward video request in onClick sets this first, to tag which button asked for the ad.
     */
    private RewardCategory rewardCategory = RewardCategory.NONE;
    public PathViewPro pathView;
    private FloatingScaleView scaleView;
    private CircleProgressView progressView;
    public String imageName;
    private ImageView arrowImageView;
    private boolean finishing;
    private TextView brushText;
    private int brushConfig;
    private int toolBrushCount;
    private boolean rewardPending;
    private boolean isFirstLaunch;
    private String playAnimFile;
    public boolean isLocked;
    private ImageView giftIcon;
    private CountDownTimer countDownTimer;
    private int editHintCount;
    private TextView countText2;
    private LottieAnimationView doneImage;
    private View overlayView;
    private ImageView arcBottomBgIv;
    private ConstraintLayout alternateLayout;
    private ConstraintLayout loadingView;
    private boolean hintBlocked;
    private boolean isShowingIntroduce;
    private boolean hintPlayed;
    private int totalPaintCount;
    private boolean enterWithReward;
    private String channelId;
    public boolean exitBlocked;
    private boolean adEnabled;
    private boolean isAdShown2;
    private ConstraintLayout bannerLayout;
    private float scaleFactor;
    private Snackbar snackbar;
    private boolean animatingFlag;
    private boolean isAnimating2;
    private int giftCount;
    private LottieAnimationView confettiAnimation;
    private ConstraintLayout giftMoveLayout;
    private boolean enterWithSocial;
    public boolean exportAsVideo;
    private ImageView backButton;
    private boolean isAnimating;
    private boolean guideShown;
    private ImageView actionImage;
    private boolean hintPlayed2;
    private ConstraintLayout toolLayout;
    private LinearLayout toolLayout2;
    private float canvasWidth = 500f;
    private float canvasHeight = 500f;

    @Override
    public void onAdRewardEarned(AdType adType, AdPlatform platform) {
        // Only reward videos are handled. If the watermark popup call reports true, a second
        // reward video is requested with the watermark placement.
        if (adType == AdType.REWARD_VIDEO) {
            handleRewardVideo();
            if (dismissWatermarkPopupIfShowing()) {
                AdManager.show(this, AdType.REWARD_VIDEO, "RV_REMOVE_WATER");
            }
        }
    }

    @Override
    public void handleSplashTimeout(@org.jetbrains.annotations.NotNull Message message) {
        super.handleSplashTimeout(message);
        switch (message.what) {
            case 101:
                notifyEnterAnimationDone();
                break;
            case 102:
                handleShareClick();
                break;
            case 137:
                logEditEvent(imgInfo, EditEvent.ENTER_SHARING);
                // svg_path falls back to -1 when the extra is absent. The canvas sizes are
                // truncated to int, 500f giving 500.
                ShareFragment shareFragment = ShareFragment.newInstance(getIntent().getLongExtra("svg_path", -1), getIntent().getStringExtra("svg_name"), (int) canvasWidth, (int) canvasHeight, getIntent().getBooleanExtra("type_theme", false), hintBlocked, false);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_share, shareFragment).commitAllowingStateLoss();
                shareFragment.setShareListener(new ShareListener() {
                    @Override
                    public void onShareUrl(String value) {
                        // A fixed query marker is appended before the title is set.
                        value = value + "?from_game=true";
                        setPicTitle(NewToolPathActivity.this, value);
                    }

                    @Override
                    public void onShareNext() {
                        trackEditEvent(NewToolPathActivity.this, imgInfo, EditEvent.TAP_NEXT);
                        prepareExit(true);
                    }

                    @Override
                    public void onShareClose() {
                        prepareExit(true);
                    }

                    @Override
                    public void onShareReset(String value) {
                        resetPaintView(NewToolPathActivity.this);
                    }
                });
                // Back and gift buttons fade out over 1000 ms once the share panel replaces
                // fl_share.
                fadeOut(backButton, 1000);
                fadeOut(giftIcon, 1000);
                break;
            case 141:
                hintTextView.setText(getString(R.string.string_16));
                break;
            case 142:
                resetTimerCount();
                break;
            case 159:
                if (doneImage != null) {
                    doneImage.setVisibility(View.GONE);
                    doneImage.setClickable(false);
                }
                break;
            case 162:
                AppUtils.showToast(R.string.string_15);
                break;
            case 164:
                if (titleText != null) {
                    int count = editHintCount;
                    // The hint count is shown as plain text, 0 giving "0".
                    titleText.setText(count + "");
                }
                break;
            case 175:
                // Shows the floating red packet ad icon for a limited time
                if (ActivationUtils.isActivated()) {
                    return;
                }
                if (ChannelUtils.isMember(this)) {
                    return;
                }
                if (AppUtils.isDestroyed((NewToolPathActivity) context) || finishing) {
                    return;
                }
                EventUtils.logEvent(context, "show_testin_ad", "location", "edit");
                actionImage.setVisibility(View.VISIBLE);
                actionImage.setOnClickListener(this);
                com.bumptech.glide.Glide.with(context).asDrawable().override(AppUtils.dp2px(context, 72f), AppUtils.dp2px(context, 72f)).load(UrlUtils.parse(AppPreferences.getEditRedPacketImgUrl(context))).placeholder(R.drawable.redp).into(actionImage);
                // 60 * 1000 = 60000 ms. Message 176 then hides the icon again.
                handler.sendEmptyMessageDelayed(176, 60 * 1000);

                break;
            case 176:
                actionImage.setVisibility(View.GONE);

                break;
            case 189:
                playHintAnim("edit", 1);
                break;
            case 191:
                // Only one branch runs per message, in this order: theme introduce, then
                // first-launch load, then the guide hint. onAdClosed repeats the same order for
                // interstitials, so keep the two in step.
                if (isShowingIntroduce) {
                    isShowingIntroduce = false;
                    initThemeIntroduce();
                } else if (isFirstLaunch) {
                    isFirstLaunch = false;
                    loadSvgFromInfo(imgInfo);
                } else {
                    if (guideShown) {
                        guideShown = false;
                        // The hint animation (message 189) is queued after 3000 ms, and only when
                        // no hints are owned and ads are enabled.
                        if (editHintCount == 0) {
                            if (AdManager.isEnabled(this)) {
                                handler.sendEmptyMessageDelayed(189, 3000);
                            }
                        }
                    }
                }
                break;
        }
    }

    public void saveImageToGallery() {

        // With no path view nothing is saved and no toast is shown.
        if (pathView == null) {
            return;
        }

        // The capture runs on the scheduler given to subscribeOn, and onNext runs on the one given
        // to observeOn.
        io.reactivex.Observable.just(pathView.isFinished()).map(aBoolean -> {
            return captureColoringBitmap(aBoolean);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                ShareFiles.saveBitmap(bitmap, imageName);
                // The path passed to runTask is rebuilt here from imageName plus ".jpg" under
                // "Paint By Number" in external storage. Keep it matching the name used for
                // saving.
                File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", imageName + ".jpg");
                runTask(NewToolPathActivity.this, file.getAbsolutePath(), null);

                // The bitmap is recycled after saving and after runTask gets the path, so nothing
                // may use it past this point.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                AppUtils.showToast(R.string.saved);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    @Override
    public void onAdComplete(AdType adType, AdPlatform platform) {
        // The timer count is reset after every ad completion, whatever the ad type.
        resetTimerCount();
        LogUtils.info("onComplete");
        if (adType == AdType.REWARD_VIDEO) {
            // The reward event is recorded before onRewardEarned grants the reward.
            recordRewardEvent(true);
            onRewardEarned();
        }
    }

    @Override
    public void onAdClosed(AdType adType, AdPlatform platform) {
        LogUtils.info("onAdClose");
        resetTimerCount();
        if (adType == AdType.INTERSTITIAL) {
            if (handler != null) {
                // Drop any queued message 191 first, so the handler cannot run the same introduce,
                // first-launch or guide step again after this close has already run it.
                handler.removeMessages(191);
            }
            if (isShowingIntroduce) {
                isShowingIntroduce = false;
                initThemeIntroduce();
                return;
            }
            if (isFirstLaunch) {
                isFirstLaunch = false;
                loadSvgFromInfo(imgInfo);
                return;
            }
            if (guideShown) {
                guideShown = false;
                if (editHintCount == 0) {
                    if (AdManager.isEnabled(this)) {
                        handler.sendEmptyMessageDelayed(189, 3000);
                    }
                }
            }
            // This is reached only when neither the introduce nor the first-launch branch returned
            // early.
            AppPreferences.setIsNewUserFirstReward143(this, false);
            // A pending isAdShown2 holds back the share panel (message 137) until the interstitial
            // closes, and the flag is cleared so it opens only once.
            if (isAdShown2) {
                isAdShown2 = false;
                handler.sendEmptyMessage(137);
            }
        }
    }

    @Override
    public void initData() {
        AppPreferences.refreshCache();
        switchContainer();
        loadTimerConfig();

        EventUtils.enterSource = "editor";

        adEnabled = AppPreferences.isAdEnabled();
        enterWithReward = getIntent().getBooleanExtra("enter_with_reward", false);
        enterWithSocial = getIntent().getBooleanExtra("enter_with_social", false);
        final long svgPathId = getIntent().getLongExtra("svg_path", -1);
        String stringExtra = getIntent().getStringExtra("svg_name");
        // The ImgInfo is loaded on the subscribeOn scheduler and assigned in onNext. Code that
        // reads imgInfo before then, such as message 137 or the click handlers, sees null.
        io.reactivex.Observable.just(svgPathId).map(aLong -> {
            return loadImgInfo(stringExtra, aLong);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ImgInfo>() {
            @Override
            public void onNext(ImgInfo model) {
                NewToolPathActivity.this.imgInfo = model;
                if ("my".equals(getIntent().getStringExtra("from_location"))) {
                    NewToolPathActivity.this.imgInfo.setEnterLocation("my");
                }

                setAudioPic(NewToolPathActivity.this, canUseInfo(NewToolPathActivity.this, model));
                if (isThemeSkipEnabled(NewToolPathActivity.this)) {
                    sessionTracker.preload(getImgInfoPaths(NewToolPathActivity.this, model));
                }

                // With ads enabled the file name is the numeric path id, so svg_path 1234 gives
                // "1234". Otherwise it is the ImgInfo name.
                if (AppPreferences.isAdEnabled()) {
                    imageName = String.valueOf(svgPathId);
                } else {
                    imageName = imgInfo.getName();
                }

                // Every value other than 2 sets the flag.
                if (NewToolPathActivity.this.imgInfo.getIsPainted() != 2) {
                    setPendingFlag3(NewToolPathActivity.this, true);
                }
                if (AppPreferences.isFirstPicture(NewToolPathActivity.this)) {
                    EventUtils.logEvent(NewToolPathActivity.this, "firstpic_start", EventUtils.getImgParams(imgInfo));
                    setPendingFlag(NewToolPathActivity.this, true);
                    NewToolPathActivity.getHintImageView(NewToolPathActivity.this).setVisibility(View.GONE);
                }
                onEditorResume(NewToolPathActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error("DEV==initDataError", e.getMessage());
                // A load failure calls onSharePanelShow instead of the editor resume path.
                onSharePanelShow(NewToolPathActivity.this);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    @Override
    public void initViews() {
        PaintByNumberApplication.startupChecked = true;
        channelCode = getIntent().getStringExtra("pic_flag");
        // A null or empty pic_flag becomes "", so later event logging and jumpTo always receive a
        // non-null value.
        if (TextUtils.isEmpty(channelCode)) {
            channelCode = "";
        }
        fragmentContainer = findViewById(R.id.fragment_container_view_tool_guide);
        fragmentContainer.setVisibility(View.VISIBLE);
        hintBlocked = getIntent().getBooleanExtra("is_story", false);
        // These two fields hold the screen width and height in pixels.
        lastPathId = getResources().getDisplayMetrics().widthPixels;
        elapsedSeconds = getResources().getDisplayMetrics().heightPixels;
        loadingView = findViewById(R.id.loading_view);
        alternateLayout = findViewById(R.id.error_view);
        backButton = findViewById(R.id.id_back);
        backButton.setOnClickListener(this);

        giftIcon = findViewById(R.id.iv_help);
        giftIcon.setOnClickListener(this);

        Button btnTryAgain = findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(v -> onNetworkRetry(v));
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setListener2(ToolListener listener) {
        this.dialogHelper = listener;
    }

    @Override
    public void onClick(View view) {

        // While animating, only the brush, back, find and idle gift buttons react
        if (isAnimating && view.getId() != R.id.iv_tool_brush && view.getId() != R.id.id_back && view.getId() != R.id.iv_tool_find && view.getId() != R.id.lottie_gift_idle_vg) {
            return;
        }


        // isLocked is checked after the animation gate, so it blocks even the four buttons let
        // through above.
        if (isLocked) {
            return;
        }

        switch (view.getId()) {
            case R.id.audio_pic_finish_fl:
                // Completion audio plays at most once per activity. The tap is also ignored while
                // the tracker is playing or preparing.
                if (audioPlayed) {
                    return;
                }
                if (sessionTracker.isPlaying() || sessionTracker.isPreparing()) {
                    return;
                }
                EventUtils.logAudioEvent(this, imgInfo, 2, "complete");
                audioPlayed = true;
                findViewById(R.id.iv_audio_play_click_iv).setVisibility(View.GONE);
                audioFinishWaveView.cancelAnimation();
                audioFinishWaveView.setVisibility(View.GONE);


                LottieAnimationView playingView = findViewById(R.id.lottie_audio_playing);
                playingView.setVisibility(View.VISIBLE);
                playingView.playAnimation();
                sessionTracker.play(getAudioByIndex(imgInfo, 1), player -> onGuideAnimationEnd(playingView, player));
                break;
            case R.id.edit_store_iv:
                if (finishing) {
                    return;
                }
                EventUtils.purchaseSource = EventUtils.PurchaseSource.STORE;
                EventUtils.logEvent(this, "check_store", "sd_icon_id", "editor");
                showPurchasePopup(bottomLayout, this, this, true, this);
                break;
            case R.id.id_back:
                if (finishing) {
                    return;
                }
                prepareExit(true);
                break;
            case R.id.iv_help:
                showToolGuide(true);
                break;
            case R.id.iv_tool_brush:
                if (finishing) {
                    return;
                }
                // Members get the brush with no count check and no TAP_BRUSH event.
                if (ChannelUtils.isMember(this)) {
                    if (isAnimating) {
                        return;

                    }
                    lockCanvasForEdit();
                    setToolType(3);
                    return;
                }
                // The tool type switches before the count check, so it changes even when the
                // reward ad path is taken.
                setToolType(3);
                // The brush count is only tested here, never decremented. When none are left, the
                // tap requests a reward video tagged TOOL_BRUSH.
                if (toolBrushCount > 0) {
                    if (isAnimating) {
                        return;
                    }
                    logEditEvent(imgInfo, EditEvent.TAP_BRUSH);
                    lockCanvasForEdit();
                } else {
                    rewardCategory = RewardCategory.TOOL_BRUSH;
                    logEditEvent(imgInfo, EditEvent.GET_BRUSH);
                    EventUtils.logRewardClick(this, "tool_brush");
                    showRewardVideoAd("rv_tool_brush");
                }
                break;
            case R.id.iv_tool_find:
                if (finishing) {
                    return;
                }
                rewardCategory = RewardCategory.EDIT_COLOR_HINT_TOP;
                setToolType(1);
                // During an animation the find button does nothing unless the hint count is 0, in
                // which case it offers the reward video.
                if (isAnimating) {
                    if (editHintCount == 0) {
                        logEditEvent(imgInfo, EditEvent.GET_HINT_1);
                        EventUtils.logRewardClick(this, "hint_1");
                        showRewardVideoAd("RV_TOOL_LIGHT");
                    }
                    return;
                }
                // Unlimited-hint channels and members see the hint without any change to
                // editHintCount.
                if (ChannelUtils.isUnlimitedHint(this) || ChannelUtils.isMember(this)) {
                    pathView.showHint();
                    return;
                }
                if (editHintCount > 0) {
                    // onUseHint runs only for activated users, but the count below drops either
                    // way.
                    if (ActivationUtils.isActivated()) {
                        onUseHint();
                    }

                    // For example, a count of 3 becomes 2. When it reaches 0,
                    // updateToolModeCount(1) switches the tool display.
                    editHintCount = editHintCount - 1;
                    logEditEvent(imgInfo, EditEvent.USE_HINT);
                    if (pathView != null) {
                        pathView.showHint();
                        if (userProperty != null) {
                            userProperty.setHint_used(userProperty.getHint_used() + 1);
                            EventUtils.setUserProperty(this, "hint_used", userProperty.getHint_used());
                        }
                    }
                    titleText.setText(String.valueOf(editHintCount));
                    if (editHintCount <= 0) {
                        updateToolModeCount(1);
                    }
                    // The stored count and the "hint_own" user property are written only when
                    // appInfo exists.
                    if (appInfo != null) {
                        appInfo.setEditHintCount(editHintCount);
                        EventUtils.setUserProperty(this, "hint_own", appInfo.getEditHintCount());
                    }

                } else {
                    logEditEvent(imgInfo, EditEvent.GET_HINT_1);
                    EventUtils.logRewardClick(this, "hint_1");
                    showRewardVideoAd("RV_TOOL_LIGHT");
                    return;
                }
                break;
            case R.id.lottie_gift_idle_vg:
                // With ads enabled, the banner and counter are hidden and the countdown is
                // cancelled before the reward video is requested.
                if (AdManager.isEnabled(this)) {
                    bannerLayout.setVisibility(View.GONE);
                    countText2.setVisibility(View.GONE);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                rewardCategory = RewardCategory.PAINT_GIFT;
                logEditEvent(imgInfo, EditEvent.TOOL_GIFT_TAP);
                EventUtils.logRewardClick(this, "tool_gift");
                showRewardVideoAd("rv_gift");
                break;
            case R.id.lottie_gift_move_vg:
                if (AdManager.isEnabled(this)) {
                    if (confettiAnimation != null) {
                        confettiAnimation.removeAllAnimatorListeners();
                    }

                    // Moves the gift layout back to the anchor view and hides it
                    if (overlayView != null) {
                        // The scale is reset to 1 before moving, so the gift layout lands at the
                        // anchor's window position at normal size before it is hidden.
                        int[] location = new int[2];
                        overlayView.getLocationInWindow(location);
                        giftMoveLayout.setScaleX(1f);
                        giftMoveLayout.setScaleY(1f);
                        giftMoveLayout.setX(location[0]);
                        giftMoveLayout.setY(location[1]);
                        giftMoveLayout.clearAnimation();
                        giftMoveLayout.setVisibility(View.INVISIBLE);
                    }
                }
                rewardCategory = RewardCategory.PAINT_GIFT;
                logEditEvent(imgInfo, EditEvent.TOOL_GIFT_TAP);
                EventUtils.logRewardClick(this, "tool_gift");
                showRewardVideoAd("rv_gift");
                break;
            case R.id.popup_hint_animation_view:
                if (finishing) {
                    return;
                }
                logEditEvent(imgInfo, EditEvent.GET_HINT_2);
                EventUtils.logRewardClick(this, "hint_2");
                rewardCategory = RewardCategory.EDIT_COLOR_HINT_LEFT;
                showRewardVideoAd("RV_TOOL_DOWN");
                break;
            case R.id.promotion_iv:
                // With no playAnimFile the tap goes to the in-app jump. Otherwise the stored link
                // is opened.
                if (TextUtils.isEmpty(playAnimFile)) {
                    ReminderPrefs.jumpTo(this, "float_icon", channelCode);
                } else {
                    EventUtils.logEvent(this, "1001_Jump_button", "themename", channelCode);
                    AppUtils.openLink(this, "", playAnimFile);
                }
                break;
            case R.id.purchase_cancel_iv:
                if (purchasePopup != null && purchasePopup.isShowing()) {
                    purchasePopup.dismiss();
                }
                break;
            case R.id.recommend_iv:
                setSkipSplash(true);
                EventUtils.logEvent(this, "tap_testin_ad", "location", "edit");

                // A fixed default address is stored into channelId, so later taps reuse it.
                if (TextUtils.isEmpty(channelId)) {
                    channelId = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID";
                }
                AppUtils.openAdPage(this, "", channelId);
                break;
            case R.id.remove_water_mark_dismiss_iv:
                dismissWatermarkPopup();
                break;
            case R.id.remove_water_mark_rl:
                rewardCategory = RewardCategory.WATER_MARK;
                EventUtils.logRewardClick(this, "watermark");
                showRewardVideoAd("RV_REMOVE_WATER");
                break;
            // Save and the three share buttons are all routed to onToolClick.
            case R.id.rl_save:
            case R.id.rl_share_douyin:
            case R.id.rl_share_local:
            case R.id.rl_social:
                onToolClick(view);
                break;
            case R.id.share_cancel_iv:
                prepareExit(true);
                break;
            case R.id.share_next_tv:
                logEditEvent(imgInfo, EditEvent.TAP_NEXT);
                prepareExit(true);
                break;
        }
    }

}
