package com.meldevio.tencent;

import android.app.Activity;
import android.content.Intent;

import e2.i_2;

import g2.f0_2;

import j3.d_2;

import m1.y;

/**
 * 腾讯登录工具类
 */

@y(bv = {1, 0, 3}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001e\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\b2\u0006\u0010\n\u001a\u00020\bJ\u0018\u0010\u000b\u001a\u00020\u00062\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u0004H\u0007R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u000f", d2 = {"Lcom/meldevio/tencent/QQUtil;", "", "()V", "sQQLogInListener", "Lcom/meldevio/tencent/QQLogInListener;", "disposeResult", "", "res", "", "openId", "userInfo", "qqLoginIn", "activity", "Landroid/app/Activity;", "QQLogInListener", "tencent_release"}, k = 1, mv = {1, 1, 16})
public final class QQUtil {
    public static QQLogInListener sQQLogInListener;
    public static final QQUtil INSTANCE;

    @i_2
    public static final void qqLoginIn(@d_2 Activity activity, @d_2 QQLogInListener listener) {
        f0_2.f(activity, "activity");
        f0_2.f(listener, "QQLogInListener");
        sQQLogInListener = listener;
        Intent intent = new Intent(activity, QQLogInActivity.class);
        activity.startActivity(intent);
    }

    public final void disposeResult(@d_2 String res, @d_2 String openId, @d_2 String userInfo) {
        f0_2.f(res, "res");
        f0_2.f(openId, "openId");
        f0_2.f(userInfo, "userInfo");
        QQLogInListener listener = sQQLogInListener;
        if (listener != null) {
            listener.onLoginResult(res, openId, userInfo);
        }

    }

    static {
        QQUtil instance = new QQUtil();
        INSTANCE = instance;
    }
}
