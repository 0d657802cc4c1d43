// Stand-in for Google Play services' maps MarkerOptions: the Play services app that draws maps is
// a host that can't run here. Holds the position of the marker GoogleMap.addMarker makes.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
