// Stand-in for Google Play services' LocationServices: the Play services app that fuses the
// device's positions is a host that can't run here, so FusedLocationApi reads the platform's
// LocationManager instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
