/*
 * Shows the full-screen vote-success reward popup. A one-shot Lottie intro hands off to a looping
 * Lottie, and a pulsing double button can request a rewarded video through AdManager.
 * showDoubleReward is public and not called in this class; it swaps the buttons and replays the
 * intro and loop with double assets. Each claim path adds one edit hint, shrinks the window away
 * and toasts rewardMessage. The ad click switches rewardMessage to the doubled text. Dismissing by
 * any route cancels both animations.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import app.prefs.AppUtils;

import ads.AdManager;

/**
 * 投票成功动画弹窗
 */
public class BestWeekVoteSuccessPopup extends PopupWindow {

    //==============================================================================================

    private Context context;

    private ConstraintLayout rootLayout;

    private View bgView;

    private TextView titleView;

    private TextView rewardText;
    private TextView doubleButton;
    private LinearLayout doubleLayout;

    private LottieAnimationView loopAnimation;
    private LottieAnimationView mainAnimation;

    //==============================================================================================

    public BestWeekVoteSuccessPopup(Context context) {

        this.context = context;

        setOutsideTouchable(false);

        setClippingEnabled(false);

        setAnimationStyle(R.style.best_week_popupWindow);

        initView();
    }

    //==============================================================================================

    private void addEditHint() {

        // 增加1次提示次数
        PainByNumberInfoBean infoBean = GreenDaoUtils.queryAppInfoBean();

        // With a null bean no hint is added; otherwise the count on that bean goes up by one, e.g.
        // 3 becomes 4.
        if (infoBean != null) {

            int hint = infoBean.getEditHintCount();

            hint += 1;

            infoBean.setEditHintCount(hint);
        }
    }

