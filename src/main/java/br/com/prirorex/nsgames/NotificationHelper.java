/*
 * Schedules a repeating broadcast to NotificationReceiver that starts now and recurs about every
 * six hours on wall-clock time, and can cancel it. Both methods share the static manager and
 * pending intent, so cancelAlarm only has an effect after startAlarm has run in the same process.
 */
package br.com.prirorex.nsgames;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

class NotificationHelper {

    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    static void startAlarm(Context context) {
        Debug.showToast(context, "Iniciando alarme...");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        Intent intent = new Intent(context, NotificationReceiver.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 1 before creating
        // this one.
        alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 6, alarmIntent);
    }

    static void cancelAlarm(Context context) {
        Debug.showToast(context, "Cancelando alarme...");

        if (alarmManager != null)
            alarmManager.cancel(alarmIntent);
    }
}
