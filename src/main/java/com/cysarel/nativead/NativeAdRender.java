/*
 * Turns a ViewBinder layout into ad views and fills them from an AdPayload. bindAdView builds a
 * view holder once per view and caches it in a WeakHashMap, so rebinding a recycled view reuses
 * the holder. An entry goes away once its view is no longer strongly referenced. getHolder only
 * returns holders created by an earlier bindAdView, and null for any other view.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysarel.model.AdPayload;
import com.cysarel.utils.ViewUtils;

import java.util.WeakHashMap;

public class NativeAdRender {

    private final ViewBinder viewBinder;
    private final WeakHashMap<View, ViewBinder.NativeViewHolder> holderCache;

    public NativeAdRender(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        holderCache = new WeakHashMap<>();
    }

    @SuppressWarnings("WeakerAccess")
    View inflateAdView(Context context, ViewGroup parent) {
        // The view is inflated without attaching it to parent; the parent is used only for layout
        // parameters.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @SuppressWarnings("WeakerAccess")
    Button bindAdView(View adView, AdPayload adPayload) {
        // The holder lookup runs once per view; later binds only rewrite the content.
        ViewBinder.NativeViewHolder holder = holderCache.get(adView);
        if (holder == null) {
            holder = ViewBinder.NativeViewHolder.fromViewBinder(adView, viewBinder);
            holderCache.put(adView, holder);
        }
        ViewUtils.setText(holder.textView, adPayload.getDescription());
        ViewUtils.setText(holder.titleView, adPayload.getTitle());
        ViewUtils.setImage(holder.iconImageView, adPayload.getIconUrl());
        ViewUtils.setImage(holder.mainImageView, adPayload.getMainImageUrl());
        ViewUtils.setVideo(holder.videoView, adPayload.getVideoUrl());
        String actionText = adPayload.getActionText();
        if (!TextUtils.isEmpty(actionText)) {
            // Action text starting with "http" is set as a link on the button; any other non-empty
            // text becomes its label, and empty text leaves the button unchanged.
            if (actionText.startsWith("http")) {
                ViewUtils.setLinkUrl(holder.actionButton, actionText);
            } else {
                ViewUtils.setText(holder.actionButton, actionText);
            }
        }
        // The main view, if the layout has one, is made visible on each bind.
        if (holder.mainView != null) {
            holder.mainView.setVisibility(View.VISIBLE);
        }
        return holder.actionButton;
    }

    @SuppressWarnings("WeakerAccess")
    ViewBinder.NativeViewHolder getHolder(View adView) {
        return holderCache.get(adView);
    }
}
