/*
 * Full-screen popup that offers a tool gift of a given type and count. Nothing is attached until
 * showPop is called. showPop stores the listener, picks the icon from toolType, writes "+toolNum"
 * and centers the window on the anchor's window. iv_1 reports onDoubleAwards, while both the
 * receive button and the close icon report onReceiveAwards, each with the type and count held at
 * tap time. None of the taps dismiss the window.
 */
package com.obtetro.coloringbynumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public class GivePaintGiftPopupWindow extends PopupWindow {

    public Context mContext;
    public int toolType;
    public int toolNum = 0;
    public OnReceiveAwardsListener listener;
    public ImageView mToolIcon;
    public TextView mToolNum;

    public GivePaintGiftPopupWindow(Context context, int toolType, int toolNum) {
        this.mContext = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        this.toolType = toolType;
        this.toolNum = toolNum;
        initView();
    }

    private void initView() {

        View view = View.inflate(mContext, R.layout.pop_give_paint_gift, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mToolIcon = view.findViewById(R.id.iv_give_tool_icon);
        mToolNum = view.findViewById(R.id.tv_gift_add_tool_num);
        Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "Arial Rounded Bold.ttf");
        mToolNum.setTypeface(mTypeface);

        // The values are read when tapped, so a setToolNum or setToolType call after showPop
        // changes what is reported but not the text or icon already shown.
        view.findViewById(R.id.iv_1).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDoubleAwards(toolType, toolNum);
            }
        });
        view.findViewById(R.id.tv_receive_gift).setOnClickListener(v -> {
            if (listener != null) {
                listener.onReceiveAwards(toolType, toolNum);
            }
        });
        // Closing counts as receiving: it reports the same callback and values as the receive
        // button.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onReceiveAwards(toolType, toolNum);
            }
        });
    }

    public int getToolNum() {
        return toolNum;
    }


    public int getToolType() {
        return toolType;
    }

    public void setToolNum(int num) {
        this.toolNum = num;
    }

    public void setToolType(int type) {
        this.toolType = type;
    }

    /**
     * Type 1 selects the find-tool icon and type 2 the brush icon. Any other type leaves the icon
     * the layout provides. The window is shown only when both views were found.
     */
    @SuppressLint("SetTextI18n")
    public void showPop(View view, OnReceiveAwardsListener listener) {
        this.listener = listener;
        if (mToolNum != null && mToolIcon != null) {
            switch (toolType) {
                case 1:
                    mToolIcon.setImageResource(R.drawable.icon_give_find_tool);
                    break;
                case 2:
                    mToolIcon.setImageResource(R.drawable.icon_give_brush_tool);
                    break;
            }
            mToolNum.setText("+" + toolNum);
            showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    public interface OnReceiveAwardsListener {
        void onDoubleAwards(int type, int num);

        void onReceiveAwards(int type, int num);
    }
}
