/*
 * Runs a splash screen that coordinates a GIF animation, a consent popup whose content comes from
 * a remote JSON config, SDK setup and a splash ad loader, then routes to TemplateActivity or
 * SplashAdActivity. The steps meet on mainHandler: message 140 navigates and 192 finishes, and
 * both the GIF listener and the permission callbacks send to it. gifDone lets a permission result
 * that arrives early wait until the animation ends. onCreate itself starts TemplateActivity and
 * finishes at once.
 */
package com.obtetro.coloringbynumber;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.database.PermissionConfig;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.SPFUtils;
import com.mitavio.sdk.splash.SplashAd;

import app.prefs.ActivationUtils;
import app.prefs.AppPreferences;
import app.prefs.AppUtils;
import app.prefs.ChannelUtils;
import app.prefs.LogUtils;
import app.prefs.PermissionUtils;

import app.popup.FcmVerifyPopup;
import popup.PermissionPopup;

import app.startup.AppStarter;

import config.ServerConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifImageView;

import splash.SplashAdLoader;

import pl.droidsonroids.gif.GifDrawable;

import ads.AdManager;

public class SplashActivity extends AppCompatActivity {

    /**
     * Anchor view for the permission popup; while it is null, the popup is skipped.
     */
    private View flContainer;
    /**
     * Set once the GIF finishes or fails to load; onRequestPermissionsResult only navigates when
     * it is true.
     */
    private boolean gifDone;
    private boolean permissionPending;
    private boolean adShowing;
    private GifDrawable gifDrawable;
    public PermissionPopup permissionDialog;
    public Snackbar snackbar;
    private SplashAdLoader adLoader;

    /**
     * Bound to the main looper, so messages sent from any thread start activities on the UI
     * thread. It is set to null in onDestroy, so callers check it before sending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // go on to the next screen
                case 140:
                    // Destroys the splash ad loader before leaving, so it does not outlive the
                    // screen.
                    if (adLoader != null) {
                        adLoader.destroy();
                        adLoader = null;
                    }
                    // The checks run in order. isToufang, a first open or a special user go
                    // straight to TemplateActivity, and the first-open flag is cleared so later
                    // launches can reach the other branches. Next, a restricted channel also goes
                    // there. Only after that does the showSplashAd preference choose
                    // SplashAdActivity.
                    if (ChannelUtils.isToufang(SplashActivity.this)
                            || AppPreferences.getFirstOpen(SplashActivity.this)
                            || AppPreferences.getSpecialUser(SplashActivity.this)) {
                        AppPreferences.setFirstOpen(SplashActivity.this, false);
                        openNextActivity(TemplateActivity.class);
                    } else if (ChannelUtils.isChannelRestricted(SplashActivity.this)) {
                        openNextActivity(TemplateActivity.class);
                    } else if (AppPreferences.getShowSplashAd(SplashActivity.this)) {
                        openNextActivity(SplashAdActivity.class);
                    } else {
                        openNextActivity(TemplateActivity.class);
                    }
                    break;

                // close the splash screen
                case 192:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TemplateActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SDKs are initialized whatever the user chose; only a full grant also dismisses the
        // snackbar and records the IMEI property. If the GIF is still playing, navigation waits
        // for onGifFinished, which sends 140 because onAgree has already saved the agreement.
        permissionPending = false;
        initSdks();
        if (permissionDialog != null && !isFinishing() && !isDestroyed()) {
            permissionDialog.dismiss();
        }
        if (PermissionUtils.allGranted(grantResults)) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            EventUtils.setUserProperty(this, "IMEI", AppUtils.getImei(this));
        }
        if (mainHandler != null && gifDone) {
            mainHandler.sendEmptyMessage(140);
        }
    }

    private void startSplashAd() {
        // adShowing makes this a one-time start for each activity instance.
        if (adShowing) return;
        adShowing = true;
        AppPreferences.setAppVersion(this, false);
        adLoader = new SplashAdLoader(this);
        adLoader.load();
    }

    private void fetchConfigAsync() {
        // The fetch makes blocking HttpURLConnection calls, so it runs off the main thread;
        // Android rejects network access on the UI thread.
        new Thread(() -> fetchPermissionConfig()).start();
    }

    private void initSdks() {
        new AppStarter(this);
        if (PermissionUtils.hasPermissions(this)) {
            EventUtils.setUserProperty(this, "IMEI", AppUtils.getImei(this));
        }
        AdManager.init(this, null);
        SplashAd.loadAd("YOUR_SPLASH_PLACEMENT_ID");
    }

    /**
     * All three config outcomes show the permission popup; only a successful fetch passes a
     * config, and the other two pass null.
     */
    private void onConfigLoaded(PermissionConfig config) {
        showPermissionDialog(config);
    }

