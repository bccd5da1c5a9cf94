package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The calendar's title bar, whose background takes the colour of the month's theme.
 */
public class ColorToolBar extends LinearLayout {

    public ColorToolBar(Context context) {
        super(context);
    }

    public ColorToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
