// Stand-in for the ad-mediation SDK's base of a network's splash event.
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.mitavio.sdk.utils.error.Error;

public abstract class CustomSplashEvent extends CustomAdEvent {

    public abstract boolean isReady();

    public void show(Activity activity) {
    }

    public void show(Activity activity, ViewGroup container) {
    }

    protected void onInsShowSuccess() {
        if (insListener != null) {
            insListener.onInsShowSuccess();
        }
    }

    protected void onInsShowFailed(Error error) {
        if (insListener != null) {
            insListener.onInsShowFailed(error);
        }
    }

    protected void onInsDismissed() {
        if (insListener != null) {
            insListener.onInsDismissed();
        }
    }
}
