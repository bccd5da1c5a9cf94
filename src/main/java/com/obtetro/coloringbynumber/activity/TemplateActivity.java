/*
 * Runs the home screen of a coloring app. On a cold start it shows a startup fragment in an
 * overlay container, and once switchToMain runs it builds a four-page pager with a bottom tab bar,
 * the store and promotion entries, then handles deep links and an upgrade check. Popups, ads and
 * purchases all come back through this activity: popups are posted onto the root layout, reward-ad
 * callbacks act on the stored reward category, and purchase results grant hints, tools or flags by
 * SKU. EventBus messages with integer codes let other screens trigger popups, refreshes and tab
 * switches. The back key walks a fixed chain of open popups and fragments before it offers a quit
 * dialog.
 */
package com.obtetro.coloringbynumber.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import launch.ExtraFragment;
import launch.StartFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.KKMediation.AdPlatform;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.adapter.AdapterViewPager;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.SocialEventBean;
import com.obtetro.coloringbynumber.dsweb.DsWebViewActivity;
import com.obtetro.coloringbynumber.fragment.UserLibraryFragment;
import com.obtetro.coloringbynumber.fragment.templateMainFragment.TemplateMainFragment;
import com.obtetro.coloringbynumber.jsonBean.PicGiftBean;
import com.obtetro.coloringbynumber.jsonBean.UpgradeConfig;
import com.obtetro.coloringbynumber.logIn.ReportUtil;
import com.obtetro.coloringbynumber.fragment.FetchRemoteDataJob;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.skin.MainBottomTab;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.DisallowScrollPager;
import com.mitavio.sdk.splash.SplashAd;
import com.priletec.analytics.Analytics;
import com.tencent.bugly.crashreport.CrashReport;

import app.prefs.AppPreferences;
import app.prefs.ChannelUtils;
import app.prefs.AppUtils;
import app.prefs.DateUtil;
import app.prefs.GameConfigSpf;
import app.prefs.LogUtils;
import app.prefs.CallUtils;
import app.prefs.ActivationUtils;

import app.popup.UpgradePopup;
import app.popup.BestWeekPopup;
import app.popup.BestWeekPopup2;
import popup.BonusPopup;
import popup.WelcomePopup;
import popup.PromoPopup;
import popup.GiftPopup;
import popup.RatingPopup;
import popup.NoticePopup;

import listener.ActionListener;
import listener.ShareListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.fragment.LazyLoadFragment;
import app.fragment.ShareFragment;
import app.fragment.StoryFragment;

import app.calendar.CalendarFragment;

import io.reactivex.Observer;
import io.reactivex.Observable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import app.startup.TemplateLayout;

import app.pay2.AdCallback;

import app.retention.RetentionSpf;

import login.session.UserSessionPrefs;

import api.ApiClient;
import api.ApiConstants;

import ads.AdListener;
import ads.AdManager;
import config.ServerConfig;

