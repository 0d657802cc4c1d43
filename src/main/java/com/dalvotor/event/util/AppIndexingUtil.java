/*
 * Builds a schema.org SearchAction for App Indexing. Its object is named after City.CURRENT_CITY
 * and points at an app URI ending in that city name in lower case, so the action reflects whatever
 * city is current at the moment of the call.
 */
package com.dalvotor.event.util;

import android.net.Uri;

import com.dalvotor.event.model.City;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

public class AppIndexingUtil {
    public static Action getAction() {
        Thing object = new Thing.Builder()
                .setName("Eventi " + City.CURRENT_CITY)
                .setUrl(Uri.parse("android-app://com.dalvotor.event/" + "https" + "/www.citylistings.example/eventi/" + (City.CURRENT_CITY.toLowerCase())))
                .build();

        return new Action.Builder("http://schema.org/SearchAction")
                .setObject(object)
                .setActionStatus("http://schema.org/ActiveActionStatus")
                .build();
    }
}