    private void initView() {

        // Single-reward text by default; onDoubleAdClick replaces it before the ad is requested,
        // and nothing here sets it back.
        rewardMessage = "成功领取查找道具*1，点击任意图片开始涂色";

        View contentView = View.inflate(context, R.layout.popupwindow_best_week_vote_success, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = contentView.findViewById(R.id.pop_root);
        bgView = contentView.findViewById(R.id.best_week_bg);

        titleView = contentView.findViewById(R.id.tv_1);

        ImageView close = contentView.findViewById(R.id.iv_close);
        close.setOnClickListener(this::onCloseClick);

        rewardText = contentView.findViewById(R.id.tv_reward);

        doubleButton = contentView.findViewById(R.id.btn_receive_double);

        doubleLayout = contentView.findViewById(R.id.btn_double);

        // Pulses the double-ad button from 100% to 110% and back over 1500 ms, repeating without
        // end with ease-in-out timing.
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f);
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(doubleLayout, scaleXValuesHolder, scaleYValuesHolder);
        scaleAnimator.setDuration(1500);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.start();
        // The pulse stops while the window is away and starts again when it is shown again.
        doubleLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The animator is already running from construction when the first attach happens,
                // so this check keeps it from being restarted.
                if (!scaleAnimator.isStarted()) {
                    scaleAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                scaleAnimator.cancel();
            }
        });

        mainAnimation = contentView.findViewById(R.id.lottie_best_week);

        loopAnimation = contentView.findViewById(R.id.lottie_best_week_loop);

        // The loop stays hidden and idle until the intro ends, so the two animations never show
        // together.
        loopAnimation.setVisibility(View.INVISIBLE);
        loopAnimation.setAnimation("lottie_best_week_vote_2.json");
        loopAnimation.setRepeatCount(ValueAnimator.INFINITE);

        mainAnimation.setAnimation("lottie_best_week_vote_1.json");
        mainAnimation.playAnimation();
        mainAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {


                // Removing the listener before the hand-off stops it from firing again when
                // showDoubleReward replays mainAnimation with its own listener.
                mainAnimation.removeAllAnimatorListeners();
                mainAnimation.setVisibility(View.INVISIBLE);

                loopAnimation.setVisibility(View.VISIBLE);
                loopAnimation.playAnimation();
            }
        });

        // Each dismiss, whether animated or immediate, runs onDismissed and cancels both Lottie
        // views.
        setOnDismissListener(this::onDismissed);

        doubleLayout.setOnClickListener(this::onDoubleAdClick);
        rewardText.setOnClickListener(this::onDirectReceive);
        doubleButton.setOnClickListener(this::onDoubleReceive);
    }

    /**
     * 点击关闭按钮
     */
    private void onCloseClick(View v) {

        addEditHint();

        dismissWithAnimation();

        AppUtils.showLongToast(rewardMessage);
    }

    private void onDismissed() {

        stopAnimation(loopAnimation);
        stopAnimation(mainAnimation);
    }

    /**
     * 点击双倍广告按钮
     */
    private void onDoubleAdClick(View v) {

        // Only an AppCompatActivity host is checked for a ready ad; with any other host the tap
        // does nothing.
        if (context instanceof AppCompatActivity) {

            boolean isLoaded = AdManager.isAdReady((AppCompatActivity) context);

            //判断当期广告是否有加载好
            if (isLoaded) {

                // Changed before the ad is requested, so every later claim toast uses the doubled
                // text.
                rewardMessage = "成功领取查找道具*2，点击任意图片开始涂色";

                // 请求广告展示
                AdManager.showAd((BestWeekActivity) context, AdType.REWARD_VIDEO, "RC_DOUBLE_GIFT");
            } else {

                AppUtils.showToast("广告正在加载中，请稍后");
            }
        }
    }

    /**
     * 点击直接领取按钮
     */
    private void onDirectReceive(View v) {

        // Direct and double claims differ only in the event name logged; both add one hint, close
        // with the shrink animation and toast rewardMessage.
        EventUtils.onEvent(context, "meizhouzuijia_pop_direct_tap");

        addEditHint();

        dismissWithAnimation();

        AppUtils.showLongToast(rewardMessage);
    }

    /**
     * 点击双倍领取按钮
     */
    private void onDoubleReceive(View v) {

        EventUtils.onEvent(context, "meizhouzuijia_pop_double_tap");

        addEditHint();

        dismissWithAnimation();

        AppUtils.showLongToast(rewardMessage);
    }

    private String rewardMessage;//奖励提示

    private void stopAnimation(LottieAnimationView animationView) {

        if (animationView != null) {

            // Listeners are removed before cancelling, so the cancel cannot trigger a registered
            // intro-to-loop hand-off.
            animationView.removeAllAnimatorListeners();
            animationView.cancelAnimation();
        }
    }

    /**
     * 关闭时，执行关闭缩小动画
     */
    private void dismissWithAnimation() {

        // If either view is missing, the shrink is skipped and the window closes at once.
        if (rootLayout == null || bgView == null) {

            dismiss();

            return;
        }

        // There are 13 keyframes and 12 intervals. The root grows to 105%, returns to 100%, then
        // drops in 10% steps to 0. Over 600 ms each interval lasts 50 ms.
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f, 1f, 0.9f, 0.8f, 0.7f, 0.6f, .5f, .4f, .3f, .2f, .1f, .0f);
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f, 1f, 0.9f, 0.8f, 0.7f, 0.6f, .5f, .4f, .3f, .2f, .1f, .0f);

        bgView.animate().alpha(0f).setDuration(300).start();

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(rootLayout, scaleXValuesHolder, scaleYValuesHolder);
        scaleAnimator.setDuration(600);
        scaleAnimator.start();

        // dismiss, and with it onDismissed, runs only after the shrink has ended.
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                scaleAnimator.removeAllListeners();
                dismiss();
            }
        });
    }

    /**
     * 显示双倍奖励状态
     */
    public void showDoubleReward() {

        // Hides the ad button and the direct-claim text and shows only the double-claim button, so
        // onDoubleReceive is the remaining claim path.
        doubleLayout.setVisibility(View.INVISIBLE);

        rewardText.setVisibility(View.INVISIBLE);

        doubleButton.setVisibility(View.VISIBLE);

        titleView.setText("奖励翻倍");

        loopAnimation.setVisibility(View.INVISIBLE);
        // The double loop asset is loaded while hidden; it plays only when the new intro ends.
        loopAnimation.setAnimation("lottie_best_week_double_2.json");

        mainAnimation.setVisibility(View.VISIBLE);
        mainAnimation.setAnimation("lottie_best_week_double_1.json");
        mainAnimation.playAnimation();
        // This listener is not removed in its callback, so it stays on mainAnimation until
        // stopAnimation clears it on dismiss.
        mainAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                mainAnimation.setVisibility(View.INVISIBLE);

                loopAnimation.setVisibility(View.VISIBLE);
                loopAnimation.setRepeatCount(ValueAnimator.INFINITE);
                loopAnimation.playAnimation();
            }
        });
    }
}
