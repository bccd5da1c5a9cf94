// Stand-in for the native-ad SDK's view helpers; each skips a missing view.
package com.cysarel.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

public class ViewUtils {

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setLinkUrl(TextView view, String url) {
        if (view != null) {
            view.setText(url);
        }
    }

    public static void setImage(ImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            Glide.with(view).load(url).into(view);
        }
    }

    public static void setVideo(VideoView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            view.setVideoURI(Uri.parse(url));
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
