// Stand-in for Google Play services' LocationRequest: the Play services app is a host that can't
// run here. The app only declares a field of this type and never builds a request.
package com.google.android.gms.location;

public class LocationRequest {
}
