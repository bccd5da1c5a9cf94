/*
 * Small date helpers: converting between "yyyy-MM-dd" strings and epoch milliseconds, testing for
 * a weekend in the default time zone, and checking whether enough minutes have passed since
 * install, using times read from GameConfig.
 */
package com.obtetro.coloringbynumber.tools;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static long getCurMillis(String simpeStartDate) {
        // Parses to local midnight in the default time zone. An unparsable or null string returns
        // 0 instead of throwing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date parse = simpleDateFormat.parse(simpeStartDate);
            return parse.getTime();
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getCurrentDate(long curMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpleDateFormat.format(new Date(curMillis));
    }

    public static boolean isWeekEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) {
            return true;
        }
        return false;
    }

    public static boolean checkNeedDownLoadTTGame(Context context){
        if (context != null){
            long installMillis = GameConfig.getInstallMillis();
            long curMillis = System.currentTimeMillis();
            // Math.abs also counts a clock set before the install time as elapsed time. With a
            // setting of 30, the threshold is 30*60*1000 = 1,800,000 ms, so the method returns
            // true only after more than 30 minutes.
            long mins = Math.abs(curMillis - installMillis);
            long curDYUserDownFilePushMin = GameConfig.getDownLoadDYOmTime();
            if (mins > (curDYUserDownFilePushMin * 60* 1000)){
                return true;
            }
        }
        return false;
    }
}
