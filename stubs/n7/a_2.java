// Stand-in for the JD ads event listener (scrambled SDK name kept as callers use it).
package n7;

import android.view.View;

public interface a_2 {

    void onAdLoadSuccess();

    void onAdLoadFailed(int code, String message);

    void onAdRenderSuccess(View view);

    void onAdRenderFailed(int code, String message);

    void onAdExposure();

    void onAdClicked();

    void onAdDismissed();
}
