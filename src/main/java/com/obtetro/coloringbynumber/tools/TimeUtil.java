/*
 * Shows a countdown as HH:mm:ss in a TextView. tickTime sets the remaining milliseconds and, if no
 * timer exists yet, starts a java.util.Timer. Its task subtracts one second and posts the text
 * update and callbacks to the main thread through mHandler. destroy cancels the timer and task and
 * drops pending posts, and it also runs once the count reaches zero.
 */
package com.obtetro.coloringbynumber.tools;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimeUtil {

    public static final boolean IS_DEBUG = false;

    public long mCountDownTimeMillis;
    public Timer mTimer;
    public TimerTask mTimerTask;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set after the first onInsufficient call and never cleared, so that callback fires at most
     * once per instance.
     */
    public boolean invokeOnce;

    public SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    /**
     * Raw offset of the default time zone; subtracting it before formatting makes the formatter
     * show the remaining duration rather than a wall-clock time, for durations under 24 hours.
     */
    public int mTimeOffset = TimeZone.getDefault().getRawOffset();

    public interface ITimer {
        void onComplete();

        void onInsufficient();
    }

    public TimeUtil() {
    }

    public void destroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    public void tickTime(TextView textView, String baseS, long countDownTimeMillis,
                         final long insufficientTimeMillis, final ITimer iTimer) {
        synchronized (this) {
            mCountDownTimeMillis = countDownTimeMillis;
        }
        // A second call while the timer runs only replaces the remaining time; the text view,
        // format string and callbacks of the first call stay in use.
        if (mTimerTask == null || mTimer == null) {

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (TimeUtil.this) {
                        // The first run comes at delay 0, so a start of 90000 ms is first shown as
                        // 00:01:29.
                        mCountDownTimeMillis -= 1000;
                    }
                    mHandler.post(() -> {

                        if (!TextUtils.isEmpty(baseS)) {
                            // baseS is a format string that takes the time text as its one
                            // argument.
                            textView.setText(String.format(baseS, mSimpleDateFormat.format(mCountDownTimeMillis - mTimeOffset)));
                        } else {
                            textView.setText(mSimpleDateFormat.format(mCountDownTimeMillis - mTimeOffset));
                        }

                        if (mCountDownTimeMillis <= 0) {
                            iTimer.onComplete();
                            destroy();
                        } else {
                            // With insufficientTimeMillis 10000, this fires on the first tick
                            // below 10000 ms; a value of 0 or less turns the check off.
                            if (insufficientTimeMillis > 0 &&
                                    mCountDownTimeMillis < insufficientTimeMillis &&
                                    !invokeOnce) {
                                invokeOnce = true;
                                iTimer.onInsufficient();
                            }
                        }

                    });


                }
            };

            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }
}
