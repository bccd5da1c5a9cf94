/*
 * Glide transformation that draws an image as a circle inside a white disc, leaving a border ring.
 * transform paints the disc, then paints the image through a shader on a circle shrunk by the
 * border width. equals, hashCode and the disk cache key depend only on that width, so instances
 * with equal widths share cache entries.
 */
package com.obtetro.coloringbynumber.logIn;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obtetro.coloringbynumber.tools.Utils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class ProfileImgTransform extends BitmapTransformation {
    public float mBorderWidth;
    public Paint mBorderPaint;

    public ProfileImgTransform(float borderWidth) {
        // Stored in pixels after Utils.dip2px, so equality and cache keys compare the converted
        // value.
        this.mBorderWidth = Utils.dip2px(Utils.getApp(), borderWidth);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public boolean equals(Object o) {
        if(o instanceof ProfileImgTransform) {
            return ((ProfileImgTransform) o).mBorderWidth == this.mBorderWidth;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Float.valueOf(mBorderWidth).hashCode();
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // Canvas cannot draw into an immutable bitmap, so a new one is created instead.
        if (!bitmap.isMutable()) {
            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Half the smaller side: a 200 x 120 output gives 60, which centres both circles at (60,
        // 60).
        int diameter = (int) (Math.min(outWidth, outHeight) / 2f);
        canvas.drawCircle(diameter, diameter, diameter, mBorderPaint);
        if (mBorderPaint != null) {
            Paint imgPaint = new Paint();
            BitmapShader bitmapShader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imgPaint.setShader(bitmapShader);
            imgPaint.setAntiAlias(true);
            // With 60 and a 6-pixel border, the image fills radius 54 and leaves a 6-pixel white
            // ring.
            canvas.drawCircle(diameter, diameter, diameter - mBorderWidth, imgPaint);
        }

        return bitmap;
    }


    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ByteBuffer.allocate(4).putFloat(mBorderWidth).array());
    }
}
