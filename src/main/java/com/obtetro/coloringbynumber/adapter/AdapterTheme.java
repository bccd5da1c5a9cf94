/*
 * Binds a mixed list of theme entries into RecyclerView rows, choosing one of nine row layouts by
 * item type: a theme header, a link row, a tab card, an update banner, and square or tall picture
 * cards with or without text. Each picture card goes through bindSaleBadge, which sets the sale
 * badges, the new, progress and finished marks, and then loads the thumbnail from a finished
 * image, a local paint folder or a remote URL. Picture cards with text also go through
 * bindVoiceButtons. All card sizes derive from cardWidth, while isIapTheme and showIcon are
 * adapter-wide state read during binding.
 */
package com.obtetro.coloringbynumber.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.view.ImgInfoProgressView;
import com.obtetro.coloringbynumber.view.ThemeBgGradientView;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.UrlUtils;

import com.bumptech.glide.Glide;
import app.startup.TemplateLayout;

import androidx.annotation.NonNull;

import constant.SaleType;

import java.io.File;
import java.util.List;

import com.bumptech.glide.request.RequestListener;


import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.signature.ObjectKey;

public class AdapterTheme extends BaseMultiItemQuickAdapter<ThemeMultipleItem, BaseViewHolder> {

    /**
     * Width of one grid card in pixels: the screen width, minus 24 dp of padding on each side and
     * a 16 dp gap, split evenly over TemplateLayout.spanCount columns. For example, a 1080 px
     * screen at density 3 with two columns gives (1080 - 144 - 48) / 2 = 444. It is computed once
     * when the adapter is built, so a later change of screen width or span count is not picked up.
     */
    private int cardWidth = ((AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.dp2px(AppUtils.getAppContext(), 24) * 2) - AppUtils.dp2px(AppUtils.getAppContext(), 16)) / TemplateLayout.spanCount;
    /**
     * True when the first item's header has android_iap equal to 1; bindSaleBadge shows the free
     * label on free pictures only in that case.
     */
    private boolean isIapTheme;
    /**
     * Controls the charge badge in bindSaleBadge. setShowIcon changes it without notifying the
     * adapter, so the change reaches only rows bound afterwards.
     */
    private boolean showIcon;

    /**
     * 圆角的度数
     */
    private final int cornerRadius = AppUtils.dp2px(PaintByNumberApplication.getInstance(), 8);

