package com.meldevio.socialbonus.socialLink;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import b3.d;
import b3.e;

import com.meldevio.socialbonus.R;

public final class SocialAcquireWindow extends SocialLinkBasePop implements View.OnClickListener {
    public int bonusId;
    public OnAcquireClickListener onAcquireClickListener;
    public OnAcquireWindowPicLoading onAcquireWindowPicLoading;

    @d
    public ImageView picIv;
    @d
    public TextView picNumTv;

    public SocialAcquireWindow(@d Context context, int layoutId) {
        super(context, layoutId);
    }

    public SocialAcquireWindow(@d Context context, int layoutId, int bonusId, @e OnAcquireClickListener onAcquireClickListener,
                               @e OnAcquireWindowPicLoading onAcquireWindowPicLoading) {
        // The base constructor inflates the layout first, so the lookups below find their views.
        this(context, layoutId);
        this.bonusId = bonusId;
        this.onAcquireClickListener = onAcquireClickListener;
        this.onAcquireWindowPicLoading = onAcquireWindowPicLoading;

        picIv = (ImageView) getLayoutView().findViewById(R.id.pop_link_acquire_pic_iv);
        picNumTv = (TextView) getLayoutView().findViewById(R.id.pop_link_acquire_num_tv);
        getLayoutView().findViewById(R.id.pop_link_acquire_tv).setOnClickListener(this);

        // Runs after picIv is looked up, so the callback never receives an unset view.
        if (onAcquireWindowPicLoading != null) {
            onAcquireWindowPicLoading.onAcquireWindowPicLoading(picIv);
        }
    }

    @d
    public final ImageView getPicIv() {
        return picIv;
    }

    public final void setPicIv(@d ImageView picIv) {
        this.picIv = picIv;
    }

    @d
    public final TextView getPicNumTv() {
        return picNumTv;
    }

    public final void setPicNumTv(@d TextView picNumTv) {
        this.picNumTv = picNumTv;
    }

    @Override
    public void processData() {

    }

    @Override
    public void onClick(@e View v) {
        if (v != null) {
            if (v.getId() == R.id.pop_link_acquire_tv) {
                // Dismiss first: the base dismiss listener restores the activity's alpha before
                // the callback runs.
                dismiss();
                if (onAcquireClickListener != null) {
                    onAcquireClickListener.onAcquireClick(bonusId);
                }
            }
        }
    }
}
