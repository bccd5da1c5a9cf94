/*
 * Splash screen that shows an ad and then opens TemplateActivity. loadData either hands the
 * container and handler to SplashAdHelper, which reports back through handleMessage, or loads a
 * splash ad directly from the ad SDK with a 1000 ms timeout. Every outcome (error, timeout, skip,
 * time over, dismiss, or returning after the screen was stopped) ends in goToMain.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.KKMediation.TTAdProvider;
import com.obtetro.coloringbynumber.SplashAdHelper;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Logger;
import com.obtetro.coloringbynumber.tools.DisplayUtils;
import com.obtetro.coloringbynumber.tools.SplashHandler;

public class SplashAdActivity extends BaseActivity implements SplashHandler.Callback {
    private FrameLayout container;
    /**
     * Handled the same way as message 182: both close the splash.
     */
    private static final int MSG_DISMISS = 1;
    /**
     * Load timeout in milliseconds, passed to loadSplashAd; if no ad arrives in time, onTimeout
     * moves on.
     */
    private static final int TIMEOUT_MS = 1000;
    /**
     * Set in onStop, for example when an ad click opens another page, so that the next onResume
     * skips the ad and goes to the main screen.
     */
    private boolean stopped;
    private final SplashHandler handler = new SplashHandler(this);

    @Override
    protected void loadData() {
        EventUtils.logEvent(this, "splash_trigger");
        if (SplashAdHelper.canShow(this)) {
            SplashAdHelper.show(this, container, handler);
        } else {
            loadSplashAd2();
        }
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_splash_tt);
    }

    @Override
    public void initViews() {
        container = findViewById(R.id.splash_container);
    }

    @Override
    protected void onResume() {
        isActive = true;
        // Returning from an ad page goes straight on to the main screen
        if (stopped) {
            // Drops any queued helper message so it cannot call goToMain a second time after this
            // one.
            handler.removeCallbacksAndMessages(null);
            goToMain();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private void loadSplashAd2() {
        AdSlot adSlot = TTAdProvider.getSplashAdSlot();
        TTAdNative ttAdNative = TTAdProvider.createAdNative(this);
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.log("DEV==onError", i + "==" + s);
                goToMain();
            }

            @Override
            public void onTimeout() {
                Logger.log("DEV==splash", "onTimeout");
                goToMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Logger.log("DEV==splash", "onSplashAdLoad");
                handler.removeCallbacksAndMessages(null);
                // If the SDK returns no ad, the app moves straight on instead of showing an empty
                // container.
                if (ttSplashAd == null) {
                    goToMain();
                    return;
                }

                View view = ttSplashAd.getSplashView();
                // Clears anything added earlier so only this ad view is in the container.
                container.removeAllViews();
                container.addView(view);

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Logger.log("DEV==splash", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Logger.log("DEV==splash", "onAdShow");
                        EventUtils.logEvent(SplashAdActivity.this, "splash_impression");
                        DisplayUtils.trackEvent("yfjs20");
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.log("DEV==splash", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.log("DEV==splash", "onAdTimeOver");
                        goToMain();
                    }
                });
            }
        }, TIMEOUT_MS);
    }

    private void goToMain() {
        container.removeAllViews();
        Intent intent = new Intent(this, TemplateActivity.class);
        // Passes the launch intent's data and action on, so links that opened the app still reach
        // the main screen.
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DISMISS:
            case 182:
                dismiss();
                break;
            case 181:
                Logger.log("DEV==splash", "splash_im");
                EventUtils.logEvent(this, "splash_impression");
                DisplayUtils.trackEvent("yfjs20");
                break;
            // When the helper reports 183, the app falls back to loading the ad from the SDK
            // instead.
            case 183:
                Logger.log("DEV==splash", "gdt_fetch_failed");
                loadSplashAd2();
                break;
            default:
                break;
        }
    }

    private void dismiss() {
        Logger.log("DEV==splash", "dismiss");
        goToMain();
    }
}
