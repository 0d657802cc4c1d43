// Stand-in for Google Play services' maps BitmapDescriptorFactory: the Play services app that draws
// maps is a host that can't run here. Loads the image through the context MapsInitializer was
// given, so, as with the real factory, MapsInitializer.initialize must run first.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.MapsInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(MapsInitializer.getContext().getResources().getDrawable(resourceId, null));
    }
}
