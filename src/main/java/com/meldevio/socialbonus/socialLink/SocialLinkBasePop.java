/*
 * Base for popups that inflate a given layout, appear centered, and dim the hosting activity while
 * they are open. The constructor installs the content view, sets wrap-content size and the
 * animation style, and registers a dismiss listener that resets the activity window alpha to 1.0.
 * It ends by calling processData so subclasses can wire their views. showAtLocation lowers the
 * alpha to 0.7 before showing the popup.
 */
package com.meldevio.socialbonus.socialLink;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public abstract class SocialLinkBasePop extends PopupWindow {

    @NotNull
    public View layoutView;

    @NotNull
    public final Context context;

    public SocialLinkBasePop(@NotNull Context context, int layoutId) {
        super();
        this.context = context;

        // Inflated without a parent, so the layout root's own size parameters are dropped; the
        // wrap-content width and height set below decide the size.
        layoutView = LayoutInflater.from(this.context).inflate(layoutId, null);
        setContentView(layoutView);
        setClippingEnabled(false);
        setAnimationStyle(R.style.social_link_window);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public final void onDismiss() {
                if (getContext() instanceof AppCompatActivity) {
                    Window window = ((AppCompatActivity) getContext()).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1.0f;
                    ((AppCompatActivity) getContext()).getWindow().setAttributes(lp);
                }
            }
        });
        // Called last so layoutView already exists, but subclass fields are still unset here
        // because their initializers and constructor bodies run after this returns.
        processData();
    }

    public abstract void processData();

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final View getLayoutView() {
        return this.layoutView;
    }

    public final void setLayoutView(@NotNull View layoutView) {
        this.layoutView = layoutView;
    }

    /**
     * Lets a host's back-key handling close an open popup: true means it was showing and has been
     * dismissed, false means nothing was consumed.
     */
    public final boolean onKeyDown() {
        if (isShowing()) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    public final void showAtLocation(@NotNull View parent) {
        if (!isShowing()) {
            // An exception while dimming is swallowed, so the popup is still shown, just undimmed.
            try {
                if (context instanceof AppCompatActivity) {
                    Window window = ((AppCompatActivity) context).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 0.7f;
                    ((AppCompatActivity) getContext()).getWindow().setAttributes(lp);
                }
            } catch (Exception e) {
            }

            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}