    private void onConfigMissing() {
        showPermissionDialog(null);
    }

    private void onConfigError() {
        showPermissionDialog(null);
    }

    private void fetchPermissionConfig() {
        try {
            // The URL passes through ServerConfig.map before it is opened, and the connect timeout
            // is 3000 ms. Results are posted to a main-looper Handler because the popup has to be
            // shown on the UI thread.
            URL url = new URL(ServerConfig.map("http://cdn.example/paintbynumber/config/promission_config.json"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            // Only HTTP 200 is parsed. Any other code counts as missing, and any exception, a Gson
            // parse failure included, counts as an error.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                PermissionConfig config = new Gson().fromJson(new InputStreamReader(inputStream), PermissionConfig.class);
                new android.os.Handler(Looper.getMainLooper()).post(() -> onConfigLoaded(config));
            } else {
                new android.os.Handler(Looper.getMainLooper()).post(() -> onConfigMissing());
            }
        } catch (Exception e) {
            new android.os.Handler(Looper.getMainLooper()).post(() -> onConfigError());
            e.printStackTrace();
        }
    }

    private void onGifFinished(int loopIndex) {
        // Users who have not agreed yet get the consent popup first; everyone else moves on to
        // navigation at once.
        gifDone = true;
        if (!AppPreferences.getAgreePermission()) {
            fetchConfigAsync();
        } else if (mainHandler != null) {
            mainHandler.sendEmptyMessage(140);
        }
    }

    private void showPermissionDialog(PermissionConfig config) {
        // The popup and its listener are created once and then reused, so a later call keeps the
        // config from the first one.
        if (permissionDialog == null) {
            permissionDialog = new PermissionPopup(SplashActivity.this, config);
            permissionDialog.setListener(new PermissionPopup.Listener() {
                @Override
                public void onReject() {
                    // Rejecting closes the popup and sends 192, which finishes the splash without
                    // navigating.
                    if (permissionDialog != null && !isFinishing() && !isDestroyed()) {
                        permissionDialog.dismiss();
                    }
                    if (getMainHandler(SplashActivity.this) != null) {
                        getMainHandler(SplashActivity.this).sendEmptyMessage(192);
                    }
                }

                @Override
                public void onAgree() {
                    // The agreement is saved before any permission check. If permissions are
                    // already held or the brand matches, SDKs start and navigation follows.
                    // Otherwise, API 23 and above asks for runtime permissions with request code
                    // 101, answered in onRequestPermissionsResult, while older versions navigate
                    // directly.
                    AppPreferences.setAgreePermission(true);
                    if (PermissionUtils.hasPermissions(SplashActivity.this) || "google".equalsIgnoreCase(Build.BRAND)) {
                        if (permissionDialog != null && !isFinishing() && !isDestroyed()) {
                            permissionDialog.dismiss();
                        }
                        runPendingInit(SplashActivity.this);
                        if (getMainHandler(SplashActivity.this) != null) {
                            getMainHandler(SplashActivity.this).sendEmptyMessage(140);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            PermissionUtils.requestPermissions(SplashActivity.this, 101);
                        } else if (getMainHandler(SplashActivity.this) != null) {
                            getMainHandler(SplashActivity.this).sendEmptyMessage(140);
                        }
                    }
                }
            });
        }
        // Showing the popup needs a live anchor view; without one, the consent step is skipped and
        // navigation goes ahead.
        if (flContainer == null || isFinishing() || isDestroyed()) {
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(140);
            }
        } else {
            permissionDialog.showAtLocation(flContainer, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void openNextActivity(Class<? extends Activity> nextActivity) {
        // When fcmPopupEnabled is set and no verification is stored, navigation waits on the
        // popup. Confirm finishes without opening the next screen, while verified stores the flag
        // and then opens it.
        if (PaintByNumberApplication.fcmPopupEnabled && !AppPreferences.isFcmVerified()) {
            FcmVerifyPopup popup = new FcmVerifyPopup(this, findViewById(R.id.root_fcm_pop));
            popup.show();
            popup.setListener(new FcmVerifyPopup.FcmVerifyCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onVerified() {
                    AppPreferences.setFcmVerified(true);
                    Intent intent = new Intent(SplashActivity.this, nextActivity);
                    intent.setData(getIntent().getData());
                    intent.setAction(getIntent().getAction());
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            // Copies data and action from the launching intent so a deep link reaches the next
            // screen; overridePendingTransition(0, 0) switches off the transition animation.
            Intent intent = new Intent(this, nextActivity);
            intent.setData(getIntent().getData());
            intent.setAction(getIntent().getAction());
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void checkAdExpiry() {
        // The expiry is parsed as epoch milliseconds. A value later than now marks the user as
        // VIP, and an earlier one clears VIP along with the stored expiry. Example: an expiry one
        // hour ahead keeps VIP true until that hour has passed. An empty expiry leaves the VIP
        // flag as it was.
        String expiryTime = ActivationUtils.getExpiryTime();
        if (!TextUtils.isEmpty(ActivationUtils.getExpiryTime())) {
            if (System.currentTimeMillis() < Long.parseLong(expiryTime)) {
                SPFUtils.setVIPUser(SplashActivity.this, true);
            } else {
                SPFUtils.setVIPUser(SplashActivity.this, false);
                ActivationUtils.setExpiryTime(null);
            }
        }
        // Repeats the SDK part of initSdks, without AppStarter, and only for users who have
        // agreed.
        if (AppPreferences.getAgreePermission()) {
            if (PermissionUtils.hasPermissions(this)) {
                EventUtils.setUserProperty(this, "IMEI", AppUtils.getImei(this));
            }
            AdManager.init(this, null);
            SplashAd.loadAd("YOUR_SPLASH_PLACEMENT_ID");
        }
    }

    public void initSplashView() {
        flContainer = findViewById(R.id.fl);
        GifImageView splashGifView = findViewById(R.id.splash_gif);
        try {
            startSplashAd();
            gifDrawable = new GifDrawable(getAssets(), "splash_gif.gif");
            splashGifView.setImageDrawable(gifDrawable);
            // Reset here so navigation waits for onGifFinished.
            gifDone = false;
            gifDrawable.addAnimationListener(loops -> onGifFinished(loops));
        } catch (Exception ignored) {
            // If startSplashAd or the GIF load throws, the animation is treated as done, and
            // unless a permission request is pending, navigation follows after 2000 ms.
            LogUtils.logError("giftException");
            gifDone = true;
            if (!permissionPending && mainHandler != null) {
                mainHandler.sendEmptyMessageDelayed(140, 2000L);
            }
        }
    }

    /**
     * These static accessors let the listener classes reach private members; getMainHandler
     * returns null after onDestroy.
     */
    public static Handler getMainHandler(SplashActivity splashActivity) {
        return splashActivity.mainHandler;
    }

    public static void runPendingInit(SplashActivity splashActivity) {
        splashActivity.initSdks();
    }

    public static void navigateTo(SplashActivity splashActivity, Class nextActivity) {
        splashActivity.openNextActivity(nextActivity);
    }

    public static SplashAdLoader setAdLoader(SplashActivity splashActivity, SplashAdLoader ttSplashAdController) {
        splashActivity.adLoader = ttSplashAdController;
        return ttSplashAdController;
    }

    public static SplashAdLoader getAdLoader(SplashActivity splashActivity) {
        return splashActivity.adLoader;
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the GIF drawable's memory; errors are ignored.
            if (gifDrawable != null) {
                gifDrawable.recycle();
            }
        } catch (Exception ignored) {
        }
        if (mainHandler != null) {
            // Clearing pending messages and nulling the handler stops a delayed 140, such as the
            // 2000 ms one, from navigating away from a destroyed activity.
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
