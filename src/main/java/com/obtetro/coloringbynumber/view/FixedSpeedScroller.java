/*
 * mDuration starts at 500 ms, and setmDuration changes it only for scrolls started afterwards.
 * Both startScroll overloads pass it to Scroller, so the four-argument overload no longer falls
 * back to Scroller's default duration.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

// Scroller that always uses a fixed duration, ignoring the requested one
public class FixedSpeedScroller extends Scroller {
    public int mDuration = 500;
    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument from the caller is discarded.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

}
