/*
 * DialogFragment that shows the share layout in a full-screen, top-aligned dialog with the
 * BottomDialog style. newInstance hands out one shared instance kept in a static field, so
 * repeated calls return the same fragment.
 */
package com.obtetro.coloringbynumber.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public class ShareMaskDialogFg extends DialogFragment {

    /**
     * Holds the single instance; nothing here clears it, so it outlives any one screen.
     */
    public static ShareMaskDialogFg mMyDialog;

    public static ShareMaskDialogFg newInstance() {
        if (mMyDialog != null) {
            return mMyDialog;
        }
        return mMyDialog = new ShareMaskDialogFg();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without an attached activity, falls back to the default dialog.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // Cancelable through setCancelable in onCreate and also by touching outside.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popupwindow_share_mask);
        Window window = dialog.getWindow();
        if (window != null) {
            // MATCH_PARENT on both sides with top gravity makes the window cover the screen from
            // its top edge.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
