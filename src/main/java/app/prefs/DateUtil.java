/*
 * Small date helpers: an elapsed-time check against a stored install time, and conversion between
 * epoch milliseconds and "yyyy-MM-dd" strings.
 */
package app.prefs;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Whether more minutes than the configured limit have passed since the stored install time.
     */
    public static boolean isTimeExpired(Context context) {
        if (context != null) {
            long time1 = System.currentTimeMillis();
            long time2 =  GameConfigSpf.getInstallMillis();
            // The limit is read as minutes, so a value of 30 gives 30*60*1000 = 1,800,000 ms.
            // Math.abs makes a device clock set back before the install time count as elapsed too.
            if(Math.abs(time1 - time2) > GameConfigSpf.getDownLoadDYOmTime() * 60 * 1000)
                return true;
        }
        return false;
    }

    public static long parseDate(String dateStr) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; that class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date date = sdf.parse(dateStr);
            return date.getTime();
        } catch (Exception e) {
            // An unparsable or null string gives 0, which is the epoch rather than an error.
            return 0;
        }
    }

    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(new Date(time));
    }

    public static boolean isWeekend() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            return true;
        else
            return false;
    }
}
