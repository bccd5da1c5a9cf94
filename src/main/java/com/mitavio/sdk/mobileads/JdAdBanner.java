/*
 * Loads a banner for the mediation layer and acts as the listener of the banner object it creates.
 * loadAd builds placement params from mInstancesKey and starts that object. The callbacks forward
 * the rendered view through onInsReady, clicks and exposures through onInsClicked and
 * onBannerShow, and failures through onInsError. Each forwarding callback returns early once
 * isDestroyed is set.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.view.View;

import com.jd.ad.sdk.work.JadPlacementParams;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomBannerEvent;
import com.mitavio.sdk.utils.AdLog;

import java.util.Map;

import n7.a_2;

import o7.b_2;

public class JdAdBanner extends CustomBannerEvent implements a_2 {
    /**
     * Null before the first load and after destroy; destroy calls a() and clears it, so a second
     * destroy does nothing.
     */
    private b_2 mJadBanner;

    @Override
    public int getMediation() {
        return 50;
    }

    @Override
    public void destroy(Activity activity) {
        if (mJadBanner != null) {
            mJadBanner.a();
            mJadBanner = null;
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> params) throws Throwable {
        AdLog.getSingleton().LogE(getClass().getName() + "请求Banner广告");
        super.loadAd(activity, params);

        // With a null or finishing activity the method returns without any callback to the
        // mediation layer.
        if (activity != null && !activity.isFinishing()) {
            // A failed check returns without calling onInsError here.
            if (!check(activity, params)) {
                return;
            }

            JadPlacementParams placementParams = new JadPlacementParams.b_2()
                    .j(mInstancesKey)
                    .k(320.0F, 50.0F)
                    .m(true)
                    .i(true)
                    .h();
            mJadBanner = new b_2(activity, placementParams, this);
            mJadBanner.b();
        }
    }

    @Override
    public void onAdClicked() {
        AdLog.getSingleton().LogD(getClass().getName() + "banner 点击");
        if (isDestroyed) {
            return;
        }
        onInsClicked();
    }

    @Override
    public void onAdExposure() {
        AdLog.getSingleton().LogE(getClass().getName() + "Banner onAdExposure() 展示");
        if (isDestroyed) {
            return;
        }
        onBannerShow();
    }

    /**
     * Dismissals are ignored; no close event is forwarded for banners.
     */
    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdLoadSuccess() {
        // Only logged; readiness waits for onAdRenderSuccess.
        AdLog.getSingleton().LogD(getClass().getName() + "Banner 加载成功");
    }

    @Override
    public void onAdRenderSuccess(View view) {
        AdLog.getSingleton().LogD(getClass().getName() + "Banner 渲染成功");
        if (isDestroyed) {
            return;
        }
        // A null view reports neither ready nor an error.
        if (view != null) {
            onInsReady(view);
        }
    }

    @Override
    public void onAdRenderFailed(int i, String msg) {
        AdLog.getSingleton().LogD(getClass().getName() + "Banner 渲染失败 code = " + i + "msg = " + msg);
        if (isDestroyed) {
            return;
        }

        onInsError(AdapterErrorBuilder.buildLoadError(
                "Banner",
                mAdapterName, i, msg));
    }

    @Override
    public void onAdLoadFailed(int errorCode, String msg) {
        AdLog.getSingleton().LogD(getClass().getName() + "Banner 加载失败 code = " + errorCode + "msg = " + msg);
        if (isDestroyed) {
            return;
        }

        onInsError(AdapterErrorBuilder.buildLoadError(
                "Banner",
                mAdapterName, errorCode, msg));
    }

}
