package com.obtetro.coloringbynumber.activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import svg.SvgDocument;
import svg.SvgPath;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.appEnum.EditEvent;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.BaseColorListView;
import com.obtetro.coloringbynumber.view.ImageViewToolBrush;
import com.obtetro.coloringbynumber.view.PathViewPro;
import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.SvgParser;
import app.prefs.LogUtils;

import popup.DialogPopup;

import app.pay2.AdCallback;
import listener.ActionListener;
import callback.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;

import purchase.PurchaseListener;

import ads.AdListener;
import ads.AdManager;

/**
 * Coloring screen that tracks painted paths per colour and also receives ad, purchase and action
 * callbacks.
 */
public class NewToolPathActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener, PurchaseListener, AdCallback {

    private CountDownTimer brushTimer;
    private AnimationDrawable animationDrawable;
    private int totalPaintCount;
    private int paintedCount;
    public RelativeLayout bottomLayout;
    private Snackbar snackbar;
    private boolean isLoaded;
    private int editHintCount;
    private int toolBrushCount;
    private io.reactivex.disposables.Disposable adLoaderA;
    private boolean autoHintEnabled;
    private float brushSweepAngle;
    private int brushDurationSeconds;
    private FrameLayout adContainer;
    private View.OnLayoutChangeListener layoutChangeListener;
    private boolean hintPlayed;
    private boolean isAdShown;
    private Vibrator vibrator;
    private ImageViewToolBrush brushView;
    private boolean adsRemoved;
    private ImageView removeAdIv;
    public PathViewPro pathView;
    private int iconWidth;
    public AdapterSelectPaintColor colorAdapter;
    private LottieAnimationView removeAdAnim;
    private int iconHeight;
    private ArrayList<SvgDocument.BlockEntry> colorList;
    private boolean hasTintedContent;
    private DialogHelper dialogHelper;
    private BaseColorListView colorListView;
    private ConstraintLayout toolLayout;
    private ImageView editStoreIv;
    private TextView hintText;
    private TextView brushCountText;
    private TextView undoCountText;
    private TextView titleText;
    private int brushCount;
    private TextView bottomTextView;
    private FragmentContainerView fragmentContainer;
    private ImageView arrowImageView;
    private boolean colorComplete;
    private LottieAnimationView completeAnim;
    private LottieAnimationView brushAnimation;
    private LottieAnimationView confettiAnimation;
    private View.OnLayoutChangeListener layoutChangeListener2;
    private View overlayView;
    private DialogPopup dialogPopup;
    private int elapsedSeconds;
    private ToolGuidePopWindow guidePopWindow;
    public ImgInfo imgInfo;
    private int lastPathId;
    public boolean exportAsVideo;
    public String imageName;
    private long giftStartTime;
    private PopupWindow popupWindow;
    private ProgressBar loadingBar;
    private TextView counterText;
    private TextView hintCountText;
    private TextView timerText;
    private boolean animatingFlag;
    private int giftCount;
    private io.reactivex.disposables.Disposable colorPathAnimator;
    private int hintConfig;
    public boolean isLocked;
    private RewardCategory rewardCategory = RewardCategory.NONE;
    private float lastTouchX = 500.0F;
    private float lastTouchY = 500.0F;
    private boolean weeksCardPurchased = false;

