package com.dalvotor.event;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.dalvotor.event.activity.EventListActivity;
import com.dalvotor.event.model.Events;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the detail, saved-events and reminder tests.
 */
class Screens {

    /**
     * The launcher screen after its first page arrived from the API replacement.
     */
    static ActivityController<EventListActivity> openList() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<EventListActivity> controller = Robolectric.buildActivity(EventListActivity.class, launch).setup();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
        AppTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        return controller;
    }

    /**
     * The card at position, laid out (a tall layout pass binds every row).
     */
    static View card(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 50000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The event named seo, as the app reads it from the API.
     */
    static Events.event fetch(String seo) {
        final Events.event[] found = new Events.event[1];
        Events.getServerEvent(seo, new Events.OnConnectionResponseListener<Events.event>() {
            @Override
            public void onConnectionResponseSuccess(Events.event item) {
                found[0] = item;
            }

            @Override
            public void onConnectionResponseError(VolleyError error) {
            }
        });
        AppTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * A copy of the event that starts at startUTC and lies at lat, lon.
     */
    static Events.event copy(Events.event e, String startUTC, Double lat, Double lon) {
        return new Events.event(e.getId(), e.getTitle(), e.getName(), e.getCategory(), e.getCover(), e.getStartTime(),
                e.getStartDate(), startUTC, e.getDescrizione(), e.getUrl(), e.getLocation(), e.getCity(), lat, lon,
                e.getAddress(), e.getTop(), e.getSite(), e.getTicketLink(), e.getOrigin(), e.getPrice());
    }

    /**
     * Half past midnight UTC, the given number of days from today: the hour is written "00".
     */
    static String midnightHour(int days) {
        return java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(days) + "T00:30:00Z";
    }

    /**
     * The pending alarm that starts the given service, or null.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> service) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName()))
                return alarm;
        }
        return null;
    }

    /**
     * The activity intent the activity started last (the next one Robolectric hands out); the
     * earlier ones are dropped.
     */
    static Intent lastStarted(android.app.Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return last;
    }
}
