// Stand-in for Google Play services' ConnectionResult: the Play services app these client classes
// talk to is a host that can't run here, so the stand-ins answer in its place. Only the code the
// app compares against is kept.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
