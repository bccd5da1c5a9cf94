// Stand-in for the ad-mediation SDK's common base of a network's banner and splash events. The
// mediation layer passes the instance key in the load extras under KEY_INSTANCE and hears the
// on* reports through the InsListener it sets (the SDK's splash and banner).
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mitavio.sdk.utils.error.Error;

import java.util.Map;

public abstract class CustomAdEvent {

    public static final String KEY_INSTANCE = "InstanceKey";

    /** What the mediation layer hears from an instance. */
    public interface InsListener {
        void onInsReady(View view);

        void onInsError(Error error);

        void onInsShowSuccess();

        void onInsShowFailed(Error error);

        void onInsDismissed();
    }

    protected String mAdapterName = getClass().getSimpleName();
    protected String mInstancesKey;
    protected boolean isDestroyed;
    protected InsListener insListener;

    public abstract int getMediation();

    public abstract void loadAd(Activity activity, Map<String, String> extras) throws Throwable;

    public abstract void destroy(Activity activity);

    public void setInsListener(InsListener listener) {
        insListener = listener;
    }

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
        if (insListener != null) {
            insListener.onInsReady(view);
        }
    }

    protected void onInsError(Error error) {
        if (insListener != null) {
            insListener.onInsError(error);
        }
    }

    protected void onInsClicked() {
    }
}
