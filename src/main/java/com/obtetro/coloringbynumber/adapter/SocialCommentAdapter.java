/*
 * Feeds CommentBean items to a banner view: every page uses the banner_comment layout whatever the
 * view type, the inflated view is wrapped in a SocialCommentViewHolder, and binding is handed to
 * that holder.
 */
package com.obtetro.coloringbynumber.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseBannerAdapter;

public class SocialCommentAdapter extends BaseBannerAdapter<CommentBean, SocialCommentViewHolder> {

    @Override
    public SocialCommentViewHolder createViewHolder(@NonNull ViewGroup parent, View itemView, int viewType) {
        return new SocialCommentViewHolder(itemView);
    }

    @Override
    public void onBind(SocialCommentViewHolder holder, CommentBean data, int position, int pageSize) {
        holder.bindData(data, position, pageSize);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.banner_comment;
    }
}
