/*
 * Binds the rows of a story screen's list, where each ThemeMultipleItem reports a view type from 1
 * to 9 that selects a layout registered in the constructor. convert switches on that type: header,
 * link, tab and update rows fill their views directly. Picture cells first size their image area
 * from itemWidth, then call bindSaleStatus, which sets the badge, lock, progress and finish views
 * and loads the picture. The types with text also call bindVoiceViews. Child clicks are only
 * registered here through addOnClickListener, so the adapter's item-child click listener receives
 * them.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.UrlUtils;

import com.bumptech.glide.Glide;
import app.startup.TemplateLayout;

import constant.SaleType;

import java.io.File;
import java.util.List;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.signature.ObjectKey;

import androidx.annotation.NonNull;

public class AdapterStory extends BaseMultiItemQuickAdapter<ThemeMultipleItem, BaseViewHolder> {

    // Width of one grid cell: screen width minus the side margins and the gap, divided by the span count
    private int itemWidth = (AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.dp2px(AppUtils.getAppContext(), 11) * 2 - AppUtils.dp2px(AppUtils.getAppContext(), 12)) / TemplateLayout.spanCount;

    /**
     * The integers passed to addItemType must match the type each ThemeMultipleItem reports. Types
     * 8 and 9 share one layout and differ only in how convert sizes and fills it.
     */
    public AdapterStory(@Nullable List<ThemeMultipleItem> data) {
        super(data);
        addItemType(1, R.layout.story_content_header);
        addItemType(2, R.layout.item_theme_link);
        addItemType(3, R.layout.item_theme_free_or_share_tab);
        addItemType(4, R.layout.header_theme_update);
        addItemType(5, R.layout.item_theme_square);
        addItemType(6, R.layout.item_theme_square_with_text);
        addItemType(7, R.layout.item_theme_rect);
        addItemType(8, R.layout.item_theme_rect_with_text);
        addItemType(9, R.layout.item_theme_rect_with_text);
    }

    /**
     * Shows the voice buttons only when getAudios is non-empty. Otherwise all four voice views
     * become INVISIBLE through setVisible, so they keep their space in the layout. The more button
     * gets its click listener in both cases.
     */
    private void bindVoiceViews(BaseViewHolder helper, ImgInfo themeInfo) {
        helper.addOnClickListener(R.id.iv_story_more);
        if (TextUtils.isEmpty(themeInfo.getAudios())) {
            helper.setVisible(R.id.voice1_border_iv, false);
            helper.setVisible(R.id.voice1_lottie, false);
            helper.setVisible(R.id.voice2_border_iv, false);
            helper.setVisible(R.id.voice2_lottie, false);
        } else {
            helper.setVisible(R.id.voice1_border_iv, true);
            helper.setVisible(R.id.voice1_lottie, true);
            helper.setVisible(R.id.voice2_border_iv, true);
            helper.setVisible(R.id.voice2_lottie, true);
            helper.addOnClickListener(R.id.voice1_lottie);
            helper.addOnClickListener(R.id.voice2_lottie);
            // The second voice stays locked until the picture is finished
            if (themeInfo.getIsPainted() != 2) {
                // The voice2_lottie click listener added above stays registered while the lock
                // icon is shown.
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_lock);
                helper.setVisible(R.id.voice2_border_iv, false);
            } else {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_play);
                helper.setVisible(R.id.voice2_border_iv, true);
            }
        }
    }

    /**
     * Later steps override earlier ones, so order matters. The sale type runs first, then the
     * NO_ICON, new and painted checks, and finally a saved local painting hides tv_free and
     * id_is_new once more. In BaseViewHolder, setGone(id, true) makes a view visible and false
     * makes it GONE. isRect only picks the rectangular or round badge drawable.
     */
    private void bindSaleStatus(BaseViewHolder helper, ImgInfo themeInfo, boolean isRect) {
        // A locked picture never shows the sale icon, and the lock overlay appears unless
        // getIsSubscriptionUsed returns 1.
        if (themeInfo.getSaleType() == SaleType.LOCKED) {
            helper.setGone(R.id.iv_icon, false);
            if (themeInfo.getIsSubscriptionUsed() != 1) {
                helper.setGone(R.id.fl_lock, true);
            } else {
                helper.setGone(R.id.fl_lock, false);
            }
        } else {
            helper.setGone(R.id.fl_lock, false);
            // Special users see neither the sale icon nor the free label on any unlocked picture,
            // whatever its sale type.
            if (AppPreferences.getSpecialUser(mContext)) {
                helper.setGone(R.id.iv_icon, false).setGone(R.id.tv_free, false);
            } else {
                if (themeInfo.getSaleType() == SaleType.DEFAULT) {
                    helper.setGone(R.id.iv_icon, false);
                    helper.setGone(R.id.tv_free, false);
                }
                if (themeInfo.getSaleType() == SaleType.FREE) {
                    // The free badge shows only while getIsSubscriptionUsed is 0, and tv_free is
                    // hidden either way.
                    if (themeInfo.getIsSubscriptionUsed() == 0) {
                        helper.setGone(R.id.iv_icon, true).setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_free_rect : R.drawable.icon_free);
                    } else {
                        helper.setGone(R.id.iv_icon, false);
                    }
                    helper.setGone(R.id.tv_free, false);
                }
                if (themeInfo.getSaleType() == SaleType.SHARE) {
                    // A SHARE picture keeps its share badge until getIsShare returns true.
                    if (themeInfo.getIsShare()) {
                        helper.setGone(R.id.iv_icon, false);
                    } else {
                        helper.setGone(R.id.iv_icon, true).setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_share_rect : R.drawable.icon_share_round);
                    }
                }
            }
        }
        // This check hides the icon and free label for NO_ICON pictures regardless of what the
        // branches above did.
        if (themeInfo.getSaleType() == SaleType.NO_ICON) {
            helper.setGone(R.id.iv_icon, false).setGone(R.id.tv_free, false);
        }
        if (themeInfo.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, true).setGone(R.id.tv_free, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }
        // A finished picture (getIsPainted equal to 2) shows the finish mark and drops the
        // progress, free and new views. Otherwise progress appears only when getPaintProgress is
        // above 0, which also hides the free and new views.
        if (themeInfo.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true).setGone(R.id.paint_progress_iv, false).setGone(R.id.tv_free, false).setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);
            if (themeInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true).setGone(R.id.tv_free, false).setGone(R.id.id_is_new, false);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv)).setPaintProgress(themeInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }
        // A locally saved painting takes precedence over the remote images
        String rootPath = mContext.getFilesDir().getAbsolutePath();
        // For an image file name abc the path is filesDir/abcpaint, with no separator before the
        // suffix.
        File paintFile = new File(rootPath + "/" + AppUtils.getImgFileName(themeInfo) + "paint");
        if (paintFile.exists()) {
            helper.setGone(R.id.tv_free, false).setGone(R.id.id_is_new, false);
            loadLocalImage(themeInfo, paintFile.getAbsolutePath(), (ImageView) helper.getView(R.id.iv_theme_item_img), (ImageView) helper.getView(R.id.place_holder_iv));
        } else {
            // Without a local painting, finished pictures load getFinishPicUrl as it is.
            // Unfinished ones pass the thumbnail URL through UrlUtils.resolveUrl first.
            if (themeInfo.getIsPainted() == 2) {
                Glide.with(mContext).load(themeInfo.getFinishPicUrl()).into((ImageView) helper.getView(R.id.iv_theme_item_img));
            } else {
                Glide.with(mContext).load(UrlUtils.resolveUrl(themeInfo.getThumbnailUrl())).into((ImageView) helper.getView(R.id.iv_theme_item_img));
            }
        }
    }

    /**
     * Shows placeHolderIv until Glide delivers the local file, then hides it, so on failure the
     * placeholder stays visible. The ObjectKey built from getSignature joins Glide's cache key, so
     * the same path with a new signature is read again instead of being served from cache.
     */
    private void loadLocalImage(ImgInfo themeInfo, String path, ImageView imageView, final ImageView placeHolderIv) {
        placeHolderIv.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(path).signature(new ObjectKey(themeInfo.getSignature())).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves Glide to continue its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                placeHolderIv.setVisibility(View.GONE);
                // Returning false lets Glide still set the drawable on imageView.
                return false;
            }
        }).into(imageView);
    }

    /**
     * The holder may be recycled from an earlier item of the same view type. That is why views
     * that can be toggled are set in both branches rather than only when they change.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, ThemeMultipleItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_header, item.header.title)
                        .setText(R.id.tv_author, item.header.author)
                        .setText(R.id.tv_content, item.header.detail);
                // When shown, the special mark uses setVisible, but when hidden it uses setGone,
                // so the header's height changes with isSpecialTheme.
                if (item.header.isSpecialTheme) {
                    helper.setVisible(R.id.special_iv, true);
                } else {
                    helper.setGone(R.id.special_iv, false);
                }
                // The action button appears and becomes clickable only when actionUrl is
                // non-empty.
                if (TextUtils.isEmpty(item.actionUrl)) {
                    helper.setGone(R.id.action_tv, false);
                } else {
                    helper.setVisible(R.id.action_tv, true);
                    helper.addOnClickListener(R.id.action_tv);
                }
                break;
            case 2:
                Glide.with(mContext).load(UrlUtils.resolveUrl(item.link.leftIcon)).into((ImageView) helper.getView(R.id.iv_link_img));
                helper.setText(R.id.tv_link_left, item.link.leftText)
                        .setText(R.id.tv_link_right, item.link.rightText)
                        .addOnClickListener(R.id.rl_link);
                break;
            case 3:
                // Hiding collapses the tab to a height of 1 pixel. Its layout height is first
                // saved in a tag keyed by R.id.fl_tab, and only when no tag exists yet, so a
                // recycled tab already shrunk to 1 does not overwrite the saved value.
                if (item.hideTab) {
                    helper.setGone(R.id.fl_tab, false);
                    View tab = helper.getView(R.id.fl_tab);
                    if (tab.getTag(R.id.fl_tab) == null) {
                        tab.setTag(R.id.fl_tab, tab.getLayoutParams().height);
                    }
                    helper.getView(R.id.fl_tab).getLayoutParams().height = 1;
                } else {
                    View tab = helper.getView(R.id.fl_tab);
                    // Restores the height saved when this view was last hidden. A tab that was
                    // never hidden has no tag and keeps its layout height.
                    if (tab.getTag(R.id.fl_tab) != null) {
                        tab.getLayoutParams().height = (Integer) tab.getTag(R.id.fl_tab);
                    }
                    helper.setGone(R.id.fl_tab, true);
                    Glide.with(mContext).load(UrlUtils.resolveUrl(item.imgInfo.getThumbnailUrl())).into((ImageView) helper.getView(R.id.iv_theme_tab_img));
                    helper.addOnClickListener(R.id.tv_theme_tab_btn);
                    // The button label is a fixed literal rather than a string resource.
                    helper.setText(R.id.tv_theme_tab_btn, "开始涂色");
                    TextView tabTitleTop = helper.getView(R.id.tv_theme_tab_2);
                    // The upper title is hidden when the subtitle is empty. Text sizes here are in
                    // sp, the default unit of setTextSize.
                    if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                        tabTitleTop.setVisibility(View.GONE);
                    } else {
                        tabTitleTop.setVisibility(View.VISIBLE);
                        tabTitleTop.setText(item.imgInfo.getSub_title());
                        tabTitleTop.setTextSize(10);
                        tabTitleTop.setTextColor(Color.parseColor("#737373"));
                    }
                    TextView tabTitleBottom = helper.getView(R.id.tv_theme_tab_1);
                    tabTitleBottom.setText(item.imgInfo.getTitle());
                    tabTitleBottom.setTextSize(14);
                    tabTitleBottom.setTextColor(Color.parseColor("#3a3a3a"));
                }
                break;
            case 4:
                // The update header always shows view_hide and keeps rl_update gone.
                helper.setGone(R.id.view_hide, true).setGone(R.id.rl_update, false);
                break;
            case 5:
                // Square cell: width and height both become itemWidth. For example, if the margins
                // and gap take 102 px of a 1080 px screen and spanCount is 2, that gives (1080 -
                // 102) / 2 = 489 px.
                helper.getView(R.id.cv_item).getLayoutParams().height = helper.getView(R.id.cv_item).getLayoutParams().width = itemWidth;
                bindSaleStatus(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 6:
                helper.getView(R.id.rl_img).getLayoutParams().height = helper.getView(R.id.rl_img).getLayoutParams().width = itemWidth;
                bindSaleStatus(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape A_1 shows only the title. Any other shape shows the description with the
                // subtitle, even when the subtitle is empty.
                if ("A_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceViews(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 7:
                // Rect cell height is itemWidth / 0.75, a 3:4 width-to-height ratio, and only the
                // height is set. A 489 px width gives (int) 652.0 = 652 px.
                helper.getView(R.id.cv_item).getLayoutParams().height = (int) (itemWidth / 0.75f);
                bindSaleStatus(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 8:
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (itemWidth / 0.75f);
                bindSaleStatus(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // As with A_1 in the square layout, shape B_1 hides the description.
                if ("B_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceViews(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            case 9:
                // Height uses the item's own aspectRatio as height over width, for example (int)
                // (489 × 1.5) = 733 px. Here the description hides when the subtitle is empty, not
                // by shape.
                helper.getView(R.id.rl_img).getLayoutParams().height = (int) (itemWidth * item.aspectRatio);
                bindSaleStatus(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceViews(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                helper.addOnClickListener(R.id.cv_item);
                break;
        }
    }
}