    /**
     * Maps view types 1 to 9 to their layouts; types 8 and 9 share one layout and differ only in
     * how convert sizes the image. When the list is not empty, its first item must carry a header,
     * since isIapTheme is read from it.
     */
    public AdapterTheme(@Nullable List<ThemeMultipleItem> data, boolean showIcon) {
        super(data);
        addItemType(1, R.layout.header_theme_title);
        addItemType(2, R.layout.item_theme_link);
        addItemType(3, R.layout.item_theme_free_or_share_tab);
        addItemType(4, R.layout.header_theme_update);
        addItemType(5, R.layout.item_theme_square);
        addItemType(6, R.layout.item_theme_square_with_text);
        addItemType(7, R.layout.item_theme_rect);
        addItemType(8, R.layout.item_theme_rect_with_text);
        addItemType(9, R.layout.item_theme_rect_with_text);
        isIapTheme = data != null && !data.isEmpty() && data.get(0).header.android_iap == 1;
        this.showIcon = showIcon;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ThemeMultipleItem item) {
        // Dispatches on the view type registered in the constructor; a type with no case here
        // leaves the row unbound.
        switch (helper.getItemViewType()) {
            case 1:
                // Header row. The gradient colours are stored as hex digits without the leading
                // '#', which is prepended before parsing.
                Glide.with(mContext).load(UrlUtils.getResourceUrl(item.header.thumbnail)).into((ImageView) helper.getView(R.id.theme_header_img_title));
                ((ThemeBgGradientView) helper.getView(R.id.theme_bg_gradient)).setGradientColors(Color.parseColor("#" + item.header.bgStart), Color.parseColor("#" + item.header.bgEnd));

                helper.setText(R.id.theme_header_text_title, item.header.title)
                        .setText(R.id.theme_header_text_author, item.header.author)
                        .setText(R.id.theme_header_text_two, item.header.detail)
                        .setText(R.id.theme_header_text_type, item.header.type_2);

                // A finished series shows only its info text; otherwise the picture info is
                // appended after a space.
                if (item.header.isEnd) {
                    helper.setText(R.id.theme_header_text_three, item.header.info);
                } else {
                    helper.setText(R.id.theme_header_text_three, item.header.info + " " + item.pic_info);
                }

                // Audio takes priority over the special-theme mark when both flags are set; with
                // neither, the badge view is removed from the layout.
                if (item.header.isAudio) {
                    helper.setImageResource(R.id.special_iv, R.drawable.sound_special).setVisible(R.id.special_iv, true);
                } else if (item.header.isSpecialTheme) {
                    helper.setImageResource(R.id.special_iv, R.drawable.icon_excellent).setVisible(R.id.special_iv, true);
                } else {
                    helper.setGone(R.id.special_iv, false);
                }

                // Overwrites the type text set above from type_2: android_iap 0 gets a fixed label
                // and 1 gets the amount prefixed with the ¥ sign; any other value keeps type_2.
                if (item.header.android_iap == 0) {
                    helper.setText(R.id.theme_header_text_type, "免费");
                }

                if (item.header.android_iap == 1) {
                    helper.setText(R.id.theme_header_text_type, "¥" + item.header.amount);
                }

                // Taps on the header image reach the adapter's child click listener.
                helper.addOnClickListener(R.id.theme_header_img_title);

                break;
            case 2:
                Glide.with(mContext).load(UrlUtils.getResourceUrl(item.link.leftIcon)).into((ImageView) helper.getView(R.id.iv_link_img));
                helper.setText(R.id.tv_link_left, item.link.leftText)
                        .setText(R.id.tv_link_right, item.link.rightText)
                        .addOnClickListener(R.id.rl_link);

                break;
            case 3:
                // Hiding collapses the tab to 1 px after saving its original height in a tag keyed
                // by the same view id. The tag is written only when it is not already an Integer,
                // so re-binding a recycled, already collapsed view does not overwrite the saved
                // height with 1.
                if (item.hideTab) {
                    helper.setGone(R.id.fl_tab, false);
                    ViewGroup.LayoutParams params = helper.getView(R.id.fl_tab).getLayoutParams();
                    if (!(helper.getView(R.id.fl_tab).getTag(R.id.fl_tab) instanceof Integer)) helper.getView(R.id.fl_tab).setTag(R.id.fl_tab, params.height);
                    params.height = 1;
                } else {
                    // Restores the height saved when the tab was hidden; a view that was never
                    // hidden has no tag and keeps its layout height.
                    helper.setGone(R.id.fl_tab, true);
                    Object tabHeight = helper.getView(R.id.fl_tab).getTag(R.id.fl_tab);
                    if (tabHeight instanceof Integer) helper.getView(R.id.fl_tab).getLayoutParams().height = (Integer) tabHeight;
                    Glide.with(mContext).load(UrlUtils.getResourceUrl(item.imgInfo.getThumbnailUrl())).into((ImageView) helper.getView(R.id.iv_theme_tab_img));
                    helper.addOnClickListener(R.id.tv_theme_tab_btn);
                    helper.setText(R.id.tv_theme_tab_btn, "开始涂色");
                    TextView tv_theme_tab_2 = helper.getView(R.id.tv_theme_tab_2);
                    // An empty or null subtitle removes the second line, so the title stands
                    // alone.
                    if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                        tv_theme_tab_2.setVisibility(View.GONE);
                    } else {
                        tv_theme_tab_2.setVisibility(View.VISIBLE);
                        tv_theme_tab_2.setText(item.imgInfo.getSub_title());
                        tv_theme_tab_2.setTextSize(10);
                        tv_theme_tab_2.setTextColor(Color.parseColor("#737373"));
                    }

                    TextView tv_theme_tab_1 = helper.getView(R.id.tv_theme_tab_1);
                    tv_theme_tab_1.setText(item.imgInfo.getTitle());
                    tv_theme_tab_1.setTextSize(14);
                    tv_theme_tab_1.setTextColor(Color.parseColor("#3a3a3a"));
                }
                break;
            case 4:
                helper.setGone(R.id.view_hide, true)
                        .setGone(R.id.rl_update, false);
                break;
            case 5: {
                View cvItem = helper.getView(R.id.cv_item);
                // Square card: both sides are set to cardWidth, for example 444 x 444.
                cvItem.getLayoutParams().width = cvItem.getLayoutParams().height = cardWidth;
                bindSaleBadge(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            }
            case 6: {
                View cvImg = helper.getView(R.id.rl_img);
                cvImg.getLayoutParams().width = cvImg.getLayoutParams().height = cardWidth;
                bindSaleBadge(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape A_1 shows only the title; every other shape also shows the subtitle.
                if ("A_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            }
            case 7: {
                View cvItem = helper.getView(R.id.cv_item);
                // Tall card with width to height at 3:4; with cardWidth 444 the height is 444 /
                // 0.75 = 592, truncated to int, and the width keeps the layout's value.
                cvItem.getLayoutParams().height = (int) (((float) cardWidth) / 0.75f);

                bindSaleBadge(helper, item.imgInfo, false);
                helper.addOnClickListener(R.id.cv_item);
                break;
            }
            case 8: {
                View cvImg = helper.getView(R.id.rl_img);
                cvImg.getLayoutParams().height = (int) (((float) cardWidth) / 0.75f);

                bindSaleBadge(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                // Shape B_1 shows only the title; every other shape also shows the subtitle.
                if ("B_1".equalsIgnoreCase(item.imgInfo.getShape())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                break;
            }
            case 9: {
                View cvImg = helper.getView(R.id.rl_img);
                // The height follows the item's own aspectRatio, taken as height over width: 444 *
                // 1.5 = 666. Unlike types 6 and 8, the subtitle below is shown or hidden by
                // whether it is empty, not by shape.
                int h = (int) ((float) cardWidth * item.aspectRatio);
                cvImg.getLayoutParams().height = h;
                bindSaleBadge(helper, item.imgInfo, true);
                helper.setText(R.id.tv_theme_title, item.imgInfo.getTitle());
                if (TextUtils.isEmpty(item.imgInfo.getSub_title())) {
                    helper.setGone(R.id.tv_theme_des, false);
                } else {
                    helper.setGone(R.id.tv_theme_des, true);
                    helper.setText(R.id.tv_theme_des, item.imgInfo.getSub_title());
                }
                bindVoiceButtons(helper, item.imgInfo);
                helper.addOnClickListener(R.id.cv_item);
                helper.addOnClickListener(R.id.cv_item);
                break;
            }
        }
    }

    /**
     * Configures the two audio buttons on a text card from the picture's audio1 and audio2 URLs,
     * registering child clicks only for buttons that have audio.
     */
    private void bindVoiceButtons(BaseViewHolder helper, ImgInfo imgInfo) {
        // The story-more view is collapsed in place, with zero width and zero right margin, so it
        // takes no room beside the voice buttons.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_story_more).getLayoutParams();
        if (rl != null) {
            rl.width = 0;
            rl.rightMargin = 0;
        }
        String url1 = imgInfo.getAudio1();
        String url2 = imgInfo.getAudio2();
        // With no first audio, the border is made invisible but keeps its space, while the
        // animation view is removed from the layout.
        if (TextUtils.isEmpty(url1)) {
            helper.setVisible(R.id.voice1_border_iv, false);
            helper.setGone(R.id.voice1_lottie, false);
        } else {
            helper.setVisible(R.id.voice1_border_iv, true);
            helper.setGone(R.id.voice1_lottie, true);
            helper.addOnClickListener(R.id.voice1_lottie);
        }
        if (TextUtils.isEmpty(url2)) {
            helper.setVisible(R.id.voice2_border_iv, false);
            helper.setVisible(R.id.voice2_lottie, false);
        } else {
            helper.setVisible(R.id.voice2_lottie, true);
            // The second audio unlocks only when the picture is fully painted (isPainted 2);
            // otherwise the lock icon is shown. The click is registered in both states, so the
            // click handler must tell them apart.
            if (imgInfo.getIsPainted() != 2) {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_lock);
                helper.setVisible(R.id.voice2_border_iv, false);
            } else {
                helper.setImageResource(R.id.voice2_lottie, R.drawable.voice_play);
                helper.setVisible(R.id.voice2_border_iv, true);
            }
            helper.addOnClickListener(R.id.voice2_lottie);
        }
    }

    /**
     * Order matters: each later block may override visibility set by an earlier one, so the
     * finished and progress marks win over the new mark and the free label, and a local paint
     * folder hides both labels. The lock overlay is cleared first so a recycled row keeps none.
     */
    private void bindSaleBadge(BaseViewHolder helper, ImgInfo imgInfo, boolean isRect) {
        helper.setGone(R.id.fl_lock, false);

        // Special users see no sale icon or free label for free, subscription or share pictures;
        // the charge block below still runs for them.
        if (AppPreferences.getSpecialUser(mContext)) {
            helper.setGone(R.id.iv_icon, false).setGone(R.id.tv_free, false);
        } else {
            if (imgInfo.getSaleType() == SaleType.FREE) {
                helper.setGone(R.id.iv_icon, false);
                if (isIapTheme) {
                    helper.setGone(R.id.tv_free, true);
                } else {
                    helper.setGone(R.id.tv_free, false);
                }
            }
            if (imgInfo.getSaleType() == SaleType.SUBSCRIPTION) {
                // A subscription picture not yet used (0) shows the free badge, in its rect or
                // round variant according to isRect.
                if (imgInfo.getIsSubscriptionUsed() == 0) {
                    helper.setGone(R.id.iv_icon, true).setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_free_rect : R.drawable.icon_free);
                } else {
                    helper.setGone(R.id.iv_icon, false);
                }
                helper.setGone(R.id.tv_free, false);
            }
            if (imgInfo.getSaleType() == SaleType.SHARE) {
                // The share badge stays until the picture has been shared.
                if (imgInfo.getIsShare()) {
                    helper.setGone(R.id.iv_icon, false);
                } else {
                    helper.setGone(R.id.iv_icon, true).setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_share_rect : R.drawable.icon_share_round);
                }
            }
        }
        if (imgInfo.getSaleType() == SaleType.CHARGE) {
            // Charge badge visibility comes from showIcon and applies to every user, special or
            // not.
            helper.setGone(R.id.iv_icon, !showIcon)
                    .setGone(R.id.tv_free, false)
                    .setImageResource(R.id.iv_icon, isRect ? R.drawable.icon_charge_rect : R.drawable.icon_charge_round);
        }

        if (imgInfo.getIsNew() == 1) {
            helper.setGone(R.id.id_is_new, true).setGone(R.id.tv_free, false);
        } else {
            helper.setGone(R.id.id_is_new, false);
        }

        //已上色完成
        if (imgInfo.getIsPainted() == 2) {
            helper.setGone(R.id.thumbnail_finish_mark_iv, true)
                    .setGone(R.id.paint_progress_iv, false)
                    .setGone(R.id.tv_free, false)
                    .setGone(R.id.id_is_new, false);
        } else {
            helper.setGone(R.id.thumbnail_finish_mark_iv, false);

            //上色进度
            if (imgInfo.getPaintProgress() > 0) {
                helper.setGone(R.id.paint_progress_iv, true)
                        .setGone(R.id.tv_free, false)
                        .setGone(R.id.id_is_new, false);
                ((ImgInfoProgressView) helper.getView(R.id.paint_progress_iv)).setPaintProgress(imgInfo.getPaintProgress());
            } else {
                helper.setGone(R.id.paint_progress_iv, false);
            }
        }

        //加载缩略图
        if (imgInfo.getIsPainted() == 2) {
            Glide.with(mContext)
                    .load(AppUtils.getFinishedImagePath(imgInfo.getName()))
                    .transform(new RoundedCorners(cornerRadius))
                    .into((ImageView) helper.getView(R.id.iv_theme_item_img));
        } else {
            // An unfinished picture with a paint folder under the app files dir (named by
            // getPaintFilePrefix plus "paint") counts as started, so it shows its local render
            // rather than the remote thumbnail.
            String pathPrefix = mContext.getFilesDir().getAbsolutePath();
            String imgPrefix = AppUtils.getPaintFilePrefix(imgInfo);
            File paintFolder = new File(pathPrefix + "/" + imgPrefix + "paint");
            if (paintFolder.exists()) {
                helper.setGone(R.id.tv_free, false).setGone(R.id.id_is_new, false);
                loadLocalPreview(imgInfo, paintFolder.getAbsolutePath(), helper.getView(R.id.iv_theme_item_img), helper.getView(R.id.place_holder_iv));
            } else {
                Glide.with(mContext)
                        .load(UrlUtils.getResourceUrl(imgInfo.getThumbnailUrl()))
                        .transform(new RoundedCorners(cornerRadius))
                        .into((ImageView) helper.getView(R.id.iv_theme_item_img));
            }
        }
    }

    /**
     * The placeholder shows until Glide delivers the image and stays visible if loading fails. The
     * signature makes Glide treat the same path as new content when the picture's signature
     * changes, so an updated preview is not served from cache.
     */
    private void loadLocalPreview(ImgInfo imgInfo, String absolutePath, ImageView imageView, ImageView placeHolder) {
        placeHolder.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(absolutePath)
                .signature(new ObjectKey(imgInfo.getSignature()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        placeHolder.setVisibility(View.GONE);
                        // Returning false lets Glide go on to set the drawable and apply the
                        // rounded-corner transform on the target.
                        return false;
                    }
                })
                .transform(new RoundedCorners(cornerRadius))
                .into(imageView);
    }

    /**
     * Affects the charge badge only for rows bound after the call; already visible rows keep their
     * badge until rebound.
     */
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

}
