/*
 * Starts a QQ login and hands its result back to the caller through one static listener slot.
 * qqLoginIn stores the listener and opens QQLogInActivity. disposeResult later forwards the result
 * strings to whatever listener is stored then. qqLoginIn must therefore run before disposeResult.
 * A second login replaces the earlier listener, and the stored listener stays referenced after its
 * result is delivered.
 */
package com.meldevio.tencent;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.JvmStatic;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * 腾讯登录工具类
 */

// The first commit's @y (kotlin.Metadata) is left off: kotlinc can't see a Java class that
// carries it, and LogInActivity.kt uses this one.
public final class QQUtil {
    public static QQLogInListener sQQLogInListener;
    public static final QQUtil INSTANCE;

    @JvmStatic
    public static final void qqLoginIn(@NotNull Activity activity, @NotNull QQLogInListener listener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "QQLogInListener");
        sQQLogInListener = listener;
        Intent intent = new Intent(activity, QQLogInActivity.class);
        activity.startActivity(intent);
    }

    public final void disposeResult(@NotNull String res, @NotNull String openId, @NotNull String userInfo) {
        Intrinsics.checkNotNullParameter(res, "res");
        Intrinsics.checkNotNullParameter(openId, "openId");
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        QQLogInListener listener = sQQLogInListener;
        // The slot is null only when qqLoginIn has never run; the result is then dropped with no
        // error.
        if (listener != null) {
            listener.onLoginResult(res, openId, userInfo);
        }

    }

    static {
        QQUtil instance = new QQUtil();
        INSTANCE = instance;
    }
}
