package launch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.mitavio.sdk.splash.SplashAd;
import com.mitavio.sdk.splash.SplashAdListener;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;

import ads.AdManager;
import app.prefs.AppPreferences;
import app.prefs.LogUtils;

/**
 * The launch screen the main screen shows while it starts: the app's mark and, when ads may show,
 * a splash ad. After the ad, a failure or 3 s it hands over to the new-user guide when that is
 * pending, else to the main tabs.
 */
public class StartFragment extends Fragment implements SplashAdListener {

    private static final long SPLASH_TIMEOUT = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout splashContainer;
    private boolean finished;

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launch_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        splashContainer = view.findViewById(R.id.launch_splash_container);
        if (getActivity() instanceof TemplateActivity && AdManager.canShowAds()) {
            SplashAd.setSplashAdListener(this);
            handler.postDelayed(this::finishStart, SPLASH_TIMEOUT);
            ((TemplateActivity) getActivity()).loadSplashAd();
        } else {
            handler.post(this::finishStart);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        SplashAd.setSplashAdListener(null);
        super.onDestroyView();
    }

    /**
     * Runs once, whichever of ad, failure and timeout comes first.
     */
    private void finishStart() {
        if (finished || !(getActivity() instanceof TemplateActivity)) {
            return;
        }
        finished = true;
        handler.removeCallbacksAndMessages(null);
        TemplateActivity activity = (TemplateActivity) getActivity();
        if (AppPreferences.getNoviceTeaching()) {
            activity.showExtraFragment();
        } else {
            activity.switchToMain();
        }
    }

    @Override
    public void onSplashAdLoad() {
        if (!finished) {
            SplashAd.showAd(splashContainer);
        }
    }

    @Override
    public void onSplashAdFailed(String message) {
        LogUtils.log("StartFragment", "splash failed " + message);
        finishStart();
    }

    @Override
    public void onSplashAdClicked() {
    }

    @Override
    public void onSplashAdShowed() {
        // The ad is on screen: it ends by itself, so the timeout no longer applies.
        handler.removeCallbacksAndMessages(null);
        EventUtils.logEvent(getContext(), "splash_impression");
    }

    @Override
    public void onSplashAdShowFailed(String message) {
        finishStart();
    }

    @Override
    public void onSplashAdTick(long millisUntilFinished) {
    }

    @Override
    public void onSplashAdDismissed() {
        finishStart();
    }
}
