/*
 * Posts a reminder notification for the earliest saved event not yet notified, then arranges the
 * next wake-up. On the IntentService worker thread, onHandleIntent loads at most two WishEventList
 * rows with notify = 0, ordered by start_long. It marks the first row as notified and saves it,
 * builds a notification that opens SavedEventDetailActivity for that event's name, and logs an
 * analytics event. The gap between the first and second start times decides the value passed to
 * SetAlarm.scheduleAlarms; with no pending rows it passes 10000.
 */
package com.dalvotor.event.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.dalvotor.event.AppController;
import com.dalvotor.event.R;
import com.dalvotor.event.activity.SavedEventDetailActivity;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.util.DateUtil;
import com.dalvotor.event.util.GA;
import com.dalvotor.event.util.SetAlarm;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationService extends IntentService {
    private static final String TAG = "NotificationService";
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final int PREALARM = 3600000; //ms

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Long currentTime = Calendar.getInstance().getTimeInMillis();


        // Two rows are enough: the first is notified now and the second only measures the gap for
        // the next alarm.
        List<WishEventList> event = WishEventList.find(WishEventList.class, "notify = 0", null, null, "start_long ASC", String.valueOf(2));

        for(WishEventList d: event){
            Log.i("", d.getName());
        }

        if (event.size() > 0) {

            String title = event.get(0).getTitle();
            String slug = event.get(0).getName();
            String place = event.get(0).getLocation();
            String time = event.get(0).getStartUTC();
            // The row is reloaded by id and saved with notify set to true; without this the same
            // event would be picked again on every run.
            WishEventList eventNotNotify = WishEventList.findById(WishEventList.class, event.get(0).getId());
            eventNotNotify.setNotify(true);
            eventNotNotify.save();

            Intent notifyIntent = new Intent(this, SavedEventDetailActivity.class);
            notifyIntent.putExtra("name", slug);
            notifyIntent.setAction(android.content.Intent.ACTION_VIEW);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(notifyIntent);
            // The back stack lets the detail screen open inside a proper task. FLAG_UPDATE_CURRENT
            // refreshes the extras of an existing PendingIntent with request code 0, so the latest
            // slug is used.
            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setColor(getNotificationColor())
                    .setSmallIcon(R.drawable.logo_white)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(title)
                    .setContentText(DateUtil.getFormat(time) + " " + getResources().getString(R.string.a) + " " + place)
                    .setContentIntent(contentIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id of 1 means a new reminder replaces any earlier one still shown instead
            // of stacking.
            mNotificationManager.notify(1, mBuilder.build());

            Tracker mTracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
            GA.sendEvent(mTracker, "Notification", TAG);

            // Schedule next alarm
            DateTimeFormatter fmtZ = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
            DateTime dt = fmtZ.parseDateTime(event.get(0).getStartUTC());
            LocalDateTime localtime = dt.toLocalDateTime();
            Long startMillis = dt.getMillis();

            // With exactly one pending row, no SetAlarm call is made here.
            if (event.size() > 1) {
                DateTimeFormatter fmtZ2 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZoneUTC();
                DateTime dt2 = fmtZ2.parseDateTime(event.get(1).getStartUTC());
                LocalDateTime localtime2 = dt2.toLocalDateTime();
                Long secondTime = dt2.getMillis();

                // Example: starts at 20:00 and 20:40 UTC give a gap of 2,400,000 ms, under
                // PREALARM, so scheduleAlarms gets 2,400,000 / 2 − 10,000 = 1,190,000. A gap of
                // two hours passes PREALARM itself.
                if ((secondTime - startMillis) > PREALARM) {
                    SetAlarm.scheduleAlarms(this, PREALARM);
                } else {
                    SetAlarm.scheduleAlarms(this, (secondTime - startMillis) / 2 - 10000);
                }
            }
        } else {
            SetAlarm.scheduleAlarms(this, 10000);
        }


    }

    private int getNotificationColor() {
        Resources res = this.getResources();
        return res.getColor(R.color.eventa_orange);
    }

}
