// Stand-in for the ad-mediation SDK's banner listener.
package com.mitavio.sdk.banner;

import android.view.View;

public interface BannerAdListener {

    void onAdReady(View view);

    void onAdFailed(String message);

    void onAdClicked();
}
