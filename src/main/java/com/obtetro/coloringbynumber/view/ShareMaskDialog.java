/*
 * Wraps a BottomSheetDialog around the share layout. Callers show it through getDialog and receive
 * the two share choices through an IShareWxListener. The listener is read at tap time, so
 * setShareListener can come after construction.
 */
package com.obtetro.coloringbynumber.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtetro.coloringbynumber.appInterface.IShareWxListener;

public class ShareMaskDialog {
    public Context mContext;
    public BottomSheetDialog mDialog;
    public View mContentView;

    public ShareMaskDialog(Context context) {
        mDialog = new BottomSheetDialog(context);
        mContentView = View.inflate(context, R.layout.popupwindow_share_mask, null);
        mDialog.setContentView(mContentView);
        Window window = mDialog.getWindow();
        if (window != null) {
            // design_bottom_sheet is the Material container that wraps the content; clearing its
            // background lets the layout's own shape show.
            FrameLayout bottomSheet = window.findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            // The behavior is looked up in a posted task and made non-hideable, so swiping down
            // does not hide the sheet.
            mContentView.post(() -> {
                BottomSheetBehavior<View> mBehavior = BottomSheetBehavior.from(bottomSheet);
                mBehavior.setHideable(false);
            });
        }

        initView();
    }

    private void initView() {
        ImageView ivClose = mContentView.findViewById(R.id.iv_close);
        TextView ivShareUser = mContentView.findViewById(R.id.iv_share_user);
        TextView ivShareFriend = mContentView.findViewById(R.id.iv_share_friend);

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


    /**
     * Callers show and dismiss the sheet through this dialog.
     */
    public BottomSheetDialog getDialog() {
        return mDialog;
    }

    public IShareWxListener listener;

    public void setShareListener(IShareWxListener listener) {
        this.listener = listener;
    }
}
