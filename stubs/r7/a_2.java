// Stand-in for the JD ads splash (scrambled SDK name kept as the caller uses it): b = load, which
// loads at once and renders a plain "Ad" label; a = destroy. Once the label is attached to a
// window it reports the exposure and then the dismissal. Events arrive on the main looper.
package r7;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jd.ad.sdk.work.JadPlacementParams;

public class a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private n7.a_2 listener;

    public a_2(Activity activity, JadPlacementParams params, n7.a_2 listener) {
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
                        listener.onAdDismissed();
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
}
