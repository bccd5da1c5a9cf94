// Stand-in for the pay-mediation module's WeChat Pay screen (the payment service can't be had
// here): it answers unpaid (-2, cancelled) through PayManager's result handler and closes.
// PayManager is reached by name, so this stand-in compiles while PayManager.kt is out of the
// build; its handler is internal to the Kotlin module, so its JVM name carries a suffix.
package com.meldevio.paymediation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class<?> manager = Class.forName("com.meldevio.paymediation.PayManager");
            Object instance = manager.getField("INSTANCE").get(null);
            for (Method method : manager.getMethods()) {
                if (method.getName().startsWith("disposePayResult")) {
                    method.invoke(instance, PayType.WECHAT, -2);
                    break;
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e("PayActivity", "no pay result handler", e);
        }
        finish();
    }
}
