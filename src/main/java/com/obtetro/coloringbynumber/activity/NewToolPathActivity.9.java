package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdListener;
import ads.AdManager;

import listener.ActionListener;
import app.pay2.AdCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.AutoChangeSourceImageView;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.CircleProgressView;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

import pay.PayCallback;

import popup.EditPopupWindow;

import svg.SvgDocument;
import svg.SvgPath;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.CountPrefs;
import app.prefs.LogUtils;

public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, PayCallback, AdCallback {

    private CountDownTimer brushTimer;
    private io.reactivex.disposables.Disposable pendingDisposable;
    private CountDownTimer countDownTimer;
    private int totalPaintCount;
    private int paintedCount;
    public RelativeLayout bottomLayout;
    private long startTime;
    private ViewStub tipViewStub;
    private Snackbar snackbar;
    private boolean isLoaded;
    private int editHintCount;
    private boolean isNewUserSession;
    private io.reactivex.disposables.Disposable adLoaderA;
    private boolean isAnimating;
    private int brushDurationSeconds;
    private float scaleFactor;
    private FrameLayout adContainer;
    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean hintPlayed;
    private ImageView giftIconView;
    private boolean hintBlocked;
    private Vibrator vibrator;
    private CircleProgressView progressView;
    private LottieAnimationView doneImage;
    private boolean pendingFlag;
    private boolean finishing;
    private boolean brushResumePending;
    private ImageViewToolBrush brushView;
    private ImageView backButton;
    public PathViewPro pathView;
    private LinearLayout toolLayout;
    private int viewWidth;
    public AdapterSelectPaintColor colorAdapter;
    private LottieAnimationView completeAnim;
    private int viewHeight;
    private ArrayList<SvgDocument.BlockEntry> colorList;
    private boolean hasTintedContent;
    private BaseColorListView colorListView;
    private boolean firstPicPending;
    private AutoChangeSourceImageView autoChangeImageView;
    private ImageView actionImage;
    private FloatingScaleView scaleView;
    private RelativeLayout hintLayout;
    private ConstraintLayout toolLayout2;
    private LottieAnimationView findToolLottie;
    private ImageView arcBottomBgIv;
    private FrameLayout animFrame;
    private TextView counterText;
    private TextView brushCountText;
    private TextView countText2;
    private int selectedToolType;
    private ImageView giftIcon;
    private ImageView hintImage;
    private boolean colorComplete;
    private LottieAnimationView bottomAnim;
    private boolean animatingColor;
    private LottieAnimationView guideAnim;
    private int animIndex;
    private View.OnLayoutChangeListener layoutChangeListener2;
    private EditPopupWindow dialogPopup;
    public ViewStub guideStub;
    public ImgInfo imgInfo;
    public boolean exportAsVideo;
    private PopupWindow popupWindow;
    private ConstraintLayout bannerLayout;
    public boolean exitBlocked;
    private TextView coinTextView;
    private ConstraintLayout giftMoveLayout;
    private TextView hintCountText;
    private io.reactivex.disposables.Disposable colorPathAnimator;
    public boolean isLocked;
    /**
     * Only the ratio canvasHeight/canvasWidth is used when fitting. The 500 × 500 defaults give a
     * ratio of 1.
     */
    private float canvasWidth = 500.0F;
    private float canvasHeight = 500.0F;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Checks run in priority order: a running animation
        // blocks it, then the base class, then an open message dialog, which is kept open.
        // Purchase and week card popups are dismissed, and only then does the popup or exit step
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAnimating) {
                return true;
            }
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
            if (messageDialog != null && messageDialog.isShowing()) {
                return true;
            }
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
                return true;
            }
            if (weekCardPopup != null && weekCardPopup.isShowing()) {
                weekCardPopup.dismiss();
                return true;
            }
            // While exit is blocked or the screen is locked, back does nothing at all.
            if (!this.exitBlocked && !this.isLocked) {
                if (this.popupWindow != null && this.popupWindow.isShowing()) {
                    this.popupWindow.dismiss();
                    return true;
                }
                prepareExit(true);
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (pathView != null) pathView.releaseCache();
    }

    @Override
    public void onDestroy() {
        // Timers and the path animator are cancelled and nulled before the path view is released,
        // so no pending tick touches released views. super.onDestroy runs last.
        AdManager.destroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (this.dialogPopup != null) {
            this.dialogPopup.dismiss();
        }
        if (this.brushTimer != null) {
            this.brushTimer.cancel();
            this.brushTimer = null;
        }
        if (this.autoChangeImageView != null) {
            this.autoChangeImageView.release();
        }
        if (this.colorPathAnimator != null) {
            this.colorPathAnimator.dispose();
            this.colorPathAnimator = null;
        }
        if (pathView != null) {
            pathView.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.brushTimer != null) {
            pathView.pauseTool();
            // The running brush timer is cancelled here and rebuilt in onResume from the brush's
            // current sweep ratio. isAnimating is cleared so the back key is not swallowed while
            // paused.
            this.brushResumePending = true;
            this.isAnimating = false;
            this.brushTimer.cancel();
            this.brushTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                String str = permissions[i];
                if (str.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A result of 0 means the permission was granted. The share path is chosen by
                    // exportAsVideo.
                    if (grantResults[i] == 0) {
                        if (this.exportAsVideo) {
                            handleShareClick();
                        } else {
                            onShareClick();
                        }
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        // The settings snackbar appears only when the system will no longer show
                        // the prompt. It is built once and reused on later denials.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (this.snackbar == null) {
                                // Duration 0 is Snackbar.LENGTH_LONG.
                                this.snackbar = Snackbar.make(this.bottomLayout, com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.save_permission, 0);
                                this.snackbar.setAction(com.calvofen.by.number.paint.ly.pixel.art.cn.R.string.share_setting, view -> openAppSettings(view));
                            }
                            this.snackbar.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        PaintByNumberApplication.startupChecked = true;
        // onResume always sets pendingFlag, so onStop reloads the path view after any resume while
        // the flag is still set.
        this.pendingFlag = true;
        if (this.brushResumePending) {
            splashAllowed = true;
            this.brushResumePending = false;
            // The timer is rebuilt for the time left, not the full duration: sweep ratio ×
            // brushDurationSeconds × 1000 ms, ticking every 50 ms. For example, a ratio of 0.5
            // with 10 seconds resumes with 5000 ms.
            this.brushTimer = new CountDownTimer((long) (this.brushView.getSweepAngleRatio() * this.brushDurationSeconds * 1000.0F), 50L) {
                @Override
                public void onFinish() {
                    // When the timer finishes, the sweep is reset to 1.0 and the reward button is
                    // hidden.
                    getBrushTool(NewToolPathActivity.this).setSweepAngle(1.0f);
                    NewToolPathActivity.setRewardButtonVisible(NewToolPathActivity.this, false);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The sweep follows the remaining milliseconds divided by getCurrentStep(...)
                    // × 1000, so it shrinks toward zero as the timer runs out.
                    getBrushTool(NewToolPathActivity.this).setSweepAngle(((float) millisUntilFinished) / (NewToolPathActivity.getCurrentStep(NewToolPathActivity.this) * 1000));
                }
            };
            if (this.findToolLottie != null) {
                this.findToolLottie.setImageResource(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.icon_tool_find_noad);
            }
            if (this.pathView != null) {
                this.pathView.setLockCanvas(true);
                this.pathView.resumeTool();
            }
            this.isAnimating = true;
            this.brushTimer.start();
        }
        // super.onResume runs last, after the brush timer and canvas lock are restored.
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.pendingFlag) {
            loadPathViewThen(null);
        }
    }

    @Override
    public void onColorFilled(int color) {
        // Counts are rebuilt from the paths rather than incremented. The filled colour's entries
        // are zeroed first, so repeated calls do not double count. paintedCount covers painted
        // paths of every colour.
        this.paintedCount = 0;
        this.colorComplete = false;
        if (pathView.getSvgEntity() != null && this.colorList != null && this.colorListView != null && this.colorAdapter != null) {
            for (int i = 0; i < this.colorList.size(); i++) {
                if (this.colorList.get(i).getColorIndex() == color) {
                    this.colorList.get(i).setPaintedCount(0);
                }
            }
            int index = -1;
            this.paintedCount = 0;
            int i = 0;
            while (i < pathView.getSvgEntity().getPaths().size()) {
                SvgPath svgPath = (SvgPath) pathView.getSvgEntity().getPaths().get(i);
                if (svgPath != null && svgPath.isPainted()) {
                    this.paintedCount++;
                    if (svgPath.getColorIndex() == color && this.colorList != null) {
                        for (int j = 0; j < this.colorList.size(); j++) {
                            SvgDocument.BlockEntry colorEntry = this.colorList.get(j);
                            if (colorEntry.getColorIndex() == svgPath.getColorIndex()) {
                                colorEntry.setPaintedCount(colorEntry.getPaintedCount() + 1);
                                if (colorEntry.getTotalCount() == colorEntry.getPaintedCount()) {
                                    this.colorComplete = true;
                                }
                                index = j;
                            }
                        }
                    }
                }
                i++;
            }
            // index is the last colour entry matching a painted path of this colour. It stays -1
            // when no such path is painted, and then nothing in the list is refreshed.
            if (index >= 0 && this.colorList.size() > index) {
                // A finished, removable colour is animated out only when it is not the last entry.
                // The scroll brings it on screen, and the layout listener continues the removal
                // once the list has laid out.
                if (this.colorList.size() != 1 && this.colorList.get(index).isRemovable() && colorList.get(index).getPaintedCount() == colorList.get(index).getTotalCount()) {
                    this.colorListView.setAnimationIng(true);
                    this.animatingColor = true;
                    this.animIndex = index;
                    this.layoutChangeListener2 = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                    this.colorListView.addOnLayoutChangeListener(this.layoutChangeListener2);
                    this.colorAdapter.setAnimEnabled(false);
                    this.colorListView.scrollToPosition(index);
                } else {
                    resetTimerCount();
                    updatePaintProgress();
                    this.colorAdapter.notifyItemChanged(index);
                    RecyclerView.ItemAnimator itemAnimator = this.colorListView.getItemAnimator();
                    if (itemAnimator != null) {
                        // The completion check waits for the item animator's change duration so it
                        // runs after the item's change animation.
                        this.handler.postDelayed(() -> checkPathCompletion(), itemAnimator.getChangeDuration());
                    }
                }
            }
        }
    }

    // Scales and centers the picture in the space between the top bar and the color list.
    public void fitPathToView() {
        // With no children the list's height is not final yet, so the fit is retried after the
        // next layout pass.
        if (this.colorListView.getChildCount() == 0) {
            this.colorListView.post(this::fitPathToView);
            return;
        }
        int top = this.backButton.getHeight() + AppUtils.dp2px(context, 16.0f);
        int bottom = 0;
        if (this.adContainer != null) {
            bottom = this.adContainer.getHeight();
        }
        int bottom2 = this.colorListView.getPaddingBottom() + this.colorListView.getHeight() + bottom;
        float marginPx = (float) AppUtils.dp2px(context, 10.0f);
        float containerHeight = (float) (this.viewHeight - top - bottom2);
        float containerWidth = ((float) this.viewWidth) - (marginPx * 2.0f);
        float f = this.pathView.svgSize;
        // The scale fits the square svgSize into whichever side is tighter. Example: container
        // 1040 × 1200 and svgSize 1000 give scale min(1.04, 1.2) = 1.04.
        float scale = Math.min(containerWidth / f, containerHeight / f);
        float w = this.canvasHeight;
        // The vertical offset centres the drawn height (svgSize × scale ×
        // canvasHeight/canvasWidth) in the container. With the example above and a 1:1 canvas, the
        // offset is top + (1200 − 1040) / 2 = top + 80.
        pathView.initLayout(this.viewWidth, this.viewHeight, w / this.canvasWidth, scale, marginPx, ((float) top) + ((containerHeight - f * scale * w / this.canvasWidth) / 2.0f), containerWidth, containerHeight);
    }

    @Override
    public int getLayoutResId() {
        return com.calvofen.by.number.paint.ly.pixel.art.cn.R.layout.activity_edit;
    }

    public void selectDisLike() {
        releaseAdContainer();
    }

    public void finishPicture(long delay) {
        this.isAnimating = false;
        this.finishing = true;
        if (this.adLoaderA != null) {
            this.adLoaderA.dispose();
        }
        // This block runs only on the first picture ever finished, because the flag is set before
        // anything else in it.
        if (!AppPreferences.getIsFirstFinish(this)) {
            AppPreferences.setIsFirstFinish(this, true);
            if ((this.isNewUserSession && AppPreferences.getNewUser220Type() == 1) || AppPreferences.getNewUser220Type() == 3) {
                EventUtils.logEvent(this, "newuser_period_done");
            }
            if (ChannelUtils.isOtherChannel(this)) {
                AppPreferences.setShowRateUsWindow(this, true);
            }
            AppUtils.trackEvent("3irac8");
        }
        if (this.giftIconView != null) {
            this.giftIconView.setVisibility(View.GONE);
        }
        if (this.doneImage != null) {
            this.doneImage.setVisibility(View.GONE);
        }
        if (this.completeAnim != null) {
            this.completeAnim.pauseAnimation();
        }
        findViewById(com.calvofen.by.number.paint.ly.pixel.art.cn.R.id.bg_bottom_white).setVisibility(View.GONE);
        hideViews(this.countText2, this.bottomAnim, this.bannerLayout, this.giftMoveLayout, this.scaleView, this.colorListView, this.arcBottomBgIv, this.progressView, this.toolLayout2, this.toolLayout, this.actionImage);
        if (this.rootLayout != null) {
            this.rootLayout.setVisibility(View.GONE);
        }
        if (this.firstPicPending && !isFirstTime()) {
            if (pathView != null && !pathView.hasBeenFinished()) {
                // Progress is painted over total as a percentage, for example 45 of 60 paths gives
                // 75. Duration is elapsed milliseconds over 1000, rounded, so 90,400 ms gives 90.
                EventUtils.logEventWithParams(this, "firstpic_done", EventUtils.buildPicParams(this.imgInfo, "play_duration", Math.round((System.currentTimeMillis() - this.startTime) / 1000.0F), "pic_progress", Math.round(((float) this.paintedCount) / this.totalPaintCount * 100.0F)));
            }
        }
        if (this.isLoaded) {
            if (pathView != null) {
                logEditEvent(this.imgInfo, EditEvent.FINISH_PIC);
            }

            EventUtils.logPicFinishDuration(Math.round((System.currentTimeMillis() - this.startTime) / 1000.0F), this.imgInfo.getEnterLocation());
            // Finish counters are bumped only for a loaded picture with a user property present.
            if (userProperty != null) {
                CountPrefs.setTemplateFinishedCount(CountPrefs.getTemplateFinishedCount() + 1);
                userProperty.setPic_finished(userProperty.getPic_finished() + 1);
                EventUtils.setUserProperty(this, "pic_finished", userProperty.getPic_finished());
                EventUtils.reportPicFinishedCount(userProperty.getPic_finished());
                EventUtils.reportFinish();
            }
            if (AppPreferences.getBestWeekWindow() && AppPreferences.getBestWeekWindowFinish()) {
                AppPreferences.setBestWeekWindowFinish(false);
                EventBus.getDefault().post(new MessageEvent<>(1005, "popview_2"));
            }
        }
        if (appInfo != null) {
            appInfo.setFinishTemplatePaintCount(appInfo.getFinishTemplatePaintCount() + 1);
        }
        resetAutoHideTimer(delay);
        if (pathView != null) {
            // The canvas is locked and marked finished before the finish animation starts, so no
            // further taps paint it.
            pathView.setLockCanvas(true);
            pathView.setIsFinish(true);
        }
        // The tinted finish runs only when there is tinted content and the delay is exactly 1000
        // ms. Any other combination plays the plain finish animation and sends the delayed message
        // instead.
        if (!this.hasTintedContent || delay != 1000L) {
            if (pathView != null) {
                pathView.playFinishAnim(delay, false);
            }
            sendDelayedMessage(delay);
            return;
        }
        hideViews(this.backButton);
        hideViews(this.giftIcon);
        if (pathView != null) {
            pathView.playFinishAnim(delay, true);
        }
        showViewWithAnimation(this.animFrame, delay);
        this.handler.postDelayed(() -> startDelayedAnimation(), delay);
    }

    @Override
    public void onPayCallback(int resultCode) {
        // Result 0 is success and 2 is cancel. Every other code is logged as a failure.
        switch (resultCode) {
            case 0:
                LogUtils.log("CJY==", "支付成功");
                // The price is cast to int, so any fractional part is dropped before it is added
                // to total spend.
                AppPreferences.setUserTotalSpend(this, AppPreferences.getUserTotalSpend(this) + (int) currentPurchase.getPurchaseRealPrice());

                AppUtils.reportPurchase(this, currentPurchase);

                EventUtils.logPurchaseEvent(this, "purchase_success", currentPurchase);
                handlePurchaseResult(currentPurchase);
                break;
            case 2:
                EventUtils.logPurchaseEvent(this, "purchase_cancel", currentPurchase);
                break;
            default:
                EventUtils.logPurchaseEvent(this, "purchase_failed", currentPurchase);
        }
    }

    public void playHintAnim(String eventType, int repeatCount) {
        LogUtils.log("CJY==edit Hint Tool", "onAnimTrigger==" + eventType + "==" + this.hintPlayed);
        if (this.findToolLottie == null) {
            return;
        }
        // Events other than "color" play the hint only while editHintCount is 0.
        if (!"color".equalsIgnoreCase(eventType) && this.editHintCount != 0) {
            return;
        }
        // hintPlayed is set before the animation starts, so later calls return early while it
        // stays set.
        if (this.hintPlayed) {
            return;
        }
        this.hintPlayed = true;
        this.findToolLottie.setRepeatCount(repeatCount);
        this.findToolLottie.removeAllAnimatorListeners();
        this.findToolLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NewToolPathActivity.setSwitchingMode(NewToolPathActivity.this, false);
            }
        });
        this.findToolLottie.playAnimation();
    }

    @Override
    public void onAudioBubble(PointF point) {
        // Bubbles are skipped while hints are blocked or when there is no anchor point.
        if (this.hintBlocked) {
            return;
        }
        if (point == null) {
            return;
        }

        // first audio clip
        if (!TextUtils.isEmpty(this.imgInfo.getAudio1())) {
            Drawable audioDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.share_audio);
            Drawable iconDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.icon_1);
            this.bottomLayout.addView(createShareBubble(point, audioDrawable, iconDrawable, 2, getAudioByIndex(this.imgInfo, 0), 1));
        }

        // second audio clip
        if (!TextUtils.isEmpty(this.imgInfo.getAudio2())) {
            Drawable audioDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.share_audio);
            Drawable iconDrawable = getResources().getDrawable(com.calvofen.by.number.paint.ly.pixel.art.cn.R.drawable.icon_2);
            RelativeLayout bubble2 = createShareBubble(point, audioDrawable, iconDrawable, 1, getAudioByIndex(this.imgInfo, 1), 2);
            this.bottomLayout.addView(bubble2);
        }
    }

    private void onNoOp() {
    }

    public void showBottomViews(LinearLayout toolView, View overlayView, AutofitTextView titleView, TextView counterView, LottieAnimationView animationView, View actionView) {
        setupToolAnimation(toolView, overlayView, titleView, counterView, animationView, actionView);
    }

}
