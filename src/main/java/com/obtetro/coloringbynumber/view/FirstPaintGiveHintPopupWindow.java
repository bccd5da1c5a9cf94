/*
 * Full-screen popup showing "+N", where N is the first-paint hint number read from SPFUtils when
 * the window is built. The dismiss icon closes it. The leave and continue buttons only forward to
 * the IGiveHintListener set through setGiveHintListener and do not dismiss the window themselves.
 * Taps on those buttons before a listener is set are ignored.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.SPFUtils;

public class FirstPaintGiveHintPopupWindow extends PopupWindow {
    public Context mContext;
    public IGiveHintListener mListener;

    public FirstPaintGiveHintPopupWindow(Context context) {
        this.mContext = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        View view = View.inflate(mContext, R.layout.popupwindow_first_paint_give_hint, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivDismiss = view.findViewById(R.id.iv_dismiss);
        TextView tvNum = view.findViewById(R.id.tv_give_hint_num);
        TextView tvBtnLeave = view.findViewById(R.id.tv_leave_paint);
        LinearLayout lLContinuePaint = view.findViewById(R.id.ll_continue_paint);

        ivDismiss.setOnClickListener(v -> dismiss());

        // The number is read only once here, so a later change in SPFUtils does not reach a window
        // that is already built.
        tvNum.setText("+" + SPFUtils.getFirstPaintHintNumber(mContext));

        tvBtnLeave.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.leavePaint();
            }
        });

        lLContinuePaint.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.continuePaint();
            }
        });
    }

    public void setGiveHintListener(IGiveHintListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks for the two buttons. The implementer decides whether to dismiss the window.
     */
    public interface IGiveHintListener {
        void leavePaint();
        void continuePaint();
    }
}
