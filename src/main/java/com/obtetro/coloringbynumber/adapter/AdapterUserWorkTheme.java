/*
 * Binds each UserWorkThemeBean to a grid cell. It sets the title, makes the cover a square of
 * TemplateLayout.templateWidth, and loads the thumbnail with Glide at that size with 12 dp rounded
 * corners.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.UserWorkThemeBean;

import app.prefs.AppUtils;
import app.startup.TemplateLayout;

/**
 * Grid of the themes the user has worked on: the theme's cover and title, in a square cell.
 */
public class AdapterUserWorkTheme extends BaseQuickAdapter<UserWorkThemeBean, BaseViewHolder> {

    public AdapterUserWorkTheme() {
        super(R.layout.adapter_user_work_theme);
    }

    @Override
    public void convert(BaseViewHolder helper, UserWorkThemeBean item) {
        if (item == null) {
            return;
        }
        ImageView cover = helper.getView(R.id.user_work_theme_iv);
        // Both sides get templateWidth, the same value the Glide request below uses as its target
        // size.
        cover.getLayoutParams().width = cover.getLayoutParams().height = TemplateLayout.templateWidth;
        helper.setText(R.id.user_work_theme_tv, item.title);
        // override makes Glide produce the image at the cell's size before RoundedCorners is
        // applied, so the 12 dp radius is measured on the shown image.
        Glide.with(mContext)
                .load(item.thumbnail)
                .override(TemplateLayout.templateWidth, TemplateLayout.templateWidth)
                .transform(new RoundedCorners(AppUtils.dp2px(mContext, 12f)))
                .into(cover);
    }
}
