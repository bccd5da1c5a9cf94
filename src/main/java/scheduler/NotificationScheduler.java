package scheduler;

import com.obtetro.coloringbynumber.notificationComponent.NotificationUtils;

import java.util.concurrent.TimeUnit;

/**
 * Queues the next reminder notification; a reminder already queued is replaced.
 */
public class NotificationScheduler {

    public static void schedule(long delay, TimeUnit unit) {
        NotificationUtils.scheduleNotification(delay, unit);
    }
}
