/*
 * Loads and manages one banner ad through the Yumi SDK. loadBanner creates the banner for a slot
 * and sets the container at size 320x50. It registers a listener that posts the success callback
 * on exposure and the failure callback when preparing fails, then requests the ad. The resume,
 * pause and destroy methods forward to the banner. Before loadBanner they do nothing.
 */
package com.meldevio.yumisdk;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

import com.yumi.android.sdk.ads.publish.AdError;
import com.yumi.android.sdk.ads.publish.YumiBanner;
import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;

public class YumiAdUtils {

    private YumiBanner mYumiBanner;
    /**
     * Created on the thread that constructs this object, so that thread needs a Looper; the
     * callbacks later run there.
     */
    private Handler mHandler = new Handler();


    /**
     * isCanceledBannerOnDead is passed straight to setBannerContainer. Calling this again replaces
     * the banner field without destroying the previous banner.
     */
    public void loadBanner(Activity activity, FrameLayout container,
        boolean isDebugModel, boolean isCanceledBannerOnDead, final Runnable bannerExposureSuccessCallback,
        final Runnable bannerExposureFailCallback) {
        mYumiBanner = new YumiBanner(activity, "YOUR_SLOT_ID", isDebugModel);

        /**
         * 设置广告位大小 AdSize.BANNER_SIZE_320X50
         */
        mYumiBanner.setBannerContainer(container, AdSize.BANNER_SIZE_320X50,
            isCanceledBannerOnDead);

        mYumiBanner.setBannerEventListener(new IYumiBannerListener() {
            @Override
            public void onBannerPrepared() {
                //广告加载完成
            }

            @Override
            public void onBannerPreparedFailed(AdError adError) {
                // Prepare failure and exposure are the only events passed to the caller; the other
                // events are ignored.
                mHandler.post(bannerExposureFailCallback);
            }

            @Override
            public void onBannerExposure() {
                //广告曝光
                mHandler.post(bannerExposureSuccessCallback);
            }

            @Override
            public void onBannerClicked() {
                //点击广告
            }

            @Override
            public void onBannerClosed() {
                //广告被关闭
            }
        });

        /**
         * 请求广告
         */
        mYumiBanner.requestYumiBanner();
    }

    public void resumeBanner() {
        if (mYumiBanner != null) {
            mYumiBanner.resumeBanner();
        }
    }

    /**
     * Pausing here dismisses the banner; resumeBanner brings it back.
     */
    public void pauseBanner() {
        if (mYumiBanner != null) {
            mYumiBanner.dismissBanner();
        }
    }

    public void destroyBanner() {
        if (mYumiBanner != null) {
            // The listener is removed first, then the banner destroyed; the field keeps its
            // reference afterwards.
            mYumiBanner.setBannerEventListener(null);
            mYumiBanner.destroy();
        }
    }
}
