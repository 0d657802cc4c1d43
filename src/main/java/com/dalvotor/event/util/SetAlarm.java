/*
 * Schedules a single start of SetAlarmService a given number of milliseconds from now. For
 * example, an interval of 5000 fires five seconds later on the elapsed-time clock. With the same
 * request code and intent, each call gets an equal PendingIntent, so it replaces any alarm still
 * pending instead of adding a second one.
 */
package com.dalvotor.event.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dalvotor.event.service.SetAlarmService;

public class SetAlarm {

    public static void scheduleAlarms(Context context, long interval){
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SetAlarmService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += interval;
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device. The alarm fires
        // at the next wake-up if it comes due while the device sleeps.
        manager.set(AlarmManager.ELAPSED_REALTIME, firstTime, pending);
    }


}
