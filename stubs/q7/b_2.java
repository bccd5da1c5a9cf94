// Stand-in for the JD ads interstitial (scrambled SDK name kept as JdAdAdapter uses it): c = load,
// which loads at once and renders; e = show, which reports the exposure and then the dismissal.
// Events arrive on the main looper.
package q7;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jd.ad.sdk.work.JadPlacementParams;

public class b_2 implements a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final n7.a_2 listener;

    public b_2(Activity activity, JadPlacementParams params, n7.a_2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void c() {
        View view = new View(activity);
        handler.post(() -> {
            listener.onAdLoadSuccess();
            listener.onAdRenderSuccess(view);
        });
    }

    @Override
    public void e(Activity activity) {
        handler.post(() -> {
            listener.onAdExposure();
            listener.onAdDismissed();
        });
    }
}
