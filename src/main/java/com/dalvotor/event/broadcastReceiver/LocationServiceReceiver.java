/*
 * Listens for location provider changes and logs whether GPS or network location is available; it
 * only logs, and changes no state elsewhere.
 */
package com.dalvotor.event.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class LocationServiceReceiver extends BroadcastReceiver {
    /**
     * Reassigned on each broadcast, so it holds no state between calls.
     */
    LocationManager lm;

    @Override
    public void onReceive(Context context, Intent intent) {

        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // matches treats the argument as a regular expression, so each unescaped dot matches any
        // character.
        if (intent.getAction()
                .matches("android.location.PROVIDERS_CHANGED")) {

            // The OR is true when at least one of the two providers is enabled, and concatenating
            // an empty string logs it as the text true or false.
            Log.i("PROVIDERS_CHANGED", (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) + "");
        }

    }
}
