/*
 * Fills one comment banner page: the text shows the nickname and comment as "nick: text", or a
 * fixed prompt inviting the first comment when the comment text is empty. The avatar is loaded
 * from its URL with Glide, or falls back to a bundled drawable when the URL is empty.
 */
package com.obtetro.coloringbynumber.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.zhpan.bannerview.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class SocialCommentViewHolder extends BaseViewHolder<CommentBean> {

    public SocialCommentViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindData(CommentBean data, int position, int pageSize) {
        CircleImageView head = findView(R.id.comment_avatar);
        TextView commentTv = findView(R.id.tv_comment);

        if (!TextUtils.isEmpty(data.text)) {
            commentTv.setText(data.nick_name + ": " + data.text);
        } else {
            // Only the empty case sets the text size, to 14sp.
            commentTv.setTextSize(14f);
            commentTv.setText("这里还没人评论，快来占领吧。");
        }

        if (!TextUtils.isEmpty(data.avatar)) {
            Glide.with(head)
                    .load(data.avatar)
                    .into(head);
        } else {
            head.setImageResource(R.drawable.comment_avatar);
        }
    }
}
