// Stand-in for Google Play services' maps BitmapDescriptor: the Play services app that draws maps
// is a host that can't run here. Holds the image a marker was given.
package com.google.android.gms.maps.model;

import android.graphics.drawable.Drawable;

public class BitmapDescriptor {

    private final Drawable mDrawable;

    BitmapDescriptor(Drawable drawable) {
        mDrawable = drawable;
    }
}
