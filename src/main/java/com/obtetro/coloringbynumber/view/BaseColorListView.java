package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The palette list of the editor. It tells whether it is scrolling, and carries the flag the
 * editor sets while a colour's finishing animation runs.
 */
public class BaseColorListView extends RecyclerView {

    private boolean animationIng;

    public BaseColorListView(Context context) {
        super(context);
    }

    public BaseColorListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrolling() {
        return getScrollState() != SCROLL_STATE_IDLE;
    }

    public boolean isAnimationIng() {
        return animationIng;
    }

    public void setAnimationIng(boolean animationIng) {
        this.animationIng = animationIng;
    }
}
