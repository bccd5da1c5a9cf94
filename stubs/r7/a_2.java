// Stand-in for the JD ads splash (scrambled SDK name kept as the caller uses it): as the banner
// stand-in o7.b_2 (b = load, a plain "Ad" label; a = destroy), and once the label is attached to a
// window it reports the exposure and then the dismissal. Events arrive on the main looper.
package r7;

import android.app.Activity;

import com.jd.ad.sdk.work.JadPlacementParams;

public class a_2 extends o7.b_2 {

    public a_2(Activity activity, JadPlacementParams params, n7.a_2 listener) {
        super(activity, params, listener);
    }

    @Override
    protected void onExposed(n7.a_2 listener) {
        listener.onAdDismissed();
    }
}
