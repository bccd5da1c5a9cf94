/*
 * Holds the views of a theme's introduction. On the first tap it stops the skip animation and
 * passes all of them, plus the tapped view, to NewToolPathActivity.showBottomViews, which does the
 * hiding and the loading. The skipped flag makes any later tap return at once, so showBottomViews
 * runs at most once per listener.
 */
package com.obtetro.coloringbynumber.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import me.grantland.widget.AutofitTextView;

/**
 * The skip button of a theme's introduction in the editor: the editor hides the introduction
 * and loads the picture underneath (NewToolPathActivity.showBottomViews). A second tap does
 * nothing.
 */
public class SkipClickListener implements View.OnClickListener {

    private final NewToolPathActivity activity;
    private final LinearLayout skipLayout;
    private final View audioLayout;
    private final AutofitTextView titleView;
    private final TextView descriptionView;
    private final LottieAnimationView skipAnim;
    /**
     * Set before the hand-off, so a tap that arrives while the introduction is being hidden is
     * ignored.
     */
    private boolean skipped;

    public SkipClickListener(NewToolPathActivity activity, LinearLayout skipLayout, View audioLayout,
                             AutofitTextView titleView, TextView descriptionView, LottieAnimationView skipAnim) {
        this.activity = activity;
        this.skipLayout = skipLayout;
        this.audioLayout = audioLayout;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.skipAnim = skipAnim;
    }

    @Override
    public void onClick(View v) {
        if (skipped) {
            return;
        }
        skipped = true;
        // skipAnim may be null; even then it is still passed on to showBottomViews unchanged.
        if (skipAnim != null) {
            skipAnim.cancelAnimation();
        }
        activity.showBottomViews(skipLayout, audioLayout, titleView, descriptionView, skipAnim, v);
    }
}
