package com.dalvotor.event;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvotor.event.util.BitmapAllocation;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.orm.SugarContext;

import java.util.HashMap;

/**
 * The application: one Volley request queue, the analytics tracker and the Mixpanel instance,
 * each made on first use. onCreate starts Sugar ORM and the image loader, which nothing else
 * starts.
 */
public class AppController extends Application {

    /**
     * Placeholders: no Google Analytics property id or Mixpanel project token is named anywhere
     * in the app.
     */
    private static final String PROPERTY_ID = "UA-00000000-0";
    private static final String MIXPANEL_TOKEN = "MIXPANEL_TOKEN";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private MixpanelAPI mMixpanel;
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SugarContext.init(this);
        BitmapAllocation.initImageLoader(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public MixpanelAPI getMixpanelApi() {
        if (mMixpanel == null) {
            mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
        }
        return mMixpanel;
    }
}
