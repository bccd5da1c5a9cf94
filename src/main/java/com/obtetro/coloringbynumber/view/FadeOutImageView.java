package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatImageView;

import com.obtetro.coloringbynumber.database.BannerBgColor;

/**
 * The background behind the home banner: the banner's colour fading down into the page's.
 */
public class FadeOutImageView extends AppCompatImageView {

    public FadeOutImageView(Context context) {
        super(context);
    }

    public FadeOutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours as "#rrggbb"; one that can't be read leaves the background as it was.
     */
    public void setColors(String topColor, String bottomColor) {
        try {
            setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(topColor), Color.parseColor(bottomColor)}));
        } catch (IllegalArgumentException ignored) {
            // Keeps the last colours.
        }
    }

    /**
     * Shows the colours kept for the banner at the given position; none kept changes nothing.
     */
    public void switchColor(SparseArray<BannerBgColor> colors, int position) {
        BannerBgColor color = colors.get(position);
        if (color != null) {
            setColors(color.startColor, color.endColor);
        }
    }
}
