/*
 * Holds the shared configuration and state for an ad mediation adapter and supplies default,
 * mostly empty, behavior for each ad format. setMediationType and setAdsListener are meant to run
 * before initAds. initAds reads the per-format tokens and ad unit IDs from the application
 * manifest meta-data, choosing keys by mediation type. The request and show methods only replace
 * stored IDs and flags with non-empty caller values, and subclasses can override them and report
 * progress through the AdsListener callbacks. checkNetwork and readValueFromManifestToString are
 * helpers that work with any Context.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * BaseAdapter
 * 具体逻辑实现由中介平台继承并集成
 */
public abstract class BaseAdapter {

    /**
     * Single receiver for events of every ad format; it is null until setAdsListener is called.
     */
    public AdsListener adsListener;

    /**
     * Chooses which manifest keys initAds reads, so it must be set first, because the switch there
     * throws on null.
     */
    public String mediationType;

    /**
     * Filled by initAds from the manifest or a caller override; format IDs the chosen mediation
     * type does not read stay null.
     */
    public String appID;
    public String interstitialID;
    public String rewardVideoID;
    public String splashID;
    public String bannerID;
    public String nativeID;

    public boolean debug;
    /**
     * True unless initAds is told the first automatic request is closed.
     */
    public boolean isFirstAutoRequest;
    public boolean isAutoRewardVideo;
    public boolean isAutoReqInterstitial;
    public boolean isCompleteRewardVideo;
    public boolean isRequestingInterstitial;
    public boolean isRequestingRewardVideo;

    /**
     * Set only by showRewardVideo, and only with a non-empty value.
     */
    public String customDATA;
    /**
     * Replaced by requestRewardVideo or showRewardVideo only when they receive a non-empty value.
     */
    public String customerID;

    // adjustToken
    public String interstitialAdjustToken;
    public String splashAdjustToken;
    public String bannerAdjustToken;
    public String nativeAdjustToken;
    public String rewardVideoAdjustToken;

    /**
     * AdsListener
     * 广告接口统一，由平台自己区分广告种类
     */
    public interface AdsListener {
        // 准备请求广告
        void initAds(String appID);

        void getDeviceID(String id);

        void onInitSucceed();

        void onInitFail(String type);

        void onGDPRAuthorization(boolean authorization, Activity activity);

        // 插屏广告
        void onInterstitialTrigger();

        void onInterstitialRequest();

        void onInterstitialLoaded();

        void onInterstitialLoadedFailed(String type);

        void onInterstitialPlayFailed(String type);

        void onInterstitialOpen();

        void onInterstitialClick();

        void onInterstitialClose();

        // 激励视频广告
        void onRewardVideoTrigger();

        void onRewardVideoRequest();

        void onRewardVideoLoaded();

        void onRewardVideoLoadedFailed(String type);

        void onRewardVideoOpen();

        void onRewardVideoPlayFailed(String type);

        void onRewardVideoPlayBackError(String type);

        void onRewardVideoInterrupt();

        void onRewardVideoClick();

        void onRewardVideoComplete();

        // Banner广告
        void onBannerRequest();

        void onBannerLoaded();

        void onBannerLoadedFailed(String type);

        void onBannerClick();

        void onBannerImpression();

        // 开屏广告
        void onSplashRequest();

        void onSplashLoaded();

        void onSplashLoadedFailed(String type);

        void onSplashClick();

        void onSplashImpression();

        // 原生广告
        void onNativeRequest();

        void onNativeLoaded(View view, String id);

        void onNativeFailed(String type);

        void onNativeClick();

        void onNativeImpression();
    }

    public void setAdsListener(AdsListener listener) {
        adsListener = listener;
    }

    public void setMediationType(String type) {
        mediationType = type;
    }

    public void agreeGDPR(boolean isAgree) {
    }

    public void agreeCOPPA(boolean isOpen) {
    }

