package com.obtetro.coloringbynumber.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.tools.EventUtils;

/**
 * Receives the Huawei push token that HuaWeiPushReceiver forwards, and records it as a user
 * property.
 */
public class HMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("hms_token");
        if (!TextUtils.isEmpty(token)) {
            EventUtils.setUserProperty(context, "hms_token", token);
        }
    }
}
