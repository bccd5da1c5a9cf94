/*
 * A full-screen popup that offers to unlock a theme. The price label doubles as the unlock button
 * and forwards taps to an IUnlockOnClick that the caller registers, while a close icon dismisses
 * the popup. The constructor configures the window and inflates the layout, so setPrice can be
 * called right after construction.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public class UnlockThemePopupWindow extends PopupWindow {

    public Context mContext;
    public TextView mTvPrice;
    public IUnlockOnClick mOnClick;

    public UnlockThemePopupWindow(Context context) {
        mContext = context;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0)); //设置透明背景
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(mContext, R.layout.popupwindow_unlock_theme, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mTvPrice = contentView.findViewById(R.id.tv_unlock);
        // The listener is read at tap time, so setIUnlockOnClick may be called at any point before
        // the tap. Taps made while no listener is set do nothing.
        mTvPrice.setOnClickListener((v) -> {
            if (mOnClick != null) {
                mOnClick.onUnlockClick();
            }
        });

        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener((view -> dismiss()));
    }

    public void setIUnlockOnClick(IUnlockOnClick onClick) {
        mOnClick = onClick;
    }

    /**
     * mTvPrice is looked up in initView during construction, so it is already set when this runs.
     */
    public void setPrice(String price) {
        mTvPrice.setText(price);
    }

    public interface IUnlockOnClick {
        void onUnlockClick();
    }
}
