/*
 * Counts seconds of use in a static counter, from a background thread started by startRecordTime.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

public class UserDurationTool {
    public static long sUserDuration;
    public static boolean sIsRecordTime;

    public static void recordDuration(){
        // Adds one to sUserDuration each second while sIsRecordTime is true; an exception clears
        // the flag and is logged, and the loop carries on.
        while (true){
            try {
                Thread.sleep(1000L);
                if (sIsRecordTime){
                    sUserDuration++;
                    if (sUserDuration % 300L == 0){

                    }
                }
            }catch (Exception exception){
                sIsRecordTime = false;
                LogUtils.Loge("CJY==",exception.getMessage());
            }
        }
    }

    public static void startRecordTime(Context context){
        new Thread(UserDurationTool::recordDuration).start();
    }
}
