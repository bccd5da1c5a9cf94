package com.obtetro.coloringbynumber.activity;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentContainerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;
import app.prefs.AppPreferences;
import app.prefs.ChannelUtils;
import app.prefs.AppUtils;
import app.prefs.UrlUtils;
import app.prefs.LogUtils;

import listener.ActionListener;
import g4.ToolCallback;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import app.pay2.AdCallback;

import com.bumptech.glide.Glide;

import ads.AdListener;

import z3.SkipClickListener;

import io.reactivex.disposables.Disposable;

public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, AdCallback, ToolCallback {

    private AnimationDrawable animationDrawable;

    private boolean firstPicPending;

    private SimpleDateFormat dateFormat;

    private int editHintCount;

    private RelativeLayout hintLayout;

    private int toolBrushCount;

    private boolean adEnabled;

    private Disposable adLoaderA;
    private Disposable adLoaderB;

    private float brushSweepAngle;

    private String channelCode;

    private float scaleFactor;

    private FrameLayout adContainer;

    private String hintFile;

    private View.OnLayoutChangeListener layoutChangeListener;

    private String playAnimFile;

    private ImageView giftIconView;

    private long lastActionTime;

    private boolean useAudioList;

    private CircleProgressView progressView;

    private boolean paintReady;

    private ImageViewToolBrush brushIV;

    private ImageView backButton;

    private LinearLayout toolLayout;

    private int lastPathId;

    private boolean hasTintedContent;

    private boolean hintBlocked;

    private AutoChangeSourceImageView autoChangeImageView;

    private ImageView actionImage;

    private TextView countText;

    private LinearLayout bottomLayout2;

    private RelativeLayout editStoreLayout;

    private ConstraintLayout bannerLayout;

    private ConstraintLayout loadingView;

    private LottieAnimationView findToolLottie;

    private ConstraintLayout alternateLayout;

    private FrameLayout animFrameLayout;

    private TextView titleText;

    private LottieAnimationView audioFinishWaveView;

    private TextView brushCountText;

    private TextView giftCountDownText;

    private int amount;

    private TextView brushText;

    private ImageView giftIcon;

    private TextView countText2;

    private FragmentContainerView fragmentContainer;

    private ImageView arrowImageView;

    private LottieAnimationView brushAnimation;

    private LottieAnimationView confettiAnimation;

    private int hintConfig;

    private ToolGuidePopWindow guidePopWindow;

    public ImgInfo imgInfo;

    private ConstraintLayout contentLayout;

    private ProgressBar loadingBar;
    private TextView counterText;
    private TextView hintCountText;

    private int iconWidth;

    private RewardCategory rewardCategory = RewardCategory.NONE;
    private boolean isAdShown = false;

    private void showRetryState() {
        // Acts only for the WATER_MARK category. Each view is null-checked on its own, so a
        // missing view is simply skipped.
        if (rewardCategory == RewardCategory.WATER_MARK) {
            if (loadingBar != null)
                loadingBar.setVisibility(View.GONE);
            if (counterText != null) {
                counterText.setText(getString(R.string.retry));
                counterText.setVisibility(View.VISIBLE);
            }
            if (hintCountText != null) {
                hintCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns with nothing changed if bottomLayout2, countText or arrowImageView is null. An
     * iconWidth of 1 also needs brushText, and 3 needs countText2. Any other value updates only
     * countText.
     */
    private void showAddHint(int amount) {
        if (bottomLayout2 == null || countText == null || arrowImageView == null) {
            return;
        }
        // Common part
        countText.setText(getString(R.string.add_hint, amount));

        // Differentiated parts
        if (iconWidth == 1) {
            brushText.setText(getString(R.string.add_hint, amount));
            arrowImageView.setImageResource(R.drawable.icon_tip_success_find);
        } else if (iconWidth == 3) {
            countText2.setText(getString(R.string.add_hint, amount));
            arrowImageView.setImageResource(R.drawable.icon_tip_success_brush);
        }

        // Common part
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onPathLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

        // Common part
        if (brushSweepAngle == 0.0f) {
            // With brushSweepAngle at zero, placement is left to onPathLayoutChange on the next
            // layout pass. Otherwise brushSweepAngle and scaleFactor are used as the stored X and
            // Y.
            bottomLayout2.addOnLayoutChangeListener(layoutChangeListener);
        } else {
            bottomLayout2.setX(brushSweepAngle);
            bottomLayout2.setY(scaleFactor);
            // Scale is reset to 1 before the fly animation so it always starts from full size.
            bottomLayout2.setScaleX(1.0f);
            bottomLayout2.setScaleY(1.0f);
            playToolFlyAnimation(bottomLayout2);
        }
        // Common part
        bottomLayout2.setVisibility(View.VISIBLE);
    }

    private void startPulseAnimation(View view2) {
        if (view2 == null) return;
        // Scales between 90% and 100% about the view's centre, 1000 ms each way, reversing
        // indefinitely. One full pulse takes 2000 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f,
                1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(1000);
        view2.startAnimation(scaleAnimation);
    }

    private String getInAnimationFile() {
        // hintConfig 1 selects find and 2 selects brush. Any other value falls back to the gift
        // animation, matching getPlayAnimationFile.
        switch (hintConfig) {
            case 1:
                return "find_in.json";
            case 2:
                return "brush_in.json";
            default:
                return "lottie_gift_enter.json";
        }
    }

    private void showAnimFrame() {
        showWithAnimation(animFrameLayout);
        if (audioFinishWaveView != null) {
            // The enter animation starts 170 ms after the frame begins showing, and only if the
            // wave view exists.
            handler.postDelayed(() -> playEnterAnimation(), 170L);
        }
    }

    private void resetToolAndNotify() {
        clearToolState();
        // Tool state is cleared before message 137 is sent, so its handler sees the cleared state.
        handler.sendEmptyMessage(137);
    }

    private String getPlayAnimationFile() {
        // Uses the same hintConfig mapping as getInAnimationFile, so the enter and play files stay
        // paired.
        switch (hintConfig) {
            case 1:
                return "find_play.json";
            case 2:
                return "brush_play.json";
            default:
                return "lottie_gift_display.json";
        }
    }

    private void initThemeIntroduce() {

        editStoreLayout = (RelativeLayout) findViewById(R.id.rl_theme_introduce);

        boolean isMainTheme = getIntent().getBooleanExtra("type_theme", false);

        if (isMainTheme) {
            ImageView topBg = (ImageView) findViewById(R.id.iv_theme_bg_top);
            ImageView bottomBg = (ImageView) findViewById(R.id.iv_theme_bg_bottom);

            // Each background takes half of lastPathId. For example, 1920 gives 960 each.
            topBg.getLayoutParams().height = lastPathId / 2;
            bottomBg.getLayoutParams().height = lastPathId / 2;

            if (!TextUtils.isEmpty(imgInfo.getIntroduceBg_top())) {
                Glide.with(this).load(UrlUtils.getFullUrl(imgInfo.getIntroduceBg_top())).into(topBg);
            }

            if (!TextUtils.isEmpty(imgInfo.getIntroduceBg_bottom())) {
                Glide.with(this).load(UrlUtils.getFullUrl(imgInfo.getIntroduceBg_bottom())).into(bottomBg);
            }

            // The empty listener makes the overlay clickable, so taps on it are consumed and do
            // not reach the views underneath.
            editStoreLayout.setOnClickListener(v -> {
            });
            try {
                // The colour is stored without '#', so "FF0000" becomes "#FF0000". A value that
                // fails to parse leaves the background as it was.
                editStoreLayout.setBackgroundColor(Color.parseColor("#" + imgInfo.getIntroduceBg_color()));
            } catch (Exception ignored) {
            }

            AutofitTextView themeTitle = (AutofitTextView) findViewById(R.id.theme_title);
            TextView themeDescription = (TextView) findViewById(R.id.theme_detail);
            LinearLayout skipLayout = (LinearLayout) findViewById(R.id.ll_theme_skip);
            TextView skipText = (TextView) findViewById(R.id.tv_theme_skip);
            View audioLayout = findViewById(R.id.ll_theme_audio);
            ImageView audioIcon = (ImageView) findViewById(R.id.audio_info_icon_iv);
            TextView audioText = (TextView) findViewById(R.id.audio_info_text_tv);

            // Text falls back to white when contentColor is empty or malformed.
            int textColor = Color.WHITE;
            try {
                if (!TextUtils.isEmpty(imgInfo.getContentColor())) {
                    textColor = Color.parseColor("#" + imgInfo.getContentColor());
                }
            } catch (Exception ignored) {
            }

            if (hasTintedContent) {
                // The cast requires the audio layout's background to be a GradientDrawable. The
                // stroke is 1dp in the content colour.
                GradientDrawable gradientDrawable = (GradientDrawable) audioLayout.getBackground();
                gradientDrawable.setStroke(AppUtils.dp2px(this, 1.0f), textColor);

                DrawableCompat.setTint(audioIcon.getDrawable(), textColor);
                audioText.setTextColor(textColor);
            }

            LottieAnimationView skipAnim = (LottieAnimationView) findViewById(R.id.lottie_skip);

            SkipClickListener skipClickListener = new SkipClickListener(this, skipLayout, audioLayout,
                    themeTitle, themeDescription, skipAnim);

            skipLayout.setOnClickListener(skipClickListener);

            themeTitle.setText(imgInfo.getTitle());
            themeDescription.setText(imgInfo.getIntroduce());
            themeDescription.setTextColor(textColor);
            themeTitle.setTextColor(textColor);
            skipText.setTextColor(textColor);

            AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnim.setDuration(300);
            // The fade is attached before the layout becomes visible, so it runs on the first
            // draw. The listener below is set in the same pass, before that draw, so
            // onAnimationEnd still fires.
            editStoreLayout.setAnimation(fadeInAnim);

            editStoreLayout.setVisibility(View.VISIBLE);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only "black", in any case, sets isWhiteBg. Null or any other value gives
                    // false.
                    boolean isWhiteBg = "black".equalsIgnoreCase(imgInfo.getContinue_btn_color());
                    animateToolViews(NewToolPathActivity.this, audioLayout, themeTitle,
                            themeDescription, skipLayout, skipAnim, isWhiteBg);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            editStoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Order is audio1, audio2, then each batch entry prefixed with the domain. Batch entries are
     * dropped when there is no domain. For example, domain "d/" and audios "a,b" give "d/a",
     * "d/b". Returns an empty array when nothing is set.
     */
    private String[] getAudioUrls(ImgInfo info) {
        List<String> urls = new LinkedList<>();
        String audio1 = info.getAudio1();
        String audio2 = info.getAudio2();
        String batchAudio = info.getAudios();

        if (!TextUtils.isEmpty(audio1)) {
            urls.add(audio1);
        }
        if (!TextUtils.isEmpty(audio2)) {
            urls.add(audio2);
        }
        if (!TextUtils.isEmpty(batchAudio)) {
            String domain = info.getAudioDomain();
            if (!TextUtils.isEmpty(domain)) {
                if (batchAudio.contains(",")) {
                    String[] split = batchAudio.split(",");
                    for (String s : split) {
                        urls.add(domain + s);
                    }
                } else {
                    urls.add(domain + batchAudio);
                }
            }
        }
        return urls.toArray(new String[0]);
    }

    /**
     * commitAllowingStateLoss keeps the removal from throwing once the activity state is saved.
     * Nulling the field makes repeat calls skip the transaction. The container is hidden either
     * way.
     */
    private void hideGuideFragment() {
        if (giftIcon != null) {
            giftIcon.setVisibility(View.VISIBLE);
        }
        if (guidePopWindow != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(guidePopWindow)
                    .commitAllowingStateLoss();
            guidePopWindow = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Only modes 1 and 3 change anything; other values are just logged. Counts at or below zero
     * are reset to 0 and the ad label is shown instead.
     */
    private void updateToolModeCount(int toolMode) {
        LogUtils.debug("toolMode=" + toolMode);
        switch (toolMode) {
            case 1:
                if (editHintCount > 0) {
                    if (findToolLottie != null && titleText != null) {
                        findToolLottie.setAnimation("hint_tool_anim.json");
                        titleText.setText(String.valueOf(editHintCount));
                    }
                } else {
                    editHintCount = 0;
                    if (findToolLottie != null && titleText != null) {
                        titleText.setText(getString(R.string.light_ad));
                        findToolLottie.setAnimation("hint_tool_anim.json");
                        // The edit hint animation is played only when both hint views exist.
                        playHintAnim("edit", 0);
                    }
                }
                break;
            case 3:
                if (toolBrushCount > 0) {
                    if (brushIV != null && brushCountText != null) {
                        brushIV.setBackgroundResource(R.drawable.icon_tool_brush);
                        brushCountText.setText(String.valueOf(toolBrushCount));
                    }
                } else {
                    toolBrushCount = 0;
                    if (brushIV != null && brushCountText != null) {
                        brushIV.setBackgroundResource(R.drawable.icon_tool_brush);
                        brushCountText.setText(getString(R.string.light_ad));
                    }
                }
                break;
        }
    }

    /**
     * Without useAudioList, position 0 maps to audio1 and every other position maps to audio2.
     */
    private String getAudioByIndex(ImgInfo info, int pos) {
        if (useAudioList) {
            return AppUtils.getAudioUrl(info, pos);
        } else if (pos == 0) {
            return info.getAudio1();
        } else {
            return info.getAudio2();
        }
    }

    private void releaseAdContainer() {
        // The height is zeroed before the field is released. Afterwards, container work in
        // updateAdBannerVisibility is skipped.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.getLayoutParams().height = 0;
            adContainer = null;
        }
    }

    private void fadeOutViews(View view1, View view2) {
        fadeOut(view1, 300L);
    }

    /**
     * Restores full alpha and scale that earlier animations may have changed. actionImage
     * visibility is left as it is. All four views must already be bound.
     */
    private void resetViewsVisible() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setAlpha(1.0f);
        backButton.setScaleX(1.0f);
        backButton.setScaleY(1.0f);

        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(1.0f);
        progressView.setScaleX(1.0f);
        progressView.setScaleY(1.0f);

        toolLayout.setVisibility(View.VISIBLE);
        toolLayout.setAlpha(1.0f);
        toolLayout.setScaleX(1.0f);
        toolLayout.setScaleY(1.0f);

        actionImage.setAlpha(1.0f);
        actionImage.setScaleX(1.0f);
        actionImage.setScaleY(1.0f);
    }

    private void switchContainer() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (alternateLayout != null) {
            alternateLayout.setVisibility(View.GONE);
        }
    }

    private void updateAdBannerVisibility() {
        // Check order matters. The first rule returns and leaves the container height untouched. A
        // restricted channel or special user collapses the container to 0 before the 50dp height
        // is ever set.
        if (adEnabled && !AppPreferences.getIsFirstFinish(this)) {
            if (AppPreferences.getNewUser220Type() == 1
                    || AppPreferences.getNewUser220Type() == 3) {
                return;
            }
        }
        if (ChannelUtils.isChannelRestricted(this)) {
            if (adContainer != null) {
                adContainer.getLayoutParams().height = 0;
                return;
            }
        }
        if (AppPreferences.getSpecialUser(this)) {
            if (adContainer != null) {
                adContainer.getLayoutParams().height = 0;
                return;
            }
        }
        if (adContainer != null) {
            adContainer.getLayoutParams().height = AppUtils.dp2px(this, 50.0f);
        }
        // The auto-changing image is built and added only once. While autoChangeImageView is
        // non-null, later calls do not re-add it.
        if (AppPreferences.getPalmistryPicShow(this)) {
            if (autoChangeImageView == null) {
                autoChangeImageView = new AutoChangeSourceImageView(this);
                autoChangeImageView.i();
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(autoChangeImageView);
                }
            }
        } else {
            hideAdBanner();
            AppUtils.trackEvent("1mshab");
        }
    }

    private void startBrushAnimation() {
        if (findToolLottie == null || brushIV == null) {
            return;
        }
        findToolLottie.setImageResource(R.drawable.icon_tool_find_noad);
        // The drawable is built once and reused, so repeat calls restart the same loop. Each frame
        // lasts 200 ms, so six frames loop every 1200 ms.
        if (animationDrawable == null) {
            animationDrawable = new AnimationDrawable();
            int[] brushDrawables = {
                    R.drawable.tool_brush_act,
                    R.drawable.tool_brush_act1,
                    R.drawable.tool_brush_act2,
                    R.drawable.tool_brush_act3,
                    R.drawable.tool_brush_act4,
                    R.drawable.tool_brush_act5,
                    R.drawable.tool_brush_act6
            };
            // only the first six frames are played
            for (int i = 0; i < 6; i++) {
                Drawable frame = getResources().getDrawable(brushDrawables[i]);
                animationDrawable.addFrame(frame, 200);
            }
            animationDrawable.setOneShot(false);
        }
        brushIV.setBackground(animationDrawable);
        animationDrawable.start();
    }

}
