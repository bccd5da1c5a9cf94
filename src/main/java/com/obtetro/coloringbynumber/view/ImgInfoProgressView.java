package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress ring on a picture's thumbnail; it takes the stored progress, a fraction of 1.
 */
public class ImgInfoProgressView extends CircleProgressView {

    public ImgInfoProgressView(Context context) {
        super(context);
    }

    public ImgInfoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintProgress(float progress) {
        setPaintProgress(Math.round(progress * 100F));
    }
}
