// Stand-in for the JD ads banner (scrambled SDK name kept as callers use it): b = load, which
// loads at once and renders a plain "Ad" label; a = destroy. The exposure is reported when the
// label is attached to a window. Events arrive on the main looper.
package o7;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jd.ad.sdk.work.JadPlacementParams;

import n7.a_2;

public class b_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private a_2 listener;

    public b_2(Activity activity, JadPlacementParams params, a_2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void b() {
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onAdExposure();
                        onExposed(listener);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onAdLoadSuccess();
                listener.onAdRenderSuccess(view);
            }
        });
    }

    public void a() {
        listener = null;
    }

    /** What follows the exposure; a banner stays. */
    protected void onExposed(a_2 listener) {
    }
}
