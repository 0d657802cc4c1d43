/*
 * Thin wrappers around a caller-supplied Google Analytics Tracker. init turns on activity tracking
 * and advertising-ID collection, turns off exception reporting, and sends one app-view hit. The
 * sendEvent overloads build an event from a category plus an optional action and label, and send
 * it straight away.
 */
package com.dalvotor.event.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GA {

    public static void init(Tracker tracker) {
        tracker.enableAutoActivityTracking(true);
        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendEvent(Tracker tracker, String category, String action,
                                 String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action).setLabel(label).build());
    }

    public static void sendEvent(Tracker tracker, String category, String action) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action).build());
    }
    public static void sendEvent(Tracker tracker, String category) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .build());
    }
}
