/*
 * Sets a single alarm that starts NotificationService one hour before the earliest future saved
 * event that has not yet been notified. onHandleIntent queries WishEventList rows whose start_long
 * is later than now, earliest first, and stops at the first row with notify false. If every such
 * row was already notified, it cancels the pending alarm instead.
 */
package com.dalvotor.event.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalvotor.event.model.WishEventList;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SetAlarmService extends IntentService {

    private static final int PREALARM = 3600000; //ms
    static AlarmManager am;
    static PendingIntent pi;
    static Long notify = 0L;

    public SetAlarmService() {
        super("ScheduledService");
    }

    @Override
    protected void onHandleIntent(Intent arg0) {

        am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        Long currentTime = Calendar.getInstance().getTimeInMillis();
        String st = String.valueOf(currentTime);

        // An empty result skips the loop, so nothing is set or cancelled.
        List<WishEventList> event = WishEventList.find(WishEventList.class, "start_long > " + st, null, null, "start_long ASC", null);

        boolean create = false;
        for (int i = 0; i < event.size(); i++) {
            if (!event.get(i).getNotify()) {
                create = true;
            }

            if (create) {
                DateTimeFormatter fmtZ2 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
                DateTime dt2 = fmtZ2.parseDateTime(event.get(i).getStartUTC());
                LocalDateTime localtime2 = dt2.toLocalDateTime();
                Long startMillis = dt2.getMillis();

                Intent intent = new Intent(this, NotificationService.class);
                // Request code 0 and an equal intent give the same PendingIntent on each run, so
                // am.set replaces any alarm set before instead of adding another.
                pi = PendingIntent.getService(this, 0, intent, 0);

                // Example: an event at 20:00:00 UTC fires at 19:00:05. RTC does not wake a
                // sleeping device, so the alarm may be delivered only when it next wakes.
                am.set(AlarmManager.RTC, startMillis - PREALARM + 5000, pi);

                break;
            }

            // Reached only when no event in the list needs notifying, so the pending alarm is
            // cancelled, also one set by an earlier process: the same request code and intent
            // give the same PendingIntent.
            if (i == event.size() - 1) {
                am.cancel(PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0));
            }
        }
    }
}
