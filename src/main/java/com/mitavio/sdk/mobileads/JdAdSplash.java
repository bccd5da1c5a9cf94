/*
 * Loads a full-screen splash ad and shows it in a container the caller supplies. loadAd validates
 * params and activity, sizes the placement to the screen in dp and creates the splash object at
 * most once, with this class as its listener. onAdRenderSuccess stores the rendered view and sets
 * mRendered, and a later show adds that view to the container only if isReady passes. The
 * show(Activity) overload passes a null container and so always reports a show failure. Each
 * forwarding call is skipped once isDestroyed is set.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.work.JadPlacementParams;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomSplashEvent;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.DensityUtil;

import java.util.Map;

import n7.a_2;

public class JdAdSplash extends CustomSplashEvent implements a_2 {
    /**
     * A placeholder View from loadAd until onAdRenderSuccess replaces it with the rendered view.
     */
    private View mSplashView;
    private r7.a_2 jadSplash;
    /**
     * Set on render success and never reset in this class.
     */
    private boolean mRendered;

    @Override
    public int getMediation() {
        return 50;
    }

    @Override
    public void destroy(Activity activity) {
        // Setting isDestroyed makes isReady false and mutes later callbacks; jadSplash stays
        // non-null, so a later loadAd creates no new object.
        isDestroyed = true;
        if (jadSplash != null) {
            jadSplash.a();
        }
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        // Passing null always leads to the container-is-null failure.
        showSplashAd(null);
    }

    @Override
    public void show(Activity activity, ViewGroup parentContainer) {
        super.show(activity, parentContainer);
        showSplashAd(parentContainer);
    }

    private void showSplashAd(ViewGroup parentContainer) {
        if (parentContainer == null) {
            onInsShowFailed(AdapterErrorBuilder.buildShowError(
                    "Splash",
                    mAdapterName,
                    "Splash container is null, please use \"SplashAd.showAd(Activity, ViewGroup)\""));

        } else {
            // isReady checks the destroy flag, the key and whether rendering has finished.
            if (!isReady()) {
                onInsShowFailed(AdapterErrorBuilder.buildShowError(
                        "Splash",
                        mAdapterName,
                        "SplashAd not ready"));
            } else {
                // Adds the rendered view held by mSplashView.
                parentContainer.addView(mSplashView);
            }
        }
    }

    @Override
    public boolean isReady() {
        // Example: a rendered ad with an empty mInstancesKey still counts as not ready.
        return !isDestroyed && !TextUtils.isEmpty(mInstancesKey) && mRendered;
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> params) throws Throwable {
        // The first check returns silently; only the activity check below reports a load error.
        if (!check(activity, params)) {
            return;
        }

        if (!check(activity)) {
            onInsError(AdapterErrorBuilder.buildLoadError(
                    "Splash",
                    mAdapterName,
                    "Activity is null"));
            return;
        }

        // Kept non-null before any render; showSplashAd only adds it once mRendered is true.
        if (mSplashView == null) {
            mSplashView = new View(activity);
        }
        // A repeated loadAd on the same instance sends no new request.
        if (jadSplash == null) {

            final int phoneWidth = DensityUtil.getPhoneWidth(activity);
            final int phoneHeight = DensityUtil.getPhoneHeight(activity);

            int widthDp = DensityUtil.px2dip(activity, phoneWidth);
            int heightDp = DensityUtil.px2dip(activity, phoneHeight);
            JadPlacementParams adViewParams = new JadPlacementParams.b_2()
                    .j(mInstancesKey)
                    .k(widthDp, heightDp)
                    .m(true)
                    .n(3.5F)
                    .l(5)
                    .h();
            jadSplash = new r7.a_2(activity, adViewParams, this);
            jadSplash.b();
        }
    }

    @Override
    public void onAdDismissed() {
        if (isDestroyed) {
            return;
        }
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告跳过");
        onInsDismissed();
    }

    @Override
    public void onAdClicked() {
        if (isDestroyed) {
            return;
        }
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告点击");
        onInsClicked();
    }

    @Override
    public void onAdExposure() {
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告曝光");
        if (isDestroyed) {
            return;
        }
        onInsShowSuccess();
    }

    @Override
    public void onAdLoadSuccess() {
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告加载成功");
    }

    @Override
    public void onAdRenderSuccess(View view) {

        // Stored before the destroy check, so a destroyed instance still keeps the view and the
        // flag, though isReady stays false.
        mSplashView = view;
        mRendered = true;
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告渲染成功");
        if (isDestroyed) {
            return;
        }
        // No view is passed; the caller receives it only through show with a container.
        onInsReady(null);
    }

    @Override
    public void onAdRenderFailed(int i, String errorMsg) {
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告渲染失败: code =  " + i + " error =  " + errorMsg);
        if (isDestroyed) {
            return;
        }
        // Render failures are reported as load errors, like load failures below, and leave
        // mRendered unchanged.
        onInsError(AdapterErrorBuilder.buildLoadError(
                "Splash",
                mAdapterName, i, errorMsg));
    }

    @Override
    public void onAdLoadFailed(int code, String errorMsg) {
        AdLog.getSingleton().LogE(getClass().getName() + "开屏广告加载失败: code =  " + code + " error =  " + errorMsg);
        if (isDestroyed) {
            return;
        }
        onInsError(AdapterErrorBuilder.buildLoadError(
                "Splash",
                mAdapterName, code, errorMsg));
    }
}