public class TemplateActivity extends BaseActivity implements View.OnClickListener, AdListener, ActionListener,
        AdCallback {
    /**
     * Pattern used both to stamp the update time of unlocked bonus pictures and to parse each
     * picture's active time, so both sides use this same format.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private RelativeLayout rootLayout;
    private StartFragment startFragment;
    private ExtraFragment extraFragment;
    private TemplateMainFragment mainFragment;
    private DisallowScrollPager viewPager;
    /**
     * Calendar page, held at tab index 2 despite the field name.
     */
    private CalendarFragment storeFragment;
    private UserLibraryFragment userLibraryFragment;
    private AlertDialog quitDialog;
    private ArrayList<LazyLoadFragment> fragments;
    private MainBottomTab bottomTab;
    /**
     * Story page, held at tab index 1.
     */
    private StoryFragment galleryFragment;
    private UpgradePopup upgradeDialog;
    private GiftPopup giftDialog;
    private BonusPopup bonusPopup;
    private RatingPopup ratingPopup;
    private WelcomePopup welcomePopup;
    /**
     * Share overlay currently shown in fl_fragment, or null; onKeyDown uses a non-null value to
     * close the overlay on back.
     */
    private ShareFragment storyFragment;
    private ImageView storeIcon;
    private View storeContainer;
    private LottieAnimationView storeLottie;
    private LottieAnimationView bestWeekLottie;
    /**
     * Set by showRewardVideo and read by the ad callbacks to decide what a finished reward video
     * grants; it is set back to null once handled, so a second callback for the same ad does
     * nothing.
     */
    private RewardCategory rewardCategory;
    /**
     * Upgrade-config request, created once by checkUpgrade and cancelled in onDestroy so its
     * callback cannot post into a torn-down activity.
     */
    private Call upgradeCall;
    /**
     * Set by openStoreForRefresh; the next handled purchase clears it and dismisses the main
     * fragment's reward dialog.
     */
    private boolean needRefresh;
    /**
     * True only between a first weeks-card purchase and the week-card popup it triggers at the end
     * of handlePurchase.
     */
    private boolean weeksCardPending = false;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_template;
    }

    @Override
    public void initData() {
        // The matching unregister is in onDestroy; onMessageEvent receives the posted events on
        // the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.template_rl);
        viewPager = findViewById(R.id.template_view_pager);
        bottomTab = findViewById(R.id.main_tabs);
        storeIcon = findViewById(R.id.store_iv);
        storeContainer = findViewById(R.id.store_rl);

        // startupChecked is a process-wide static flag, so only a creation before switchToMain has
        // run in this process goes through the StartFragment; every later creation builds the main
        // views directly.
        if (!(PaintByNumberApplication.startupChecked)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            startFragment = StartFragment.newInstance();
            transaction.replace(R.id.fragment_container_view, startFragment);
            // Committing while allowing state loss lets the transaction go through even if the
            // activity state was already saved.
            transaction.commitAllowingStateLoss();
        } else {
            switchToMain();
        }
    }

    /**
     * Ends the startup phase. The flag is set first so a recreated activity skips the startup
     * fragment, both overlay fragments are removed and their container hidden, then the main views
     * are built before onStartupComplete, because the deep-link popups posted there call into
     * mainFragment, which initTabs creates.
     */
    public void switchToMain() {
        PaintByNumberApplication.startupChecked = true;
        if (startFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(startFragment).commitAllowingStateLoss();
            startFragment = null;
        }
        if (extraFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(extraFragment).commitAllowingStateLoss();
            extraFragment = null;
        }
        findViewById(R.id.fragment_container_view).setVisibility(View.GONE);
        initMainViews();
        onStartupComplete();
    }

    /**
     * Swaps the startup container's content for an ExtraFragment; switchToMain later removes it
     * along with the start fragment.
     */
    public void showExtraFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        extraFragment = ExtraFragment.newInstance();
        transaction.replace(R.id.fragment_container_view, extraFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs once the main UI exists: the storage-full dialog appears when AppUtils.hasFlag(3) is
     * true, then deep links from the launching intent are handled and retention is checked.
     */
    public void onStartupComplete() {
        AppPreferences.trackFirstEnterMainActivity();
        GameConfigSpf.setFirstInitBlocBgkRes(false);
        if (AppUtils.hasFlag(3)) {
            showStorageFullDialog();
        }
        handleDeepLink();
        RetentionSpf.checkRetention();

        EventUtils.trackStartupComplete();
    }

    /**
     * Builds each home-screen part that depends on stored or remote switches: the optional
     * brush-teaching and best-week floating entries, the store button, the daily red dots, the tab
     * pager and the Mickey entry, followed by reporting and the upgrade check.
     */
    public void initMainViews() {
        EventUtils.logEvent(this, "enter_home");

        EventUtils.pageSource="home";

        if (AppPreferences.getBrushTeaching()) {
            ImageView brushTeachingView = findViewById(R.id.iv_share_mask);
            brushTeachingView.setVisibility(View.VISIBLE);
            brushTeachingView.setOnClickListener(this::openDsWeb);
        }

        if (AppPreferences.getBestWeekWindow()) {
            bestWeekLottie = findViewById(R.id.lottie_best_week);
            bestWeekLottie.setVisibility(View.VISIBLE);
            // The best-week float is either a Lottie animation loaded from the mapped URL and
            // looped without end (repeat count -1), or a static image loaded with Glide into the
            // same view.
            if ("lottie".equals(AppPreferences.getBestWeekFloatType())) {
                bestWeekLottie.setAnimationFromUrl(ServerConfig.map(AppPreferences.getBestWeekWindowImg()));
                bestWeekLottie.setRepeatCount(-1);
                bestWeekLottie.playAnimation();
            } else {
                com.bumptech.glide.Glide.with(this).load(AppPreferences.getBestWeekWindowImg()).into(bestWeekLottie);
            }
            bestWeekLottie.setOnClickListener(this::openBestWeek);
        }

        // The store icon gets its click handler only when the channel allows the store; otherwise
        // the container is made invisible and the icon is never wired to onClick.
        if (adjustStoreVisibility()) {
            storeLottie = findViewById(R.id.store_lottie);
            updateShopIcon(storeIcon, storeLottie);
            storeIcon.setOnClickListener(this);
        }

        // The listener fires after every layout pass of the icon's view tree, when the store
        // container and the icon have real measured widths.
        storeIcon.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustStoreButton);

        // 红点显示
        String lastOpenDateStr = DateUtil.formatDate(System.currentTimeMillis());
        // Red dots are raised once per calendar day: the first open on a new date stores that date
        // and sets both the calendar and theme dots, while later opens on the same day see an
        // equal string and leave the dots as the tab listener last set them.
        if (!lastOpenDateStr.equals(AppPreferences.getLastOpenDateUi(TemplateActivity.this))) {
            AppPreferences.setLastOpenDateUi(TemplateActivity.this, lastOpenDateStr);
            AppPreferences.setCalendarDayRedDot(TemplateActivity.this, true);
            AppPreferences.setThemeDayRedDot(TemplateActivity.this, true);
        }

        initTabs();

        // Passing false means an interstitial appears only when the launching intent carries
        // show_back_interstitial_ad.
        showInterstitialIfNeeded(false);

        // The Mickey entry needs both the enabled and the visible switch; its red dot follows a
        // stored flag, and the gif is refreshed now and again on event 1009.
        if (ActivationUtils.isMickeyEntryEnabled() && ActivationUtils.isMickeyEntryVisible()) {
            RelativeLayout mickeyEnterLay = findViewById(R.id.rl_mickey_enter);
            mickeyEnterLay.setVisibility(View.VISIBLE);
            mickeyGifView = findViewById(R.id.gif_mickey);
            mickeyGifView.setOnClickListener(this::openMickey);
            shopIconView = findViewById(R.id.iv_mickey_dot);
            shopIconView.setVisibility(ActivationUtils.hasMickeyRedDot() ? View.VISIBLE : View.GONE);
            updateMickeyGif();
        }

        ReportUtil.report();

        // The upgrade check is asynchronous; any popup it produces arrives later through
        // rootLayout.post.
        checkUpgrade();
    }
    private void openMickey(View view) {
        MickeyActivity.start(context, "button_A");
    }

    private void openDsWeb(View view) {
        DsWebViewActivity.start(this, "activeButton");
    }
    private void openBestWeek(View view) {
        BestWeekActivity.start(this, "activeButton");
    }

    /**
     * Static accessor used by the anonymous tab listener below to reach the bottom tab of the
     * enclosing activity.
     */
    public static MainBottomTab getBottomTab(TemplateActivity templateActivity) {
        return templateActivity.bottomTab;
    }

    /**
     * The order pages are added in fixes the tab indices used everywhere else: 0 main, 1 story
     * gallery, 2 calendar, 3 user library. With four pages, an offscreen limit of 4 keeps every
     * page alive once created, so switching tabs does not rebuild fragments.
     */
    private void initTabs() {
        viewPager.setOffscreenPageLimit(4);
        bottomTab.setTabMode(TabLayout.MODE_FIXED);
        bottomTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mainFragment = new TemplateMainFragment();
        userLibraryFragment = new UserLibraryFragment();

        fragments = new ArrayList<>();
        fragments.add(mainFragment);
        this.galleryFragment = StoryFragment.newStoryFragment();
        fragments.add(galleryFragment);

        storeFragment = CalendarFragment.newInstance();
        fragments.add(storeFragment);

        fragments.add(userLibraryFragment);

        AdapterViewPager randomAdapterViewPager = new AdapterViewPager(getSupportFragmentManager(), 1, fragments);
        viewPager.setAdapter(randomAdapterViewPager);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom icons are loaded
        // only after it.
        bottomTab.setupWithViewPager(viewPager);
        // 设置tab图标
        bottomTab.loadTabIcons(getAssets());

        bottomTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                GifImageView gif = getBottomTab(TemplateActivity.this).tabGifViews.get(position);
                TextView txt = getBottomTab(TemplateActivity.this).tabTitleViews.get(position);

                // The tab being selected shows the drawable from normalIcons, while
                // onTabUnselected gives the tab being left the one from selectedIcons; each
                // drawable is reset right after being set.
                gif.setImageDrawable(getBottomTab(TemplateActivity.this).normalIcons.get(tab.getPosition()));
                getBottomTab(TemplateActivity.this).normalIcons.get(tab.getPosition()).reset();
                txt.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));

                // Red-dot indices are offset by one from tab positions: the story tab (1) clears
                // tabRedDotViews[0] and the theme-day flag, and the calendar tab (2) clears
                // tabRedDotViews[1] and the calendar-day flag. A dot is cleared and persisted only
                // when it is currently visible.
                if (position == 1) {
                    ImageView newTabRedDot = getBottomTab(TemplateActivity.this).tabRedDotViews.get(0);
                    if (newTabRedDot.getVisibility() == View.VISIBLE) {
                        AppPreferences.setThemeDayRedDot(TemplateActivity.this, false);
                        newTabRedDot.setVisibility(View.GONE);
                    }
                    EventUtils.logEvent(TemplateActivity.this,"check_story");
                }


                if (position == 2) {
                    EventUtils.logEvent(TemplateActivity.this,"check_daily");
                    ImageView newTabRedDot = getBottomTab(TemplateActivity.this).tabRedDotViews.get(1);
                    if (newTabRedDot.getVisibility() == View.VISIBLE) {
                        AppPreferences.setCalendarDayRedDot(TemplateActivity.this, false);
                        newTabRedDot.setVisibility(View.GONE);
                    }
                } else {
                    adjustStoreVisibility();
                }

                if (position == 3) {
                    EventUtils.logEvent(TemplateActivity.this,"check_artwork");
                    if (userLibraryFragment != null) {
                        userLibraryFragment.onTabSelected();
                    }
                }

                // The main fragment's banner carousel auto-plays only while tab 0 is selected.
                if(position!=0){
                    if (mainFragment !=null){
                        mainFragment.stopBannerAutoPlay();
                    }
                }else{
                    if (mainFragment !=null){
                        mainFragment.startBannerAutoPlay();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                GifImageView gif = getBottomTab(TemplateActivity.this).tabGifViews.get(position);
                TextView txt = getBottomTab(TemplateActivity.this).tabTitleViews.get(position);

                gif.setImageDrawable(getBottomTab(TemplateActivity.this).selectedIcons.get(tab.getPosition()));
                getBottomTab(TemplateActivity.this).selectedIcons.get(tab.getPosition()).reset();

                txt.setTextColor(getResources().getColor(R.color.main_tab_text_un_select_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 重新选中时通知所有页面
                for (int i = 0; i < getFragments(TemplateActivity.this).size(); i++) {
                    if (getFragments(TemplateActivity.this).get(i) != null) {
                        ((LazyLoadFragment) getFragments(TemplateActivity.this).get(i)).onTabReselected();
                    }
                }
            }
        });
    }

    /**
     * Raw list accessor for the listener above, whose callers cast each entry to LazyLoadFragment.
     */
    public static ArrayList getFragments(TemplateActivity templateActivity) {
        return templateActivity.fragments;
    }

    public static TemplateMainFragment getMainFragment(TemplateActivity templateActivity) {
        return templateActivity.mainFragment;
    }

    public static UserLibraryFragment getUserLibraryFragment(TemplateActivity templateActivity) {
        return templateActivity.userLibraryFragment;
    }

    /**
     * Applies the channel rule to the store button and returns whether it is shown; INVISIBLE
     * rather than GONE keeps the container's space in the layout.
     */
    private boolean adjustStoreVisibility() {
        if (ChannelUtils.isDisabled() || ChannelUtils.isChannelRestricted(this)) {
            storeContainer.setVisibility(View.INVISIBLE);
            return false;
        } else {
            storeContainer.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private void adjustStoreButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = storeContainer.getWidth();
        int realWidth = storeIcon.getWidth();
        int right = (width - realWidth) / 2;
        int addWidth = AppUtils.dp2px(this, 10.0F);
        layoutParams.width = storeIcon.getWidth() - 2 * addWidth;
        layoutParams.height = storeIcon.getHeight() - 2 * addWidth;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.store_rl);
        layoutParams.rightMargin = right + addWidth;
    }

    public static void startWithDelay(Context context, int delayTime) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("delay", delayTime);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TemplateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads the current intent, so after onNewIntent's setIntent it sees the new one. Only VIEW
     * intents whose host equals colorbynumber (ignoring case) are handled; a missing data URI or
     * any other host returns early. Any exception goes to the crash reporter instead of
     * propagating.
     */
    private void handleDeepLink() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }

                String host = data.getHost();
                if (!"colorbynumber".equalsIgnoreCase(host)) {
                    return;
                }

                String bonusType = data.getQueryParameter("bonusType");
                String bonusId = data.getQueryParameter("bonusId");
                // The gift bonus is one-time: the first link flips the owned flag from 0 to 1 and
                // shows the rating popup, and any later gift link shows the bonus popup instead.
                if ("gift".equalsIgnoreCase(bonusType)) {
                    if (GameConfigSpf.getJoinUsGiftOwned() == 0) {
                        GameConfigSpf.setJoinUsGiftOwned(1);
                        showRatingLater();
                    } else {
                        postBonusPopupLater(false);
                    }
                } else if ("pic".equalsIgnoreCase(bonusType) || "allpic".equalsIgnoreCase(bonusType)) {
                    handleBonus(bonusType, bonusId);
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void handleBonus(String bonusType, String bonusId) {
        // Runs buildBonusBean's database and network work on the io scheduler and delivers the
        // result on the main thread. popType 0 means nothing new was unlocked and falls back to
        // the bonus popup; any other value shows the gift popup with the unlocked pictures. Any
        // exception on the way, such as a non-numeric bonusId, ends in onError and the same
        // bonus-popup fallback.
        Observable.just(bonusType)
                .map(value -> buildBonusBean(bonusType, bonusId, value))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PicGiftBean>() {

                    @Override
                    public void onNext(PicGiftBean picGiftBean) {
                        if (picGiftBean.popType == 0) {
                            postBonusPopupLater(true);
                        } else {
                            postGiftPopupLater(picGiftBean);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.logWithTag("DEV==bonus", throwable.getMessage());
                        postBonusPopupLater(true);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Yields popType 1 with a giftList only when at least one hidden bonus picture gets unlocked;
     * every other path leaves popType 0. Unlocked pictures are made visible, stamped with an
     * update time and written back through insertBonusData before returning.
     */
    private PicGiftBean buildBonusBean(String bonusType, String bonusId, String value) throws Exception {
        PicGiftBean bean = new PicGiftBean();
        List<ImgInfo> pics = GreenDaoUtils.queryAllBonusImg();
        if (pics.isEmpty()) {
            bean.popType = 0;
        } else {
            if ("pic".equalsIgnoreCase(bonusType)) {
                ImgInfo picInfo = null;
                for (ImgInfo pic : pics) {
                    // bonusId is parsed for each picture, so a null or non-numeric id throws
                    // NumberFormatException and takes the onError path; the first hidden picture
                    // with a matching bonus id wins.
                    if (Integer.parseInt(bonusId) == pic.getBonusId() && pic.getIsHide()) {
                        picInfo = pic;
                        break;
                    }
                }

                if (picInfo == null) {
                    bean.popType = 0;
                } else {
                    List<ImgInfo> list = new ArrayList<>(1);
                    picInfo.setIsHide(false);
                    picInfo.setUpdateTime(dateFormat.format(System.currentTimeMillis()));
                    list.add(picInfo);
                    bean.popType = 1;
                    bean.giftList = list;
                    GreenDaoUtils.insertBonusData(list);
                }
            } else if ("allpic".equalsIgnoreCase(bonusType)) {
                // Takes the current time from the server's Date response header when it can be
                // fetched and parsed; any failure, including a missing header, falls back to the
                // device clock.
                long now = -1;
                try {
                    Call call = ApiClient.getInstance().newCall(ApiConstants.TIME_URL);
                    try (Response response = call.execute()) {
                        Headers headers = response.headers();
                        String now_time = headers.get("date");
                        Date now_mseconds = new Date(now_time);
                        now = now_mseconds.getTime(); //就是时间戳
                    }
                } catch (Exception e) {
                    now = System.currentTimeMillis();
                }

                String updateTime = dateFormat.format(now);
                List<ImgInfo> temp = new LinkedList<>();

                // A picture is unlocked when its active time is at or before that time and it is
                // still hidden; with now at noon, a hidden picture active from 09:00 is unlocked
                // and one active from 18:00 stays hidden. An unparsable active time throws and
                // leads to onError.
                for (ImgInfo pic : pics) {
                    long thresholdTime = dateFormat.parse(pic.getActiveTime()).getTime();
                    if (thresholdTime <= now && pic.getIsHide()) {
                        pic.setUpdateTime(updateTime);
                        pic.setIsHide(false);
                        temp.add(pic);
                    }
                }

                if (temp.size() == 0) {
                    bean.popType = 0;
                } else {
                    GreenDaoUtils.insertBonusData(temp);
                    bean.giftList = temp;
                    bean.popType = 1;
                }
            } else {
                bean.popType = 0;
            }
        }

        return bean;
    }

    /**
     * The dialog is built once and reused; nothing is shown while the activity is finishing, and
     * any exception from show is swallowed.
     */
    private void showQuitDialog() {
        if (!isFinishing()) {
            try {
                if (quitDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog
                            .Builder(this)
                            .setNegativeButton(getString(R.string.dialog_cancel),
                                    (dialog, which) -> onCancelQuit(dialog, which))
                            .setPositiveButton(getString(R.string.quit),
                                    (dialog, which) -> onConfirmQuit(dialog, which))
                            .setMessage(getString(R.string.quit_msg));
                    quitDialog = builder.create();
                }
                quitDialog.show();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Confirming ends the whole process with System.exit(0) after dismissing the dialog, rather
     * than finishing the activity.
     */
    private void onConfirmQuit(DialogInterface dialog, int which) {
        quitDialog.dismiss();
        System.exit(0);
    }

    private void onCancelQuit(DialogInterface dialog, int which) {
        quitDialog.dismiss();
    }

    /**
     * Back is taken by the first match in a fixed order: bonus, gift and welcome popups are
     * dismissed; an open upgrade popup swallows back without closing; then the base class gets a
     * chance; then an open message dialog is kept, and purchase, week-card and promo popups are
     * dismissed; then the main and library fragments' own back handling; then the share overlay.
     * Only when none applies does the quit dialog appear. Other keys go straight to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bonusPopup != null && bonusPopup.isShowing()) {
                bonusPopup.dismiss();
                return true;
            }
            if (giftDialog != null && giftDialog.isShowing()) {
                giftDialog.dismiss();
                return true;
            }

            if (welcomePopup != null && welcomePopup.isShowing()) {
                welcomePopup.dismiss();
                return true;
            }

            if (upgradeDialog != null && upgradeDialog.isShowing()) {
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

            if (ratePopup != null && ratePopup.isShowing()) {
                dismissPromoWindow();
                return true;
            }

            if (mainFragment != null && mainFragment.handleBackPressed()) {
                return true;
            }

            if (userLibraryFragment != null && userLibraryFragment.onBackPressed()) {
                return true;
            }

            if (storyFragment != null) {
                closeSocialFragment();
                return true;
            }

            // back button
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        showQuitDialog();
    }

    private void showInterstitialIfNeeded(boolean playDoorAnimation) {
        showBackInterstitial(playDoorAnimation);
    }

    /**
     * The exit event and report fire whenever the conditions pass, even if no interstitial is
     * loaded; the ad itself shows only when ready. Special users never reach this.
     */
    private void showBackInterstitial(boolean playDoorAnimation) {
        if (!AppPreferences.getSpecialUser(this)
                && (getIntent().getBooleanExtra("show_back_interstitial_ad", false) || playDoorAnimation)
                && AdManager.canShowAds()) {
            EventUtils.logExitEvent(TemplateActivity.this, "out");
            AppUtils.reportEvent("YOUR_EVENT_TOKEN");
            if (AdManager.isInterstitialReady(this)) {
                AdManager.showAd(TemplateActivity.this, AdType.INTERSTITIAL, "IN_Quit_Template");
            }
        }
    }

    /**
     * Popup shows are posted to the root layout's queue so they run on the main thread after
     * pending layout, which also lets background callers use these post methods; nothing is posted
     * before initViews has set rootLayout.
     */
    public void postNoticePopup() {
        if (rootLayout != null) {
            rootLayout.post(this::showNoticePopup);
        }
    }

    private void showNoticePopup() {
        PopupWindow popupWindow = new NoticePopup(this);
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    public void postBestWeekPopup(String location) {
        if (rootLayout != null) {
            rootLayout.post(() -> showBestWeekPopup(location));
        }
    }

    private void showBestWeekPopup(String location) {
        PopupWindow popupWindow = new BestWeekPopup2(this, location);
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    private void postGiftPopupLater(PicGiftBean bean) {
        if (rootLayout != null) {
            rootLayout.post(() -> showGiftPopup(bean));
        }
    }

    /**
     * One GiftPopup is created on first need and reused; after showing it, the main fragment is
     * asked to select its default tab.
     */
    private void showGiftPopup(PicGiftBean bean) {
        if (giftDialog == null) {
            giftDialog = new GiftPopup(this);
        }
        giftDialog.show(rootLayout, bean);
        if (mainFragment != null) {
            mainFragment.postSelectDefaultTab();
        }
    }

    private void postBonusPopupLater(boolean isRetry) {
        if (rootLayout != null) {
            rootLayout.post(() -> showBonusPopup(isRetry));
        }
    }

    private void showBonusPopup(boolean isRetry) {
        if (bonusPopup == null) {
            bonusPopup = new BonusPopup(this);
        }
        bonusPopup.show(rootLayout);

        // The default tab is selected only on the deep-link fallback path (isRetry true), not when
        // the bonus popup comes from a repeated gift link.
        if (isRetry && mainFragment != null) {
            mainFragment.postSelectDefaultTab();
        }
    }

    public void showRewardVideo(RewardCategory category) {
        // The category is stored before the ad starts so the close and reward callbacks know what
        // to grant.
        rewardCategory = category;
        AdManager.showAd(this, AdType.REWARD_VIDEO, "reward");
    }

    public void prepareRewardAd() {
        AdManager.loadRewardVideo(this);
    }

    /**
     * Only for one specific channel name, a non-empty upgradeShop and DateUtil.isTimeExpired does
     * the code check whether the shop app is installed, and if so the config is flagged to force
     * the shop. The popup appears when apkautoupdate is non-zero and either the shop is forced or
     * apkvercode exceeds 158: apkautoupdate 1 with apkvercode 160 shows it, with 158 it does not.
     * The popup instance is created once, so a later config does not replace the first one.
     */
    private void applyUpgrade(UpgradeConfig config) {
        boolean needForceOpenShop = false;
        if ("douyin".equalsIgnoreCase(config.channelName)
                && !TextUtils.isEmpty(config.upgradeShop) && DateUtil.isTimeExpired(this)) {
            needForceOpenShop = ChannelUtils.hasInstalledApp(this, config.upgradeShop);
        }
        if (needForceOpenShop) {
            config.needForceOpenShop = true;
        }
        if (config.apkautoupdate != 0 && (needForceOpenShop || 158 < config.apkvercode)) {
            if (upgradeDialog == null) {
                upgradeDialog = new UpgradePopup(this, config);
            }
            upgradeDialog.show(this);
        }
    }

    public void onTabChanged(int position) {

    }

    @Override
    public void onAdShowed(AdType type, AdPlatform platform) {
        LogUtils.logMessage("TemplateActivity_onAdShow");
        if (type == AdType.REWARD_VIDEO) {
            EventUtils.logRewardShown(this);
        }
    }

    @Override
    public void onAdClosed(AdType type, AdPlatform platform) {
        // For reward videos the close is logged as not completed and the reward is still granted
        // through handleRewardClose. Whichever of onAdClosed and onAdRewarded runs first uses up
        // rewardCategory, and the other then returns early in both helpers.
        LogUtils.logMessage("TemplateActivity_onAdClose");
        if (type == AdType.REWARD_VIDEO) {
            reportRewardEvent(false);
            handleRewardClose();
        } else if (type == AdType.INTERSTITIAL) {
            AppPreferences.setIsNewUserFirstReward143(this, false);
        }
    }

    @Override
    public void onAdViewReady(AdPlatform platform, View adView) {

    }

    @Override
    public void onAdLoaded(AdPlatform platform, FrameLayout adContainer) {

    }

    @Override
    public void onAdError(AdType type, AdPlatform platform, int code, String message) {

    }

    @Override
    public void onAdRewarded(AdType type, AdPlatform platform) {
        // When a user property record exists, its reward-watched count is incremented and the new
        // value logged; then completion is logged and the reward granted.
        LogUtils.logMessage("TemplateActivity_onComplete");
        if (type == AdType.REWARD_VIDEO) {
            if (GreenDaoUtils.queryUserPropertyBean() != null) {
                GreenDaoUtils.queryUserPropertyBean().setReward_watched(GreenDaoUtils.queryUserPropertyBean().getReward_watched() + 1);
                EventUtils.logEventWithValue(this, "reward_watched", GreenDaoUtils.queryUserPropertyBean().getReward_watched());
            }
            reportRewardEvent(true);
            handleRewardClose();
        }
    }

    @Override
    public void onAdDismissed(AdType type, AdPlatform platform) {

    }

    /**
     * PURCHASE_REWARD adds one edit hint, persists it, dismisses the purchase popup and shows a
     * message for 1 hint; PIC_REWARD resumes the main fragment's pending picture reward; other
     * categories, such as SIGN_IN_REWARD, grant nothing here. The category is cleared in every
     * case, so each reward is granted once.
     */
    private void handleRewardClose() {
        if (rewardCategory == null) {
            return;
        }

        switch (rewardCategory) {
            case PURCHASE_REWARD:
                dismissPurchasePopup();
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + 1);
                GreenDaoUtils.updateAppInfoBean();
                showMessageDialog(getString(R.string.purchase_reward_content, 1));
                addHintCount(1);
                break;

            case PIC_REWARD:
                if (mainFragment != null) {
                    mainFragment.onRewardResume();
                }
                break;

            default:
                break;
        }
        rewardCategory = null;
    }

    /**
     * Logs a close under the category's own label and, when isCompleted is true, a completion too;
     * rewardCategory stays set so handleRewardClose can still act on it.
     */
    private void reportRewardEvent(boolean isCompleted) {
        if (rewardCategory == null) {
            return;
        }

        switch (rewardCategory) {
            case PURCHASE_REWARD:
                EventUtils.logRewardClose(this, "hint_4");
                if (isCompleted) {
                    EventUtils.logRewardComplete(this, "hint_4");
                }
                break;

            case PIC_REWARD:
                EventUtils.logRewardClose(this, "pic");
                if (isCompleted) {
                    EventUtils.logRewardComplete(this, "pic");
                }
                break;

            case SIGN_IN_REWARD:
                EventUtils.logRewardClose(this, "signIn");
                if (isCompleted) {
                    EventUtils.logRewardComplete(this, "signIn");
                }
                break;

            default:
                break;
        }
    }

    /**
     * The ad manager is initialised with this activity as its listener before the splash ad is
     * requested.
     */
    public void loadSplashAd() {
        //加载广告
        AdManager.init(this, this);
        SplashAd.loadAd("YOUR_PLACEMENT_ID");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.purchase_cancel_iv) {
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
            }
        } else if (viewId == R.id.store_iv) {
            // A store-icon click marks the purchase source as STORE before the event is logged and
            // the purchase popup opens with isUpTop true.
            EventUtils.purchaseSource = EventUtils.PurchaseSource.STORE;
            EventUtils.logEvent(this, "check_store", "sd_icon_id", "home");
            showPurchasePopup(rootLayout, this, this, true, this);
        }
    }

    /**
     * Marks that the next handled purchase should dismiss the main fragment's reward dialog, then
     * opens the store with isUpTop false.
     */
    public void openStoreForRefresh() {
        needRefresh = true;
        showStoreDialog(false);
    }

    public void showStoreDialog(boolean isUpTop) {
        showPurchasePopup(rootLayout, this, this, isUpTop, this);
    }

    /**
     * Layout metrics are recomputed first so the banner height and the calendar and gallery pages
     * read the new values; event 1000 then tells the other subscribers.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TemplateLayout.computeLayout(this);

        if (mainFragment != null) {
            mainFragment.updateBannerHeight();
        }

        if (storeFragment != null) {
            storeFragment.onConfigChanged();
        }

        if (galleryFragment != null) {
            galleryFragment.onConfigChanged();
        }

        EventBus.getDefault().post(new MessageEvent<>(1000));
    }

    /**
     * Returns true when writing to storage is granted or the device is below API 23. Otherwise it
     * requests both read and write with request code 100 and returns false, so the caller has to
     * act again once the user has answered.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        } else {    // not need runtime permission
            return true;
        }
        return false;
    }

    /**
     * Unregisters from EventBus, clears pending handler work and cancels the upgrade request
     * before super.onDestroy, so no event, message or network callback reaches the destroyed
     * views; Glide's memory cache is cleared as well.
     */
    @Override
    public void onDestroy() {
        Analytics.instance().reYunExitSdk();
        EventBus.getDefault().unregister(this);

        //取消handler所有事件
        clearHandlers(handler);

        CallUtils.cancelCall(upgradeCall);

        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The promo window is shown at most once: only when its flag is set and the user has
        // finished at least 10 pictures, and the flag is cleared before showing. With 9 finished
        // pictures nothing happens and the flag stays set for a later focus gain.
        if (hasFocus) {
            // pop rate us dialog
            if (AppPreferences.getShowRateUsWindow(this)) {
                if (userProperty != null && userProperty.getPic_finished() >= 10) {
                    AppPreferences.setShowRateUsWindow(this, false);
                    showPromoWindow();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void destroyAds() {
        AdManager.destroy(this);
    }

    /**
     * Promo popup created on first need and reused; the back-key chain dismisses it.
     */
    private PopupWindow ratePopup;

    private void showPromoWindow() {
        if (ratePopup == null) {
            ratePopup = new PromoPopup(this);
        }
        ratePopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    private void dismissPromoWindow() {
        if (ratePopup != null && ratePopup.isShowing()) {
            ratePopup.dismiss();
        }
    }

    /**
     * Runs when the existing activity receives a new intent. The startup phase is marked done, and
     * setIntent comes before handleDeepLink and the interstitial check because both read
     * getIntent(). A change_template_color extra refreshes the template named by svg_path and the
     * user library.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PaintByNumberApplication.isHotLaunch = true;
        PaintByNumberApplication.startupChecked = true;
        setIntent(intent);
        EventUtils.pageSource="home";
        if (intent.getBooleanExtra("change_template_color", false)) {
            String templateId = intent.getStringExtra("svg_path");
            refreshTemplateData(templateId);
            if (userLibraryFragment != null) {
                userLibraryFragment.refreshData();
            }
        }
        updateShopIcon(storeIcon, storeLottie);
        showInterstitialIfNeeded(false);
        handleDeepLink();
    }

    /**
     * Refreshes the data of the main, calendar and user library fragments.
     */
    public void refreshFragmentsData() {
        // The calendar page is refreshed only while visible; the other two are refreshed whenever
        // they exist.
        if (mainFragment != null) {
            mainFragment.refreshBonusFragments();
        }

        if (storeFragment != null && storeFragment.isVisible()) {
            storeFragment.refreshData();
        }

        if (userLibraryFragment != null) {
            userLibraryFragment.refreshData();
        }
    }

    /**
     * Refreshes the template with the given svg path in the main and calendar fragments.
     *
     * @param reqJsonPath the svg path
     */
    public void refreshTemplateData(String reqJsonPath) {
        // A null or empty path returns before any refresh and before the 1000 event.
        if (TextUtils.isEmpty(reqJsonPath)) {
            return;
        }

        if (mainFragment != null) {
            mainFragment.refreshBonusFragments();
        }

        if (storeFragment != null) {
            storeFragment.refreshTemplate(reqJsonPath);
        }

        EventBus.getDefault().post(new MessageEvent<>(1000));
    }

    public void postPromoPopup(boolean storyMode) {
        if (rootLayout != null) {
            rootLayout.post(() -> showPromoPopup(storyMode));
        }
    }

    private void showPromoPopup(boolean storyMode) {
        BestWeekPopup popupWindow = new BestWeekPopup(this, storyMode);
        // The popup is built even when the activity is finishing or destroyed, but shown only
        // while it is alive.
        if (!isFinishing() && !isDestroyed()) {
            popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void showWelcomeLater() {
        rootLayout.post(this::showWelcomePopup);
    }

    private void showWelcomePopup() {
        if (welcomePopup == null) {
            welcomePopup = new WelcomePopup(this);
            // The join-us shown flag is set only when the popup is first created, not on each
            // show.
            GameConfigSpf.setHasShowJoinUsWindow(true);
        }
        welcomePopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }

    private void showRatingLater() {
        if (rootLayout != null) {
            rootLayout.post(this::showRatingPopup);
        }
    }

    public void stopStoreAnimation() {
        if (storeLottie != null) {
            storeLottie.pauseAnimation();
        }
        if (purchasePopup != null && purchasePopup.isShowing()) {
            purchasePopup.dismiss();
        }
    }

    private void showRatingPopup() {
        if (ratingPopup == null) {
            ratingPopup = new RatingPopup(this);
        }
        ratingPopup.show(rootLayout);
    }

    @Override
    public void onPurchaseResult(int result) {
        // result 0 is success, 2 is cancel, and any other value is a failure. On success the real
        // price is truncated to an int before being added to the stored total spend (4.99 adds 4),
        // then the purchase is recorded, logged and its goods granted.
        if (result == 0) {

            LogUtils.logWithTag("DEV==", "支付成功");

            AppPreferences.setUserTotalSpend(this,
                    AppPreferences.getUserTotalSpend(this) + (int) currentPurchase.getPurchaseRealPrice());
            AppUtils.recordPurchase(this, currentPurchase);
            EventUtils.logPurchase(this,"purchase_success",this.currentPurchase);
            handlePurchase(currentPurchase);
        } else if (result == 2) {
			EventUtils.logPurchase(this,"purchase_cancel",this.currentPurchase);
        } else {

			EventUtils.logPurchase(this,"purchase_failed",this.currentPurchase);
        }
    }

    /**
     * Dispatches the integer codes posted by other screens, always on the main thread; null events
     * and unknown codes are ignored, including code 1000, which this class posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> messageEvent) {

        if (messageEvent != null) {
            switch (messageEvent.getCode()) {
                case 1005:
                    postBestWeekPopup((String) messageEvent.getData());
                    break;

                case 1020:
                    showWelcomeLater();
                    break;

                // The remote fetch starts only when the library fragment is attached.
                case 1014:
                    if (userLibraryFragment != null && userLibraryFragment.isAdded()) {
                        FetchRemoteDataJob.start(userLibraryFragment);
                    }
                    break;

                case 1022:
                    postPromoPopup(true);
                    break;

                case 1015:
                    refreshTemplateData((String) messageEvent.getData());
                    break;

                // 1016 refreshes only the main fragment's bonus pages, while 1012 also refreshes
                // the calendar and gallery data and the shop icon.
                case 1016: {
                    if (mainFragment != null) {
                        mainFragment.refreshBonusFragments();
                    }
                }
                break;

                // 1007 resets the user library's state and returns to the home tab; 1008 only
                // returns to tab 0.
                case 1007: {
                    if (userLibraryFragment != null) {
                        userLibraryFragment.resetState();
                    }
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                }
                break;

                case 1008: {
                    if (viewPager !=null) {
                        viewPager.setCurrentItem(0);
                    }
                }
                break;

                case 1009:
                    updateMickeyGif();
                    break;

                case 1010:
                    postNoticePopup();
                    break;

                case 1011:
                    postPromoPopup(false);
                    break;

                case 1012:
                    if (mainFragment != null) {
                        mainFragment.refreshBonusFragments();
                    }
                    if (storeFragment != null) {
                        storeFragment.refreshData();
                    }
                    if (galleryFragment != null) {
                        galleryFragment.refreshData();
                    }
                    updateShopIcon(storeIcon, storeLottie);
                    break;

                default:
                    break;
            }
        }
    }

    public void selectTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Shows a ShareFragment in fl_fragment. Each of the two share actions posts an EventBus event
     * carrying a built URL and then closes the overlay; errors while building it are only logged.
     */
    public void openSocialShare(long timelineId, String taskId) {
        storyFragment = ShareFragment.newInstance(timelineId, taskId, 0, 0, false, false, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, storyFragment).commitAllowingStateLoss();
        storyFragment.setShareListener(new ShareListener() {
            @Override
            public void onComment(String socialPath) {
                try {
                    // Appends ?from_game=true directly, so a path /post/1 becomes
                    // /post/1?from_game=true; it is posted with code 1025 and type 5.
                    String url = socialPath + "?from_game=true";
                    LogUtils.logWithTag("DEV==social==share", url);
                    EventBus.getDefault().post(new MessageEvent<>(1025, new SocialEventBean(url, 5)));
                    closeSocialFragment();
                } catch (Exception e) {
                    LogUtils.logWithTag("DEV==social==share", e.getMessage());
                }
            }

            @Override
            public void onSocial(String taskId) {
                try {
                    // Builds a topic URL from the stored social base URL, using the task id both
                    // as module_id and in the shared picture name, and posts it with code 1024,
                    // type 4 and the task id.
                    String url = UserSessionPrefs.getSocialUrl() + "/#/topic/6?module_id=" + taskId + "&pic_share=http://resource.example/complete/" + taskId + "_ok.jpg";
                    LogUtils.logWithTag("DEV==social==share", url);
                    EventBus.getDefault().post(new MessageEvent<>(1024, new SocialEventBean(url, 4, taskId)));
                    closeSocialFragment();
                } catch (Exception e) {
                    LogUtils.logWithTag("DEV==social==share", e.getMessage());
                }
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onClose() {
                closeSocialFragment();
            }
        });
    }

    /**
     * Does nothing when no overlay is open; setting the field back to null is what tells onKeyDown
     * the overlay is gone.
     */
    public void closeSocialFragment() {
        if (storyFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(storyFragment)
                    .commitAllowingStateLoss();
            storyFragment = null;
        }
    }

    private void checkUpgrade() {
        // OkHttp calls run only once, so the call is created on first use and enqueued only if it
        // has not executed yet; a second invocation after it ran does nothing. Failures are
        // ignored, and the response is parsed on OkHttp's background thread before applyUpgrade is
        // posted to the main thread.
        if (upgradeCall == null || !upgradeCall.isExecuted()) {
            if (upgradeCall == null) {
                upgradeCall = CallUtils.createCall("https://config.example/upgrade.json");
            }
            upgradeCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        ResponseBody body = response.body();
                        if (body != null) {

                            String upgradeResponse = body.string();

                            JSONObject jsonObject = new JSONObject(upgradeResponse);
                            JSONObject upgradeConfig = jsonObject.getJSONObject("updateConfig");
                            String channelTemp = ChannelUtils.getChannel(TemplateActivity.this);
                            // The config is looked up by this build's channel, and a channel
                            // without an entry yields no popup. Title and content come from the
                            // top level, the rest from the channel entry; a missing key or
                            // malformed JSON throws and is silently dropped.
                            if (upgradeConfig.has(channelTemp)) {
                                JSONObject config = upgradeConfig.getJSONObject(channelTemp);
                                UpgradeConfig bean = new UpgradeConfig();
                                bean.channelName = channelTemp;
                                bean.title = jsonObject.getString("title");
                                bean.content = jsonObject.getString("content");
                                bean.apkautoupdate = config.getInt("apkautoupdate");
                                bean.apkver = config.getString("apkver");
                                bean.apkaddr = config.getInt("apkaddr");
                                bean.apkurl = config.getString("apkurl");
                                bean.apkvercode = config.getInt("apkvercode");
                                bean.upgradeShop = config.getString("upgradeShop");

                                if (rootLayout != null) {
                                    rootLayout.post(() -> applyUpgrade(bean));
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onRewardVideoPurchase(PurchaseBean purchase) {
        // Shows a reward video worth one hint when one is loaded, otherwise only a toast.
        if (AdManager.isRewardVideoReady(this)) {
            EventUtils.logEvent(this, "get_hint_4");
            EventUtils.logRewardRequest(this, "hint_4");
            showRewardVideo(RewardCategory.PURCHASE_REWARD);
        } else {
            AppUtils.showToast(R.string.string_27);
        }

    }

    /**
     * Grants goods by SKU; a null purchase does nothing. Unknown SKUs grant nothing but still
     * close the purchase popup and show the generic success message.
     */
    private void handlePurchase(PurchaseBean purchase) {
        if (purchase == null) {
            return;
        }

        switch (purchase.getPurchaseSku()) {
            // Plain hint packs: getHintCount is added to the stored edit-hint count, persisted,
            // then passed to addHintCount.
            case "hint_500_noAd":
            case "test_hint_80_noAd":
            case "hint_80_noAd":
            case "a_hint_80_noAd":
            case "test_hint_10":
            case "a_hint_10":
            case "a_hint_200_noAd":
            case "hint_10":
            case "hint_200_noAd":
            case "a_hint_500_noAd":
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchase.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(purchase.getHintCount());
                break;

            // This bundle also clears the first-purchase flag and marks the user special, which
            // stops interstitials in showBackInterstitial, then refreshes the main fragment and
            // shop icon.
            case "first_purchase_430":
                AppPreferences.setFirstPurchase(this, false);
                AppPreferences.setSpecialUser(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchase.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(purchase.getHintCount());
                refreshMainFragment();
                updateShopIcon(storeIcon, storeLottie);
                break;

            // No-ad SKUs only mark the user special and refresh the main fragment and shop icon;
            // no hints are added.
            case "a_noAd":
            case "test_noad":
            case "noAd":
                AppPreferences.setSpecialUser(this, true);
                refreshMainFragment();
                updateShopIcon(storeIcon, storeLottie);
                break;

            // Like the 430 bundle, but wand and brush counts are added to the stored tools as well
            // before persisting.
            case "first_purchase_new_tool":
                AppPreferences.setFirstPurchase(this, false);
                AppPreferences.setSpecialUser(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchase.getHintCount());
                GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + purchase.wandCount);
                GreenDaoUtils.queryAppInfoBean().setToolBrushCount(GreenDaoUtils.queryAppInfoBean().getToolBrushCount() + purchase.brushCount);
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(purchase.getHintCount());
                refreshMainFragment();
                updateShopIcon(storeIcon, storeLottie);
                break;

            // Plain first-purchase SKUs clear the first-purchase flag and add hints, without
            // marking the user special.
            case "test_first_purchase":
            case "a_first_purchase":
            case "first_purchase":
                AppPreferences.setFirstPurchase(this, false);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchase.getHintCount());
                GreenDaoUtils.updateAppInfoBean();
                updateShopIcon(storeIcon, storeLottie);
                addHintCount(purchase.getHintCount());
                break;

            case "weeks_card":
                // A repeat weeks-card purchase extends the stored duration by 7 days. The first
                // one takes its start date from the stored network time, or the device clock when
                // that is 0, sets the duration to 7 and marks weeksCardPending so a week-card
                // popup replaces the usual message.
                if (AppPreferences.getIsHasBuyWeeksCard(this)) { //再次购买周卡
                    AppPreferences.setBuyWeeksCardDuration(this, AppPreferences.getBuyWeeksCardDuration(this) + 7);
                } else { //第一次购买周卡
                    weeksCardPending = true;
                    long netTime = AppPreferences.getNetTime(this);
                    long currTime = 0L == netTime ? System.currentTimeMillis() : netTime;
                    AppPreferences.setBuyWeeksCardDate(this, currTime);
                    AppPreferences.setIsHasBuyWeeksCard(this, true);
                    AppPreferences.setBuyWeeksCardDuration(this, 7);
                }
                break;

            case "discount_gift_new_tool":
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchase.getHintCount());
                GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + purchase.wandCount);
                GreenDaoUtils.queryAppInfoBean().setToolBrushCount(GreenDaoUtils.queryAppInfoBean().getToolBrushCount() + purchase.brushCount);
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(currentPurchase.getHintCount());
                break;

            case "one_gift":
                AppPreferences.setIsHasBuyOneGift(this, true);
                GreenDaoUtils.queryAppInfoBean().setEditHintCount(GreenDaoUtils.queryAppInfoBean().getEditHintCount() + purchase.getHintCount());
                // Wands are added only when the new-tool version and ads are both enabled; hints
                // are always added.
                if (AppPreferences.getNewToolVersion() && AppUtils.isAdEnabled()) {
                    GreenDaoUtils.queryAppInfoBean().setToolWandCount(GreenDaoUtils.queryAppInfoBean().getToolWandCount() + purchase.wandCount);
                }
                GreenDaoUtils.updateAppInfoBean();
                addHintCount(currentPurchase.getHintCount());
                break;

            default:
                break;
        }

        // The purchase popup stays open after a repeat weeks-card purchase; a first one closes it
        // in the pending branch below.
        if (!purchase.getPurchaseSku().equals("weeks_card")) {
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
            }
        }

        if (needRefresh) {
            needRefresh = false;
            if (mainFragment != null) {
                mainFragment.dismissRewardDialog();
            }
        }
        if (weeksCardPending) {
            if (purchasePopup != null && purchasePopup.isShowing()) {
                purchasePopup.dismiss();
            }

            weeksCardPending = false;
            // Passes the hint count divided by 7 with integer division, so 70 hints gives 10 and
            // 20 gives 2.
            showWeekCardPopup(rootLayout, this, purchase.getHintCount() / 7);
        } else {
            // one_gift shows its own hint count in the message; every other SKU, including a
            // repeat weeks card, gets the generic text.
            if (purchase.getPurchaseSku().equals("one_gift")) {
                showMessageDialog(getString(R.string.purchase_reward_content, purchase.getHintCount()));
            } else {
                showMessageDialog(getString(R.string.string_23));
            }
        }
    }

    public void refreshMainFragment() {
        if (mainFragment != null) {
            mainFragment.refreshBonusFragments();
        }
    }
}
