/*
 * Runs the template home screen: a banner carousel above a tab strip whose ViewPager pages are
 * child fragments. setupViewPager binds the shared title and fragment lists to the adapter and
 * starts the MainPresenter, and the View2 callbacks showTabs and showBanners fill the tabs and the
 * carousel. Banner taps are routed by type to tabs, activities or external links. Locked pictures
 * go through a reward flow: the picture and category are kept here, the host TemplateActivity
 * plays the video, and onRewardResume then opens the picture. initViews looks up every view and
 * registers with EventBus, so it must run before setupViewPager; onDestroyView undoes the
 * registration.
 */
package com.obtetro.coloringbynumber.fragment.templateMainFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.banner.BannerBean;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.BannerBgColor;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.skin.MainTitleTab;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.obtetro.coloringbynumber.socialBonus.BonusFragment;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.FadeOutImageView;
import com.ly.xbanner.XBanner;

import app.prefs.AdTestPrefs;
import app.prefs.ActivationUtils;
import app.prefs.AppUtils;
import app.prefs.LogUtils;
import app.prefs.UrlUtils;

import base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.fragment.LazyLoadFragment;

import library.ItemFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.home.MainContract;
import app.home.MainPresenter;

import com.bumptech.glide.Glide;

import reward.RewardDialog;

import ads.AdManager;

/**
 * Keeps its page list and title list in the same LinkedList objects the adapter holds, so these
 * lists must be changed in place and never reassigned once the adapter exists.
 */
