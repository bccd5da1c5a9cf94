/*
 * Shows a full-screen gift popup for one hint item. The constructor fixes the icon and sets the
 * text count to 1. show records a GetItem event with fixed values, raises the hint count on the
 * app info bean by one, and then displays the popup.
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
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

public class PopQQGift extends PopupWindow {

    public Context mContext;

    public PopQQGift(Context mContext) {
        this.mContext = mContext;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_age_sel_gift, null);
        contentView.findViewById(R.id.age_sel_gift_get_tv).setOnClickListener(v -> dismiss());
        setContentView(contentView);
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        ImageView icon = contentView.findViewById(R.id.age_sel_gift_iv);
        TextView numTv = contentView.findViewById(R.id.age_sel_gift_tv);
        icon.setImageResource(R.drawable.age_gift_find);
        // The shown count is fixed at one, matching the single hint that show adds.
        numTv.setText(String.format("提示道具x%s", 1));
    }

    /**
     * 展示
     */
    public void show(View parent) {
        EventUtils.recordThinkDataEvent(mContext, "GetItem", "reason", 5, "type", 1, "num", 1);
        // Each call to show grants one more hint, and it does so before the popup appears.
        PainByNumberInfoBean picBeanInfo = GreenDaoUtils.queryAppInfoBean();
        picBeanInfo.setEditHintCount(picBeanInfo.getEditHintCount() + 1);
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }
}
