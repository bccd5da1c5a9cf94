package z3;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import me.grantland.widget.AutofitTextView;

/**
 * The skip button of a theme's introduction in the editor: the introduction fades out and the
 * picture underneath can be painted. A second tap does nothing.
 */
public class SkipClickListener implements View.OnClickListener {

    private static final long FADE_DURATION = 300L;

    private final Activity activity;
    private final View[] introViews;
    private final LottieAnimationView skipAnim;
    private boolean skipped;

    public SkipClickListener(Activity activity, LinearLayout skipLayout, View audioLayout,
                             AutofitTextView titleView, TextView descriptionView, LottieAnimationView skipAnim) {
        this.activity = activity;
        this.introViews = new View[]{skipLayout, audioLayout, titleView, descriptionView};
        this.skipAnim = skipAnim;
    }

    @Override
    public void onClick(View v) {
        if (skipped) {
            return;
        }
        skipped = true;
        if (skipAnim != null) {
            skipAnim.cancelAnimation();
        }
        for (View view : introViews) {
            if (view != null) {
                view.animate().alpha(0f).setDuration(FADE_DURATION).start();
            }
        }
        View introduction = activity.findViewById(R.id.rl_theme_introduce);
        if (introduction != null) {
            introduction.animate().alpha(0f).setDuration(FADE_DURATION)
                    .withEndAction(() -> introduction.setVisibility(View.GONE)).start();
        }
    }
}
