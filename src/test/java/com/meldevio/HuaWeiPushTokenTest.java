/*
 * Checks that a Huawei push REGISTRATION broadcast with a device_token reaches the app's
 * HMSReceiver and is logged as a user property, while an empty token is dropped. recorded counts
 * log messages equal to the given text exactly, so "hms_token=" matches only an empty-token line
 * and never "hms_token=token-1".
 */
package com.meldevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push service's token reaches HMSReceiver, which records it as a user property. */
@RunWith(RobolectricTestRunner.class)
public class HuaWeiPushTokenTest {

    private static long recorded(String line) {
        return ShadowLog.getLogs().stream().filter(l -> line.equals(l.msg)).count();
    }

    @Test
    public void tokenReachesHmsReceiverAndEmptyOnesDoNot() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers. Each send copies this base intent,
        // so the two extras never mix.
        Intent registration = new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(context.getPackageName());
        context.sendBroadcast(new Intent(registration).putExtra("device_token", "token-1"));
        context.sendBroadcast(new Intent(registration).putExtra("device_token", ""));
        // Broadcasts are delivered on the main looper, so the logs are read only after it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recorded("user_property hms_token=token-1"));
        assertEquals(0, recorded("user_property hms_token="));
    }
}
