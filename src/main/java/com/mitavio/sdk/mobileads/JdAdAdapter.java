/*
 * Bridges the mediation layer's interstitial calls to the ad network's interstitial objects. Init
 * only runs check on the activity and reports the result. Load builds placement params sized from
 * the screen, stores a new ad object in mIsAds under its key and then starts it, and show looks
 * that object up and calls e on it. A fresh InterAdActionListener per load turns network callbacks
 * into InterstitialAdCallback calls: render success is what reports load success, and a dismiss,
 * render failure or load failure removes the key from mIsAds. Availability is just the presence of
 * that entry, so a shown ad stays available until it is dismissed.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jd.ad.sdk.work.JadPlacementParams;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.mediation.InterstitialAdCallback;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.DensityUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import l7.d_2;

import q7.a_2;
import q7.b_2;

/**
 * Adapter for interstitials. It keeps one ad object per placement key in mIsAds.
 */
public class JdAdAdapter extends CustomAdsAdapter {
    /**
     * A load for a key already present overwrites its entry; entries leave the map only through
     * removeIntersAd, which the listener callbacks call.
     */
    private ConcurrentMap<String, b_2> mIsAds = new ConcurrentHashMap<>();

    @Override
    public String getMediationVersion() {
        return d_2.b();
    }

    @Override
    public String getAdapterVersion() {
        return "1.1.0";
    }

