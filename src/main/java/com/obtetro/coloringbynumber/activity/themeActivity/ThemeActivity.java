/*
 * Shows one theme's set of coloring templates in a grid, and gates each picture behind a theme
 * purchase, a payment popup, a rewarded video or a share. The presenter loads the theme from the
 * URL in the launch intent and calls back into showLoading, showError and showTheme. showTheme
 * reads the header of the first list item to set the title, price, unlock state and buy bar, then
 * builds the recycler. Card taps set pendingImgInfo, pendingPosition and rewardCategory, which the
 * ad callbacks later consume through onRewardGranted. stopAction is set before a share leaves the
 * screen and is acted on in onStop.
 */
package com.obtetro.coloringbynumber.activity.themeActivity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.NewToolPathActivity;
import com.obtetro.coloringbynumber.activity.PreViewImageActivity;
import com.obtetro.coloringbynumber.activity.TopicNewToolActivity;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterTheme;
import com.obtetro.coloringbynumber.base.BaseMvpActivity;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;
import com.obtetro.coloringbynumber.logIn.LogInActivity;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import ads.AdListener;
import ads.AdManager;

import app.popup.UnlockThemePopup;
import app.pay2.AdCallback;
import app.prefs.ActivationUtils;
import app.prefs.AdTestPrefs;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.LogUtils;
import app.startup.TemplateLayout;

import constant.SaleType;

import decoration.ItemSpaceDecoration;

import io.reactivex.disposables.Disposable;

import java.util.List;

import login.session.UserSessionPrefs;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import purchase.PurchaseManager;

import io.reactivex.Observable;
import io.reactivex.Observer;

import reward.RewardDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import theme.ThemeContract;
import theme.ThemePresenter;

/**
 * Serves as the presenter's view and as its own listener for grid child clicks, ad events,
 * purchase results and toolbar or popup clicks. It is registered with EventBus in initViews and
 * must stay paired with the unregister call in onDestroy.
 */
