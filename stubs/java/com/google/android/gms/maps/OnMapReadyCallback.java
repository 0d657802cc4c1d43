// Stand-in for Google Play services' OnMapReadyCallback: the Play services app that draws maps is
// a host that can't run here. MapView.getMapAsync hands its GoogleMap to this callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
