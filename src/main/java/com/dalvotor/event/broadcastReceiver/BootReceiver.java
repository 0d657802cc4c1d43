/*
 * Calls SetAlarm.scheduleAlarms with the receiving context and the value 5000 for every broadcast
 * this receiver gets, whatever the intent's action.
 */
package com.dalvotor.event.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvotor.event.util.SetAlarm;

public class BootReceiver extends BroadcastReceiver {

    private static final int PREVHOURS = 300 * 60 * 1000;
    private static final int PREVMINUTES = 20 * 60 * 1000;
    private static final int INTERVALDAY = 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        SetAlarm.scheduleAlarms(context, 5000);

    }
}
