package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.SocialEventBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.LogUtils;
import app.prefs.SocialPrefs;

import app.pay2.AdCallback;
import listener.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.airbnb.lottie.LottieComposition;

import org.greenrobot.eventbus.EventBus;

import social.SocialEventHelper;

import app.startup.TemplateLayout;

import ads.AdListener;

public class NewToolPathActivity extends BaseActivity implements View.OnClickListener,
        AdListener, ActionListener, ad.AdCallback, AdCallback {

    private TextView saveText;
    private TextView socialText;
    private CountDownTimer countDownTimer;
    private AnimationDrawable frameAnimation;
    private int totalPaintCount;//一共有多少个颜色
    private int paintedCount;//已经画了多少个颜色
    private long startTime;
    private SimpleDateFormat dateFormat;
    private int editHintCount;
    private RelativeLayout editStoreLayout;
    private int toolBrushCount;
    private boolean isGiftShowing;
    private io.reactivex.disposables.Disposable pendingDisposable;
    private boolean isAnimating;
    private io.reactivex.disposables.Disposable activeDisposable;
    private int brushUseTime;
    private String hintFile;
    private FrameLayout adContainer;
    private boolean enterWithReward;
    private String channelCode;
    private boolean hasShared;
    private boolean enterWithSocial;
    private ImageView arrowImageView;
    private long lastActionTime;
    private boolean changeTemplateColor;
    private boolean isStoryMode;
    private LottieAnimationView doneImage;
    private boolean pendingFlag;
    private boolean finishing;
    private boolean firstLoad;
    private boolean isRemotePic;
    private ImageViewToolBrush brushView;
    private boolean isUndoUsed;
    public PathViewPro pathView;
    private int lastPathId;
    public AdapterSelectPaintColor colorAdapter;
    private LottieAnimationView completeAnim;
    private int elapsedSeconds;
    private boolean hasTintedContent;
    private boolean firstPicPending;
    private AutoChangeSourceImageView autoChangeImageView;
    private FloatingScaleView scaleView;
    private ImageView fillIcon;
    private TextView hintCountText;
    private TextView brushCountText;
    private boolean giftReceived;
    private TextView hintTextView;
    private ViewStub longPressViewStub;
    private TextView countText2;
    private ImageView giftIcon;
    private TextView coinTextView;
    private ImageView giftIconView;
    private LottieAnimationView brushAnimation;
    private View overlayView;
    public View shareTotalView;
    public ViewStub shareViewStub;
    private ImageView shareCancelImageView;
    private int hintConfig;
    public ImgInfo imgInfo;
    private int editGiftCount;
    public boolean shareIsReward;
    private long giftDurationMillis;
    private ConstraintLayout bannerLayout;
    private TextView giftNumTv;
    private TextView bottomTextView;
    private ImageView saveImageView;
    private ConstraintLayout giftMoveLayout;
    private ImageView localShareImageView;
    private ImageView douyinImageView;
    private int rewardAmount;
    private ImageView socialImageView;
    private int giftCount;
    public boolean exportAsVideo;
    private float canvasWidth = 500.0F;
    private float canvasHeight = 500.0F;
    private long lastClickTime = 0L;

    private void startCountdown() {
        // Each countdown uses up one gift. The count after decrementing is what gets written to
        // imgInfo, so 3 gifts become 2 as soon as a countdown starts.
        int remaining = --giftCount;

        // 同步当前剩余次数到 imgInfo
        ImgInfo info = this.imgInfo;
        if (info != null) {
            info.setToolGiftCount(remaining);
        }

        int interval;
        // Durations over one minute use mm:ss with a 1000 ms tick. Anything shorter uses ss:SS
        // with a 100 ms tick. For example, 90000 ms shows 01:30 and updates once a second, while
        // 30000 ms updates ten times a second.
        if (giftDurationMillis > 60000L) {
            dateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
            interval = 1000;
        } else {
            dateFormat = new SimpleDateFormat("ss:SS", Locale.getDefault());
            interval = 100;
        }
        // Any earlier timer is cancelled first. Otherwise two timers would both write the
        // countdown text and both run onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(giftDurationMillis, interval) {
            private void startDeferredLoadIfActive() {
                NewToolPathActivity activity = NewToolPathActivity.this;
                // The deferred load starts only when the activity is not paused at the moment the
                // delay expires.
                if (!activity.paused) {
                    NewToolPathActivity.startDeferredLoad(activity);
                }
            }

            @Override
            public void onFinish() {
                // The countdown views may not exist, so onFinish does nothing unless both are
                // present.
                if (NewToolPathActivity.getCountdownText(NewToolPathActivity.this) != null
                        && NewToolPathActivity.getFooterLayout(NewToolPathActivity.this) != null) {
                    // Both views slide left by a fixed distance in dp, converted to pixels for
                    // this screen: 68 dp for the text and 86 dp for the footer.
                    int textOffset = AppUtils.dpToPx(AppUtils.getContext(), 68.0F);
                    int footerOffset = AppUtils.dpToPx(AppUtils.getContext(), 86.0F);

                    // 两个控件都只在X轴向左移动，Y轴保持不变
                    TranslateAnimation animText = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -textOffset,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f
                    );
                    animText.setDuration(300);
                    // Fill-after is off, so the views snap back once the slide ends. They stay
                    // hidden only because the listener below sets them to GONE.
                    animText.setFillAfter(false);

                    TranslateAnimation animFooter = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -footerOffset,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f
                    );
                    animFooter.setDuration(300);
                    animFooter.setFillAfter(false);

                    // 动画完成后隐藏所有控件
                    animFooter.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The views are checked again because they can be gone by the time the
                            // 300 ms animation ends.
                            if (NewToolPathActivity.getCountdownText(NewToolPathActivity.this) != null
                                    && NewToolPathActivity.getFooterLayout(NewToolPathActivity.this) != null) {
                                NewToolPathActivity.getCountdownLottie(NewToolPathActivity.this).C();
                                NewToolPathActivity.getCountdownText(NewToolPathActivity.this).setVisibility(View.GONE);
                                NewToolPathActivity.getFooterLayout(NewToolPathActivity.this).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    NewToolPathActivity.getCountdownText(NewToolPathActivity.this).startAnimation(animText);
                    NewToolPathActivity.getFooterLayout(NewToolPathActivity.this).startAnimation(animFooter);

                    if (handler != null) {
                        // The preference value is in seconds, so 5 becomes a 5000 ms delay. The
                        // delay is counted from the start of the slide-out.
                        handler.postDelayed(() -> startDeferredLoadIfActive(), AppPreferences.getShowToolGiftDelay() * 1000);
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are formatted with whichever pattern was chosen when
                // the timer started.
                NewToolPathActivity.getCountdownText(NewToolPathActivity.this)
                        .setText(NewToolPathActivity.getDateFormat(NewToolPathActivity.this).format(millisUntilFinished));
            }
        }.start();
    }

    private void initShareViews() {
        // A ViewStub can be inflated only once. The field stays non-null afterwards, so later
        // calls skip inflation and only look the views up again.
        if (shareViewStub == null) {
            ViewStub vs = shareViewStub = findViewById(R.id.share_vs);
            // In story mode the layout resource must be replaced before inflate(), because
            // changing it afterwards has no effect.
            if (isStoryMode) {
                vs.setLayoutResource(R.layout.story_share);
            }
            shareViewStub.inflate();
        }

        if (isStoryMode) {
            refreshStoryVoiceViews();
        }

        // The lookups and listeners below run on every call, including the calls that skip
        // inflation.
        shareCancelImageView = findViewById(R.id.share_cancel_iv);
        shareCancelImageView.setOnClickListener(this);
        shareTotalView = findViewById(R.id.share_total_rl);
        shareTotalView.setOnClickListener(this);
        saveImageView = shareTotalView.findViewById(R.id.iv_save);
        localShareImageView = shareTotalView.findViewById(R.id.iv_share_local);
        douyinImageView = shareTotalView.findViewById(R.id.iv_share_douyin);
        socialImageView = shareTotalView.findViewById(R.id.iv_social);
        saveText = shareTotalView.findViewById(R.id.tv_save);
        socialText = shareTotalView.findViewById(R.id.tv_social);

        shareTotalView.findViewById(R.id.rl_save).setOnClickListener(this);
        shareTotalView.findViewById(R.id.rl_share_local).setOnClickListener(this);
        shareTotalView.findViewById(R.id.rl_share_douyin).setOnClickListener(this);
        shareTotalView.findViewById(R.id.share_next_tv).setOnClickListener(this);

        View rl_social = shareTotalView.findViewById(R.id.rl_social);
        int userCommunityType2 = SocialPrefs.getUserCommunityType2();
        // The social entry is always hidden when the editor was opened from a theme or in story
        // mode. Otherwise it is shown only when the community type is 1 and the share-button flag
        // is set.
        if (getIntent().getBooleanExtra("type_theme", false) || isStoryMode) {
            rl_social.setVisibility(View.GONE);
        } else {
            if (userCommunityType2 == 1 && SocialPrefs.getShowShareBtn2()) {
                rl_social.setVisibility(View.VISIBLE);
                rl_social.setOnClickListener(this);
            } else {
                rl_social.setVisibility(View.GONE);
            }
        }
    }

    public static void setStatusText(NewToolPathActivity activity, String str) {
        activity.showRewardVideoAd(str);
    }

    private void initHintCounts() {
        PainByNumberInfoBean infoBean = appInfo;
        // If appInfo is null, the counts keep their previous field values.
        if (infoBean != null) {
            editHintCount = infoBean.getEditHintCount();
            toolBrushCount = appInfo.getToolBrushCount();
        }

        // At zero or below, the number is not shown. updateToolModeCount is called instead, with 1
        // for hints and 3 for brushes.
        if (editHintCount <= 0) {
            updateToolModeCount(1);
        } else {
            hintCountText.setText(String.valueOf(editHintCount));
        }

        if (toolBrushCount <= 0) {
            updateToolModeCount(3);
        } else {
            brushCountText.setText(String.valueOf(toolBrushCount));
        }

        setToolType(1);
    }

    private void shareTopicToSocial() {
        // imgInfo must be non-null, because its name is read here outside the try block. With the
        // name abc, the picture parameter ends in complete/abc_ok.jpg.
        String shareUrl = SocialEventHelper.getShareUrl2() + "/#/topic/6?module_id=" + imgInfo.getName()
                + "&pic_share=http://cdn.example/resource/app/complete/" + imgInfo.getName() + "_ok.jpg";
        try {
            LogUtils.log("LOG==social==share", shareUrl);
            // Event 1015 is posted before the share event, and the activity finishes only if both
            // posts succeed.
            EventBus.getDefault().post(new MessageEvent<>(1015, imgInfo.getName()));
            EventBus.getDefault().post(new MessageEvent<>(1024, new SocialEventBean(shareUrl, 4, imgInfo.getName())));
            finish();
        } catch (Exception e) {
            LogUtils.log("LOG==social==share", e.getMessage());
        }
    }

    private void showRewardAnimation(boolean isFirstShow) {
        ViewGroup layout = this.bannerLayout;
        // If any of these views is missing, nothing is shown and no countdown starts, so no gift
        // is used up.
        if (layout != null && overlayView != null && giftMoveLayout != null) {
            layout.setVisibility(View.VISIBLE);
            giftNumTv.setText(String.format("+%s", editGiftCount));

            // 设置动画：无限循环，从头重播
            brushAnimation.setAnimation(getPlayAnimationFile());
            brushAnimation.setRepeatCount(-1);
            brushAnimation.setRepeatMode(1);
            // The start listener is registered only when isFirstShow is true. It moves the reward
            // layout onto the gift target's window position at scale 1, then hides it.
            if (isFirstShow) {
                brushAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        int[] targetLocation = new int[2];
                        getGiftTargetView(NewToolPathActivity.this).getLocationInWindow(targetLocation);
                        // 重置图标位置
                        getRewardLayout(NewToolPathActivity.this).setScaleX(1f);
                        getRewardLayout(NewToolPathActivity.this).setScaleY(1f);
                        getRewardLayout(NewToolPathActivity.this).setX(targetLocation[0]);
                        getRewardLayout(NewToolPathActivity.this).setY(targetLocation[1]);
                        getFlyingGiftLottie(NewToolPathActivity.this).C();
                        getRewardLayout(NewToolPathActivity.this).clearAnimation();
                        getRewardLayout(NewToolPathActivity.this).setVisibility(View.INVISIBLE);
                    }
                });
            }
            brushAnimation.playAnimation();
            fadeIn(countText2, 200L);
            // The countdown starts after the banner appears, and it uses up one gift.
            startCountdown();
        }
    }

    public static boolean setPendingFlag2(NewToolPathActivity activity, boolean z) {
        activity.pendingFlag = z;
        return z;
    }

    private void loadTimerConfig() {
        // The preference is in seconds. For example, 90 becomes 90000 ms, which is above the
        // one-minute threshold and selects the mm:ss format.
        giftDurationMillis = AppPreferences.getToolGiftDuration(this) * 1000;
        // hintConfig is set to 1 before randomizeToolConfig runs.
        hintConfig = 1;
        editGiftCount = AppPreferences.getEditGiftCount(this);
        brushUseTime = AppPreferences.getBrushUseTime();
        randomizeToolConfig();
    }

    public static boolean isLocked(NewToolPathActivity activity) {
        return activity.isRemotePic;
    }

    private void shareToSocialFile(String filePath) {
        try {
            LogUtils.log("LOG==social==share", filePath);
            EventBus.getDefault().post(new MessageEvent<>(1015, imgInfo.getName()));
            EventBus.getDefault().post(new MessageEvent<>(1025, new SocialEventBean(filePath, 5)));
            finish();
        } catch (Exception e) {
            LogUtils.log("LOG==social==share", e.getMessage());
        }
    }

    private void shareTopicAsync() {
        loadPathViewThen(this::shareTopicToSocial);
    }

    public static ImageView getHintImageView(NewToolPathActivity activity) {
        return activity.giftIcon;
    }

    private void shareFileAsync(String filePath) {
        loadPathViewThen(() -> shareToSocialFile(filePath));
    }

    public static int getPaintedCount(NewToolPathActivity activity) {
        return activity.paintedCount;
    }

    /**
     * This is a three-stage chain. The given composition plays first. When it ends,
     * folderName/voice_play.json is shown while fileName is played as audio. Once the audio
     * callback fires, folderName/voice_out.json plays, and then the original drawable is restored.
     * The folder must contain both JSON files.
     */
    private void playVoiceAnimation(LottieDrawable voiceDrawable, ImageView imageView, String folderName, String fileName, LottieComposition composition) {
        voiceDrawable.setComposition(composition);
        voiceDrawable.setRepeatCount(0);
        imageView.setImageDrawable(voiceDrawable);
        voiceDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
            // 播放结束动画，结束后恢复原来的图标
            private void playOutAnimation(LottieDrawable outDrawable, LottieDrawable restoreDrawable, ImageView targetView, LottieComposition outComposition) {
                outDrawable.setComposition(outComposition);
                outDrawable.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restoreDrawable.setFrame(0);
                        targetView.setImageDrawable(restoreDrawable);
                    }
                });
                targetView.setImageDrawable(outDrawable);
                outDrawable.start();
            }

            private void loadVoiceOut(String folder, LottieDrawable outDrawable, LottieDrawable restoreDrawable, ImageView targetView, MediaPlayer mediaPlayer) {
                LottieCompositionFactory.fromAsset(NewToolPathActivity.this, folder + "/voice_out.json")
                        .addListener(outComposition -> playOutAnimation(outDrawable, restoreDrawable, targetView, outComposition));
            }

            // 循环播放语音动画并播放语音音频
            private void playVoiceLoop(ImageView targetView, String voiceFile, String folder, LottieDrawable restoreDrawable, LottieComposition playComposition) {
                LottieDrawable playLoopDrawable = new LottieDrawable();
                playLoopDrawable.setComposition(playComposition);
                playLoopDrawable.setRepeatCount(-1);
                targetView.setImageDrawable(playLoopDrawable);
                playLoopDrawable.start();

                LottieDrawable outAnimDrawable = new LottieDrawable();
                outAnimDrawable.cancelAnimation();

                // The out animation is loaded only from the playback callback, so the loop keeps
                // running until the audio reports back.
                sessionTracker.playVoice(voiceFile, mediaPlayer -> loadVoiceOut(folder, outAnimDrawable, restoreDrawable, targetView, mediaPlayer));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LottieCompositionFactory.fromAsset(NewToolPathActivity.this, folderName + "/voice_play.json")
                        .addListener(playComposition -> playVoiceLoop(imageView, fileName, folderName, voiceDrawable, playComposition));
            }
        });
    }

    private void exitEditor(boolean isBackPressed) {
        // First-picture tracking runs only when it is pending, imgInfo is set, and this is not the
        // first time. Example: 95400 ms elapsed gives a duration of 95, and 12 of 40 colours
        // painted gives a progress of 30. If totalPaintCount is 0, the float division rounds to 0
        // when nothing is painted and to Integer.MAX_VALUE otherwise.
        if (firstPicPending && imgInfo != null && !isFirstTime()) {
            if (pathView != null) {
                if (!pathView.isCompleted()) {
                    EventUtils.trackEvent(this, "firstpic_undone", EventUtils.buildEventParams(
                            imgInfo,
                            "play_duration", Math.round((float) (System.currentTimeMillis() - startTime) / 1000),
                            "pic_progress", Math.round((float) paintedCount / totalPaintCount * 100)
                    ));
                }
                // firstpic_done is sent whenever pathView exists, with y or n. An unfinished
                // picture also sends firstpic_undone first.
                EventUtils.trackEventValue(this, "firstpic_done", pathView.isCompleted() ? "y" : "n");
            }
        }

        // The timer is cancelled and cleared so its onFinish cannot schedule a deferred load after
        // the editor is left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (activeDisposable != null) {
            activeDisposable.dispose();
        }

        if (finishing) {
            logEditEvent(imgInfo, EditEvent.QUIT_SHARING);
        } else {
            logEditEvent(imgInfo, EditEvent.QUIT_EDITOR);
        }

        // 清理资源
        if (doneImage != null) {
            doneImage.removeAllAnimatorListeners();
        }
        if (colorAdapter != null) {
            colorAdapter.setListener(null);
        }
        if (completeAnim != null) {
            completeAnim.pauseAnimation();
            completeAnim.removeAllAnimatorListeners();
        }
        if (adContainer != null) adContainer.removeAllViews();

        dismissWatermarkPopup();
        // 跳转
        if (getIntent().getBooleanExtra("type_theme", false)) {
            if (isStoryMode) {
                Intent intent = new Intent(NewToolPathActivity.this, StoryActivity.class);
                if (imgInfo != null && pathView != null) {
                    intent.putExtra("show_back_interstitial_ad", isBackPressed);
                    intent.putExtra("svg_path", imgInfo.getName());
                    // changeTemplateColor is only ever set to true, never back to false. Once set
                    // by a reward entry, colour changes, an undo, or a remote picture, it stays
                    // true.
                    if (enterWithReward || pathView.hasColorChanges() || isUndoUsed || isRemotePic) {
                        changeTemplateColor = true;
                    }
                    if (changeTemplateColor) {
                        intent.putExtra("change_template_color", true);
                    }
                }
                startActivity(intent);
                finish();
            } else {
                TemplateLayout.isTablet = true;
                setResult(112);
                finish();
            }
        } else if (getIntent().getBooleanExtra("type_finish", false)) {
            finish();
        } else {
            Intent intent = new Intent(NewToolPathActivity.this, TemplateActivity.class);
            if (imgInfo != null && pathView != null) {
                // When the editor was entered from social, the back-interstitial flag is always
                // false.
                intent.putExtra("show_back_interstitial_ad", enterWithSocial ? false : isBackPressed);
                intent.putExtra("svg_path", imgInfo.getName());
                if (enterWithReward || pathView.hasColorChanges() || isUndoUsed || isRemotePic) {
                    changeTemplateColor = true;
                }
                if (changeTemplateColor) {
                    intent.putExtra("change_template_color", true);
                }
            }
            startActivity(intent);
            finish();
        }
    }

    public static int getTotalCount(NewToolPathActivity activity) {
        return activity.totalPaintCount;
    }

    private void selectPaintColor(int pathId, int position) {
        // A pathId of -2 is ignored completely.
        if (pathId != -2) {
            // Both updates are guarded, so reselecting the current path causes no redraw and no
            // adapter refresh.
            if (pathView != null && pathView.getSelectPathId() != pathId) {
                pathView.setSelectPathId(pathId);
                pathView.invalidate();
            }
            if (colorAdapter != null && colorAdapter.getSelectedPathId() != pathId) {
                colorAdapter.setSelectedPathId(pathId);
                // The previous position must be saved before the new one overwrites it. Both rows
                // are then refreshed so the old one clears and the new one highlights.
                colorAdapter.setLastPosition(colorAdapter.getSelectedPosition());
                colorAdapter.setSelectedPosition(position);
                colorAdapter.notifyItemChanged(colorAdapter.getSelectedPosition());
                colorAdapter.notifyItemChanged(colorAdapter.getLastPosition());
            }
        }
    }

    /**
     * 播放跳过引导动画
     */
    private void animateThemeSkip(View widget, View rl_story, View rl_theme, LinearLayout changeContainer,
                                  LottieAnimationView loading, boolean isDarkTheme) {

        // The same two holders are shared by every animator. Each view fades from 0 to 1 while
        // rising from 40 px down to its resting place.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.f, 1f);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("translationY", 40f, 0f);
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(rl_story, alpha, transY)
                .setDuration(1000);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(rl_theme, alpha, transY)
                .setDuration(1000);
        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(changeContainer, alpha, transY)
                .setDuration(1000);
        ObjectAnimator anim4 = hasTintedContent ? ObjectAnimator.ofPropertyValuesHolder(widget, alpha, transY) : null;
        if (anim4 != null) anim4.setDuration(1000);

        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                loading.setAnimation(isDarkTheme ? "lottie_theme_skip_black.json" : "lottie_theme_skip_white.json");
                loading.playAnimation();
            }
        });

        AnimatorSet set = new AnimatorSet();
        if (anim4 == null) {
            // Every after() adds a dependency to the played node, so rl_story and rl_theme start
            // together at 0 ms. changeContainer waits for both and for the 300 ms delay, so it
            // runs from 1000 ms to 2000 ms. When widget is present, it plays alongside
            // changeContainer.
            set.play(anim3).after(300).after(anim2).after(anim1);
        } else {
            set.play(anim4).after(300).with(anim3).after(anim2).after(anim1);
        }
        set.start();
    }

    public static io.reactivex.disposables.Disposable setPendingDisposable(NewToolPathActivity activity, io.reactivex.disposables.Disposable disposable) {
        activity.pendingDisposable = disposable;
        return disposable;
    }

    private void onFinishClick(int buttonId, LottieDrawable drawable, View button) {
        long currentTime = System.currentTimeMillis();
        // Taps within 300 ms of the previous one are dropped. The timestamp is updated before the
        // blocked check, so a blocked tap still restarts the 300 ms window.
        if (currentTime - lastActionTime <= 300) {
            return;
        }
        lastActionTime = currentTime;
        if (sessionTracker.isBlocked()) {
            return;
        }
        EventUtils.trackEditAction(this, imgInfo, buttonId, "finish");
        drawable.start();
    }

    private void toggleZoom() {
        EventUtils.trackEvent(this, "tap_zoom");
        // Without a pathView, only the tap event is recorded.
        if (pathView != null) {
            if (pathView.isZoomedIn()) {
                scaleView.setMode(true);
                scaleView.setImageResource(R.drawable.path_scale_enlarge_state);
                pathView.zoomIn();
            } else {
                scaleView.setMode(false);
                scaleView.setImageResource(R.drawable.path_scale_reduce_state);
                pathView.zoomOut();
            }
        }
    }

    private void resetBrushTool(boolean keepState) {
        // With keepState true, the counts, icon, and canvas are left alone. The brush timer is
        // still stopped and isAnimating is still cleared.
        if (!keepState) {
            updateToolModeCount(3);
            updateToolModeCount(1);

            brushView.setBackgroundResource(R.drawable.icon_tool_brush);

            if (pathView != null && colorAdapter != null) {
                pathView.resetPaint();
                pathView.setLockCanvas(false);
                // The canvas takes its selection from the adapter so that the palette and the
                // drawing stay in agreement after the reset.
                pathView.setSelectPathId(colorAdapter.getSelectedPathId());
                pathView.invalidate();
            }
        }

        stopBrushTimer();
        isAnimating = false;
    }

    public static boolean isThemeSkipEnabled(NewToolPathActivity activity) {
        return activity.hasTintedContent;
    }

    public static int getRewardAmount(NewToolPathActivity activity) {
        return activity.rewardAmount;
    }
}
