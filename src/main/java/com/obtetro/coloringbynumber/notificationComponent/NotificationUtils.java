/*
 * Schedules a single delayed local notification through WorkManager, which runs NotificationWorker
 * after the given delay.
 */
package com.obtetro.coloringbynumber.notificationComponent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class NotificationUtils {

    /**
     *@Param [delayTime]   延迟时间
     */
    public static void scheduleNotification(long delayTime, TimeUnit timeUnit) {

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest
                .Builder(NotificationWorker.class)
                .setInitialDelay(delayTime, timeUnit)
                .addTag(NotificationConstant.LOCAL_NOTIFICATION_TAG)
                .build();

        // Every job with this tag is cancelled before the new one is enqueued, so repeated calls
        // keep only the newest request. Calling with 5 and then 10 minutes leaves only the
        // 10-minute one.
        WorkManager.getInstance().cancelAllWorkByTag(NotificationConstant.LOCAL_NOTIFICATION_TAG);
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

}
