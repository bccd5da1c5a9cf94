// Stand-in for the ad-mediation SDK's entry (the SDK can't be had here): init succeeds at once,
// reported on the main looper. As the SDK does with the networks of its configuration, it then
// loads the network adapters by class name (com.mitavio.sdk.mobileads.<Network>Adapter) and has
// them load interstitials and reward videos, shown on the screen it was last set up on; the splash
// and banner load the networks' <Network>Splash and <Network>Banner the same way. The real SDK
// gets its networks from its server; here they are the system property stub.ads.networks
// (comma-separated, in the order their ads are tried), by default Huawei, then JD.
package com.mitavio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.video.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OmAds {

    public enum AD_TYPE {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static boolean init;
    private static Activity current;
    private static final List<CustomAdsAdapter> adapters = new ArrayList<>();

    public static void init(Activity activity, String appKey, String channel, InitCallback callback,
                            AD_TYPE... types) {
        current = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            init = true;
            if (adapters.isEmpty()) {
                for (String network : getNetworks()) {
                    Object adapter = newInstance(network + "Adapter");
                    if (adapter instanceof CustomAdsAdapter) {
                        adapters.add((CustomAdsAdapter) adapter);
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

    /** The networks of the configuration, in the order their ads are tried. */
    public static List<String> getNetworks() {
        return Arrays.asList(System.getProperty("stub.ads.networks", "Huawei,JdAd").split(","));
    }

    /** A network's class com.mitavio.sdk.mobileads.<name>, loaded by name; null when it has none. */
    public static Object newInstance(String name) {
        try {
            return Class.forName("com.mitavio.sdk.mobileads." + name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e("OmAds", "no class for " + name, e);
            return null;
        }
    }

    /** The network adapters, in the order their ads are tried. */
    public static List<CustomAdsAdapter> getAdapters() {
        return adapters;
    }
}
