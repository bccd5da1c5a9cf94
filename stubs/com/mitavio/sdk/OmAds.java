// Stand-in for the ad-mediation SDK's entry (the SDK can't be had here): init succeeds at once,
// reported on the main looper. As the SDK does with the networks of its configuration, it then
// loads the network adapters by class name (com.mitavio.sdk.mobileads.<Network>Adapter: Huawei,
// then JD) and has them load interstitials and reward videos, shown on the screen it was last set
// up on.
package com.mitavio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.video.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

public class OmAds {

    public enum AD_TYPE {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final String[] NETWORKS = {"Huawei", "JdAd"};

    private static boolean init;
    private static Activity current;
    private static final List<CustomAdsAdapter> adapters = new ArrayList<>();

    public static void init(Activity activity, String appKey, String channel, InitCallback callback,
                            AD_TYPE... types) {
        current = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            init = true;
            if (adapters.isEmpty()) {
                for (String network : NETWORKS) {
                    try {
                        adapters.add((CustomAdsAdapter) Class.forName("com.mitavio.sdk.mobileads." + network + "Adapter")
                                .getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        Log.e("OmAds", "no adapter for " + network, e);
                    }
                }
            }
            if (callback != null) {
                callback.onSuccess();
            }
            for (AD_TYPE type : types) {
                if (type == AD_TYPE.INTERSTITIAL) {
                    InterstitialAd.load(activity);
                } else {
                    RewardedVideoAd.load(activity);
                }
            }
        });
    }

    public static boolean isInit() {
        return init;
    }

    /** The screen the SDK was last set up on, which hosts the ads. */
    public static Activity getActivity() {
        return current;
    }

    /** The network adapters, in the order their ads are tried. */
    public static List<CustomAdsAdapter> getAdapters() {
        return adapters;
    }
}
