/*
 * An image view that shows the skin's "edi_dec" drawable when a skin is applied and clears its
 * image when the skin is restored.
 */
package com.obtetro.coloringbynumber.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;

import java.lang.reflect.InvocationTargetException;

import com.obtetro.coloringbynumber.skin.plugin.SkinSupport;

public class SkinImageView extends AppCompatImageView implements SkinSupport {
    public SkinImageView(Context context) {
        this(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // If the skin has no such drawable, the view keeps whatever image it already shows.
        Drawable drawable = SkinHelper.getInstance().getDrawable("edi_dec");
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            setImageDrawable(drawable);
        }

    }

    @Override
    public void restore() {
        // Restoring leaves the view with no image at all rather than a default one.
        setImageDrawable(null);
    }
}
