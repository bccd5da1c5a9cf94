/*
 * Relays each non-empty push token from the HMS push library to another receiver by an
 * explicit-component broadcast, carrying the token as the "hms_token" extra.
 */
package com.meldevio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaWeiPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token) {
        // Calling super first keeps the library's own token handling; empty or null tokens are not
        // forwarded.
        super.onToken(context, token);
        if (!TextUtils.isEmpty(token)) {
            Intent ackIntent = new Intent();
            ackIntent.setComponent(new ComponentName("com.calvofen.by.number.paint.ly.pixel.art.cn",
                    "com.obtetro.coloringbynumber.broadcast.HMSReceiver"
            ));
            ackIntent.putExtra("hms_token", token);
            context.sendBroadcast(ackIntent);
        }
    }
}
