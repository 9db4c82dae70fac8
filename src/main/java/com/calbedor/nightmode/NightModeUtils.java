/*
 * Helpers for the night-mode alarms: the system alarm manager, a pending intent that starts a
 * service, and the next moment matching an "HHmm" time.
 */
package com.calbedor.nightmode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NightModeUtils {

    private static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;

    private static final String TAG = "NightModeUtils";

    private static final boolean DEBUG = false;

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Request code 0 and flags 0 mean that calls for the same class return matching intents, which
     * lets cancel() find an alarm set through another call.
     */
    public static PendingIntent getPendingIntent(Context context, Class service) {
        Intent intent = new Intent(context, service);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * @param scheduleTime "HHmm"
     */
    public static Calendar getScheduleCalendar(String scheduleTime) {
        Calendar current = Calendar.getInstance();
        Calendar resultCalendar = Calendar.getInstance();
        // The first two characters are the hour and the rest are the minute, so "2230" gives 22
        // and 30. Shorter or non-numeric input throws.
        int hour = Integer.valueOf(scheduleTime.substring(0, 2));
        int minute = Integer.valueOf(scheduleTime.substring(2, scheduleTime.length()));

        resultCalendar.set(Calendar.HOUR_OF_DAY, hour);
        resultCalendar.set(Calendar.MINUTE, minute);
        resultCalendar.set(Calendar.SECOND, 0);

        // A time already past today moves one day ahead: at 23:00, "0700" becomes tomorrow at
        // 07:00.
        if (current.getTimeInMillis() > resultCalendar.getTimeInMillis()) {
            resultCalendar.setTimeInMillis(resultCalendar.getTimeInMillis() + DAY_MILLISECONDS);
        }
        return resultCalendar;
    }
}
