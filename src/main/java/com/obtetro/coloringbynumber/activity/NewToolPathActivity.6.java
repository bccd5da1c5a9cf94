package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import svg.SvgDocument;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;
import app.prefs.ShareIntents;
import app.prefs.TikTokShareHelper;
import app.prefs.AppUtils;
import app.prefs.ImageFileUtil;
import app.prefs.SvgParser;
import app.prefs.LogUtils;

import app.popup.PopupDialog;

import app.pay2.AdCallback;
import listener.ActionListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;

import ads.AdListener;

/**
 * This is the painting screen for one image. It drives the colour list and path view, gives tool
 * rewards, saves progress on a timer, and shares the exported video.
 */
public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, app.pay2.AdCallback, AdCallback {

    private TextView hintTextView;
    private int paintCount;
    private View clickedView;
    public ShareIntents colorPanelBinding;
    private long startTime;
    private int toolBrushCount;
    private boolean animating;
    private int brushDurationSeconds;
    private float currentScale;
    private boolean paintFinished;
    private LottieAnimationView doneImage;
    private ImageViewToolBrush brushView;
    public PathViewPro pathView;
    public AdapterSelectPaintColor colorAdapter;
    private int selectedIndex;
    private ArrayList<SvgDocument.PaintColor> colorList;
    private boolean hasTintedContent;
    private boolean guideShown;
    private BaseColorListView colorListView;
    private AutoChangeSourceImageView sourceImageView;
    private LinearLayoutManager layoutManager;
    private TextView tipTextView;
    private LinearLayout toolLayout;
    private LottieAnimationView findToolLottie;
    private FrameLayout animFrame;
    private TextView titleText;
    private LottieAnimationView rewardLottie;
    private TextView brushCountText;
    private TextView progressText;
    private TextView percentText;
    private int amount;
    private TextView brushText;
    private TextView bottomTextView;
    private boolean videoReady;
    private boolean animatingColor;
    private LottieAnimationView finishLottie;
    private int animIndex;
    private LottieAnimationView clickLottie;
    private View.OnLayoutChangeListener layoutChangeListener2;
    private View maskView;
    private boolean firstResume;
    private PopupDialog popupDialog;
    private int stepIndex;
    private ToolGuidePopWindow toolGuidePopWindow;
    public ImgInfo imgInfo;
    private int stepCount;
    public boolean exportAsVideo;
    public String imageName;
    private long lastClickTime;
    private PopupWindow popupWindow;
    private ConstraintLayout bottomLayout;
    private ProgressBar progressBar;
    public boolean exitBlocked;
    private TextView loadingText;
    private TextView progressBarText;
    private ImageView menuIcon;
    private ConstraintLayout shareLayout;
    private ImageView localShareImageView;
    private ImageView douyinImageView;
    private int iconWidth;
    private io.reactivex.disposables.Disposable autoPaintDisposable;
    private int giftCount;
    public boolean isLocked;
    private float animDistance = 500.0F;
    private long lastTime = 0L;

    // Every 20 seconds, hands the current painting progress to the path view.
    private void startAutoPaint() {

        io.reactivex.Observable.interval(20L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // The subscription is handed back here so it can be disposed later. The
                        // interval has no end of its own, and errors are dropped.
                        NewToolPathActivity.setPendingDisposable(NewToolPathActivity.this, disposable);
                    }

                    @Override
                    public void onNext(Long value) {
                        // Progress is saved only when the path view reports a change or
                        // shouldSaveProgress asks for it. Ticks with nothing new write nothing.
                        if (imgInfo != null && pathView != null && (pathView.isChanged() || NewToolPathActivity.shouldSaveProgress(NewToolPathActivity.this))) {
                            // The cast comes before the division so the ratio is not cut to an
                            // integer. For example, 30 painted of 120 gives 0.25 rather than 0.
                            float progress = (float) NewToolPathActivity.getPaintedCount(NewToolPathActivity.this) / NewToolPathActivity.getTotalCount(NewToolPathActivity.this);
                            // The last flag comes from the "type_theme" intent extra and is false
                            // when the extra is absent.
                            pathView.saveProgress(progress, false, getIntent().getBooleanExtra("type_theme", false));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    private SvgDocument prepareVideo(InputStream inputStream) throws Exception {
        // This static flag is set before parsing starts.
        SvgParser.keepParsing = true;
        // The parser takes the image name, not the stream, so the stream must be saved to file
        // before parsing.
        ImageFileUtil.saveStreamToFiles(imageName, inputStream, hasTintedContent);

        SvgDocument svgDocument = new SvgDocument();
        // This must use the same tinted flag that was used to save the file.
        svgDocument.setTinted(hasTintedContent);
        SvgParser.parseSvgFile(svgDocument, imageName, true);
        return svgDocument;
    }

    /**
     * playToolFlyAnimation reads this value as the tool type. It acts only on 1 and 3.
     */
    private void setToolType(int type) {
        this.iconWidth = type;
    }

    public static void refreshTool(NewToolPathActivity activity) {
        activity.resetTimerCount();
    }

    private void resetPathView() {
        if (pathView!= null) {
            pathView.reset();
        }
    }

    public static boolean isAnimating(NewToolPathActivity activity) {
        return activity.animating;
    }

    private void loadStoryImage(ImageView imageView, View itemView, int index) {
        String audioName = getAudioByIndex(imgInfo, index);
        setupVoiceButton("story", imageView, audioName, itemView, index);
    }

    private void onNetworkRetry(View view) {
        EventUtils.logEvent(context, "network_retry", "location", "template_svg");
        initData();
    }

    private void handleShareClick() {
        exitBlocked = false;

        // Created on first use and kept for later shares.
        if (colorPanelBinding == null) {
            colorPanelBinding = new ShareIntents();
        }

        if (clickedView != null) {
            int id = clickedView.getId();
            if (id == R.id.rl_save) {
                // 停止动画
                if (menuIcon != null) {
                    menuIcon.clearAnimation();
                    hintTextView.setText(getString(R.string.saved));
                    handler.sendEmptyMessageDelayed(141, 4000);
                }
                // The export flag is set before saving, so the save produces a video.
                exportAsVideo = true;
                saveImageToGallery();
            } else if (id == R.id.rl_share_douyin) {
                logEditEvent(imgInfo, EditEvent.TAP_SHARE);
                // Sharing goes ahead only when the app with this package is installed. Otherwise a
                // toast asks the user to install it.
                if (AppUtils.isAppInstalled(AppUtils.getContext(), "com.ss.android.ugc.aweme")) {
                    if (douyinImageView != null) {
                        douyinImageView.clearAnimation();
                    }
                    exportAsVideo = true;

                    // For an image named "cat" this is "<external storage>/Paint By
                    // Number//cat.mp4". If the file does not exist, nothing is shared.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number//" + imageName + ".mp4");
                    if (file.exists()) {
                        TikTokShareHelper.share(this, file.getAbsolutePath(), "video", null);
                    }
                } else {
                    AppUtils.showToast("请安装抖音");
                }
            } else if (id == R.id.rl_share_local) {
                logEditEvent(imgInfo, EditEvent.TAP_SHARE);
                if (localShareImageView != null) {
                    localShareImageView.clearAnimation();
                }
                exportAsVideo = true;

                // This is the same exported-video path as the app share. A missing file is skipped
                // without notice.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number//" + imageName + ".mp4");
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    colorPanelBinding.shareVideo(getApplicationContext(), getString(R.string.tell_friend_text), getString(R.string.tell_friend_text), filePath);
                }
            }
        }
    }

    public static int getPaintCount(NewToolPathActivity activity) {
        return activity.paintCount;
    }


    private void calculateNextGiftPosition() {
        LogUtils.log("calculateNextPaintGiftPosition");
        randomizeToolConfig();

        // A gift is placed only with gifts left and more than two colours. With 5 colours the
        // index is 0 to 4. randomizeToolConfig runs either way.
        if (giftCount > 0 && colorList != null && colorList.size() > 2) {
            int randomIndex = new Random().nextInt(colorList.size());
            logEditEvent(imgInfo, EditEvent.TOOL_GIFT_ACTIVE);
            if (colorAdapter != null) {
                colorAdapter.setGiftPosition(randomIndex);
            }
        }
    }

    private void onToolClick(View view) {
        // While locked, tool clicks are ignored and clickedView keeps its earlier value.
        if (isLocked) {
            return;
        }
        // handleShareClick later reads this view to choose between save, app share and local
        // share.
        clickedView = view;

        if (view.getId() == R.id.rl_save) {
            logEditEvent(imgInfo, EditEvent.TAP_SAVE);
        }

        // Social share skips the storage check. Every other tool, save included, goes through it
        // first.
        if (view.getId() == R.id.rl_social) {
            // 社交分享
            logEditEvent(imgInfo, EditEvent.TAP_SOCIAL);
            shareTopicAsync();
        } else {
            checkStoragePermissionAndSave();
        }
    }

    public static int setPaintCount(NewToolPathActivity activity, int count) {
        activity.paintCount = count;
        // Returns the value just assigned.
        return count;
    }

    private void onGuideAnimationEnd(LottieAnimationView lottieAnimationView, MediaPlayer mediaPlayer) {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);

        if (pathView != null) {
            // The finish animation and the delayed message both use 800 ms. The frame fades in 300
            // ms, before either ends.
            pathView.showFinishAnimation(800, false);
            fadeOut(animFrame, 300);
            sendDelayedMessage(800);
        }
    }

    private void fadeIn(View view, long duration) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        // A zero duration shows the view at full alpha at once, with no animation.
        if (duration == 0) {
            view.setAlpha(1f);
            return;
        }
        view.animate().alpha(1f).setDuration(duration).start();
    }

    public static int incrementPaintCount(NewToolPathActivity activity) {
        // Post-increment returns the old value. A count of 4 returns 4 and leaves the field at 5.
        return activity.paintCount++;
    }

    private void updateCountText(int count) {
        if (titleText != null) {
            titleText.setText(String.valueOf(count));
        }

        // At zero the brush label keeps its previous text.
        if (brushCountText != null && toolBrushCount > 0) {
            brushCountText.setText(String.valueOf(toolBrushCount));
        }
    }

    private void fadeOut(View view, long duration) {
        // A view that is already GONE is left alone. Otherwise a fade would start on a view that
        // cannot be seen.
        if (view == null || view.getVisibility() == View.GONE) return;
        if (duration == 0) {
            view.setVisibility(View.GONE);
            return;
        }

        // Alpha stays 0 after the fade. fadeIn sets it back to 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public static LottieAnimationView getGuideAnimation(NewToolPathActivity activity) {
        return activity.doneImage;
    }

    private void hideViews(View... v) {
        for (View view : v) {
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    private void scrollToPosition(int position) {
        vibrateShort();
        // The offset is in pixels, taken from amount. The device vibrates before the scroll.
        layoutManager.scrollToPositionWithOffset(position, amount);
    }

    private void playBounceAnimation(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f, 1.05f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f, 1.05f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500);
        animatorSet.start();
        // The listener is added after start, yet it still gets the end, which comes 500 ms later.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private void clickAgain(View target) {
                NewToolPathActivity.dispatchToolClick(NewToolPathActivity.this, target);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The tool click is repeated 2500 ms after the bounce, but only while no hint is
                // showing.
                if (!isHintShowingState(NewToolPathActivity.this)) {
                    handler.postDelayed(() -> clickAgain(view), 2500);
                }
            }
        });
    }

    public static void playAnimationOnView(NewToolPathActivity activity, LottieAnimationView view) {
        activity.showLottieView(view);
    }

    private void showViews(View... v) {
        for (View view : v) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    // Flies the reward view into the matching tool icon, then bumps the tool and its count label.
    private void playToolFlyAnimation(View destinationView) {
        View sourceView = null;
        TextView textView = null;
        TextView countTextView = null;
        // iconWidth holds the tool type set by setToolType. Only 1 and 3 pick views; any other
        // value leaves them null.
        if (iconWidth == 1) {
            sourceView = findToolLottie;
            textView = titleText;
            countTextView = brushText;
        } else if (iconWidth == 3) {
            sourceView = brushView;
            textView = brushCountText;
            countTextView = bottomTextView;
        }

        // Nothing is animated unless all three views are set.
        if (sourceView == null || textView == null || countTextView == null) return;
        float startY = AppUtils.dp2px(this, 30);
        int[] sourcePos = new int[2];
        sourceView.getLocationOnScreen(sourcePos);

        int[] targetPos = new int[2];
        destinationView.getLocationOnScreen(targetPos);

        // This is the distance from the destination's centre to the source's centre. A source
        // centre at x 100 and a destination centre at x 300 give -200, a move 200 px left.
        float startX = sourcePos[0] + sourceView.getWidth() / 2f - (targetPos[0] + destinationView.getWidth() / 2f);
        float yOffset = (sourcePos[1] + sourceView.getHeight() / 2f) - (targetPos[1] + destinationView.getHeight() / 2f);
        // This adds 30 dp to the vertical distance between the two centres.
        float startY1 = yOffset + startY;

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder translateXHolder = PropertyValuesHolder.ofFloat("translationX", startX);
        PropertyValuesHolder translateYHolder = PropertyValuesHolder.ofFloat("translationY", startY1);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.1f);

        ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(destinationView, alphaHolder, translateXHolder, translateYHolder, scaleXHolder, scaleYHolder);
        moveAnimator.setDuration(500);

        // Despite its name, this fades the view in from 0 to 1 and lifts it 30 dp over 700 ms
        // before the move.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(destinationView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("translationY", -startY));
        fadeOutAnimator.setDuration(700);
        fadeOutAnimator.start();

        // The move starts after the 700 ms fade-in plus 300 ms, so it runs from 1000 ms to 1500
        // ms.
        moveAnimator.setStartDelay(fadeOutAnimator.getDuration() + 300);

        View targetView = sourceView;
        TextView targetCountView = textView;
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            private void updateCount(TextView view) {
                // A reward amount of 1 shows the edit hint count. Any other amount shows the tool
                // brush count.
                if (getRewardAmount(NewToolPathActivity.this)  == 1) {
                    view.setText(String.valueOf(getEditHintCount2(NewToolPathActivity.this)));
                } else {
                    view.setText(String.valueOf(getToolBrushCount(NewToolPathActivity.this)));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PropertyValuesHolder jumpX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f);
                PropertyValuesHolder jumpY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
                ObjectAnimator jumpAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, jumpX, jumpY);
                jumpAnimator.setInterpolator(new LinearInterpolator());
                jumpAnimator.setDuration(250);

                float offset = 10f;
                PropertyValuesHolder shakeX = PropertyValuesHolder.ofFloat("translationX", 0f, offset, 0f);
                PropertyValuesHolder shakeY = PropertyValuesHolder.ofFloat("translationY", 0f, offset, 0f);
                ObjectAnimator shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(targetCountView, shakeX, shakeY);
                shakeAnimator.setInterpolator(new LinearInterpolator());
                shakeAnimator.setDuration(250);

                jumpAnimator.start();
                shakeAnimator.start();

                // The count changes 150 ms into the 250 ms bounce, so the new number appears
                // mid-bounce.
                handler.postDelayed(() -> updateCount(targetCountView), 150);
            }
        });

        moveAnimator.start();

        int offsetPx = AppUtils.dp2px(AppUtils.getContext(), 12);
        ObjectAnimator labelAnimator = ObjectAnimator.ofPropertyValuesHolder(
                countTextView,
                PropertyValuesHolder.ofFloat("translationY", 0f, -offsetPx),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 0f)
        );
        labelAnimator.setDuration(550);
        // This 1600 ms delay starts the label 100 ms after the move ends. With 550 ms it finishes
        // at 2150 ms.
        labelAnimator.setStartDelay(1600);

        TextView finalCountTextView = countTextView;
        labelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalCountTextView.setTranslationY(offsetPx);
                finalCountTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Shown before the fade starts, because the previous run left the label GONE.
                finalCountTextView.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });

        labelAnimator.start();
    }

    public static int getCurrentStep(NewToolPathActivity activity) {
        return activity.brushDurationSeconds;
    }

    private boolean hasAudio(ImgInfo info) {
        String audio1 = info.getAudio1();
        String audio2 = info.getAudio2();
        String audios = info.getAudios();
        // null and empty strings both count as no audio. Any one non-empty field is enough. info
        // itself must not be null.
        return !TextUtils.isEmpty(audio1) || !TextUtils.isEmpty(audio2) || !TextUtils.isEmpty(audios);
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (colorListView != null) {
            // The listener removes itself on its first layout pass, so it runs once.
            colorListView.removeOnLayoutChangeListener(layoutChangeListener2);
        }

        if (animatingColor) {
            // The flag is cleared before the gift animation, so a later layout cannot replay it.
            animatingColor = false;
            colorAdapter.setGiftVisible(true);
            playGiftAnimation(animIndex);
        }
    }

    public static BaseColorListView getColorListView(NewToolPathActivity activity) {
        return activity.colorListView;
    }

    private boolean isFirstTime() {
        // A start time of zero means timing has not begun.
        return startTime == 0;
    }

    private void slideOutView(View view, long duration) {
        if (view == null) return;

        // A zero duration hides the view at once.
        if (duration == 0) {
            view.setVisibility(View.GONE);
            return;
        }

        // The view slides down by its own height. Only the drawing moves, so it is set GONE at the
        // end.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(anim);
    }

    public static void updateProgress(NewToolPathActivity activity, int barId, int progress) {
        activity.onPathColorFilled(barId, progress);
    }
}
