/*
 * Shows a full-screen popup with the number of gifted pictures and the thumbnail of the first one.
 * show returns without displaying anything when the bean's gift list is null or empty. The only
 * button dismisses the popup.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.PicGiftBean;

import java.util.List;

public class PopPicGift extends PopupWindow {
    public ImageView mPicIv;
    public TextView mCountTv;

    public PopPicGift(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_pic_gift, null);
        setContentView(contentView);
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        mPicIv = contentView.findViewById(R.id.pop_link_acquire_pic_iv);
        mCountTv = contentView.findViewById(R.id.pop_link_acquire_num_tv);
        contentView.findViewById(R.id.pop_link_acquire_tv).setOnClickListener(v-> dismiss());
    }

    public void show(View parent, PicGiftBean picBean) {
        List<ImgInfo> giftList = picBean.giftList;
        if (giftList == null || giftList.isEmpty()) {
            return;
        }
        // The count is the list size, so a gift of three images shows "3".
        mCountTv.setText(String.format("%s", giftList.size()));
        // Only the first image's thumbnail is loaded, through Glide tied to the image view.
        Glide.with(mPicIv).load(giftList.get(0).getThumbnailUrl()).into(mPicIv);
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }
}
