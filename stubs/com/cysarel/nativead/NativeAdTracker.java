// Stand-in for the native-ad SDK's view tracker: a tracked view counts as impressed (2) when it is
// attached to a window and as gone (3) when it is detached.
package com.cysarel.nativead;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAdTracker implements View.OnAttachStateChangeListener {

    public interface TrackerListener {
        void onTrackEvent(View view, int what);
    }

    private final List<View> views = new ArrayList<>();
    private TrackerListener listener;

    public NativeAdTracker(Context context) {
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void trackView(View view) {
        if (views.contains(view)) {
            return;
        }
        views.add(view);
        view.addOnAttachStateChangeListener(this);
        if (view.isAttachedToWindow()) {
            onViewAttachedToWindow(view);
        }
    }

    public void release() {
        for (View view : views) {
            view.removeOnAttachStateChangeListener(this);
        }
        views.clear();
        listener = null;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        if (listener != null) {
            listener.onTrackEvent(view, 2);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (listener != null) {
            listener.onTrackEvent(view, 3);
        }
    }
}
