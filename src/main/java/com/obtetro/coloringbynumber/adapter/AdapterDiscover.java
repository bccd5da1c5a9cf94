/*
 * Binds theme entries to single-row cards. Each card gets a cover image at a fixed aspect ratio,
 * name and description text, a new badge, and a pair of corner icons chosen from the theme's audio
 * and special flags.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.database.ThemeBean;

import app.prefs.AppUtils;

import java.util.List;

import com.bumptech.glide.Glide;

import org.jetbrains.annotations.NotNull;

public class AdapterDiscover extends BaseQuickAdapter<ThemeBean, BaseViewHolder> {
    private int itemWidth = 0;

    public AdapterDiscover(@Nullable List<ThemeBean> data) {
        super(R.layout.item_discover_theme, data);
        // Row width is the screen width minus 12dp on each side, computed once per adapter.
        itemWidth = AppUtils.getScreenWidth(AppUtils.getContext()) - AppUtils.dp2px(AppUtils.getContext(), 12.0f) * 2;
    }

    @Override
    public void convert(@NotNull BaseViewHolder viewHolder, ThemeBean item) {
        // The image keeps a 3.3:1 ratio; for example, a row width of 990 px gives an image 300 px
        // tall.
        viewHolder.getView(R.id.iv_img).getLayoutParams().height = (int) (itemWidth / 3.3f);
        viewHolder.setText(R.id.upgrade_title_tv, item.name)
                .setText(R.id.tv_des, item.description);
        Glide.with(mContext)
                .load(item.cover)
                .into((ImageView) viewHolder.getView(R.id.iv_img));
        viewHolder.setGone(R.id.iv_new, item.isNew);
        // Audio comes first: a theme flagged both audio and special gets the audio icons, and with
        // neither flag the special icon is hidden.
        if (item.isAudio) {
            viewHolder.setImageResource(R.id.iv_more, R.drawable.sound_icon_more)
                    .setImageResource(R.id.iv_special, R.drawable.sound_special)
                    .setGone(R.id.iv_special, true);
        } else {
            if (item.isSpecial) {
                viewHolder.setImageResource(R.id.iv_more, R.drawable.icon_more_gold)
                        .setImageResource(R.id.iv_special, R.drawable.icon_excellent)
                        .setGone(R.id.iv_special, true);
            } else {
                viewHolder.setImageResource(R.id.iv_more, R.drawable.icon_more)
                        .setGone(R.id.iv_special, false);
            }
        }
    }
}
