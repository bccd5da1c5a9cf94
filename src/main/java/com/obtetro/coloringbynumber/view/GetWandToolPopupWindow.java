/*
 * Full-screen popup whose two titles use the Arial Rounded Bold font from assets. The close icon
 * dismisses it. Tapping iv_1 calls OnWatchRewardListener.onClickWatchReward if a listener was set
 * through setWatchRewardListener. The window does not dismiss itself on that tap, so the listener
 * decides what happens next.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public class GetWandToolPopupWindow extends PopupWindow {

    public Context mContext;
    public OnWatchRewardListener listener;


    public GetWandToolPopupWindow(Context context) {
        this.mContext = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {

        View view = View.inflate(mContext, R.layout.pop_get_wand_tool, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvTitle1 = view.findViewById(R.id.tv_1);
        TextView tvTitle2 = view.findViewById(R.id.tv_2);

        // createFromAsset loads the font file each time a window is built, and it throws a
        // RuntimeException if the asset is missing.
        Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "Arial Rounded Bold.ttf");
        tvTitle1.setTypeface(mTypeface);
        tvTitle2.setTypeface(mTypeface);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());


        view.findViewById(R.id.iv_1).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickWatchReward();
            }
        });
    }


    public void setWatchRewardListener(OnWatchRewardListener l) {
        this.listener = l;
    }

    /**
     * The single callback for the reward tap. Nothing is called when no listener is set.
     */
    public  interface OnWatchRewardListener {
        void onClickWatchReward();
    }
}
