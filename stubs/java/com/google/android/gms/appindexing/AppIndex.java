// Stand-in for Google Play services' AppIndex: the Play services app that receives the indexing
// calls is a host that can't run here (see AppIndexApi).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
