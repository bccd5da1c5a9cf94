/*
 * Binds ImgInfo records into square grid cells of a multi-item list adapter, picking badges and an
 * image source for each item. convert drives every bind: it sizes the cell, sets the tag logo
 * through setTagLogo, decides the free badge, chooses the finished, progress or new mark, then
 * loads an image. Finished items load a finished-image URL with the remote thumbnail as a preview.
 * Unfinished items prefer a local "paint" file in the app files directory, else the remote
 * thumbnail through loadThumbnail, which keeps a placeholder visible until Glide delivers a
 * result. The special-user flag is cached in vip once it reads true.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.LogUtils;
import app.prefs.UrlUtils;

import com.bumptech.glide.Glide;
import app.startup.TemplateLayout;

import constant.SaleType;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.signature.ObjectKey;

public class AdapterTemplateDetail extends BaseMultiItemQuickAdapter<ImgInfo, BaseViewHolder> {

    private boolean hidePrice;
    /**
     * Corner radius in pixels, converted once from 12dp at construction and applied through
     * RoundedCorners in loadThumbnail.
     */
    private final int thumbnailRadius;
    /**
     * Cache for isVip; it only sticks once true, so a false value means preferences are read again
     * on the next call.
     */
    private boolean vip;
    private boolean isTablet;

    public AdapterTemplateDetail(ArrayList<ImgInfo> data, boolean hidePrice) {
        super(data);
        this.hidePrice = hidePrice;
        // Only view type 9 is mapped, to the item_img layout.
        addItemType(9, R.layout.item_img);

        // The tablet flag feeds AppUtils.getFileName, so it changes which local paint file is
        // looked up for a given item.
        isTablet = AppUtils.isTablet();
        thumbnailRadius = AppUtils.dp2px(
            PaintByNumberApplication.getInstance(), 12.0F);
    }

    /**
     * Returns the cached true at once; otherwise it reads the special-user preference and stores
     * the result.
     */
    private boolean isVip() {
        if (vip) {
            return true;
        }
        vip = AppPreferences.getSpecialUser(mContext);
        return vip;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ImgInfo item) {
        if (item == null) {
            return;
        }

        // square cell sized to the template width
        helper.getView(R.id.template_detail_rl).getLayoutParams().height =
            helper.getView(R.id.template_detail_rl).getLayoutParams().width = TemplateLayout.templateWidth;

        setTagLogo(item, helper);
        // With BaseViewHolder.setGone, true means visible. The free badge is shown only when
        // prices are not hidden, the user is not special, the subscription flag is not 1, and the
        // sale type is FREE or LIMITED_FREE; every other branch hides it.
        if (!hidePrice && !isVip()) {
            if (item.getIsSubscriptionUsed() == 1) {
                helper.setGone(R.id.id_is_free, false);
            } else if (item.getSaleType() == SaleType.FREE
                || item.getSaleType() == SaleType.LIMITED_FREE) {
                helper.setGone(R.id.id_is_free, true)
                    .setImageResource(R.id.id_is_free, R.drawable.icon_free);
            } else if (item.getSaleType() == SaleType.PAID) {
                helper.setGone(R.id.id_is_free, false);
            } else {
                helper.setGone(R.id.id_is_free, false);
            }
        } else {
            helper.setGone(R.id.id_is_free, false);
        }

        // Painted state 2 shows the finish mark and hides both progress and new. Otherwise a
        // progress above zero shows the progress view with that value, and only zero progress lets
        // isNew == 1 show the new badge.
        if (item.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true)
                .setGone(R.id.paint_progress_iv, false)
                .setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (item.getPaintProgress() > 0f) {
                helper.setGone(R.id.paint_progress_iv, true);
                helper.setGone(R.id.id_is_new, false);
                ImgInfoProgressView paintProgressIv =
                    helper.getView(R.id.paint_progress_iv);
                paintProgressIv.setPaintProgress(item.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
                if (item.getIsNew() == 1) {
                    helper.setGone(R.id.id_is_new, true);
                } else {
                    helper.setGone(R.id.id_is_new, false);
                }
            }
        }

        // The same painted state 2 picks the finished image: okUrl when present, else a URL built
        // from the item name, with the remote thumbnail loading as the preview.
        if (item.getIsPainted() == 2) {
            if (!TextUtils.isEmpty(item.getOkUrl())) {
                Glide.with(mContext)
                    .load(item.getOkUrl())
                    .thumbnail(Glide.with(mContext)
                        .load(item.getThumbnailUrl()))
                    .into((ImageView)
                        helper.getView(R.id.item_thumbnail_iv));
            } else {
                Glide.with(mContext)
                    .load(AppUtils.getFinishedUrl(item.getName()))
                    .thumbnail(Glide.with(mContext)
                        .load(item.getThumbnailUrl()))
                    .into((ImageView)
                        helper.getView(R.id.item_thumbnail_iv));
            }
        } else {
            String path = mContext.getFilesDir().getAbsolutePath();
            // The path is the files directory, "/", the name from getFileName, then the "paint"
            // suffix; an existing file is loaded as a local path.
            File file = new File(path + "/" +
                AppUtils.getFileName(isTablet, item.getName(), item.getId())
                    + "paint");
            if (file.exists()) {
                loadThumbnail(item, file.getAbsolutePath(),
                    helper.getView(R.id.item_thumbnail_iv),
                    helper.getView(R.id.place_holder_iv),
                    true);
            } else {
                if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                    loadThumbnail(item, item.getThumbnailUrl(),
                        helper.getView(R.id.item_thumbnail_iv),
                        helper.getView(R.id.place_holder_iv),
                        false);
                } else {
                    // Clearing the target keeps a recycled cell from showing the previous item's
                    // image when this item has no thumbnail URL.
                    Glide.with(mContext).clear(
                        (ImageView) helper.getView(R.id.item_thumbnail_iv));
                }
            }

        }
    }

    private void loadThumbnail(ImgInfo item, String url,
                               ImageView thumbnail,
                               ImageView placeHolderIv, boolean isLocal) {
        // Set visible on every bind because cells are recycled; only onResourceReady hides it, so
        // it stays visible after a failed load.
        placeHolderIv.setVisibility(View.VISIBLE);

        Glide.with(mContext)
            .load(isLocal ? url : UrlUtils.getNetUrl3(url))
            .signature(new ObjectKey(item.getSignature()))
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(
                    @Nullable GlideException e, Object model,
                    Target<Drawable> target, boolean isFirstResource) {
                    LogUtils.log("CJY==", e == null ? "null" : e.getMessage());
                    EventUtils.logEvent(mContext, "network_failed",
                        "resource", "thumbnail",
                        "reason",
                        e == null ? "unknown" : e.getMessage());
                    // Returning false lets Glide carry on with its default failure handling for
                    // the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(
                    Drawable resource, Object model,
                    Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                    placeHolderIv.setVisibility(View.GONE);
                    // False lets Glide still set the drawable into the thumbnail view after the
                    // placeholder is hidden.
                    return false;
                }
            })
            .transform(new RoundedCorners(thumbnailRadius))
            .into(thumbnail);
    }

    /**
     * The tag is comma-separated, and the logo shows only when the first field is "1". For "1,url"
     * the URL is loaded with Glide, while "1" alone uses the default icon. Because split drops
     * trailing empty fields, "1," also has length 1 and gets the default icon. A tag such as
     * "0,url" hides the logo.
     */
    private void setTagLogo(ImgInfo imgInfo, BaseViewHolder holder) {
        if (!TextUtils.isEmpty(imgInfo.getTag())) {
            try {
                String[] tagArray = imgInfo.getTag().split(",");
                if ("1".equals(tagArray[0])) {
                    holder.setGone(R.id.tag_logo, true);
                    if (tagArray.length > 1) {
                        // This branch is reached by an empty middle field such as "1,,x", which
                        // falls back to the default icon.
                        if (TextUtils.isEmpty(tagArray[1])) {
                            holder.setImageResource(R.id.tag_logo, R.drawable.icon_waller);
                        } else {
                            Glide.with(mContext)
                                .load(tagArray[1]).into(
                                (ImageView) holder.getView(R.id.tag_logo));
                        }
                    } else {
                        holder.setImageResource(R.id.tag_logo, R.drawable.icon_waller);
                    }
                } else {
                    holder.setGone(R.id.tag_logo, false);
                }
            } catch (Exception e) {
            }
        } else {
            holder.setGone(R.id.tag_logo, false);
        }
    }
}
