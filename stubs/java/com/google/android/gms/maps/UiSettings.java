// Stand-in for Google Play services' maps UiSettings: the Play services app that draws maps is a
// host that can't run here. The stand-in map has no gestures, controls or buttons to switch, so
// these settings are only kept.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mAllGesturesEnabled = true;
    private boolean mMapToolbarEnabled = true;
    private boolean mZoomControlsEnabled;
    private boolean mCompassEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
