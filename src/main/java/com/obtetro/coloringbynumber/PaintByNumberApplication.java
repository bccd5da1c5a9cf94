/*
 * Runs process-wide startup for the app. It keeps a static instance and installs MultiDex, then in
 * onCreate sets up storage, logging, layout metrics, the database, Glide networking, startup
 * services, daily counters, memory callbacks and skins. SplashActivity reads fcmPopupEnabled. Once
 * the user has agreed to the permission terms, setup is skipped in secondary processes; before
 * that it runs in every process.
 */
package com.obtetro.coloringbynumber;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper;
import com.tencent.mmkv.MMKV;

import app.prefs.AppLaunchHelper;
import app.prefs.AppPreferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.orhanobut.logger.Logger;

import app.startup.AppStarter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.obtetro.coloringbynumber.tools.OkHttpTools;
import java.io.InputStream;
import app.startup.TemplateLayout;

public class PaintByNumberApplication extends Application {

    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static PaintByNumberApplication instance;
    public static boolean fcmPopupEnabled = false;
    public static boolean startupChecked = false;
    public static boolean inBackground = false;
    public static boolean isHotLaunch = false;

    public static PaintByNumberApplication getInstance() {
        return instance;
    }

    @SuppressLint("DiscouragedPrivateApi")
    private void disableFinalizeTimeout() {
        // Returns on API levels above 23, so the reflection only runs on 23 and below. There it
        // raises the finalizer time limit in java.lang.Daemons to Long.MAX_VALUE, and any
        // reflection failure is ignored.
        if (Build.VERSION.SDK_INT > 23) {
            return;
        }
        try {
            Class<?> daemons = Class.forName("java.lang.Daemons");
            Field field = daemons.getDeclaredField("MAX_FINALIZE_NANOS");
            field.setAccessible(true);
            field.set(null, Long.MAX_VALUE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs here, before onCreate, so classes in secondary dex files can be
        // loaded on older runtimes.
        MultiDex.install(this);
    }

    /**
     * Looks the pid up among running app processes and returns its name; it returns null when the
     * ActivityManager, the process list or a matching pid is missing.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Secondary processes skip the rest of the initialization
        if (AppPreferences.getAgreePermission() && !getPackageName().equalsIgnoreCase(getProcessName(this, android.os.Process.myPid()))) {
            return;
        }

        MMKV.initialize(this);

        AppLaunchHelper.init(this);
        initLogConfig();

        TemplateLayout.computeLayout(this);

        // Used below to compare calendar days: yyyy-MM-dd drops the time of day, so two instants
        // on the same day format equal.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        GreenDaoUtils.init(this);
        // Glide loads through OkHttpTools' client, so its requests follow the server setting too
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpTools.get()));
        // AppStarter only runs when the database exists and the user has agreed. A user who was
        // already shown the first permission prompt is marked as agreed here.
        if (GreenDaoUtils.checkExist()) {
            if (!AppPreferences.getAgreePermission()) {
                if (AppPreferences.getShowFirstPermission()) {
                    AppPreferences.setAgreePermission(true);
                }
            }
            if (AppPreferences.getAgreePermission()) {
                new AppStarter(this);
            }
        }

        // A first-launch time of zero means none was stored, so this launch records it. Otherwise
        // the stored first-launch day is compared with today, and on any other day the daily count
        // is reset to 0. The first-launch time itself is never moved forward here.
        if (AppPreferences.getFirstLaunchTime(this) == 0) {
            AppPreferences.setFirstLaunchTime(this, System.currentTimeMillis());
        } else {
            if (!simpleDateFormat.format(new Date(AppPreferences.getFirstLaunchTime(this))).equalsIgnoreCase(simpleDateFormat.format(new Date(System.currentTimeMillis())))) {
                AppPreferences.setDailyCount(this, 0);
            }
        }

        // Passes the system's memory signals on to Glide.
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                Glide.get(PaintByNumberApplication.this).onLowMemory();
            }

            @Override
            public void onTrimMemory(int level) {
                Glide.get(PaintByNumberApplication.this).onTrimMemory(level);
            }
        });

        SkinHelper.getInstance().init(this);
        disableFinalizeTimeout();
    }

    /**
     * Builds a compact format with no method stack or thread info; because isLoggable returns
     * false, the adapter drops every Logger call.
     */
    private void initLogConfig() {
        PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder()
                .methodCount(0)
                .showThreadInfo(false)
                .build();
        // Log output stays switched off
        Logger.addLogAdapter(new AndroidLogAdapter(config) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false;
            }
        });
    }
}
