package com.obtetro.coloringbynumber;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels, read once: width and height for laying the tutorial's picture
 * out, screenWidth and screenHeight for its painting view.
 */
public class ScreenSize {

    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        width = screenWidth = metrics.widthPixels;
        height = screenHeight = metrics.heightPixels;
    }
}
