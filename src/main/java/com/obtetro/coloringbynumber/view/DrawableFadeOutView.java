package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A background that fades from the first colour at the top into the last at the bottom.
 */
public class DrawableFadeOutView extends View {

    public DrawableFadeOutView(Context context) {
        super(context);
    }

    public DrawableFadeOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            setBackground(null);
            return;
        }
        int[] gradient = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient));
    }
}
