/*
 * Starts the ad SDK at most once. init passes a non-null Application to doInit, which claims sInit
 * with compareAndSet, starts the MDID OAID lookup and posts the SDK configuration and the d_2.c
 * call to the main thread. The controller from createCustomController reads mIdSupplier at each
 * call, so an OAID that arrives after startup is still returned later, and an empty string is
 * returned before that.
 */
package com.mitavio.sdk.mobileads;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.concurrent.atomic.AtomicBoolean;

import l7.d_2;
import l7.e_2;

import u8.a_2;

public class JdAdHolder {
    /**
     * Stays null until OnSupport delivers a supplier that reports itself supported.
     */
    private static IdSupplier mIdSupplier;
    private static final AtomicBoolean sInit = new AtomicBoolean(false);

    private static a_2 createCustomController() {
        // Allows phone-state and location use but supplies neither an IMEI nor a location, both
        // returned as null.
        return new a_2() {
            @Override
            public String getOaid() {
                if (JdAdHolder.mIdSupplier != null) {
                    return JdAdHolder.mIdSupplier.getOAID();
                }
                return "";
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public String getDevImei() {
                return null;
            }

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public l7.b_2 getJadLocation() {
                return null;
            }
        };
    }

    private static void doInit(final Application context, final String appId) {
        // sInit becomes true on the first call, before the posted task runs on the main
        // thread.
        if (!sInit.compareAndSet(false, true)) {
            return;
        }

        // The OAID lookup only starts here; its result may arrive after the SDK is configured.
        initOaId(context);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sInit.set(true);
                e_2 build = new e_2.b_2()
                        .b(appId)
                        .d(true)
                        .c(createCustomController())
                        .a();
                d_2.c(context, build);
            }
        });
    }

    public static void init(Application application, String appId) {
        // A null application is ignored silently; appId is passed on unchecked.
        if (application != null) {
            doInit(application, appId);
        }
    }

    private static void initOaId(Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // A null or unsupported supplier leaves any earlier mIdSupplier in place.
                if (idSupplier == null || !idSupplier.isSupported()) {
                    return;
                }
                JdAdHolder.mIdSupplier = idSupplier;
            }
        });
    }
}
