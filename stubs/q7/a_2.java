// Stand-in for the JD ads interstitial type (scrambled SDK name kept as the caller uses it):
// c = load, e = show.
package q7;

import android.app.Activity;

public interface a_2 {

    void c();

    void e(Activity activity);
}
