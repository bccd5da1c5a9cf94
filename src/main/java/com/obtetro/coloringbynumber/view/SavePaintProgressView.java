/*
 * Animates the saving indicator in two phases. startAnimation scales the view from nothing to full
 * size over 400 ms, then tells the listener the ring is ready. setProgress passes each percentage
 * to the inherited ring drawing, and the first time it reaches 100 it reports the end 300 ms
 * later. Both phases share the listener field, and cancleAnimation clears it, so a cancel silences
 * the grow callbacks and any end report still waiting.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The saving progress of a finished work's picture and video: the ring grows in, then fills with
 * the progress set; at 100 the saving is over.
 */
public class SavePaintProgressView extends VideoCircleProgressView {

    /**
     * Steps of the saving animation.
     */
    public interface IAnimationListener {
        void onAnimationStart();

        /**
         * The ring has grown in.
         */
        void onCircleEnd();

        /**
         * The ring is ready to show the saving progress.
         */
        void onAnimationSuccess();

        void onAnimationEnd();
    }

    /**
     * Null when nothing is running or after a cancel; each deferred callback checks it before use.
     */
    private IAnimationListener listener;
    private ValueAnimator growAnimator;
    /**
     * Allows one end report per run; only startAnimation resets it.
     */
    private boolean ended;

    public SavePaintProgressView(Context context) {
        super(context);
    }

    public SavePaintProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener must not be null, because it is called at once. Cancelling first resets the
     * scale and drops any earlier listener before the new one is stored.
     */
    public void startAnimation(IAnimationListener listener) {
        cancleAnimation();
        this.listener = listener;
        ended = false;
        setPaintProgress(0);
        listener.onAnimationStart();
        growAnimator = ValueAnimator.ofFloat(0F, 1F);
        growAnimator.setDuration(400L);
        growAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setScaleX(value);
            setScaleY(value);
        });
        growAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                growAnimator = null;
                // cancel() also ends the animator, so without this flag a cancelled grow would
                // still report onCircleEnd and onAnimationSuccess.
                if (cancelled || SavePaintProgressView.this.listener == null) {
                    return;
                }
                SavePaintProgressView.this.listener.onCircleEnd();
                SavePaintProgressView.this.listener.onAnimationSuccess();
            }
        });
        growAnimator.start();
    }

    /**
     * Progress in percent; reaching 100 ends the animation.
     */
    public void setProgress(int progress) {
        setPaintProgress(progress);
        if (progress >= 100 && !ended && listener != null) {
            ended = true;
            // The listener is read again when the delay runs, so a cancel within those 300 ms
            // suppresses onAnimationEnd.
            postDelayed(() -> {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }, 300L);
        }
    }

    public void cancleAnimation() {
        if (growAnimator != null) {
            growAnimator.cancel();
            growAnimator = null;
        }
        listener = null;
        // Restores full size in case the grow was cut off partway.
        setScaleX(1F);
        setScaleY(1F);
    }
}
