// Stand-in for the Alipay payment wrapper (the payment service can't be had here): every payment
// answers unpaid (6001, cancelled) on the main looper, unless a test has called setPaidForTest(true),
// after which it answers paid (9000).
package com.meldevio.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AliPay {

    public interface OnPayResultListener {
        void onPayResult(int resultCode);
    }

    private static boolean paidForTest;

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void aliPay(Activity activity, String userId, String price, String content,
                              OnPayResultListener listener) {
        int resultCode = paidForTest ? 9000 : 6001;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPayResult(resultCode);
            }
        });
    }
}
