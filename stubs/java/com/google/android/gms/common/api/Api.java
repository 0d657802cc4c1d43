// Stand-in for Google Play services' Api: the Play services app is a host that can't run here.
// An Api only names the service a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
