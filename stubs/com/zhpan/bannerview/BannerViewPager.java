// Stand-in for zhpan BannerViewPager (JitPack only): a looping banner on a ViewPager2. With
// auto-play it moves on one page per interval (the move takes the scroll duration) while the
// view is attached and the lifecycle given is resumed; a row of dots shows the page unless the
// indicator is hidden.
package com.zhpan.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * create must follow setAdapter because it uses the adapter without a check. With more than one
 * item, create jumps to item LOOP_TIMES / 2 × size: 4 pages give item 2000, which is page 0 (2000
 * % 4), leaving 500 rounds each way. Auto-play also needs an adapter with two or more items, and
 * each move after the first waits INTERVAL plus the scroll duration.
 */
public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends FrameLayout {
    /**
     * The interval is fixed at 3000 ms here, while the library's BannerViewPager lets setInterval
     * change it; this stub has no such setter.
     */
    private static final int INTERVAL = 3000;

    private final ViewPager2 pager;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseBannerAdapter<T, VH> adapter;
    private boolean autoPlay;
    private boolean playing;
    private boolean resumed = true;
    private boolean attached;
    private int scrollDuration;
    private int indicatorVisibility = View.VISIBLE;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            postDelayed(this, INTERVAL + scrollDuration);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        setWillNotDraw(false);
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        updatePlaying();
        return this;
    }

    /** Time in ms that one automatic page move takes. */
    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicatorVisibility = visibility;
        invalidate();
        return this;
    }

    /** Auto-play runs only while this lifecycle is resumed. */
    public BannerViewPager<T, VH> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            resumed = source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            updatePlaying();
        });
        return this;
    }

    /** ViewPager2.ORIENTATION_HORIZONTAL (0) or ORIENTATION_VERTICAL (1). */
    public BannerViewPager<T, VH> setOrientation(int orientation) {
        pager.setOrientation(orientation);
        return this;
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Shows the pages of the list, from its first item. */
    public void create(List<T> data) {
        adapter.setData(data);
        if (pager.getAdapter() != adapter) {
            pager.setAdapter(adapter);
        }
        int size = adapter.getListSize();
        pager.setCurrentItem(size > 1 ? BaseBannerAdapter.LOOP_TIMES / 2 * size : 0, false);
        updatePlaying();
    }

    private void scrollToNext() {
        int distance = pager.getOrientation() == ViewPager2.ORIENTATION_VERTICAL ? pager.getHeight() : pager.getWidth();
        if (scrollDuration <= 0 || distance <= 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, distance);
        animator.setDuration(scrollDuration);
        int[] done = {0};
        animator.addUpdateListener(a -> {
            int value = (int) a.getAnimatedValue();
            pager.fakeDragBy(-(value - done[0]));
            done[0] = value;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pager.endFakeDrag();
            }
        });
        animator.start();
    }

    private void updatePlaying() {
        boolean play = autoPlay && resumed && attached && adapter != null && adapter.getListSize() > 1;
        if (play != playing) {
            playing = play;
            removeCallbacks(next);
            if (play) {
                postDelayed(next, INTERVAL);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updatePlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updatePlaying();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int size = adapter != null ? adapter.getListSize() : 0;
        if (indicatorVisibility != View.VISIBLE || size < 2) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float x = (getWidth() - gap * (size - 1)) / 2f;
        int current = pager.getCurrentItem() % size;
        for (int i = 0; i < size; i++) {
            dotPaint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * gap, getHeight() - gap, radius, dotPaint);
        }
    }
}