    private void handlePurchaseSuccess(PurchaseBean bean) {
        if (bean == null) {
            return;
        }
        String purchaseSku = bean.getPurchaseSku();
        switch (purchaseSku) {
            case "hint_500_noAd":
            case "test_hint_80_noAd":
            case "hint_80_noAd":
            case "a_hint_80_noAd":
            case "test_hint_10":
            case "a_hint_10":
            case "a_hint_200_noAd":
            case "hint_10":
            case "hint_200_noAd":
            case "discount_gift_new_tool":
            case "a_hint_500_noAd":
                // Every hint-granting branch follows the same order: add to the in-memory count,
                // mirror it into appInfo if present, persist, refresh the counter, then animate.
                // The amount comes from currentPurchase, not from bean.
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            case "first_purchase_430":
            case "first_purchase_new_tool":
                // This first-purchase variant also records the no-ad purchase and releases the ad
                // container. The plain first_purchase SKUs below do neither.
                adsRemoved = true;
                AppPreferences.setFirstPurchaseAvailable(this, false);
                AppPreferences.setNoAdPurchased(this, true);
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                releaseAdContainer();
                hideNoAdEntry(removeAdIv, removeAdAnim);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            case "a_noAd":
            case "test_noad":
            case "noAd":
                adsRemoved = true;
                AppPreferences.setNoAdPurchased(this, true);
                releaseAdContainer();
                hideNoAdEntry(removeAdIv, removeAdAnim);
                break;
            case "test_first_purchase":
            case "a_first_purchase":
            case "first_purchase":
                adsRemoved = true;
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                AppPreferences.setFirstPurchaseAvailable(this, false);
                hideNoAdEntry(removeAdIv, removeAdAnim);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            case "weeks_card":
                // A weeks card bought while one is active only adds 7 days. weeksCardPurchased
                // stays false, so the store popup is not dismissed below and the generic tooltip
                // is shown instead of the reward dialog.
                if (AppPreferences.isWeeksCardActive(this)) {
                    AppPreferences.setWeeksCardDays(this, AppPreferences.getWeeksCardDays(this) + 7);
                    break;
                }
                weeksCardPurchased = true;
                long startTime = AppPreferences.getWeeksCardStartTime(this);
                // An existing start time is kept. The current time is used only when none was
                // stored, which is read as 0.
                AppPreferences.setWeeksCardStartTime(this, startTime == 0L ? System.currentTimeMillis() : startTime);
                AppPreferences.setWeeksCardActive(this, true);
                AppPreferences.setWeeksCardDays(this, 7);
                break;
            case "one_gift":
                AppPreferences.setOneGiftPurchased(this, true);
                editHintCount += currentPurchase.getHintCount();
                if (appInfo != null) {
                    appInfo.setEditHintCount(editHintCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                updateHintCount(editHintCount);
                showHintRewardAnim(currentPurchase.getHintCount());
                break;
            default:
                break;
        }
        // Every SKU except weeks_card closes the store popup, including unknown SKUs that fell to
        // default.
        if (!bean.getPurchaseSku().equals("weeks_card")) {
            if (storePopup != null && storePopup.isShowing()) {
                storePopup.dismiss();
            }
        }
        if (weeksCardPurchased) {
            if (storePopup != null && storePopup.isShowing()) {
                storePopup.dismiss();
            }
            weeksCardPurchased = false;
            // The hint count is split over the 7 days of the card: 70 hints gives 10.
            showWeeksCardRewardDialog(bottomLayout, this, bean.getHintCount() / 7);
        } else if (bean.getPurchaseSku().equals("one_gift")) {
            showTooltips(getString(R.string.purchase_reward_content, Integer.valueOf(bean.getHintCount())));
        } else {
            showTooltips(getString(R.string.string_23));
        }
    }

    /**
     * An equal painted and total count finishes the picture after 1000 ms. Otherwise the next hint
     * is shown only when auto hint is on and colorComplete is false.
     */
    private void checkPaintComplete() {
        if (paintedCount == totalPaintCount) {
            showCompleteView(true);
            finishPicture(1000L);
        } else if (!colorComplete && autoHintEnabled) {
            if (pathView != null) {
                pathView.showNextHint();
            }
        }
    }

    public static int getIconWidth(NewToolPathActivity activity) {
        return activity.iconWidth;
    }

    public static int getIconHeight(NewToolPathActivity activity) {
        return activity.iconHeight;
    }

    /**
     * Returns the assigned value so the call can be used inside an expression.
     */
    public static boolean setLoaded(final NewToolPathActivity activity, boolean value) {
        activity.isLoaded = value;
        return value;
    }

    private void refreshStoryVoiceViews() {
        ViewGroup container = findViewById(R.id.story_voice_ll);
        if (hasTintedContent) {
            int storyCount = getAudioUrls(imgInfo).length;
            int childCount = container.getChildCount();
            for (int i = 0; i < storyCount; i++) {
                // Only slots that have both an audio URL and an existing child are filled. Extra
                // URLs are ignored, and children beyond storyCount keep their previous visibility.
                if (i < childCount) {
                    FrameLayout item = (FrameLayout) container.getChildAt(i);
                    item.setVisibility(View.VISIBLE);
                    // Each child must be a FrameLayout whose second child is the ImageView.
                    loadStoryImage((ImageView) item.getChildAt(1), item, i);
                }
            }
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void showInterstitialAd() {
        LogUtils.log("DEV==ad", "showInterstitialIn");
        EventUtils.logEvent(this, "in");
        AppUtils.trackEvent("47p8oc");
        if (AdManager.canShowAd(this)) {
            // Message 191 fires 1.5 s after the interstitial is requested. onAdFinished removes it
            // when the interstitial ends first.
            handler.sendEmptyMessageDelayed(191, 1500L);
            AdManager.showAd((NewToolPathActivity) context, AdType.INTERSTITIAL, "IN_Enter_Template");
        }
    }

    @Override
    public void onPathStateChanged() {
        if (pathView.getSvgEntity() != null && colorList != null
                && colorListView != null && colorAdapter != null) {
            // Per-colour counts are zeroed before the recount, so calling this repeatedly never
            // adds the same painted path twice.
            paintedCount = 0;
            for (int i = 0; i < colorList.size(); i++) {
                SvgDocument.BlockEntry remainResult = colorList.get(i);
                remainResult.setPaintedCount(0);
            }
            for (int i = 0; i < pathView.getSvgEntity().getPathList().size(); i++) {
                SvgPath svgPath = (SvgPath) pathView.getSvgEntity().getPathList().get(i);
                if (svgPath != null && svgPath.isPainted()) {
                    paintedCount++;
                    if (colorList != null) {
                        // Every entry whose colorId matches is incremented. Entries sharing a
                        // colorId would each count the same path.
                        for (int j = 0; j < colorList.size(); j++) {
                            SvgDocument.BlockEntry remainResult = colorList.get(j);
                            if (remainResult.getColorId() == svgPath.getColorId()) {
                                remainResult.setPaintedCount(remainResult.getPaintedCount() + 1);
                            }
                        }
                    }
                }
            }
            updatePaintProgress();
            // This triggers only on exact equality between the painted and total counts.
            if (paintedCount == totalPaintCount) {
                finishPicture(1000);
            }
        }
    }

    @Override
    public void onPurchaseRewarded(PurchaseBean currentPurchase) {
        rewardCategory = RewardCategory.PURCHASE_REWARD;
        EventUtils.logGetHint(this, "get_hint_4");
        EventUtils.logHintSource(this, "hint_4");
        showRewardVideoAd("reward");
    }

    @Override
    public void onAdViewReady(AdPlatform platform, View adView) {
        if (adContainer != null) {
            // The container holds at most one ad view: any previous one is removed first.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }


    public void showViewWithAnimation(View view, long duration) {
        if (view == null)
            return;
        // A duration of 0 shows the view immediately without an animation.
        if (duration == 0) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        // Slides the view up from one full own height below its place to its final position.
        TranslateAnimation translateAnimation = new TranslateAnimation
                (Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
                        , Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(duration);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    public void showWatermarkRemover() {
        // animatingFlag blocks a second entry while the popup is being prepared, and the isShowing
        // check blocks reopening it while it is visible.
        if (animatingFlag) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        logEditEvent(imgInfo, EditEvent.TAP_WATERMARK);
        animatingFlag = true;
        // The popup and its views are inflated once and reused. The visibility and text resets
        // below run on every show, so each opening starts from the same state.
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.popupwindow_remove_water_mark, null);
            // -1 is MATCH_PARENT for both width and height. Disabling clipping lets the window
            // extend past the screen bounds.
            popupWindow = new PopupWindow(contentView, -1, -1);
            loadingBar = contentView.findViewById(R.id.remove_water_mark_pg);
            counterText = contentView.findViewById(R.id.remove_water_mark_tv);
            hintCountText = contentView.findViewById(R.id.remove_water_mark_reward_load_failed_tv);
            View dismissButton = contentView.findViewById(R.id.remove_water_mark_dismiss_iv);
            dismissButton.setOnClickListener(this);
            popupWindow.setAnimationStyle(R.style.anim_popupWindow);
            popupWindow.setClippingEnabled(false);
            View buttonLayout = contentView.findViewById(R.id.remove_water_mark_rl);
            buttonLayout.setOnClickListener(this);
        }
        counterText.setVisibility(View.VISIBLE);
        counterText.setText(getString(R.string.dialog_watch));
        hintCountText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        popupWindow.showAtLocation(bottomLayout, Gravity.NO_GRAVITY, 0, 0);
        animatingFlag = false;
    }

    private boolean dismissWatermarkPopupIfShowing() {
        switch (rewardCategory) {
            case WATER_MARK:
                // Returns true only for a watermark reward while the loading bar is visible and
                // the popup is showing. In every other case the popup is left alone and false is
                // returned.
                if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissWatermarkPopup();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void checkStoragePermissionAndSave() {
        // Nothing happens while the snackbar reports isShown().
        if (snackbar != null && snackbar.isShown())
            return;
        // Storage permission is requested at runtime only from Android M on. Below that it is
        // granted at install, so sharing proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 identifies this request when the permission result arrives.
                // Sharing does not run here on this path.
                ActivityCompat.requestPermissions(NewToolPathActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                if (exportAsVideo) {
                    handleShareClick();
                } else {
                    onShareClick();
                }
            }
        } else {
            if (exportAsVideo) {
                handleShareClick();
            } else {
                onShareClick();
            }
        }
    }

    private void openAppSettings(final View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // NEW_TASK starts the system settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onItemLongPress(int index) {
        RecyclerView.ItemAnimator animator = colorListView.getItemAnimator();
        if (colorAdapter != null && animator != null) {
            for (SvgDocument.BlockEntry item : colorAdapter.getData()) {
                // index is matched against colorId, not used as an adapter position. The position
                // is derived from the entry's place in the adapter data.
                if (item.getColorId() == index) {
                    logEditEvent(imgInfo, EditEvent.LONG_PRESS);
                    int position = colorAdapter.getData().indexOf(item);
                    selectPaintColor(index, position);
                    // The scroll waits for the item-change animation to finish. position is
                    // captured at press time, not looked up again when the scroll runs.
                    handler.postDelayed(() -> scrollToPosition(position), animator.getChangeDuration());
                    return;
                }
            }
        }
    }

    public void prepareExit(boolean alt) {
        // Repeated quick taps are ignored, so teardown runs once per exit attempt.
        if (AppUtils.isFastClick()) {
            return;
        }
        releaseAdContainer();
        AdManager.destroy();
        if (adLoaderA != null) {
            adLoaderA.dispose();
        }
        stopBrushTimer();
        cancelTimer();
        // Clears the static parsing flag before the path view is reloaded. Ads, both timers and
        // the flag are all torn down before updateToolVisibility runs.
        SvgParser.keepParsing = false;
        if (pathView != null) {
            pathView.setShowShareAnim(false);
        }
        loadPathViewThen(() -> updateToolVisibility(alt));
    }

    @Override
    public void onNativeAdLoaded(AdPlatform platform, FrameLayout nativeAdView) {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView);
        }
    }

    public void startPeriodicCheck() {
        // Emits once per second on Schedulers.io(). The subscription is handed to setTimerDisposable in
        // onSubscribe, and nothing else here stops it.
        io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onNext(Long aLong) {
                        if (isRewardPending(NewToolPathActivity.this)) {
                            refreshTool(NewToolPathActivity.this);
                            return;
                        }
                        // The counter is not advanced while the window lacks focus, the activity
                        // is paused, or an animation is playing.
                        if (!hasWindowFocus() || paused || isAnimating(NewToolPathActivity.this)) {
                            refreshTool(NewToolPathActivity.this);
                            return;
                        }
                        incrementPaintCount(NewToolPathActivity.this);

                        // Only seconds that pass the focus, pause and animation checks are
                        // counted, so this fires after every 20 such seconds. If the reward tip
                        // cannot be shown, the counter restarts at 0 instead of waiting for the
                        // next multiple of 20.
                        if ((getPaintCount(NewToolPathActivity.this) % 20) == 0) {
                            if (AdManager.canShowRewardTip(NewToolPathActivity.this)) {
                                playAnimationOnView(NewToolPathActivity.this, getGuideAnimation(NewToolPathActivity.this));
                            } else {
                                setPaintCount(NewToolPathActivity.this, 0);
                            }
                            return;
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        setTimerDisposable(NewToolPathActivity.this, d);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                });
    }

    public void stopBrushTimer() {
        if (brushTimer != null) {
            brushTimer.cancel();
            brushTimer = null;
        }
        if (brushView != null) {
            brushView.setShowBorder(false);
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public void onVideoSaved() {
        isLocked = false;
        handler.sendEmptyMessage(162);
    }

    public void exportVideo() {
        isLocked = false;
        try {
            // The file goes to the "Paint By Number" folder at the external storage root, named
            // imageName plus ".mp4". Any exception is only logged.
            File destFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", imageName + ".mp4");
            runDownloadTask(destFile.getAbsolutePath(), () -> sendRefreshMessage());
        } catch (Exception exception) {
            LogUtils.log("dev==", exception.getMessage());
        }
    }

    public void addBrushAcquired(int v) {
        // Both userProperty and appInfo must be present. brush_acquired is cumulative, while
        // brush_own reports the current count from appInfo.
        if (userProperty == null)
            return;
        if (appInfo == null)
            return;
        userProperty.setBrush_acquired(userProperty.getBrush_acquired() + v);
        EventUtils.setUserProperty(this, "brush_acquired", userProperty.getBrush_acquired());
        EventUtils.setUserProperty(this, "brush_own", appInfo.getToolBrushCount());
    }

    private void showToolGuide(boolean bGuide) {
        guidePopWindow = ToolGuidePopWindow.newInstance(bGuide);
        guidePopWindow.setOnCloseListener(() -> {
            hideGuideFragment();
        });
        // The container is made visible before the fragment is placed in it.
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container_view_tool_guide, guidePopWindow);
        // commitAllowingStateLoss does not throw if the activity state has already been saved. The
        // guide may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAdFinished(AdType adType, AdPlatform platform) {
        if (adType == AdType.REWARD_VIDEO) {
            // A finished reward video resets the timer count before message 159 is sent.
            resetTimerCount();
            handler.sendEmptyMessage(159);
            EventUtils.logRewardWatched(this);
            return;
        }
        if (adType == AdType.INTERSTITIAL) {
            if (handler != null) {
                // Cancels the delayed message 191 posted by showInterstitialAd, so it only runs if
                // the interstitial has not finished within 1.5 s.
                handler.removeMessages(191);
            }
            return;
        }
    }

    @Override
    public void onAdClosed(AdType adType, AdPlatform platform, int adCount, String scene) {
        // Both banner kinds clear the container when closed. Other ad types leave it unchanged.
        if (adType == AdType.BANNER) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            return;
        }
        if (adType == AdType.NATIVE_BANNER) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            return;
        }
    }

    public void dismissWatermarkPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void startBrushTimer() {
        LogUtils.logMessage("startBrushTimeCountDown");
        startBrushAnimation();
        if (userProperty != null) {
            userProperty.setBrush_used(userProperty.getBrush_used() + 1);
            EventUtils.setUserProperty(this, "brush_used", userProperty.getBrush_used());
        }
        // The brush count is decremented before the check, so a count already at zero becomes -1.
        // The new value is stored in appInfo and shown only while it is zero or above.
        toolBrushCount = toolBrushCount - 1;
        if (toolBrushCount >= 0) {
            if (appInfo != null) {
                appInfo.setToolBrushCount(toolBrushCount);
            }
            if (brushCountText != null) {
                brushCountText.setText(String.valueOf(toolBrushCount));
            }
        }
        brushView.setShowBorder(true);
        // Counts down brushDurationSeconds in milliseconds with a tick every 50 ms. For 5 seconds
        // the duration is 5000, so at 2500 ms remaining the sweep angle is 0.5; it falls from near
        // 1 toward 0, and onFinish sets it back to 1.
        brushTimer = new CountDownTimer(brushDurationSeconds * 1000, 50) {
            final long duration = brushDurationSeconds * 1000;

            @Override
            public void onFinish() {
                getBrushTool(NewToolPathActivity.this).setSweepAngle(1);
                setBooleanState(NewToolPathActivity.this, false);
            }

            @Override
            public void onTick(long v) {
                float angle = ((float) v) / (float) duration;
                getBrushTool(NewToolPathActivity.this).setSweepAngle(angle);
            }
        };
        logEditEvent(imgInfo, EditEvent.USE_BRUSH);
        brushTimer.start();
    }

    public void loadPathViewThen(Runnable callback) {
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onNext(String string) {
                        // onNext runs on Schedulers.io(). This log records whether that is the main
                        // looper.
                        LogUtils.log("DEV==pathView", Looper.getMainLooper() == Looper.myLooper());
                        setRefreshPending(NewToolPathActivity.this, false);
                        if (imgInfo != null && pathView != null) {
                            if (pathView.isCompleted() || isLocked(NewToolPathActivity.this)) {
                                // Both counts are cast to float, so a total of 0 gives NaN or
                                // Infinity instead of throwing.
                                float percent = (float) getPaintedCount(NewToolPathActivity.this) / getTotalCount(NewToolPathActivity.this);
                                pathView.playFinishAnim(percent, true, getIntent().getBooleanExtra("type_theme", false));
                            }
                        }
                        if (callback != null) {
                            // The callback is posted through handler rather than run here, so it
                            // executes on the handler's thread after the finish animation call.
                            handler.post(callback);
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
}