public class ThemeActivity extends BaseMvpActivity<ThemePresenter> implements ThemeContract.ThemeView,
        BaseQuickAdapter.OnItemChildClickListener,
        AdListener, AdCallback, View.OnClickListener {

    /**
     * Intent extra key, written by launch and read back in loadData.
     */
    private static final String EXTRA_THEME_URL = "extra_theme_url";

    /**
     * Copied from the intent in loadData, and needed (non-empty) by saveThemeWork.
     */
    private String themeUrl;
    private String themeTitle;

    /**
     * Set only in onItemChildClick from the header of item 0. saveThemeWork requires it, so work
     * is recorded only after at least one grid child has been tapped.
     */
    private String thumbnail;
    private String shareImg;
    /**
     * Holds header.themeId and is forwarded to the editor; the value "topic_miqi" adds an extra
     * intent flag.
     */
    private String picFlag;

    /**
     * Set from the presenter in showTheme, forced true on restricted channels, and set true after
     * a successful theme purchase. While it is true, every card opens its template directly.
     */
    private boolean themeUnlocked;
    /**
     * Sent as the purchase SKU, converted to a string.
     */
    private int purchaseId;
    private double purchasePrice;
    /**
     * Chooses the branch of onPurchaseResult on success. The remove-ad button sets it to true and
     * purchaseTheme resets it to false.
     */
    private boolean removeAdPurchase;


    private ConstraintLayout errorView;
    private Button retryButton;
    private ConstraintLayout loadingView;
    private RelativeLayout buyLayout;
    private Button buyButton;
    private RelativeLayout titleLayout;
    /**
     * Running sum of vertical scroll deltas, used to fade in the title bar.
     */
    private int scrollY = 0;
    /**
     * Scroll distance in pixels at which the title bar becomes fully opaque, set to 155dp in
     * initViews.
     */
    private int scrollThreshold;
    private ImageView backButton;
    private ImageView shareButton;

    private RecyclerView recyclerView;
    private AdapterTheme adapter;

    private UnlockThemePopup unlockPopup;

    private UserPropertyBean userProperty;

    private TextView titleView;

    /**
     * One-shot marker that onStop consumes and resets to -1. A picture share sets it to 1 and the
     * toolbar share sets it to 2.
     */
    private int stopAction = -1;

    /**
     * Created lazily in showPicRewardPopup; every other use null-checks it.
     */
    private RewardDialog<ThemeActivity, ThemeActivity> rewardPopupHelper;
    /**
     * Set to TEMPLATE_SIMPLE by startRewardUnlock or showPicRewardPopup, and cleared by
     * onRewardGranted so that a reward is applied once.
     */
    private RewardCategory rewardCategory;
    /**
     * The picture a reward will unlock, together with its grid position for refreshing its card.
     */
    private ImgInfo pendingImgInfo;
    private int pendingPosition;
    /**
     * Route used by the unlock popup, so the purchase source is recorded as the theme window
     * rather than the buy bar.
     */
    private void purchaseFromWindow(){
        purchaseTheme(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public ThemePresenter createPresenter() {
        return new ThemePresenter();
    }

    /**
     * Entry point for other screens; the URL travels as an intent extra and the presenter loads it
     * later.
     */
    public static void launch(Context context, String themeUrl) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra(EXTRA_THEME_URL, themeUrl);
        context.startActivity(intent);
    }

    /**
     * Runs saveThemeWork on an IO thread, then refreshes the grid and posts event 1001 on the main
     * thread. If saveThemeWork throws, the error reaches the empty onError, so onNext is skipped
     * and neither the refresh nor the event happens.
     */
    private void saveUserWorkAndRefresh(){
        Observable.just("").subscribeOn(Schedulers.io()).
                map(s -> {
                    saveThemeWork(s);
                    return "";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String s) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        EventBus.getDefault().post(new MessageEvent<>(1001));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 弹出退出插屏广告
     */
    private void showQuitAd() {
        // Skipped for special users; the remove-ad purchase marks a user as special.
        if (getIntent() == null || AppPreferences.getSpecialUser(this)) {
            return;
        }
        // The chance is logged whenever quit ads are enabled, but the interstitial is shown only
        // if one is already ready.
        if (AdManager.isQuitAdEnabled()) {
            EventUtils.logInterstitialChance(this, "out");
            AppUtils.trackEvent("47p8oc");
            if (AdManager.isInterstitialReady(this)) {
                AdManager.showAd(this, AdType.INTERSTITIAL, "IN_Quit_Template");
            }
        }
    }

    /**
     * 解锁广告
     */
    private void showRewardUnlock() {
        // The load call comes first so that a later attempt can find a video. If none is ready
        // now, the loading popup is shown instead.
        AdManager.loadRewardVideo(this);
        if (AdManager.isRewardVideoReady(this)) {
            AdManager.showAd(this, AdType.REWARD_VIDEO, "RV_THEME_UNLOCK");
        }else {
            showRewardPopup();
        }
    }

    /**
     * 显示加载广告弹窗
     */
    private void showRewardPopup() {
        // Does anything only if showPicRewardPopup has already created the popup.
        if (rewardPopupHelper != null) {
            rewardPopupHelper.showAdLoading();
        }
    }

    /**
     * 显示解锁弹窗
     */
    private void showUnlockPopup() {
        // Created once, so the price text keeps the purchasePrice from the first call. The
        // listener is set again on every call.
        if (unlockPopup == null) {
            unlockPopup = new UnlockThemePopup(this);
            unlockPopup.setUnlockText("立即解锁 ¥" + purchasePrice);
        }
        unlockPopup.setListener(() -> {
            purchaseFromWindow();
        });
        // Anchored to the decor view at offset 0,0, covering the whole window.
        unlockPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 打开模板
     */
    private void openTemplate(ImgInfo imgInfo) {
        openTemplateEditor(imgInfo, false);
    }

    /**
     * Topic templates go to TopicNewToolActivity. The others start NewToolPathActivity with
     * request code 1, and its result comes back to onActivityResult. enterWithReward is true only
     * when called from onRewardGranted.
     */
    private void openTemplateEditor(ImgInfo imgInfo, boolean enterWithReward) {
        if ("topic".equalsIgnoreCase(imgInfo.getTemplateType())) {
            TopicNewToolActivity.launch(this, imgInfo.getId(), enterWithReward);
        } else {
            Intent intent = new Intent(this, NewToolPathActivity.class);
            intent.putExtra("svg_path", imgInfo.getId());
            intent.putExtra("enter_with_reward", enterWithReward);
            intent.putExtra("type_theme", true);
            intent.putExtra("pic_flag", picFlag);
            if ("topic_miqi".equals(picFlag)) {
                intent.putExtra("type_theme_mickey", true);
            }
            this.startActivityForResult(intent, 1);
        }

        // Logged for both editor types.
        EventUtils.logTemplateClick(imgInfo, EventUtils.ClickPosition.TEMPLATE);
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {
        finish();
    }

    private void purchaseTheme(boolean isWindow) {
        // With login status 0 the login screen opens and no purchase starts, so the user has to
        // tap buy again after logging in.
        if (UserSessionPrefs.getLogInStatus() == 0) {
            EventUtils.logEvent(this, "tapLogIn");
            LogInActivity.start(this);
        } else {
            if (isWindow){
                EventUtils.purchaseSource =  EventUtils.PurchaseSource.THEME_WINDOW;
            }else {
                EventUtils.purchaseSource =  EventUtils.PurchaseSource.THEME;
            }
            // Built from the header values that showTheme stored: purchaseId becomes the SKU and
            // purchasePrice the real price.
            currentPurchase = new PurchaseBean();
            currentPurchase.setPurchaseSku(String.valueOf(purchaseId));
            currentPurchase.setThemeName(themeTitle);
            currentPurchase.setPurchaseRealPrice(purchasePrice);
            currentPurchase.setPurchaseContent(themeTitle);
            EventUtils.logPurchase(this, "purchase_start", currentPurchase);
            // Ensures a success is handled as a theme unlock, even if the remove-ad button was
            // used earlier.
            removeAdPurchase = false;
            // This activity is passed in as the callback for the purchase flow.
            PurchaseManager.purchase(this, currentPurchase, this);
        }
    }

    /**
     * On API 23 and above, if write permission is missing it requests both write and read (request
     * code 333) and returns false, so the current tap does not share.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 333);
                return false;
            }
        }
        return true;
    }

    /**
     * Handle ad reward completion.
     * Dismisses the reward popup and opens the template editor if this was a simple theme template reward.
     */
    private void onRewardGranted() {
        // The popup is dismissed even when no reward is pending.
        if (rewardPopupHelper != null) rewardPopupHelper.dismiss();
        // Both onAdRewarded and onAdClosed call this for one reward video. Clearing
        // rewardCategory at the end makes the second call do nothing, so the editor opens only
        // once. pendingImgInfo is left set.
        if (rewardCategory == null || pendingImgInfo == null) return;
        // Only TEMPLATE_SIMPLE is acted on. Setting isSubscriptionUsed to 1 makes later taps on
        // this card skip the reward gate in onItemChildClick. The card is refreshed, then the
        // editor opens with enterWithReward true.
        if (rewardCategory == RewardCategory.TEMPLATE_SIMPLE) {
            pendingImgInfo.setIsSubscriptionUsed(1);
            EventUtils.logEvent(this, "reward_pic", EventUtils.getImgInfoParams(pendingImgInfo));
            refreshItem(pendingPosition);
            openTemplateEditor(pendingImgInfo, true);
        }
        // Cleared for any category, including ones with no branch here.
        rewardCategory = null;
    }

    /**
     * 关闭解锁弹窗
     */
    private void dismissUnlockPopup() {
        if (unlockPopup != null) {
            unlockPopup.dismiss();
        }
    }

    /**
     * Preloads a reward video at load time and after the editor returns.
     */
    private void refreshAds() {
        AdManager.loadRewardVideo(this);
    }

    private void setupRecycler(List<ThemeMultipleItem> data) {
        // Built once. Later calls, such as after a retry, keep the existing adapter and do not
        // pass it the new list.
        if (adapter == null) {
            boolean isTablet = AppUtils.isTablet(this);
            // Three columns on tablets and two on phones.
            GridLayoutManager layoutManager = new GridLayoutManager(this, isTablet ? 3 : 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter != null) {
                        ThemeMultipleItem item = adapter.getItem(position);
                        if (item != null) {
                            // Item types 5 and above take one span and the others take the full
                            // row. For example, on a phone a type-5 item fills 1 of 2 spans (two
                            // per row), and a type-0 item fills both.
                            if (item.getItemType() >= 5) {
                                return 1;
                            }else {
                                return isTablet ? 3 : 2;
                            }
                        }
                    }
                    return isTablet ? 3 : 2;
                }
            });
            // Gets the unlock state at creation time; refreshTheme later updates it through
            // setShowIcon.
            adapter = new AdapterTheme(data, themeUnlocked);
            // Uses the same span count, with 24dp and 16dp spacing values converted to pixels, and
            // the same data list as the adapter.
            ItemSpaceDecoration itemSpaceDecoration = new ItemSpaceDecoration(isTablet ? 3 : 2, AppUtils.dp2px(this, 24),
                    AppUtils.dp2px(this, 16), data);
            recyclerView.addItemDecoration(itemSpaceDecoration);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Set again on every call.
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    public void loadData() {
        // Queried on every load. onItemChildClick then increments pic_taped on this in-memory
        // object.
        userProperty = GreenDaoUtils.queryUserPropertyBean();
        themeUrl = getIntent().getStringExtra(EXTRA_THEME_URL);
        if (presenter != null) {
            // The presenter receives the same extra that was just stored in themeUrl.
            presenter.loadTheme(getIntent().getStringExtra(EXTRA_THEME_URL));
        }
        refreshAds();
    }

    @Override
    public void initViews() {
        // Registers before any view setup; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        errorView = findViewById(R.id.error_view);
        retryButton = findViewById(R.id.btn_try_again);
        loadingView = findViewById(R.id.loading_view);
        buyLayout = findViewById(R.id.rl_theme_buy);
        buyButton = findViewById(R.id.btn_theme_buy);
        // Buy clicks go to purchaseTheme(false), which records the buy bar as the purchase source.
        buyButton.setOnClickListener(this::onBuyClick);
        scrollThreshold = AppUtils.dp2px(this, 155);
        titleLayout = findViewById(R.id.theme_title);
        shareButton = findViewById(R.id.theme_tool_bar_share);
        shareButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.theme_recycler);
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this::onBackClick);
        // The title bar starts fully transparent and fades in through the scroll listener below.
        titleLayout.setAlpha(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The deltas accumulate into an absolute offset. For example, at 3x density the
                // threshold is 465px, and scrollY 232 gives alpha 232/465 ≈ 0.5. At 465 or more,
                // alpha stays at 1.
                scrollY += dy;
                if (scrollY < scrollThreshold) {
                    float val = ((float) scrollY / scrollThreshold);
                    titleLayout.setAlpha(val);
                } else {
                    titleLayout.setAlpha(1.0f);
                }
            }
        });
        // The Mickey entry, its animation and its click handler are set up only when both
        // activation flags are on.
        if (ActivationUtils.isMickeyOpen() && ActivationUtils.isMickeyEntranceOpen()) {
            findViewById(R.id.rl_mickey_enter).setVisibility(View.VISIBLE);
            shopSaleAnimView = findViewById(R.id.lottie_mickey_task_hint);
            shopSaleAnimView.setAnimation("mickey_reward_hint.json");
            mickeyGifView = findViewById(R.id.gif_mickey);
            mickeyGifView.setOnClickListener(this::onMickeyClick);
            // The dot is shown or hidden once, when the views are initialised.
            findViewById(R.id.iv_mickey_dot).setVisibility(ActivationUtils.hasMickeyDot() ? View.VISIBLE : View.GONE);
            updateMickeyGif();
        }
    }

    /**
     * 返回键
     */
    private void onBackClick(View view) {
        closeActivity();
    }

    /**
     * 购买解锁模板组
     */
    private void onBuyClick(View view) {
        purchaseTheme(false);
    }

    @Override
    public void showLoading() {
        // Uses an alternate back icon while loading; hideLoading restores the usual one.
        backButton.setImageResource(R.drawable.img_11);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.icon_theme_back);
    }

    @Override
    public void showError() {
        // Hides share while the error view is up; the retry listener is attached each time this
        // runs.
        shareButton.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.img_11);
        errorView.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this::onRetryClick);
    }

    @Override
    public void showContent() {
        // Reverses showError without touching the loading view.
        shareButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.icon_theme_back);
        errorView.setVisibility(View.GONE);
    }

    /**
     * 重试
     */
    private void onRetryClick(View view) {
        // showContent hides the error view before the reload. loadData then re-queries the user
        // property and asks the presenter again.
        EventUtils.logEvent(this, "network_retry", "location", "theme_inner");
        showContent();
        loadData();
    }

    @Override
    public void showTheme(List<ThemeMultipleItem> datas) {
        // Header fields come only from item 0. An empty list skips this block and goes straight to
        // setupRecycler.
        if (datas.size() > 0) {
            ThemeMultipleItem info = datas.get(0);
            ThemeBean.Header header = info.header;
            if (header != null) {
                picFlag = header.themeId;
                EventUtils.logEvent(this, "check_theme_inner", "theme_name", header.title);
                // bgEnd is stored without "#". Color.parseColor throws IllegalArgumentException if
                // the result is not a valid color string.
                titleLayout.setBackgroundColor(Color.parseColor("#" + header.bgEnd));
                shareImg = header.shareImg;
                themeTitle = header.title;
                purchaseId = header.purchaseId;
                purchasePrice = header.purchasePrice;
                // The presenter decides the unlock state from the title and theme ID; restricted
                // channels then override it to unlocked.
                themeUnlocked = presenter.isThemeUnlocked(header.title, header.themeId);
                if (ChannelUtils.isChannelRestricted(this)) {
                    themeUnlocked = true;
                }
                titleView.setText(header.title);
                // The buy bar appears only when the channel is not disabled, android_iap is 1 and
                // the theme is locked. Its label uses header.amount. This method never hides the
                // bar; hideBuyLayout does.
                if (!ChannelUtils.isDisabled() &&
                        header.android_iap == 1 &&
                        !themeUnlocked) {
                    buyButton.setText("购买 ¥" + header.amount);
                    buyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        setupRecycler(datas);
    }

    @Override
    public void hideBuyLayout() {
        // Also closes the unlock popup, so no purchase prompt is left open.
        buyLayout.setVisibility(View.GONE);
        dismissUnlockPopup();
    }

    @Override
    public void onThemeUnlocked() {
        // runOnUiThread runs refreshTheme at once if already on the main thread; otherwise it
        // posts it there.
        this.themeUnlocked = true;
        runOnUiThread(this::refreshTheme);
    }

    @Override
    public void onPurchaseResult(int result) {
        // As logged below: 0 is a success, 2 a cancel, and any other value a failure.
        switch (result) {
            case 0:
                // For the remove-ad purchase, the price is added to total spend truncated to an
                // int (12.8 adds 12). The user is then marked special, which skips reward and
                // share gates and the quit ad. After that the code posts event 1002, closes the
                // reward popup and refreshes the grid.
                if (removeAdPurchase) {
                    int totalSpend = AppPreferences.getUserTotalSpend(this);
                    AppPreferences.setUserTotalSpend(this, totalSpend + (int) currentPurchase.getPurchaseRealPrice());
                    AppUtils.reportPurchase(this, currentPurchase);
                    AppPreferences.setSpecialUser(this, true);
                    EventBus.getDefault().post(new MessageEvent<>(1002));
                    if (rewardPopupHelper != null) {
                        rewardPopupHelper.dismiss();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other successful purchase unlocks the whole theme.
                    onThemeUnlocked();
                }
                EventUtils.logPurchase(this, "purchase_success", currentPurchase);
                // The same message dialog follows either kind of success.
                showMessageDialog(getString(R.string.string_33));
                break;
            case 2:
                EventUtils.logPurchase(this, "purchase_cancel", currentPurchase);
                break;
            default:
                EventUtils.logPurchase(this, "purchase_failed", currentPurchase);
                break;
        }
    }

    /**
     * 主题已经解锁，需要刷新
     */
    private void refreshTheme() {
        // Saves the unlock state by theme title before updating the adapter icons.
        presenter.saveThemeUnlocked(themeTitle);
        if (adapter != null) {
            adapter.setShowIcon(themeUnlocked);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 112 is acted on, whatever the request code. The static
        // TemplateLayout.isTablet flag is cleared before saving, so each time it is set only one
        // save follows.
        if (resultCode == 112) {
            if (TemplateLayout.isTablet) {
                TemplateLayout.isTablet = false;
                saveUserWorkAndRefresh();
            }
            refreshAds();
            showQuitAd();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Sharing needs storage permission, a non-empty adapter and a header on item 0. stopAction
        // is set to 2 before the share leaves the screen, so onStop can react. When Mickey is
        // open, the share is also recorded.
        switch (v.getId()) {
            case R.id.theme_tool_bar_share:
                if (checkStoragePermission()) {
                    if (adapter != null && adapter.getData().size() > 0) {
                        ThemeMultipleItem item = adapter.getItem(0);
                        if (item != null) {
                            ThemeBean.Header header = item.header;
                            if (header != null) {

                                stopAction = 2;
                                presenter.shareTheme(this, header.shareImg, themeTitle);
                                if (ActivationUtils.isMickeyOpen()){
                                    ActivationUtils.setThemeShared(true);
                                }
                            }
                        }
                    }
                }
                break;
            // These three IDs belong to the reward popup, whose buttons are handled alongside the
            // toolbar share.
            case R.id.template_reward_cancel:
                if (rewardPopupHelper != null) rewardPopupHelper.dismiss();
                break;
            case R.id.template_reward_remove_ad:
                // Marks the coming purchase as remove-ad, so onPurchaseResult takes that branch on
                // success.
                removeAdPurchase = true;
                showPurchasePopup(null, this, this, false, null);
                break;
            case R.id.template_reward_watch_reward_click_holder:
                // showPicRewardPopup has already set rewardCategory and pendingImgInfo, so a
                // granted reward opens that picture.
                EventUtils.logRewardChance(this, "pic");
                AppUtils.trackEvent("60n4bm");
                showRewardUnlock();
                break;
        }
    }

    @Override
    public void onAdShowed(AdType type, AdPlatform platform) {
        // Only reward video shows are logged.
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardVideoShow(this);
        }
    }

    @Override
    public void onAdDismissed(AdType type, AdPlatform platform) {

    }

    @Override
    public void onAdError(AdType type, AdPlatform platform, int errorCode, String message) {

    }

    @Override
    public void onAdRewarded(AdType type, AdPlatform platform) {
        LogUtils.log("Ads", "onComplete");
        // Logs both close and completion for a reward video. onAdClosed also calls
        // onRewardGranted, and the cleared rewardCategory turns the second call into a no-op.
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardVideoClose(this, themeTitle);
            EventUtils.logRewardVideoComplete(this, themeTitle);
            onRewardGranted();
        }
    }

    @Override
    public void onAdClosed(AdType type, AdPlatform platform) {
        LogUtils.log("Ads", "onAdClose");
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardVideoClose(this, themeTitle);
            onRewardGranted();
        } else if (type == AdType.INTERSTITIAL) {
            AppPreferences.setIsNewUserFirstReward143(this, false);
        }
    }

    @Override
    public void onAdLoaded(AdPlatform platform, FrameLayout layout) {

    }

    @Override
    public void onAdViewReady(AdPlatform platform, View view) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        LogUtils.print("onDestroy_theme");
        EventBus.getDefault().unregister(this);
        dismissUnlockPopup();
        if (rewardPopupHelper != null) {
            rewardPopupHelper.dismiss();
        }
        AdManager.release();
        super.onDestroy();
    }

    /**
     * Redraws a single card, used after a reward marks its picture as used.
     */
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Rapid repeat taps are dropped before anything is counted or logged.
        if (AppUtils.isFastClick()) {
            return;
        }

        if (userProperty != null) {
            userProperty.setPic_taped(userProperty.getPic_taped() + 1);
            EventUtils.logUserProperty(this, "pic_taped", userProperty.getPic_taped());
        }

        ThemeMultipleItem info = (ThemeMultipleItem) adapter.getItem(position);
        // The thumbnail is read from item 0's header on every tap, before the null check below.
        // Both the header preview and saveThemeWork use it.
        if (adapter.getItem(0) != null) {
            ThemeMultipleItem och = (ThemeMultipleItem) adapter.getItem(0);
            if (och != null) {
                thumbnail = och.header.thumbnail;
            }
        }
        if (info == null) {
            return;
        }
        switch (view.getId()) {
            // The checks run in this order. An unlocked theme opens at once. A disabled channel
            // turns PAY pictures into REWARD. PAY shows the theme unlock popup. An unused REWARD
            // picture goes to the reward flow for non-special users, and an unshared SHARE picture
            // triggers a share. Anything else opens.
            case R.id.cv_item:
                info.imgInfo.setEnterLocation("theme");
                EventUtils.logEvent(this, "tap_pic", EventUtils.getImgInfoParams(info.imgInfo));
                if (themeUnlocked) {
                    openTemplate(info.imgInfo);
                    return;
                }

                if (ChannelUtils.isDisabled() && info.imgInfo.getSaleType() == SaleType.PAY) {
                    info.imgInfo.setSaleType(SaleType.REWARD);
                }

                if (info.imgInfo.getSaleType() == SaleType.PAY) {
                    showUnlockPopup();
                }
                else if (!AppPreferences.getSpecialUser(this)
                        && info.imgInfo.getSaleType() == SaleType.REWARD
                        && info.imgInfo.getIsSubscriptionUsed() == 0) {
                    // Stored so that onRewardGranted refreshes this card.
                    pendingPosition = position;
                    // In the test setup, the popup is shown when the flag is still unset or no
                    // video is ready, and the flag is then set. Once the flag is set and a video
                    // is ready, the tap goes straight to startRewardUnlock.
                    if (AdTestPrefs.isRewardPicTestTrigger(context)) {
                        boolean isDailyFirstShow = AdTestPrefs.isRewardPicPopDailyFirstShow(context);
                        boolean rewardLoaded = AdManager.isRewardVideoReady(this);
                        if (!isDailyFirstShow || !rewardLoaded) {
                            AdTestPrefs.setRewardPicPopDailyFirstShow(context, true);
                            showPicRewardPopup(info.imgInfo);
                        } else {
                            startRewardUnlock(info.imgInfo);
                        }
                    } else {
                        showPicRewardPopup(info.imgInfo);
                    }
                }
                else if (!AppPreferences.getSpecialUser(this)
                        && info.imgInfo.getSaleType() == SaleType.SHARE
                        && !info.imgInfo.getIsShare()) {
                    // This tap shares and does not open the template. The picture is marked shared
                    // and saved, so the next tap opens it. stopAction 1 makes onStop refresh the
                    // grid.
                    if (presenter != null) {
                        presenter.shareTheme(this, shareImg, themeTitle);
                        info.imgInfo.setIsShare(true);
                        presenter.updateImgInfo(info.imgInfo);
                        stopAction = 1;
                        splashAllowed = true;
                    }
                }
                else {
                    openTemplate(info.imgInfo);
                }
                break;
            case R.id.theme_header_img_title:
                // Previews the thumbnail that was captured above from item 0.
                Intent intent = new Intent(this, PreViewImageActivity.class);
                intent.putExtra("theme_url", thumbnail);
                startActivity(intent);
                overridePendingTransition(R.anim.picture_anim_enter, R.anim.picture_anim_fade_in);
                break;
            case R.id.rl_link:
                LogUtils.print(info.themeId);
                // With action 1, only topic_miqi opens anything; other themes do nothing.
                // Otherwise two special theme IDs have their own pages, and the rest open the
                // item's link URL in the web view.
                if (info.link.action == 1) {
                    if ("topic_miqi".equals(info.themeId)) {
                        MickeyActivity.start(this, "button_other");
                    }
                } else {
                    if ("topic_tusezhanyi".equals(info.themeId)) {
                        DsWebViewActivity.start(this, "theme");
                    } else if ("topic_miqi".equals(info.themeId)) {
                        String url = ActivationUtils.getShopUrl();
                        EventUtils.logEvent(this, "taskreward_activity_shop", "location", "theme", "url", url);
                        WebViewActivity.open(this, url);
                    } else {
                        EventUtils.logEvent(this, "theme_link", "theme_name", themeTitle, "link_name", info.link.url);
                        WebViewActivity.open(this, info.link.url);
                    }
                }
                break;
            case R.id.voice1_lottie:
                // The view is null if the card is not bound; playVoice checks for that.
                LottieAnimationView lottieView = (LottieAnimationView) adapter.getViewByPosition(recyclerView, position, R.id.voice1_lottie);
                playVoice(lottieView, info.imgInfo.getAudio1());
                EventUtils.logVoicePlay(this, info.imgInfo, 1, "menu");
                break;
            case R.id.voice2_lottie:
                // The second voice plays only when isPainted is 2. Otherwise the unfinished hint
                // fades in over 300ms and starts fading out 1500ms after the tap, so it is gone at
                // about 1800ms.
                if (info.imgInfo.getIsPainted() != 2) {
                    View view1 = adapter.getViewByPosition(recyclerView, position, R.id.tv_theme_unFinish);
                    if (view1 != null) {
                        view1.animate().alpha(1f).setDuration(300).start();
                        view1.postDelayed(() -> view1.animate().alpha(0f).setDuration(300).start(), 1500);
                    }
                } else {
                    LottieAnimationView lottieView2 = (LottieAnimationView) adapter.getViewByPosition(recyclerView, position, R.id.voice2_lottie);
                    playVoice(lottieView2, info.imgInfo.getAudio2());
                    EventUtils.logVoicePlay(this, info.imgInfo, 2, "menu");
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If super consumes Back, that result is returned; otherwise the activity closes. Other
        // keys return false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (super.onKeyDown(keyCode, event)) {
                return true;
            }
            closeActivity();
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        // Runs on the main thread; only code 1015 is handled, and it closes this screen.
        if (event == null) {
            return;
        }
        switch (event.getCode()) {
            case 1015:
                finish();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each marker acts once and is reset to -1. Marker 1 also refreshes the grid so the shared
        // picture shows its new state.
        if (stopAction == 1) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            splashAllowed = true;
            stopAction = -1;
        }
        if (stopAction == 2) {
            splashAllowed = true;
            stopAction = -1;
        }
    }

    public void playVoice(LottieAnimationView view, String path) {
        // Skipped when the view is missing or the same path is already playing. The current
        // drawable is saved so it can be restored after playback. Loading is asynchronous, so only
        // exceptions thrown synchronously are caught here.
        try {
            if (view != null && !soundPlayer.isPlaying(path)) {
                Drawable currentDrawable = view.getDrawable();
                LottieCompositionFactory.fromAsset(this, "theme/voice_in.json").addListener(in -> playVoiceAnimation(view, path, currentDrawable, in));
            }
        } catch (Exception e) {
            LogUtils.log("CJY==sound", e.getMessage());
        }
    }

    private void playVoiceAnimation(LottieAnimationView view, String audioPath, Drawable currentDrawable, LottieComposition in) {
        // Plays the intro composition once; when it ends, the looping composition is loaded.
        LottieDrawable drawable = new LottieDrawable();
        drawable.setComposition(in);
        drawable.cancelAnimation();
        drawable.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LottieCompositionFactory.fromAsset(ThemeActivity.this, "theme/voice_play.json").addListener(playIn -> playVoiceLoop(view, audioPath, currentDrawable, playIn));
            }
        });
        view.setImageDrawable(drawable);
        drawable.start();
    }

    private void playVoiceLoop(LottieAnimationView view, String audioPath, Drawable currentDrawable, LottieComposition playIn) {
        LottieDrawable inSet = new LottieDrawable();
        inSet.setComposition(playIn);
        // A repeat count of -1 loops the drawable until it is replaced; audio completion then
        // starts the outro.
        inSet.setRepeatCount(-1);
        view.setImageDrawable(inSet);
        inSet.start();
        soundPlayer.play(audioPath, mediaPlayer -> onVoiceFinished(currentDrawable, view, mediaPlayer));
    }

    private void onVoiceFinished(Drawable currentDrawable, LottieAnimationView view, MediaPlayer mediaPlayer) {
        // With no saved drawable, no outro runs and the looping animation stays on the view.
        if (currentDrawable != null) {
            LottieCompositionFactory.fromAsset(ThemeActivity.this, "theme/voice_out.json").addListener(out -> playOutAnimation(view, currentDrawable, out));
        }
    }

    private void playOutAnimation(LottieAnimationView view, Drawable currentDrawable, LottieComposition out) {
        LottieDrawable outSet = new LottieDrawable();
        outSet.setComposition(out);
        outSet.cancelAnimation();
        outSet.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts back the drawable that was showing before playback.
                view.setImageDrawable(currentDrawable);
            }
        });
        view.setImageDrawable(outSet);
        outSet.start();
    }

    private void onMickeyClick(View v) {
        // Uses the same entry-source label as the link card's Mickey route.
        MickeyActivity.start(context, "button_other");
    }

    /**
     * Static accessors that expose private scroll and view state to code outside this class.
     */
    public static int getScrollY(ThemeActivity activity) {
        return activity.scrollY;
    }

    /**
     * Adds the delta and returns the new total; for example, 100 plus 20 returns 120.
     */
    public static int addScrollY(ThemeActivity activity, int scrollY) {
        return activity.scrollY += scrollY;
    }

    public static int getScrollThreshold(ThemeActivity activity) {
        return activity.scrollThreshold;
    }

    public static RelativeLayout getTitleLayout(ThemeActivity activity) {
        return activity.titleLayout;
    }

    public static AdapterTheme getAdapter(ThemeActivity activity) {
        return activity.adapter;
    }

    /**
     * Inserts a work record with the current time and needSave 1, but only when the URL, thumbnail
     * and title are all non-empty. The argument is unused and the return is always "".
     */
    private String saveThemeWork(String source) throws Exception {
        if (!TextUtils.isEmpty(themeUrl) && !TextUtils.isEmpty(thumbnail) && !TextUtils.isEmpty(themeTitle)) {
            UserWorkThemeBean worksBean = new UserWorkThemeBean(themeUrl, thumbnail, themeTitle, System.currentTimeMillis());
            worksBean.needSave = 1;
            GreenDaoUtils.insertUserWorkTheme(worksBean);
        }
        return "";
    }
    /**
     * Sets up the reward state and then plays a video at once if one is ready. Unlike
     * showRewardUnlock, it does not call loadRewardVideo, and when no video is ready it shows only
     * a toast.
     */
    public void startRewardUnlock(ImgInfo imgInfo) {
        pendingImgInfo = imgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        EventUtils.logRewardChance(this, "pic");
        AppUtils.trackEvent("60n4bm");
        if (AdManager.isRewardVideoReady(this)) {
            AdManager.showAd(this, AdType.REWARD_VIDEO, "RV_THEME_UNLOCK");
        }else {
            AppUtils.showToast(getString(R.string.string_12));
        }
    }

    /**
     * Sets up the reward state and tags the purchase source as this picture, so a remove-ad
     * purchase made from the popup is attributed to it. The popup is created once and receives the
     * picture after being shown.
     */
    public void showPicRewardPopup(ImgInfo info) {
        pendingImgInfo = info;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        EventUtils.purchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.purchasePicName = info.getName();
        if (rewardPopupHelper == null) {
            rewardPopupHelper = new RewardDialog<>(this, this);
        }
        rewardPopupHelper.show(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        rewardPopupHelper.setImgInfo(info);
    }
}
