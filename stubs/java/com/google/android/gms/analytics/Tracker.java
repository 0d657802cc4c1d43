// Stand-in for Google Play services' analytics Tracker: the Play services app that would send the
// hits is a host that can't run here, so the tracker keeps each hit it is sent in a list (and logs
// it) instead.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private boolean mAutoActivityTracking;
    private boolean mExceptionReporting;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        mHits.add(hit);
        Log.i(TAG, hit.toString());
    }
}
