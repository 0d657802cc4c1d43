// Stand-in for Google Play services' AppIndexApi: the Play services app that receives the indexing
// calls is a host that can't run here, so each start and end is recorded in order (and logged)
// instead of being sent.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {

    private static final String TAG = "AppIndex";

    private final List<String> mRecords = new ArrayList<>();

    public void start(GoogleApiClient client, Action action) {
        record("start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        record("end " + action);
    }

    private void record(String entry) {
        mRecords.add(entry);
        Log.i(TAG, entry);
    }
}
