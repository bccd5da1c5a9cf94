/*
 * Plays a one-shot reveal for two numbered colours. setColors stores them and starts a 1.2 second
 * animator whose value, from 0 to 1, is kept in fraction and drives each redraw. onDraw grows one
 * disc per colour from the left and right quarter points and draws its number in white over it.
 * When the animator ends, whether it ran out or was cancelled on detach, the listener's onFinish
 * runs.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The tutorial's fill animation: the first two colours, each a disc with its number, grow from
 * the middle of the left and right halves until they cover the view; then the listener is told.
 */
public class CircleFinishView extends View {

    /**
     * The animation has ended.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A slot left null, as before the first setColors, draws nothing.
     */
    private final String[] numbers = new String[2];
    private final int[] colors = new int[2];
    private float fraction;
    private OnFinishListener onFinishListener;
    private ValueAnimator animator;

    public CircleFinishView(Context context) {
        this(context, null);
    }

    public CircleFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(28F * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Starts the animation with the two colours and their numbers.
     */
    public void setColors(String firstNumber, int firstColor, String secondNumber, int secondColor) {
        numbers[0] = firstNumber;
        numbers[1] = secondNumber;
        colors[0] = firstColor;
        colors[1] = secondColor;
        // Listeners are removed before cancel because cancel still fires onAnimationEnd, which
        // would report a finish for the animation being replaced.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(1200L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared so that a later setColors or a detach does not cancel an animator that
                // has already ended.
                animator = null;
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });
        animator.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2F;
        // Each disc ends at half the diagonal, which reaches the farthest corner of its own half.
        // In a 400 by 300 view the final radius is 250, and the disc at x 100 needs only about 180
        // to reach (0, 0).
        float maxRadius = (float) Math.hypot(getWidth(), getHeight());
        for (int i = 0; i < 2; i++) {
            if (numbers[i] == null) {
                continue;
            }
            float cx = getWidth() * (i == 0 ? 0.25F : 0.75F);
            discPaint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, maxRadius * fraction / 2F, discPaint);
            textPaint.setColor(Color.WHITE);
            // Shifts the baseline by half of ascent plus descent so that the number is centred
            // vertically on cy.
            canvas.drawText(numbers[i], cx, cy - (textPaint.descent() + textPaint.ascent()) / 2F, textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The end listener stays attached, so cancelling here still calls onFinish.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
