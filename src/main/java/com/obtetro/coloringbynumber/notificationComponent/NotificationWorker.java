/*
 * Posts one notification with a message picked at random from ten string resources, then books its
 * own next run a day later through NotificationScheduler. doWork drives the whole run:
 * createNotificationBuilder sets up the channel and content, doWork attaches a tap action that
 * sends a broadcast to a receiver named by class string, and then it posts the notification and
 * reschedules. The notificationTexts list is filled on the first pickRandomText call and reused
 * for the rest of this worker instance's life.
 */
package com.obtetro.coloringbynumber.notificationComponent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import scheduler.NotificationScheduler;

public class NotificationWorker extends Worker {

    /**
     * Null until pickRandomText first runs. From then on it holds the ten resolved strings for
     * this worker instance.
     */
    private ArrayList<String> notificationTexts;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private NotificationCompat.Builder createNotificationBuilder(NotificationManager notificationManager) {

        // The channel id passed here must match the id of the channel created below. On releases
        // before O, NotificationCompat ignores the id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "10000");

        // NotificationChannel exists only from API 26. Creating a channel again with the same id
        // on every run does not change the importance a channel already has.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("10000", "Paint.ly", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Paint.ly");
            channel.enableLights(true);
            //Boolean value to set if lights are enabled for notifications from this channel.
            channel.setShowBadge(true);//是否显示角标
            notificationManager.createNotificationChannel(channel);
        }

        builder.setSmallIcon(R.mipmap.icon)
                // 此处使用比较大的图片,另外设置的图片必须为Bitmap对象
                .setContentTitle("Paint.ly")
                .setContentText(pickRandomText())
                .setAutoCancel(true)
                .setShowWhen(true)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon));

        builder.setChannelId("10000");

        return builder;
    }

    private String pickRandomText() {
        if (notificationTexts == null) {
            notificationTexts = new ArrayList<>();
            notificationTexts.add(getApplicationContext().getString(R.string.notification_1));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_2));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_3));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_4));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_5));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_6));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_7));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_8));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_9));
            notificationTexts.add(getApplicationContext().getString(R.string.notification_10));
        }

        // Math.random() returns a value in [0, 1), so with ten texts the product lies in [0, 10)
        // and the cast truncates it to 0..9. For example, 0.57 * 10 = 5.7 becomes index 5.
        int pickIn = (int) (Math.random() * notificationTexts.size());

        // This clamp keeps the index in range if the product ever reaches the list size.
        if (pickIn >= notificationTexts.size()) {
            pickIn = notificationTexts.size() - 1;
        }

        return notificationTexts.get(pickIn);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {

            // 创建 NotificationManager
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // 创建 Notification.Builder 对象
            NotificationCompat.Builder builder = createNotificationBuilder(notificationManager);

            // The explicit component points at a receiver class inside this app's own package by
            // name. Request code 1000 with FLAG_CANCEL_CURRENT cancels any earlier matching
            // PendingIntent and issues a new one.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getApplicationContext().getPackageName(),
                    "com.obtetro.coloringbynumber.notificationComponent.NotificationClickReceiver"));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            // getSystemService can return null. In that case nothing is posted, but the reschedule
            // below still runs. The fixed id 10 means each new post replaces a previous one that
            // is still showing.
            if (notificationManager != null) {
                notificationManager.notify(10, notification);
            }

            // 86400000 ms is 24 hours. Any exception thrown before this line skips the reschedule,
            // and the catch below asks WorkManager to retry this run.
            NotificationScheduler.schedule(86400000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return Result.retry();
        }
        // This is reached only when the run succeeded.
        return Result.success();
    }
}
