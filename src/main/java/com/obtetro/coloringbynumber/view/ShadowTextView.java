package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A label whose text casts a soft dark shadow, so it stays readable over pictures.
 */
public class ShadowTextView extends AppCompatTextView {

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setShadowLayer(2F * density, 0F, density, 0x80000000);
    }
}
