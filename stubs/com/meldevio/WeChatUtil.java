// Stand-in for the WeChat sign-in wrapper (the WeChat service can't be had here): login answers at
// once, on the main looper, with the account named by the system property stub.signin.account
// (default "tester"). isWxAppInstall tells whether the WeChat app is installed.
package com.meldevio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.meldevio.paymediation.OnLogInListener;

public class WeChatUtil {

    public static boolean isWxAppInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void login(Activity activity, OnLogInListener listener) {
        String account = System.getProperty("stub.signin.account", "tester");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLogInResult(account);
            }
        });
    }
}
