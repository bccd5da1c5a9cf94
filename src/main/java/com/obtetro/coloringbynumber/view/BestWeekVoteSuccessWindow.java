/*
 * Full-screen popup that plays an intro Lottie animation and then loops a second one, while the
 * "double" button pulses. Tapping the close icon or either claim button adds one to the edit-hint
 * count of the app info bean, shrinks the window away and shows toastString in a long toast. The
 * double button shows a reward video when one is ready, and switches toastString to its second
 * text first. initDoubleView is public and redraws the window for the doubled state: it swaps the
 * buttons and title and replays the intro and loop with other assets. Dismissing stops both Lottie
 * views and drops their listeners.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.KKMediation.AdsManagerOm;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;

public class BestWeekVoteSuccessWindow extends PopupWindow {
    public Context context;

    public ConstraintLayout mRootView;
    public View mBgView;
    public TextView mTvTitle;
    public TextView mTvReward;
    public TextView mBtnReceiveDouble;
    public LinearLayout mBtnDouble;
    public LottieAnimationView mLottieView;
    public LottieAnimationView mLottieLoopView;
    /**
     * Text of the long toast shown on every close or claim tap. It starts with the value set in
     * initView and is replaced only when a reward video is actually shown, so later taps show the
     * replaced text.
     */
    public String toastString;

    /**
     * Touches outside do not close the window, and with clipping off the window may extend past
     * the screen bounds. initView runs here, so every view field is set once construction
     * finishes.
     */
    public BestWeekVoteSuccessWindow(Context context) {
        this.context = context;
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.best_week_popupWindow);
        initView();
    }

    private void initView() {
        toastString = "成功领取查找道具*1，点击任意图片开始涂色";
        View view = View.inflate(context, R.layout.popupwindow_best_week_vote_success, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mRootView = view.findViewById(R.id.pop_root);
        mBgView = view.findViewById(R.id.best_week_bg);
        mTvTitle = view.findViewById(R.id.tv_1);


        // The close icon does the same as the claim buttons (grant a hint, animate out, toast),
        // but it records no analytics event.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            giveHint();
            showDismissAnimation();
            Utils.makeTextLong(toastString);
        });

        mTvReward = view.findViewById(R.id.tv_reward);
        mBtnReceiveDouble = view.findViewById(R.id.btn_receive_double);
        mBtnDouble = view.findViewById(R.id.btn_double);

        // The pulse goes from 1 to 1.1 and back on both axes every 1500 ms and repeats until it is
        // cancelled.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 1.1F, 1F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 1.1F, 1F);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mBtnDouble, scaleX, scaleY);
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        // The pulse stops while the window is away and starts again when it is shown again.
        mBtnDouble.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The animator is already running from the first start in initView, so the check
                // keeps the first attach from restarting it midway.
                if (!objectAnimator.isStarted()) {
                    objectAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                objectAnimator.cancel();
            }
        });

        mLottieView = view.findViewById(R.id.lottie_best_week);
        mLottieLoopView = view.findViewById(R.id.lottie_best_week_loop);

        // The loop view stays hidden until the intro finishes. The infinite repeat count is set
        // now so that the single later playAnimation call keeps it looping.
        mLottieLoopView.setVisibility(View.INVISIBLE);
        mLottieLoopView.setAnimation("lottie_best_week_vote_2.json");
        mLottieLoopView.setRepeatCount(ObjectAnimator.INFINITE);

        mLottieView.setAnimation("lottie_best_week_vote_1.json");
        mLottieView.playAnimation();
        // The listener removes itself when it fires, so the hand-off from intro to loop happens
        // only once for these assets.
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLottieView.removeAllAnimatorListeners();
                mLottieView.setVisibility(View.INVISIBLE);
                mLottieLoopView.setVisibility(View.VISIBLE);
                mLottieLoopView.playAnimation();
            }
        });

        // Cancelling both animations and dropping their listeners on dismiss keeps the end
        // callbacks from touching views after the window is gone.
        setOnDismissListener(() -> {
            releaseLottie(mLottieLoopView);
            releaseLottie(mLottieView);
        });

        mBtnDouble.setOnClickListener(v -> {
            // The reward video is tried only when the context is an AppCompatActivity. When no
            // video is ready, a short toast is shown and toastString keeps its current text.
            if (context instanceof AppCompatActivity) {
                if (AdsManagerOm.isHasRewardVideo((AppCompatActivity) context)) {
                    toastString = "成功领取查找道具*2，点击任意图片开始涂色";
                    AdsManagerOm.showAd((BestWeekActivity) this.context, AdType.REWARD_VIDEO);
                } else {
                    Utils.makeText("广告正在加载中，请稍后");
                }
            }
        });

        // This is the direct claim. It records the direct-tap event and then runs the same grant,
        // close and toast steps as the other buttons.
        mTvReward.setOnClickListener(v -> {
            EventUtils.recordThinkDataEvent(context, "meizhouzuijia_pop_direct_tap");
            giveHint();
            showDismissAnimation();
            Utils.makeTextLong(toastString);
        });

        // This button is visible only after initDoubleView. It records the double-tap event and
        // then runs the same steps as the direct claim.
        mBtnReceiveDouble.setOnClickListener(v -> {
            EventUtils.recordThinkDataEvent(context, "meizhouzuijia_pop_double_tap");
            giveHint();
            showDismissAnimation();
            Utils.makeTextLong(toastString);
        });
    }

    /**
     * Accepts null, so it can be called on dismiss without checking whether the views were found.
     */
    private void releaseLottie(LottieAnimationView lottieView) {
        if (lottieView != null) {
            lottieView.removeAllAnimatorListeners();
            lottieView.cancelAnimation();
        }
    }

    /**
     * The root view scales 1, 1.05, 1 and then steps down to 0 over 600 ms, while the background
     * fades to alpha 0 in 300 ms. dismiss runs only when the scale animation ends, so the window
     * stays up during the effect. If either view is missing, the window is dismissed at once.
     */
    private void showDismissAnimation() {
        if (mRootView != null && mBgView != null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f, 1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f, 1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0f);

            mBgView.animate().alpha(0).setDuration(300).start();
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView, scaleX, scaleY);
            objectAnimator.setDuration(600);
            objectAnimator.start();
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener is removed before dismiss so this animator holds no callback
                    // back into the window afterwards.
                    objectAnimator.removeAllListeners();
                    dismiss();
                }
            });
        } else {
            dismiss();
        }
    }

    /**
     * Adds one to the edit-hint count of the bean returned by queryAppInfoBean, whichever button
     * was tapped. If the query returns null, nothing changes.
     */
    private void giveHint(){
        PainByNumberInfoBean painByNumberInfoBean = GreenDaoUtils.queryAppInfoBean();
        if (painByNumberInfoBean != null) {
            painByNumberInfoBean.setEditHintCount(painByNumberInfoBean.getEditHintCount() + 1);
        }
    }

    /**
     * Switches the window to its doubled state. The pulsing double button and the direct claim are
     * hidden, and only btn_receive_double stays as a claim option. Both Lottie views load the
     * double assets: the intro plays visibly and the loop waits hidden until the intro ends.
     */
    public void initDoubleView() {
        mBtnDouble.setVisibility(View.INVISIBLE);
        mTvReward.setVisibility(View.INVISIBLE);
        mBtnReceiveDouble.setVisibility(View.VISIBLE);

        mTvTitle.setText("奖励翻倍");
        mLottieLoopView.setVisibility(View.INVISIBLE);
        mLottieLoopView.setAnimation("lottie_best_week_double_2.json");

        mLottieView.setVisibility(View.VISIBLE);
        mLottieView.setAnimation("lottie_best_week_double_1.json");
        mLottieView.playAnimation();
        // This listener does not remove itself, unlike the one in initView. The dismiss listener
        // clears it through releaseLottie.
        mLottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLottieView.setVisibility(View.INVISIBLE);
                mLottieLoopView.setVisibility(View.VISIBLE);
                mLottieLoopView.setRepeatCount(ObjectAnimator.INFINITE);
                mLottieLoopView.playAnimation();
            }
        });
    }
}
