/*
 * Popup that shows a bonus picture and count, and reports a tap on its acquire button. The full
 * constructor builds the base popup and finds the picture and count views in the inflated layout.
 * It then routes acquire-button clicks to this class and gives the picture view to the optional
 * loading callback. A tap dismisses the popup first, which lets the base dismiss listener undim
 * the activity. It then passes the stored bonus id to the optional click listener.
 */
package com.meldevio.socialbonus.socialLink;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public final class SocialAcquireWindow extends SocialLinkBasePop implements View.OnClickListener {
    /**
     * Passed unchanged to the click listener; it stays zero when the two-argument constructor is
     * used.
     */
    public int bonusId;
    public OnAcquireClickListener onAcquireClickListener;
    public OnAcquireWindowPicLoading onAcquireWindowPicLoading;

    @NotNull
    public ImageView picIv;
    @NotNull
    public TextView picNumTv;

    public SocialAcquireWindow(@NotNull Context context, int layoutId) {
        super(context, layoutId);
    }

    public SocialAcquireWindow(@NotNull Context context, int layoutId, int bonusId, @Nullable OnAcquireClickListener onAcquireClickListener,
                               @Nullable OnAcquireWindowPicLoading onAcquireWindowPicLoading) {
        this(context, layoutId);
        this.bonusId = bonusId;
        this.onAcquireClickListener = onAcquireClickListener;
        this.onAcquireWindowPicLoading = onAcquireWindowPicLoading;

        picIv = getLayoutView().findViewById(R.id.pop_link_acquire_pic_iv);
        picNumTv = getLayoutView().findViewById(R.id.pop_link_acquire_num_tv);
        getLayoutView().findViewById(R.id.pop_link_acquire_tv).setOnClickListener(this);

        if (onAcquireWindowPicLoading != null) {
            onAcquireWindowPicLoading.onAcquireWindowPicLoading(picIv);
        }
    }

    @NotNull
    public final ImageView getPicIv() {
        return picIv;
    }

    public final void setPicIv(@NotNull ImageView picIv) {
        this.picIv = picIv;
    }

    @NotNull
    public final TextView getPicNumTv() {
        return picNumTv;
    }

    public final void setPicNumTv(@NotNull TextView picNumTv) {
        this.picNumTv = picNumTv;
    }

    /**
     * The base constructor calls this before bonusId and the callbacks are assigned, so the view
     * wiring is done in the constructor body instead.
     */
    @Override
    public void processData() {

    }

    @Override
    public void onClick(@Nullable View v) {
        if (v != null) {
            if (v.getId() == R.id.pop_link_acquire_tv) {
                dismiss();
                if (onAcquireClickListener != null) {
                    onAcquireClickListener.onAcquireClick(bonusId);
                }
            }
        }
    }
}
