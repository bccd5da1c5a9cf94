package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A rounded label on a gradient of three colours, top to bottom, as the best-of-week ranks use.
 */
public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int startColor, int centerColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, centerColor, endColor});
        drawable.setCornerRadius(getResources().getDisplayMetrics().density * 12F);
        setBackground(drawable);
    }
}