public class TemplateMainFragment
        extends BaseFragment<MainPresenter>
        implements MainContract.View2, View.OnClickListener  {
    private ConstraintLayout errorView;
    private ConstraintLayout loadingView;
    private ViewPager viewPager;
    private XBanner bannerView;
    private MainTitleTab tabLayout;
    private List<String> titleList;
    private List<LazyLoadFragment> fragmentList;
    private ViewPagerAdapter pagerAdapter;
    /**
     * One colour pair per banner index, built by showBanners; setupViewPager also uses it to tell
     * whether banners were already loaded.
     */
    private SparseArray<BannerBgColor> bannerBgColors;

    private FadeOutImageView fadeOutImage;

    /**
     * Created on the first showRewardForTemplate call and reused after that; the other members
     * only dismiss it or forward to it when it is non-null.
     */
    private RewardDialog<AppCompatActivity, TemplateMainFragment> rewardDialog;
    /**
     * rewardCategory and imgInfo hold the pending reward until onRewardResume uses it;
     * onRewardResume clears the category but leaves the picture in place.
     */
    private RewardCategory rewardCategory;
    private ImgInfo imgInfo;

    private TemplateActivity activity;
    private AppBarLayout appBarLayout;
    /**
     * Bound to the main looper, so posted work such as hideLoadingView runs on the UI thread
     * whatever thread showError is called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isPad;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    private void initRewardWindow(){
        // A stored -1 marks a user not yet bucketed; they are set to 1 and logged once. A stored 2
        // turns on the test trigger, and any other value changes nothing.
        int userType = AdTestPrefs.getRewardPicUserType(appContext);
        if (userType == -1) {
            // 新用户
            AdTestPrefs.setRewardPicUserType(appContext, 1);
            EventUtils.logEvent(appContext, "abt_reward_window_new" , "value", 1);
            EventUtils.setUserProperty(appContext, "abt_reward_window", "normal");
        } else if (userType == 2) {
            AdTestPrefs.setRewardPicTestTrigger(appContext, true);
        }
    }

    @Override
    public void showTabs(List<LazyLoadFragment> fmList, List<String> titleList) {
        // Emptying the lists and notifying first lets the pager remove every old page.
        // getItemPosition returns POSITION_NONE, so the adapter treats no page as still present.
        this.fragmentList.clear();
        this.titleList.clear();
        pagerAdapter.notifyDataSetChanged();

        this.fragmentList.addAll(fmList);
        this.titleList.addAll(titleList);
        pagerAdapter.notifyDataSetChanged();
        // The tab strip is refilled from the adapter's own title list. The first and last tabs are
        // then re-padded, because their tab views are recreated.
        tabLayout.setTitles(this.titleList, false);
        setTabMargins();
        // Scrolling to the origin keeps the padded first tab fully visible when the first tab is
        // the one selected.
        if (tabLayout.getSelectedTabPosition() == 0) {
            tabLayout.scrollTo(0, 0);
        }
    }

    @Override
    public void showLoading() {
        // Shows the error view, which holds the retry button wired in initViews; hideLoading hides
        // the same view.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        // Shows the view found under R.id.loading_view. showError hides it again through the
        // main-thread handler.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        if (loadingView != null) {
            handler.post(this::hideLoadingView);
        }
    }

    @Override
    public void setRefreshing(boolean isFreshing) {
        // A true flag refreshes only BonusFragment pages, and a false flag refreshes only
        // ItemFactory pages. Other pages are skipped in both cases.
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                Fragment item = fragmentList.get(i);
                if (isFreshing) {
                    if (item instanceof BonusFragment) {
                        ((BonusFragment) item).refreshData();
                    }
                } else{
                    if (item instanceof ItemFactory) {
                        ((ItemFactory) item).refreshData();
                    }
                }
            }
        }
    }

    /**
     * Serves pages and titles straight from the lists passed to its constructor, so getCount and
     * getPageTitle reflect in-place changes made by the fragment.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<LazyLoadFragment> fragmentList;
        private List<String> titleList;

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior, List<LazyLoadFragment> fmList, List<String> titleList) {
            super(fm, behavior);
            this.fragmentList = fmList;
            this.titleList = titleList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public @NonNull Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE for every object makes each notifyDataSetChanged drop and
            // re-add all pages. This is what lets showTabs swap in a new set of fragments.
            return POSITION_NONE;
        }

    }

    public boolean handleBackPressed() {
        // Returns true only when an open reward dialog was closed, so the caller can use the back
        // press for the dialog.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
            return true;
        }

        return false;
    }

    public void onRewardResume() {
        // The dialog is dismissed only while the host is alive and this fragment is attached,
        // which avoids touching a window that is being torn down.
        if (!AppUtils.isActivityDestroyed(activity) && isAdded()) {
            if (rewardDialog != null) {
                rewardDialog.dismiss();
            }
        }

        // Only TEMPLATE_SIMPLE opens the stored picture as unlocked. Any category is cleared here,
        // so a second resume does not open the picture again.
        if (rewardCategory != null && imgInfo != null) {
            if (rewardCategory == RewardCategory.TEMPLATE_SIMPLE) {
                openUnlockedTemplate(imgInfo);
                EventUtils.logEvent(appContext, "reward_pic", EventUtils.getPicParams(imgInfo));
            }
            rewardCategory = null;
        }
    }

    public void notifyBonusFragments() {
        if (fragmentList == null || fragmentList.size() <= 0) {
            return;
        }
        // Stops after the first BonusFragment found; any later BonusFragment pages are not
        // refreshed.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) instanceof BonusFragment) {
                ((BonusFragment) fragmentList.get(i)).refreshData();
                return;
            }
        }
    }

    public void refreshFragments() {
        if (fragmentList == null || fragmentList.size() <= 0) {
            return;
        }
        // Asks each ItemFactory page to re-lay itself out; this is triggered by event code 1002 in
        // onMessageEvent.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment m = fragmentList.get(i);
            if (m instanceof ItemFactory) {
                ((ItemFactory) m).notifyLayoutChanged();
            }
        }
    }

    @Override
    public void showBanners(List<BannerBean> banners) {
        // Only the first banner gets the fallback start colour when its own is empty; it seeds the
        // fade image. With no banners, a fixed pink-to-grey pair is used instead.
        if (banners.size() > 0) {
            if (TextUtils.isEmpty(banners.get(0).startColor)) {
                banners.get(0).startColor = "f5f5f5";
            }
            fadeOutImage.setColors("#" + banners.get(0).startColor, "#f5f5f5");
        } else {
            fadeOutImage.setColors("#FFD4E1", "#f5f5f5");
        }

        // Keys match carousel positions. For example, three banners give entries 0, 1 and 2, each
        // fading from the banner's start colour to #f5f5f5. An empty list gives an empty array, so
        // a retry loads banners again.
        bannerBgColors = new SparseArray<>(banners.size());
        for (int i = 0; i < banners.size(); i++) {
            bannerBgColors.append(i, new BannerBgColor(
                    "#" + banners.get(i).startColor,
                    "#f5f5f5"));
        }
        // Each page is shown for 3000 ms during auto play; startBannerAutoPlay and
        // stopBannerAutoPlay switch auto play on and off.
        bannerView.setAutoPalyTime(3000);
        bannerView.setBannerData(R.layout.banner_main, banners);
        bannerView.loadImage((banner, model, view, position) -> loadBannerImage(banner, model, view, position));
        bannerView.setOnItemClickListener(((banner, model, view, position) -> onBannerItemClick(banner, model, view, position)));
        bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The static getters read the fields at call time, so a later showBanners call
                // that replaces the colour array is picked up by this listener.
                if (getFadeOutImage(TemplateMainFragment.this) != null
                        && TemplateMainFragment.getBannerBgColors(TemplateMainFragment.this) != null) {
                    getFadeOutImage(TemplateMainFragment.this)
                            .switchColor(TemplateMainFragment.getBannerBgColors(TemplateMainFragment.this), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void filterFragments(String keyword) {
        // Applies the keyword to each ItemFactory page; other page types ignore it.
        if (fragmentList == null || fragmentList.size() <= 0) {
            return;
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof ItemFactory) {
                ((ItemFactory) fragment).filter(keyword);
            }
        }
    }

    public void updateBannerHeight() {
        if (fragmentList == null || fragmentList.size() <= 0) {
            return;
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment m = fragmentList.get(i);
            if (m instanceof ItemFactory) {
                ((ItemFactory) m).notifyLayoutChanged();
            }
        }

        // Tablets get a banner one third of the screen width tall, other devices half. For
        // example, a 1080 px wide phone gives 540 px and a 1536 px wide tablet gives 512 px. This
        // check uses isTablet on the application, unlike the isPad field used in initViews.
        if (AppUtils.isTablet(PaintByNumberApplication.getInstance())) {
            if (bannerView != null && bannerView.getLayoutParams() != null) {
                bannerView.getLayoutParams().height = (int) (AppUtils.getScreenWidth(appContext) / 3f);
            }
        } else {
            if (bannerView != null && bannerView.getLayoutParams() != null) {
                bannerView.getLayoutParams().height = (int) (AppUtils.getScreenWidth(appContext) / 2f);
            }
        }

    }

    public void refreshBonusFragments() {
        if (fragmentList == null || fragmentList.size() <= 0) {
            return;
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment m = fragmentList.get(i);
            // Refreshes ItemFactory pages; BonusFragment pages are handled by notifyBonusFragments
            // instead.
            if (m instanceof ItemFactory) {
                ((ItemFactory) m).refreshData();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a TemplateActivity, or this cast throws. Tab switching, reward videos
        // and store popups all go through this reference.
        activity = (TemplateActivity) context;
    }

    private void loadBannerImage(XBanner banner, Object model, View view, int position) {
        ImageView mImageView = view.findViewById(R.id.item_img);
        int defaultImg = 0;
        String bannerUrl = "";
        // Tablets use the pad artwork and placeholder. When the chosen URL is empty, Glide loads
        // the local drawable instead of a built network URL.
        if (this.isPad) {
            defaultImg = R.drawable.dy_page_pad;
            bannerUrl = ((BannerBean)model).getPadBannerUrl();
        } else {
            defaultImg = R.drawable.dy_page_phone;
            bannerUrl = ((BannerBean)model).getBannerUrl();
        }

        Glide
                .with(activity)
                .load(TextUtils.isEmpty(bannerUrl) ? defaultImg : UrlUtils.buildUrl(bannerUrl))
                .into(mImageView);
    }

    private void onBannerItemClick(XBanner banner,  Object model, View view, int position) {
        BannerBean bannerBean = (BannerBean) model;
        handleBannerClick(bannerBean);
    }

    private void onRetryClick(View v) {
        // Hides the error view and runs the whole setup again. Banners are reloaded only if none
        // were stored before.
        EventUtils.logEvent(appContext, "network_retry", "location", "home_template");
        hideLoading();
        setupViewPager();
    }

    private void selectDefaultTab() {
        // Selects the tab whose title matches the type_100 string, then refreshes the first
        // BonusFragment page.
        selectTabByTitle(AppUtils.getResString(R.string.type_100));
        notifyBonusFragments();
    }

    private void handleBannerClick(BannerBean bannerBean) {
        // The banner id logged is the last path segment of the banner URL; for example, a URL
        // ending in banners/b7.png logs b7.png.
        if (!TextUtils.isEmpty(bannerBean.getBannerUrl())) {
            EventUtils.logEvent(appContext, "tap_banner", "banner_id", Uri.parse(bannerBean.getBannerUrl()).getLastPathSegment());
        }
        // A banner with no type opens an external app by package, using the banner's click URL
        // when there is one and the fixed profile URI otherwise.
        if (TextUtils.isEmpty(bannerBean.getType())) {
            if (TextUtils.isEmpty(bannerBean.getClickUrl())) {
                AppUtils.openAppUri(
                        appContext,
                        "com.ss.android.ugc.aweme",
                        "snssdk1128://user/profile/100000000000?refer=web&gd_label=click_wap_profile_bottom&type=need_follow&needlaunchlog=1"
                );
            } else {
                AppUtils.openAppUri(
                        appContext,
                        "com.ss.android.ugc.aweme",
                        bannerBean.getClickUrl()
                );
            }
        } else {
            String type = bannerBean.getType();
            switch (type) {
                // Unknown types fall through to default and do nothing. Types that switch tabs do
                // so only while the host activity reference is set.
                case "themeTab":
                    if (this.activity != null) {
                        this.activity.selectTab(1);
                    }
                    break;
                case "themeDetail":
                case "theme_xbm":
                    ThemeActivity.launch(appContext, bannerBean.themeUrl);
                    break;
                case "texture":
                    selectTabByTitle(getString(R.string.type_11));
                    break;
                case "group_qq":
                    AppUtils.joinQQGroup(appContext, bannerBean.getClickUrl(), 2);
                    break;
                case "no_ad":
                    EventUtils.purchaseSource = EventUtils.PurchaseSource.BANNER;
                    ((TemplateActivity) appContext).showStoreDialog(true);
                    break;
                case "promotion_app":
                    String promotionAppName = bannerBean.promotionAppName;
                    String promotionDownLoadUrl = bannerBean.promotionDownLoadUrl;

                    Context mContext = getContext();
                    if (mContext != null ) {
                        try {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // If the promoted package is installed and enabled, it is launched;
                            // otherwise its download page is opened. Any exception here, including
                            // a package lookup failure, falls back to the download page, and a
                            // failure there is dropped.
                            if (mContext.getApplicationContext().getPackageManager().getApplicationInfo(promotionAppName, 0).enabled) {
                                mContext.startActivity(mContext.getApplicationContext().getPackageManager().getLaunchIntentForPackage(promotionAppName));
                            } else {
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(promotionDownLoadUrl));
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // The app is not installed: open the download page instead
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(promotionDownLoadUrl));
                                mContext.startActivity(intent);
                            } catch (Exception eLite) {

                            }
                        }
                    }
                    break;
                // Unlike no_ad, this also records the banner id for purchase tracking and opens
                // the store dialog with false instead of true.
                case "first_purchase":
                    if (!TextUtils.isEmpty(bannerBean.getBannerUrl())) {
                        EventUtils.bannerId = Uri.parse(bannerBean.getBannerUrl()).getLastPathSegment();
                    }
                    EventUtils.purchaseSource = EventUtils.PurchaseSource.BANNER;
                    ((TemplateActivity) appContext).showStoreDialog(false);
                    break;
                case "promotion_story":
                    String themeUrl = bannerBean.themeUrl;
                    // With no story URL the banner behaves like themeTab and switches to tab 1.
                    if (TextUtils.isEmpty(themeUrl)) {
                        if (this.activity != null) {
                            this.activity.selectTab(1);
                        }
                    } else {
                        StoryActivity.launch(appContext, themeUrl);
                    }
                    break;

                case "micro_social_v2":
                    if (this.activity != null) {
                        this.activity.selectTab(2);
                    }
                    break;
                case "bestWeekTopic":
                    BestWeekActivity.start(appContext, "banner");
                    break;
                case "mickey_ip_activity":
                    MickeyActivity.start(appContext, "banner");
                    break;
                case "bestWeekTopic_result":
                    // The template is looked up by name in the local database; if it is not found,
                    // the tap does nothing.
                    ImgInfo bestWeekTemplate = GreenDaoUtils.queryTemplate(bannerBean.templateName);
                    if (bestWeekTemplate != null) {
                        bestWeekTemplate.setEnterLocation("banner");
                        EventUtils.logEvent(appContext, "tap_pic", EventUtils.getPicParams(bestWeekTemplate));
                        AppUtils.openTemplate(appContext, bestWeekTemplate, false, "normal");
                    }

                    break;
                // Handled the same way as a banner with no type: the click URL if present,
                // otherwise the fixed profile URI.
                case "theme_xbm_dy":

                    if (TextUtils.isEmpty(bannerBean.getClickUrl())) {
                        AppUtils.openAppUri(
                                appContext,
                                "com.ss.android.ugc.aweme",
                                "snssdk1128://user/profile/100000000000?refer=web&gd_label=click_wap_profile_bottom&type=need_follow&needlaunchlog=1"
                        );
                    } else {
                        AppUtils.openAppUri(
                                appContext,
                                "com.ss.android.ugc.aweme",
                                bannerBean.getClickUrl()
                        );
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread; only code 1002 is acted on, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event == null) {
            return;
        }
        switch (event.getCode()) {
            case 1002:
                refreshFragments();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in initViews, so events stop reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private String pickBannerUrl(@NonNull BannerBean bannerBean) {
        return this.isPad ? bannerBean.getPadBannerUrl() : bannerBean.getBannerUrl();
    }

    private void setTabMargins() {
        // The first tab gets a 16 dp left margin and the last a 16 dp right margin. With a single
        // tab both land on the same view, because the second copy starts from the params already
        // updated.
        int old = tabLayout.getTabCount();
        if (old > 0) {
            TabLayout.Tab tabFirst = tabLayout.getTabAt(0);
            if (tabFirst != null) {
                LinearLayout view = tabFirst.view;
                if (view.getLayoutParams() != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
                    lp.leftMargin = AppUtils.dp2px(appContext, 16);
                    view.setLayoutParams(lp);
                }
            }

            TabLayout.Tab tabLast = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
            if (tabLast != null) {
                LinearLayout view = tabLast.view;
                if (view.getLayoutParams() != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
                    lp.rightMargin = AppUtils.dp2px(appContext, 16);
                    view.setLayoutParams(lp);
                }
            }
        }
    }

    public void postSelectDefaultTab() {
        // Deferred through the pager's message queue, so the title lookup runs after work already
        // queued, such as newly set tabs.
        viewPager.post(this::selectDefaultTab);
    }

    @Override
    public void setupViewPager() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The lists and adapter are created once and reused on retries, keeping the adapter and
        // the fragment on the same list objects.
        if (fragmentList == null) {
            fragmentList = new LinkedList<>();
        }
        if (titleList == null) {
            titleList = new LinkedList<>();
        }
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(fragmentManager,
                    FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                    fragmentList, titleList);
        }
        // Clear before loading so that a retry never shows the previous tabs while
        // presenter.start runs.
        this.fragmentList.clear();
        this.titleList.clear();

        // The adapter is bound and linked to the tab strip before the presenter starts, so pages
        // delivered through showTabs appear at once.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        presenter.start();

        // Banners are requested only when none have been stored yet; a retry after banners arrived
        // leaves the carousel as it is.
        if (this.bannerBgColors == null || this.bannerBgColors.size() <= 0) {
            presenter.loadBanners();
        }
    }

    private void selectTabByTitle(String title) {
        PagerAdapter pa = viewPager.getAdapter();
        if (pa != null) {
            int count = viewPager.getAdapter().getCount();
            // Linear scan by page title; the first exact match becomes current, and no match
            // leaves the selection unchanged.
            for (int i = 0; i < count; i++) {
                String ta = (String) pa.getPageTitle(i);
                if (title.equals(ta)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Routes clicks from the reward dialog, which is created with this fragment as its
            // second argument: the store, the reward video, or closing the dialog.
            case R.id.template_reward_remove_ad:
                if (this.activity != null) {
                    this.activity.openStoreForRefresh();
                }

                break;
            case R.id.template_reward_watch_reward_click_holder:
                if (this.activity != null) {
                    EventUtils.logRewardClick(activity, "pic");
                }
                AppUtils.reportEvent("REWARD_EVENT_TOKEN");
                onRewardPicClick();
                break;
            case R.id.template_reward_cancel:
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void onRewardPicClick() {
        if (activity == null) {
            return;
        }
        // The reward ad is prepared before the readiness check; when no video is ready, the open
        // dialog is told through onAdNotReady.
        activity.prepareRewardAd();

        if (AdManager.isRewardVideoReady(activity)) {
            // The activity hands the reward back through onRewardResume, which opens the picture
            // showRewardForTemplate set.
            activity.showRewardVideo(RewardCategory.PIC_REWARD);
        } else {
            showRewardDialog();
        }
    }

    private void showRewardDialog() {
        if (rewardDialog != null) {
            rewardDialog.onAdNotReady();
        }
    }

    public void onRewardVideoRequested(ImgInfo mImgInfo) {
        // The picture and category are stored before the video starts, so onRewardResume can open
        // it when the reward comes back. If no video is ready, a toast is shown and the pending
        // state stays set.
        imgInfo = mImgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;

        if (activity != null) {
            EventUtils.logRewardClick(activity, "pic");
        }
        AppUtils.reportEvent("REWARD_EVENT_TOKEN");
        if (this.activity != null) {
            if (AdManager.isRewardVideoReady(this.activity)) {
                activity.showRewardVideo(RewardCategory.PIC_REWARD);
            } else {
                AppUtils.showToast(activity.getString(R.string.string_12));
            }
        }
    }

    public void showRewardForTemplate(ImgInfo mImgInfo) {
        if (this.activity == null) {
            return;
        }
        imgInfo = mImgInfo;
        rewardCategory = RewardCategory.TEMPLATE_SIMPLE;
        // Records the picture as the purchase source for tracking, in case the user buys from the
        // dialog instead of watching.
        EventUtils.purchaseSource = EventUtils.PurchaseSource.PIC;
        EventUtils.picName = mImgInfo.getName();
        if (rewardDialog == null) {
            rewardDialog = new RewardDialog<>(activity, this);
        }

        Activity rootActivity = this.activity;
        if (rootActivity != null) {
            // The dialog is shown over the activity's decor view at offset 0,0 with gravity 0,
            // then given the picture to display.
            rewardDialog.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
            rewardDialog.setImgInfo(mImgInfo);
        }
    }

    private void openUnlockedTemplate(ImgInfo mImgInfo) {
        if (activity == null) {
            return;
        }
        // Any purchase popup is closed first, then the picture is opened with the unlocked flag
        // set to true.
        activity.dismissPurchasePopup();
        AppUtils.openTemplate(activity, mImgInfo, true, "normal");
    }

    /**
     * Static accessors let the banner page listener read the current field values, not values
     * captured when the listener was built.
     */
    public static FadeOutImageView getFadeOutImage(TemplateMainFragment fg) {
        return fg.fadeOutImage;
    }

    public static SparseArray getBannerBgColors(TemplateMainFragment fg) {
        return fg.bannerBgColors;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        // isPad decides the banner height here and the pad or phone artwork in loadBannerImage.
        isPad =  AppUtils.isPad(appContext);

        errorView = rootView.findViewById(R.id.error_view);
        Button btnTryAgain = rootView.findViewById(R.id.btn_try_again);

        tabLayout = rootView.findViewById(R.id.template_tab_layout);
        viewPager = rootView.findViewById(R.id.template_view_pager);
        bannerView = rootView.findViewById(R.id.social_banner);
        if (isPad) {
            if (bannerView != null && bannerView.getLayoutParams() != null) {
                bannerView.getLayoutParams().height = (int) (AppUtils.getScreenWidth(appContext) / 3f);
            }
        } else {
            if (bannerView != null && bannerView.getLayoutParams() != null) {
                bannerView.getLayoutParams().height = (int) (AppUtils.getScreenWidth(appContext) / 2f);
            }
        }
        loadingView = rootView.findViewById(R.id.loading_view);
        fadeOutImage = rootView.findViewById(R.id.fade_out_img);
        btnTryAgain.setOnClickListener(this::onRetryClick);

        // Dates are compared as yyyy-MM-dd strings, so a new day is any day whose string differs
        // from the stored open_date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String time = simpleDateFormat.format(System.currentTimeMillis());

        String open_date = GreenDaoUtils.queryUserPropertyBean().getOpen_date();

        // A user flagged as new loses the flag once a stored open date differs from today. A user
        // not flagged is re-flagged when no open date is stored.
        if (AdTestPrefs.isNewUser(appContext)) {
            if (!TextUtils.isEmpty(open_date)) {
                if (!time.equalsIgnoreCase(open_date)) {
                    AdTestPrefs.setNewUser(appContext, false);
                }
            }
        } else if (TextUtils.isEmpty(open_date)) {
            AdTestPrefs.setNewUser(appContext, true);
        }

        if (AdTestPrefs.isRewardPopTestConditionTrigger(appContext)) {
            initRewardWindow();
        }

        // Runs once per calendar day, and also on the very first launch when open_date is empty.
        // It resets the daily popup, stores today, and adds one to the open-day counter.
        if (!time.equalsIgnoreCase(open_date)) {
            AdTestPrefs.resetRewardPicPopDailyFirstShow(appContext);
            GreenDaoUtils.queryUserPropertyBean().setOpen_date(time);
            GreenDaoUtils.queryUserPropertyBean().setOpen_day(GreenDaoUtils.queryUserPropertyBean().getOpen_day() + 1);
            EventUtils.setUserProperty(appContext, "open_day", GreenDaoUtils.queryUserPropertyBean().getOpen_day());

            //激活打点
            if (ActivationUtils.needReport()) {
                ActivationUtils.report();
            }

            try {
                // The date just stored is parsed back to midnight of today in the default time
                // zone, so diff is the time since that midnight. 48 * 3600 * 1000 is 172,800,000
                // ms, which fits in an int.
                long open_long = simpleDateFormat.parse(GreenDaoUtils.queryUserPropertyBean().getOpen_date()).getTime();
                long present_time = System.currentTimeMillis();
                long diff = present_time - open_long;
                // The retention event is reported on the day the counter reaches 2, when diff is
                // under that limit. Parse failures are only logged.
                if (GreenDaoUtils.queryUserPropertyBean().getOpen_day() == 2 && diff < 48 * 3600 * 1000) {
                    AppUtils.reportEvent("RETENTION_EVENT_TOKEN");
                }
            } catch (Exception e) {
                LogUtils.log("TAG==remain", e.getMessage());
            }
        }

        if (getActivity() != null) {
            SkinHelper.getInstance().addSkinSupports(this.getActivity(), tabLayout);
        }
    }

    public void dismissRewardDialog() {
        if (rewardDialog != null) {
            rewardDialog.dismiss();
        }
    }

    public void startBannerAutoPlay() {
        if (bannerView != null) {
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void scrollToTop() {
        // Expands the app bar with animation and asks every page to release its resources; nothing
        // happens before the page list exists.
        if (appBarLayout != null && fragmentList != null) {
            appBarLayout.setExpanded(true, true);
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) != null) {
                    fragmentList.get(i).releaseResources();
                }
            }
        }
    }

    public void stopBannerAutoPlay() {
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }
}
