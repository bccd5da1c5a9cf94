// Stand-in for the Huawei HMS push receiver (the push service can't be had here): no token is
// issued; a broadcast carrying a "device_token" extra is handed to onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("device_token");
        if (token != null) {
            onToken(context, token);
        }
    }

    public void onToken(Context context, String token) {
    }
}
