/*
 * PopupWindow version of the share layout: full width and as tall as its content, with a close
 * button and two share buttons that call an IShareWxListener. Callers pass the listener through
 * setShareListener and choose where to show the popup.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.appInterface.IShareWxListener;

public class ShareMaskPop extends PopupWindow {
    public Context mContext;

    public ShareMaskPop(final Context context) {
        setAnimationStyle(R.style.anim_mask_pop);//设置出入动画
        // Focusable so the popup takes key input, letting back dismiss it.
        setFocusable(true);//设置popupwindow为焦点
        setClippingEnabled(false);
        // Must be set before initView, which inflates with this context.
        mContext = context;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        final View view = View.inflate(mContext, R.layout.popupwindow_share_mask, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView ivClose = view.findViewById(R.id.iv_close);
        TextView ivShareUser = view.findViewById(R.id.iv_share_user);
        TextView ivShareFriend = view.findViewById(R.id.iv_share_friend);

        ivClose.setOnClickListener(v -> {
            dismiss();
        });
        // The listener is read at tap time, so it may be set after construction; without one the
        // share buttons do nothing.
        ivShareUser.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareWxUser();
            }
        });
        ivShareFriend.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareWxFriend();
            }
        });
    }


    public IShareWxListener listener;

    public void setShareListener(IShareWxListener listener) {
        this.listener = listener;
    }
}
