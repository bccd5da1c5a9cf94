/*
 * Callback that is given the acquire popup's picture view so the caller can load an image into it.
 */
package com.meldevio.socialbonus.socialLink;

import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

public interface OnAcquireWindowPicLoading {

    void onAcquireWindowPicLoading(@NotNull ImageView imageView);
}
