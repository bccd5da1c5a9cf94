/*
 * Loads a fixed 320x50 Huawei banner for the instance key and forwards its load, failure and
 * impression events to the mediation base class. The view is created on each load and kept in a
 * field until destroy. Each callback is ignored once isDestroyed is set.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomBannerEvent;
import com.mitavio.sdk.utils.AdLog;

import java.util.Map;

public class HuaweiBanner extends CustomBannerEvent {

    private BannerView mBannerView;

    @Override
    public int getMediation() {
        return 32;
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> extras) {
        try {
            // Base-class setup and SDK init are wrapped so any throwable is only printed, and
            // loading still goes on to the checks below.
            super.loadAd(activity, extras);
            HuaweiHolder.init(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // No error is sent from here when either check fails; the method just returns.
        if (!check(activity, extras)) {
            return;
        }

        mBannerView = new BannerView(activity);
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (isDestroyed) {
                    return;
                }
                AdLog.getSingleton().LogE(getClass().getName() + "Banner 加载成功");
                // Passes the current field value, which is the view that just loaded.
                onInsReady(mBannerView);
            }

            @Override
            public void onAdFailed(int errorCode) {
                AdLog.getSingleton().LogE(getClass().getName() + "Banner 加载失败 errorCode = " + errorCode);
                if (isDestroyed) {
                    return;
                }
                onInsError(AdapterErrorBuilder.buildLoadError("Banner", mAdapterName,
                        errorCode, "onAdFailed"));
            }

            @Override
            public void onAdImpression() {
                if (isDestroyed) {
                    return;
                }
                AdLog.getSingleton().LogE(getClass().getName() + "Banner onAdImpression() 展示");
                onBannerShow();
            }
        });
        mBannerView.setAdId(mInstancesKey);
        mBannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_320_50);
        // The refresh interval is 60 when the DEBUG_MODEL meta-data flag is true or cannot be
        // read, and 30 otherwise.
        if (readValueFromManifestForBool(activity, "DEBUG_MODEL")) {
            mBannerView.setBannerRefresh(60);
        } else {
            mBannerView.setBannerRefresh(30);
        }
        mBannerView.loadAd(new AdParam.Builder().build());
    }

    private boolean readValueFromManifestForBool(Context context, String key) {
        PackageManager manager;
        ApplicationInfo info;
        manager = context.getPackageManager();
        try {
            info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing key gives false. Any exception, including a null metaData bundle when the
            // app declares no meta-data, returns true.
            return meta.getBoolean(key, false);
        } catch (Exception e) {
            return true;
        }

    }

    @Override
    public void destroy(Activity activity) {
        // Set first so callbacks that arrive during or after teardown are dropped.
        isDestroyed = true;
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }

}
