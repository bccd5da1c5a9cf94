/*
 * Handles a tap on the daily reminder: it logs a tap_local_push event with the local notification
 * tag, then starts SplashActivity.
 */
package com.obtetro.coloringbynumber.notificationComponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtetro.coloringbynumber.SplashActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;

/**
 * A tap on the daily reminder: opens the app.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventUtils.logEvent(context, "tap_local_push", "tag", NotificationConstant.LOCAL_NOTIFICATION_TAG);
        Intent launch = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP drops any
        // activities above an existing SplashActivity in that task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }
}