    /**
     * Stores the debug flag and inverts isFirstRequestClosed into isFirstAutoRequest, so passing
     * true gives false. It then reads the five token keys before the per-type IDs. All reads share
     * one try, so the first exception passes its message to log and leaves every later field
     * unset. Such an exception can come from a null mediationType in the switch or from substring
     * on a null value.
     */
    public void initAds(Activity activity, String customAppID, boolean isDebug, boolean isFirstRequestClosed) {
        debug = isDebug;
        isFirstAutoRequest = !isFirstRequestClosed;
        try {
            interstitialAdjustToken = readValueFromManifestToString(activity, "in_im");
            rewardVideoAdjustToken = readValueFromManifestToString(activity, "re_im");
            splashAdjustToken = readValueFromManifestToString(activity, "sp_im");
            bannerAdjustToken = readValueFromManifestToString(activity, "ba_im");
            nativeAdjustToken = readValueFromManifestToString(activity, "na_im");
            switch (mediationType) {
                case "ByteDance":
                    // Each value in this case has its first two characters dropped; a null or
                    // shorter value throws and skips the rest of the case, including the
                    // customAppID override below.
                    appID = readValueFromManifestToString(activity, "tt_app_id").substring(2);
                    interstitialID = readValueFromManifestToString(activity, "tt_interstitial_id").substring(2);
                    rewardVideoID = readValueFromManifestToString(activity, "tt_rewardVideo_id").substring(2);
                    bannerID= readValueFromManifestToString(activity, "tt_banner_id").substring(2);
                    splashID= readValueFromManifestToString(activity, "tt_splash_id").substring(2);
                    if (!TextUtils.isEmpty(customAppID)) {
                        appID = customAppID;
                    }
                    break;
                // No app ID key is read for this type. appID takes the first non-empty of the
                // reward video, interstitial and banner IDs, and customAppID is ignored. For
                // example, with only an interstitial ID "x", appID becomes "x".
                case "Mopub":
                    interstitialID = readValueFromManifestToString(activity, "mopub_interstitial_id");
                    rewardVideoID = readValueFromManifestToString(activity, "mopub_rewardVideo_id");
                    bannerID = readValueFromManifestToString(activity, "mopub_banner_id");
                    if (!TextUtils.isEmpty(rewardVideoID)) {
                        appID = rewardVideoID;
                    } else if (!TextUtils.isEmpty(interstitialID)) {
                        appID = interstitialID;
                    } else if (!TextUtils.isEmpty(bannerID)) {
                        appID = bannerID;
                    }
                    break;
                // Only interstitial, reward video and banner IDs are read here, and appID comes
                // solely from customAppID, so it stays unchanged when that is empty.
                case "Max":
                    interstitialID = readValueFromManifestToString(activity, "max_interstitial_id");
                    rewardVideoID = readValueFromManifestToString(activity, "max_rewardVideo_id");
                    bannerID = readValueFromManifestToString(activity, "max_banner_id");
                    if (!TextUtils.isEmpty(customAppID)) {
                        appID = customAppID;
                    }
                    break;
                // The app ID is taken as stored while the banner ID loses its first two
                // characters; no other format IDs are read.
                case "MitaVio":
                    appID = readValueFromManifestToString(activity, "om_app_id");
                    bannerID = readValueFromManifestToString(activity, "om_banner_id").substring(2);
                    if (!TextUtils.isEmpty(customAppID)) {
                        appID = customAppID;
                    }
                    break;
            }
        } catch (Exception exception) {
            // No Exception escapes initialization; the caller sees only whatever fields were
            // assigned before the failure.
            log(exception.getLocalizedMessage());
        }
    }

    public void onDestroy() {
    }

    // LOG调试
    public void log(Object msg) {
    }

    /**
     * Returns 1 for a connected Wi-Fi network and 2 for connected mobile data. It returns 0 when
     * nothing is connected or when the active connection is any other type.
     */
    public int checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Reads a string from the application's manifest meta-data. Any exception, such as a null
     * metaData bundle, is printed and becomes an empty string. A key that is absent from the
     * bundle yields null from Bundle.getString.
     */
    public String readValueFromManifestToString(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        String data;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        return data;
    }

    //对外提供API接口

    // 发起请求指令
    public void requestInterstitial(Activity activity, String customID) {
        // A null or empty customID keeps the ID loaded by initAds; otherwise the given ID replaces
        // it for this and later requests.
        if (!TextUtils.isEmpty(customID)) {
            interstitialID = customID;
        }
    }

    public void showInterstitial(Activity activity, boolean isClose) {
        // isClose true turns automatic interstitial re-requests off, and false turns them on.
        isAutoReqInterstitial = !isClose;
    }

    public void requestRewardVideo(Activity activity, String customID, String customerID) {
        if (!TextUtils.isEmpty(customID)) {
            rewardVideoID = customID;
        }
        if (!TextUtils.isEmpty(customerID)) {
            this.customerID = customerID;
        }
    }

    public void showRewardVideo(Activity activity, String customerID, String customDATA, boolean isClose) {
        if(!TextUtils.isEmpty(customerID)){
            this.customerID = customerID;
        }
        if(!TextUtils.isEmpty(customDATA)){
            this.customDATA = customDATA;
        }
        // Same inversion as showInterstitial: isClose false enables automatic reward video
        // requests.
        isAutoRewardVideo = !isClose;
    }

    /**
     * The customerID argument here overrides splashID when non-empty, not the customerID field.
     */
    public void requestSplash(Activity activity, String customerID, ViewGroup container, int time) {
        if(!TextUtils.isEmpty(customerID)){
            this.splashID = customerID;
        }
    }

    public void requestSplash(Activity activity, int time) {
    }

    /**
     * The customerID argument overrides bannerID when non-empty.
     */
    public void showBanner(Activity activity, ViewGroup container, String customerID) {
        if(!TextUtils.isEmpty(customerID)){
            this.bannerID = customerID;
        }
    }

    public void showBanner(Activity activity, boolean isShow) {
    }

    public void hideBanner() {
    }

    /**
     * The customerID argument overrides nativeID when non-empty.
     */
    public void requestNative(Activity activity, String customerID, Map<String, Integer> dip) {
        if(!TextUtils.isEmpty(customerID)){
            this.nativeID = customerID;
        }
    }

    public void destroyNative() {
    }

    /**
     * Always false in this class; a subclass overrides it to report a ready ad.
     */
    public boolean hasRewardVideo(Activity activity) {
        return false;
    }

    public boolean hasInterstitial(Activity activity) {
        return false;
    }
}
