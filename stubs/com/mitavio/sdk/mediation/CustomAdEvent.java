// Stand-in for the ad-mediation SDK's common base of a network's banner and splash events. The
// mediation layer passes the instance key in the load extras under KEY_INSTANCE; the on* reports
// go back to the mediation layer, which the stand-in does not run, so they do nothing here.
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mitavio.sdk.utils.error.Error;

import java.util.Map;

public abstract class CustomAdEvent {

    public static final String KEY_INSTANCE = "InstanceKey";

    protected String mAdapterName = getClass().getSimpleName();
    protected String mInstancesKey;
    protected boolean isDestroyed;

    public abstract int getMediation();

    public abstract void loadAd(Activity activity, Map<String, String> extras) throws Throwable;

    public abstract void destroy(Activity activity);

    protected boolean check(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** Takes the instance key from the extras; false when there is none. */
    protected boolean check(Activity activity, Map<String, String> extras) {
        if (extras == null || TextUtils.isEmpty(extras.get(KEY_INSTANCE))) {
            return false;
        }
        mInstancesKey = extras.get(KEY_INSTANCE);
        return true;
    }

    protected void onInsReady(View view) {
    }

    protected void onInsError(Error error) {
    }

    protected void onInsClicked() {
    }
}
