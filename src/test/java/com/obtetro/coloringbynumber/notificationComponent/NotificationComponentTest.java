package com.obtetro.coloringbynumber.notificationComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.SplashActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.tools.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class NotificationComponentTest {

    /** Past its usage threshold the app schedules the reminder; a day later WorkManager runs it: it posts and re-schedules; a tap opens the app. */
    @Test
    public void usagePastThresholdSchedulesADailyReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android names the app's process after its package where the manifest names none;
        // Robolectric leaves it null, and WorkManager then takes this for a secondary process.
        app.getApplicationInfo().processName = app.getPackageName();
        // Android creates the manifest's providers before the Application's onCreate; Robolectric
        // leaves that to the test (robolectric#8461). This one starts WorkManager.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // 15 minutes of use already stored: the threshold.
        AppPreferences.setUserUseTime(app, 15 * 60 * 1000);
        UserUtils.recordTime(app, true);
        for (int i = 0; i < 50 && reminders(app).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, reminders(app).size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Its day can't come due here: WorkManager (not instrumented by Robolectric) measures the
        // delay with the real clock, not Robolectric's. Started as its scheduler starts due work:
        WorkInfo reminder = reminders(app).get(0);
        WorkManagerImpl.getInstance(app).startWork(new StartStopToken(new WorkGenerationalId(reminder.getId().toString(), 0)));
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(10) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(manager).getNotification(10);
        assertNotNull(notification);
        assertEquals("10000", notification.getChannelId());
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.string.notification_1, R.string.notification_2, R.string.notification_3, R.string.notification_4,
                R.string.notification_5, R.string.notification_6, R.string.notification_7, R.string.notification_8,
                R.string.notification_9, R.string.notification_10}) {
            texts.add(app.getString(id));
        }
        assertTrue(texts.contains(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        // It queued the next day's reminder.
        for (int i = 0; i < 50 && (reminders(app).isEmpty() || reminders(app).get(0).getId().equals(reminder.getId())); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, reminders(app).size());
        assertNotEquals(reminder.getId(), reminders(app).get(0).getId());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static List<WorkInfo> reminders(Context context) throws Exception {
        List<WorkInfo> queued = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(NotificationConstant.LOCAL_NOTIFICATION_TAG).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                queued.add(info);
            }
        }
        return queued;
    }

    /** The stack holds the app's BaseActivity screens while they live. */
    @Test
    public void activityStackTracksBaseActivities() {
        ShadowChoreographer.setPaused(true);
        TaskUtils.initActivityStack(RuntimeEnvironment.getApplication());
        AppPreferences.setFirstPurchase(RuntimeEnvironment.getApplication(), false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<TemplateActivity> main = Robolectric.buildActivity(TemplateActivity.class, new Intent()).setup();
        assertEquals(List.of(main.get()), new ArrayList<>(TaskUtils.getStack()));
        main.pause().stop().destroy();
        assertTrue(TaskUtils.getStack().isEmpty());
    }
}
