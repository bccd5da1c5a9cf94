package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background of a theme's header: its two theme colours, left to right.
 */
public class ThemeBgGradientView extends View {

    public ThemeBgGradientView(Context context) {
        super(context);
    }

    public ThemeBgGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int startColor, int endColor) {
        setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor}));
    }
}
