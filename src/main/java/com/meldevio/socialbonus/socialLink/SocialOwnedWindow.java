/*
 * Confirmation popup whose cancel and confirm buttons both simply close it.
 */
package com.meldevio.socialbonus.socialLink;

import android.content.Context;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public final class SocialOwnedWindow extends SocialLinkBasePop implements View.OnClickListener {

    public SocialOwnedWindow(@NotNull Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Runs from the base constructor, so both buttons are wired as soon as the popup is built.
     */
    @Override
    public void processData() {
        getLayoutView().findViewById(R.id.pop_link_owned_cancel).setOnClickListener(this);
        getLayoutView().findViewById(R.id.pop_link_owned_confirm).setOnClickListener(this);
    }

    /**
     * Both buttons only dismiss, so a caller cannot tell confirm from cancel.
     */
    @Override
    public void onClick(@Nullable View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.pop_link_owned_cancel || id == R.id.pop_link_owned_confirm) {
                dismiss();
            }
        }
    }
}
