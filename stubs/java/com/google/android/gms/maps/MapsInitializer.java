// Stand-in for Google Play services' MapsInitializer: the Play services app that draws maps is a
// host that can't run here. It keeps the application context the map factories load images with.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
