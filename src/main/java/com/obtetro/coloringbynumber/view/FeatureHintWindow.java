/*
 * Full-screen popup that offers three "type_99" template images in an infinite cycling pager, with
 * three indicator dots, an endlessly bouncing tap hint and a close button that fades in after a
 * delay. The constructor loads data before building views, because the adapter is built from that
 * list. Tapping a page or the try button goes through startActivity, which logs an event, opens
 * the painting screen for that image and dismisses the popup. show logs an impression and displays
 * only when the three images were loaded.
 */
package com.obtetro.coloringbynumber.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observable;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FeatureHintWindow extends PopupWindow {

    public Context mContext;
    /**
     * Exactly three images when at least three templates exist, otherwise null; show and
     * startActivity both check this.
     */
    public List<ImgInfo> data;
    /**
     * Kept as a field so the close button and startActivity can hide the hint before dismissing.
     */
    public ImageView mTap;

    public FeatureHintWindow(Context context) {
        super();
        setAnimationStyle(R.style.anim_popupWindow);
        setFocusable(true);
        setClippingEnabled(false);
        mContext = context;
        // Order matters: initView hands data to the adapter, so initData must run first.
        initData();
        initView();
    }

    private void initData() {
        List<ImgInfo> data2 = GreenDaoUtils.queryTemplateByTypeId("type_99");
        // With fewer than three templates data stays null, making show a no-op and startActivity
        // return early.
        if (data2.size() >= 3) {
            data = new ArrayList<>();
            data.add(data2.get(0));
            data.add(data2.get(1));
            data.add(data2.get(2));
        }
    }

    @SuppressLint("CheckResult")
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_feature_hint, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView mIndicator1 = view.findViewById(R.id.iv_indicator_1);
        ImageView mIndicator2 = view.findViewById(R.id.iv_indicator_2);
        ImageView mIndicator3 = view.findViewById(R.id.iv_indicator_3);
        mIndicator1.setImageResource(R.drawable.shape_vp_feature_indicator_select);
        mIndicator2.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
        mIndicator3.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
        HorizontalInfiniteCycleViewPager vp = view.findViewById(R.id.vp_hot_img);
        HorizontalPagerAdapter adapter = new HorizontalPagerAdapter(mContext, data);
        adapter.setOnClickListener(this::startActivity);
        vp.setAdapter(adapter);
        // Auto scroll is stopped so pages change only by swiping.
        vp.stopAutoScroll();
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager's real item, not the callback position, decides which of the three
                // dots is shown as selected; any other value leaves the dots unchanged.
                switch (vp.getRealItem()) {
                    case 0:
                        mIndicator1.setImageResource(R.drawable.shape_vp_feature_indicator_select);
                        mIndicator2.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
                        mIndicator3.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
                        break;
                    case 1:
                        mIndicator1.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
                        mIndicator2.setImageResource(R.drawable.shape_vp_feature_indicator_select);
                        mIndicator3.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
                        break;
                    case 2:
                        mIndicator1.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
                        mIndicator2.setImageResource(R.drawable.shape_vp_feature_indicator_unselect);
                        mIndicator3.setImageResource(R.drawable.shape_vp_feature_indicator_select);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TextView mTryIt = view.findViewById(R.id.tv_feature_hot_ok);
        // Opens whichever image is currently centred in the pager.
        mTryIt.setOnClickListener(v -> startActivity(vp.getRealItem()));

        mTap = view.findViewById(R.id.iv_tap);
        // Two up-left bounces per 3000 ms cycle: y goes 0 to -30 and x 0 to -15 twice, about 750
        // ms per half-bounce, repeating forever with a linear pace.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationY",
                0, -30, 0, -30, 0);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationX",
                0, -15, 0, -15, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mTap, p1, p2);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
        animator.start();
        // Cancels the endless animator when the hint leaves the window and restarts it on
        // reattach, so it does not keep running after dismissal.
        mTap.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });

        ImageView featurePopClose = view.findViewById(R.id.feature_pop_close);
        // The close button appears only after 1500 ms, fading alpha from 0 to 1 over 500 ms, and
        // its click handler is attached only at that moment.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    featurePopClose.setVisibility(View.VISIBLE);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(featurePopClose,
                            "alpha",
                            0.0f,
                            1.0f);
                    alpha.setDuration(500);
                    alpha.start();
                    featurePopClose.setOnClickListener(v -> {
                        if (mTap != null) {
                            mTap.setVisibility(View.GONE);
                        }
                        this.dismiss();
                    });
                });
    }

    public void show(View view) {
        EventUtils.recordThinkDataEvent(Utils.getApp(), "deeplink_popup_show");
        // The impression event is recorded before this check, so it is logged even when the popup
        // is not shown.
        if (data == null || data.size() <= 2) return;
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void startActivity(int position) {
        // position indexes data directly, so it must be 0, 1 or 2.
        if (data == null) return;
        ImgInfo imgInfo = data.get(position);
        if (mContext != null && imgInfo != null) {
            EventUtils.recordThinkDataEvent(Utils.getApp(), "deeplink_popup_tap", "pic ID", imgInfo.getName());
            Utils.startPathActivityFromPic(mContext, imgInfo, false, "normal");
            if (mTap != null) {
                mTap.setVisibility(View.GONE);
            }
            this.dismiss();
        }
    }
}
