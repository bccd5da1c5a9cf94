package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The tutorial's name for BitmapTool.saveBitmap: a PNG in the app's files directory.
 */
public class ImageStorage {

    public static void saveBitmap(Context context, String name, Bitmap bitmap) {
        BitmapTool.saveBitmap(context, name, bitmap);
    }
}
