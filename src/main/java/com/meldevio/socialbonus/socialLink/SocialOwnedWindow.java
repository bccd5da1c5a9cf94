package com.meldevio.socialbonus.socialLink;

import android.content.Context;
import android.view.View;

import b3.d;
import b3.e;

import com.meldevio.socialbonus.R;

public final class SocialOwnedWindow extends SocialLinkBasePop implements View.OnClickListener {

    public SocialOwnedWindow(@d Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void processData() {
        // Called from the base constructor; it only needs layoutView, which is already set.
        getLayoutView().findViewById(R.id.pop_link_owned_cancel).setOnClickListener(this);
        getLayoutView().findViewById(R.id.pop_link_owned_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(@e View v) {
        if (v != null) {
            int id = v.getId();
            // Both buttons only close the window.
            if (id == R.id.pop_link_owned_cancel || id == R.id.pop_link_owned_confirm) {
                dismiss();
            }
        }
    }
}
