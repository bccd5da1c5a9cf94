// Stand-in for the native-ad SDK's view binder: the layout of a native ad and the ids of its parts
// (0 for a part the layout lacks).
package com.cysarel.nativead;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class ViewBinder {

    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int iconImageId;
    public final int mainImageId;
    public final int videoViewId;
    public final int actionButtonId;
    public final int mainViewId;

    public ViewBinder(int layoutId, int titleId, int textId, int iconImageId, int mainImageId,
                      int videoViewId, int actionButtonId, int mainViewId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.textId = textId;
        this.iconImageId = iconImageId;
        this.mainImageId = mainImageId;
        this.videoViewId = videoViewId;
        this.actionButtonId = actionButtonId;
        this.mainViewId = mainViewId;
    }

    public static class NativeViewHolder {
        public View mainView;
        public TextView titleView;
        public TextView textView;
        public ImageView iconImageView;
        public ImageView mainImageView;
        public VideoView videoView;
        public Button actionButton;

        public static NativeViewHolder fromViewBinder(View adView, ViewBinder binder) {
            NativeViewHolder holder = new NativeViewHolder();
            holder.mainView = find(adView, binder.mainViewId);
            holder.titleView = find(adView, binder.titleId);
            holder.textView = find(adView, binder.textId);
            holder.iconImageView = find(adView, binder.iconImageId);
            holder.mainImageView = find(adView, binder.mainImageId);
            holder.videoView = find(adView, binder.videoViewId);
            holder.actionButton = find(adView, binder.actionButtonId);
            return holder;
        }

        private static <T extends View> T find(View adView, int id) {
            return id == 0 ? null : adView.findViewById(id);
        }
    }
}
