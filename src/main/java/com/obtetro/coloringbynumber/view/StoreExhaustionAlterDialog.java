/*
 * Shows a one-button alert telling the user that storage is low. show() fills the title, message
 * and button text with fixed strings, stores the caller's listener and then commits the fragment.
 * onCreateDialog later builds the AlertDialog from those fields, so they must be set before the
 * fragment is shown.
 */
package com.obtetro.coloringbynumber.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.jetbrains.annotations.NotNull;

public class StoreExhaustionAlterDialog extends DialogFragment {

    public Context mContext;

    public String title;
    public String message;
    public String hint;
    public DialogInterface.OnClickListener neutralCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Captured here because onAttach runs before onCreateDialog, which needs a context for the
        // builder.
        mContext = context;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        // The caller's listener is bound to the only button, the positive one, so it runs on that
        // tap. The dialog closes after the tap either way.
        builder.setPositiveButton(hint, neutralCallback);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    public void show(FragmentManager manager, DialogInterface.OnClickListener neutralCallback) {

        this.title = "存储空间不足";
        this.message = "请清除存储空间,以便正常涂色,不影响游戏体验";
        this.hint = "确定";
        this.neutralCallback = neutralCallback;
        show(manager, "NeutralDialogFragment");
    }


}
