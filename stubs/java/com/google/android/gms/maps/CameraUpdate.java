// Stand-in for Google Play services' maps CameraUpdate: the Play services app that draws maps is a
// host that can't run here. The camera position GoogleMap.moveCamera moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
