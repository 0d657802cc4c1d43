/*
 * Tests the reminder chain for saved events. WishEventList rows are stored locally;
 * SetAlarmService sets an RTC alarm for NotificationService at the next unnotified future event's
 * start minus an hour plus 5000 ms, and NotificationService posts notification 1, marks that event
 * notified and sets the next SetAlarmService check on the elapsed-realtime clock. IntentServices
 * are run synchronously on the test thread through run and handle, and alarms are fired through
 * ShadowAlarmManager so the started-service intent can be read back. The last test covers the boot
 * broadcast, which schedules a check, and the logging of location provider changes.
 */
package com.dalvotor.event;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dalvotor.event.activity.SavedEventDetailActivity;
import com.dalvotor.event.model.Events;
import com.dalvotor.event.model.WishEventList;
import com.dalvotor.event.service.NotificationService;
import com.dalvotor.event.service.SetAlarmService;
import com.dalvotor.event.util.SetAlarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000;

    /**
     * Stores a saved record built from the event Screens.fetch returns for the given name, with
     * its notify flag set as asked.
     */
    private static WishEventList save(String seo, boolean notified) {
        WishEventList saved = new WishEventList(Screens.fetch(seo));
        saved.setNotify(notified);
        saved.save();
        return saved;
    }

    private static long start(WishEventList event) {
        // The start is an ISO-8601 UTC instant; a string in another form makes Instant.parse
        // throw.
        return Instant.parse(event.getStartUTC()).toEpochMilli();
    }

    private static boolean notified(String seo) {
        // Reads the flag from the first stored row with this name; with no such row get(0) throws.
        return WishEventList.find(WishEventList.class, "name = ?", seo).get(0).getNotify();
    }

    /**
     * Runs the service on intent as the platform does (create, then its worker's onHandleIntent),
     * and returns it: its alarms are set on its own AlarmManager.
     */
    private static IntentService run(Class<? extends IntentService> type, Intent intent) {
        return handle(Robolectric.buildService(type, intent).create().get(), intent);
    }

    private static IntentService handle(IntentService service, Intent intent) {
        // onHandleIntent is not public, so it is called through reflection, on the test thread
        // rather than the service's worker.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return service;
    }

    private static ShadowAlarmManager alarms(Context context) {
        // The shadow of the AlarmManager reached from this context, where that service's alarms
        // are recorded.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fires the alarm that starts the service and returns the start intent it sent.
     */
    private static Intent fire(Context context, Class<?> service) {
        // Firing sends the alarm's PendingIntent; the started service is then taken from the
        // application, and its class is checked against the one expected.
        alarms(context).fireAlarm(Screens.alarmFor(context, service));
        Intent start = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        assertEquals(service.getName(), start.getComponent().getClassName());
        return start;
    }

    @Test
    public void savedEventIsRemindedAnHourBeforeItStartsAndTheReminderOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        WishEventList leonardo = save("mostra-leonardo-disegni", false);
        save("corso-di-fotografia-base", false);

        SetAlarm.scheduleAlarms(app, 5000);
        // The fired check runs SetAlarmService with the very intent the alarm sent.
        IntentService check = run(SetAlarmService.class, fire(app, SetAlarmService.class));
        ShadowAlarmManager.ScheduledAlarm remind = Screens.alarmFor(check, NotificationService.class);
        assertEquals(AlarmManager.RTC, remind.type);
        // Wall-clock trigger: with a start of 18:00:00 UTC the reminder fires at 17:00:05.
        assertEquals(start(leonardo) - HOUR + 5000, remind.triggerAtTime);

        // The reminder alarm is fired from the check service's own AlarmManager, where it was set.
        IntentService notifier = run(NotificationService.class, fire(check, NotificationService.class));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Leonardo: i disegni", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" a Palazzo Reale"));
        assertTrue(notified("mostra-leonardo-disegni"));
        assertFalse(notified("corso-di-fotografia-base"));
        // The next event is hours later: the next check comes in an hour.
        long wait = Screens.alarmFor(notifier, SetAlarmService.class).triggerAtTime - SystemClock.elapsedRealtime();
        // An elapsed-realtime wait of one hour, allowing up to a second already spent.
        assertTrue(wait > HOUR - 1000 && wait <= HOUR);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SavedEventDetailActivity.class.getName(), tap.getComponent().getClassName());
        // Cleared so the check below proves the detail screen loads the event from the tap intent.
        Events.ITEM = null;
        SavedEventDetailActivity detail = Robolectric.buildActivity(SavedEventDetailActivity.class, tap).setup().get();
        // Runs what the activity posted while loading, before Events.ITEM is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mostra-leonardo-disegni", Events.ITEM.getName());
        assertEquals("Leonardo: i disegni", ((TextView) detail.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void reminderAlarmSkipsPastAndNotifiedEventsAndIsCancelledWhenNoneIsLeft() {
        WishEventList past = save("festa-del-lago-como", false);
        save("mostra-leonardo-disegni", true);
        WishEventList corso = save("corso-di-fotografia-base", false);
        WishEventList lego = save("laboratorio-lego-bambini", false);
        // start_long holds the UTC start in millis.
        assertEquals(1, WishEventList.find(WishEventList.class, "start_long = ?", "" + start(past)).size());

        // The past event is skipped and the Leonardo one is already notified, so the course is
        // next.
        IntentService service = run(SetAlarmService.class, new Intent());
        assertEquals(start(corso) - HOUR + 5000, Screens.alarmFor(service, NotificationService.class).triggerAtTime);

        corso.setNotify(true);
        corso.save();
        handle(service, new Intent());
        // Running the same instance again replaces its reminder rather than adding one.
        assertEquals(1, alarms(service).getScheduledAlarms().size());
        assertEquals(start(lego) - HOUR + 5000, Screens.alarmFor(service, NotificationService.class).triggerAtTime);

        lego.setNotify(true);
        lego.save();
        handle(service, new Intent());
        // With every remaining event notified, the reminder alarm is cancelled.
        assertNull(Screens.alarmFor(service, NotificationService.class));
    }

    @Test
    public void midnightHourStartIsRemindedAndAFreshProcessWithAllNotifiedCancelsQuietly() {
        Events.event leonardo = Screens.fetch("mostra-leonardo-disegni");
        WishEventList night = new WishEventList(Screens.copy(leonardo, Screens.midnightHour(2), leonardo.getLat(), leonardo.getLon()));
        night.save();
        IntentService service = run(SetAlarmService.class, new Intent());
        // A start in the midnight hour is reminded like any other: start minus an hour plus 5000
        // ms.
        assertEquals(start(night) - HOUR + 5000, Screens.alarmFor(service, NotificationService.class).triggerAtTime);
        run(NotificationService.class, new Intent());
        assertTrue(notified("mostra-leonardo-disegni"));

        // A new process has made no reminder of its own yet.
        ReflectionHelpers.setStaticField(SetAlarmService.class, "pi", null);
        // With pi cleared and every event notified, the run must finish without error and leave no
        // reminder.
        handle(service, new Intent());
        assertNull(Screens.alarmFor(service, NotificationService.class));
    }

    @Test
    public void nextCheckIsHalfTheGapLessTenSecondsUpToAnHourNoneForTheLastAndTenSecondsWhenIdle() {
        // The two events start exactly an hour apart.
        save("museo-egizio-notte", false);
        save("jazz-all-isola", false);

        IntentService service = run(NotificationService.class, new Intent());
        ShadowAlarmManager.ScheduledAlarm next = Screens.alarmFor(service, SetAlarmService.class);
        long wait = next.triggerAtTime - SystemClock.elapsedRealtime();
        // The gap is an hour, so the next check comes after 30 minutes less 10 s, 1,790,000 ms,
        // with up to a second already spent.
        assertTrue(wait > HOUR / 2 - 10000 - 1000 && wait <= HOUR / 2 - 10000);
        assertTrue(notified("museo-egizio-notte"));

        ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).cancel(next.operation);
        handle(service, new Intent());
        assertTrue(notified("jazz-all-isola"));
        // Once the last event is notified no further check is set.
        assertNull(Screens.alarmFor(service, SetAlarmService.class));

        handle(service, new Intent());
        wait = Screens.alarmFor(service, SetAlarmService.class).triggerAtTime - SystemClock.elapsedRealtime();
        // With nothing left to notify, the next check comes in 10 s.
        assertTrue(wait > 9000 && wait <= 10000);
    }

    @Test
    public void bootReschedulesRemindersAndProviderChangesAreLogged() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm check = Screens.alarmFor(app, SetAlarmService.class);
        long wait = check.triggerAtTime - SystemClock.elapsedRealtime();
        // The boot receiver sets a check 5 s later, with up to a second already spent.
        assertTrue(wait > 4000 && wait <= 5000);

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PROVIDERS_CHANGED");
        // With both providers off the receiver logs "false"; enabling only the network provider
        // turns the logged value to "true".
        assertEquals("false", logs.get(logs.size() - 1).msg);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        logs = ShadowLog.getLogsForTag("PROVIDERS_CHANGED");
        assertEquals("true", logs.get(logs.size() - 1).msg);
    }
}
