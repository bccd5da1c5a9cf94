package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editor's zoom button. Its mode tells whether the picture is zoomed in, and a tap reaches
 * the editor as a plain callback.
 */
public class FloatingScaleView extends AppCompatImageView {

    /**
     * A tap on the button.
     */
    public interface OnScaleClickListener {
        void onClick();
    }

    private boolean zoomedIn;

    public FloatingScaleView(Context context) {
        super(context);
    }

    public FloatingScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(boolean zoomedIn) {
        this.zoomedIn = zoomedIn;
    }

    public boolean isZoomedIn() {
        return zoomedIn;
    }

    public void setOnClickListener(OnScaleClickListener listener) {
        super.setOnClickListener(listener == null ? null : v -> listener.onClick());
    }
}
