/*
 * Posts Huawei ads SDK initialisation to the main thread and skips it once a static flag shows it
 * has run; a null context is ignored.
 */
package com.mitavio.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.HwAds;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 华为初始化管理类
 */
public class HuaweiHolder {

    private static final AtomicBoolean sInit = new AtomicBoolean(false);

    private static void doInit(final Context context) {
        // The flag is set only inside the posted runnable, so it reads false until that runnable
        // has run.
        if (sInit.get()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                sInit.set(true);
                HwAds.init(context);
            }
        });
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        doInit(context);
    }
}
