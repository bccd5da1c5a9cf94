/*
 * Small wrap-content tooltip that is measured once when built and shown above an anchor view.
 * setHintText picks one of two string resources by type, and show places the window relative to
 * the anchor's position in its window using the stored measured height.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.tools.Utils;

public class FirstPaintHintPopupWindow extends PopupWindow {
    public Context mContext;
    public TextView textView;
    public int measuredWidth;
    public int measuredHeight;
    public String hint;

    public FirstPaintHintPopupWindow(Context context) {
        this.mContext = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.hint_pop_animation);
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.popupwindow_first_paint_hint_not_used_tool, null);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the stored size is the layout's
        // natural size with the text it has at this moment.
        view.measure(0, 0);
        measuredWidth = view.getMeasuredWidth();
        measuredHeight = view.getMeasuredHeight();
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = view.findViewById(R.id.tv_first_paint_hint);
        // hint is still null here, because the constructor calls initView before any setter can
        // run.
        textView.setText(hint);
    }

    /**
     * Only types 1 and 2 change the hint. Any other value re-applies the current hint, which may
     * still be null.
     */
    public void setHintText(int type) {
        switch (type){
            case 1:
                hint = mContext.getString(R.string.string_99_46);
                break;
            case 2:
                hint = mContext.getString(R.string.string_99_47);
                break;
        }
        textView.setText(hint);
    }

    public void show(View view) {
        if (mContext != null) {
            int[] arr = new int[2];
            view.getLocationInWindow(arr);
            // Example: with the anchor at (100, 500), density 2 and measuredHeight 80, x = 100 +
            // 20 = 120 and y = 500 - 80 - 6 = 414, so the bottom of the tooltip sits 3 dp above
            // the anchor.
            showAtLocation(view, Gravity.NO_GRAVITY, arr[0] + Utils.dip2px(mContext, 10), arr[1] - measuredHeight - Utils.dip2px(mContext, 3));
        }
    }
}
