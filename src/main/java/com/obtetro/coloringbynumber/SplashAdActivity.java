/*
 * Shows a splash ad through AdController inside a container and then opens TemplateActivity.
 * Leaving is triggered by a failed load, an ad impression, a 5000 ms timeout, certain handler
 * messages, or a return to the foreground after being stopped, and each of these goes through
 * goToTemplate.
 */
package com.obtetro.coloringbynumber;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.priletec.ads.AdController;

import app.prefs.AppUtils;
import app.prefs.LogUtils;
import app.prefs.WeakHandler;

public class SplashAdActivity extends AppCompatActivity implements WeakHandler.MessageListener {

    /**
     * Multiplied by 5 in loadSplashAd, so the no-ad timeout is 5000 ms.
     */
    private static final int SPLASH_TIMEOUT_MS = 1000;
    private static final int MSG_DISMISS = 1;

    private FrameLayout splashContainer;
    private boolean wasStopped;
    /**
     * Delivers its messages to onMessage, which this activity implements.
     */
    private final WeakHandler splashHandler = new WeakHandler(this);

    private void goToTemplate() {
        // Detaching the listener first stops late ad callbacks from opening TemplateActivity a
        // second time, and removing the container's views drops the ad view. The launching
        // intent's data and action are forwarded, with a fade transition.
        AdController.instance().setSplashListener(null);
        splashContainer.removeAllViews();
        Intent intent = new Intent(SplashAdActivity.this, TemplateActivity.class);
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void loadSplashAd() {
        // Leave the splash screen if no ad has loaded within the timeout
        splashHandler.sendEmptyMessageDelayed(154, SPLASH_TIMEOUT_MS * 5);
        AdController.instance().setSplashListener(new AdController.SplashListener() {
            @Override
            public void onAdLoad() {
                // A loaded ad cancels only the timeout message before it is shown.
                splashHandler.removeMessages(154);
                AdController.instance().showSplash(SplashAdActivity.this);
            }

            @Override
            public void onFailed(String msg) {
                // Failure and impression both clear every pending message, so the timeout cannot
                // navigate a second time, and then leave at once.
                splashHandler.removeCallbacksAndMessages(null);
                dismissSplash(SplashAdActivity.this);
            }

            @Override
            public void onSplashImpression() {
                EventUtils.logEvent(SplashAdActivity.this, "splash_impression");
                splashHandler.removeCallbacksAndMessages(null);
                dismissSplash(SplashAdActivity.this);
            }
        });
        AdController.instance().loadSplash(splashContainer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_tt);
        splashContainer = findViewById(R.id.splash_container);
        startSplash();
    }

    public void startSplash() {
        EventUtils.logEvent(this, "splash_trigger");
        AppUtils.trackEvent("k74t4a");
        loadSplashAd();
    }

    @Override
    public void onResume() {
        // wasStopped is only set in onStop, so the first resume after creation stays on the ad; a
        // resume after the activity has been stopped leaves for TemplateActivity.
        if (wasStopped) {
            splashHandler.removeCallbacksAndMessages(null);
            goToTemplate();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
    }

    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        AdController.instance().setSplashListener(null);
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // MSG_DISMISS, 154 and 182 lead to TemplateActivity; 181 only records the impression
            // event, and 183 only writes a log line.
            case MSG_DISMISS:
            case 154:
                goToTemplate();
                break;
            case 181:
                LogUtils.log("XYZ==splash", "splash_im");
                EventUtils.logEvent(this, "splash_impression");
                break;
            case 182:
                LogUtils.log("XYZ==splash", "dismiss");
                goToTemplate();
                break;
            case 183:
                LogUtils.log("XYZ==splash", "gdt_fetch_failed");
                break;
        }
    }

    public static WeakHandler getSplashHandler(SplashAdActivity splashAdActivity) {
        return splashAdActivity.splashHandler;
    }

    public static void dismissSplash(SplashAdActivity splashAdActivity) {
        splashAdActivity.goToTemplate();
    }
}
