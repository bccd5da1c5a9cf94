/*
 * Base class for the app's activities. It loads the stored user property and app info records,
 * then calls the subclass hooks getLayoutResId, initViews and initData in that order. It also
 * holds shared UI helpers: cached dialogs, a store popup whose offer rows all pass the chosen
 * offer through currentPurchase to PurchaseManager.purchase, a week-card popup, and the shop icon
 * animations. Lifecycle callbacks work together through the static PaintByNumberApplication flags
 * startupChecked and inBackground. onStop marks the app as backgrounded and clears splashAllowed,
 * and the next onResume may overlay a splash ad window. That window removes itself on impression,
 * on failure, or when the main-thread handler receives the 3-second timeout message.
 */
package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.priletec.ads.AdController;
import com.priletec.analytics.thinking.ThinkingManager;

import adapter.PurchaseListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listener.ActionListener;

import io.reactivex.Observer;
import io.reactivex.Observable;

import app.pay2.AdCallback;

import pl.droidsonroids.gif.GifImageView;

import io.reactivex.disposables.Disposable;

import login.session.UserSessionPrefs;

import purchase.PurchaseManager;

import app.prefs.ActivationUtils;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.LogUtils;
import app.prefs.SoundPlayer;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Subclasses provide only the layout and the two init hooks. Everything else, including the
 * database save on pause and the splash-on-return logic, is inherited and runs for every subclass.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    public RelativeLayout rootLayout;
    /**
     * Read from the database in onCreate. It stays null for a TemplateActivity created before
     * startupChecked has been set.
     */
    public PainByNumberInfoBean appInfo;
    /**
     * Loaded together with appInfo, so it can be null under the same condition. addHintCount does
     * nothing while it is null.
     */
    public UserPropertyBean userProperty;
    /**
     * Built once, on the first showPurchasePopup call that gets past the login check, and reused
     * afterwards. Its layout variant and click wiring are therefore fixed by the preferences at
     * that first call.
     */
    public PopupWindow purchasePopup;
    public AlertDialog messageDialog;
    public AlertDialog storageFullDialog;
    public PopupWindow weekCardPopup;
    public GifImageView mickeyGifView;
    public GifDrawable mickeyGifDrawable;
    public LottieAnimationView shopSaleAnimView;
    public ImageView shopIconView;
    public SoundPlayer soundPlayer;

    /**
     * Each store tap handler sets this before starting a purchase, so it names the offer of the
     * most recent purchase attempt for code that runs after the purchase.
     */
    public PurchaseBean currentPurchase;
    private WindowManager windowManager;
    private FrameLayout splashContainer;
    private View splashView;
    /**
     * Set true in onPause. It is set back to false only when onResume gets past the startup and
     * background checks.
     */
    public boolean paused;
    /**
     * onStop clears this when the app leaves the foreground. onResume sets it back to true and
     * shows a splash only when it found it false, so each return from the background triggers at
     * most one splash.
     */
    public boolean splashAllowed = true;
    /**
     * True from showSplashAd until the ad is impressed, fails or times out. While it is set,
     * onResume does not start a second splash.
     */
    private boolean splashLoading;
    private boolean splashImpressed;
    /**
     * One-shot switch: the next resume that would show a splash consumes it and skips that splash
     * only.
     */
    private boolean skipSplash;
    /**
     * Runs on the main looper, so the timeout handling touches views on the UI thread. Every
     * message is passed to handleSplashTimeout, which acts only on what == 180.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            handleSplashTimeout(message);
        }
    };
    /**
     * Disposable of the latest checkTaskRewards stream, kept so onStop can cancel a check that is
     * still pending.
     */
    private Disposable subscription;

    /**
     * The offer slots below are filled in showPurchasePopup by matching item names. A slot stays
     * null when no offer in the list has a matching name.
     */
    private PurchaseBean weeksCardPurchase;
    private PurchaseBean oneGiftPurchase;
    public PurchaseBean noAdPurchase;
    private PurchaseBean firstPurchase;
    private PurchaseBean discountGiftPurchase;
    private PurchaseListAdapter purchaseAdapter;
    private RelativeLayout firstPurchaseLayout;
    private TextView firstPurchaseNameView;
    private TextView firstPurchaseGetView;
    private RelativeLayout noAdLayout;
    private TextView purchaseNameView;
    private TextView noAdGetView;
    private RelativeLayout oneGiftLayout;
    private TextView oneGiftNameView;
    private TextView oneGiftGetView;
    private TextView discountGiftNameView;
    private TextView discountGiftGetView;

    /**
     * Copied from fromUpgradeEntry on every showPurchasePopup call. The tap handlers log
     * "purchase_start" only when it is true.
     */
    private boolean trackPurchaseEvents;

    
    public void setSkipSplash(boolean skipSplash) {
        this.skipSplash = skipSplash;
    }
    /**
     * Any resumed activity other than TemplateActivity sets the global startupChecked flag. That
     * flag enables analytics calls, database saves and the splash logic in later lifecycle
     * callbacks.
     */
    private void markMainActivityActive() {
        if (!(this instanceof TemplateActivity)) {
            PaintByNumberApplication.startupChecked = true;
        }
    }
    public void setCurrentPurchase(PurchaseBean bean) {
        this.currentPurchase = bean;
    }
    /**
     * The dialog is created once and reused, so later calls only replace its message. Showing is
     * skipped while the activity is finishing, so no dialog is attached to an activity that is
     * going away.
     */
    public void showMessageDialog(String message) {
        if (messageDialog == null) {
            messageDialog = new AlertDialog.Builder(this)
                    .setPositiveButton(getString(R.string.string_7), (dialog, which) -> dismissMessageDialog(dialog, which))
                    .create();
        }
        messageDialog.setMessage(message);
        if (!isFinishing()) messageDialog.show();
    }
    
    /**
     * Title and message are set only when the dialog is first created. The single button just
     * dismisses it.
     */
    public void showStorageFullDialog() {
        if (storageFullDialog == null) {
            storageFullDialog = new AlertDialog.Builder(this)
                    .setPositiveButton(getString(R.string.quit), (dialog, which) -> dismissStorageDialog(dialog, which))
                    .create();
            storageFullDialog.setTitle("存储空间不足");
            storageFullDialog.setMessage("请清除存储空间,以便正常涂色,不影响游戏体验");
        }
        if (!isFinishing()) storageFullDialog.show();
    }
    
    /**
     * Logged-out users (login status 0) are sent to LogInActivity and nothing else happens.
     * Otherwise the popup is built on the first call, visibility rules are applied, and then it is
     * either shown or, when fromUpgradeEntry is false, the first-purchase offer is started
     * directly.
     */
    public void showPurchasePopup(View anchorView, AdCallback adCallback, View.OnClickListener cancelListener, boolean fromUpgradeEntry, ActionListener videoListener) {
        if(UserSessionPrefs.getLogInStatus()==0){
            EventUtils.trackEvent(this, "tapLogIn");
            LogInActivity.start(this);
            return;
        }
        trackPurchaseEvents = fromUpgradeEntry;
        if (purchasePopup == null) {
            // Both the stored new-tool version preference and the AppUtils switch must be on to
            // use the new-tool store layout. Otherwise the classic store layout is used.
            if (AppPreferences.getNewToolVersion() && AppUtils.isNewToolEnabled()) {
                View popupContainer = LayoutInflater.from(this).inflate(R.layout.popupwindow_new_tool_store, null);
                popupContainer.findViewById(R.id.purchase_cancel_iv).setOnClickListener(cancelListener);

                TextView feedbackButton = popupContainer.findViewById(R.id.purchase_help_tv);
                feedbackButton.setOnClickListener(view -> openFeedbackFromPurchase(view));
                feedbackButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                discountGiftNameView = popupContainer.findViewById(R.id.discount_gift_name_tv);
                discountGiftGetView = popupContainer.findViewById(R.id.discount_gift_get_tv);

                firstPurchaseLayout = popupContainer.findViewById(R.id.purchase_first_rl);
                firstPurchaseNameView = popupContainer.findViewById(R.id.purchase_first_name_tv);
                firstPurchaseGetView = popupContainer.findViewById(R.id.purchase_fist_get_tv);

                oneGiftLayout = popupContainer.findViewById(R.id.purchase_one_gift_rl);
                oneGiftNameView = popupContainer.findViewById(R.id.purchase_one_gift_name_tv);
                oneGiftGetView = popupContainer.findViewById(R.id.purchase_one_gift_get_tv);

                // A new list is built so the removals below do not change the list returned by
                // PurchaseManager. Offers that get a dedicated row are removed, and the rest fill
                // the RecyclerView.
                List<PurchaseBean> moreOffers = new ArrayList<>(PurchaseManager.getPurchaseList(this));
                // Matching ignores case, and each name fills a single slot. When several names map
                // to the same slot, the later one in the list wins: for example [first_purchase,
                // a_first_purchase] leaves firstPurchase set to the second item. Names that match
                // nothing stay in the list.
                for (int index = 0; index < moreOffers.size(); index++) {
                    if ("first_purchase".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("first_purchase_430".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("test_first_purchase".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("a_first_purchase".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("test_noad".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        noAdPurchase = moreOffers.get(index);
                    } else if ("noad".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        noAdPurchase = moreOffers.get(index);
                    } else if ("a_noad".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        noAdPurchase = moreOffers.get(index);
                    } else if ("weeks_card".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        weeksCardPurchase = moreOffers.get(index);
                    } else if ("one_gift".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        oneGiftPurchase = moreOffers.get(index);
                    } else if ("first_purchase_new_tool".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("discount_gift_new_tool".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        discountGiftPurchase = moreOffers.get(index);
                    }
                }
                // Each offer with its own row is removed from the list so it is not shown twice.
                // Commas in its content text become line breaks.
                if (discountGiftPurchase != null) {
                    moreOffers.remove(discountGiftPurchase);
                    if (!TextUtils.isEmpty(discountGiftPurchase.getPurchaseContent())) {
                        discountGiftNameView.setText(discountGiftPurchase.getPurchaseContent().replace(",", "\n"));
                    }
                    // The price is rounded to a whole number for display. For example, a real
                    // price of 5.5 shows as "¥ 6".
                    discountGiftGetView.setText("¥ " + Math.round(discountGiftPurchase.getPurchaseRealPrice()));
                    discountGiftGetView.setOnClickListener(view -> purchaseDiscountGift(adCallback, view));
                }
                if (oneGiftPurchase != null) {
                    moreOffers.remove(oneGiftPurchase);
                    if (!TextUtils.isEmpty(oneGiftPurchase.getPurchaseContent())) {
                        oneGiftNameView.setText(oneGiftPurchase.getPurchaseContent().replace(",", "\n"));
                    }
                    oneGiftGetView.setText("¥ " + Math.round(oneGiftPurchase.getPurchaseRealPrice()));
                    oneGiftLayout.setOnClickListener(view -> purchaseOneGiftFromStore(adCallback, view));
                }
                if (firstPurchase != null) {
                    moreOffers.remove(firstPurchase);
                    if (!TextUtils.isEmpty(firstPurchase.getPurchaseContent())) {
                        firstPurchaseNameView.setText(firstPurchase.getPurchaseContent().replace(",", "\n"));
                    }
                    firstPurchaseGetView.setText("¥ " + Math.round(firstPurchase.getPurchaseRealPrice()));
                    firstPurchaseLayout.setOnClickListener(view -> purchaseFirstFromStore(adCallback, view));
                }

                // Taps on list items go through startPurchaseWithReward, which sends reward-video
                // items to videoListener instead of PurchaseManager.
                RecyclerView recyclerView = popupContainer.findViewById(R.id.purchase_list_view);
                purchaseAdapter = new PurchaseListAdapter(moreOffers, this);
                purchaseAdapter.setOnItemClickListener(bean -> startPurchaseWithReward(videoListener, adCallback, bean));
                recyclerView.setAdapter(purchaseAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                // The popup is full screen in both directions. Clipping is disabled so the window
                // may extend past the screen bounds.
                purchasePopup = new PopupWindow(popupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                purchasePopup.setClippingEnabled(false);
                purchasePopup.setAnimationStyle(R.style.anim_popupWindow);
            } else {
                // The classic layout has an extra no-ad row and hides the row of any offer that is
                // missing.
                View popupContainer = LayoutInflater.from(this).inflate(R.layout.popupwindow_new_store, null);
                popupContainer.findViewById(R.id.purchase_cancel_iv).setOnClickListener(cancelListener);

                TextView feedbackButton = popupContainer.findViewById(R.id.purchase_help_tv);
                feedbackButton.setOnClickListener(view -> openFeedbackFromStore(view));
                feedbackButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                firstPurchaseLayout = popupContainer.findViewById(R.id.purchase_first_rl);
                purchaseNameView = popupContainer.findViewById(R.id.purchase_name_tv);
                firstPurchaseNameView = popupContainer.findViewById(R.id.purchase_first_name_tv);
                firstPurchaseGetView = popupContainer.findViewById(R.id.purchase_fist_get_tv);

                noAdLayout = popupContainer.findViewById(R.id.purchase_no_ad_rl);
                noAdGetView = popupContainer.findViewById(R.id.purchase_no_ad_get_tv);

                oneGiftLayout = popupContainer.findViewById(R.id.purchase_one_gift_rl);
                oneGiftNameView = popupContainer.findViewById(R.id.purchase_one_gift_name_tv);
                oneGiftGetView = popupContainer.findViewById(R.id.purchase_one_gift_get_tv);

                // The same name matching as the other branch, without the two new-tool item names.
                List<PurchaseBean> moreOffers = new ArrayList<>(PurchaseManager.getPurchaseList(this));
                for (int index = 0; index < moreOffers.size(); index++) {
                    if ("first_purchase".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("first_purchase_430".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("test_first_purchase".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("a_first_purchase".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        firstPurchase = moreOffers.get(index);
                    } else if ("test_noad".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        noAdPurchase = moreOffers.get(index);
                    } else if ("noad".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        noAdPurchase = moreOffers.get(index);
                    } else if ("a_noad".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        noAdPurchase = moreOffers.get(index);
                    } else if ("weeks_card".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        weeksCardPurchase = moreOffers.get(index);
                    } else if ("one_gift".equalsIgnoreCase(moreOffers.get(index).getPurchaseItemName())) {
                        oneGiftPurchase = moreOffers.get(index);
                    }
                }
                // In this layout the weeks card has no row and is only taken out of the list.
                if (weeksCardPurchase != null)
                    moreOffers.remove(weeksCardPurchase);

                if (oneGiftPurchase != null) {
                    moreOffers.remove(oneGiftPurchase);
                    if (!TextUtils.isEmpty(oneGiftPurchase.getPurchaseContent())) {
                        String contentText = oneGiftPurchase.getPurchaseContent();
                        // Content with exactly two comma-separated parts is split over two lines.
                        // For example "A,B" becomes "A", a line break, then "B". One part or three
                        // or more parts are shown as the raw text.
                        String[] contentLines = contentText.split(",");
                        // two comma-separated parts are shown on two lines
                        String lineText = null;
                        if (contentLines.length == 2) {
                            lineText = contentLines[0] + "\n" + contentLines[1];
                        }
                        oneGiftNameView.setText(lineText != null ? lineText : contentText);
                    } else {
                        // When there is no content text, the label is formatted from the
                        // purchase_content string with the offer's hint count.
                        oneGiftNameView.setText(getString(R.string.purchase_content, oneGiftPurchase.getHintCount()));
                    }
                    oneGiftGetView.setText("¥ " + Math.round(oneGiftPurchase.getPurchaseRealPrice()));
                    oneGiftLayout.setOnClickListener(view -> purchaseOneGift(adCallback, view));
                } else {
                    oneGiftLayout.setVisibility(View.GONE);
                }

                if (firstPurchase != null) {
                    moreOffers.remove(firstPurchase);
                    if (!TextUtils.isEmpty(firstPurchase.getPurchaseContent())) {
                        String contentText = firstPurchase.getPurchaseContent();
                        String[] contentLines = contentText.split(",");
                        String lineText = null;
                        if (contentLines.length == 2) {
                            lineText = contentLines[0] + "\n" + contentLines[1];
                        }
                        firstPurchaseNameView.setText(lineText != null ? lineText : contentText);
                    } else {
                        // Same hint-count fallback as the one-gift row, with the string_13 text
                        // appended.
                        firstPurchaseNameView.setText(getString(R.string.purchase_content, firstPurchase.getHintCount()) + getString(R.string.string_13));
                    }
                    firstPurchaseGetView.setText("¥ " + Math.round(firstPurchase.getPurchaseRealPrice()));
                    firstPurchaseLayout.setOnClickListener(view -> purchaseFirst(adCallback, view));
                } else {
                    firstPurchaseLayout.setVisibility(View.GONE);
                }

                // The no-ad offer puts its content into purchaseNameView, not into a row-specific
                // name view. Its price and click handler go on the no-ad row.
                if (noAdPurchase != null) {
                    moreOffers.remove(noAdPurchase);
                    if (!TextUtils.isEmpty(noAdPurchase.getPurchaseContent())) {
                        purchaseNameView.setText(noAdPurchase.getPurchaseContent());
                    }
                    noAdGetView.setText("¥ " + Math.round(noAdPurchase.getPurchaseRealPrice()));
                    noAdLayout.setOnClickListener(view -> purchaseNoAd(adCallback, view));
                } else {
                    noAdLayout.setVisibility(View.GONE);
                }

                RecyclerView recyclerView = popupContainer.findViewById(R.id.purchase_list_view);
                purchaseAdapter = new PurchaseListAdapter(moreOffers, this);
                purchaseAdapter.setOnItemClickListener(bean -> startPurchaseFromList(videoListener, adCallback, bean));
                recyclerView.setAdapter(purchaseAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                purchasePopup = new PopupWindow(popupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                purchasePopup.setClippingEnabled(false);
                purchasePopup.setAnimationStyle(R.style.anim_popupWindow);
            }
        }
        // These checks run on every call because the popup is reused. Special users lose the no-ad
        // row, the first-purchase row is hidden when the first-purchase preference is false, and
        // the one-gift row is hidden once it has been bought. The null checks are needed because
        // noAdLayout is only looked up in the classic layout.
        if (fromUpgradeEntry) {
            if (AppPreferences.getSpecialUser(this)) {
                if (noAdLayout != null) noAdLayout.setVisibility(View.GONE);
            }
            if (!AppPreferences.getFirstPurchase(this)) {
                if (firstPurchaseLayout != null)
                    firstPurchaseLayout.setVisibility(View.GONE);
            }
            if (AppPreferences.getIsHasBuyOneGift(this)) {
                if (oneGiftLayout != null) oneGiftLayout.setVisibility(View.GONE);
            }
            // Shown at (0, 0) with no gravity, so the full-screen popup covers the window of the
            // anchor view.
            purchasePopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            if (firstPurchaseLayout != null && firstPurchaseLayout.getVisibility() == View.VISIBLE)
                firstPurchaseLayout.performClick();
            
            EventUtils.trackPurchase(this, "purchase_start", firstPurchase);
        }
    }
    
    /**
     * The popup is built once. Both the outer layout and the close button call closeListener, so
     * tapping anywhere on the background or on the close button goes to the caller.
     */
    public void showWeekCardPopup(ViewGroup container, View.OnClickListener closeListener, int style) {
        if (weekCardPopup == null) {
            View popupContainer = LayoutInflater.from(this).inflate(R.layout.popwindow_week_card_first, null);
            popupContainer.findViewById(R.id.week_card_first_ll).setOnClickListener(closeListener);
            popupContainer.findViewById(R.id.week_card_first_pop_close).setOnClickListener(closeListener);
            weekCardPopup = new PopupWindow(popupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            weekCardPopup.setClippingEnabled(false);
            weekCardPopup.setAnimationStyle(R.style.anim_popupWindow);
        }
        weekCardPopup.showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);
    }
    
    /**
     * Adds count to the acquired-hint total and reports two properties: the new total and the
     * current edit hint count from the database. For example, 10 acquired plus a count of 3
     * reports 13. Nothing happens when userProperty is null.
     */
    public void addHintCount(int count) {
        if (userProperty != null) {
            userProperty.setHint_acquired(userProperty.getHint_acquired() + count);
            EventUtils.trackUserProperty(this, "hint_acquired", userProperty.getHint_acquired());
            EventUtils.trackUserProperty(this, "hint_own", GreenDaoUtils.queryAppInfoBean().getEditHintCount());
        }
    }
    
    /**
     * The sale animation plays once (repeat count 0). When it ends it hides itself and stops the
     * gif, so the gif only runs while the animation plays.
     */
    public void playShopAnimation() {
        if (mickeyGifDrawable != null) mickeyGifDrawable.start();
        if (shopSaleAnimView != null) {
            shopSaleAnimView.setVisibility(View.VISIBLE);
            shopSaleAnimView.setRepeatCount(0);
            shopSaleAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    shopSaleAnimView.setVisibility(View.GONE);
                    // All listeners are removed after each run, so repeated calls do not stack
                    // several end listeners on the same view.
                    shopSaleAnimView.removeAllAnimatorListeners();
                    if (mickeyGifDrawable != null) mickeyGifDrawable.stop();
                }
            });
            shopSaleAnimView.playAnimation();
        }
    }
    
    /**
     * The view's tag stores the version of the gif that was last loaded, as a string. The asset is
     * reloaded only when there is no tag yet or a newer version is available. For example, tag "2"
     * with version 3 loads mickey_3.gif and sets the tag to "3".
     */
    public void updateMickeyGif() {
        try {
            if (mickeyGifView != null) {
                String currentVersion = (String) mickeyGifView.getTag();
                int availableVersion = ActivationUtils.getMickeyGifVersion();
                if (currentVersion == null || availableVersion > Integer.parseInt(currentVersion)) {
                    mickeyGifView.setTag(String.valueOf(availableVersion));
                    mickeyGifDrawable = new GifDrawable(getAssets(), "mickey_" + ActivationUtils.getMickeyGifVersion() + ".gif");
                    // Stopped right after loading so the gif stays still until playShopAnimation
                    // starts it.
                    mickeyGifDrawable.stop();
                    mickeyGifView.setImageDrawable(mickeyGifDrawable);
                }
            }
            if (shopIconView != null) {
                shopIconView.setVisibility(ActivationUtils.isShopIconVisible() ? View.VISIBLE : View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when no task reward is stored. Otherwise the check runs on the IO scheduler and
     * the result is delivered on the main thread. Each task type compares a stored progress value
     * with a target field of the bean, and any unknown type counts as not done.
     */
    public void checkTaskRewards() {
        if (ActivationUtils.getTaskRewards() != null) {
            Observable.just(ActivationUtils.getTaskRewards()).map(bean -> {
                boolean isDone = true;
                int loginDays = ActivationUtils.getLoginDays();
                boolean isShareDone = ActivationUtils.isShareDone();
                boolean isShareWechatDone = ActivationUtils.isShareWechatDone();
                boolean isActionDone = ActivationUtils.isActionDone();
                switch (bean.task_type) {
                    case "105" -> {
                        // For example, with login_day "7" and 5 login days counted, the task is
                        // not done.
                        if (loginDays < Integer.parseInt(bean.login_day)) isDone = false;
                    }
                    case "102" -> {
                        if (GreenDaoUtils.queryThemeFinishedTemplateSize(bean.theme_id)
                                < Integer.parseInt(bean.theme_finish_num)) isDone = false;
                    }
                    case "103" -> {
                        // The share type selects which stored share flag decides completion. Any
                        // share type other than "0" or "1" counts as not done.
                        if ("0".equals(bean.share_type)) {
                            isDone = isShareDone;
                        } else if ("1".equals(bean.share_type)) {
                            isDone = isShareWechatDone;
                        } else isDone = false;
                    }
                    case "104" -> {
                        if ("0".equals(bean.action_type)) {
                            isDone = isActionDone;
                        } else isDone = false;
                    }
                    case "101" -> {
                        // This case records one tool use each time it is checked, before comparing
                        // the tool count with tool_num.
                        ActivationUtils.markToolUsed(1);
                        LogUtils.logInfo("使用提示道具任务");
                        // A tool_num or other target that is not a number makes parseInt throw.
                        // The stream delivers that to onError, which ignores it, so the task
                        // simply stays unrewarded.
                        if (ActivationUtils.getToolNum() < Integer.parseInt(bean.tool_num))
                            isDone = false;
                    }
                    default -> isDone = false;
                }
                return isDone;
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    // Kept so onStop can dispose the check if the activity stops before it
                    // finishes.
                    subscription = disposable;
                }

                @Override
                public void onNext(Boolean done) {
                    // The reward is cleared after the animation starts, so a finished task
                    // triggers the shop animation only once.
                    if (done) {
                        playShopAnimation();
                        ActivationUtils.setTaskRewards(null);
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
    
    /**
     * Does nothing unless both views are given. When the first-purchase preference is true, the
     * sale animation loops (RESTART with a repeat count of Integer.MAX_VALUE) next to the sale
     * icon. Otherwise the plain shop icon is shown and the animation is paused and hidden.
     */
    public void updateShopIcon(ImageView shopIcon, LottieAnimationView shopLottie) {
        if (shopLottie != null && shopIcon != null) {
            shopLottie.setRenderMode(RenderMode.HARDWARE);
            shopLottie.setRepeatMode(ValueAnimator.RESTART);
            shopLottie.setRepeatCount(Integer.MAX_VALUE);
            if (AppPreferences.getFirstPurchase(this)) {
                shopLottie.setAnimation("icon_shop_sale.json");
                shopLottie.playAnimation();
                shopIcon.setImageResource(R.drawable.icon_sale);
            } else {
                shopIcon.setImageResource(R.drawable.icon_shop);
                shopLottie.pauseAnimation();
                shopLottie.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 180 is the what code that showSplashAd posts with a 3-second delay. Receiving it means no ad
     * loaded in time, so the flags are reset and the splash window is removed.
     */
    public void handleSplashTimeout(@org.jetbrains.annotations.NotNull Message message) {
        // 180 is the splash timeout message
        if (message.what == 180) {
            splashLoading = false;
            splashImpressed = false;
            hideSplashAd();
        }
    }
    
    @LayoutRes
    public abstract int getLayoutResId();
    
    public abstract void initViews();
    
    public abstract void initData();
    
    /**
     * Dismisses without checking isShowing. onDestroy and the back key both rely on this method or
     * on the popup's own check.
     */
    public void dismissPurchasePopup() {
        if (purchasePopup != null) purchasePopup.dismiss();
    }

    public void dismissWeekCardPopup() {
        if (weekCardPopup != null && weekCardPopup.isShowing())
            weekCardPopup.dismiss();
    }
    
    /**
     * Looks for a running process whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND. A null process list counts as background. onStop uses this to decide
     * whether the whole app left the screen.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(packageName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * removeCallbacksAndMessages(null) clears every pending message and callback of each non-null
     * handler, including a pending splash timeout.
     */
    public void clearHandlers(Handler... handlers) {
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i] != null) {
                handlers[i].removeCallbacksAndMessages(null);
                handlers[i] = null;
            }
        }
    }
    
    /**
     * Inflates the splash layout once and asks AdController to load an ad into its container. The
     * view is then added as a full-screen application window above the activity. A 3-second
     * timeout message and the listener below decide when the window is removed.
     */
    private void showSplashAd() {
        EventUtils.trackEvent(this, "splash_trigger");
        splashLoading = true;
        if (splashView == null) {
            splashView = LayoutInflater.from(this).inflate(R.layout.activity_splash_tt, null);
            splashContainer = splashView.findViewById(R.id.splash_container);
        }
        AdController.instance().loadSplash(splashContainer);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.TRANSPARENT;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // On Android P and later the window may extend into the display cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Adding a view that is already attached to a window throws, so a splash that is still
            // on screen is not added again.
            if (!ViewCompat.isAttachedToWindow(splashView)) {
                windowManager.addView(splashView, params);
            }
            // hide the splash if no ad has loaded after 3 seconds
            handler.sendEmptyMessageDelayed(180, 3000L);
            // onAdLoad cancels the timeout and shows the ad. An impression removes the window. A
            // failure cancels the timeout and removes the window, so every path ends in
            // hideSplashAd.
            AdController.instance().setSplashListener(new AdController.SplashListener() {
                @Override
                public void onAdLoad() {
                    LogUtils.logDebug("SplashAd_onAdLoad");
                    handler.removeMessages(180);
                    AdController.instance().showSplash(BaseActivity.this);
                }

                @Override
                public void onSplashImpression() {
                    LogUtils.logDebug("SplashAd_onSplashImpression=");
                    splashLoading = false;
                    splashImpressed = false;
                    EventUtils.trackEvent(BaseActivity.this, "splash_impression");
                    hideSplashAd();
                }

                @Override
                public void onFailed(String errorMessage) {
                    LogUtils.logDebug("SplashAd_onFailed=" + errorMessage);
                    handler.removeMessages(180);
                    splashLoading = false;
                    splashImpressed = false;
                    hideSplashAd();
                }
            });
            AppUtils.logEvent("k74t4a");
        }
    }
    
    /**
     * Empties the ad container, then detaches the splash window. Exceptions from
     * removeViewImmediate, for example when the view is no longer attached, are swallowed, so this
     * can safely run more than once when the timeout and a callback both fire.
     */
    private void hideSplashAd() {
        if (splashView != null) {
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            if (windowManager != null) {
                try {
                    windowManager.removeViewImmediate(splashView);
                } catch (Exception wmDetachError) {
                }
            }
        }
    }
    
    /**
     * The order matters. The database records and soundPlayer are ready before setContentView, so
     * initViews and initData in subclasses can use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppUtils.recordActivityName(getLocalClassName());
        // The records are loaded for every activity except a TemplateActivity created before
        // startupChecked has been set.
        if (PaintByNumberApplication.startupChecked || !(this instanceof TemplateActivity)) {
            userProperty = GreenDaoUtils.queryUserPropertyBean();
            appInfo = GreenDaoUtils.queryAppInfoBean();
        }
        soundPlayer = new SoundPlayer();
        setContentView(getLayoutResId());
        initViews();
        initData();
    }
    
    /**
     * Dismisses dialogs and the store popup so their windows are not leaked. Clearing the handler
     * drops a pending splash timeout, so it cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        if (storageFullDialog != null) {
            storageFullDialog.dismiss();
            storageFullDialog = null;
        }
        dismissPurchasePopup();
        clearHandlers(handler);
        soundPlayer.release();
        super.onDestroy();
    }

    private void dismissMessageDialog(DialogInterface dialog, int which) {
        if (messageDialog != null) messageDialog.dismiss();
    }

    private void dismissStorageDialog(DialogInterface dialog, int which) {
        if (storageFullDialog != null) storageFullDialog.dismiss();
    }

    /**
     * Items named reward_video_purchase go to videoListener instead of a paid purchase. With a
     * null listener, nothing happens beyond setting currentPurchase.
     */
    private void startPurchaseWithReward(ActionListener videoListener, AdCallback adCallback, PurchaseBean bean) {
        currentPurchase = bean;
        if ("reward_video_purchase".equalsIgnoreCase(bean.getPurchaseItemName())) {
            if (videoListener != null) videoListener.onRewardVideoPurchase(currentPurchase);
        } else {
            if (trackPurchaseEvents) EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
            
            PurchaseManager.purchase(this, bean, adCallback);
        }
    }

    /**
     * The new-tool store's feedback link opens FeedbackActivity.
     */
    private void openFeedbackFromPurchase(View view) {
        FeedbackActivity.start(this);
    }

    /**
     * Each row handler below follows the same order: set currentPurchase, log "purchase_start"
     * when trackPurchaseEvents is set, then pass the offer and adCallback to
     * PurchaseManager.purchase.
     */
    private void purchaseDiscountGift(AdCallback adCallback, View view) {
        currentPurchase = discountGiftPurchase;
        if (trackPurchaseEvents) {
            EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
        }
        PurchaseManager.purchase(this, discountGiftPurchase, adCallback);
    }

    private void purchaseOneGiftFromStore(AdCallback adCallback, View view) {
        currentPurchase = oneGiftPurchase;
        if (trackPurchaseEvents) {
            EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
        }
        PurchaseManager.purchase(this, oneGiftPurchase, adCallback);
    }

    /**
     * The click target of the first-purchase row in the new-tool layout. showPurchasePopup also
     * triggers it programmatically when fromUpgradeEntry is false.
     */
    private void purchaseFirstFromStore(AdCallback adCallback, View view) {
        currentPurchase = firstPurchase;
        if (trackPurchaseEvents)
            EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
        PurchaseManager.purchase(this, firstPurchase, adCallback);
    }

    private void openFeedbackFromStore(View view) {
        FeedbackActivity.start(this);
    }

    /**
     * Only the classic layout wires this handler, because only that layout has a no-ad row.
     */
    private void purchaseNoAd(AdCallback adCallback, View view) {
        currentPurchase = noAdPurchase;
        if (trackPurchaseEvents)
            EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
        PurchaseManager.purchase(this, noAdPurchase, adCallback);
    }

    private void purchaseOneGift(AdCallback adCallback, View view) {
        currentPurchase = oneGiftPurchase;
        if (trackPurchaseEvents) {
            EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
        }
        PurchaseManager.purchase(this, oneGiftPurchase, adCallback);
    }

    /**
     * The click target of the first-purchase row in the classic layout. It is also reached through
     * performClick when the popup is not shown.
     */
    private void purchaseFirst(AdCallback adCallback, View view) {
        currentPurchase = firstPurchase;
        if (trackPurchaseEvents) {
            EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
        }
        PurchaseManager.purchase(this, firstPurchase, adCallback);
    }

    /**
     * The list tap handler of the classic layout. It splits reward-video items from paid purchases
     * in the same way as startPurchaseWithReward.
     */
    private void startPurchaseFromList(ActionListener videoListener, AdCallback adCallback, PurchaseBean bean) {
        currentPurchase = bean;
        if ("reward_video_purchase".equalsIgnoreCase(bean.getPurchaseItemName())) {
            if (videoListener != null) videoListener.onRewardVideoPurchase(currentPurchase);
        } else {
            if (trackPurchaseEvents)
                EventUtils.trackPurchase(this, "purchase_start", currentPurchase);
            PurchaseManager.purchase(this, bean, adCallback);
        }
    }

    /**
     * The back key closes a visible store popup and consumes the event. Every other key, and back
     * without the popup, returns false here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && purchasePopup != null && purchasePopup.isShowing()) {
            purchasePopup.dismiss();
            return true;
        }
        return false;
    }
    
    /**
     * The analytics background call runs before super.onPause. After startup, the in-memory app
     * info and user property records are written back to the database on every pause.
     */
    @Override
    public void onPause() {
        if (PaintByNumberApplication.startupChecked) {
            ThinkingManager.instance().applicationDidEnterBackground();
        }
        super.onPause();
        paused = true;
        soundPlayer.pausePlayback();
        if (PaintByNumberApplication.startupChecked) {
            GreenDaoUtils.updateAppInfoBean();
            GreenDaoUtils.updateUserPropertyBean();
        }
    }
    
    /**
     * Example: the app goes to the background, so onStop sets inBackground and clears
     * splashAllowed. On return, onResume passes the startup and background checks, finds no splash
     * in progress and splashAllowed false, re-arms the flag and shows the splash, unless the user
     * is special, the channel is restricted, or skipSplash is set.
     */
    @Override
    public void onResume() {
        if (PaintByNumberApplication.startupChecked) {
            ThinkingManager.instance().applicationDidBecomeActive();
        }
        super.onResume();
        // This runs before the startupChecked check below, so the first resume of a non-template
        // activity itself enables the rest of this method.
        markMainActivityActive();
        soundPlayer.resumePlayback();
        if (!PaintByNumberApplication.startupChecked) return;
        if (!PaintByNumberApplication.inBackground) return;
        paused = false;
        // A splash that is still loading is left alone; only the flag is re-armed.
        if (splashLoading) {
            splashAllowed = true;
            return;
        }
        if (splashImpressed) {
            splashAllowed = true;
            return;
        }
        // returning from the background shows a splash ad
        if (!splashAllowed) {
            splashAllowed = true;
            if (AppPreferences.getSpecialUser(this)) return;
            if (ChannelUtils.isChannelRestricted(this)) return;
            if (skipSplash) {
                skipSplash = false;
                return;
            }
            showSplashAd();
        }
    }
    
    /**
     * Only the activity whose name matches the one last recorded through AppUtils checks for
     * backgrounding. If the process is no longer in the foreground, it sets the global
     * inBackground flag and clears splashAllowed for the next resume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (PaintByNumberApplication.startupChecked) {
            if (getLocalClassName().equals(AppUtils.getCurrentActivityName())) {
                if (!isAppInForeground()) {
                    LogUtils.logInfo("app进入后台" + getLocalClassName());
                    PaintByNumberApplication.inBackground = true;
                    splashAllowed = false;
                }
            }
            // Cancels a task check still in flight, so its result does not play the animation
            // after the activity has stopped.
            if (subscription != null) {
                subscription.dispose();
            }
        }
    }
}
