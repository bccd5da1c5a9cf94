package com.meldevio.socialbonus.socialLink;

import android.widget.ImageView;

import b3.d;

public interface OnAcquireWindowPicLoading {

    /**
     * Called once from SocialAcquireWindow's constructor, with the window's picture view, so the
     * caller can fill the picture in.
     */
    void onAcquireWindowPicLoading(@d ImageView imageView);
}
