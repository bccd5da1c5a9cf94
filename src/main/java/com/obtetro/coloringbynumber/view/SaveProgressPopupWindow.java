/*
 * Full-screen popup holding a circular progress view; callers show it and push values through
 * setProgress.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

/**
 * function：视频导出进度
 */

public class SaveProgressPopupWindow extends PopupWindow {
    public Context mContext;
    public VideoCircleProgressView circleProgressView;


    public SaveProgressPopupWindow(final Context context) {
        mContext = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        final View view = View.inflate(mContext, R.layout.pop_share_save, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The empty listener makes the root clickable, so it consumes taps on the overlay.
        view.findViewById(R.id.fl_root).setOnClickListener((v) -> {
        });
        circleProgressView = view.findViewById(R.id.save_video_progress);
    }

    /**
     * Skips the update when findViewById found no progress view.
     */
    public void setProgress(int progress) {
        if (circleProgressView != null) {
            circleProgressView.setPaintProgress(progress);
        }
    }
}