    @Override
    public int getAdNetworkId() {
        // Matches the value the banner and splash events return from getMediation.
        return 50;
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> params, InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, params, callback);
        AdLog.getSingleton().LogE(getClass().getName() + "初始化插屏");
        // check returns an error message; a null or empty result means the activity passed.
        String checkError = check(activity);
        if (TextUtils.isEmpty(checkError)) {
            if (callback != null) {
                callback.onInterstitialAdInitSuccess();
            }
        } else {
            // With a null callback the failure is neither reported nor logged, because the log
            // call sits inside this branch.
            if (callback != null) {
                callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError(
                        "Interstitial",
                        mAdapterName, checkError));
                AdLog.getSingleton().LogE(getClass().getName() + "初始化插屏失败");
            }
        }
    }

    @Override
    public boolean isInterstitialAdAvailable(String key) {
        // The emptiness test also keeps a null key away from ConcurrentHashMap.get, which throws
        // on null keys.
        return !TextUtils.isEmpty(key) && mIsAds.get(key) != null;
    }

    @Override
    public void loadInterstitialAd(Activity activity, String key, Map<String, Object> params, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, key, params, callback);
        AdLog.getSingleton().LogE(getClass().getName() + "加载插屏");

        String checkErrorMsg = check(activity, key);
        if (TextUtils.isEmpty(checkErrorMsg)) {
            // Each listener keeps the key of its own load for removal.
            realLoadFullScreenVideoAd(activity, key, callback);
        } else {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                        "Interstitial",
                        mAdapterName, checkErrorMsg));
            }
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, String key, InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, key, callback);
        AdLog.getSingleton().LogE(getClass().getName() + "插屏广告 showInterstitialAd");
        String checkErrorMsg = check(activity, key);
        if (TextUtils.isEmpty(checkErrorMsg)) {
            // If no object is stored for the key, nothing is shown and a show failure is reported.
            a_2 ad = mIsAds.get(key);
            if (ad != null) {
                // The entry is not removed here; show success is reported later by onAdExposure,
                // and the entry stays until onAdDismissed removes it.
                ad.e(activity);
            } else if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Interstitial",
                        mAdapterName, "ad not ready"));
            }
        } else {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Interstitial",
                        mAdapterName, checkErrorMsg));
            }
        }
    }

    private void realLoadFullScreenVideoAd(Activity activity, String key, InterstitialAdCallback interstitialAdCallback) {
        final int phoneWidth = DensityUtil.getPhoneWidth(activity);
        // Example: 1080 px at density 3.0 gives 360 dp and a height of 360 * 3 / 2 = 540; an odd
        // width such as 361 gives 1083 / 2 = 541, with the half dropped before the float
        // conversion.
        final int widthDp = px2dip(activity, phoneWidth);
        // height is 3:2 of the width, computed in integer dp
        float heightDp = widthDp * 3 / 2;
        JadPlacementParams placementParams = new JadPlacementParams.b_2()
                .j(key)
                .k(widthDp, heightDp)
                .m(true)
                .h();
        InterAdActionListener listener = new InterAdActionListener(interstitialAdCallback);
        // mKey is set before the ad object exists, so every callback that object later fires can
        // remove the matching map entry.
        listener.mKey = key;
        a_2 interstitialAd = new b_2(activity, placementParams, listener);
        // Storing before c() starts the ad means a failure callback, even one fired at once, finds
        // the entry to remove; the cast holds because the object was built as b_2.
        mIsAds.put(key, (b_2) interstitialAd);
        interstitialAd.c();
    }

    private void removeIntersAd(String key) {
        // Skips removal when the listener has no key or the entry is already gone.
        if (mIsAds != null && !TextUtils.isEmpty(key) && mIsAds.get(key) != null) {
            mIsAds.remove(key);
        }
    }

    /**
     * 根据手机分辨率从px(像素)转成dp
     */
    public int px2dip(Context context, float dpValue) {
        // Despite its name, dpValue carries pixels: dividing by density and adding 0.5 before the
        // int cast rounds to the nearest dp, e.g. 1080 px at density 2.75 gives 392.7 + 0.5, so
        // 393.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    /**
     * One instance per load; as an inner class it reaches removeIntersAd and mAdapterName of the
     * adapter that created it, and mCallback is that load's callback.
     */
    public class InterAdActionListener implements n7.a_2 {

        private final InterstitialAdCallback mCallback;
        /**
         * Not final: the adapter assigns it right after construction, and it stays null until
         * then, a case removeIntersAd skips.
         */
        private String mKey;

        public InterAdActionListener(InterstitialAdCallback mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        public void onAdExposure() {

            AdLog.getSingleton().LogE(getClass().getName() + "插屏广告展示");

            if (mCallback != null) {
                // Show success comes from this exposure event, not from showInterstitialAd itself.
                mCallback.onInterstitialAdShowSuccess();
            }
        }

        @Override
        public void onAdClicked() {

            AdLog.getSingleton().LogE(getClass().getName() + "插屏点击");

            if (mCallback != null) {
                mCallback.onInterstitialAdClick();
            }
        }

        @Override
        public void onAdDismissed() {

            AdLog.getSingleton().LogE(getClass().getName() + "插屏广告结束");
            // Removing before onInterstitialAdClosed means isInterstitialAdAvailable already
            // returns false when the mediation layer handles the close.
            removeIntersAd(mKey);

            if (mCallback != null) {
                mCallback.onInterstitialAdClosed();
            }
        }

        @Override
        public void onAdLoadSuccess() {
            // Only logged; load success is reported once the ad has rendered.
            AdLog.getSingleton().LogE(getClass().getName() + "插屏广告加载成功");
        }

        @Override
        public void onAdRenderSuccess(View view) {
            AdLog.getSingleton().LogE(getClass().getName() + "插屏广告渲染成功");

            if (mCallback != null) {
                // The rendered view is not used; the adapter shows through the stored ad object
                // instead.
                mCallback.onInterstitialAdLoadSuccess();
            }
        }

        @Override
        public void onAdRenderFailed(int i, String errorMsg) {
            // Dropping the entry keeps a failed ad from being reported as available.
            removeIntersAd(mKey);
            AdLog.getSingleton().LogE(getClass().getName() + "插屏广告渲染失败");

            if (mCallback != null) {
                mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                        "Interstitial",
                        mAdapterName, i, errorMsg));
            }
        }

        @Override
        public void onAdLoadFailed(int code, String errorMsg) {
            AdLog.getSingleton().LogE(getClass().getName() + "插屏广告加载失败 code =" + code + " msg = " + errorMsg);
            removeIntersAd(mKey);

            if (mCallback != null) {
                mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                        "Interstitial",
                        mAdapterName, code, errorMsg));
            }
        }

    }
}
