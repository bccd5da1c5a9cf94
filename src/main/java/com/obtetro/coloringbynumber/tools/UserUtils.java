/*
 * Tracks total app use time in milliseconds against a stored threshold. recordTime loads the
 * stored base time and threshold and can start a polling thread. cancelRecordTime folds the
 * current session into the base and saves it, and startRecordTime begins a new session. The static
 * fields are shared by these calls and the thread.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

import com.obtetro.coloringbynumber.notificationComponent.NotificationUtils;

import java.util.concurrent.TimeUnit;

public class UserUtils {
    public static long sUserUseTime;
    public static long sUserBaseUseTime;
    public static long sUserPropertyChangeTime;
    public static long sUserStartTime;
    public static boolean sIsRecordTime;
    public static boolean sIsShouldRecord;

    public static void recordTime(Context context,boolean autoStart){
        sIsShouldRecord = true;
        sIsRecordTime = true;
        sUserPropertyChangeTime = SPFUtils.getUserValueChangeTime(context);
        sUserBaseUseTime = SPFUtils.getUserUseTime(context);
        sUserStartTime = System.currentTimeMillis();
        if (autoStart){
            new Thread(() -> {
                while (sIsShouldRecord){
                    try {
                        Thread.sleep(1000L);
                        if (sIsRecordTime){
                            // This is compared directly with the stored values, so they must also
                            // be in milliseconds. With base 600000 and threshold 900000, the check
                            // passes once a session reaches 300000 ms.
                            sUserUseTime = System.currentTimeMillis()-sUserStartTime;
                            if (sUserUseTime + sUserBaseUseTime >= sUserPropertyChangeTime){
                                // Clearing sIsShouldRecord ends the loop, so the property and the
                                // one-day notification are set once per recordTime call.
                                sIsShouldRecord = false;
                                sIsRecordTime =false;
                                //此时说明用户可以修改标签了
                                SPFUtils.setUserPropertyValue(context,1);
                                //当用户的标签修改成功后设置一个定时提醒
                                NotificationUtils.scheduleNotification(86400000L, TimeUnit.MILLISECONDS);
                            }
                        }
                    }catch (Exception exception){
                        // On an interrupted sleep or other failure, the running total is saved and
                        // polling continues.
                        SPFUtils.setUserUseTime(context,sUserUseTime + sUserBaseUseTime);
                    }
                }
            }).start();
        }
    }


    //暂停记录时长
    public static void cancelRecordTime(Context context){
        sIsRecordTime = false;
        // Must run before startRecordTime, which zeroes sUserUseTime; otherwise the session time
        // would be lost.
        sUserBaseUseTime = sUserBaseUseTime + sUserUseTime;
        sUserUseTime = 0;
        SPFUtils.setUserUseTime(context,sUserBaseUseTime);
    }
    //重启记录时长
    public static void startRecordTime(){
        sIsRecordTime = true;
        sUserUseTime = 0;
        sUserStartTime = System.currentTimeMillis();
    }
}
