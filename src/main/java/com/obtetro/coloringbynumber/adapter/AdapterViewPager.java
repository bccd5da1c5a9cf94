package com.obtetro.coloringbynumber.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, one page each, in list order.
 */
public class AdapterViewPager extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;

    /**
     * behavior is one of FragmentPagerAdapter's BEHAVIOR_ constants; 1 resumes only the shown page.
     */
    public AdapterViewPager(@NonNull FragmentManager fm, int behavior, List<? extends Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
