package com.obtetro.coloringbynumber.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The lipstick and topic screens' names for saving and sharing through ShareUtils.
 */
public class ImageSaver {

    /**
     * Writes "Paint By Number/<name>.png" on external storage; the bitmap is recycled.
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        ShareUtils.saveImageToGalleryPng(bitmap, name);
    }

    /**
     * Shares the image at dir + name to the WeChat moments.
     */
    public static void shareImageFile(Context context, String description, String dir, String name) {
        ShareUtils.shareWechatMoment(context, description, dir, name);
    }

    public static void shareImage(Context context, String description, String path, String name) {
        ShareUtils.shareWechatMoment(context, description, path, name);
    }
}
