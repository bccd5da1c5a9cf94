package com.obtetro.coloringbynumber.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.tabs.TabLayout;
import com.obtetro.coloringbynumber.adapter.AdapterViewPager;
import com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment.UserWorkCompleteFragment;

import java.util.Arrays;
import java.util.List;

import app.fragment.LazyLoadFragment;
import app.fragment.UserWorkFragment;
import app.fragment.UserWorkThemeFragment;

/**
 * The main screen's "my works" tab: sub-tabs for unfinished works, finished works and theme works.
 * The sub-tabs set themselves up when first shown; the calls from TemplateActivity reach only
 * those that exist.
 */
public class UserLibraryFragment extends LazyLoadFragment {

    private static final int[] TAB_TITLES = {
            R.string.user_library_incomplete,
            R.string.user_library_complete,
            R.string.user_library_theme
    };

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UserWorkFragment incompleteFragment;
    private UserWorkCompleteFragment completeFragment;
    private UserWorkThemeFragment themeFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_library;
    }

    @Override
    public void initView() {
        tabLayout = rootView.findViewById(R.id.user_library_tab);
        viewPager = rootView.findViewById(R.id.user_library_pager);

        incompleteFragment = UserWorkFragment.newInstance();
        completeFragment = UserWorkCompleteFragment.newInstance();
        themeFragment = UserWorkThemeFragment.newInstance();
        List<Fragment> pages = Arrays.asList(incompleteFragment, completeFragment, themeFragment);

        viewPager.setOffscreenPageLimit(pages.size());
        // Only the shown page is resumed, so each sub-tab loads when it is first opened.
        viewPager.setAdapter(new AdapterViewPager(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages));
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(TAB_TITLES[i]);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void releaseResources() {
        if (incompleteFragment != null) {
            incompleteFragment.releaseResources();
        }
        if (completeFragment != null && completeFragment.isInit) {
            completeFragment.scrollToTop();
        }
        if (themeFragment != null) {
            themeFragment.releaseResources();
        }
    }

    /**
     * The bottom tab of this page was selected: the shown sub-tab reloads, so works painted since
     * are listed.
     */
    public void onTabSelected() {
        if (viewPager == null) {
            return;
        }
        switch (viewPager.getCurrentItem()) {
            case 0:
                incompleteFragment.initData();
                break;
            case 1:
                completeFragment.initData();
                break;
            default:
                themeFragment.initData();
                break;
        }
    }

    /**
     * Reselecting the bottom tab scrolls the sub-tabs' lists back to the top.
     */
    public void onTabReselected() {
        releaseResources();
    }

    /**
     * Returns true when the shown sub-tab closed one of its popups or overlays.
     */
    public boolean onBackPressed() {
        if (viewPager == null) {
            return false;
        }
        switch (viewPager.getCurrentItem()) {
            case 0:
                return incompleteFragment.handleBackPress();
            case 1:
                return completeFragment.onKeyDown();
            default:
                return false;
        }
    }

    /**
     * Reloads every sub-tab; those not set up yet load when first shown.
     */
    public void refreshData() {
        if (incompleteFragment == null) {
            return;
        }
        incompleteFragment.initData();
        completeFragment.initData();
        themeFragment.initData();
    }

    /**
     * Back to the first sub-tab with the lists at the top.
     */
    public void resetState() {
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(0, false);
        releaseResources();
    }

    /**
     * Works pushed so far and works waiting, while a sync after login runs (FetchRemoteDataJob).
     */
    public int syncedCount;
    public int totalCount;
}
