package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import svg.SvgDocument;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;
import app.prefs.AppPreferences;
import app.prefs.ShareIntents;
import app.prefs.MediaScanner;
import app.prefs.AppUtils;
import app.prefs.GameConfigSpf;

import popup.ToolGiftPopup;

import app.pay2.AdCallback;
import listener.ActionListener;
import callback.EditCallback;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import ads.AdListener;
import ads.AdManager;

import io.reactivex.disposables.Disposable;

import touch.PathTouchListener;

public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, PathTouchListener, AdCallback {
    private static final int GIFT_LEVEL_LOW = 1;
    private static final int DEFAULT_BRUSH_SIZE = 3;
    private TextView titleText;
    private CountDownTimer countDownTimer;
    private Disposable loadTask;
    private TextView counterText;
    private CountDownTimer brushTimer;
    private int animIndex;
    private View overlayView;
    private AnimationDrawable frameAnimation;
    private int totalPaintCount;
    public ShareIntents shareIntents;
    private boolean isAdShown;
    private int paintedCount;
    public RelativeLayout bottomLayout;
    private long giftStartTime;
    private ViewStub hintStub;
    private Snackbar snackbar;
    private boolean rewardShown;
    private SimpleDateFormat dateFormat;
    private int editHintCount;
    private RelativeLayout editStoreLayout;
    private int toolBrushCount;
    private boolean isLocked;
    private Disposable saveTask;
    private boolean enterWithSocial;
    private Disposable timerTask;
    private float scaleFactor;
    private int brushDurationSeconds;
    private String channelCode;
    private float translateFactor;
    private FrameLayout adContainer;
    private String currentMode;
    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean enterWithReward;
    private String channelId;
    private boolean guideShown;
    private boolean colorComplete;
    private ImageView menuIcon;
    private long lastActionTime;
    private boolean loadComplete;
    private boolean audioPlayed;
    private Vibrator vibrator;
    private CircleProgressView progressView;
    private boolean hintPlayed;
    private LottieAnimationView confettiAnimation;
    private boolean isUndoUsed;
    private boolean adEnabled;
    private boolean finishing;
    private boolean firstPicPending;
    private boolean isRemotePic;
    private boolean brushGone;
    private ImageViewToolBrush brushView;
    private boolean hintBlocked;
    private ImageView fillIcon;
    private ImageView giftIcon;
    public PathViewPro pathView;
    private LinearLayout toolLayout;
    private int hintCount;
    public AdapterSelectPaintColor colorAdapter;
    private LottieAnimationView brushAnimation;
    private int brushCount;
    private ArrayList<SvgDocument.PathGroup> pathGroups;
    private boolean isAnimating;
    private boolean hasTintedContent;
    private HashMap<Integer, Integer> colorIndexMap;
    private EditCallback editCallback;
    private BaseColorListView colorListView;
    private boolean isColorTexture;
    private AutoChangeSourceImageView autoChangeImageView;
    private LinearLayoutManager layoutManager;
    private ImageView backButton;
    private TextView hintCountText;
    private String playAnimFile;
    private LinearLayout hintContainer;
    private FloatingScaleView scaleView;
    private RelativeLayout hintLayout;
    private ConstraintLayout loadingView;
    private ConstraintLayout toolPanel;
    private LottieAnimationView completeAnim;
    private ConstraintLayout bannerLayout;
    private ImageView giftIconView;
    private FrameLayout animFrame;
    private TextView brushText;
    private LottieAnimationView audioFinishWaveView;
    private TextView coinTextView;
    private boolean exportAsVideo;
    private TextView countText;
    private ViewStub longPressViewStub;
    private TextView brushCountText;
    private int popupShowCount;
    private TextView hintTextView;
    private ImageView arrowImageView;
    private TextView rewardCountTextView;
    private FragmentContainerView fragmentContainer;
    private ImageView actionImage;
    private boolean colorAnimating;
    private LottieAnimationView bottomAnim;
    private boolean guidePending;
    private LottieAnimationView doneImage;
    private int lastPathId;
    private LottieAnimationView findToolLottie;
    private View.OnLayoutChangeListener toolLayoutListener;
    private View giftTargetView;
    private boolean panelVisible;
    public View contentView;
    private ToolGiftPopup dialogPopup;
    public ViewStub guideStub;
    private ImageView shareCancelImageView;
    private int giftToolType;
    private ToolGuidePopWindow guidePopWindow;
    public ImgInfo imgInfo;
    private int brushConfig;
    public boolean exitBlocked;
    public String imageName;
    private long brushStartTime;
    private PopupWindow popupWindow;
    private MediaScanner paintInfo;
    private ConstraintLayout alternateLayout;
    private ProgressBar loadingBar;
    public boolean editStarted;
    private TextView bottomTextView;
    private TextView loadingText;
    private ImageView undoIcon;
    private ConstraintLayout rewardLayout;
    private TextView progressText;
    private ImageView hintIcon;
    private TextView giftCountText;
    private boolean isSaving;
    private ImageView brushIcon;
    private int selectedPosition;
    private Disposable delayTask;
    private ImageView shareIcon;
    private int lastPosition;
    public boolean isPreview;
    private RewardCategory rewardCategory = RewardCategory.NONE;
    private float canvasWidth = 500.0F;
    private float canvasHeight = 500.0F;
    private long lastClickTime = 0L;
    private boolean pendingFlag = false;

    public static LottieAnimationView getBottomAnim(NewToolPathActivity activity) {
        return activity.bottomAnim;
    }

    private void resetAutoHideTimer(long delay) {
        // Any queued message 172 is dropped first so that an earlier scheduled one does not fire
        // alongside the slide-out started here.
        handler.removeMessages(172);
        slideOutView(adContainer, delay);
    }

    private void sendRefreshMessage() {
        handler.sendEmptyMessage(102);
    }

    private void showLongPressToast() {
        // The preference is written even when the stub is null, so the flag is recorded whether or
        // not the toast appears.
        GameConfigSpf.setLongPressSelColorIndex(1);
        if (longPressViewStub != null) {
            longPressViewStub.inflate();
            // inflate() replaces the stub with its layout, so the toast views can only be found by
            // id after that call.
            View toastLayout = findViewById(R.id.long_press_toast_ll);
            TextView toastTextView = toastLayout.findViewById(R.id.toast_long_press_tv);
            toastTextView.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            fadeIn(toastLayout, 300L);
            // A tap on the toast fades it out.
            toastLayout.setOnClickListener(v -> fadeOutViews(toastLayout, v));
        }
    }

    public static View getGiftTargetView(NewToolPathActivity activity) {
        return activity.giftTargetView;
    }

    private void onPathColorFilled(int selectedIndex, int colorId) {
        // A negative index or color id means nothing was filled, so the adapter is left untouched.
        if (selectedIndex < 0 || colorId < 0) {
            return;
        }
        // The finished color leaves the list first. selectPathItem then works from the same index
        // on the shortened list.
        colorAdapter.remove(selectedIndex);
        // Once every path is painted there is no next color to move to.
        if (paintedCount != totalPaintCount) {
            int nextColorId = selectPathItem(selectedIndex, colorId);
            // -1 from selectPathItem means no next color was found.
            if (nextColorId != -1) {
                // The view and the adapter are only updated when the selection really changes,
                // which avoids redundant redraws and rebinds.
                if (pathView != null && pathView.getSelectPathId() != nextColorId) {
                    pathView.setSelectPathId(nextColorId);
                    pathView.invalidate();
                }
                if (colorAdapter != null && colorAdapter.getSelectedId() != nextColorId) {
                    colorAdapter.setSelectedId(nextColorId);
                    colorAdapter.notifyDataSetChanged();
                }
            }
        }
        // The list's animation flag is cleared on every path that got past the guard, including
        // the one where all colors are done.
        if (colorListView != null) {
            colorListView.setAnimationIng(false);
        }
    }

    private void showLottieView(LottieAnimationView view) {
        // Once finishing is set, no lottie view is started.
        if (finishing) {
            return;
        }
        if (view != null) {
            view.setClickable(true);
            view.setVisibility(View.VISIBLE);
            view.setRenderMode(RenderMode.HARDWARE);
            view.playAnimation();
        }
    }

    public static ConstraintLayout getRewardLayout(NewToolPathActivity activity) {
        return activity.rewardLayout;
    }

    /**
     * The branch is chosen by rewardCategory, which must be set before the rewarded ad is shown.
     * It is reset to NONE at the end so that a later, unrelated reward does not grant the same
     * items again.
     */
    private void onRewardEarned() {
        if (userProperty != null) {
            userProperty.setReward_watched(userProperty.getReward_watched() + 1);
            EventUtils.setUserProperty(this,
                    "reward_watched", userProperty.getReward_watched());
        }
        if (rewardCategory == RewardCategory.PURCHASE_REWARD) {
            dismissPurchasePopup();
            if (appInfo != null) {
                // The pre-increment stores the new total, for example 4 becomes 5. The field only
                // grows when appInfo exists, but addHintCount below runs either way.
                appInfo.setEditHintCount(++editHintCount);
            }
            addHintCount(1);
            showAddHint(1);
        } else if (rewardCategory == RewardCategory.EDIT_COLOR_HINT_LEFT) {
            if (appInfo != null) {
                // The compound assignment updates the field and passes the result, for example 4
                // becomes 6. As above, this happens only when appInfo is non-null.
                appInfo.setEditHintCount(editHintCount += 2);
            }
            addHintCount(2);
            showAddHint(2);
        } else if (rewardCategory == RewardCategory.PAINT_GIFT) {
            logEditEvent(imgInfo,EditEvent.TOOL_GIFT_POP_SHOW);
            // A popup cannot be attached to a finishing or destroyed activity, so the gift popup
            // is skipped in that state.
            if (!isFinishing() && !isDestroyed()) {
                dialogPopup = new ToolGiftPopup(this, giftToolType, brushConfig);
                dialogPopup.show(bottomLayout, new ToolGiftPopup.GiftPopupListener() {
                    private void onGiftDismissed() {
                        startDeferredLoad(NewToolPathActivity.this);
                    }


                    @Override
                    public void onGiftCollected(int toolType, int toolCount) {
                        EventUtils.logEvent(context,
                                "Toolgift_popupget_1", EventUtils.buildEventParams(imgInfo, "tool_kind", "hint", "tool_count", String.valueOf(toolCount)));
                        refreshGiftProgress(NewToolPathActivity.this, toolType, toolCount, false);
                        if (handler != null) {
                            // The configured delay is in seconds, so it is scaled to milliseconds.
                            // For example, 2 gives 2000 ms.
                            handler.postDelayed(() -> onGiftDismissed(), AppPreferences.getShowToolGiftDelay() * 1000);
                        }
                    }

                    @Override
                    public void onGiftDoubled(int toolType, int toolCount) {
                        // This runs on a later user tap, after the reset to NONE. It makes the
                        // next earned reward go to the PAINT_GIFT_DOUBLE branch.
                        setRewardCategory(NewToolPathActivity.this, RewardCategory.PAINT_GIFT_DOUBLE);
                        callLogEditEvent(NewToolPathActivity.this,imgInfo,EditEvent.TOOL_GIFT_DOUBLE_TAP);
                        EventUtils.logRewardRequest(context, "tool_gift");
                        setStatusText(NewToolPathActivity.this, "RC_DOUBLE_GIFT");
                    }
                });
            }
        } else if (rewardCategory == RewardCategory.PAINT_GIFT_DOUBLE) {
            if (dialogPopup != null) {
                EventUtils.logEvent(context,
                        "Toolgift_popupget_2", EventUtils.buildEventParams(imgInfo, "tool_kind", "hint", "tool_count", String.valueOf(dialogPopup.getToolCount()*2)));
                applyToolReward(dialogPopup.getToolType() , dialogPopup.getToolCount(), true);
                if (handler != null) {
                    handler.postDelayed(() -> calculateNextGiftPosition(), AppPreferences.getShowToolGiftDelay() * 1000);
                }
            }
        } else if (rewardCategory == RewardCategory.WATER_MARK) {
            dismissWatermarkPopup();

            if (pathView != null) {
                pathView.setUserSubscription(true);
                pathView.invalidate();
            }
        } else if (rewardCategory == RewardCategory.TOOL_BRUSH) {
            // toolBrushCount only grows when an app info row exists, but addBrushAcquired and the
            // hint display run regardless.
            if (GreenDaoUtils.queryAppInfoBean() != null) {
                toolBrushCount++;
                if (appInfo != null) {
                    appInfo.setToolBrushCount(toolBrushCount);
                }
            }
            addBrushAcquired(1);
            setToolType(3);
            showAddHint(1);
        } else if (rewardCategory == RewardCategory.EDIT_COLOR_HINT_TOP) {
            if (appInfo != null) {
                appInfo.setEditHintCount(++editHintCount);
            }
            addHintCount(1);
            showAddHint(1);
        } else if (rewardCategory == RewardCategory.EDIT_COLOR_HINT_POPUP) {
            if (appInfo != null) {
                appInfo.setEditHintCount(editHintCount += 3);
            }
            addHintCount(3);
            showAddHint(3);
        }
        // This reset also runs when no branch matched.
        rewardCategory = RewardCategory.NONE;
    }

    private Bitmap captureColoringBitmap(Boolean v) throws Exception {
        return pathView.renderBitmap(pathView.getRenderScale());
    }

    private void playGiftAnimation(int position) {
        logEditEvent(imgInfo,EditEvent.TOOL_GIFT_SHOW);
        int[] colorArray = new int[2];
        if (colorAdapter != null) {
            // When no view comes back for this position, nothing is animated or logged beyond the
            // TOOL_GIFT_SHOW event above.
            ImageView imageView3 = (LottieAnimationView) colorAdapter.getViewByPosition(colorListView, position, R.id.star_lottie);
            if (imageView3!=null) {
                imageView3.getLocationInWindow(colorArray);
                bottomAnim.setVisibility(View.VISIBLE);
                // The star starts at the list item's own window position.
                bottomAnim.setX(colorArray[0]);
                bottomAnim.setY(colorArray[1]);
                bottomAnim.setAnimation("lottie_gift_star.json");
                bottomAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                    private void showGiftCounter() {
                        getGiftTargetView(NewToolPathActivity.this).setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        getGiftTargetView(NewToolPathActivity.this).getLocationInWindow(location);
                        getRewardLayout(NewToolPathActivity.this).setVisibility(View.VISIBLE);
                        getGiftCountText(NewToolPathActivity.this).setText(String.format("+%s", getGiftToolCount(NewToolPathActivity.this)));
                        getGiftOpenLottie(NewToolPathActivity.this).setAnimation(getInAnimationFile(NewToolPathActivity.this));
                        getGiftOpenLottie(NewToolPathActivity.this).e(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                int[] location = new int[2];
                                getHintButtonLottie(NewToolPathActivity.this).getLocationInWindow(location);
                                location[0] += getHintButtonLottie(NewToolPathActivity.this).getWidth() / 2;
                                location[1] += getHintButtonLottie(NewToolPathActivity.this).getWidth() / 2;
                                int[] location2 = new int[2];
                                getGiftTargetView(NewToolPathActivity.this).getLocationInWindow(location2);
                                location2[0] += getGiftTargetView(NewToolPathActivity.this).getWidth() / 2;
                                location2[1] += getGiftTargetView(NewToolPathActivity.this).getWidth() / 2;
                                // The reward layout travels from the gift target's center to the
                                // hint button's center. For example, a hint center of (900, 1700)
                                // and a target center of (540, 800) give a move of (360, 900),
                                // shrinking to 70% on the way.
                                PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("translationX", 0.0f, location[0] - location2[0]);
                                PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat("translationY", 0.0f, location[1] - location2[1]);
                                PropertyValuesHolder valuesHolder3 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
                                PropertyValuesHolder valuesHolder4 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
                                if (getRewardLayout(NewToolPathActivity.this) != null) {
                                    ObjectAnimator firstAnimator = ObjectAnimator.ofPropertyValuesHolder(getRewardLayout(NewToolPathActivity.this), valuesHolder1, valuesHolder2, valuesHolder3, valuesHolder4);
                                    firstAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            setBooleanState(NewToolPathActivity.this,true);
                                        }
                                    });
                                    firstAnimator.setDuration(300L);
                                    firstAnimator.start();
                                }
                            }
                        });
                        getGiftOpenLottie(NewToolPathActivity.this).B();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The star is 52.8 dp square, about 158 px at density 3. Half of it is
                        // subtracted so that the star's center, not its corner, lands at half of
                        // the two values. For example, 1080 and 1920 give a translation of (461,
                        // 881).
                        int size = AppUtils.dp2px(AppUtils.getContext(), 52.8f);
                        int i = getPendingTickCount(NewToolPathActivity.this) / 2;
                        int i2 = size / 2;
                        int height2 = getElapsedSeconds(NewToolPathActivity.this) / 2 - i2;
                        getBottomAnim(NewToolPathActivity.this).animate().translationX((float) (i - i2)).translationY((float) height2).setDuration(450L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                getBottomAnim(NewToolPathActivity.this).removeAllAnimatorListeners();
                                getBottomAnim(NewToolPathActivity.this).clearAnimation();
                                getBottomAnim(NewToolPathActivity.this).setVisibility(View.GONE);
                            }
                        }).start();
                        // The counter appears 300 ms into the 450 ms move, so the two overlap.
                        handler.postDelayed(() -> showGiftCounter(), 300L);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (colorAdapter != null) {
                            // The item is rebound as the star leaves it, and the list's animation
                            // flag is cleared at the same moment.
                            colorAdapter.notifyItemChanged(position);
                        }
                        getColorListView(NewToolPathActivity.this).setAnimationIng(false);

                    }
                });
                bottomAnim.playAnimation();
            }
        }
    }

    public static int getGiftToolCount(NewToolPathActivity activity) {
        return activity.brushConfig;
    }

    private void animateHideTopViews(View bottomLayout2, View bottomLayout, View bottomView2, LinearLayout toolLayout, LottieAnimationView audioFinishWaveView) {
        // If the hint layout is already gone, the svg is loaded straight away and startEditor is
        // not called from here.
        if (hintLayout.getVisibility() == View.GONE) {
            loadSvgFromInfo(imgInfo);
            return;
        }
        PropertyValuesHolder alpha0 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder uy100 = PropertyValuesHolder.ofFloat("translationY", 0.0f, -100f);
        // The hint layout only fades out. It is set to GONE once the fade ends, so later calls
        // take the early return above.
        ObjectAnimator contaier = ObjectAnimator.ofPropertyValuesHolder(hintLayout, alpha0);
        contaier.setDuration(500L);

        contaier.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getTopLayout(NewToolPathActivity.this).setVisibility(View.GONE);
            }
        });

        ObjectAnimator topTv = null;
        // bottomLayout2 is animated only when there is tinted content. Otherwise the set is built
        // without it.
        if (hasTintedContent) {
            topTv = ObjectAnimator.ofPropertyValuesHolder(bottomLayout2, alpha0, uy100);
            topTv.setDuration(500L);
        }
        ObjectAnimator bottomNum = ObjectAnimator.ofPropertyValuesHolder(toolLayout, alpha0, uy100);
        bottomNum.setDuration(500L);
        ObjectAnimator bottomTv = ObjectAnimator.ofPropertyValuesHolder(bottomView2, alpha0, uy100);
        bottomTv.setDuration(500L);

        // This local shadows the bottomAnim field. The field is untouched here, and the listener
        // below belongs to this local animator.
        ObjectAnimator bottomAnim = ObjectAnimator.ofPropertyValuesHolder(bottomLayout, alpha0, uy100);
        bottomAnim.setDuration(500L);
        bottomAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                audioFinishWaveView.cancelAnimation();
            }
        });

        AnimatorSet set = new AnimatorSet();
        if (topTv == null) {
            // AnimatorSet.Builder ties every before() call to the anchor passed to play(), so
            // bottomTv, bottomAnim and contaier all start together once bottomNum ends. They do
            // not run one after another. Each lasts 500 ms, so the whole set takes about 1000 ms.
            set.play(bottomNum).before(bottomTv).before(bottomAnim).before(contaier);
        } else {
            set.play(bottomNum).with(topTv).before(bottomTv).before(bottomAnim).before(contaier);
        }
        set.start();
        // The end listener is attached after start(). It still fires, because the set only ends on
        // a later frame, and startEditor runs only after every part of the set has finished.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startEditor(NewToolPathActivity.this, imgInfo);
            }
        });
    }

    private void showRewardVideoAd(String toolKind) {
        // Rapid repeat taps are ignored before any event is reported.
        if (AppUtils.isFastClick()) return;
        AppUtils.reportEvent("60n4bm");
        // Without a ready ad, a toast is shown and the reward flow never starts.
        if (AdManager.isAdReady(this)) {
            AdManager.showAd(this, AdType.REWARD_VIDEO,toolKind);
        } else {
            AppUtils.showToast(getString(R.string.light_text));
        }
    }

    public static TextView getGiftCountText(NewToolPathActivity activity) {
        return activity.giftCountText;
    }

    private RelativeLayout createShareBubble(PointF position, Drawable buttonIcon, Drawable bubbleIcon, int index, String shareUrl, int layoutIndex) {
        RelativeLayout shareContainer = new RelativeLayout(this);
        // The container takes the button drawable's intrinsic size.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(buttonIcon.getIntrinsicWidth(), buttonIcon.getIntrinsicHeight());
        containerParams.leftMargin = (int) position.x;
        // Bubbles stack upward, one button height per index. For example, y = 800, height = 120
        // and index = 2 give a top margin of 560.
        containerParams.topMargin = (int) position.y - index * buttonIcon.getIntrinsicHeight();
        shareContainer.setLayoutParams(containerParams);
        ImageView backgroundImage = new ImageView(this);
        backgroundImage.setImageDrawable(buttonIcon);
        shareContainer.addView(backgroundImage);
        ImageView bubbleImage = new ImageView(this);
        bubbleImage.setImageDrawable(bubbleIcon);
        shareContainer.addView(bubbleImage);
        ImageView shareButton = new ImageView(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonIcon.getIntrinsicWidth(), buttonIcon.getIntrinsicHeight());
        // The share button is added last and centered, so it is drawn above the two image layers.
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shareButton.setLayoutParams(buttonParams);
        shareContainer.addView(shareButton);
        setupVoiceButton("share", shareButton, shareUrl, shareContainer, layoutIndex);
        return shareContainer;
    }

    private void startFlashLottie() {
        audioFinishWaveView.playAnimation();
        audioFinishWaveView.addAnimatorListener(new AnimatorListenerAdapter() {
            private void restartWave() {
                getRewardAnimation(NewToolPathActivity.this).B();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // While the hint state is showing, no restart is scheduled.
                if (isHintShowingState(NewToolPathActivity.this)) {
                    getRewardAnimation(NewToolPathActivity.this).C();
                } else {
                    // The wait is 3000 ms minus the animation's duration, so restarts fall about 3
                    // s apart from start to start. For example, a duration of 1200 ms waits 1800
                    // ms. A duration over 3000 ms gives a negative delay, which Handler treats as
                    // zero.
                    handler.postDelayed(() -> restartWave(), 3000L - getRewardAnimation(NewToolPathActivity.this).getDuration());
                }
            }
        });
    }
}
