// Stand-in for InfiniteCycleViewPager (jcenter, gone): a ViewPager whose pages go round. The
// adapter's pages repeat, the pager starts in the middle of the repeats, and getRealItem() is
// the index of the page shown in the adapter that was set.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HorizontalInfiniteCycleViewPager extends ViewPager {
    private static final int LOOP_TIMES = 1000;

    private PagerAdapter realAdapter;

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        super.setAdapter(new CycleAdapter(adapter));
        int count = adapter.getCount();
        setCurrentItem(count > 1 ? LOOP_TIMES / 2 * count : 0, false);
    }

    public int getRealItem() {
        int count = realAdapter != null ? realAdapter.getCount() : 0;
        return count > 0 ? getCurrentItem() % count : 0;
    }

    /** This pager never scrolls by itself, so there is nothing to stop. */
    public void stopAutoScroll() {
    }

    private static final class CycleAdapter extends PagerAdapter {
        private final PagerAdapter real;

        CycleAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            // The repeats are finite: setAdapter starts at 500 × count, halfway through count ×
            // 1000 pages, so about 500 turns of the pages either way reach an end, where the
            // library's pager keeps cycling; a single page or an empty adapter is not repeated at
            // all.
            return count > 1 ? count * LOOP_TIMES : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, position % real.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, position % real.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return real.getItemPosition(object);
        }
    }
}
