/*
 * Binds story cover cards, giving each StoryBean a card sized from the screen width, its cover
 * image, a row of role items and a finish mark read from preferences by story id. The pixel sizes
 * are computed at construction. refreshDimens recomputes them, but only rows bound afterwards use
 * the new values.
 */
package com.obtetro.coloringbynumber.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.view.LlRoleItems;

import app.prefs.AppPreferences;
import app.prefs.AppUtils;

import com.bumptech.glide.Glide;

public class AdapterStoryCover extends BaseQuickAdapter<StoryCover.StoryBean, BaseViewHolder> {
    private int roleItemSize = AppUtils.dp2px(AppUtils.getAppContext(), 44);
    private int coverWidth = AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.dp2px(AppUtils.getAppContext(), 12) * 2;
    private int roleItemSpacing = AppUtils.dp2px(AppUtils.getAppContext(), 6);
    private int roleItemPadding = AppUtils.dp2px(AppUtils.getAppContext(), 7);

    public AdapterStoryCover() {
        super(R.layout.adapter_story_dicover, null);
    }

    public void refreshDimens() {
        roleItemSize = AppUtils.dp2px(AppUtils.getAppContext(), 44);
        coverWidth = AppUtils.getScreenWidth(AppUtils.getAppContext()) - AppUtils.dp2px(AppUtils.getAppContext(), 12) * 2;
        roleItemSpacing = AppUtils.dp2px(AppUtils.getAppContext(), 6);
        roleItemPadding = AppUtils.dp2px(AppUtils.getAppContext(), 7);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, StoryCover.StoryBean item) {
        // Card height is coverWidth / 1.95. A 1080 px screen with 36 px margins gives 1008 / 1.95,
        // truncated to 516 px.
        helper.getView(R.id.item_rl).getLayoutParams().height = (int) ((coverWidth / 1.95f));
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the cover is decoded at its full
        // size.
        Glide.with(mContext).load(item.getCover()).override(Integer.MIN_VALUE).into((ImageView) helper.getView(R.id.iv_story_cover));
        LlRoleItems llRoleItems = helper.getView(R.id.ll_role_items);
        llRoleItems.setRoleItems(item.getRoleItems(), roleItemSize, roleItemSpacing, roleItemPadding);
        // The finish mark uses setVisible, so when hidden it is INVISIBLE and keeps its space.
        if(AppPreferences.getFinishFlag(item.getId())){
            helper.setVisible(R.id.iv_story_pic_finish,true);
        }else {
            helper.setVisible(R.id.iv_story_pic_finish,false);
        }
    }
}
