/*
 * Turns two millisecond timestamps into a relative Chinese label, using the default time zone for
 * both the calendar fields and the formatting.
 */
package com.evtevia.view.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Chat-style label for a message sent at time1 (ms) seen at time2 (ms): 刚刚, N分钟前, the
     * time of day for today, 昨天 HH:mm, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm.
     */
    public static String getDistanceTime3(long time1, long time2) {
        long diff = time2 - time1;
        // A negative diff, with time1 after time2, also gives 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Whole minutes, rounded down; for example, 150000 ms gives "2分钟前".
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time1);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time2);
        Date date = new Date(time1);
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        }
        // Day-of-year difference within one year; for example, sent at 22:00 and seen at 09:00 the
        // next day gives "昨天 22:00". A message from 31 December seen on 1 January falls to the
        // full-date form above.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (days == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
